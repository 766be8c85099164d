package app.ui2;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageButton;

/** A password field's show/hide toggle; refresh marks the toggle checked while the text shows. */
public final class PasswordToggleBinder {
    public EditText field;
    public ImageButton toggle;

    public void refresh() {
        if (toggle != null && field != null) {
            toggle.setActivated(!(field.getTransformationMethod() instanceof PasswordTransformationMethod));
        }
    }
}
