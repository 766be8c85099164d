/*
 * One end-to-end test. It opens SingleViewActivity for KEY_BEAM_SIDE with simulator mode on, opens
 * the menu, and clicks the last option row to reach the add-to-map dialog. It then takes a
 * screenshot through the marker view, names and saves the spot, and checks that the saved
 * ConfigBean names a screenshot file under files/screen. Finally it checks that the marker list
 * row shows an image. idle drains the main looper after each click so that posted work has run
 * before the next step.
 */
package app.map.view;

import static app.map.view.SonarConfigPagesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.sonar.binding.MultiTypeHolder;

import com.caltelio.aio.model.parameter.AioProfilesKt;
import com.caltelio.common.base.App;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.sonar.R;
import com.caltelio.sonar.view.ui.SingleViewActivity;

import config.ConfigCache;

import java.io.File;

import map.AddToMapDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import settings.DetailHolder;

// The screen builds its pane through a route, so this class holds one test.
@RunWith(RobolectricTestRunner.class)
public class SpotScreenshotTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** #21: a spot saved from the single Beam side view's map form keeps the screenshot of the sonar view. */
    @Test
    public void aSpotSavedFromASonarScreenKeepsItsScreenshot() throws InterruptedException {
        AioProfilesKt.assignAioProfiles();
        MultiTypeHolder.getInstance().getGlobalConfig().setSimulator(true);
        // The view type and the device are passed to the activity as the KEY and KEY2 extras.
        Intent intent = new Intent(App.appContext, SingleViewActivity.class).putExtra("KEY", "KEY_BEAM_SIDE").putExtra("KEY2", "127.0.0.1:10260");
        SingleViewActivity activity = Robolectric.buildActivity(SingleViewActivity.class, intent).setup().get();
        idle();
        activity.findViewById(R.id.menu_button).performClick();
        // The last option row of configAdapter is clicked. The test then expects an
        // AddToMapDialogFragment under the "dialog" tag.
        row(activity.itemAdapter.configList, activity.itemAdapter.configAdapter.options.size() - 1).itemView.performClick();
        idle();
        MapMarkerView view = ((AddToMapDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).mapView;

        // The form posts 9000; the sonar view's GL thread copies it and 9001 brings the file name.
        view.findViewById(R.id.btn_sort).performClick();
        // Polls up to 100 times, sleeping 20 ms and draining the looper on each pass, so about 2
        // seconds of sleep at most. It stops as soon as receivedText is set and does not fail on
        // timeout; the later asserts do.
        for (int i = 0; i < 100 && view.receivedText == null; i++) {
            Thread.sleep(20);
            idle();
        }
        ((EditText) view.findViewById(R.id.edit_marker_name)).setText("Reef");
        view.findViewById(R.id.btn_save_config).performClick();
        idle();

        // The first config listed for KEY_BEAM_SIDE is taken to be the spot that was just saved.
        ConfigBean spot = ConfigCache.getInstance().listByType("KEY_BEAM_SIDE").get(0);
        assertNotNull(spot.getScreenFileName());
        assertTrue(new File(App.appContext.getFilesDir(), "screen/" + spot.getScreenFileName()).isFile());
        view.findViewById(R.id.btn_marker_list).performClick();
        idle();
        // Row 0 of the marker list must show a visible arrowView with a drawable set.
        DetailHolder holder = (DetailHolder) row(view.findViewById(R.id.marker_config_list), 0);
        assertEquals(View.VISIBLE, holder.arrowView.getVisibility());
        assertNotNull(holder.arrowView.getDrawable());
    }
}
