package listener;

import java.util.Locale;

import listeners.FloatCallback;
import settings.SwitchViewHolder;

/**
 * Shows the grid-brightness slider's value as a percentage in its row's value text.
 */
public final class UploadProgressListener implements FloatCallback {
    public final SwitchViewHolder holder;

    public UploadProgressListener(SwitchViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onValue(float value) {
        holder.valueText.setText(String.format(Locale.US, "%.0f%%", value));
    }
}
