/*
 * Gives each AioSonarMode ordinal a switch case number: SIDE_VIEW 1, AIO_DOWN_VIEW 2,
 * TRADITIONAL_VIEW 3, with any other mode left 0.
 */
package app.sonar4;

import com.caltelio.aio.model.AioSonarMode;

// Ordinal lookup table for switches on AioSonarMode
public abstract class ModeSwitchMap {
    public static final int[] $SwitchMap$com$caltelio$aio$model$AioSonarMode;

    static {
        int[] table = new int[AioSonarMode.values().length];
        // Swallowing NoSuchFieldError keeps class setup working if a constant is absent at run
        // time.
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
