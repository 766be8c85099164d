/*
 * Map screen with a spot list, a settings detail panel and a form for viewing or editing a saved
 * spot (ConfigBean). setConfigBean must run first because it creates the OfflineMapManager.
 * setupMap then starts the map and offers a tile download when no .pmtiles file exists.
 * onResumeView registers the GPS listener, markers and click handlers, and replays taps to set up
 * the initial panels. The static helpers share entries, adapter and sortMode. The chosen icon is
 * persisted in "IconPickerPrefs", which IconPickerFragment also reads.
 */
package app.map.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelio.common.base.App;
import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.sonar.R;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;

import config.ConfigCache;
import app.map.LocationDispatcher;
import app.map.MapLoadErrorListener;
import app.map.MapReadyCallback;
import app.map.OfflineMapManager;
import app.sonar.ui.ModeConfigs;
import app.sonar.ui.UnitUtils;
import app.compare.SonarFileComparator;
import G2.DateFormatter;
import G2.MenuHelper;
import tasks.DelayedTask;
import location.GpsLocationManager;
import settings.SettingsAdapter;

public final class MapMarkerView extends FrameLayout {

    public final ImageView settingsButton;
    public final View overlay;
    public final MapView mapView;

    public final ImageView iconPreview;
    public final ImageView locateButton;
    public final LinearLayout beamPanel;
    public final LinearLayout sidePanel;
    public final TextView sortLabel;
    public final ImageView zoomInButton;
    public final ImageView filterButton;
    public final ImageView listButton;
    public final ImageView selectButton;
    public final LinearLayout detailPanel;
    public final LinearLayout listPanel;
    public final Button cancelButton;
    public final Button saveButton;
    public final Button editButton;

    public boolean loaded;
    public OfflineMapManager mapController;
    /**
     * Seconds since the epoch: "now" divided by 1000 for a new form, or the bean's date for an
     * edit form.
     */
    public long lastSeenTime;

    public SettingsAdapter adapter;
    public LocationDispatcher locationListener;
    /**
     * Spots of configBean's type, assigned only by toggleList and sorted in place by toggleSort;
     * null until the list is first opened.
     */
    public List entries;
    public SortMode sortMode = SortMode.TIME;

    /**
     * Defaults until fillForm reads the stored choice for a new form, or setIcon saves a new one.
     */
    public int lastIconResId    = R.mipmap.map_hook_1;
    public int lastIconColor    = 0xFF007AFF;

    public boolean showingDetails;
    public DialogHost viewListener;
    public ConfigBean configBean;
    public ConfigBean selectedBean;
    /**
     * Filled by onMessageEvent.
     */
    public String receivedText = null;
    public boolean splitMode = false;

    /**
     * The construction context, used for SharedPreferences.
     */
    public final Context appContext;

    /**
     * Kept so fillForm can remove the previous watcher before adding a new one, preventing
     * watchers from stacking across repeated edit forms.
     */
    private FieldTextWatcher nameWatcher;
    private FieldTextWatcher noteWatcher;

    public MapMarkerView(Context context) {
        super(context, null);

        // Inflating with this view as root and attach set to true lets the findViewById calls
        // below resolve right away.
        LayoutInflater.from(context).inflate(R.layout.view_map_options, this, true);

        mapView = findViewById(R.id.map);
        locateButton = findViewById(R.id.btn_locate);
        zoomInButton = findViewById(R.id.btn_center_location);
        filterButton = findViewById(R.id.btn_filter);
        listButton = findViewById(R.id.btn_marker_list);
        selectButton = findViewById(R.id.btn_select);
        settingsButton = findViewById(R.id.btn_settings);
        detailPanel = findViewById(R.id.marker_detail);
        sortLabel = findViewById(R.id.txt_filter);
        saveButton = findViewById(R.id.btn_save_config);
        cancelButton = findViewById(R.id.btn_cancel_config);
        editButton = findViewById(R.id.btn_edit_config);
        listPanel = findViewById(R.id.panel_marker_list);
        beamPanel = findViewById(R.id.content_beam);
        sidePanel = findViewById(R.id.content_right);
        overlay = findViewById(R.id.overlay);
        iconPreview = findViewById(R.id.icon_preview);

        appContext = context;
    }

