/*
 * Maps AioSonarMode ordinals to case numbers 1, 2 and 3 for the side, down and traditional views;
 * other modes keep 0.
 */
package app.sonar4;

import com.caltelio.aio.model.AioSonarMode;

// Ordinal lookup table for switches on AioSonarMode
public abstract class AllModeSwitchMap {
    public static final int[] $SwitchMap$com$caltelio$aio$model$AioSonarMode;

    static {
        int[] table = new int[AioSonarMode.values().length];
        // A NoSuchFieldError just leaves that slot at 0 rather than failing class setup.
        try {
            table[AioSonarMode.SIDE_VIEW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[AioSonarMode.AIO_DOWN_VIEW.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[AioSonarMode.TRADITIONAL_VIEW.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$caltelio$aio$model$AioSonarMode = table;
    }
}
