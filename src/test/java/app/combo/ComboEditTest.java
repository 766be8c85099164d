/*
 * Stores a combo named "Reef" directly through the dao, then hosts DeviceListFragment in
 * HostActivity. A long press on the combo's label opens CombViewEditDialog to rename it to
 * "Wreck". The same cell, rebound to a built-in type, offers no delete dialog. Rebound to the
 * combo again, a long press on its image opens an OptionDialogFragment whose confirm removes it
 * from the repository and from the list. The App statics this test sets are cleared after it.
 */
package app.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import base.HostActivity;

import com.caltelio.common.base.App;
import com.caltelio.common.model.CombViewBean;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.sonar.model.TypeBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.map.view.OptionDialogFragment;
import app.repository.CombViewRepository;
import app.sonar.binding.MultiTypeHolder;
import app.sonar.ui2.IconViewHolder;
import app.sonar.ui2.ModelViewHolder;
import app.sonar.ui2.TypeAdapter;

/** A long press on a stored combo in the device list renames it (label) or deletes it (image). */
@RunWith(RobolectricTestRunner.class)
public class ComboEditTest {
    private HostActivity activity;
    private DeviceListFragment fragment;

    /**
     * Resets the shared App fields, so a later test does not see this test's component or
     * activity.
     */
    @After
    public void leave() {
        App.sharedComponent = null;
        App.currentActivity = null;
    }

    /** Lets the list's io-thread load finish, lays the list out and returns the combo group's row named so. */
    private IconViewHolder combo(String name) throws InterruptedException {
        // Each of up to 200 rounds idles the main looper, lays out the list at 1080 by 8000 px so
        // its holders are created, and looks for the name in the last top-level row's nested
        // TypeAdapter. The 10 ms sleeps give the loading thread time to finish. The method returns
        // null if no row matches within those rounds.
        RecyclerView list = fragment.recyclerView;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 8000);
            // The combo group is taken to be the last item of the outer adapter.
            ModelViewHolder group = (ModelViewHolder) list.findViewHolderForAdapterPosition(fragment.adapter.getItemCount() - 1);
            if (group != null && group.recyclerView.getAdapter() != null) {
                List items = ((TypeAdapter) group.recyclerView.getAdapter()).items;
                for (int p = 0; p < items.size(); p++) {
                    if (name.equals(((TypeBean) items.get(p)).getCustomNameStr())) {
                        return (IconViewHolder) group.recyclerView.findViewHolderForAdapterPosition(p);
                    }
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void aStoredComboIsRenamedFromItsLabelAndDeletedFromItsImage() throws InterruptedException {
        GlobalConfigBean config = MultiTypeHolder.getInstance().getGlobalConfig();
        config.setSimulator(true);
        MultiTypeHolder.getInstance().setGlobalConfig(config);
        CombViewBean bean = new CombViewBean();
        bean.setComboId("KEY_LAYOUT_LRKEY_MODE_BEAMKEY_BEAM_SIDEKEY_MODE_MAPKEY_CUSTOM_COMB_MAP");
        bean.setLayoutType("KEY_LAYOUT_LR");
        bean.setHardMode1("KEY_MODE_BEAM");
        bean.setViewType1("KEY_BEAM_SIDE");
        bean.setHardMode2("KEY_MODE_MAP");
        bean.setViewType2("KEY_CUSTOM_COMB_MAP");
        bean.setComboName("Reef");
        // The combo is inserted before the fragment exists, so the list's first load already
        // contains it.
        CombViewRepository.getInstance().dao.insert(bean);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        fragment = new DeviceListFragment();
        // commitNow attaches the fragment synchronously, and its views exist on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        combo("Reef").labelText.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The edit dialog is found by the tag "combo_dialog", the same tag CombViewEditDialogTest
        // shows it under.
        CombViewEditDialog edit = (CombViewEditDialog) activity.getSupportFragmentManager().findFragmentByTag("combo_dialog");
        assertEquals("Reef", edit.nameInput.getText().toString());
        edit.nameInput.setText("Wreck");
        edit.confirmButton.performClick();
        // The rename replaces the name rather than adding a copy: the old name no longer resolves.
        assertNull(CombViewRepository.getInstance().findByName("Reef"));
        assertEquals(bean.getComboId(), CombViewRepository.getInstance().findByName("Wreck").getComboId());
        IconViewHolder renamed = combo("Wreck");
        assertEquals("Wreck", renamed.labelText.getText().toString());

        // The combo's cell recycled for a built-in view offers no delete; then it shows the combo again.
        TypeAdapter types = (TypeAdapter) renamed.getBindingAdapter();
        int wreck = renamed.getBindingAdapterPosition();
        // plain ends at the first item that is not a custom combo; this loop expects at least one
        // such built-in item, otherwise get throws IndexOutOfBoundsException.
        int plain = 0;
        while (((TypeBean) types.items.get(plain)).isCusteomCombo()) plain++;
        types.onBindViewHolder(renamed, plain);
        renamed.leftIcon.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No fragment tagged "dialog" exists, so the built-in binding gave the image no delete
        // action.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        types.onBindViewHolder(renamed, wreck);

        renamed.leftIcon.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        OptionDialogFragment confirm = (OptionDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // The combo still exists here: deletion waits for the confirm click.
        assertTrue(CombViewRepository.getInstance().findByName("Wreck") != null);
        confirm.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CombViewRepository.getInstance().findByName("Wreck"));
        // combo returns null only after all 200 rounds, so this check takes at least about 2 s.
        assertNull(combo("Wreck"));
    }
}