    /**
     * Closes the spot panel if open, then toggles the detail panel. Opening needs configBean set,
     * rebuilds the adapter from the cache each time, and resets the mode and label to time order
     * without re-sorting.
     */
    public static void toggleList(MapMarkerView p) {
        if(p.listPanel.getVisibility() == VISIBLE){
            p.hideList();
        }

        if (p.detailPanel.getVisibility() == VISIBLE) {
            p.hideDetails();
        } else {
            p.detailPanel.setVisibility(VISIBLE);
            p.tintIcon(p.listButton, true);
            p.locateButton.setVisibility(VISIBLE);
            p.overlay.setVisibility(VISIBLE);
            p.entries = ConfigCache.getInstance().getConfigsByType(p.configBean.getType());
            p.sortMode = SortMode.TIME; // default
            Location gps = p.getLastLocation();
            p.adapter = new SettingsAdapter(p.entries, gps, new ConfigSelectionCallback(p));
            RecyclerView list = p.findViewById(R.id.marker_config_list);
            list.setLayoutManager(new LinearLayoutManager(p.getContext()));
            list.setAdapter(p.adapter);
            p.sortLabel.setText(R.string.recent_first);
        }
    }

    /**
     * May return null when there is no fix; every caller here checks for that.
     */
    private Location getLastLocation() {
        return GpsLocationManager.getInstance().findLastKnownLocation();
    }

    public static void centerOnLocation(MapMarkerView p) {
        Location last = p.getLastLocation();
        if (last == null || p.mapController == null) {
            Toast.makeText(p.getContext(), R.string.no_location, Toast.LENGTH_SHORT).show();
            return;
        }
        // Zoom level 17.0.
        p.mapController.updateLocation(last, 17.0);
    }

    /**
     * Needs a GPS fix in both directions, including switching back to time order, and a loaded spot
     * list. Without either the order, mode and label are left unchanged.
     */
    public static void toggleSort(MapMarkerView p) {
        Location gps = p.getLastLocation();
        if (gps == null) {
            Toast.makeText(p.getContext(), R.string.no_location_for_sort, Toast.LENGTH_SHORT).show();
            return;
        }
        // adapter is set right after entries in toggleList, so a non-null entries also means a
        // usable adapter below.
        if (p.entries == null) return;
        if (p.sortMode == SortMode.TIME) {
            // Distances are measured from the fix just read, which is also what the adapter
            // receives for its distance text.
            p.entries.sort(new DistanceComparator(gps));
            p.sortMode = SortMode.DISTANCE;
            p.sortLabel.setText(R.string.close_first);
        } else {
            p.entries.sort(new SonarFileComparator(3));
            p.sortMode = SortMode.TIME;
            p.sortLabel.setText(R.string.recent_first);
        }
        /* refresh while keeping current location for distance text */
        p.adapter.items = p.entries;
        p.adapter.location = gps;
        p.adapter.refresh();
    }

    /**
     * Selects w for editing, shows the side-settings variant of the spot panel, and fills the form
     * in edit mode. Needs configBean to be non-null. The edit button appears only when both w and
     * configBean have a type.
     */
    public final void bind(@NonNull ConfigBean w) {
        selectedBean = w;
        hideDetails();
        showList(false);
        if (w.getType() != null && configBean.getType() != null)
            editButton.setVisibility(View.VISIBLE);
        else
            editButton.setVisibility(View.GONE);
        fillForm(w, false);
    }

