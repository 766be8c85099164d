/*
 * Tells the icon grid how many of its six columns each entry spans: category headers take all six,
 * and icons take one.
 */
package app.map.view;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;

public final class IconSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final ArrayList items;

    public IconSpanSizeLookup(ArrayList items) {
        this.items = items;
    }

    @Override
    public final int getSpanSize(int position) {
        // Position indexes the same list passed to the adapter, so both must hold identical
        // contents.
        Object item = items.get(position);
        return (item instanceof String && IconPickerFragment.categories.contains(item)) ? 6 : 1;
    }
}
