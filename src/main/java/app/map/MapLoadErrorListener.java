package app.map;

import android.util.Log;
import android.widget.Toast;

import org.maplibre.android.maps.MapView;

/**
 * Invoked when a map fails to finish loading. Logs the error and shows it to the user in a toast.
 */
public final class MapLoadErrorListener implements MapView.OnDidFailLoadingMapListener
{
    public final OfflineMapManager mapManager;

    public MapLoadErrorListener(OfflineMapManager mapManager) {
        this.mapManager = mapManager;
    }

    /* Called when the map or style fails to load. */
    @Override
    public final void onDidFailLoadingMap(String errorMessage)
    {
        // The same errorMessage is logged and shown; a null message appears as "null" in both,
        // since string concatenation does not throw.
        Log.e("MapManager", "Map load failed: " + errorMessage);
        Toast.makeText(this.mapManager.context, "在线底图加载失败: " + errorMessage, Toast.LENGTH_LONG).show();
    }
}
