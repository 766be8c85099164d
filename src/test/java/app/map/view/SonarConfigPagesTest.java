/*
 * Exercises three pages of the Live down view's settings popup under Robolectric: the records
 * page, the install (option settings) page and the engineer page. Before each test, openPopup
 * installs small default parameter sets, turns simulator mode on, builds a host activity and shows
 * the popup for one device and the cached config. Only after that does it register the test on
 * EventBus, so codes collects every MessageEvent posted from then on. Pages are opened by clicking
 * their tab row in fileList and draining the main looper. Rows are fetched through row, which
 * forces a layout so that view holders exist.
 */
package app.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.sonar.binding.MultiTypeHolder;
import app.sonar.ui.SoundSpeedCache;
import app.sonar2.SonarFiles;

import base.HostActivity;

import com.caltelio.common.base.App;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.common.model.OptionBean;
import com.caltelio.common.model.OptionEnginnerBean;
import com.caltelio.common.model.SonarFileBean;
import com.caltelio.common.model.TabBean;
import com.caltelio.common.model.sonar.EngineerParameters;
import com.caltelio.common.model.sonar.UserParameters;
import com.google.gson.Gson;

import config.ConfigCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import settings.EnhanceViewHolder;
import settings.GroupViewHolder;
import settings.SonarFileAdapter;
import settings.SwipeFileViewHolder;

/** The settings popup's pages of a Live down view: records, install, engineer. */
@RunWith(RobolectricTestRunner.class)
public class SonarConfigPagesTest {
    /**
     * TYPE is the key used for the config lookup, the popup, the recording header and the
     * SonarFiles cache. DEVICE is the popup's only title and is later read back as
     * SoundSpeedCache's device key.
     */
    static final String TYPE = "KEY_LIVE_DOWN", DEVICE = "127.0.0.1:10260";
    /**
     * Event codes are kept in posting order. Tests look only at the tail, because registration
     * happens after the popup is shown and earlier codes are never recorded.
     */
    private final List<Integer> codes = new ArrayList<>();
    private HostActivity activity;
    private SonarConfigPopup popup;

    /** MediaStore's files: recordings in the cache folder, named in a map. */
    public static class Recordings extends ContentProvider {
        /**
         * Maps a URI's last path segment, the numeric id that is also the file name in the cache
         * folder, to its display name. The provider and the test both read and seed this map
         * directly.
         */
        static final HashMap<String, String> names = new HashMap<>();
        public boolean onCreate() { return true; }
        /**
         * Every query answers with one row holding only _display_name. An unknown id still yields
         * that row, with a null value, rather than an empty cursor.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{names.get(uri.getLastPathSegment())});
            return cursor;
        }
        /**
         * Serves the recording bytes read-only from the cache-folder file named by the id. A
         * missing file throws FileNotFoundException.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * A rename stores the new _display_name under the id and always reports one row changed,
         * even for an id that was not present.
         */
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            names.put(uri.getLastPathSegment(), values.getAsString("_display_name"));
            return 1;
        }
        /**
         * Reports 1 only when the id was present, so deleting the same id a second time returns 0.
         */
        public int delete(Uri uri, String s, String[] a) { return names.remove(uri.getLastPathSegment()) == null ? 0 : 1; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        codes.add(event.getCode());
    }

