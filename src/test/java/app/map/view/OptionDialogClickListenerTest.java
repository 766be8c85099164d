/*
 * Tests OptionDialogFragment's buttons in a bare FragmentActivity, with the plain Application set
 * in @Config so the app's own start-up does not run. show() builds the dialog with a title, a
 * message, a confirm label and two flags, shows it under the tag "dialog", and puts in a callback
 * that counts confirmations in a shared array. The first test checks that only the confirm button
 * reaches the callback, while both buttons close the dialog. The second checks that ticking the
 * agree box enables confirm.
 */
package app.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.caltelio.sonar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OptionDialogClickListenerTest {
    /**
     * An array so the lambda can change the count; JUnit makes a new test instance for each test,
     * so each test starts at 0.
     */
    private final int[] confirmed = {0};

    private OptionDialogFragment show(FragmentActivity activity, boolean withAgreeBox) {
        OptionDialogFragment dialog = OptionDialogFragment.newInstance(R.string.firmware_outdated_title,
                "The firmware is out of date.", R.string.firmware_update_confirm, true, withAgreeBox);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        // The callback is set after show but before idle, so it is in place before the fragment's
        // views exist and before any click.
        dialog.callback = () -> confirmed[0]++;
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void confirmReachesTheCallbackAndTheOtherButtonOnlyCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OptionDialogFragment dialog = show(activity, false);
        assertEquals("The firmware is out of date.", dialog.messageView.getText().toString());
        dialog.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, confirmed[0]);
        // The fragment is no longer in the manager, which shows that confirming also dismisses the
        // dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));

        OptionDialogFragment second = show(activity, false);
        second.positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Still 1: positiveButton closes the dialog without calling the callback.
        assertEquals(1, confirmed[0]);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void theAgreeBoxUnlocksConfirm() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OptionDialogFragment dialog = show(activity, true);
        assertFalse(dialog.confirmButton.isEnabled());
        dialog.dontAskAgain.setChecked(true);
        assertTrue(dialog.confirmButton.isEnabled());
    }
}
