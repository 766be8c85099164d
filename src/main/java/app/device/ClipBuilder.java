/*
 * One wrapper class serves several unrelated roles, and the constructor that filled wrapped
 * decides which one. The roles are a shared listener list, a file-click action, a platform
 * ContentInfo builder and a two-argument coroutine function. Each method casts wrapped to the type
 * its own role needs, so calling a method meant for another role throws ClassCastException.
 */
package app.device;

import settings.FileClickListener;

import app.map.view.ActionCallbackSource;
import app.map.view.ProgressDialogFragment;
import app.sonar.ui.SimulationFiles;
import app.startup.OssUploader;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

import androidx.core.view.ContentInfoCompat;

import com.caltelio.common.base.App;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ClipBuilder implements ActionCallbackSource {
    public static volatile ClipBuilder instance;
    public final Object wrapped;
    // The shared instance's listener list (the same object as wrapped); null otherwise.
    public CopyOnWriteArrayList<MessageListener> listeners;

    public ClipBuilder() {
        this.wrapped = new CopyOnWriteArrayList<>();
        this.listeners = (CopyOnWriteArrayList<MessageListener>) wrapped;
    }

    public ClipBuilder(Object wrapped) {
        this.wrapped = wrapped;
    }

    public ClipBuilder(ClipData clipData, int flags) {
        this.wrapped = new ContentInfo.Builder(clipData, flags);
    }

    public ClipBuilder(kotlin.jvm.functions.Function2 lambda) {
        this.wrapped = lambda;
    }

    /**
     * Double-checked locking on the volatile field yields a single shared, list-backed instance
     * even when several threads call this first at the same time.
     */
    public static ClipBuilder getInstance() {
        if (instance == null) {
            synchronized (ClipBuilder.class) {
                if (instance == null) {
                    instance = new ClipBuilder();
                }
            }
        }
        return instance;
    }

    @Override
    public final void onAction() {
        ProgressDialogFragment.newInstance(2131820641, 0).show(App.sharedComponent.t(), "dialog");
        // After the progress dialog is shown, a download starts from the given folder prefix for a
        // file whose name and expected size both come from the wrapped FileClickListener's
        // viewType.
        OssUploader.getInstance().download("app/app_sim_data/xz/", SimulationFiles.getXzFileName(((FileClickListener) wrapped).viewType), SimulationFiles.getFileSize(((FileClickListener) wrapped).viewType));
    }

    public final ContentInfoCompat build() {
        // Builds the platform ContentInfo and wraps it in its compat form.
        return ContentInfoCompat.toContentInfoCompat(((ContentInfo.Builder) wrapped).build());
    }

    public final Object c(Object input, kotlin.coroutines.Continuation cont) {
        // The input is cast to List before it is handed, together with the continuation, to the
        // wrapped function.
        List chunk = (List) input;
        Object r = ((kotlin.jvm.functions.Function2) wrapped).invoke(chunk, cont);
        // COROUTINE_SUSPENDED is passed up unchanged so the caller suspends; any other result
        // becomes Unit.
        if (r == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return r;
        }
        return kotlin.Unit.INSTANCE;
    }

    public final void d(Uri uri) {
        ((ContentInfo.Builder) wrapped).setLinkUri(uri);
    }

    public final void f(int flags) {
        ((ContentInfo.Builder) wrapped).setFlags(flags);
    }

    public final void setExtras(Bundle bundle) {
        ((ContentInfo.Builder) wrapped).setExtras(bundle);
    }
}
