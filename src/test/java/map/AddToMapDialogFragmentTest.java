/*
 * Drives the sonar config popup's "add to map" row through to a saved spot. A working config for
 * the side beam is given range 42, and the popup is shown for it in a HostActivity. Clicking the
 * last row dismisses the popup and opens AddToMapDialogFragment under the tag "dialog". The test
 * centres the dialog's map, names the marker "Reef" and saves. It then expects one user-saved copy
 * of the config at the camera position, the working config untouched, and the map view
 * unregistered from EventBus once the dialog is dismissed.
 */
package map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.map.view.MapMarkerView;
import app.map.view.SonarConfigPopup;

import base.HostActivity;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.OptionBean;
import com.caltelio.sonar.R;

import config.ConfigCache;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// App from the manifest starts (database, global config, MapLibre entry).
@RunWith(RobolectricTestRunner.class)
public class AddToMapDialogFragmentTest {

    /**
     * Runs everything posted to the main looper, so clicks that post work have finished before
     * assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The popup's "add to map" row opens the map with the config; naming it saves a spot copy of that config. */
    @Test
    public void theAddToMapRowSavesTheConfigAsASpot() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        String type = "KEY_BEAM_SIDE";
        ConfigBean config = ConfigCache.getInstance().getConfig(type);
        config.setRange(42f);
        // Range 42 is saved, so the spot copy can be checked for carrying it.
        ConfigCache.getInstance().save(config);
        SonarConfigPopup popup = new SonarConfigPopup(Collections.singletonList("Side"), Collections.singletonList(config),
                activity, false, type, false, 0, 0);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.END, 0, 0);
        RecyclerView list = popup.configList;
        // The 4000-pixel height lays out every row, so the last row has a view holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 640, 4000);
        // The "add to map" option is the popup's last row.
        int row = popup.configAdapter.options.size() - 1;
        assertEquals("KEY_ADDTOMAP", ((OptionBean) popup.configAdapter.options.get(row)).getTag());

        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        // The click closes the popup before the dialog takes over.
        assertFalse(popup.isShowing());
        AddToMapDialogFragment dialog = (AddToMapDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(type, dialog.config.getType());
        MapMarkerView view = dialog.mapView;
        // The map is centred at 54.5, 10.5; the saved spot's latitude is expected to come from
        // this position.
        view.mapController.mapLibreMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(54.5, 10.5), 14));
        view.findViewById(R.id.btn_sort).performClick();
        ((EditText) view.findViewById(R.id.edit_marker_name)).setText("Reef");
        // Save runs after the name is entered, and the idle lets any posted saving finish.
        view.findViewById(R.id.btn_save_config).performClick();
        idle();

        List<ConfigBean> spots = ConfigCache.getInstance().listByType(type);
        // Exactly one spot is listed for the type after one save.
        assertEquals(1, spots.size());
        ConfigBean spot = spots.get(0);
        assertEquals("Reef", spot.getName());
        assertTrue(spot.getIsUserSave());
        assertEquals(42f, spot.getRange(), 0f);
        assertEquals(54.5f, spot.getLatitude(), 1e-4f);
        // The spot is a new row with its own ID, holding the config's range, the name and the
        // user-save flag.
        assertNotEquals(config.getID(), spot.getID());
        // The cache still hands back the same working config object after the save.
        assertSame(config, ConfigCache.getInstance().getConfig(type));
        dialog.dismiss();
        idle();
        // Dismissing the dialog must also unregister the map view from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(view));
    }
}
