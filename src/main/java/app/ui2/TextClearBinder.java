package app.ui2;

import android.widget.EditText;

/** A text field's clear-text end icon. */
public final class TextClearBinder {
    public EditText field;

    public void clear() {
        if (field != null) {
            field.setText(null);
        }
    }
}
