/*
 * Hosts a MapMarkerView built in code instead of inflated, with split mode taken from the
 * KEY_ISSPLIT argument, and forwards the fragment lifecycle to the map view inside its controller.
 * Each forward is skipped while mapController is null. The marker view is registered on EventBus
 * from onStart to onStop. Its GPS location listener is removed and cleared both on pause and on
 * view destruction, so either path leaves none attached.
 */
package app.combo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import com.caltelio.common.model.ConfigBean;
import com.alibaba.android.arouter.facade.annotation.Route;
import location.GpsLocationManager;
import app.map.view.DialogHost;
import app.map.view.MapMarkerView;

@Route(path = "/app/OptionFragment")
public class OptionFragment extends Fragment implements DialogHost {

    public boolean isSplitMode = false;
    public MapMarkerView mapView;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays false when there are no arguments or the key is missing. It has to be read here,
        // before onCreateView passes it to the view.
        if (getArguments() != null) {
            isSplitMode = getArguments().getBoolean("KEY_ISSPLIT", false);
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                                   @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        // A fresh ConfigBean is set on every view creation, and this fragment receives the map
        // view's callbacks as its DialogHost.
        mapView = new MapMarkerView(requireContext());
        ConfigBean configBean = new ConfigBean();
        mapView.setConfigBean(configBean);
        mapView.setOnMapViewListener(this);
        mapView.setSplitMode(isSplitMode);
        return mapView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // setupMap receives the saved state, which onSaveInstanceState filled from the inner map
        // view.
        mapView.setupMap(savedInstanceState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (mapView.mapController != null) mapView.mapController.mapView.onStart();
        // The isRegistered check avoids the exception EventBus throws when the same view is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(mapView)) EventBus.getDefault().register(mapView);
    }

    @Override
    public final void onResume() {
        super.onResume();
        mapView.onResumeView();
    }

    @Override
    public final void onPause() {
        if (mapView.mapController != null) mapView.mapController.mapView.onPause();
        if (mapView.locationListener != null) {
            GpsLocationManager.getInstance().removeListener(mapView.locationListener);
            mapView.locationListener = null;
        }
        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        if (mapView.mapController != null) {
            mapView.mapController.mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public final void onStop() {
        if (mapView.mapController != null) mapView.mapController.mapView.onStop();
        EventBus.getDefault().unregister(mapView);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public final void onDestroyView() {
        if (mapView.mapController != null) mapView.mapController.mapView.onDestroy();
        if (mapView.locationListener != null) {
            GpsLocationManager.getInstance().removeListener(mapView.locationListener);
            mapView.locationListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Left empty because dismissal needs no handling in this fragment.
     */
    @Override
    public final void onDismiss() {
    }
}
