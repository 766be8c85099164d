package app.router;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.service.InterceptorService;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.thread.DefaultPoolExecutor;
import com.alibaba.android.arouter.utils.Consts;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Router state set by App's start, and the start of the library router itself. The app's build
 * registered the route tables with a plugin; here they are named once and handed to the library
 * through its route-map cache, so no dex scan is needed.
 */
public final class ConnectTask {
    /** Every route table of the project and of arouter-api, loaded by LogisticsCenter.init. */
    public static final String[] ROUTE_TABLES = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$aio",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$live",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$aio",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$live",
    };

    public static ARouterHelper logger = new ARouterHelper(0);
    public static volatile Context context;
    public static volatile ThreadPoolExecutor executor = DefaultPoolExecutor.getInstance();
    public static volatile boolean initialized;
    public static Handler mainHandler;
    public static InterceptorService interceptorService;
    /** Provider index by interface name, as the provider tables list it. */
    public static final HashMap<String, RouteMeta> providers = new HashMap<>();

    private static volatile ConnectTask instance;

    public static ConnectTask getInstance() {
        if (!initialized) {
            throw new InitException("ARouterCore::Init::Invoke init(context) first!");
        }
        if (instance == null) {
            synchronized (ConnectTask.class) {
                if (instance == null) {
                    instance = new ConnectTask();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the route tables and starts the library router on the given executor.
     */
    public static synchronized void init(Application application, ThreadPoolExecutor tpe) {
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            // The cache counts as current for this version, so the library loads these names
            // instead of scanning the dex files.
            // Like the build plugin, only the tables that were built are registered.
            HashSet<String> tables = new HashSet<>();
            for (String table : ROUTE_TABLES) {
                try {
                    Class.forName(table);
                    tables.add(table);
                } catch (ClassNotFoundException e) {
                    logger.warning("ARouter::", "Route table not built: " + table);
                }
            }
            SharedPreferences sp = application.getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE);
            sp.edit().putStringSet(Consts.AROUTER_SP_KEY_MAP, tables)
                    .putString(Consts.LAST_VERSION_NAME, info.versionName)
                    .putInt(Consts.LAST_VERSION_CODE, info.versionCode)
                    .commit();
            for (String table : tables) {
                if (table.contains("$$Providers$$")) {
                    ((IProviderGroup) Class.forName(table).getConstructor().newInstance()).loadInto(providers);
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new InitException("ARouter::Route tables could not be registered: " + e);
        }
        ARouter.setExecutor(tpe);
        ARouter.init(application);
    }

    /**
     * Navigation after the interceptors passed: the library router runs it on the green channel.
     */
    public Object startNavigation(Postcard postcard, int requestCode, NavigationCallback callback) {
        return ARouter.getInstance().navigation(postcard.getContext(), postcard.greenChannel(), requestCode, callback);
    }
}
