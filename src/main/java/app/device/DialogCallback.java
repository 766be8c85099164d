/*
 * A multi-role class in which kind and value decide which methods work. Kind 0 is the shared list
 * of PacketListeners fed by the dispatch methods, kind 1 holds a thread pool, and kind 2 a
 * ContentInfo read by the accessor methods. A caller-chosen kind can carry the objects used by
 * onAction or by the window-insets callback. Each method casts value to its own type, so a
 * mismatch throws ClassCastException.
 */
package app.device;

import android.content.ClipData;
import android.view.ContentInfo;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import adapter.ItemAdapter;
import app.map.view.ActionCallbackSource;
import app.thread.NamedDaemonThreadFactory;

import com.caltelio.live.view.ui.LiveCombActivity;
import com.caltelio.sonar.model.MapFileInfo;
import com.caltelio.sonar.view.ui.MapManagerActivity;

import settings.OptionClickListener;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DialogCallback implements OnApplyWindowInsetsListener, ActionCallbackSource {
    public static volatile DialogCallback instance;
    public final int kind;
    public final Object value;
    // The kind-0 registry's list (the same object as value); null for the other kinds.
    public CopyOnWriteArrayList<PacketListener> listeners;

    public DialogCallback() {
        this.kind = 0;
        this.value = new CopyOnWriteArrayList<>();
        this.listeners = (CopyOnWriteArrayList<PacketListener>) value;
    }

    public DialogCallback(Object value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    public DialogCallback(NamedDaemonThreadFactory factory) {
        this.kind = 1;
        // The pool has no core threads and a SynchronousQueue, so each task goes to an idle thread
        // or a newly made one; threads idle for 60 s end.
        this.value = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), factory);
    }

    public DialogCallback(ContentInfo contentInfo) {
        this.kind = 2;
        // getClass throws NullPointerException for a null contentInfo before anything is stored.
        contentInfo.getClass();
        this.value = contentInfo;
    }

    public static DialogCallback getInstance() {
        if (instance == null) {
            synchronized (DialogCallback.class) {
                if (instance == null) {
                    instance = new DialogCallback();
                }
            }
        }
        return instance;
    }

    public final ClipData a() {
        return ((ContentInfo) value).getClip();
    }

    @Override
    public final void onAction() {
        OptionClickListener listener = (OptionClickListener) value;
        ItemAdapter adapter = (ItemAdapter) listener.host;
        String path = ((MapFileInfo) listener.item).getPath();
        // The list and the view change only when the file is actually deleted; a failed delete
        // leaves everything as it was.
        if (new File(path).delete()) {
            adapter.items.remove(listener.position);
            adapter.refresh();
            // Once the last item is gone, the activity reloads its map files, provided the adapter
            // still has one.
            if (adapter.items.isEmpty()) {
                MapManagerActivity activity = (MapManagerActivity) adapter.activity;
                if (activity != null) {
                    activity.loadMapFiles();
                }
            }
        }
    }

    public final int c() {
        return ((ContentInfo) value).getFlags();
    }

    public void dispatchIndexedData(String key, String subKey, int[] values) {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed during
        // a dispatch affect only later calls.
        for (PacketListener listener : (CopyOnWriteArrayList<PacketListener>) value) {
            listener.onIndexedData(key, subKey, values);
        }
    }

    public void dispatchFrame(String key, String subKey, int[] values) {
        // dispatchFrame and sendConfig both forward their arguments unchanged to
        // dispatchIndexedData.
        dispatchIndexedData(key, subKey, values);
    }

    public void sendConfig(String key, String subKey, int[] values) {
        dispatchIndexedData(key, subKey, values);
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemInsets = insets.getInsets(519);
        int top = systemInsets.top;
        view.setPadding(systemInsets.left, top, systemInsets.right, systemInsets.bottom);
        ((LiveCombActivity) value).statusCode = top;
        // The view takes the insets as padding and the activity keeps the top one; returning
        // CONSUMED keeps child views from applying them again.
        return WindowInsetsCompat.CONSUMED;
    }

    public final ContentInfo h() {
        return (ContentInfo) value;
    }

    public final int i() {
        return ((ContentInfo) value).getSource();
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 2:
                return "ContentInfoCompat{" + value + "}";
            default:
                return super.toString();
        }
    }
}
