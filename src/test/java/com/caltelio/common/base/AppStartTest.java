/*
 * Runs App.onCreate a second time on the Robolectric application and checks its effects: a stored
 * MASTER multi-terminal mode comes back as OFF with a sonar resolution of 1080, both module
 * services exist, each listed route resolves to a destination, and App tracks the resumed activity
 * until it is destroyed.
 */
package com.caltelio.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.router.ARouterHelper;
import app.sonar.binding.MultiTypeHolder;

import base.HostActivity;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.caltelio.common.iprovider.ModuleService;
import com.caltelio.common.model.GlobalConfigBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startOpensTheDatabaseRegistersTheRoutesAndFollowsTheScreenInFront() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.instance);
        // A process that starts on a stored MASTER mode comes up with multi-terminal OFF.
        MultiTypeHolder.instance = null;
        // Clearing the cached holder before each getInstance keeps a step from reusing the holder
        // of the step before: MASTER is stored, onCreate starts from the stored value, and the
        // assertions read what onCreate left.
        GlobalConfigBean stored = MultiTypeHolder.getInstance().getGlobalConfig();
        stored.setMultiTerminalMode("MASTER");
        MultiTypeHolder.getInstance().setGlobalConfig(stored);
        MultiTypeHolder.instance = null;
        app.onCreate();
        MultiTypeHolder.instance = null;
        GlobalConfigBean global = MultiTypeHolder.getInstance().getGlobalConfig();
        assertEquals("OFF", global.getMultiTerminalMode());
        assertEquals(1080, global.getSonarResolution());

        assertNotNull(ModuleService.getLiveDataService());
        assertNotNull(ModuleService.getAioDataService());
        for (String path : new String[]{"/app/CustomComboActivity", "/app/MapManagerActivity", "/app/OptionFragment",
                "/app/SingleViewActivity", "/aio/AioContentFragment", "/aio/CombActivity",
                "/aio/SingleBeamContentFragment", "/live/LiveCombActivity", "/live/LiveContentFragment"}) {
            Postcard postcard = ARouterHelper.build(path);
            // completion looks the path up among the registered routes and sets the destination
            // the assertion checks; the path is the assertion's message.
            LogisticsCenter.completion(postcard);
            assertNotNull(path, postcard.getDestination());
        }

        ActivityController<HostActivity> screen = Robolectric.buildActivity(HostActivity.class).setup();
        assertSame(screen.get(), App.currentActivity);
        assertSame(screen.get(), App.sharedComponent);
        screen.destroy();
        assertNull(App.currentActivity);
    }
}
