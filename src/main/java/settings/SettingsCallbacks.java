package settings;

import android.util.Log;

import androidx.profileinstaller.ProfileInstallReceiver;

import com.caltelio.common.model.MessageEvent;
import com.caltelio.sonar.R;
import com.caltelio.sonar.view.ui.SettingDetailActivity;

import java.util.LinkedHashMap;

import app.live.LiveMiniFragment;
import app.map.view.ActionCallbackSource;
import app.map.view.ProgressDialogFragment;
import app.startup.OssUploader;
import install.AppInstallHelper;
import config.ConfigCache;
import org.greenrobot.eventbus.EventBus;
import listeners.FloatCallback;
import androidx.profileinstaller.ProfileInstaller;

/**
 * One object serving several callback roles. The interface method that is called decides what
 * target must be, and kind only picks the branch inside onValue.
 */
public final class SettingsCallbacks implements FloatCallback, ActionCallbackSource, ProfileInstaller.DiagnosticsCallback {
    public final int kind;
    public final Object target;

    public SettingsCallbacks(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public SettingsCallbacks() {
        this.kind = 6;
        // Access-ordered map
        this.target = new LinkedHashMap(0, 0.75f, true);
    }

    @Override
    public final void onAction() {
        // Target must be a SettingDetailActivity. The dialog is shown before the download starts.
        ProgressDialogFragment.newInstance(R.string.update_firmware_for_app_2, 0).show(((SettingDetailActivity) this.target).t(), "dialog");
        if (AppInstallHelper.instance == null) {
            AppInstallHelper.instance = new AppInstallHelper(14);
        }
        AppInstallHelper.instance.getClass();
        OssUploader.getInstance().download("app/apk/", "CaltelioSonar.apk", -1L);
    }

    @Override
    public final void onDiagnosticReceived(int code, Object data) {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Target must be a ProfileInstallReceiver, and its result code is set to resultCode whatever
     * the value. Code 9 and unknown codes log an empty string.
     */
    @Override
    public final void onResultReceived(int resultCode, Object result) {
        String str;
        switch (resultCode) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 9:
            default:
                str = "";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // For codes 6 to 8 the result is cast to Throwable, so callers must pass an exception or
        // null with them.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", str, (Throwable) result);
        } else {
            Log.d("ProfileInstaller", str);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(resultCode);
    }

    @Override
    public final void onValue(float value) {
        switch (this.kind) {
            // Kind 0 shows the value as a whole percentage, so 42.6 becomes "43%".
            case 0:
                ((MultiOptionHolder) this.target).valueText.setText(String.format("%.0f", value) + "%");
                return;
            default:
                // Any other kind stores the vertical scale and persists the forward config. It
                // then posts event 7006 before 7005 with the same key.
                LiveMiniFragment liveMiniFragment = (LiveMiniFragment) this.target;
                liveMiniFragment.forwardConfig.setVscale(value);
                ConfigCache.getInstance().save(liveMiniFragment.forwardConfig);
                EventBus.getDefault().post(new MessageEvent(7006, "KEY_LIVEMINI_FORWARD"));
                EventBus.getDefault().post(new MessageEvent(7005, "KEY_LIVEMINI_FORWARD"));
                return;
        }
    }
}
