/*
 * Shows a dialog for choosing a marker icon and its fill colour. onViewCreated restores the last
 * choice from the "IconPickerPrefs" preferences, builds a row of colour circles and a six-column
 * grid of icon names grouped under category headers, then draws the preview. updateColorStrokes
 * and updatePreview redraw from the shared selectedIconName and selectedColor fields. Cancel and
 * Done are handled by MarkerClickListener, and Done only reaches a map view when markerView has
 * been set.
 */
package app.map.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.ui.listeners.ActivityCallbacks;
import com.caltelio.sonar.R;
import settings.PositionClickListener;
import settings.SettingsAdapter2;

public class IconPickerFragment extends DialogFragment {
    /**
     * Index i of this palette matches child i of colorContainer, which updateColorStrokes relies
     * on. The first entry is the default whenever a stored colour is missing or not in the list.
     */
    public static final List<Integer> colors = Arrays.asList(0xFF007AFF, 0xFFFF9500, 0xFFFF3B30, 0xFFA2845E,
            0xFF34C759, 0xFF32ADE6, 0xFFFF2D55, 0xFF8E8E93, 0xFF000000);

    /**
     * onViewCreated looks up groups by iterating categories rather than this map, so every name in
     * categories needs an entry here; otherwise get returns null and addAll throws a
     * NullPointerException.
     */
    public static final LinkedHashMap<String, List<String>> iconsByCategory = new LinkedHashMap<>();
    /**
     * IconSpanSizeLookup treats any String equal to one of these names as a header row, so no icon
     * name may equal a category name.
     */
    public static final List<String> categories = Arrays.asList("Fishing", "Structures", "Nautical", "Other");

    static {
        // Each name is a mipmap resource entry name that updatePreview and MarkerClickListener
        // resolve with getIdentifier; a name with no match falls back instead of failing.
        iconsByCategory.put("Fishing", Arrays.asList("map_hook_1", "map_hook_2", "map_hook_3", "map_net",
                "map_fish_1", "map_fish_2", "map_fish_3", "map_lobster", "map_crab",
                "map_octopus_1", "map_octopus_2", "map_shrimp", "map_seashell_1", "map_seashell_2"));
        iconsByCategory.put("Structures", Arrays.asList("map_wreck", "map_seagrass", "map_rocks", "map_coral", "map_brush_pile", "map_log", "map_tree"));
        iconsByCategory.put("Nautical", Arrays.asList("map_anchor", "map_boatramp", "map_boat", "map_sailboat", "map_buoy",
                "map_lighthouse", "map_gas", "map_marine", "map_mooring", "map_knot", "map_waves", "map_bridge"));
        iconsByCategory.put("Other", Arrays.asList("map_hazards", "map_star", "map_flag", "map_flags",
                "map_parking", "map_car", "map_x", "map_camp", "map_house"));
    }

    /**
     * The current choice, read by updatePreview, updateColorStrokes and MarkerClickListener; the
     * icon is kept as a resource name rather than an id.
     */
    public String selectedIconName;
    public int selectedColor;

    /**
     * Set by the caller before showing; when null, Done only dismisses the dialog.
     */
    public ConfigSelectionCallback markerView;

    public ImageView iconPreview;

