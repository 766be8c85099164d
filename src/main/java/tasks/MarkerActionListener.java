package tasks;

import android.graphics.Typeface;

/**
 * Receiver of the kind-0 deferred callbacks: ActionTask hands it a selected value, DispatchTask a
 * loaded typeface.
 */
public interface MarkerActionListener {
    void onValueSelected(int value);

    void onTypefaceLoaded(Typeface typeface);
}
