package app.connection;

import app.config.ConfigCache;
import app.live.LiveMiniFragment;
import app.map.view.ActionCallbackSource;
import app.map.view.SwipeListener;
import app.sonar2.ShortBufferWriter;
import app.sonar2.SonarRecorder;
import app.ui.OptionsHelper;
import listeners.FloatCallback;

import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.a0_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.caltelio.sonar.view.ui.FirmwareActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import k0.K;
import k0.P_2;
import k0.Z_2;

import n.e0;

/**
 * One class serves several unrelated roles. target holds whatever object the chosen role needs,
 * and each method casts it to that type, so calling a method meant for another role throws
 * ClassCastException.
 */
public final class AdapterHandler implements SwipeListener, FloatCallback, ActionCallbackSource, e0, m.k, Q.p_2 {
    public static volatile AdapterHandler instance;
    public Object target;

    public AdapterHandler(Object target) {
        this.target = target;
    }

    /**
     * Builds the recorder that startRecording, stopRecording and writeAudioFrame cast target to.
     */
    public AdapterHandler(String clientId, String type) {
        g2.j.e(clientId, "clientId");
        g2.j.e(type, "type");
        this.target = new SonarRecorder(clientId, type);
    }

    public AdapterHandler() {

    }

    /**
     * Wraps a platform CollectionItemInfo. The heading flag is always false.
     */
    public static AdapterHandler obtainCollectionItem(boolean selected, int rowIndex, int rowSpan, int columnIndex, int columnSpan) {
        AccessibilityNodeInfo.CollectionItemInfo realInfo = AccessibilityNodeInfo.CollectionItemInfo.obtain(
            rowIndex, rowSpan, columnIndex, columnSpan, false, selected);
        return new AdapterHandler(realInfo);
    }

    // 获取单例实例
    public static AdapterHandler getInstance() {
        // Double-checked locking on the volatile field. The handler gets its listener list before
        // it is published, so no thread can see the singleton with a null target.
        if (instance == null) {
            synchronized (AdapterHandler.class) {
                if (instance == null) {
                    AdapterHandler handler = new AdapterHandler();
                    // Copy-on-write lets listeners be added or removed while ClientHandler
                    // iterates over them, without a ConcurrentModificationException.
                    CopyOnWriteArrayList<MessageListener> listeners = new CopyOnWriteArrayList<>();
                    handler.target = listeners;
                    instance = handler;
                }
            }
        }
        return instance;
    }