    public LinearLayout colorContainer;
    public RecyclerView iconList;
    public TextView cancelText, doneText;
    public SettingsAdapter2 iconAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_marker, container, false);
        // Hides the navigation bar while the dialog's content is shown; the sticky flag lets a
        // swipe reveal the bar briefly before it hides again.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after the dialog exists, so its window can be restyled here with the menu
        // background.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_map_menu);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        iconPreview = view.findViewById(R.id.icon_preview_toolbar);
        colorContainer = view.findViewById(R.id.color_container);
        iconList = view.findViewById(R.id.icon_list);
        cancelText = view.findViewById(R.id.cancel_text);
        doneText = view.findViewById(R.id.done_text);

        Context ctx = requireContext();
        // MapMarkerView.setIcon writes this same file, including lastUsedIconName, so both screens
        // start from the most recently applied icon.
        SharedPreferences prefs = ctx.getSharedPreferences("IconPickerPrefs", Context.MODE_PRIVATE);

        selectedIconName = prefs.getString("lastUsedIconName", "map_hook_1");
        selectedColor = prefs.getInt("lastUsedIconColor", colors.get(0));
        // A stored colour outside the palette would leave no circle outlined, so it is replaced
        // with the first palette colour.
        if(!colors.contains(selectedColor)) {
            selectedColor = colors.get(0);
        }

        // Create color circles
        colorContainer.removeAllViews();
        // Density is truncated before multiplying. For example, 2.75 becomes 2, giving 100 px
        // circles with a 20 px right margin.
        int density = (int) getResources().getDisplayMetrics().density;
        int size = density * 50;
        int margin = density * 10;

        for (int color : colors) {
            View circle = new View(requireContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(0, 0, margin, 0);
            circle.setLayoutParams(lp);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            circle.setBackground(shape);
            circle.setOnClickListener(new PositionClickListener(color,1, this));
            colorContainer.addView(circle);
        }

        // Runs after all circles are added, because it walks the container's children by index.
        updateColorStrokes();

        // Build item list with headers
        ArrayList<Object> items = new ArrayList<>();

        // Flattens the groups into one list. Here "Fishing" sits at position 0 with its 14 icons
        // at 1–14, "Structures" at 15 with icons at 16–22, and "Nautical" at 23.
        for (String type : categories) {
            items.add(type);
            items.addAll(iconsByCategory.get(type));
        }
        HashMap<String, String> categoryResources = new HashMap<>();

        for (String cat : categories) {
            // Looks up a string resource such as "map_section_fishing"; when none exists, the raw
            // category name is used as the header label.
            int resId = getResources().getIdentifier("map_section_" + cat.toLowerCase(), "string", requireContext().getPackageName());
            String label = (resId != 0) ? getString(resId) : cat;
            categoryResources.put(cat, label);
        }

        iconAdapter = new SettingsAdapter2(requireContext(), items, categories, new ActivityCallbacks(this, 5), categoryResources);
        // Gives the adapter the current icon name before refresh.
        iconAdapter.category = selectedIconName;
        iconAdapter.refresh();

        // Six columns match the span IconSpanSizeLookup returns for headers, so each header fills
        // a whole row.
        GridLayoutManager glm = new GridLayoutManager(requireContext(), 6);
        glm.setSpanSizeLookup(new IconSpanSizeLookup(items));
        iconList.setLayoutManager(glm);
        iconList.setAdapter(iconAdapter);

        cancelText.setOnClickListener(new MarkerClickListener(this,0));
        doneText.setOnClickListener(new MarkerClickListener(this,1));

        // Drawn last so the preview uses the restored name and colour.
        updatePreview();
    }

    public final void updateColorStrokes() {
        int childCount = colorContainer.getChildCount();
        // Unlike the circle size, density is multiplied before truncating: at 2.75 the stroke is 5
        // px.
        int strokeWidth = (int)(2 * getResources().getDisplayMetrics().density);
        int strokeColor = requireContext().getColor(R.color.colorPrimary);

        for (int i = 0; i < childCount; i++) {
            View circle = colorContainer.getChildAt(i);
            // Assumes each child's background is the GradientDrawable set in onViewCreated.
            GradientDrawable bg = (GradientDrawable) circle.getBackground();
            if (bg != null) {
                // colors.get(i) unboxes to int here, so values are compared rather than Integer
                // objects.
                boolean isSelected = colors.get(i) == selectedColor;
                bg.setStroke(isSelected ? strokeWidth : 0, isSelected ? strokeColor : 0);
            }
        }
    }

    public final void updatePreview() {
        // Resolves the name to a mipmap id. A null, empty or unknown name leaves 0, which falls
        // back to the platform gallery icon.
        int resId = 0;

        if (selectedIconName != null && !selectedIconName.isEmpty()) {
            Resources res = getResources();
            resId = res.getIdentifier(selectedIconName, "mipmap", requireContext().getPackageName());
        }

        if (resId == 0) {
            resId = android.R.drawable.ic_menu_gallery;
        }

        iconPreview.setImageResource(resId);

        android.graphics.drawable.GradientDrawable circle = new android.graphics.drawable.GradientDrawable();
        circle.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        circle.setColor(selectedColor);
        iconPreview.setBackground(circle);
        // The icon glyph is tinted white on top of an oval filled with the chosen colour.
        iconPreview.setColorFilter(android.graphics.Color.WHITE);
    }
}
