/*
 * Dispatches clicks from the buttons of a MapMarkerView to one action, chosen by the integer mode
 * fixed at construction; modes 0 to 11 have their own branch and any other value falls through to
 * the default toggleList. The actions open and close the list and detail panels, draw or hide the
 * recorded track, save a new config at the map's camera center, open confirm and icon-picker
 * dialogs, and switch the map style. Each branch reads and writes the view's fields directly
 * (panels, configBean, selectedBean, receivedText, loaded, showingDetails). Saves and updates go
 * through the ConfigCache singleton, so listeners on different buttons share their state through
 * the one view.
 */
package app.map.view;

import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.location.LocationHolder;
import config.ConfigCache;
import app.map.OfflineMapManager;
import app.map.OfflineStyleLoadedCallback;
import app.sonar.ui.UnitUtils;
import app.ui.listeners.ConfigUpdateCallback;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.common.model.LocationRecord;
import com.caltelio.common.model.MessageEvent;
import com.caltelio.sonar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;

/**
 * Handles the action-button click events of MapMarkerView; the mode selects the action.
 */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * The view whose panels and fields every branch reads and changes.
     */
    public final MapMarkerView view;
    /**
     * Picks the branch in onClick; a value outside 0 to 11 runs the default toggleList.
     */
    public final int mode;

    public ActionClickListener(MapMarkerView view, int mode) {
        this.view = view;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        MapMarkerView self = this.view;
        switch (this.mode) {
            // ── Toggle list panel ──────────────────────────────────────────────
            case 1: {
                // Details are hidden first, so after this click at most the list panel is showing.
                if (self.detailPanel.getVisibility() == View.VISIBLE) {
                    self.hideDetails();
                }
                if (self.listPanel.getVisibility() != View.VISIBLE) {
                    // Only opening the list refills the form from the current configBean; closing
                    // it leaves the form as it is.
                    self.showList(true);
                    self.fillForm(self.configBean, true);
                } else {
                    self.hideList();
                }
                // Clears the pending screen file name, so a later save in mode 4 stores null for
                // it unless it is set again.
                self.receivedText = null;
                // The current config type is posted on the event bus whether the panel opened or
                // closed.
                EventBus.getDefault().post(new MessageEvent(9000, self.configBean.getType()));
                break;
            }

            // ── Toggle track display ───────────────────────────────────────────
            case 2: {
                MapMarkerView self2 = this.view;
                // Hide sub-panels when toggling track display
                if (self2.detailPanel.getVisibility() == View.VISIBLE) {
                    self2.hideDetails();
                }
                if (self2.listPanel.getVisibility() == View.VISIBLE) {
                    self2.hideList();
                }
                // loaded flips on every click, and the icon tint follows the new value.
                self2.loaded = !self2.loaded;
                self2.tintIcon(self2.settingsButton, self2.loaded);
                if (self2.loaded) {
                    // The holder is created on first use, so the toggle works before any location
                    // has been recorded.
                    if (LocationHolder.instance == null) {
                        LocationHolder.instance = new LocationHolder(1);
                    }
                    // Copying the records means the loop walks a snapshot of the holder's list.
                    ArrayList<LocationRecord> traces = new ArrayList<>(
                            LocationHolder.instance.records);
                    // With fewer than two records only the toast shows and the map track is left
                    // as it was, but loaded stays true, so the next click hides the track.
                    if (traces.size() < 2) {
                        Toast.makeText(self2.getContext(), "轨迹点不足，无法显示", Toast.LENGTH_SHORT).show();
                    } else {
                        ArrayList<LatLng> latLngs = new ArrayList<>();
                        // Records without a Location are skipped, so the drawn line can have fewer
                        // points than there are records; for example, 3 records with one null
                        // location give a 2-point line.
                        for (LocationRecord record : traces) {
                            Location loc = record.getLocation();
                            if (loc != null) {
                                latLngs.add(new LatLng(loc.getLatitude(), loc.getLongitude()));
                            }
                        }
                        self2.mapController.setTrack(latLngs);
                        self2.mapController.setTrackVisible(true);
                    }
                } else {
                    self2.mapController.setTrackVisible(false);
                }
                break;
            }

            // ── Close list panel ───────────────────────────────────────────────
            case 3: {
                MapMarkerView self3 = this.view;
                self3.hideList();
                break;
            }

            // ── Save a new config at the map center ────────────────────────────
            case 4: {
                MapMarkerView self4 = this.view;
                String name = ((EditText) self4.findViewById(R.id.edit_marker_name)).getText().toString();

                // The name needs at least one non-whitespace character
                boolean hasText = false;
                int pos = 0;
                // Walks by code point so a supplementary character counts as one step. "  a" sets
                // hasText at pos 2, while "" or "   " leave it false and end in the fill_name
                // toast.
                while (pos < name.length()) {
                    int codePoint = name.codePointAt(pos);
                    if (!Character.isWhitespace(codePoint)) {
                        hasText = true;
                        break;
                    }
                    pos += Character.charCount(codePoint);
                }

                if (hasText) {

                    String latStr = ((TextView) self4.findViewById(R.id.lat_value)).getText().toString();
                    String lonStr = ((TextView) self4.findViewById(R.id.lng_value)).getText().toString();

                    // A "-" in either coordinate field refuses the save with the confirm-address
                    // toast.
                    if (!"-".equals(latStr) && !"-".equals(lonStr)) {
                        // 获取地图中心坐标
                        MapLibreMap latMap = self4.mapController.mapLibreMap;
                        CameraPosition latCamera = latMap != null ? latMap.getCameraPosition() : null;
                        LatLng latTarget = latCamera != null ? latCamera.target : null;
                        // The stored coordinates come from the camera target, not from the lat/lng
                        // text fields; with no map or camera the save stops here.
                        if (latTarget == null) {
                            Toast.makeText(self4.getContext(), R.string.th_confirm_address, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Latitude and longitude are narrowed from double to float before they are
                        // stored.
                        float lat = (float) latTarget.getLatitude();
                        MapLibreMap lonMap = self4.mapController.mapLibreMap;
                        CameraPosition lonCamera = lonMap != null ? lonMap.getCameraPosition() : null;
                        LatLng lonTarget = lonCamera != null ? lonCamera.target : null;
                        float lon = (float) lonTarget.getLongitude();
                        // 获取备注信息
                        String note = ((EditText) self4.findViewById(R.id.edit_marker_note)).getText().toString();

                        // 保存配置
                        ConfigCache mapCur = ConfigCache.getInstance();

                        // These view fields are copied into locals first and then written into the
                        // new entry.
                        String modelType = self4.configBean.getType();
                        long snapFixTime = self4.lastSeenTime;
                        int snapIconResId = self4.lastIconResId;
                        int snapIconArgb = self4.lastIconColor;
                        String snapScreenFileName = self4.receivedText;

                        ConfigBean config;
                        // With a type, the new entry starts as a clone of the cached config for
                        // that type and is marked selected; without one it starts as an empty
                        // bean.
                        if (modelType != null) {
                            ConfigBean entity = mapCur.findByType(modelType);
                            config = entity.clone();
                            config.setSelectFlag(true);
                        } else {
                            config = new ConfigBean();
                        }
                        // The ID is cleared before the insert. The id that insert returns is what
                        // updateVersion receives for the type.
                        config.setID(null);

                        config.setName(name);
                        config.setIsUserSave(true);
                        config.setDate(snapFixTime);
                        config.setLatitude(lat);
                        config.setLongitude(lon);
                        config.setNote(note);
                        config.setIconResId(snapIconResId);
                        config.setIconArgb(snapIconArgb);
                        config.setScreenFileName(snapScreenFileName);
                        config.setVersion(mapCur.version);

                        long idd = mapCur.dao.insert(config);
                        if (modelType != null) {
                            mapCur.updateVersion(modelType, idd);
                        }

                        // After saving, the list closes and the markers are reloaded from the
                        // cache for the view's type, so the new entry shows on the map.
                        self4.hideList();
                        Toast.makeText(self4.getContext(), R.string.save_ok, Toast.LENGTH_SHORT).show();
                        self4.mapController.setMarkers(ConfigCache.getInstance().listByType(self4.configBean.getType()));
                    } else {
                        Toast.makeText(self4.getContext(), R.string.th_confirm_address, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(self4.getContext(), R.string.fill_name, Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // ── Confirm dialog for the selected config ─────────────────────────
            case 5: {
                MapMarkerView self5 = this.view;
                // Nothing happens without a selected entry and a host to supply the fragment
                // manager.
                if (self5.selectedBean != null) {
                    if (self5.viewListener != null) {
                        String msg = self5.getContext().getString(R.string.confirm_delete);
                        // The callback is built for the selected bean and is attached to the
                        // dialog after show.
                        ConfigUpdateCallback cb = new ConfigUpdateCallback(self5, self5.selectedBean);
                        if (self5.viewListener != null) {
                            OptionDialogFragment d4 = OptionDialogFragment.newInstance(R.string.delete_tip, msg, R.string.confirm_delete_message, true, false);
                            d4.show(self5.viewListener.getFragmentManager(), "tip_dialog");
                            d4.callback = cb;
                        }
                    }
                }
                break;
            }

            // ── Close the open panel or dismiss the view ───────────────────────
            case 6: {
                MapMarkerView self10 = this.view;
                // Closes the innermost open layer first: details, then the list. The host is asked
                // to dismiss the view only when neither panel is visible.
                if (self10.detailPanel.getVisibility() == View.VISIBLE) {
                    self10.hideDetails();
                } else if (self10.listPanel.getVisibility() == View.VISIBLE) {
                    self10.hideList();
                } else {
                    DialogHost host = self10.viewListener;
                    if (host != null) {
                        host.onDismiss();
                    }
                }
                break;
            }

            case 7: {
                MapMarkerView self6 = this.view;
                if (self6.selectedBean != null) {
                    // The selection is applied and the sticky event posted before the dialog. They
                    // take effect even when no host can show it, and subscribers that register
                    // later still receive the sticky event.
                    UnitUtils.applyConfig(self6.selectedBean);
                    EventBus.getDefault().postSticky(new MessageEvent(6005));

                    String msg = self6.getContext().getString(R.string.confirm_select);
                    ConfigSelectionCallback cb = new ConfigSelectionCallback(self6);
                    if (self6.viewListener != null) {
                        OptionDialogFragment d5 = OptionDialogFragment.newInstance(R.string.select_tip_title, msg, R.string.menu_config, false, false);
                        d5.show(self6.viewListener.getFragmentManager(), "tip_dialog");
                        d5.callback = cb;
                    }
                } else {
                    Log.e("MapCustomView", "currentEditConfig is null");
                }
                break;
            }

            case 8: {
                MapMarkerView self7 = this.view;
                // Unlike mode 6, this checks the list before the details and never dismisses the
                // view.
                if (self7.listPanel.getVisibility() == View.VISIBLE) {
                    self7.hideList();
                } else if (self7.detailPanel.getVisibility() == View.VISIBLE) {
                    self7.hideDetails();
                }
                break;
            }

            // ── Icon picker ────────────────────────────────────────────────────
            case 9: {
                MapMarkerView self11 = this.view;
                if (self11.viewListener == null) {
                    Log.e("MapCustomView", "fragmentListener is null, cannot show icon picker");
                } else {
                    IconPickerFragment picker = new IconPickerFragment();
                    // The picker reports its choice through a ConfigSelectionCallback, whose
                    // onValue binds the entry at the picked index.
                    picker.markerView = new ConfigSelectionCallback(self11);
                    picker.show(self11.viewListener.getFragmentManager(), "icon_dialog");
                }
                break;
            }

            case 10: {
                MapMarkerView self8 = this.view;
                // showingDetails switches between the night style and the default style, and also
                // drives preferQuality and the zoom-in icon tint.
                self8.showingDetails = !self8.showingDetails;
                OfflineMapManager mc = self8.mapController;
                if (mc != null) {
                    String newStyle = self8.showingDetails
                            ? "asset://style_night.json" : "asset://style.json";
                    final Set offlineMapsSnap = mc.offlineMaps;
                    final MapLibreMap libreMap = mc.mapLibreMap;
                    // The camera is read before setStyle so the load callback can restore it; with
                    // no camera the zoom falls back to 6.8 and the position to null.
                    final CameraPosition savedCamera =
                            libreMap != null ? libreMap.getCameraPosition() : null;
                    final LatLng savedPos =
                            savedCamera != null ? savedCamera.target : null;
                    final double savedZoom =
                            savedCamera != null ? savedCamera.zoom : 6.8;
                    // Copy the set before it is cleared
                    final List savedLayers =
                            new ArrayList<>(offlineMapsSnap);
                    // preferQuality is true only when the night style is being loaded.
                    mc.preferQuality = newStyle.equals("asset://style_night.json");
                    // The shared set is emptied here, and savedLayers keeps a copy of it for the
                    // load callback.
                    offlineMapsSnap.clear();
                    // Without a map the set is still cleared, but no style is loaded.
                    if (libreMap != null) {
                        libreMap.setStyle(newStyle, new OfflineStyleLoadedCallback(mc, savedLayers, savedPos, savedZoom));
                    }
                    // Update icon tint to reflect new state
                    self8.tintIcon(self8.zoomInButton, self8.showingDetails);
                }
                break;
            }

            case 0: {
                MapMarkerView self9 = this.view;
                // Recenters the map through the view's static helper.
                MapMarkerView.centerOnLocation(self9);
                break;
            }

            // ── Sort mode ──────────────────────────────────────────────────────
            case 11: {
                // Switches the list's sort order through the view's static helper.
                MapMarkerView.toggleSort(this.view);
                break;
            }

            default: {
                // Any mode outside 0 to 11 toggles the list panel.
                MapMarkerView.toggleList(this.view);
                break;
            }
        }
    }

}
