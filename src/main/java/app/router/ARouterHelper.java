/*
 * One class serves several callback and logger interfaces and also holds static helpers for router
 * navigation and for turning protocol lists and hex text into bytes. The static flags logEnabled
 * and stackTraceEnabled, set through showLog and showStackTrace, are shared by every instance and
 * gate the error, debug, info and warning methods. A navigation goes through buildPostcard, which
 * checks the path and derives its group, and then navigate, which runs the pretreatment provider,
 * completes the route through LogisticsCenter, and either hands the postcard to the interceptor
 * service or starts it at once. getInstance fails until initialized has been set to true.
 */
package app.router;

import app.sonar.binding.EventPoster;

import okio.Buffer;
import okio.ByteString;

import app.sonar.ui.SaveCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Logger;

import androidx.core.view.SoftwareKeyboardControllerCompat;

import listeners.IntCallback;

import com.alibaba.android.arouter.exception.HandlerException;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.caltelio.common.model.MessageEvent;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.service.DegradeService;
import com.alibaba.android.arouter.facade.service.PathReplaceService;
import com.alibaba.android.arouter.facade.service.PretreatmentService;
import com.alibaba.android.arouter.facade.template.ILogger;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.launcher.ARouter;

import dialog.ComboDialogListener;

import kotlin.jvm.internal.Intrinsics;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

import kotlin.text.Charsets;

import okhttp3.Protocol;

public class ARouterHelper implements SaveCallback, Logger, ComboDialogListener, IntCallback, ILogger, MenuPresenter.Callback {
    public static volatile ARouterHelper instance;
    public static volatile boolean initialized;
    public static ARouterHelper logger;
    public static ARouterHelper defaultLogger;
    public static boolean logEnabled;
    public static boolean stackTraceEnabled;
    /**
     * Chooses the branch taken in onError and onSuccess; getInstance builds its instance with 0
     * and the View constructor uses 8.
     */
    public final int level;

    public ARouterHelper(int level) {
        this.level = level;
    }

    @Override
    public void error(String str, String str2) {
        if (logEnabled) {
            // Frame 3 is taken as the caller to report, skipping the frames of the stack-walking
            // call and this method; the same index is used by debug, info and warning.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            StringBuilder sb = new StringBuilder();
            if (TextUtils.isEmpty(str)) {
                str = "ARouter::";
            }
            // The logged text is the message followed by the bracketed block from buildStackInfo.
            sb.append(EventPoster.newBuilder(str2).append(buildStackInfo(stackTraceElement)));
            Log.e(str, sb.toString());
        }
    }

    /**
     * Sets a fixed level of 8 and creates a keyboard controller for the given view.
     */
    public ARouterHelper(View view) {
        this.level = 8;
        new SoftwareKeyboardControllerCompat(view);
    }

    @Override
    public void error(String str, String str2, Throwable th) {
        if (logEnabled) {
            if (TextUtils.isEmpty(str)) {
                str = "ARouter::";
            }
            Log.e(str, str2, th);
        }
    }

    /**
     * Drops HTTP_1_0 and maps every other protocol to its toString name, e.g. [HTTP_1_0, HTTP_2]
     * gives ["h2"]; the second list is presized to the filtered list's size.
     */
    public static ArrayList protocolsToNames(List list) {
        Intrinsics.checkNotNullParameter(list, "protocols");
        ArrayList arrayList = new ArrayList();
        for (Object obj : list) {
            if (obj != Protocol.HTTP_1_0) {
                arrayList.add(obj);
            }
        }
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        for (Object obj2 : arrayList) {
            arrayList2.add(((Protocol) obj2).toString());
        }
        return arrayList2;
    }

    /**
     * A postcard from the library router, which resolves the path's group from the route tables
     * registered at start (ConnectTask.init).
     */
    public static Postcard build(String path) {
        return ARouter.getInstance().build(path);
    }

