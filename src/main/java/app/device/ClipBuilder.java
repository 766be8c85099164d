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
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.common.base.App;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import k0.Z_2;

import m.D_2;

/**
 * wrapped holds a different type per constructor, and each method casts it to the type that method
 * needs. Calling a method on an instance built for another type throws ClassCastException.
 */
public final class ClipBuilder implements P.c_2, t2.b_2, m.w_2, ActionCallbackSource {
    public static volatile ClipBuilder instance;
    public final Object wrapped;

    public ClipBuilder() {
        this.wrapped = new CopyOnWriteArrayList<>();
    }

    public ClipBuilder(Object wrapped) {
        this.wrapped = wrapped;
    }

    public ClipBuilder(ClipData clipData, int flags) {
        this.wrapped = D1.e_2.i(clipData, flags);
    }

    public ClipBuilder(f2.p_2 lambda) {
        this.wrapped = (Y1.h_2) lambda;
    }

    public ClipBuilder(TextView textView) {
        this.wrapped = new a0.g_2(textView);
    }

    /**
     * The shared instance wraps an empty CopyOnWriteArrayList.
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
    public final void a(m.m_2 menu, boolean z) {
        // A D_2 menu gets c(false) first, then the call is forwarded to j when it is set.
        if (menu instanceof D_2) {
            ((D_2) menu).z.k().c(false);
        }
        m.w_2 callback = ((n.j) wrapped).j;
        if (callback != null) {
            callback.a(menu, z);
        }
    }

    @Override
    public final void onConfirm() {
        ProgressDialogFragment.newInstance(2131820641, 0).o(App.sharedComponent.t(), "dialog");
        // The remote prefix is fixed; the file name and size both derive from the listener's path.
        OssUploader.getInstance().download("app/app_sim_data/xz/", SimulationFiles.getXzFileName(((FileClickListener) wrapped).path), SimulationFiles.getFileSize(((FileClickListener) wrapped).path));
    }

    @Override
    public final P.f_2 build() {
        return new P.f_2(new DialogCallback(((ContentInfo.Builder) wrapped).build()));
    }

    @Override
    public final Object c(Object input, Y1.c_2 cont) {
        List chunk = (List) input;
        Object r = ((f2.p_2) wrapped).e(chunk, cont);
        // COROUTINE_SUSPENDED is passed up unchanged so the caller suspends; any other result
        // becomes S1.l_2.a.
        if (r == X1.a_2.COROUTINE_SUSPENDED) {
            return r;
        }
        return S1.l_2.a;
    }

    @Override
    public final void d(Uri uri) {
        D1.e_2.n((ContentInfo.Builder) wrapped, uri);
    }

    @Override
    public final boolean e(m.m_2 menu) {
        n.j presenter = (n.j) wrapped;
        // The presenter's own f menu is never handled here; other menus go to j, or return false
        // if j is null.
        if (menu == presenter.f) {
            return false;
        }
        ((D_2) menu).A_3.getClass();
        presenter.getClass();
        m.w_2 callback = presenter.j;
        if (callback != null) {
            return callback.e(menu);
        }
        return false;
    }

    @Override
    public final void f(int flags) {
        D1.e_2.m((ContentInfo.Builder) wrapped, flags);
    }

    public final void animatePersistence(Z_2 holder, P.o_2 preInfo, P.o_2 postInfo) {
        boolean started;
        RecyclerView rv = (RecyclerView) wrapped;
        rv.getClass();
        holder.o(false);
        k0.i_2 animator = (k0.i_2) rv.R;
        // A position change animates from pre to post. With no pre info or no change, the view
        // starts at alpha 0 and is queued in animator.i.
        if (preInfo != null && (preInfo.a != postInfo.a || preInfo.b != postInfo.b)) {
            int fromLeft = preInfo.a;
            int toLeft = postInfo.a;
            started = animator.g(holder, fromLeft, preInfo.b, toLeft, postInfo.b);
        } else {
            animator.l(holder);
            holder.a.setAlpha(0.0f);
            animator.i.add(holder);
            started = true;
        }

        // X runs only when the animator accepted work.
        if (started) {
            rv.X();
        }
    }

    public final void animateMove(Z_2 holder, P.o_2 preInfo, P.o_2 postInfo) {
        boolean added;
        RecyclerView rv = (RecyclerView) wrapped;
        rv.f.l(holder);
        rv.h(holder);
        holder.o(false);
        k0.i_2 animator = (k0.i_2) rv.R;
        animator.getClass();
        int fromLeft = preInfo.a;
        int fromTop = preInfo.b;
        View view = holder.a;
        // Without post info, the view's current left and top are the target.
        int left = postInfo == null ? view.getLeft() : postInfo.a;
        int top = postInfo == null ? view.getTop() : postInfo.b;
        // Example: pre (10, 20) and post (10, 50) lay the view out at top 50 with its size kept,
        // then g animates from top 20. If i() holds or nothing moved, the holder is queued in
        // animator.h instead.
        if (holder.i() || (fromLeft == left && fromTop == top)) {
            animator.l(holder);
            animator.h.add(holder);
            added = true;
        } else {
            view.layout(left, top, view.getWidth() + left, view.getHeight() + top);
            added = animator.g(holder, fromLeft, fromTop, left, top);
        }

        if (added) {
            rv.X();
        }
    }

    @Override
    public final void setExtras(Bundle bundle) {
        D1.e_2.o((ContentInfo.Builder) wrapped, bundle);
    }
}
