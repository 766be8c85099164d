/*
 * Supplies a gain entry's beam index as an int sort key; any other object type throws
 * ClassCastException.
 */
package app.sonar3;

import com.caltelio.common.model.sonar.EnginnerDTO;

import java.util.function.ToIntFunction;

public final class BeamIndexFunction implements ToIntFunction {
    @Override
    public final int applyAsInt(Object bean) {
        return ((EnginnerDTO.BwGainDTO) bean).getBeamIndex();
    }
}
