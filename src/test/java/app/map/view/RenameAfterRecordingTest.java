/*
 * Runs SingleViewActivity for the down-beam view with the simulator on, then records, stops and
 * renames, and checks the file name stored in a test Downloads content provider. Downloads extends
 * SonarConfigPagesTest.Recordings and is created under the "media" authority. It keeps display
 * names in the shared names map and backs each opened file with a file in the cache folder. The
 * test subscribes to EventBus after setup to catch the code 3007 rename event, then compares the
 * exported name before and after OK.
 */
package app.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;

import app.sonar.binding.MultiTypeHolder;

import com.caltelio.aio.model.parameter.AioProfilesKt;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.RecordRenamedEvent;
import com.caltelio.sonar.view.ui.SingleViewActivity;

import java.io.File;
import java.io.FileNotFoundException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** When a recording stops, the rename dialog asks for a name and the exported file takes it. */
@RunWith(RobolectricTestRunner.class)
public class RenameAfterRecordingTest {
    /** MediaStore's Downloads: the exported recording is a file in the cache folder, its name in the map. */
    public static class Downloads extends SonarConfigPagesTest.Recordings {
        /**
         * Each insert gets id 7 and stores the requested _display_name under "7", so the test
         * reads the latest exported name from names.get("7"); a later insert would replace it.
         */
        public Uri insert(Uri uri, ContentValues values) {
            names.put("7", values.getAsString("_display_name"));
            return Uri.withAppendedPath(uri, "7");
        }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file behind a URI is the cache file named by its last segment, here "7";
            // parseMode turns a mode string such as "w" into open flags.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }
    }

    private RecordRenamedEvent renamed;

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Only code 3007 is read as a RecordRenamedEvent; other events are ignored.
        if (event.getCode() == 3007) renamed = (RecordRenamedEvent) event.getObject();
    }

    @Test
    public void theStoppedRecordingIsStoredUnderTheNameTheUserGives() {
        AioProfilesKt.assignAioProfiles();
        // Profiles are assigned and the simulator turned on before the activity is built, so the
        // activity starts with them in place.
        MultiTypeHolder.getInstance().getGlobalConfig().setSimulator(true);
        // The provider must exist before recording, so that the export's insert and openFile calls
        // reach Downloads.
        Robolectric.buildContentProvider(Downloads.class).create("media");
        Intent intent = new Intent().putExtra("KEY", "KEY_BEAM_DOWN").putExtra("KEY2", "127.0.0.1:10260");
        SingleViewActivity activity = Robolectric.buildActivity(SingleViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The test registers only after setup and idle, so non-sticky events posted while the
        // activity started are not caught.
        EventBus.getDefault().register(this);

        activity.recordButton.performClick(); // start
        shadowOf(Looper.getMainLooper()).idle();
        activity.recordButton.performClick(); // stop: the file is exported and the dialog opens
        shadowOf(Looper.getMainLooper()).idle();

        String recorded = SonarConfigPagesTest.Recordings.names.get("7");
        // The first argument is the failure message, so a failure prints the name that was
        // actually exported.
        assertTrue(recorded, recorded.endsWith(".sonar"));
        RenameDialogFragment dialog = (RenameDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rename_dialog");
        assertEquals(View.GONE, dialog.cancelButton.getVisibility()); // OK is the only way out
        dialog.nameInput.setText("reef");
        dialog.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String stored = SonarConfigPagesTest.Recordings.names.get("7");
        // The given name goes before the extension after an underscore: an export named x.sonar
        // becomes x_reef.sonar.
        assertEquals(recorded.replace(".sonar", "_reef.sonar"), stored);
        assertEquals(recorded, renamed.oldFileName);
        assertEquals(stored, renamed.newFileName);
        EventBus.getDefault().unregister(this);
    }
}
