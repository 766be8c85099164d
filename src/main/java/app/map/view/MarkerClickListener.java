/*
 * Handles the icon picker's buttons: type 0 dismisses, and any other type applies the choice. Done
 * resolves the icon name to a mipmap id (0 when not found). If a spot is selected, it writes the
 * icon and colour to that spot, stores it through the DAO and redraws the markers for configBean's
 * type. It then calls setIcon for the preview and preferences, and dismisses.
 */
package app.map.view;

import android.content.res.Resources;
import android.view.View;

import config.ConfigCache;
import com.caltelio.common.model.ConfigBean;

public final class MarkerClickListener implements View.OnClickListener {
    public final int type;
    public final IconPickerFragment main;

    public MarkerClickListener(IconPickerFragment marker, int type) {
        this.type = type;
        this.main = marker;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                main.dismiss();
                return;
            default:
                String iconResName = main.selectedIconName;
                int iconResId = 0;

                if (iconResName != null && !iconResName.isEmpty()) {
                    Resources res = main.getResources();
                    iconResId = res.getIdentifier(iconResName, "mipmap", main.requireContext().getPackageName());
                }

                // Without a target map view, nothing is saved and the dialog just closes.
                ConfigSelectionCallback mapView = main.markerView;
                if (mapView != null) {
                    int color = main.selectedColor;

                    ConfigBean bean = mapView.mapView.selectedBean;
                    if (bean != null) {
                        bean.setIconResId(iconResId);
                        bean.setIconArgb(color);
                        ConfigCache.getInstance().dao.update(mapView.mapView.selectedBean);

                        // Needs mapController and configBean on the map view, since neither is
                        // checked here.
                        mapView.mapView.mapController.setMarkers(ConfigCache.getInstance().getConfigsByType(mapView.mapView.configBean.getType()));
                    }

                    // With an id of 0, setIcon shows the hook icon and skips saving the
                    // preferences.
                    mapView.mapView.setIcon(iconResId, color);
                }
                main.dismiss();
        }
    }
}
