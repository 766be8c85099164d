package upload;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.caltelio.sonar.view.ui.SingleViewActivity;

/**
 * Window-insets listener of SingleViewActivity's content: pads the view by the system bars and
 * display cutout and keeps the top inset in the activity's state, which offsets the settings
 * popup below the status bar.
 */
public final class UploadProgressListener implements OnApplyWindowInsetsListener {
    public final Object offset;

    public UploadProgressListener(Object offset) {
        this.offset = offset;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        ((SingleViewActivity) offset).state = bars.top;
        return WindowInsetsCompat.CONSUMED;
    }
}
