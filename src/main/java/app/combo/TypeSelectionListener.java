/*
 * Callback invoked with a selected TypeBean.
 */
package app.combo;

import com.caltelio.sonar.model.TypeBean;

public interface TypeSelectionListener {
    void onTypeSelected(TypeBean typeBean);
}
