/*
 * Ties the fragment's lifecycle to the MapMarkerView it creates. Each phase is passed to the
 * view's map when its controller exists, and the view's event-bus registration and location
 * listener follow start and pause. The config comes from the arguments, or is an empty ConfigBean
 * if none is given.
 */
package map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.caltelio.common.model.ConfigBean;

import org.greenrobot.eventbus.EventBus;

import app.map.view.DialogHost;
import app.map.view.MapMarkerView;
import location.GpsLocationManager;

/**
 * Full-screen dialog that adds the sonar config under "KEY" to the map as a spot: it hosts a
 * MapMarkerView bound to that config, whose spot form saves it at the map centre. The view closes
 * the dialog through onDismiss once no panel is left open.
 */
public class AddToMapDialogFragment extends DialogFragment implements DialogHost {
    public ConfigBean config;
    public MapMarkerView mapView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Both a missing argument bundle and a missing "KEY" value end in the empty-config
        // fallback below.
        if (getArguments() != null) {
            config = (ConfigBean) getArguments().getSerializable("KEY");
        }
        if (config == null) {
            config = new ConfigBean();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is built in code rather than inflated, so mapView exists before onViewCreated
        // and every later callback uses it.
        mapView = new MapMarkerView(requireContext());
        mapView.setConfigBean(config);
        mapView.setOnMapViewListener(this);
        return mapView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The saved state goes to the map setup after the view exists, matching the map view's own
        // create step.
        mapView.setupMap(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A dialog window wraps its content by default, so it is widened to full screen here.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The controller can be null before setup finishes, so every forwarded map call checks it
        // first.
        if (mapView.mapController != null) mapView.mapController.mapView.onStart();
        // The check prevents EventBus from throwing when a view is registered twice. This pairs
        // with the unregister in onStop.
        if (!EventBus.getDefault().isRegistered(mapView)) EventBus.getDefault().register(mapView);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResumeView();
    }

    @Override
    public void onPause() {
        if (mapView.mapController != null) mapView.mapController.mapView.onPause();
        // The listener is removed and cleared on pause, so the location manager holds no reference
        // to the view while it is in the background.
        if (mapView.locationListener != null) {
            GpsLocationManager.getInstance().removeListener(mapView.locationListener);
            mapView.locationListener = null;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (mapView.mapController != null) mapView.mapController.mapView.onStop();
        EventBus.getDefault().unregister(mapView);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed with the fragment's view, because a new MapMarkerView is built each
        // time onCreateView runs.
        if (mapView.mapController != null) mapView.mapController.mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDismiss() {
        // MapMarkerView calls this DialogHost method, which closes the whole fragment.
        dismiss();
    }
}
