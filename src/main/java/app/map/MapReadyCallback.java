package app.map;

import android.content.Context;

import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.Style;
import org.maplibre.android.maps.UiSettings;

import G2.DateFormatter;

/**
 * Fired when the MapLibre map instance has finished initialising. Stores the MapLibreMap reference,
 * configures the UI settings and loads the style bundled in the assets.
 */
public final class MapReadyCallback implements OnMapReadyCallback
{
    public final OfflineMapManager mapManager;

    public MapReadyCallback(OfflineMapManager mapManager) {
        this.mapManager = mapManager;
    }

    /* Called once the MapLibreMap instance is ready for configuration. */
    @Override
    public final void onMapReady(MapLibreMap map)
    {
        // Stored first, because the style and click callbacks read mapManager.mapLibreMap and skip
        // their work while it is null.
        this.mapManager.mapLibreMap = map;
        final UiSettings uiSettings = map.getUiSettings();
        uiSettings.setLogoEnabled(false);
        uiSettings.setAttributionEnabled(false);
        final Context context = this.mapManager.context;
        // Margins are left, top, right, bottom: 30 dp at the top and 10 dp on the right, converted
        // for this context.
        uiSettings.setCompassMargins(0, DateFormatter.dpToPx(30.0f, context), DateFormatter.dpToPx(10.0f, context), 0);

        final Style.Builder styleBuilder = new Style.Builder().fromUri("asset://style.json");
        final StyleLoadedCallback styleLoadedCallback = new StyleLoadedCallback(this.mapManager);
        map.setStyle(styleBuilder, styleLoadedCallback);
    }
}
