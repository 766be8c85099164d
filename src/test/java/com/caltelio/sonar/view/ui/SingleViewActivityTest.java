package com.caltelio.sonar.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.combo.DeviceListFragment;
import app.sonar.binding.MultiTypeHolder;
import app.ui.listeners.AioContentFragment;

import com.caltelio.aio.model.parameter.AioProfilesKt;
import com.caltelio.sonar.R;
import com.caltelio.sonar.model.TypeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// App from the manifest starts: database, global config and the route tables.
@RunWith(RobolectricTestRunner.class)
public class SingleViewActivityTest {

    /** A view type picked in the device list opens the single-view screen, whose routed pane gets KEY/KEY2. */
    @Test
    public void aPickedViewTypeOpensTheSingleViewWithItsRoutedPane() {
        AioProfilesKt.assignAioProfiles();
        MultiTypeHolder.getInstance().getGlobalConfig().setSimulator(true);

        // No interceptor is registered, so the start runs at once on the main thread. The router keeps the
        // Application it was started with (App starts it once per process): a second test in this JVM
        // would see the start land on the first test's Application, so this class holds one test.
        DeviceListFragment.navigateToType(new TypeBean("KEY_MODE_BEAM", "KEY_BEAM_DOWN"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SingleViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("KEY_BEAM_DOWN", started.getStringExtra("KEY"));
        String host = started.getStringExtra("KEY2");
        assertTrue(host, host.endsWith("KEY_BEAM_DOWN"));

        SingleViewActivity activity = Robolectric.buildActivity(SingleViewActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pane = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(pane instanceof AioContentFragment);
        assertEquals("KEY_BEAM_DOWN", pane.requireArguments().getString("KEY"));
        assertEquals(host, pane.requireArguments().getString("KEY2"));
        assertTrue(pane.isVisible());
        assertEquals(View.VISIBLE, pane.requireView().getVisibility());
    }
}