    /**
     * Turns a path into a postcard whose group is the text between the first and second '/', e.g.
     * "/user/profile" gives group "user".
     */
    public static Postcard buildPostcard(String str) {
        // The getInstance call in the next step throws a HandlerException unless initialized is
        // true.
        ConnectTask.getInstance().getClass();
        if (TextUtils.isEmpty(str)) {
            throw new HandlerException("ARouter::Parameter is invalid!");
        }
        getInstance().getClass();
        // When a PathReplaceService is registered, its rewritten path is the one that gets checked
        // and used.
        PathReplaceService pathReplaceService = (PathReplaceService) getProvider(PathReplaceService.class);
        if (pathReplaceService != null) {
            str = pathReplaceService.forString(str);
        }
        if (TextUtils.isEmpty(str) || !str.startsWith("/")) {
            throw new HandlerException("ARouter::Extract the default group failed, the path must be start with '/' and contain more than 2 '/'!");
        }
        String str2 = null;
        try {
            // With no second '/', indexOf returns -1 and substring throws; the catch logs it and
            // leaves the group null, so the check below rejects the path.
            String substring = str.substring(1, str.indexOf("/", 1));
            if (TextUtils.isEmpty(substring)) {
                throw new HandlerException("ARouter::Extract the default group failed! There's nothing between 2 '/'!");
            }
            str2 = substring;
        } catch (Exception e) {
            ConnectTask.logger.warning("ARouter::", "Failed to extract default group! " + e.getMessage());
        }
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            throw new HandlerException("ARouter::Parameter is invalid!");
        }
        return new Postcard(str, str2);
    }

    /**
     * Writes each name from protocolsToNames with a one-byte length prefix, e.g. ["h2",
     * "http/1.1"] gives 0x02 'h' '2' 0x08 followed by "http/1.1", then reads the whole buffer back
     * out as the result.
     */
    public static byte[] encodeProtocols(List list) throws EOFException {
        Intrinsics.checkNotNullParameter(list, "protocols");
        Buffer buffer = new Buffer();
        Iterator it = protocolsToNames(list).iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            buffer.writeByte(str.length());
            buffer.writeUtf8(str);
        }
        return buffer.readByteArray(buffer.size());
    }

    /**
     * An odd length is rejected because every byte needs two hex digits.
     */
    public static ByteString decodeHex(String str) {
        if (str.length() % 2 != 0) {
            throw new IllegalArgumentException(("Unexpected hex string: " + str).toString());
        }
        int length = str.length() / 2;
        byte[] bytes = new byte[length];
        for (int i2 = 0; i2 < length; i2++) {
            int index = i2 * 2;
            // The first digit of each pair gives the high four bits and the second the low four,
            // e.g. "1f" gives 0x10 + 0xF = 31.
            int high = Character.digit(str.charAt(index), 16) << 4;
            bytes[i2] = (byte) (Character.digit(str.charAt(index + 1), 16) + high);
        }
        return ByteString.of(bytes);
    }

    public static ByteString toByteString(String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        byte[] bytes = str.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        ByteString byteString = ByteString.encodeUtf8(str);
        return byteString;
    }

    /**
     * With stackTraceEnabled off the result is only "[ ] "; with it on, the thread id and name and
     * the frame's file, class, method and line number are joined by " & " inside the brackets.
     */
    public static String buildStackInfo(StackTraceElement stackTraceElement) {
        StringBuilder sb = new StringBuilder("[");
        if (stackTraceEnabled) {
            String name = Thread.currentThread().getName();
            String fileName = stackTraceElement.getFileName();
            String className = stackTraceElement.getClassName();
            String methodName = stackTraceElement.getMethodName();
            long id = Thread.currentThread().getId();
            int lineNumber = stackTraceElement.getLineNumber();
            sb.append("ThreadId=");
            sb.append(id);
            sb.append(" & ThreadName=");
            sb.append(name);
            sb.append(" & FileName=");
            sb.append(fileName);
            sb.append(" & ClassName=");
            sb.append(className);
            sb.append(" & MethodName=");
            sb.append(methodName);
            sb.append(" & LineNumber=");
            sb.append(lineNumber);
        }
        sb.append(" ] ");
        return sb.toString();
    }

    /**
     * Double-checked locking on the volatile instance field means only one ARouterHelper is
     * created even when several threads call this at once.
     */
    public static ARouterHelper getInstance() {
        if (!initialized) {
            throw new HandlerException("ARouter::Init::Invoke init(context) first!");
        }
        if (instance == null) {
            synchronized (ARouterHelper.class) {
                if (instance == null) {
                    instance = new ARouterHelper(0);
                }
            }
        }
        return instance;
    }

    /**
     * Compares the java.vm.name system property with "Dalvik".
     */
    public static boolean isDalvik() {
        return "Dalvik".equals(System.getProperty("java.vm.name"));
    }

    /**
     * Looks up the route for the class's full name in ConnectTask.providers, then for its simple
     * name, and returns null if neither is present; a found route is completed against
     * ConnectTask.context so the postcard can return its provider.
     */
    public static IProvider getProvider(Class cls) {
        ConnectTask.getInstance().getClass();
        try {
            String name = cls.getName();
            HashMap map = ConnectTask.providers;
            RouteMeta routeMeta = (RouteMeta) map.get(name);
            Postcard postcard = routeMeta == null ? null : new Postcard(routeMeta.getPath(), routeMeta.getGroup());
            if (postcard == null) {
                RouteMeta routeMeta2 = (RouteMeta) map.get(cls.getSimpleName());
                postcard = routeMeta2 == null ? null : new Postcard(routeMeta2.getPath(), routeMeta2.getGroup());
                if (postcard == null) {
                    return null;
                }
            }
            postcard.setContext(ConnectTask.context);
            LogisticsCenter.completion(postcard);
            return postcard.getProvider();
        } catch (NoRouteFoundException e) {
            ConnectTask.logger.warning("ARouter::", e.getMessage());
            return null;
        }
    }

    /**
     * Returns null when a pretreatment service declines, when no route is found, or when
     * interceptors run; only a green-channel postcard returns the result of startNavigation
     * directly.
     */
    public static Object navigate(Context context, Postcard postcard, int requestCode, NavigationCallback navigationCallback) {
        ConnectTask router = ConnectTask.getInstance();
        router.getClass();
        getInstance().getClass();
        PretreatmentService pretreatmentService = (PretreatmentService) getProvider(PretreatmentService.class);
        if (pretreatmentService == null || pretreatmentService.onPretreatment(context, postcard)) {
            // A null context falls back to ConnectTask.context, so completion always has a context
            // to work with.
            postcard.setContext(context == null ? ConnectTask.context : context);
            try {
                LogisticsCenter.completion(postcard);
            } catch (NoRouteFoundException e) {
                ConnectTask.logger.warning("ARouter::", e.getMessage());
                // A caller-supplied callback takes the lost event; only without one is a
                // registered DegradeService asked to handle it.
                if (navigationCallback != null) {
                    navigationCallback.onLost(postcard);
                } else {
                    getInstance().getClass();
                    DegradeService degradeService = (DegradeService) getProvider(DegradeService.class);
                    if (degradeService != null) {
                        degradeService.onLost(context, postcard);
                    }
                }
                return null;
            }
            if (navigationCallback != null) {
                navigationCallback.onFound(postcard);
            }
            if (!postcard.isGreenChannel()) {
                // Interceptors run first and NavigationInterceptorCallback carries the router,
                // request code and callback so navigation can continue afterwards, which is why no
                // result is returned here.
                ConnectTask.interceptorService.doInterceptions(postcard, new NavigationInterceptorCallback(router, requestCode, navigationCallback, postcard));
                return null;
            }
            return router.startNavigation(postcard, requestCode, navigationCallback);
        }
        return null;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean z) {
    }

    @Override
    public void onAction() {
        // Posts event code 1011 on the default EventBus.
        EventPoster.postEvent(1011, EventBus.getDefault());
    }

    @Override
    public void log(Level level, String str) {
        // Prints the message to standard output as "[LEVEL] message", bypassing the Android log.
        System.out.println("[" + level + "] " + str);
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void debug(String str, String str2) {
        if (logEnabled) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            StringBuilder sb = new StringBuilder();
            if (TextUtils.isEmpty(str)) {
                str = "ARouter::";
            }
            sb.append(EventPoster.newBuilder(str2).append(buildStackInfo(stackTraceElement)));
            Log.d(str, sb.toString());
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menu) {
        return false;
    }

    public void onFieldChanged(int index, Object obj) {
    }

    @Override
    public void onValue(int value) {
    }

    @Override
    public String getDefaultTag() {
        return "ARouter::";
    }

    @Override
    public void log(Level level, String str, Throwable th) {
        System.out.println("[" + level + "] " + str);
        // The stack trace goes to standard output as well, right after the message.
        th.printStackTrace(System.out);
    }

    @Override
    public void info(String str, String str2) {
        // Same pattern as error, logged at info priority: an empty tag becomes "ARouter::" and the
        // stack block is appended.
        if (logEnabled) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            String defaultTag = str;
            StringBuilder sb = new StringBuilder();
            if (TextUtils.isEmpty(defaultTag)) {
                defaultTag = "ARouter::";
            }
            sb.append(EventPoster.newBuilder(str2).append(buildStackInfo(stackTraceElement)));
            Log.i(defaultTag, sb.toString());
        }
    }

    @Override
    public boolean isMonitorMode() {
        return false;
    }

    @Override
    public void monitor(String str) {
    }

    @Override
    public void onError(String str) {
        // Both branches post event 9001; level 1 first requires the error text to be non-null.
        switch (this.level) {
            case 1:
                Intrinsics.checkNotNullParameter(str, "error");
                EventPoster.postEvent(9001, EventBus.getDefault());
                return;
            default:
                EventPoster.postEvent(9001, EventBus.getDefault());
                return;
        }
    }

    @Override
    public void onSuccess(String str) {
        switch (this.level) {
            case 1:
            default:
                // Unlike onError, the text is carried in a MessageEvent with code 9001.
                EventBus.getDefault().post(new MessageEvent(9001, str));
                return;
        }
    }

    @Override
    public void showLog(boolean z) {
        // Static, so turning logging on or off affects every instance's error, debug, info and
        // warning output.
        logEnabled = z;
    }

    @Override
    public void showStackTrace(boolean z) {
        // Read by buildStackInfo, so it decides whether logged messages carry thread and frame
        // details.
        stackTraceEnabled = z;
    }



    @Override
    public void warning(String str, String str2) {
        // Same pattern as error, logged at warning priority; this is the method that getProvider
        // and buildPostcard reach through ConnectTask.logger.
        if (logEnabled) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            StringBuilder sb = new StringBuilder();
            if (TextUtils.isEmpty(str)) {
                str = "ARouter::";
            }
            sb.append(EventPoster.newBuilder(str2).append(buildStackInfo(stackTraceElement)));
            Log.w(str, sb.toString());
        }
    }
}
