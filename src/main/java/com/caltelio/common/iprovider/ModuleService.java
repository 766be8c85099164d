/*
 * Static helpers that fetch the AioDataService and LiveDataService implementations from the
 * ARouterHelper singleton by interface class and cast the result, going through getProvider on
 * every call.
 */
package com.caltelio.common.iprovider;

import app.router.ARouterHelper;

public class ModuleService {
    public static AioDataService getAioDataService() {
        AioDataService provider = (AioDataService) ARouterHelper.getInstance().getProvider(AioDataService.class);
        return provider;
    }

    public static LiveDataService getLiveDataService() {
        LiveDataService provider = (LiveDataService) ARouterHelper.getInstance().getProvider(LiveDataService.class);
        return provider;
    }
}
