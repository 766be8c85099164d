/*
 * Lists the offline map files stored under the app's map folder and imports new ones picked
 * through the system document picker. loadMapFiles scans the folder, refills the adapter's list in
 * place, and switches between the list and the empty layout. Picked documents come back through
 * onActivityResult, one or many at a time. Each goes through importMapFile, which checks the name
 * and hands the copy to a single background thread. Name problems are reported by posting
 * runnables to the main thread.
 */
package com.caltelio.sonar.view.ui;

import app.ui.listeners.PostLambda;

import base.HostActivity;

import settings.ActionClickListener;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ItemAdapter;

import app.combo.PmtilesFilter;
import app.combo.MapActionClickListener;
import app.combo.MapImportRunnable;

import com.caltelio.sonar.R;
import com.caltelio.sonar.model.MapFileInfo;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Route(path = "/app/MapManagerActivity")
public class MapManagerActivity extends HostActivity {
    public static final int DEFAULT_INDEX = 0x00;

    public RecyclerView mapRecycler;
    public LinearLayout emptyLayout;
    public ItemAdapter mapAdapter;

    /**
     * One worker thread, so imports run one at a time in the order they were picked. onDestroy
     * shuts it down, which lets queued tasks finish but refuses new ones.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts work to the main looper so the import paths can report to the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_maps);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.combo_config_map);
        toolbar.setNavigationOnClickListener(new MapActionClickListener(this, 0x00));
        ((TextView) findViewById(R.id.add_btn_text)).setOnClickListener(new MapActionClickListener(this, 0x01));
        this.mapRecycler = findViewById(R.id.rv_firmware);
        this.emptyLayout = findViewById(R.id.map_empty);
        mapRecycler.setLayoutManager(new LinearLayoutManager(this));
        // This list becomes the adapter's items. loadMapFiles later clears and refills it instead
        // of replacing it.
        ArrayList<MapFileInfo> mapList = new ArrayList();
        this.mapAdapter = new ItemAdapter(0x01);
        this.mapAdapter.items = mapList;
        this.mapAdapter.host = this;
        this.mapAdapter.activity = this;
        this.mapRecycler.setAdapter(this.mapAdapter);
        Button openSafButton = findViewById(R.id.btn_open_saf);
        TextView linkTextView = findViewById(R.id.download_link);
        linkTextView.setText("https://www.sonar-vendor.example/resources/data/");
        linkTextView.setOnClickListener(new ActionClickListener(this, 0x02));
        openSafButton.setOnClickListener(new MapActionClickListener(this, 0x02));
        // The list is filled once at creation, and any later change needs another call.
        loadMapFiles();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.executor.shutdown();
    }

    public final void loadMapFiles() {
        // Reads app-private storage under files/map. A missing folder or a failed listing gives an
        // empty list.
        File mapDir = new File(getFilesDir(), "map");
        ArrayList<MapFileInfo> mapFiles = new ArrayList<>();
        if (mapDir.exists() && mapDir.isDirectory()) {
            File[] files = mapDir.listFiles(new PmtilesFilter());
            if (files != null) {
                for (File file : files) {
                    // Only a trailing lowercase .pmtiles is removed, so reef.pmtiles shows as
                    // reef.
                    String fileName = file.getName().replaceAll("\\.(pmtiles)$", "");
                    mapFiles.add(new MapFileInfo(fileName, file.length(), file.getAbsolutePath()));
                }
            }
        }

        ArrayList<MapFileInfo> statusedFiles = mapFiles;
        // This is the same list the adapter holds, so clearing and adding in place is what refresh
        // shows.
        ArrayList<MapFileInfo> data = this.mapAdapter.items;
        data.clear();
        data.addAll(statusedFiles);
        this.mapAdapter.refresh();

        boolean empty = statusedFiles.isEmpty();
        this.mapRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
        this.emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the file for reading and writing, creating it if absent. It writes the seven ASCII
     * bytes of PMTiles at the start without truncating what follows.
     */
    public static void writePmtilesHeader(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.writeBytes("PMTiles");
        }
    }

    public final void importMapFile(final Uri uri) {
        String fileName = null;
        // Falls back to the URI path when the display name cannot be read
        boolean nameResolved = false;
        // Only content URIs are queried for a display name. Other schemes go straight to the path
        // fallback.
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex != -1) {
                        fileName = cursor.getString(nameIndex);
                        nameResolved = true;
                    }
                }
            } catch (Exception ignored) {
                // A failed query is treated like a missing column and falls back to the path.
                nameResolved = false;
            }
        }
        if (!nameResolved) {
            // Keeps the last path segment, so /docs/reef.acc becomes reef.acc. A path without a
            // slash is used as is.
            fileName = uri.getPath();
            if (fileName != null) {
                int idx = fileName.lastIndexOf('/');
                if (idx != -1) {
                    fileName = fileName.substring(idx + 1);
                }
            }
        }
        // No name at all is reported through runnable code 0, and a name without .acc through code
        // 1. Both are posted to the main thread.
        if (fileName == null) {
            mainHandler.post(new MapImportRunnable(this, 0));
            return;
        }
        // The extension check ignores case, so REEF.ACC passes.
        if (!fileName.toLowerCase().endsWith(".acc")) {
            mainHandler.post(new MapImportRunnable(this, 1));
            return;
        }
        // Drops the last four characters, the .acc suffix, so reef.acc becomes reef.pmtiles. The
        // copy itself then runs on the executor.
        final String targetFileName = fileName.substring(0, fileName.length() - 4) + ".pmtiles";
        executor.execute(new PostLambda(this, targetFileName, uri, 0x04));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request 1001 with RESULT_OK (-1) and a non-null intent; other results are
        // dropped.
        if (requestCode == 0x3E9 && resultCode == -1 && data != null) {
            // A multi-selection arrives as ClipData, and each item is imported in order. A single
            // pick arrives through getData.
            if (data.getClipData() != null) {
                int count = data.getClipData().getItemCount();
                int i = 0x00;
                while (i < count) {
                    importMapFile(data.getClipData().getItemAt(i).getUri());
                    i++;
                }
            } else if (data.getData() != null) {
                importMapFile(data.getData());
            }
        }
    }
}
