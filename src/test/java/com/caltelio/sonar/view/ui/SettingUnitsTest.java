/*
 * Tests for settings detail screens whose row choices change the global config and the stored
 * sonar configs. open() builds SettingDetailActivity for one OptionBean tag, tap() lays out its
 * list and clicks one row, and global() reads the current global config afresh. The units test
 * first stores a metric range and depth, then switches to imperial and back. After each switch it
 * reloads the stored config to check the values it was rounded to.
 */
package com.caltelio.sonar.view.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.sonar.binding.MultiTypeHolder;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.OptionBean;
import com.caltelio.sonar.R;

import config.ConfigCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// App from the manifest starts (database and global config).
@RunWith(RobolectricTestRunner.class)
public class SettingUnitsTest {

    /**
     * The tag sent under "KEY" picks which option list the detail screen shows; title is the
     * string resource for its heading.
     */
    private SettingDetailActivity open(String tag, int title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingDetailActivity.class)
                .putExtra("KEY", new OptionBean(tag, title));
        return Robolectric.buildActivity(SettingDetailActivity.class, intent).setup().get();
    }

    private static void tap(SettingDetailActivity activity, int row) {
        RecyclerView list = activity.recyclerView;
        // An unlaid RecyclerView has no view holders, so findViewHolderForAdapterPosition would
        // return null; a fixed 600 by 1200 layout creates holders for the first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);
        // performClick runs the row's handler synchronously, so callers can assert right after
        // tap().
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    private static GlobalConfigBean global() {
        // It is fetched on each call, so assertions see whatever the last click stored.
        return MultiTypeHolder.getInstance().getGlobalConfig();
    }

    /** Choosing imperial puts the stored ranges on feet steps, metric puts them back on metre steps. */
    @Test
    public void switchingUnitsRoundsTheStoredConfigsToTheNewUnit() {
        GlobalConfigBean global = global();
        // Starting from metric makes the tap on row 1 a real change of units.
        global.setUnits("KEY_UNITS_VALUE_METRIC");
        MultiTypeHolder.getInstance().setGlobalConfig(global);
        ConfigBean config = ConfigCache.getInstance().getConfig("KEY_BEAM_DOWN");
        // In feet these are about 49.87 (15.2 / 0.3048) and 10.83 (3.3 / 0.3048); the expectations
        // below put them on 50 and 10.
        config.setRange(15.2f);
        config.setDepth(3.3f);
        ConfigCache.getInstance().save(config);
        SettingDetailActivity activity = open("KEY_UNITS", R.string.units);

        // Row 1 of the units list is imperial and row 0 is metric.
        tap(activity, 1);
        assertEquals("KEY_UNITS_VALUE_IMPERIAL", global().getUnits());
        assertEquals(R.drawable.ic_check, ((OptionBean) activity.adapter.items.get(1)).getIcon());
        // The config is read back by its ID through the cache's DAO to check what the switch
        // wrote.
        ConfigBean stored = ConfigCache.getInstance().dao.load(config.getID());
        assertEquals(50 * 0.3048f, stored.getRange(), 1e-4f); // 49.9 ft -> 50 ft
        assertEquals(10 * 0.3048f, stored.getDepth(), 1e-4f); // 10.8 ft -> 10 ft

        tap(activity, 0);
        assertEquals("KEY_UNITS_VALUE_METRIC", global().getUnits());
        stored = ConfigCache.getInstance().dao.load(config.getID());
        // Back in metric, 15.24 m is expected as 16 and 3.048 m as 3, both exactly.
        assertEquals(16f, stored.getRange(), 0f);
        assertEquals(3f, stored.getDepth(), 0f);
    }

    /** The water type and the resolution choices are stored in the global config. */
    @Test
    public void waterTypeAndResolutionChoicesAreStored() {
        // Row 1 of the water-type list is saltwater.
        tap(open("KEY_WATERTYPE", R.string.watertype), 1);
        assertEquals("KEY_WATERTYPE_VALUE_SALTWATER", global().getWatertype());

        // Row 1 of the resolution list sets both resolution and sonar resolution to 1080.
        tap(open("KEY_RESOLUTION", R.string.resolution), 1);
        assertEquals(1080, global().getResolution());
        assertEquals(1080, global().getSonarResolution());
    }
}
