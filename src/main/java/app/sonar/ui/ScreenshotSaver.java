/*
 * Acts as the PixelCopy completion listener that persists a captured bitmap. On a successful copy
 * it ensures a screen folder exists under the app's files directory, writes the bitmap there as a
 * full-quality PNG with a timestamped name, and reports through the callback; every path ends in
 * one onSuccess or onError call.
 */
package app.sonar.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.PixelCopy;

import com.caltelio.common.base.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ScreenshotSaver implements PixelCopy.OnPixelCopyFinishedListener {
    public final Bitmap bitmap;
    public final SaveCallback callback;

    public ScreenshotSaver(Bitmap bitmap, SaveCallback callback) {
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override // android.view.PixelCopy.OnPixelCopyFinishedListener
    public final void onPixelCopyFinished(int copyResult) {
        String savedName;
        Bitmap bitmap = this.bitmap;
        SaveCallback saveCallback = this.callback;
        // Zero is PixelCopy.SUCCESS; any other code skips saving and leaves the bitmap unrecycled.
        if (copyResult == 0) {
            File file = new File(App.appContext.getFilesDir(), "screen");
            // mkdirs is tried only when the folder is missing, and failing it skips the write.
            if (!file.exists() && !file.mkdirs()) {
                Log.e("ScreenCaptureHelper", "Failed to create directory: " + file.getAbsolutePath());
                savedName = null;
            } else {
                String fileName = "screenshot_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".png";
                File outFile = new File(file, fileName);
                try {
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.close();
                            savedName = fileName;
                        } catch (Throwable error) {
                            try {
                                fileOutputStream.close();
                            } catch (Throwable closeError) {
                                // Rethrowing here lets an IOException reach the outer catch with
                                // any close failure attached as suppressed.
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    } catch (IOException e) {
                        Log.e("ScreenCaptureHelper", "Failed to save bitmap", e);
                        savedName = null;
                    }
                } finally {
                    // Runs after every write attempt, including when a non-IO throwable escapes,
                    // so the bitmap is unusable afterwards.
                    bitmap.recycle();
                }
            }
            if (savedName != null) {
                saveCallback.onSuccess(savedName);
                return;
            } else {
                saveCallback.onError("Save failed");
                return;
            }
        }
        // Reached only for a failed copy; the message carries the raw result code.
        saveCallback.onError("PixelCopy failed: " + copyResult);
    }
}
