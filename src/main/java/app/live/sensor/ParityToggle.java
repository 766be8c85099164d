/*
 * Flips a 0/1 index, mapping 0 to 1 and 1 to 0.
 */
package app.live.sensor;

import java.util.function.IntUnaryOperator;

public final class ParityToggle implements IntUnaryOperator {
   @Override
   public final int applyAsInt(int value) {
      return (value + 1) % 2;
   }
}
