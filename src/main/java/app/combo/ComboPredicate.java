/*
 * Filters ModelBean entries for the custom-combination screen by looking only at the first
 * TypeBean in each bean's list, and a null or empty list always fails. Kind 0 keeps beans whose
 * first split object's hard mode is in a given set, and kind 1 keeps beans whose first client id
 * is in a given set. Any other kind keeps only map-mode beans and takes the activity as target.
 */
package app.combo;

import com.caltelio.common.model.SplitObj;
import com.caltelio.sonar.model.ModelBean;
import com.caltelio.sonar.model.TypeBean;
import com.caltelio.sonar.view.ui.AddCustomCombActivity;

import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

public final class ComboPredicate implements Predicate {
    public final int kind;
    /**
     * A HashSet of hard modes or client ids for kinds 0 and 1, and the AddCustomCombActivity for
     * other kinds; the cast in test must match.
     */
    public final Object target;

    public ComboPredicate(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object item) {
        List choices;
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                HashSet hashSet = (HashSet) target;
                ModelBean modelBean = (ModelBean) item;
                List list = AddCustomCombActivity.modeKeys;
                choices = modelBean.getList();
                if (choices == null || choices.isEmpty() || !hashSet.contains(((TypeBean) choices.get(0)).getSplitObj1().getHardMode())) {
                    return false;
                }
                return true;
            }
            case 1: {
                HashSet hashSet = (HashSet) target;
                ModelBean modelBean = (ModelBean) item;
                List list = AddCustomCombActivity.modeKeys;
                choices = modelBean.getList();
                if (choices == null || choices.isEmpty() || !hashSet.contains(((TypeBean) choices.get(0)).getClientId())) {
                    return false;
                }
                return true;
            }
            default: {
                AddCustomCombActivity activity = (AddCustomCombActivity) target;
                ModelBean modelBean = (ModelBean) item;
                List list = AddCustomCombActivity.modeKeys;
                activity.getClass();
                choices = modelBean.getList();
                if (choices == null || choices.isEmpty()) {
                    return false;
                }
                SplitObj mobj = ((TypeBean) choices.get(0)).getSplitObj1();
                // A missing split object, or any hard mode other than KEY_MODE_MAP, rejects the
                // bean.
                if (mobj == null || !"KEY_MODE_MAP".equals(mobj.getHardMode())) {
                    return false;
                }
                return true;
            }
        }
    }
}
