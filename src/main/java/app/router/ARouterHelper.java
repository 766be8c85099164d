package app.router;

import A.EventPoster;
import A.MultiTypeHolder;

import A1.TintModeUtils;

import I0.ActivityRegistry;

import J1.TabView;

import L2.Buffer;
import L2.ByteString;

import M2.HexUtils;

import N0.SaveCallback;

import N2.EventBus;
import N2.Logger;

import P.ViewAccessor;

import Q0.IntCallback;

import S1.UnknownModeException;

import T1.ListUtils;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.caltelio.common.model.MessageEvent;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.service.DegradeService;
import com.alibaba.android.arouter.facade.service.PathReplaceService;
import com.alibaba.android.arouter.facade.service.PretreatmentService;
import com.alibaba.android.arouter.facade.template.ILogger;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.google.android.material.tabs.TabLayout;

import d1.ComboDialogListener;

import f1.RouteResolver;
import f1.RouteStore;

import g1.NoRouteException;

import g2.Preconditions;

import i0.FieldWatcher;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import m.MenuCallback;
import m.MenuModel;

import m1.AnimationMath;

import o2.Charsets;

import s.RoundRectDrawable;
import s.ShadowPaddingMath;

import y2.Protocol;

/**
 * One helper serves many callback roles; onError and onSuccess read the level set in the
 * constructor.
 */
public class ARouterHelper implements SaveCallback, Logger, ComboDialogListener, IntCallback, FieldWatcher, ILogger, MenuCallback {
    public static volatile ARouterHelper instance;
    public static volatile boolean initialized;
    public static ARouterHelper logger;
    public static ARouterHelper defaultLogger;
    /**
     * Static, so showLog and showStackTrace affect every instance at once.
     */
    public static boolean logEnabled;
    public static boolean stackTraceEnabled;
    public final int level;

    public ARouterHelper(int level) {
        this.level = level;
    }

    @Override
    public void error(String str, String str2) {
        if (logEnabled) {
            // On the Android runtime, index 3 skips the stack-query frames and this method, so the
            // stack info names the code that logged. Adding a wrapper method shifts it.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            StringBuilder sb = new StringBuilder();
            if (TextUtils.isEmpty(str)) {
                str = "ARouter::";
            }
            sb.append(EventPoster.newBuilder(str2).append(buildStackInfo(stackTraceElement)));
            Log.e(str, sb.toString());
        }
    }

