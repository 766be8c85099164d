package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltelio.common.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered by App for the system language change. Posts event 1004, on which the settings tab
 * picks the units that go with the new language and converts the stored configs.
 */
public class LocaleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            EventBus.getDefault().post(new MessageEvent(1004));
        }
    }
}
