/*
 * Steps an index to the next list position, wrapping to 0.
 */
package app.sonar4;

import java.util.List;
import java.util.function.IntUnaryOperator;

public final class NextIndexOperator implements IntUnaryOperator {

    public final List list;

    public NextIndexOperator(final List list) {
        this.list = list;
    }

    @Override
    public final int applyAsInt(final int operand) {
        // Size 3: 2 gives 0; an empty list throws ArithmeticException.
        return (operand + 1) % list.size();
    }
}
