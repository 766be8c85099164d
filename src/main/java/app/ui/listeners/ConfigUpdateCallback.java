package app.ui.listeners;

import app.map.view.ActionCallbackSource;
import app.map.view.MapMarkerView;

import com.caltelio.common.model.ConfigBean;

import config.ConfigCache;

/**
 * Confirm action of the map's "delete spot" dialog: deletes the spot, closes the edit form and
 * reloads the markers of the view's sonar type.
 */
public final class ConfigUpdateCallback implements ActionCallbackSource {
    public final MapMarkerView view;
    public final ConfigBean bean;

    public ConfigUpdateCallback(MapMarkerView view, ConfigBean bean) {
        this.view = view;
        this.bean = bean;
    }

    @Override
    public void onAction() {
        ConfigCache.getInstance().dao.delete(bean);
        view.hideList();
        view.mapController.setMarkers(ConfigCache.getInstance().listByType(view.configBean.getType()));
    }
}