    /**
     * A null bean or one with no type hides the icon section and leaves the labels unchanged. For
     * example, contrast 30 is shown as 75% (105 − 30), and TVG 0.35 is shown as 35%. The range is
     * rounded in display units and suffixed with the meter or foot string.
     */
    public final void showDetails(@Nullable ConfigBean w) {
        if (w == null || w.getType()==null) {
            findViewById(R.id.content_icon).setVisibility(GONE);
            return;
        } else {
            findViewById(R.id.content_icon).setVisibility(VISIBLE);
        }

        ((TextView) findViewById(R.id.lbl_range)).setText(
                String.valueOf(Math.round(UnitUtils.toDisplayUnit(w.getRange()))) + (UnitUtils.isMetricUnits() ? App.appContext.getString(R.string.meter) : App.appContext.getString(R.string.foot)));
        ((TextView) findViewById(R.id.lbl_gain)).setText(Math.round(w.getSoftGain()) + getContext().getString(R.string.percent));
        ((TextView) findViewById(R.id.contrast_text)).setText(Math.round(105.0F - w.getContrastPercent()) + getContext().getString(R.string.percent));
        ((TextView) findViewById(R.id.lbl_reject)).setText(Math.round((w.getNoiseRejectThreshold()) / UnitUtils.getIconSize(w.getType())) + getContext().getString(R.string.percent));
        ((TextView) findViewById(R.id.lbl_time_gain)).setText(Math.round((w.getTvg())*100.0F) + getContext().getString(R.string.percent));

        ((TextView) findViewById(R.id.lbl_color)).setText(MenuHelper.getColorMapLabel(w));

        // Not shown in beam mode
        if("KEY_MODE_BEAM".equals(ModeConfigs.getModeKey(w.getType()))) {
            // The constant is placed first so a null mode key selects the visible branch instead
            // of throwing.
            findViewById(R.id.layout_side_settings).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_side_settings).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing selectedBean here means a later Done in the icon picker only updates the preview
     * and preferences, not a stored spot.
     */
    public final void hideList() {
        listPanel.setVisibility(GONE);
        tintIcon(selectButton, false);
        selectedBean = null;
        locateButton.setVisibility(GONE);
        overlay.setVisibility(GONE);
    }

    public final void hideDetails() {
        detailPanel.setVisibility(GONE);
        tintIcon(listButton, false);
        locateButton.setVisibility(GONE);
        overlay.setVisibility(GONE);
    }

    /**
     * Map lifecycle calls run only after setConfigBean has created mapController. It then looks in
     * filesDir/map for any file ending in ".pmtiles" (case-insensitive); if one is found, it
     * returns without offering a download.
     */
    public final void setupMap(@Nullable Bundle savedInstanceState) {
        if(mapController != null) {
            mapController.mapView.onCreate(savedInstanceState);
            mapController.mapView.addOnDidFailLoadingMapListener(new MapLoadErrorListener(mapController));
            mapController.mapView.getMapAsync(new MapReadyCallback(mapController));
        }

        File base = new File(getContext().getFilesDir(), "map");
        if (base.exists() && base.isDirectory()) {
            File[] files = base.listFiles();
            // listFiles returns null on an I/O error, and this is treated like an empty folder.
            if (files != null) {
                for (File f : files) {
                    if (f.isFile() && f.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".pmtiles")) {
                        return;
                    }
                }
            }
        }

        // Without a host there is no FragmentManager, so the download offer is skipped and only
        // logged.
        if (viewListener == null) {
            Log.e("MapCustomView", "fragmentListener is null, cannot show dialog");
            return;
        }

        OptionDialogFragment dialog = OptionDialogFragment.newInstance(
                R.string.map_manager_download_title,
                getContext().getString(R.string.map_manager_download_message),
                R.string.map_manager_download_confirm,
                true,
                false);
        dialog.show(viewListener.getFragmentManager(), "pmtiles_dialog");
        // The callback is attached after show is called.
        dialog.callback = new app.ui2.MultiModeHandler(3);
    }

