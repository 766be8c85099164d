package app.ui.listeners;

import com.caltelio.common.iprovider.ModuleService;

import functions.NoArgFunction;

public final class InitLambdaB implements NoArgFunction {
    @Override
    public final Object invoke() {
        // Looks the service up again on every call and caches nothing.
        return ModuleService.getLiveDataService();
    }
}
