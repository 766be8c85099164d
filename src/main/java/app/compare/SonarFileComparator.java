/*
 * Orders objects by their date, newest first. Mode 3 casts both objects to ConfigBean, and every
 * other mode casts them to SonarFileBean.
 */
package app.compare;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.SonarFileBean;

import java.util.Comparator;

/**
 * Newest first. Modes 1 and 2 order recordings (SonarFileBean), mode 3 saved map spots (ConfigBean).
 */
public final class SonarFileComparator implements Comparator<Object> {
    public final int mode;

    public SonarFileComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object a, Object b) {
        if (this.mode == 3) {
            // b is compared before a: dates 200 and 100 give a negative result, so 200 sorts
            // first.
            return Long.compare(((ConfigBean) b).getDate(), ((ConfigBean) a).getDate());
        }
        return Long.compare(((SonarFileBean) b).getDate(), ((SonarFileBean) a).getDate());
    }
}
