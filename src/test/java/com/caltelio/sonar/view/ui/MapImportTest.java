/*
 * Robolectric tests of MapManagerActivity's map list. pick() drives the add flow end to end, and
 * document() sets the bytes a content URI opens to. One test imports a mixed selection and then a
 * duplicate; the other deletes a map file through the confirmation dialog.
 */
package com.caltelio.sonar.view.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.map.view.OptionDialogFragment;

import com.caltelio.sonar.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// App from the manifest starts: its lifecycle callbacks give the delete dialog its activity.
@RunWith(RobolectricTestRunner.class)
public class MapImportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Picks documents with the "add" button, as the picker hands them back under request 1001. */
    private void pick(MapManagerActivity activity, ClipData picked) throws Exception {
        activity.findViewById(R.id.add_btn_text).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Intent result = new Intent();
        result.setClipData(picked);
        // receiveResult hands the result back under the request code the activity used when it
        // started the picker intent.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        // Submitting and awaiting a no-op waits for copy tasks queued before it, provided the
        // executor runs tasks in order; the main looper is then idled for the work they posted.
        activity.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Uri document(String name, byte[] bytes) {
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2F" + name);
        // The registered stream is a ByteArrayInputStream, which can be read only once, so each
        // URI serves a single import.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    /** A picked .acc file is copied to files/map as .pmtiles with the PMTiles magic, never over an existing map. */
    @Test
    public void importedAccFilesBecomePmtilesMapsAndOthersAreRefused() throws Exception {
        MapManagerActivity activity = Robolectric.buildActivity(MapManagerActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.emptyLayout.getVisibility());
        byte[] acc = "ACCESS-1234567890".getBytes("US-ASCII");
        // Reef.ACC, with an upper-case extension, is expected to pass the .acc check, while
        // notes.txt with the same bytes is refused.
        ClipData picked = ClipData.newRawUri("map", document("Reef.ACC", acc));
        picked.addItem(new ClipData.Item(document("notes.txt", acc)));
        pick(activity, picked);

        // The refusal is posted from the main thread, the success from the copy thread: either may come first.
        assertTrue(ShadowToast.showedToast("仅支持 .acc 文件"));
        assertTrue(ShadowToast.showedToast("导入成功"));
        File map = new File(app.getFilesDir(), "map/Reef.pmtiles");
        // The 17-byte source keeps its last 10 bytes; only its first 7, "ACCESS-", are replaced by
        // the 7-byte "PMTiles" magic, so the length stays 7 + 10 = 17.
        assertArrayEquals("PMTiles1234567890".getBytes("US-ASCII"), Files.readAllBytes(map.toPath()));
        assertEquals(1, activity.mapAdapter.getItemCount());
        assertEquals(View.GONE, activity.emptyLayout.getVisibility());

        pick(activity, ClipData.newRawUri("map", document("Reef.acc", new byte[] {9, 9})));
        assertEquals("文件已存在: Reef.pmtiles", ShadowToast.getTextOfLatestToast());
        // The duplicate import leaves the first copy untouched: still 17 bytes rather than the 2
        // bytes of the new pick, and still the only file in the map directory.
        assertEquals(17, map.length());
        assertArrayEquals(new String[] {"Reef.pmtiles"}, map.getParentFile().list());
    }

    /** A map's delete button asks first; confirming deletes the file and empties the list. */
    @Test
    public void deletingAMapAsksFirstThenRemovesTheFile() throws Exception {
        File dir = new File(app.getFilesDir(), "map");
        dir.mkdirs();
        File coast = new File(dir, "coast.pmtiles");
        // The file is written before the activity is built, so the list loads it during setup.
        try (FileOutputStream out = new FileOutputStream(coast)) {
            out.write(new byte[2048]);
        }
        MapManagerActivity activity = Robolectric.buildActivity(MapManagerActivity.class).setup().get();
        RecyclerView list = activity.mapRecycler;
        // Exact 600 × 800 specs and a layout pass give the RecyclerView its view holders; without
        // them findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("coast", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        row.findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The file still exists here because the delete click only opens the dialog tagged
        // "dialog".
        assertTrue(coast.exists());
        ((OptionDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(coast.exists());
        assertEquals(0, activity.mapAdapter.getItemCount());
        assertEquals(View.VISIBLE, activity.emptyLayout.getVisibility());
    }
}
