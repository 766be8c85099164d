/*
 * Robolectric test of AddCustomCombActivity in simulator mode. The default layout offers two
 * slots. Picking the third entry of the layout grid switches to KEY_LAYOUT_LTB with a third slot.
 * Confirming while slots are still empty shows the incomplete-combo toast.
 */
package com.caltelio.sonar.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.sonar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.sonar.binding.MultiTypeHolder;

@RunWith(RobolectricTestRunner.class)
public class AddCustomCombActivityTest {

    @Test
    public void aLayoutIsChosenFromTheGridAndAnIncompleteComboIsRefused() {
        GlobalConfigBean config = MultiTypeHolder.getInstance().getGlobalConfig();
        config.setSimulator(true);
        // The changed config is stored back before the activity is built, so the activity starts
        // in simulator mode.
        MultiTypeHolder.getInstance().setGlobalConfig(config);

        AddCustomCombActivity activity = Robolectric.buildActivity(AddCustomCombActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.slotContainer.findViewById(R.id.second_slot_icon));
        assertNull(activity.slotContainer.findViewById(R.id.third_slot_icon));

        // After setup and idling, the grid must already hold a view holder at adapter position 2;
        // a null holder would throw here.
        activity.layoutList.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("KEY_LAYOUT_LTB", activity.layoutKey);
        assertNotNull(activity.slotContainer.findViewById(R.id.third_slot_icon));

        activity.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.combo_incomplete), ShadowToast.getTextOfLatestToast());
    }
}
