/*
 * Tests that ConnectTask.init registers ARouter's route tables so the interceptor service resolves
 * by path, by class and through ARouterHelper.getProvider, and that postcards take their group
 * from the first path segment. Both tests write the static flags ConnectTask.initialized and
 * ARouterHelper.initialized. The second test saves and restores them, while the first leaves
 * ConnectTask.initialized set to true.
 */
package app.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.alibaba.android.arouter.exception.HandlerException;
import com.alibaba.android.arouter.facade.service.InterceptorService;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectTaskTest {

    @Test
    public void routeTablesRegisteredWithoutDexScanResolveTheInterceptorService() {
        // The lookups by path and by class below run on this init call alone, before either
        // initialized flag is set by the test.
        ConnectTask.init(RuntimeEnvironment.getApplication(), ConnectTask.executor);
        Object service = ARouterHelper.build("/arouter/service/interceptor").navigation();
        assertNotNull(service);
        assertSame(service, ARouter.getInstance().navigation(InterceptorService.class));
        // The flag is set only here, after both direct lookups, and the provider lookup must then
        // return that same instance.
        ConnectTask.initialized = true;
        assertSame(service, ARouterHelper.getProvider(InterceptorService.class));
    }

    @Test
    public void postcardGroupIsTheFirstPathSegment() {
        // The flags are static and shared with other tests in the same JVM, so their values are
        // saved here and restored in the finally block even when an assertion fails.
        boolean routerStarted = ConnectTask.initialized;
        boolean helperStarted = ARouterHelper.initialized;
        ConnectTask.initialized = true;
        ARouterHelper.initialized = true;
        try {
            assertEquals("app", ARouterHelper.buildPostcard("/app/MapManagerActivity").getGroup());
            // A path with a single segment has no group to take, and a path without a leading
            // slash is rejected too; both throw HandlerException.
            assertThrows(HandlerException.class, () -> ARouterHelper.buildPostcard("/MapManagerActivity"));
            assertThrows(HandlerException.class, () -> ARouterHelper.buildPostcard("app/MapManagerActivity"));
        } finally {
            ConnectTask.initialized = routerStarted;
            ARouterHelper.initialized = helperStarted;
        }
    }
}
