/*
 * Robolectric test of CombViewEditDialog. Confirming a named combo calls the dialog's listener
 * once and stores the bean in CombViewRepository under that name. A second dialog then typing the
 * same name shows the duplicate hint and disables confirm.
 */
package app.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.model.CombViewBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.repository.CombViewRepository;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CombViewEditDialogTest {
    /**
     * The count sits in an array because a lambda may only capture effectively final variables;
     * the listener increments element 0.
     */
    private final int[] saved = {0};

    /**
     * The bean goes under "KEY" and the edit flag under "KEY2". Idling the main looper after show
     * lets the fragment create its views, so nameInput and confirmButton exist when the caller
     * uses them.
     */
    private CombViewEditDialog open(FragmentActivity activity, CombViewBean bean, boolean edit) {
        CombViewEditDialog dialog = new CombViewEditDialog();
        Bundle args = new Bundle();
        args.putSerializable("KEY", bean);
        args.putBoolean("KEY2", edit);
        dialog.setArguments(args);
        dialog.listener = () -> saved[0]++;
        dialog.show(activity.getSupportFragmentManager(), "combo_dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void aNamedComboIsStoredAndATakenNameIsRefused() {
        // The database must be open before the dialog or the repository touch it.
        DbCore.init(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CombViewBean bean = new CombViewBean();
        bean.setComboId("KEY_LAYOUT_LRKEY_MODE_BEAMKEY_BEAM_SIDEKEY_MODE_MAPKEY_CUSTOM_COMB_MAP");
        bean.setLayoutType("KEY_LAYOUT_LR");

        CombViewEditDialog dialog = open(activity, bean, false);
        dialog.nameInput.setText("Reef");
        dialog.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, saved[0]);
        assertEquals(bean.getComboId(), CombViewRepository.getInstance().findByName("Reef").getComboId());

        CombViewEditDialog second = open(activity, new CombViewBean(), false);
        second.nameInput.setText("Reef");
        // No looper idle runs between setText and these checks, so the hint and the disabled
        // button follow the text change synchronously.
        assertEquals(View.VISIBLE, second.duplicateHint.getVisibility());
        assertFalse(second.confirmButton.isEnabled());
    }
}
