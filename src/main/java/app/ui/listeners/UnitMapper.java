/*
 * The kind chosen at construction sets the result: 0 and 1 return Unit whatever the input, 2
 * returns a random int, and any other kind formats a Byte through formatHexByte.
 */
package app.ui.listeners;

import kotlin.Unit;
import com.caltelio.aio.model.parameter.NrtParametersKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class UnitMapper implements Function1 {
    public final int kind;

    public UnitMapper(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                return unit;
            case 1:
                return unit;
            case 2:
                Intrinsics.checkNotNullParameter(obj, "it");
                // nextInt(2147418112) gives 0..2147418111, so the result lies in
                // 65536..2147483647.
                return java.util.concurrent.ThreadLocalRandom.current().nextInt(2147418112) + 65536;
            default:
                return NrtParametersKt.formatHexByte(((Byte) obj).byteValue());
        }
    }
}
