/*
 * Robolectric tests that open several settings screens, drive them through their views, and check
 * what each shows or stores. Before each test, database() sets the device-host property to
 * loopback, points App.appContext at the test Application and initialises DbCore, so every
 * activity built afterwards has a context and a database. Each test builds its activity with
 * setup(), then acts on it by clicking, toggling a switch or returning a picker result. It checks
 * visibility, adapter counts, the clipboard, started intents, toasts or shared preferences.
 */
package com.caltelio.sonar.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.caltelio.common.base.App;
import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.model.MultiTerminalMode;
import com.caltelio.common.model.OptionBean;
import com.caltelio.sonar.R;

import java.io.File;
import java.io.FileOutputStream;

import app.sonar.binding.MultiTypeHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingScreensTest {
    private Application app;

    @Before
    public void database() {
        // This is set before any activity is built, so code that reads this property during the
        // test gets the loopback address.
        System.setProperty("sonar.device.hosts", "127.0.0.1");
        app = RuntimeEnvironment.getApplication();
        // Robolectric creates a new Application for each test, so the static context is reassigned
        // every time to keep it pointing at the current one.
        App.appContext = app;
        DbCore.init(app);
    }

    @Test
    public void languageListMarksTheLanguageInUse() {
        // The OptionBean tagged KEY_LANGUAGE under "KEY" makes the detail screen list languages;
        // under the default test locale, English is the language in use.
        Intent intent = new Intent(app, SettingDetailActivity.class)
                .putExtra("KEY", new OptionBean("KEY_LANGUAGE", R.string.language_en));
        SettingDetailActivity activity = Robolectric.buildActivity(SettingDetailActivity.class, intent).setup().get();
        assertEquals(8, activity.items.size());
        for (OptionBean option : activity.items) {
            // The tag is the failure message, so a wrong row names itself; only the "en" row may
            // carry the check drawable and every other row must have icon 0.
            assertEquals(option.getTag(), "en".equals(option.getTag()) ? R.drawable.check : 0, option.getIcon());
        }
        // The RecyclerView adapter must show exactly the eight entries held in activity.items.
        assertEquals(8, activity.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void firmwareScreenWithoutDevicesSaysSo() {
        // No device is known in this test, so the empty view is shown and the list hidden.
        FirmwareActivity activity = Robolectric.buildActivity(FirmwareActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
        assertEquals("Firmware", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void mapManagerListsOfflineMapsAndCopiesTheDownloadLink() throws Exception {
        // Three files go into the "map" folder under the app's files dir, and only the two
        // .pmtiles files are expected to be listed; the bytes written are arbitrary content.
        File maps = new File(app.getFilesDir(), "map");
        maps.mkdirs();
        for (String name : new String[] {"coast.pmtiles", "lake.pmtiles", "notes.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(maps, name))) {
                out.write(new byte[] {1, 2, 3});
            }
        }
        MapManagerActivity activity = Robolectric.buildActivity(MapManagerActivity.class).setup().get();
        // Two of the three files are listed, so notes.txt is left out, and with rows present the
        // empty layout stays hidden.
        assertEquals(2, activity.mapAdapter.getItemCount());
        assertEquals(View.GONE, activity.emptyLayout.getVisibility());

        activity.findViewById(R.id.btn_open_saf).performClick();
        // Idling the main looper runs any work the click posted before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text copied to the clipboard must equal the link shown on screen.
        assertEquals(((TextView) activity.findViewById(R.id.download_link)).getText().toString(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theMultiTerminalSwitchShowsTheRolesAndOffResetsTheMode() {
        SettingMultiTerminalActivity activity = Robolectric.buildActivity(SettingMultiTerminalActivity.class).setup().get();
        Switch onOff = activity.findViewById(R.id.multi_terminal_switch);
        // Multi-terminal starts off, so the role list is hidden.
        assertFalse(onOff.isChecked());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());

        // setChecked fires the switch's listener at once, so the list is visible on the next line
        // without idling.
        onOff.setChecked(true);
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());

        onOff.setChecked(false);
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
        // Switching off also writes OFF's value into the global config held by MultiTypeHolder.
        assertEquals(MultiTerminalMode.OFF.getValue(), MultiTypeHolder.getInstance().getGlobalConfig().getMultiTerminalMode());
    }

    @Test
    public void choosingTheRecordingsFolderOpensThePickerAtTheAppsFolder() {
        PlayBackInfoActivity activity = Robolectric.buildActivity(PlayBackInfoActivity.class).setup().get();
        activity.chooseFolderButton.performClick();
        // The picker is started from the activity, so the activity's shadow records the intent.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri initial = picker.getParcelableExtra("android.provider.extra.INITIAL_URI");
        // The URI is decoded because its path percent-encodes the colon, slashes and space; the
        // raw URI is the failure message.
        assertTrue(initial.toString(), Uri.decode(initial.toString()).endsWith("primary:Download/Caltelio Sonar"));
    }

    @Test
    public void onlyTheAppsFolderIsKeptAsTheRecordingsFolder() {
        PlayBackInfoActivity activity = Robolectric.buildActivity(PlayBackInfoActivity.class).setup().get();
        activity.chooseFolderButton.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        String authority = "com.android.externalstorage.documents";
        // A tree URI for a different folder under Download, built with the same external-storage
        // authority as the accepted one.
        Uri other = DocumentsContract.buildTreeDocumentUri(authority, "primary:Download/Other");
        // receiveResult hands the activity the picker's result as if the user had picked this
        // folder.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(other));
        assertEquals("Please choose the folder Download/Caltelio Sonar", ShadowToast.getTextOfLatestToast());
        // A rejected folder leaves no tree_uri in the "saf_permission" preferences.
        assertEquals(null, activity.getSharedPreferences("saf_permission", 0).getString("tree_uri", null));

        // This local shadows the app field for the rest of the method.
        Uri app = DocumentsContract.buildTreeDocumentUri(authority, "primary:Download/Caltelio Sonar");
        activity.chooseFolderButton.performClick();
        // A second pick of the app's own folder is kept, and its URI string is stored as tree_uri.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(app));
        assertEquals(app.toString(), activity.getSharedPreferences("saf_permission", 0).getString("tree_uri", null));
    }
}
