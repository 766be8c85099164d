/*
 * Runs one of several posted actions chosen by kind, casting receiver, firstArg and secondArg to
 * what that branch expects. Kind 0 lifts a range view by a layout-dependent offset, kind 5 hands a
 * laid-out view to the data service, and the default appends a list under a sonar mode in a
 * reader's result map. Kind 4 copies a map from a content URI into the app's map directory on
 * whichever thread runs it, then reports success or failure back through the activity's
 * mainHandler.
 */
package app.ui.listeners;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;


import com.caltelio.aio.model.AioDataServiceImpl;
import com.caltelio.aio.model.AioSonarMode;
import com.caltelio.aio.view.FalsherRangeView;
import com.caltelio.sonar.view.ui.MapManagerActivity;

import app.combo.MapImportRunnable;
import app.sonar4.SonarReader;
import G2.MenuHelper;
import tasks.DispatchTask;
import util.AccessibilityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;


public final class PostLambda implements Runnable {
    /**
     * Kinds 1 to 3 have no branch of their own and fall into the default, sonar-reader branch.
     */
    public final int kind;

    public final Object receiver;

    public final Object firstArg;

    public final Object secondArg;

    public PostLambda(Object receiver, Object firstArg, Object secondArg, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    /**
     * Canonical paths resolve "..", "." and symlinks, and the appended separator stops a sibling
     * such as map2 from matching map; e.g. fileName "../x" resolves outside map and returns false.
     * The directory itself is not counted as inside it.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                FalsherRangeView falsherRangeView = (FalsherRangeView) this.receiver;
                Context context = (Context) this.firstArg;
                FrameLayout frameLayout = (FrameLayout) this.secondArg;
                // A compact layout lifts the view 20dp, otherwise 10dp; the negative translation
                // moves it upward.
                falsherRangeView.setTranslationY(-AccessibilityUtils.dpToPx(MenuHelper.isCompactLayout(context, frameLayout.getWidth(), frameLayout.getHeight()) ? 20.0F : 10.0F, context));
                return;
            }
            case 4: {
                MapManagerActivity mapManagerActivity = (MapManagerActivity) this.receiver;
                String fileName = (String) this.firstArg;
                Uri uri = (Uri) this.secondArg;
                Handler handler = mapManagerActivity.mainHandler;
                File tempFile = null;
                try {
                    File mapDir = new File(mapManagerActivity.getFilesDir(), "map");
                    if (!mapDir.exists() && !mapDir.mkdirs()) {
                        throw new IOException("\u65e0\u6cd5\u521b\u5efa\u5730\u56fe\u76ee\u5f55");
                    }
                    File file = new File(mapDir, fileName);
                    // Both the final and the temp name are built from fileName, so both are
                    // checked before anything is written.
                    if (!isInsideDirectory(mapDir, file) || !isInsideDirectory(mapDir, new File(mapDir, "." + fileName + ".tmp"))) {
                        throw new IOException("Invalid map file name: " + fileName);
                    }
                    if (file.exists()) {
                        // An existing file is not overwritten: DispatchTask 8 is posted and
                        // nothing is copied; finally deletes nothing because tempFile is still
                        // null.
                        handler.post(new DispatchTask(8, mapManagerActivity, fileName));
                        return;
                    }
                    // Copy into a hidden temp file first, then move it into place
                    tempFile = new File(mapDir, "." + fileName + ".tmp");
                    if (tempFile.exists()) {
                        // Clears a temp file left by an earlier attempt so the copy starts from
                        // empty.
                        tempFile.delete();
                    }
                    try (InputStream inputStream = mapManagerActivity.getContentResolver().openInputStream(uri);
                         FileOutputStream outputStream = new FileOutputStream(tempFile);
                         FileChannel channel = outputStream.getChannel()) {
                        ReadableByteChannel newChannel = Channels.newChannel(inputStream);
                        // Transfer in 8 MiB chunks until the source is exhausted
                        long position = 0;
                        while (true) {
                            // A zero count ends the loop and is taken as end of input; e.g. a 20
                            // MiB source moves 8, 8 and 4 MiB, then returns 0.
                            long transferFrom = channel.transferFrom(newChannel, position, 8388608L);
                            if (transferFrom == 0) {
                                break;
                            }
                            position += transferFrom;
                        }
                    }
                    // The header is written while the data is still under the hidden temp name,
                    // before it appears under the final name.
                    MapManagerActivity.writePmtilesHeader(tempFile);
                    if (!tempFile.renameTo(file)) {
                        // Rename failed, so copy the data over instead
                        try (FileInputStream fileInputStream = new FileInputStream(tempFile);
                             FileOutputStream fileOutputStream = new FileOutputStream(file);
                             FileChannel sourceChannel = fileInputStream.getChannel();
                             FileChannel targetChannel = fileOutputStream.getChannel()) {
                            sourceChannel.transferTo(0, sourceChannel.size(), targetChannel);
                        }
                        tempFile.delete();
                    }
                    // Success is posted only once the file is in place under its final name.
                    handler.post(new MapImportRunnable(mapManagerActivity, 2));
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // Any failure, including an invalid name, an uncreatable directory or a stream
                    // error, is printed and posted as DispatchTask 9 carrying the exception.
                    handler.post(new DispatchTask(9, mapManagerActivity, exception));
                } finally {
                    // Removes the temp file on failure, or when the copy fallback leaves it; after
                    // a successful rename it no longer exists.
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                }
                return;
            }
            case 5:
                AioDataServiceImpl.onRangeViewLaidOut((AioDataServiceImpl) this.receiver, (Context) this.firstArg, (View) this.secondArg);
                return;
            // Any other kind lands here.
            default: {
                SonarReader sonarReader = (SonarReader) this.receiver;
                AioSonarMode aioSonarMode = (AioSonarMode) this.firstArg;
                List list = (List) this.secondArg;
                LinkedHashMap linkedHashMap = sonarReader.resultMap;
                // Existing lists are appended in place; a missing mode gets a new list, which the
                // put below stores. Re-putting an existing key keeps its LinkedHashMap position.
                List modeList = (List) linkedHashMap.get(aioSonarMode);
                if (modeList == null) {
                    modeList = new ArrayList();
                }
                modeList.add(list);
                linkedHashMap.put(aioSonarMode, modeList);
                return;
            }
        }
    }
}
