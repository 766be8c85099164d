/*
 * Robolectric test of CustomComboActivity with a stored left-top-bottom combo whose first slot is
 * the map. Container one must hold a visible OptionFragment whose MapLibre map has a style once
 * the main looper is idled. Containers two and three must hold content fragments for the down and
 * side beams.
 */
package com.caltelio.sonar.view.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.combo.OptionFragment;
import app.sonar.binding.MultiTypeHolder;
import app.ui.listeners.AioContentFragment;

import com.caltelio.aio.model.parameter.AioProfilesKt;
import com.caltelio.common.model.SplitObj;
import com.caltelio.sonar.R;
import com.caltelio.sonar.model.TypeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// App from the manifest starts: database, global config and the route tables.
@RunWith(RobolectricTestRunner.class)
public class CustomComboMapPaneTest {

    /** A stored combo of two views and the map (left, top and bottom) opens its map pane beside the views. */
    @Test
    public void aComboWithTheMapOpensItsMapPane() {
        AioProfilesKt.assignAioProfiles();
        MultiTypeHolder.getInstance().getGlobalConfig().setSimulator(true);
        // The map is the first SplitObj, so it lands in container one; the two beam modes fill
        // containers two and three in order.
        TypeBean combo = new TypeBean("KEY_LAYOUT_LTB", "Boat", new SplitObj("KEY_MODE_MAP", "KEY_CUSTOM_COMB_MAP"),
                new SplitObj("KEY_MODE_BEAM", "KEY_BEAM_DOWN"), new SplitObj("KEY_MODE_BEAM", "KEY_BEAM_SIDE"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomComboActivity.class).putExtra("KEY", combo);

        CustomComboActivity activity = Robolectric.buildActivity(CustomComboActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment map = activity.getSupportFragmentManager().findFragmentById(R.id.view_container_one);
        assertTrue(map instanceof OptionFragment && map.isVisible());
        // A non-null style shows the map loaded its style during the idle above; the field chain
        // throws NullPointerException if the map view or map is absent.
        assertNotNull(((OptionFragment) map).mapView.mapController.mapLibreMap.getStyle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.view_container_two) instanceof AioContentFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.view_container_three) instanceof AioContentFragment);
    }
}
