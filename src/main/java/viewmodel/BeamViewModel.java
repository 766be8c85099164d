package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State that a sonar screen shares with its panes. The screens and panes name the same value in
 * several ways, so each group of fields below holds one LiveData.
 */
public class BeamViewModel extends ViewModel {

    /** Address (host key) of the device the pane shows. */
    public final MutableLiveData<String> clientId = new MutableLiveData<>();
    public final MutableLiveData<String> clientIdData = clientId;
    public final MutableLiveData<String> sessionKey = clientId;
    public final MutableLiveData<String> deviceAddressLiveData = clientId;

    /** View type (mode key) of the screen. */
    public final MutableLiveData<String> typeData = new MutableLiveData<>();
    public final MutableLiveData<String> liveType = typeData;
    public final MutableLiveData<String> modeKeyLiveData = typeData;

    /** Pause (record panel) flag of the screen. */
    public final MutableLiveData<Boolean> statusData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> beamLive = statusData;
    public final MutableLiveData<Boolean> rangeValue = statusData;

    /** Whether the panes' controls take input; false while an alert or record blinks. */
    public final MutableLiveData<Boolean> stateData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> status = stateData;
    public final MutableLiveData<Boolean> paramsLive = stateData;
    public final MutableLiveData<Boolean> gainValue = stateData;

    /** Set when the settings popup is shown over the panes. */
    public final MutableLiveData<Boolean> eventData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> popupVisible = eventData;

    /** Image resolution of the current device. */
    public final MutableLiveData<Integer> resolution = new MutableLiveData<>();
    public final MutableLiveData<Integer> updateEvent = resolution;

    public final void setRecording(boolean value) {
        statusData.setValue(value);
    }

    public final void setPanelShown(boolean value) {
        setRecording(value);
    }

    public final void setControlsEnabled(boolean value) {
        stateData.setValue(value);
    }

    public final void markIdle(boolean value) {
        setControlsEnabled(value);
    }

    public final void setInputEnabled(boolean value) {
        setControlsEnabled(value);
    }

    public final void setBlinking(boolean value) {
        setControlsEnabled(value);
    }

    public final void setRecordStopped(boolean value) {
        setControlsEnabled(value);
    }
}
