package shape;

import com.google.android.material.shape.CutCornerTreatment;

/**
 * Cut corner family (AppUtils.createMenuHelper type 1).
 */
public final class DefaultThreadFactory extends CutCornerTreatment {
}
