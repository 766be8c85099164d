/*
 * A view model that keeps loaders in an int-keyed array and is built through FACTORY; onCleared
 * empties that array when the view model is cleared.
 */
package app.loader;

import androidx.fragment.app.l0_2;
import androidx.lifecycle.ViewModel;

import t.IntKeyedArray;

public class LoaderStore extends ViewModel {
    public static final l0_2 FACTORY = new l0_2(1);
    public final IntKeyedArray loaders = new IntKeyedArray();

    @Override
    public final void onCleared() {
        IntKeyedArray array = this.loaders;
        int i = array.size;
        if (i > 0) {
            array.values[0].getClass();
            throw new ClassCastException();
        }
        // Nulls each slot below the current size, then sets the size to zero so the array reads as
        // empty.
        Object[] values = array.values;
        for (int index = 0; index < i; index++) {
            values[index] = null;
        }
        array.size = 0;
    }
}
