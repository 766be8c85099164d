package app.ui2;

import android.widget.EditText;

/** A search field with a clear button: after the text is cleared the field takes the focus back. */
public final class SearchFieldBinder {
    public EditText searchField;

    public void onClear() {
        if (searchField != null) {
            searchField.requestFocus();
        }
    }
}
