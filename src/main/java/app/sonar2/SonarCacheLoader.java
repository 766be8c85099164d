/*
 * Rebuilds the shared SonarFiles.cache as an RxJava action. The loading flag is checked and set
 * under SonarFiles.lock, so only one scan runs at a time and later calls return at once. The scan
 * result replaces the cache contents under the same lock, and the finally block clears the flag
 * even when scanning throws.
 */
package app.sonar2;

import io.reactivex.rxjava3.functions.Action;

import app.support.AppUtils;

import android.content.Context;
import android.net.Uri;

import com.caltelio.common.base.App;

import java.util.HashMap;

public final class SonarCacheLoader implements Action {
    @Override
    public final void run() {
        Object lock = SonarFiles.lock;
        synchronized (lock) {
            if (SonarFiles.loading) {
                return;
            }
            SonarFiles.loading = true;
        }
        try {
            Context context = App.appContext;
            Uri treeUri = AppUtils.getSavedTreeUri(context);
            // A saved tree whose persisted permission is gone is forgotten, so the scan falls back
            // to the media store.
            if (treeUri != null && !AppUtils.hasPersistedAccess(context, treeUri)) {
                context.getSharedPreferences("saf_permission", Context.MODE_PRIVATE).edit().remove("tree_uri").apply();
                treeUri = null;
            }
            HashMap scanned = treeUri != null ? SonarFiles.scanTreeFiles(treeUri) : SonarFiles.scanMediaFiles();
            synchronized (lock) {
                HashMap map = SonarFiles.cache;
                map.clear();
                map.putAll(scanned);
            }
        } finally {
            synchronized (SonarFiles.lock) {
                SonarFiles.loading = false;
            }
        }
    }
}
