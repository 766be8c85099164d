/*
 * After each edit, passes the change to the TextInputLayout's own update methods, each gated by a
 * flag on the layout. It then tracks the EditText's line count, and when the text loses a line, it
 * resets the EditText's minimum height to the layout's stored value. Only afterTextChanged does
 * any work.
 */
package app.ui2;

import views.ViewCompat;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.WeakHashMap;

public final class LineCountWatcher implements TextWatcher {
    public final EditText editText;
    public final TextInputLayout inputLayout;

    public int lastLineCount;

    public LineCountWatcher(TextInputLayout inputLayout, EditText editText) {
        this.inputLayout = inputLayout;
        this.editText = editText;
        // Seeded from the current line count, so the first edit is compared with the state at
        // construction rather than with zero.
        this.lastLineCount = editText.getLineCount();
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        TextInputLayout inputLayout = this.inputLayout;
        boolean isHintEnabled = !inputLayout.F0;
        inputLayout.u(isHintEnabled, false);

        if (inputLayout.p) {
            inputLayout.n(editable);
        }
        if (inputLayout.x) {
            inputLayout.v(editable);
        }
        EditText editText = this.editText;
        int currentLineCount = editText.getLineCount();
        // Example: lastLineCount is 3 and an edit leaves 2 lines, so the minimum height is reset
        // to y0 if it differs and the count becomes 2. Going from 2 to 3 lines only updates the
        // count.
        if (currentLineCount != this.lastLineCount) {
            // Restore the minimum height once the text shrinks by a line.
            if (currentLineCount < this.lastLineCount) {
                WeakHashMap hashMap = ViewCompat.viewMap;
                int minimumHeight = editText.getMinimumHeight();
                int expectedMinHeight = inputLayout.y0;
                // Skips setMinimumHeight when the value already matches, because that call
                // requests a new layout.
                if (minimumHeight != expectedMinHeight) {
                    editText.setMinimumHeight(expectedMinHeight);
                }
            }
            this.lastLineCount = currentLineCount;
        }
    }
}