    public ARouterHelper(View view) {
        // Instances built from a view always use level 8.
        this.level = 8;
        if (Build.VERSION.SDK_INT >= 30) {
            new ViewAccessor(view, 2).view = view;
        } else {
            new ActivityRegistry(view, 2);
        }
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
     * HTTP_1_0 is filtered out; the rest keep their order and become their string names.
     */
    public static ArrayList protocolsToNames(List list) {
        Preconditions.checkNotNullParameter(list, "protocols");
        ArrayList arrayList = new ArrayList();
        for (Object obj : list) {
            if (obj != Protocol.HTTP_1_0) {
                arrayList.add(obj);
            }
        }
        ArrayList arrayList2 = new ArrayList(ListUtils.sizeOrDefault(arrayList));
        for (Object obj2 : arrayList) {
            arrayList2.add(((Protocol) obj2).toString());
        }
        return arrayList2;
    }

    /**
     * Builds a postcard whose group is the first path segment, e.g. "/main/home" gives group
     * "main".
     */
    public static Postcard buildPostcard(String str) {
        ConnectTask.getInstance().getClass();
        if (android.support.v4.media.session.a_2.s(str)) {
            throw new UnknownModeException("ARouter::Parameter is invalid!");
        }
        getInstance().getClass();
        // The replacement runs before validation, so a rewritten path must still start with '/'
        // and carry a group.
        PathReplaceService pathReplaceService = (PathReplaceService) getProvider(PathReplaceService.class);
        if (pathReplaceService != null) {
            str = pathReplaceService.forString(str);
        }
        if (android.support.v4.media.session.a_2.s(str) || !str.startsWith("/")) {
            throw new UnknownModeException("ARouter::Extract the default group failed, the path must be start with '/' and contain more than 2 '/'!");
        }
        String str2 = null;
        try {
            // With no second '/', indexOf gives -1 and substring throws. An empty segment throws
            // too. Both land in the catch, leaving the group null, so the check below rejects the
            // path.
            String substring = str.substring(1, str.indexOf("/", 1));
            if (android.support.v4.media.session.a_2.s(substring)) {
                throw new UnknownModeException("ARouter::Extract the default group failed! There's nothing between 2 '/'!");
            }
            str2 = substring;
        } catch (Exception e) {
            ConnectTask.logger.warning("ARouter::", "Failed to extract default group! " + e.getMessage());
        }
        if (android.support.v4.media.session.a_2.s(str) || android.support.v4.media.session.a_2.s(str2)) {
            throw new UnknownModeException("ARouter::Parameter is invalid!");
        }
        return new Postcard(str, str2);
    }

    public static RectF getTabBounds(TabLayout tabLayout, View view) {
        // A missing tab gives an empty rectangle at the origin.
        if (view == null) {
            return new RectF();
        }
        if (!tabLayout.tabIndicatorFullWidth && (view instanceof TabView)) {
            TabView tabView = (TabView) view;
            int tabViewContentWidth = tabView.getContentWidth();
            int tabViewContentHeight = tabView.getContentHeight();
            // A content-width indicator is never narrower than 24dp, centred on the tab.
            int minIndicatorWidth = (int) TintModeUtils.dpToPx(tabView.getContext(), 24);
            if (tabViewContentWidth < minIndicatorWidth) {
                tabViewContentWidth = minIndicatorWidth;
            }
            int tabMiddleX = (tabView.getLeft() + tabView.getRight()) / 2;
            int tabMiddleY = (tabView.getTop() + tabView.getBottom()) / 2;
            return new RectF(tabMiddleX - (tabViewContentWidth / 2), tabMiddleY - (tabViewContentHeight / 2), (tabViewContentWidth / 2) + tabMiddleX, (tabMiddleX / 2) + tabMiddleY);
        }
        // A full-width indicator spans the whole tab view.
        return new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * Writes each name as one length byte followed by its UTF-8 text, e.g. "h2" becomes 0x02 'h'
     * '2'.
     */
    public static byte[] encodeProtocols(List list) throws EOFException {
        Preconditions.checkNotNullParameter(list, "protocols");
        Buffer buffer = new Buffer();
        Iterator it = protocolsToNames(list).iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            buffer.writeByte(str.length());
            buffer.writeUtf8(str);
        }
        return buffer.readByteArray(buffer.size);
    }

    public static ByteString decodeHex(String str) {
        // Two hex digits make one byte, so an odd length cannot be decoded.
        if (str.length() % 2 != 0) {
            throw new IllegalArgumentException(("Unexpected hex string: " + str).toString());
        }
        int length = str.length() / 2;
        byte[] bytes = new byte[length];
        for (int i2 = 0; i2 < length; i2++) {
            int index = i2 * 2;
            // The first digit is the high nibble, e.g. "1f" gives (1 << 4) + 15 = 31.
            int high = HexUtils.decodeHexDigit(str.charAt(index)) << 4;
            bytes[i2] = (byte) (HexUtils.decodeHexDigit(str.charAt(index + 1)) + high);
        }
        return new ByteString(bytes);
    }

    public static ByteString toByteString(String str) {
        Preconditions.checkNotNullParameter(str, "<this>");
        byte[] bytes = str.getBytes(Charsets.UTF_8);
        Preconditions.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        ByteString byteString = new ByteString(bytes);
        // The source string is stored alongside its UTF-8 bytes.
        byteString.utf8 = str;
        return byteString;
    }

    public static String buildStackInfo(StackTraceElement stackTraceElement) {
        StringBuilder sb = new StringBuilder("[");
        // With stack traces off, the result is just "[ ] ".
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

    public static ARouterHelper getInstance() {
        // Throws until initialization has been flagged, even if an instance already exists.
        if (!initialized) {
            throw new UnknownModeException("ARouter::Init::Invoke init(context) first!");
        }
        // Double-checked locking; the volatile field keeps other threads from seeing a half-built
        // instance.
        if (instance == null) {
            synchronized (ARouterHelper.class) {
                if (instance == null) {
                    instance = new ARouterHelper(0);
                }
            }
        }
        return instance;
    }

    public static boolean isDalvik() {
        return "Dalvik".equals(System.getProperty("java.vm.name"));
    }

    /**
     * Looks up a registered provider by its full class name, then by its simple name. Returns null
     * when neither is registered or the route cannot be completed.
     */
    public static IProvider getProvider(Class cls) {
        ConnectTask.getInstance().getClass();
        try {
            String name = cls.getName();
            HashMap map = RouteStore.providers;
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
            RouteResolver.complete(postcard);
            return postcard.getProvider();
        } catch (NoRouteException e) {
            ConnectTask.logger.warning("ARouter::", e.getMessage());
            return null;
        }
    }

    public static Object navigate(Context context, Postcard postcard, int requestCode, NavigationCallback navigationCallback) {
        ConnectTask router = ConnectTask.getInstance();
        router.getClass();
        getInstance().getClass();
        PretreatmentService pretreatmentService = (PretreatmentService) getProvider(PretreatmentService.class);
        // A pretreatment service returning false cancels navigation and yields null.
        if (pretreatmentService == null || pretreatmentService.onPretreatment(context, postcard)) {
            // A null context falls back to the router's stored context.
            postcard.setContext(context == null ? ConnectTask.context : context);
            try {
                RouteResolver.complete(postcard);
            } catch (NoRouteException e) {
                ConnectTask.logger.warning("ARouter::", e.getMessage());
                // A caller's callback handles a lost route; otherwise the degrade service is
                // asked, if one is registered.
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
            // Routes outside the green channel go through the interceptors. Their result arrives
            // via the interceptor callback, so null is returned here.
            if (!postcard.isGreenChannel()) {
                ConnectTask.interceptorService.doInterceptions(postcard, new NavigationInterceptorCallback(router, requestCode, navigationCallback, postcard));
                return null;
            }
            return router.startNavigation(postcard, requestCode, navigationCallback);
        }
        return null;
    }

    @Override
    public void onMenuClosed(MenuModel menu, boolean z) {
    }

    @Override
    public void onAction() {
        EventPoster.postEvent(1011, EventBus.getDefault());
    }

    @Override
    public void log(Level level, String str) {
        // Writes to standard output, not the Android log.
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
    public boolean onSubMenuOpened(MenuModel menu) {
        return false;
    }

    @Override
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
        th.printStackTrace(System.out);
    }

    @Override
    public void info(String str, String str2) {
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
        // Both branches post event 9001; level 1 also requires a non-null message.
        switch (this.level) {
            case 1:
                Preconditions.checkNotNullParameter(str, "error");
                EventPoster.postEvent(9001, EventBus.getDefault());
                return;
            default:
                EventPoster.postEvent(9001, EventBus.getDefault());
                return;
        }
    }

    @Override
    public void onSuccess(String str) {
        // Every level posts the message string with event 9001.
        switch (this.level) {
            case 1:
            default:
                EventBus.getDefault().post(new MessageEvent(9001, str));
                return;
        }
    }

    @Override
    public void showLog(boolean z) {
        // The flag is static, so every instance shares it.
        logEnabled = z;
    }

    @Override
    public void showStackTrace(boolean z) {
        stackTraceEnabled = z;
    }

    public void updateCardPadding(MultiTypeHolder multiTypeHolder, float f) {
        RoundRectDrawable drawable = (RoundRectDrawable) (Drawable) multiTypeHolder.primary;
        CardView cardView = (CardView) multiTypeHolder.secondary;
        boolean useCompatPadding = cardView.getUseCompatPadding();
        boolean preventCornerOverlap = cardView.getPreventCornerOverlap();
        // The drawable is only updated and redrawn when padding or either inset flag actually
        // changed.
        if (f != drawable.padding || drawable.insetForPadding != useCompatPadding || drawable.insetForRadius != preventCornerOverlap) {
            drawable.padding = f;
            drawable.insetForPadding = useCompatPadding;
            drawable.insetForRadius = preventCornerOverlap;
            drawable.updateBounds(null);
            drawable.invalidateSelf();
        }
        // Without compat padding the card adds no room for the shadow.
        if (!cardView.getUseCompatPadding()) {
            multiTypeHolder.setCardPadding(0, 0, 0, 0);
            return;
        }
        RoundRectDrawable drawable2 = (RoundRectDrawable) (Drawable) multiTypeHolder.primary;
        float f2 = drawable2.padding;
        float f3 = drawable2.radius;
        // Rounding up keeps fractional shadow padding from being cut, e.g. 2.3 becomes 3.
        // Horizontal padding goes left and right, vertical padding top and bottom.
        int ceil = (int) Math.ceil(ShadowPaddingMath.calculateHorizontalPadding(f2, f3, cardView.getPreventCornerOverlap()));
        int ceil2 = (int) Math.ceil(ShadowPaddingMath.calculateVerticalPadding(f2, f3, cardView.getPreventCornerOverlap()));
        multiTypeHolder.setCardPadding(ceil, ceil2, ceil, ceil2);
    }

    public void updateIndicatorBounds(TabLayout tabLayout, View view, View view2, float f, Drawable drawable) {
        RectF tabBounds = getTabBounds(tabLayout, view);
        RectF tabBounds2 = getTabBounds(tabLayout, view2);
        // Only the horizontal edges follow the fraction between the two tabs; top and bottom keep
        // the drawable's current bounds.
        drawable.setBounds(AnimationMath.lerp((int) tabBounds.left, f, (int) tabBounds2.left), drawable.getBounds().top, AnimationMath.lerp((int) tabBounds.right, f, (int) tabBounds2.right), drawable.getBounds().bottom);
    }

    @Override
    public void warning(String str, String str2) {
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
