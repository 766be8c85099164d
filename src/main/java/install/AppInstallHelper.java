/*
 * Builds a content URI for the downloaded update package and starts an ACTION_VIEW intent with the
 * package MIME type, so the system installer opens it.
 */
package install;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Installs the app update that OssUploader downloaded to files/dat/CaltelioSonar.apk: hands it to
 * the package installer through the app's FileProvider.
 */
public final class AppInstallHelper {
    public static AppInstallHelper instance;

    public final int kind;

    public AppInstallHelper(int kind) {
        this.kind = kind;
    }

    public void requestInstall(Activity activity) {
        File apk = new File(new File(activity.getFilesDir(), "dat"), "CaltelioSonar.apk");
        // A missing file makes the request a silent no-op.
        if (!apk.exists()) {
            return;
        }
        // FileProvider throws IllegalArgumentException unless this authority is declared and its
        // paths cover files/dat.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK starts it as a separate
        // task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
