/*
 * On click, toggles one of three popup button panels in the comb fragment through toggleCombPopup:
 * mode 0 the primary popup, 1 the secondary, and any other value the tertiary.
 */
package app.ui.listeners;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import databinding.CombViewBinding;
import kotlin.jvm.internal.Intrinsics;

public final class PanelClickListener implements View.OnClickListener {
    public final int mode;
    public final AioCombFragment panelHost;

    public PanelClickListener(AioCombFragment aioCombFragment, int i) {
        this.mode = i;
        this.panelHost = aioCombFragment;
    }

    @Override
    public final void onClick(View view) {
        // The three branches differ only in which popup binding they read the buttonPanel from.
        switch (this.mode) {
            case 0:
                AioCombFragment panelHost = this.panelHost;
                CombViewBinding aioCombActivity2 = panelHost.getBinding();
                // getBinding must return non-null at click time; otherwise checkNotNull throws, so
                // a click without a binding raises an exception rather than doing nothing.
                Intrinsics.checkNotNull(aioCombActivity2);
                ConstraintLayout buttonPanel = aioCombActivity2.primaryPopup.buttonPanel;
                Intrinsics.checkNotNullExpressionValue(buttonPanel, "buttonPanel");
                panelHost.toggleCombPopup(buttonPanel);
                break;
            case 1:
                AioCombFragment panelHost2 = this.panelHost;
                CombViewBinding aioCombActivity22 = panelHost2.getBinding();
                Intrinsics.checkNotNull(aioCombActivity22);
                ConstraintLayout buttonPanel2 = aioCombActivity22.secondaryPopup.buttonPanel;
                // The same non-null checks apply to the secondary panel; the tertiary branch below
                // repeats them.
                Intrinsics.checkNotNullExpressionValue(buttonPanel2, "buttonPanel");
                panelHost2.toggleCombPopup(buttonPanel2);
                break;
            default:
                AioCombFragment panelHost3 = this.panelHost;
                CombViewBinding aioCombActivity23 = panelHost3.getBinding();
                Intrinsics.checkNotNull(aioCombActivity23);
                ConstraintLayout buttonPanel3 = aioCombActivity23.tertiaryPopup.buttonPanel;
                Intrinsics.checkNotNullExpressionValue(buttonPanel3, "buttonPanel");
                panelHost3.toggleCombPopup(buttonPanel3);
                break;
        }
    }
}
