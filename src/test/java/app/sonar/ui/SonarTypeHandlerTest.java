package app.sonar.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MultiTerminalMode;
import com.caltelio.sonar.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.combo.DeviceListFragment;
import app.map.view.OptionDialogFragment;
import app.sonar.binding.MultiTypeHolder;

@RunWith(RobolectricTestRunner.class)
public class SonarTypeHandlerTest {

    private DeviceListFragment simulatorList(FragmentActivity activity) throws InterruptedException {
        GlobalConfigBean config = MultiTypeHolder.getInstance().getGlobalConfig();
        config.setSimulator(true);
        config.setMultiTerminalMode(MultiTerminalMode.OFF.getValue());
        MultiTypeHolder.getInstance().setGlobalConfig(config);
        DeviceListFragment fragment = new DeviceListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        for (int i = 0; i < 100 && fragment.adapter.getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment;
    }

    /** Taps the first view type of the first group (the Beam views), as a user would. */
    private static void tapFirstType(DeviceListFragment fragment) {
        RecyclerView groups = fragment.recyclerView;
        groups.measure(0, 0);
        groups.layout(0, 0, 1080, 1920);
        RecyclerView types = groups.getChildAt(0).findViewById(R.id.recyclerView);
        types.measure(0, 0);
        types.layout(0, 0, 1080, 1920);
        types.getChildAt(0).findViewById(R.id.left_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSimulatorViewWithoutItsRecordingAsksToDownloadIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceListFragment fragment = simulatorList(activity);
        tapFirstType(fragment);
        OptionDialogFragment dialog = (OptionDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Simulation data", dialog.titleView.getText().toString());
    }
}
