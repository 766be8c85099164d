/*
 * Routes clicks for several unrelated views through one listener: the kind picks the action, and
 * the two Object fields carry its targets, cast per kind. Kind 0 toggles pause and play of the
 * combined sonar screen, stopping either location-driven playback or the network sonar feed
 * depending on offline mode. Kind 1 runs a callback and hides the clicked button, and kind 2
 * applies an icon choice to the icon picker. Any other kind shows a helper for a list item,
 * passing its view and a string.
 */
package app.ui.listeners;

import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import app.connection.ActivityBinding;
import app.sonar.binding.EventPoster;
import app.map.view.IconPickerFragment;
import settings.ImageItemHolder;
import settings.EnhanceViewHolder;
import settings.SettingsAdapter2;
import databinding.OptionsBarBinding;
import com.caltelio.aio.view.ui.AioCombActivity;
import location.GpsLocationManager;
import app.sonar4.SonarBase;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public ClickDispatcher(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object second = this.second;
        Object first = this.first;
        switch (i) {
            case 0:
                AioCombActivity aioCombActivity = (AioCombActivity) first;
                AioCombFragment combPageFragment = (AioCombFragment) second;
                GpsLocationManager locationManager = combPageFragment.fileLoader;
                // autoStart true means the screen is playing, so this click pauses. Offline, the
                // location manager is marked failed, stopped, and its handler's pending callbacks
                // are cleared; online, the network feed is paused.
                if (aioCombActivity.autoStart) {
                    if (EventPoster.isOffline()) {
                        locationManager.hasFailed = true;
                        locationManager.running = false;
                        ((Handler) locationManager.systemService).removeCallbacksAndMessages((Object) null);
                    } else {
                        SonarBase sonarBase = combPageFragment.networkManager;
                        sonarBase.setPaused(true);
                    }
                } else if (EventPoster.isOffline()) {
                    if (locationManager.hasFailed) {
                        locationManager.resume();
                    }
                } else {
                    SonarBase sonarBase2 = combPageFragment.networkManager;
                    sonarBase2.setPaused(false);
                }
                ActivityBinding activityBinding = aioCombActivity.binding;
                View playButton = (ImageButton) ((OptionsBarBinding) activityBinding.options).extras;
                boolean playing = aioCombActivity.autoStart;
                // The background is chosen from the state before the toggle, and only then is
                // autoStart flipped, so each click alternates both together.
                playButton.setBackgroundResource(playing ? 2131165342 : 2131165341);
                aioCombActivity.autoStart ^= true;
                return;
            case 1:
                RenderRequester iconPickerDialog = (RenderRequester) first;
                View button = (ImageButton) second;
                iconPickerDialog.invoke();
                // 8 is View.GONE, so the button is hidden after the callback runs and no longer
                // takes layout space.
                button.setVisibility(8);
                return;
            case 2:
                ImageItemHolder imageItemHolder = (ImageItemHolder) first;
                String str = (String) second;
                ActivityCallbacks connectTask = (ActivityCallbacks) imageItemHolder.adapter.listener;
                // Without a listener on the adapter, the click does nothing.
                if (connectTask != null) {
                    IconPickerFragment iconPickerFragment = (IconPickerFragment) connectTask.target;
                    iconPickerFragment.selectedIconName = str;
                    SettingsAdapter2 settingsAdapter2 = iconPickerFragment.iconAdapter;
                    // The adapter's category is set to the same name, and notifyDataSetChanged
                    // redraws every row under it before the preview is refreshed.
                    settingsAdapter2.category = str;
                    settingsAdapter2.notifyDataSetChanged();
                    iconPickerFragment.updatePreview();
                    return;
                }
                return;
            default:
                EnhanceViewHolder enhanceViewHolder = (EnhanceViewHolder) first;
                enhanceViewHolder.helper.show(enhanceViewHolder.itemView, (String) second);
                return;
        }
    }
}
