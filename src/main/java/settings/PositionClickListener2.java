package settings;

import android.view.View;

import app.sonar.ui2.SonarTypeHost;
import app.ui.OptionsHelper;
import k0.B_2;
import listeners.IntCallback;

/**
 * Row click listener that reports the row position captured at bind.
 */
public final class PositionClickListener2 implements View.OnClickListener {

    public final int kind;
    public final B_2 owner;
    public final int position;

    public PositionClickListener2(B_2 baseAdapter, int position, int kind) {
        this.kind = kind;
        this.owner = baseAdapter;
        this.position = position;
    }

    /**
     * Kind 0 needs the owner to be an OptionsAdapter whose context is an OptionsHelper. Other
     * kinds need a SonarTypeHost whose callback is an IntCallback.
     */
    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((OptionsHelper) ((OptionsAdapter) this.owner).context).onValue(this.position);
                return;
            default:
                ((IntCallback) ((SonarTypeHost) this.owner).callback).onValue(this.position);
                return;
        }
    }
}
