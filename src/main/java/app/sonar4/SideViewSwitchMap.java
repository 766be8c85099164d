/*
 * Switch table in which only SIDE_VIEW gets case 1; all other modes stay 0, as does SIDE_VIEW if
 * missing at run time.
 */
package app.sonar4;

import com.caltelio.aio.model.AioSonarMode;

// Ordinal lookup table for switches on AioSonarMode
public abstract class SideViewSwitchMap {
    public static final int[] $SwitchMap$com$caltelio$aio$model$AioSonarMode;

    static {
        int[] table = new int[AioSonarMode.values().length];
        try {
            table[AioSonarMode.SIDE_VIEW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$caltelio$aio$model$AioSonarMode = table;
    }
}