    /**
     * Needs setConfigBean to have run, because mapController and configBean are used below without
     * a null check.
     */
    public final void onResumeView() {

        if (mapController != null) mapController.mapView.onResume();
        // The old dispatcher is removed before a new one is added, so repeated resumes leave one
        // GPS listener.
        if (locationListener != null) GpsLocationManager.getInstance().removeListener(locationListener);
        locationListener = new LocationDispatcher(this, 1);
        GpsLocationManager.getInstance().addListener(locationListener);

        if(configBean != null){
            if(mapController != null){
                mapController.setMarkers(ConfigCache.getInstance().getConfigsByType(configBean.getType()));
            }
        }

        post(new DelayedTask(this, 10));

        locateButton.setOnClickListener(new ActionClickListener(this, 6));
        zoomInButton.setOnClickListener(new ActionClickListener(this, 10));
        filterButton.setOnClickListener(new ActionClickListener(this,11));
        listButton.setOnClickListener(new ActionClickListener(this,12));
        findViewById(R.id.btn_target).setOnClickListener(new ActionClickListener(this,0));
        findViewById(R.id.btn_sort).setOnClickListener(new ActionClickListener(this,1));
        findViewById(R.id.btn_zoom).setOnClickListener(new ActionClickListener(this,2));
        saveButton.setOnClickListener(new ActionClickListener(this,4));
        cancelButton.setOnClickListener(new ActionClickListener(this,3));
        findViewById(R.id.btn_close_detail).setOnClickListener(new ActionClickListener(this,5));
        editButton.setOnClickListener(new ActionClickListener(this,7));
        overlay.setOnClickListener(new ActionClickListener(this,8));
        iconPreview.setOnClickListener(new ActionClickListener(this,9));

        mapController.listener = new ConfigSelectionCallback(this);

        // The initial panel state goes through the same click paths as user taps. The form is
        // closed first, the spot list opens when the config has a type, then the sort action runs
        // on the loaded entries.
        hideList();
        hideDetails();
        if(configBean.getType()!=null)
            listButton.performClick();
        filterButton.performClick();
    }

    /**
     * isNew clears the fields, takes coordinates and distance from the map camera centre (a dash
     * when there is no map or camera), stamps the current time, and shows the stored icon.
     * Otherwise the fields come from w.
     */
    public final void fillForm(ConfigBean w, boolean isNew){
        final EditText nameEt = findViewById(R.id.edit_marker_name);
        final EditText noteEt = findViewById(R.id.edit_marker_note);
        final TextView distTv = findViewById(R.id.distance_value);
        final TextView latTv = findViewById(R.id.lat_value);
        final TextView lngTv = findViewById(R.id.lng_value);
        final TextView dateTv =findViewById(R.id.date_value);
        final Location gps = getLastLocation();

        if(isNew){
            nameEt.setText(String.valueOf(""));

            noteEt.setText(String.valueOf(""));

            if(mapController != null) {
                MapLibreMap map = mapController.mapLibreMap;
                CameraPosition cam = (map !=null) ? map.getCameraPosition() : null;
                LatLng center = (cam !=null) ? cam.target : null;
                UnitUtils.setCoordinateText(latTv, (center !=null) ? center.getLatitude() : null, true);
                UnitUtils.setCoordinateText(lngTv, (center !=null) ? center.getLongitude() : null, false);
                showDistance(distTv, (center !=null) ? center.getLatitude() : null, (center !=null) ? center.getLongitude() : null, gps);
            }

            dateTv.setText(G2.DateFormatter.format(System.currentTimeMillis()));
            lastSeenTime = System.currentTimeMillis()/1000;

            showDetails(w);
            SharedPreferences iconPickPrefs = appContext.getSharedPreferences("IconPickerPrefs", Context.MODE_PRIVATE);
            lastIconResId    = iconPickPrefs.getInt("lastUsedIconResId", R.mipmap.map_hook_1);
            lastIconColor    = iconPickPrefs.getInt("lastUsedIconColor", 0xFF007AFF);
            setIcon(lastIconResId, lastIconColor);
        }else{

            // Attach watchers ONLY for edit form
            nameEt.removeTextChangedListener(nameWatcher);
            noteEt.removeTextChangedListener(noteWatcher);
            nameWatcher = new FieldTextWatcher(this,0);
            noteWatcher = new FieldTextWatcher(this,1);
            nameEt.addTextChangedListener(nameWatcher);
            noteEt.addTextChangedListener(noteWatcher);
            nameEt.setText(w.getName() != null ? w.getName() : "");
            String note = w.getNote();
            if (TextUtils.isEmpty(note)) {
                // A null or empty note is shown as a single space rather than left blank.
                note = " ";
            }
            noteEt.setText(note);
            UnitUtils.setCoordinateText(latTv, (double) w.getLatitude(), true);
            UnitUtils.setCoordinateText(lngTv, (double) w.getLongitude(), false);

            showDistance(distTv, (double) w.getLatitude(), (double) w.getLongitude(), gps);

            // Dates are stored in seconds; multiplying by 1000 gives the milliseconds that the
            // formatter takes.
            dateTv.setText(DateFormatter.format(w.getDate() * 1000L));
            lastSeenTime = w.getDate();
            showDetails(w);
            setIcon( w.getIconResId(), w.getIconArgb());
        }
    }

