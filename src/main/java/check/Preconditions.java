package check;

import kotlin.jvm.internal.Intrinsics;

/**
 * Null checks of the Kotlin runtime (Intrinsics) under the names AppUtils calls them by.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static void checkParam(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }
}
