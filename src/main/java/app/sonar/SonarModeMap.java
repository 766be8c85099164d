/*
 * Maps AioSonarMode ordinals to switch case numbers: SIDE_VIEW 1, AIO_DOWN_VIEW 2,
 * TRADITIONAL_VIEW 3, and any other mode 0. Each store catches NoSuchFieldError, so a constant
 * absent at runtime simply keeps 0.
 */
package app.sonar;

import com.caltelio.aio.model.AioSonarMode;

public abstract class SonarModeMap {
    public static final int[] $SwitchMap$com$caltelio$aio$model$AioSonarMode;

    static {
        int[] iArr = new int[AioSonarMode.values().length];
        try {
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
