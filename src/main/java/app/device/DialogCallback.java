package app.device;

import P.x0_2;

import android.content.ClipData;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.a0_2;
import androidx.recyclerview.widget.RecyclerView;

import app.map.view.ActionCallbackSource;
import app.sonar.ui2.MapFileAdapter;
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

/**
 * value holds a different type per constructor, and each method casts it to the type it needs, so
 * a call on an instance built for another type throws ClassCastException. kind only changes
 * toString.
 */
public final class DialogCallback implements P.e_2, P.p_2, ActionCallbackSource, P.h_2, m.k {
    public static volatile DialogCallback instance;
    public final int kind;
    public final Object value;

    public DialogCallback() {
        this.kind = 0;
        this.value = new CopyOnWriteArrayList<>();
    }

    public DialogCallback(Object value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    public DialogCallback(NamedDaemonThreadFactory factory) {
        this.kind = 1;
        // No core threads and a SynchronousQueue: each task goes to an idle thread or a new one,
        // with no upper bound. Idle threads end after 60 s.
        this.value = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), factory);
    }

    public DialogCallback(ContentInfo contentInfo) {
        this.kind = 2;
        // Fails with NullPointerException on null here rather than later.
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

    @Override
    public final ClipData a() {
        return ((ContentInfo) value).getClip();
    }

    @Override
    public final void onConfirm() {
        OptionClickListener<MapFileInfo> listener = (OptionClickListener) value;
        MapFileAdapter adapter = (MapFileAdapter) listener.host;
        String path = listener.item.getPath();
        // The entry is removed only after the file is deleted; a failed delete leaves the list
        // unchanged.
        if (new File(path).delete()) {
            adapter.items.remove(listener.position);
            adapter.d();
            // An emptied list makes the activity, if still attached, reload its map files.
            if (adapter.items.isEmpty()) {
                MapManagerActivity activity = (MapManagerActivity) adapter.activity;
                if (activity != null) {
                    activity.loadMapFiles();
                }
            }
        }
    }

    @Override
    public final int c() {
        return ((ContentInfo) value).getFlags();
    }

    public void dispatchIndexedData(String key, String subKey, int[] values) {
        // Iterates a snapshot; listener changes made during a dispatch apply from the next call.
        for (PacketListener listener : (CopyOnWriteArrayList<PacketListener>) value) {
            listener.onIndexedData(key, subKey, values);
        }
    }

    @Override
    public final void d(m.m_2 menu) {
        K0.b_2 callback = ((ActionMenuView) value).z;
        if (callback != null) {
            callback.d(menu);
        }
    }

    @Override
    public final boolean f(m.m_2 menu, MenuItem menuItem) {
        n.m_2 itemClickListener = ((ActionMenuView) value).E;
        if (itemClickListener == null) {
            return false;
        }
        for (a0_2 info : (CopyOnWriteArrayList<a0_2>) ((Toolbar) ((ToolbarMenuListener) itemClickListener).toolbar).L.b) {
            // Stops at the first entry whose a.p accepts the item.
            if (info.a.p(menuItem)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean g(float translation) {
        RecyclerView rv = (RecyclerView) value;
        int dx;
        int dy;
        // The translation goes to one axis only and is truncated, so 3.7 becomes 3. If neither
        // s.e() nor s.d() holds, this returns false without calling p0.
        if (rv.s.e()) {
            dx = 0;
            dy = (int) translation;
        } else if (rv.s.d()) {
            dx = (int) translation;
            dy = 0;
        } else {
            dx = 0;
            dy = 0;
        }
        if (dx == 0 && dy == 0) {
            return false;
        }
        rv.p0();
        return rv.J(dx, dy, 0, Integer.MAX_VALUE);
    }

    @Override
    public final ContentInfo h() {
        return (ContentInfo) value;
    }

    @Override
    public final int i() {
        return ((ContentInfo) value).getSource();
    }

    @Override
    public final float j() {
        RecyclerView rv = (RecyclerView) value;
        // Same axis choice as g, with the stored value negated; returns 0 when neither axis
        // applies.
        if (rv.s.e()) {
            return -rv.h0;
        }
        if (rv.s.d()) {
            return -rv.g0;
        }
        return 0.0f;
    }

    @Override
    public final void k() {
        ((RecyclerView) value).p0();
    }

    @Override
    public final x0_2 e(View view, x0_2 insets) {
        H.b_2 systemInsets = insets.a.f(519);
        int top = systemInsets.b;
        // The top inset is used both as padding and as statusCode.
        view.setPadding(systemInsets.a, top, systemInsets.c, systemInsets.d);
        ((LiveCombActivity) value).statusCode = top;
        return x0_2.b;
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
