/*
 * Gathers unrelated static helpers alongside a small view binding that only inflateBinding
 * creates. The three posting methods all wrap the code in a MessageEvent and post it on the bus
 * they are given. The string helpers join their arguments in the order given, except the int-first
 * overloads, which put the int last. Every flag method from isOffline to isBlocked returns
 * isActive, so they always agree, and isFrequencyLocked reads recording state instead.
 */
package app.sonar.binding;

import android.database.Cursor;
import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltelio.common.R;
import com.caltelio.common.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Static helpers shared by many screens: event posting, plain string joins, inflation and the
 * simulator flag. An instance is the view binding of common_sonar_gl_layout (root and GL view).
 */
public final class EventPoster {
    public final View root;
    public final GLSurfaceView glView;

    private EventPoster(View root, GLSurfaceView glView) {
        this.root = root;
        this.glView = glView;
    }

    public static EventPoster inflateBinding(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.common_sonar_gl_layout, parent, false);
        // The cast assumes the layout's glView is a GLSurfaceView; if the layout has no view with
        // that id, glView is null.
        return new EventPoster(root, (GLSurfaceView) root.findViewById(R.id.glView));
    }

    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attach) {
        // The inflater comes from parent's context, while root and attach alone decide where the
        // view is attached, so parent and root may differ.
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attach);
    }

    public static void post(int code, EventBus bus) {
        bus.post(new MessageEvent(code));
    }

    public static void postEvent(int code, EventBus bus) {
        post(code, bus);
    }

    public static void postCode(int code, EventBus bus) {
        post(code, bus);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    /**
     * The int goes after the string: concat(3, "ch") returns "ch3".
     */
    public static String concat(int i, String s) {
        return s + i;
    }

    /**
     * This appends to the caller's builder, so the text stays in it; a reused builder keeps
     * growing with each call.
     */
    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /**
     * Same order as concat(int, String): formatIndexKey(2, "key") returns "key2".
     */
    public static String formatIndexKey(int i, String s) {
        return s + i;
    }

    public static String buildKey(String a, String b) {
        return a + b;
    }

    public static String buildEndpoint(String host, String suffix) {
        return host + suffix;
    }

    public static String appendTemperature(StringBuilder sb, int value, String tail) {
        return sb.append(value).append(tail).toString();
    }

    public static String closeString(StringBuilder sb, String value, String tail) {
        return sb.append(value).append(tail).toString();
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder newBuilder(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static StringBuilder joinMessage(String a, int i, String b) {
        return new StringBuilder(a).append(i).append(b);
    }

    /** One step of a data-class hashCode: (acc + hash of s) * mult. */
    public static int hashCombine(Object s, int acc, int mult) {
        // Example: acc 1, a hash of 5 and mult 31 give (1 + 5) * 31 = 186. A null object adds 0,
        // and int overflow wraps silently.
        return (acc + (s == null ? 0 : s.hashCode())) * mult;
    }

    public static void closeQuietly(Cursor cursor) {
        // A null cursor is skipped.
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void closeResource(AutoCloseable closeable) throws Exception {
        // Unlike closeQuietly, a null argument throws NullPointerException, and any failure from
        // close reaches the caller.
        closeable.close();
    }

    /** The simulator flag of the global configuration. */
    public static boolean isActive() {
        // The global configuration is read on every call, so the result follows later changes to
        // the simulator flag.
        return MultiTypeHolder.getInstance().getGlobalConfig().getSimulator();
    }

    public static boolean isOffline() {
        return isActive();
    }

    public static boolean isReplayMode() {
        return isActive();
    }

    public static boolean isModeKeyEnabled() {
        return isActive();
    }

    public static boolean isSingleMode() {
        return isActive();
    }

    public static boolean useChannelParams() {
        return isActive();
    }

    public static boolean isFixedRange() {
        return isActive();
    }

    public static boolean isRecordDisabled() {
        return isActive();
    }

    public static boolean isLocked() {
        return isActive();
    }

    public static boolean isBlocked() {
        return isActive();
    }

    /** True while a recording runs. */
    public static boolean isFrequencyLocked() {
        // Recording state comes from A.RecordState rather than the simulator flag.
        return A.RecordState.isRecording();
    }
}
