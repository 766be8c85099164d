/*
 * Supplies the live-data service on demand; each invoke calls ModuleService again, caching
 * nothing.
 */
package app.ui.listeners;

import com.caltelio.common.iprovider.ModuleService;

import kotlin.jvm.functions.Function0;

public final class InitLambdaB implements Function0 {
    @Override
    public final Object invoke() {
        return ModuleService.getLiveDataService();
    }
}
