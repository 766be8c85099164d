package base;

import android.view.View;

import app.ui.listeners.ActivityCallbacks;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;

/**
 * Base activity of every screen. LifecycleCallbacks records the resumed one in
 * App.sharedComponent / App.currentActivity, so dialogs can be shown from code without a
 * context of its own.
 */
public class HostActivity extends AppCompatActivity {
    /** System UI flags the sonar screens run with; re-applied when the bars come back. */
    public int systemUiFlags;

    public FragmentManager t() {
        return getSupportFragmentManager();
    }

    /**
     * Called by the sonar screens before super.onCreate: full screen with the bars hidden until
     * swiped in.
     */
    public void initWindow() {
        systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new ActivityCallbacks(this, 1));
    }

    public void initBase() {
        initWindow();
    }

    public void beforeCreate() {
        initWindow();
    }

    public void setupToolbar() {
        initWindow();
    }
}
