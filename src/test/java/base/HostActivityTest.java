/*
 * Checks that the activity's window hides swiped-in system bars again by restoring its saved
 * systemUiFlags, and leaves the flags alone while the bars stay hidden.
 */
package base;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

    @Test
    public void barsSwipedInAreHiddenAgainWithTheSavedFlags() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).create().get();
        activity.initWindow();
        View decor = activity.getWindow().getDecorView();
        // Starting from SYSTEM_UI_FLAG_VISIBLE, which is zero, makes any change show: the dispatch
        // with bars hidden leaves it at zero, the dispatch with bars shown sets the saved flags.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().setVisible(WindowInsets.Type.systemBars(), false).build());
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());

        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().setVisible(WindowInsets.Type.systemBars(), true).build());
        assertEquals(activity.systemUiFlags, decor.getSystemUiVisibility());
    }
}
