/*
 * Orders Comparable values by their natural order or its reverse, chosen by an int fixed at
 * construction. Two shared instances cover both directions, and reversed switches between them
 * instead of wrapping this comparator.
 */
package app.comparators;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class OrderComparator implements Comparator {
    public static final OrderComparator ASCENDING  = new OrderComparator(0);
    public static final OrderComparator DESCENDING = new OrderComparator(1);
    public final int order;

    public OrderComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(Object a, Object b) {
        // Order 0 compares a to b. Every other value, not only 1, swaps the operands and so
        // inverts the natural order.
        switch (order) {
            case 0: {
                Comparable ca = (Comparable) a;
                Comparable cb = (Comparable) b;
                Intrinsics.checkNotNullParameter(ca, "a");
                Intrinsics.checkNotNullParameter(cb, "b");
                return ca.compareTo(cb);
            }
            default: {
                Comparable ca = (Comparable) a;
                Comparable cb = (Comparable) b;
                Intrinsics.checkNotNullParameter(ca, "a");
                Intrinsics.checkNotNullParameter(cb, "b");
                return cb.compareTo(ca);
            }
        }
    }

    @Override
    public final Comparator reversed() {
        // Any order other than 0 maps to ASCENDING, so a comparator built with an unusual order
        // still reverses to ascending.
        return order == 0 ? DESCENDING : ASCENDING;
    }
}
