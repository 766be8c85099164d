/*
 * Reacts to observed value changes for several screens, with the kind choosing the owner and the
 * behaviour. Kinds 0 and 1 take a Boolean pause flag, store it on the owner, and then stop or
 * restart data flow. Depending on the mode, that flow comes from offline or simulated playback or
 * from live transmission. Kind 2 shows an angle label for an Integer, and the default highlights
 * two range views when a Boolean turns false. Each cast assumes the observed value type matches
 * the kind; a mismatch fails with ClassCastException.
 */
package app.ui.listeners;

import android.os.Handler;

import androidx.lifecycle.Observer;

import app.live.LiveMiniFragment;
import app.live.RecordPresenter;
import app.live.sensor.FpgaConfigWriter;
import app.sonar.ui.UnitUtils;
import app.sonar2.SonarFileReader;
import com.caltelio.common.widget.ZoomOptView;
import com.caltelio.live.view.ui.LiveCombActivity;
import G2.DateFormatter;
import location.GpsLocationManager;

public final class ObserverDispatcher implements Observer {
    // Selects which of the observers this instance acts as.
    public final int kind;
    /**
     * The owner is cast to a different type for each kind in onChanged.
     */
    public final Object target;

    public ObserverDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        int i = this.kind;
        Object owner = this.target;
        switch (i) {
            case 0:
                SingleBeamContentFragment singleBeamContentFragment = (SingleBeamContentFragment) owner;
                GpsLocationManager gpsLocationManager = singleBeamContentFragment.frameTimer;
                Boolean bool = (Boolean) value;
                // The flag is stored before acting, so other code that reads paused, such as the
                // tick consumer that resends TX start, sees the new state.
                singleBeamContentFragment.paused = bool.booleanValue();
                if (bool.booleanValue()) {
                    // Pausing offline stops the location-driven timer by marking it failed,
                    // clearing running and dropping all pending handler messages; pausing online
                    // sends a disable command for this client.
                    if (DateFormatter.isOfflineMode()) {
                        gpsLocationManager.hasFailed = true;
                        gpsLocationManager.running = false;
                        ((Handler) gpsLocationManager.systemService).removeCallbacksAndMessages(null);
                        return;
                    } else {
                        String str = singleBeamContentFragment.clientId;
                        singleBeamContentFragment.getLiveService().sendTxDisEnable(str);
                        return;
                    }
                }
                // Resuming online sends TX start again; resuming offline restarts the timer only
                // if a pause had marked it failed.
                if (!DateFormatter.isOfflineMode()) {
                    singleBeamContentFragment.getLiveService().sendTxStart(singleBeamContentFragment.clientId);
                    return;
                } else if (gpsLocationManager.hasFailed) {
                    gpsLocationManager.resume();
                    return;
                } else {
                    return;
                }
            case 1:
                RecordPresenter recordPresenter = (RecordPresenter) owner;
                recordPresenter.paused = ((Boolean) value).booleanValue();
                // Outside the simulator, pausing stops the live feed and writes the device mode
                // for the current type, while unpausing clears the paused display and restarts
                // live.
                if (!recordPresenter.globalConfig.getSimulator()) {
                    if (!recordPresenter.paused) {
                        recordPresenter.showPaused(false);
                        recordPresenter.startLive();
                        return;
                    } else {
                        recordPresenter.stopLive();
                        FpgaConfigWriter.writeModeForType(recordPresenter.modeKey, recordPresenter.deviceAddress);
                        return;
                    }
                } else if (!recordPresenter.paused) {
                    SonarFileReader sonarFileReader = recordPresenter.sonarReader;
                    // Simulator playback resumes at readIndex modulo frameCount, so a read index
                    // past the end wraps around: 12 with 10 frames resumes at frame 2.
                    recordPresenter.playFrom(sonarFileReader.readIndex % sonarFileReader.frameCount);
                    return;
                } else {
                    // Pausing the simulator drops every pending playback message rather than
                    // resetting the reader's position.
                    recordPresenter.playbackHandler.removeCallbacksAndMessages((Object) null);
                    return;
                }
            case 2:
                LiveCombActivity liveCombActivity = (LiveCombActivity) owner;
                liveCombActivity.resolutionText.setText(UnitUtils.getAngleLabel(((Integer) value).intValue()));
                return;
            default:
                LiveMiniFragment liveMiniFragment = (LiveMiniFragment) owner;
                Boolean enabled = (Boolean) value;
                ZoomOptView zoomOptView = liveMiniFragment.downRangeView;
                // Both range views must exist. The highlight is the inverse of the value, so true
                // clears it and false sets it.
                if (zoomOptView != null && liveMiniFragment.forwardRangeView != null) {
                    zoomOptView.setHighlight(2131820931, !enabled.booleanValue());
                    liveMiniFragment.forwardRangeView.setHighlight(2131820931, !enabled.booleanValue());
                    return;
                }
                return;
        }
    }
}
