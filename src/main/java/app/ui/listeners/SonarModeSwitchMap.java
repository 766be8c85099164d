/*
 * Maps AioSonarMode.ordinal() to fixed switch case numbers 1 to 3; any other constant maps to 0.
 */
package app.ui.listeners;

import com.caltelio.aio.model.AioSonarMode;

public abstract class SonarModeSwitchMap {
    public static final int[] $SwitchMap$com$caltelio$aio$model$AioSonarMode;

    static {
        int[] iArr = new int[AioSonarMode.values().length];
        try {
            // Each entry is guarded separately, so a constant missing at run time leaves its slot
            // 0 without stopping the setup.
            iArr[AioSonarMode.SIDE_VIEW.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[AioSonarMode.AIO_DOWN_VIEW.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[AioSonarMode.TRADITIONAL_VIEW.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        $SwitchMap$com$caltelio$aio$model$AioSonarMode = iArr;
    }
}
