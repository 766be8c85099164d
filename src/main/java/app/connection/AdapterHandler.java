/*
 * Wraps one untyped target object that each caller treats as its own type: a SonarRecorder for the
 * recording calls, a LiveMiniFragment for soft-gain changes, a FirmwareActivity for the action
 * callback, or a platform collection-item record. The shared instance from getInstance instead
 * holds the message-listener list, and ClientHandler walks that list to pass on each parsed
 * message. Each method casts target, so a method only works on an object built with the matching
 * constructor or setter; any other type throws ClassCastException. The recording methods do
 * nothing when no recorder is set.
 */
package app.connection;

import config.ConfigCache;
import app.live.LiveMiniFragment;
import app.map.view.ActionCallbackSource;
import app.map.view.SwipeListener;
import app.sonar2.ShortBufferWriter;
import app.sonar2.SonarRecorder;
import listeners.FloatCallback;

import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import com.caltelio.sonar.view.ui.FirmwareActivity;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdapterHandler implements SwipeListener, FloatCallback, ActionCallbackSource {
    /**
     * Created lazily by getInstance; volatile so the double-checked locking there hands other
     * threads a fully built handler.
     */
    public static volatile AdapterHandler instance;
    /**
     * Holds whatever the chosen constructor or setter stored; its runtime type decides which
     * interface methods can run without a cast failure.
     */
    public Object target;

    public AdapterHandler(Object target) {
        this.target = target;
    }

    /**
     * Both arguments are checked for null before the recorder is built, so a null id or type
     * throws and no recorder is created.
     */
    public AdapterHandler(String clientId, String type) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(clientId, "clientId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(type, "type");
        this.target = new SonarRecorder(clientId, type);
    }

    public AdapterHandler() {

    }

    /**
     * The fifth argument to obtain is the heading flag, passed as false, so the wrapped item is
     * never marked as a heading; selected is passed through last.
     */
    public static AdapterHandler obtainCollectionItem(boolean selected, int rowIndex, int rowSpan, int columnIndex, int columnSpan) {
        AccessibilityNodeInfo.CollectionItemInfo realInfo = AccessibilityNodeInfo.CollectionItemInfo.obtain(
            rowIndex, rowSpan, columnIndex, columnSpan, false, selected);
        return new AdapterHandler(realInfo);
    }

    // 获取单例实例
    public static AdapterHandler getInstance() {
        if (instance == null) {
            synchronized (AdapterHandler.class) {
                if (instance == null) {
                    AdapterHandler handler = new AdapterHandler();
                    // The list is stored in target before instance is assigned, so a thread that
                    // sees a non-null instance also sees its list.
                    CopyOnWriteArrayList<MessageListener> listeners = new CopyOnWriteArrayList<>();
                    handler.target = listeners;
                    instance = handler;
                }
            }
        }
        return instance;
    }

    @Override
    public final void onAction() {
        ((FirmwareActivity) target).finish();
    }

    @Override
    public void onValue(float value) {
        // Only valid when target is a LiveMiniFragment; the new gain goes into its downConfig, and
        // that same config object is then handed to ConfigCache.b().f.
        LiveMiniFragment fragment = (LiveMiniFragment)this.target;
        fragment.downConfig.setSoftGain(value);
        ConfigCache.b().f(fragment.downConfig);
    }

    // The recording role's recorder (target), read and cleared by the fragments as "recorder".
    public SonarRecorder getRecorder() {
        return (SonarRecorder) this.target;
    }

    public void setRecorder(SonarRecorder recorder) {
        this.target = recorder;
    }

    // 开始录制
    public void startRecording() {
        try {
            // A null recorder makes this a no-op; an IOException from starting is logged and not
            // rethrown.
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

    /**
     * Forwards its arguments unchanged to writeAudioFrame.
     */
    public void writeSamples(short[] data, int length) {
        writeAudioFrame(data, length);
    }

    // 写入一帧数据
    public void writeAudioFrame(short[] data, int length) {
        SonarRecorder recorder = (SonarRecorder) this.target;
        // Frames are dropped unless a recorder exists and its recording flag is set.
        if (recorder != null ? recorder.recording : false) {
            try {
                if (recorder != null) {
                    // Passes the caller's length and the full array length as separate values,
                    // with the array wrapped in a ShortBufferWriter; write failures are only
                    // logged, so one failed frame does not stop later frames.
                    recorder.writeFrame(length, data.length, new ShortBufferWriter(data, 1));
                }
            } catch (IOException e) {
                Log.e("RecordManager", "Write frame error: " + e.getMessage());
            }
        }
    }
}
