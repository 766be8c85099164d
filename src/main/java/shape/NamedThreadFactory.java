package shape;

import com.google.android.material.shape.RoundedCornerTreatment;

/**
 * Rounded corner family (AppUtils.createMenuHelper, any type but 1).
 */
public final class NamedThreadFactory extends RoundedCornerTreatment {
}