    /**
     * Coordinates are boxed so a missing camera centre can be passed as null; any null shows "-".
     * distanceBetween puts metres in res[0] before formatting.
     */
    public static void showDistance(TextView txt, Double lat, Double lng, @Nullable Location gps) {
        if (lat == null || lng == null || gps == null) {
            txt.setText("-");
            return;
        }
        float[] res = new float[1];
        Location.distanceBetween(lat, lng, gps.getLatitude(), gps.getLongitude(), res);
        txt.setText(UnitUtils.formatDistance(res[0]));
    }

    public final void tintIcon(@NonNull ImageView icon, boolean selected) {
        @ColorRes int col = selected ? R.color.colorPrimary : R.color.recycler_item_text;
        icon.setImageTintList(ColorStateList.valueOf(getContext().getColor(col)));
    }

    /**
     * An id of 0 displays the hook icon. The choice is saved only when both values are non-zero,
     * so black (0xFF000000) is saved but a fully transparent 0 is not. Saving the entry name keeps
     * IconPickerFragment's lastUsedIconName in sync.
     */
    public final void setIcon(int resIconId, int iconColor) {
        if (iconPreview == null) return;

        @DrawableRes int iconRes = resIconId != 0 ? resIconId : R.mipmap.map_hook_1;

        iconPreview.setImageResource(iconRes);

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(iconColor);
        iconPreview.setBackground(circle);

        iconPreview.setColorFilter(android.graphics.Color.WHITE);

        // Save for next time
        if (resIconId != 0 && iconColor != 0) {
            appContext
                    .getSharedPreferences("IconPickerPrefs", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("lastUsedIconResId", resIconId)
                    .putInt("lastUsedIconColor", iconColor)
                    .putString("lastUsedIconName", getResources().getResourceEntryName(resIconId))
                    .apply();
            lastIconResId = resIconId;
            lastIconColor = iconColor;
        }
    }

    /**
     * The flag picks which content panel shows: true shows the beam panel and highlights the
     * select button, and false shows the side panel.
     */
    public final void showList(boolean gps){
        listPanel.setVisibility(VISIBLE);
        beamPanel.setVisibility(gps ? VISIBLE : GONE);
        sidePanel.setVisibility(!gps ? VISIBLE : GONE);
        tintIcon(selectButton, gps);
        locateButton.setVisibility(VISIBLE);
        overlay.setVisibility(VISIBLE);
    }

    /**
     * Runs on the main thread for events posted while this view is registered with EventBus; only
     * code 9001 with a non-null string changes state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.getCode()) {
            case 9001:
                String str = event.getStr();
                if(null != str) {
                    receivedText = str;
                }
                break;

            default:
                break;
        }
    }

    public void setConfigBean(ConfigBean bean){
        this.configBean = bean;
        // Each call replaces the map controller with a new one wrapping the same MapView.
        mapController = new OfflineMapManager(getContext(), mapView);
    }

    public void setOnMapViewListener(DialogHost listener) {
        this.viewListener = listener;
    }

    public void setSplitMode(boolean split) {
        splitMode = split;
        LinearLayout mapControls = findViewById(R.id.map_controls);
        if (mapControls == null) return; // <-- just return quietly

        // Assumes the controls' parent gives them margin layout params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mapControls.getLayoutParams();

        float basePadding = getResources().getDimension(R.dimen.map_controls_padding_bottom);
        float extraSplit = 0.0F;

        if (splitMode) {
            extraSplit = getResources().getDimension(R.dimen.get_bottom_nav_height);
        }

        // For example, 16 px base padding plus a 56 px bottom bar gives a 72 px margin in split
        // mode.
        params.bottomMargin = (int) (basePadding + extraSplit);
        mapControls.setLayoutParams(params);
    }
}
