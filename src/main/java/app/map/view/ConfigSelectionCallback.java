/*
 * Sends dialog results back to a MapMarkerView: a picked index binds that entry from the view's
 * entries, and a confirm action closes the list and asks the host to dismiss the view.
 */
package app.map.view;

import listeners.IntCallback;

/**
 * Dialog callbacks of MapMarkerView.
 */
public final class ConfigSelectionCallback implements ActionCallbackSource, IntCallback {

    public final MapMarkerView mapView;

    public ConfigSelectionCallback(MapMarkerView mapView) {
        this.mapView = mapView;
    }

    /**
     * @param index the position of the selected configuration entry
     */
    @Override
    public void onValue(int index) {
        mapView.bind((com.caltelio.common.model.ConfigBean) mapView.entries.get(index));
    }

    @Override
    public void onAction() {
        mapView.hideList();
        if (mapView.viewListener != null) {
            mapView.viewListener.onDismiss();
        }
    }
}