    public void dispatchUpdate(k0.a_2 op) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        // Only op codes 1, 2, 4 and 8 are acted on, and any other value is ignored. op.b and op.d
        // are passed through unchanged.
        switch (op.a) {
            case 1:
                recyclerView.s.Y(op.b, op.d);
                break;
            case 2:
                recyclerView.s.b0(op.b, op.d);
                break;
            case 4:
                recyclerView.s.c0(op.b, op.d);
                break;
            case 8:
                recyclerView.s.a0(op.b, op.d);
                break;
        }
    }

    @Override
    public final void finishActivity() {
        ((FirmwareActivity) target).finish();
    }

    @Override
    public final boolean c(View view) {
        ViewPager2 target2 = (ViewPager2) view;
        OptionsHelper helper = (OptionsHelper) this.target;
        ViewPager2 contextViewPager = (ViewPager2) helper.context;
        // Steps back one page, for example from 3 to 2. Returns true even when w is false and
        // nothing moves.
        int newPage = target2.getCurrentItem() - 1;
        if (contextViewPager.w) {
            contextViewPager.b(newPage);
        }
        return true;
    }

    @Override
    public void d(m.m_2 mode) {
        Toolbar toolbar = (Toolbar) this.target;
        n.j overflowMenu = toolbar.b.y;
        if (!(overflowMenu != null && overflowMenu.i())) {
            for (a0_2 callback : (CopyOnWriteArrayList<a0_2>) toolbar.L.b) {
                callback.a.t(mode);
            }
        }
    }

    @Override
    public boolean f(m.m_2 mode, MenuItem menuItem) {
        Toolbar toolbar = (Toolbar) this.target;
        return false;
    }

    public Z_2 findViewHolder(int position) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        int childCount = recyclerView.k.h();
        Z_2 hiddenHolder = null;
        // A matching holder whose view is not in k.c is returned at once. One whose view is in
        // that set is only kept as a fallback.
        for (int i = 0; i < childCount; i++) {
            Z_2 holder = RecyclerView.N(recyclerView.k.g(i));
            if (holder != null && !holder.i() && holder.c == position) {
                if (!recyclerView.k.c.contains(holder.a)) {
                    return holder;
                }
                hiddenHolder = holder;
            }
        }
        // The fallback is returned only if its view is no longer in k.c. Otherwise the result is
        // null.
        if (hiddenHolder == null || !recyclerView.k.c.contains(hiddenHolder.a)) {
            return hiddenHolder;
        }
        if (RecyclerView.I0) {
            Log.d("RecyclerView", "assuming view holder cannot be find because it is hidden");
        }
        return null;
    }

    public void markRangeChanged(int positionStart, int itemCount, Object payload) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        int childCount = recyclerView.k.h();
        // The range is half-open: start 5 with count 3 covers positions 5, 6 and 7.
        int positionEnd = positionStart + itemCount;
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.k.g(i);
            Z_2 holder = RecyclerView.N(child);
            if (holder != null && !holder.p()) {
                int position = holder.c;
                if (position >= positionStart && position < positionEnd) {
                    holder.a(2);
                    // A null payload sets flag 1024. Once that flag is set, later payloads for
                    // this holder are no longer collected.
                    if (payload == null) {
                        holder.a(1024);
                    } else if ((holder.j & 1024) == 0) {
                        if (holder.k == null) {
                            // l is an unmodifiable view over k, so it reflects payloads added
                            // afterwards.
                            holder.k = new ArrayList();
                            holder.l = Collections.unmodifiableList(holder.k);
                        }
                        holder.k.add(payload);
                    }
                    ((K) child.getLayoutParams()).c = true;
                }
            }
        }
        P_2 recycler = recyclerView.f;
        ArrayList cached = recycler.c;
        // Walked from the end, so that if recycler.g(index) shrinks cached, no unvisited entry is
        // skipped.
        for (int index = cached.size() - 1; index >= 0; index--) {
            Z_2 cachedHolder = (Z_2) cached.get(index);
            if (cachedHolder != null) {
                int position = cachedHolder.c;
                if (position >= positionStart && position < positionEnd) {
                    cachedHolder.a(2);
                    recycler.g(index);
                }
            }
        }
        recyclerView.q0 = true;
    }

    public void offsetPositionsForInsert(int positionStart, int itemCount) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        int childCount = recyclerView.k.h();
        for (int i = 0; i < childCount; i++) {
            View attachedView = recyclerView.k.g(i);
            Z_2 holder = RecyclerView.N(attachedView);
            // Holders at or after the insert point move by itemCount. Inserting 2 at 4 moves
            // position 4 to 6 and leaves 3 alone.
            if (holder != null && !holder.p() && holder.c >= positionStart) {
                if (RecyclerView.I0) {
                    Log.d("RecyclerView", "offsetPositionRecordsForInsert attached child " + i + " holder " + holder + " now at position " + (holder.c + itemCount));
                }
                holder.m(itemCount, false);
                recyclerView.m0.f = true;
            }
        }
        P_2 recycler = recyclerView.f;
        ArrayList cached = recycler.c;
        for (int j = 0, size = cached.size(); j < size; j++) {
            Z_2 cachedHolder = (Z_2) cached.get(j);
            if (cachedHolder != null && cachedHolder.c >= positionStart) {
                if (RecyclerView.I0) {
                    Log.d("RecyclerView", "offsetPositionRecordsForInsert cached " + j + " holder " + cachedHolder + " now at position " + (cachedHolder.c + itemCount));
                }
                cachedHolder.m(itemCount, false);
            }
        }
        recyclerView.requestLayout();
        recyclerView.p0 = true;
    }

    public void offsetPositionsForMove(int fromPosition, int toPosition) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        int childCount = recyclerView.k.h();
        int offsetInner;
        int offsetRange;
        int startRange;
        int endRange;
        // Only the inclusive range between the two positions is affected. Moving 2 to 5 sends the
        // item at 2 to 5 and shifts 3..5 to 2..4. Moving 5 to 2 shifts 2..4 to 3..5.
        if (fromPosition < toPosition) {
            offsetInner = -1;
            startRange = fromPosition;
            endRange = toPosition;
        } else {
            offsetInner = 1;
            startRange = toPosition;
            endRange = fromPosition;
        }
        for (int i = 0; i < childCount; i++) {
            View attachedView = recyclerView.k.g(i);
            Z_2 holder = RecyclerView.N(attachedView);
            if (holder != null && (offsetRange = holder.c) >= startRange && offsetRange <= endRange) {
                if (RecyclerView.I0) {
                    Log.d("RecyclerView", "offsetPositionRecordsForMove attached child " + i + " holder " + holder);
                }
                int offsetMain;
                if (holder.c == fromPosition) {
                    offsetMain = toPosition - fromPosition;
                } else {
                    offsetMain = offsetInner;
                }
                holder.m(offsetMain, false);
                recyclerView.m0.f = true;
            }
        }
        P_2 recycler = recyclerView.f;
        ArrayList cached = recycler.c;
        // Same bounds and offset as the attached pass, recomputed for the cached holders.
        if (fromPosition < toPosition) {
            offsetInner = -1;
            startRange = fromPosition;
            endRange = toPosition;
        } else {
            startRange = toPosition;
            endRange = fromPosition;
            offsetInner = 1;
        }
        for (int j = 0, size = cached.size(); j < size; j++) {
            Z_2 cachedHolder = (Z_2) cached.get(j);
            if (cachedHolder != null && (offsetRange = cachedHolder.c) >= startRange && offsetRange <= endRange) {
                if (offsetRange == fromPosition) {
                    cachedHolder.m(toPosition - fromPosition, false);
                } else {
                    cachedHolder.m(offsetInner, false);
                }
                if (RecyclerView.I0) {
                    Log.d("RecyclerView", "offsetPositionRecordsForMove cached child " + j + " holder " + cachedHolder);
                }
            }
        }
        recyclerView.requestLayout();
        recyclerView.p0 = true;
    }

    @Override
    public void onValue(float value) {
        // The gain is written into the fragment's downConfig before that same object is handed to
        // the config cache.
        LiveMiniFragment fragment = (LiveMiniFragment)this.target;
        fragment.downConfig.setSoftGain(value);
        ConfigCache.b().f(fragment.downConfig);
    }

    // 开始录制
    public void startRecording() {
        // Does nothing without a recorder. An IOException is only logged, so callers cannot tell
        // that the start failed.
        try {
            SonarRecorder recorder = (SonarRecorder) this.target;
            if (recorder != null) {
                recorder.startRecord2();
            }
        } catch (IOException e) {
            Log.e("RecordManager", "Start record error: " + e.getMessage());
        }
    }

    // 停止录制
    public void stopRecording() {
        try {
            // 保持下面的 IOException 处理可编译
            if (false) {
                throw (IOException) null;
            }
            SonarRecorder recorder = (SonarRecorder) this.target;
            if (recorder != null) {
                recorder.finishRecord2();
            }
        } catch (IOException e) {
            Log.e("RecordManager", "Stop record error: " + e.getMessage());
        }
    }

    // 写入一帧数据
    public void writeAudioFrame(short[] data, int length) {
        SonarRecorder recorder = (SonarRecorder) this.target;
        // Frames are dropped silently unless a recorder exists and is recording. length is passed
        // along with the full array length.
        if (recorder != null ? recorder.recording : false) {
            try {
                if (recorder != null) {
                    recorder.writeFrame(length, data.length, new ShortBufferWriter(data, 1));
                }
            } catch (IOException e) {
                Log.e("RecordManager", "Write frame error: " + e.getMessage());
            }
        }
    }
}