    @Before
    public void openPopup() {
        // test values for the hidden default sets of the Live down view
        DefaultParameters.userParameters = new Gson().fromJson("{liveDownView:{range:30,depth:30}}", UserParameters.class);
        // Each engineer group is given as an empty object or array, so lookups of these groups
        // find non-null values that carry no settings.
        DefaultParameters.engineerParameters = new Gson().fromJson("{liveDownView:{bw_gain:[],bottom_detection:{},"
                + "sector_seam:{},afe:{},tx_param:{},pulse_length_upper_bound:{},probe_position:{},tgc_gain:{}}}", EngineerParameters.class);
        // Set before the activity and popup are built, so both are created with simulator mode on.
        // The records page then shows a simulation row at position 0.
        MultiTypeHolder.getInstance().getGlobalConfig().setSimulator(true);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ConfigBean config = ConfigCache.getInstance().getConfig(TYPE);
        // One title and one config are passed as single-element lists. The two -1 values sit where
        // SonarConfigPopupResetTest passes drawable ids.
        popup = new SonarConfigPopup(Collections.singletonList(DEVICE), Collections.singletonList(config), activity, false, TYPE, false, -1, -1);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.END, 0, 0);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        popup.dismiss();
    }

    /**
     * Lays the list out at a fixed 640x6000 size before the lookup, because
     * findViewHolderForAdapterPosition only finds holders that have been laid out; a row beyond
     * that height may have no holder. Each call lays the list out again, so a holder fetched after
     * a click reflects the adapter's current data.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 640, 6000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private void openPage(String tag) {
        // The index of the first TabBean whose tag equals tag is used as the row position in
        // fileList. If no tab matches, get() throws NoSuchElementException.
        row(popup.fileList, popup.pages.indexOf(popup.pages.stream().filter(t -> tag.equals(((TabBean) t).getTag())).findFirst().get())).itemView.performClick();
        // Drains the main looper so the page switch, and any work it posts, has run before the
        // caller reads configList.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Uri recording(int id, String name, long date) throws IOException {
        // Writes a 128-byte little-endian header. Absolute puts leave the buffer's position at 0,
        // so array() returns the whole header.
        ByteBuffer header = ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN);
        // TYPE's 13 bytes fill offsets 2 to 14, which stays clear of the short at 0x26 and the
        // long at 0x28.
        header.putShort(0, (short) 2).put(2, TYPE.getBytes()).putShort(0x26, (short) 64).putLong(0x28, date);
        // The file is named by the bare id, matching how openFile looks it up by the last path
        // segment.
        try (FileOutputStream out = new FileOutputStream(new File(App.appContext.getCacheDir(), "" + id))) {
            out.write(header.array());
        }
        Recordings.names.put("" + id, name);
        // The returned URI ends in the id and uses the "media" authority, which is served by the
        // provider registered at the start of the test.
        return Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "" + id);
    }

    /** The records page shows the simulation row and the recordings; a row is renamed, another deleted. */
    @Test
    public void theRecordsPageListsTheSimRowAndRecordingsThatAreRenamedAndDeleted() throws IOException {
        // Registers Recordings under "media", the MediaStore authority, so resolver reads, renames
        // and deletes on these URIs reach the map and the cache files.
        Robolectric.buildContentProvider(Recordings.class).create("media");
        List<SonarFileBean> found = new ArrayList<>();
        for (int id = 1; id <= 2; id++) {
            // Recording id N is named with the suffix reefN. Both share the same date, and the
            // short name row 1 later shows is "reef1".
            SonarFileBean bean = SonarFiles.readSonarHeader(recording(id, "Live_Down_20240101_12000" + id + "_reef" + id + ".sonar", 1_704_110_400_000L));
            bean.setDisplayName(Recordings.names.get("" + id));
            found.add(bean);
        }
        // The cache is written while holding SonarFiles.lock, the monitor used to guard it, so
        // that the records page reads exactly these two beans for TYPE.
        synchronized (SonarFiles.lock) {
            SonarFiles.cache.put(TYPE, found);
        }
        openPage("MENU_RECORD");
        SonarFileAdapter files = (SonarFileAdapter) popup.configList.getAdapter();
        // 3 items: the simulation row at position 0 plus the two recordings at positions 1 and 2.
        assertEquals(3, files.getItemCount());
        SwipeFileViewHolder sim = (SwipeFileViewHolder) row(popup.configList, 0);
        assertEquals(View.VISIBLE, sim.headerLayout.getVisibility());
        assertEquals(View.VISIBLE, sim.fileIcon.getVisibility()); // the simulation file is not downloaded yet
        assertEquals("reef1", ((SwipeFileViewHolder) row(popup.configList, 1)).nameText.getText().toString());

        ((SwipeFileViewHolder) row(popup.configList, 1)).shareButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RenameDialogFragment rename = (RenameDialogFragment) App.currentActivity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("reef1", rename.nameInput.getText().toString());
        rename.nameInput.setText("trip");
        rename.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The provider's full name keeps its prefix and now ends in _trip.sonar, while the row
        // shows only "trip".
        assertTrue(Recordings.names.get("1").endsWith("_trip.sonar"));
        assertEquals("trip", ((SwipeFileViewHolder) row(popup.configList, 1)).nameText.getText().toString());

        ((SwipeFileViewHolder) row(popup.configList, 2)).deleteButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((OptionDialogFragment) App.sharedComponent.t().findFragmentByTag("dialog")).confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Recordings.names.containsKey("2"));
        assertEquals(2, files.getItemCount());
    }

    /** The install page's enhance level, stepped up, is stored and announced (7016, then 7004). */
    @Test
    public void theInstallPageStoresTheEnhanceLevel() {
        openPage("MENU_OPTIONSETTING");
        RecyclerView list = popup.configList;
        // The options are read from the OptionsAdapter's items, and the enhance row's position is
        // found by its tag. If the tag is absent, get() throws.
        List<?> options = ((settings.OptionsAdapter) list.getAdapter()).items;
        int position = options.indexOf(options.stream().filter(o -> "KEY_TARGETENHANCE".equals(((OptionBean) o).getTag())).findFirst().get());
        EnhanceViewHolder enhance = (EnhanceViewHolder) row(list, position);
        assertEquals(0, enhance.seekBar.getProgress());

        // One right-arrow key press goes through the seek bar's own key handling, stepping it up
        // from 0 just as a user's key press would.
        enhance.seekBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

        ConfigBean config = ConfigCache.getInstance().getConfig(TYPE);
        // Clears greenDAO's identity scope, so that load reads the stored row instead of returning
        // the cached object. Without it, an unsaved in-memory change could pass the check.
        ConfigCache.getInstance().dao.detachAll();
        assertEquals("Low", ConfigCache.getInstance().dao.load(config.getID()).getTargetEnhanceLevel());
        // After one step up, the last two codes must be 7016 and then 7004, in that order.
        assertEquals(List.of(7016, 7004), codes.subList(codes.size() - 2, codes.size()));
    }

    /** A fixed sound velocity picked on the engineer page is stored and its table loaded (6004). */
    @Test
    public void theEngineerPageSetsAFixedSoundVelocity() {
        // No tab builder offers the engineer page; it is added here the way the tabs hold pages.
        popup.pageAdapter.tabs.add(new TabBean("MENU_ENGINNER", 0, false));
        // Notifying the adapter gives fileList a row for the added tab before openPage lays the
        // list out and clicks it.
        popup.pageAdapter.notifyDataSetChanged();
        openPage("MENU_ENGINNER");
        RecyclerView list = popup.configList;
        int group = 0;
        while (!"sound_velocity".equals(((OptionEnginnerBean) popup.pageList.get(group)).getKey())) group++;
        // The click expands the group. The holder is then fetched again after a fresh layout so
        // that its subItemList is visible.
        row(list, group).itemView.performClick();
        RecyclerView velocities = ((GroupViewHolder) row(list, group)).subItemList;
        assertEquals(View.VISIBLE, velocities.getVisibility());

        row(velocities, 5).itemView.performClick(); // Auto, 1400, 1420, 1440, 1460, 1480

        // Picking a fixed value turns automatic velocity off. 1480 is then stored both in the
        // global config and in SoundSpeedCache under DEVICE and TYPE.
        assertFalse(MultiTypeHolder.getInstance().getGlobalConfig().getVelocityAuto());
        assertEquals(1480f, MultiTypeHolder.getInstance().getGlobalConfig().getVelocity(), 0f);
        assertEquals(1480f, SoundSpeedCache.getSpeed(DEVICE, TYPE), 0f);
        assertTrue(codes.contains(6004));
    }
}
