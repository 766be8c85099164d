package settings;

import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;

import androidx.profileinstaller.ProfileInstallReceiver;

import com.caltelio.common.model.MessageEvent;
import com.caltelio.sonar.R;
import com.caltelio.sonar.view.ui.SettingDetailActivity;

import java.util.ArrayList;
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
/* Dead-role imports (the menu-hover role below).
import m.e_2;
import m.f_2;
import m.g_2;
import m.m_2;
import m.o_2;
*/

/**
 * One object serving several callback roles. The interface method that is called decides what
 * target must be, and kind only picks the branch inside onValueChanged.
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

    /* Dead role, kept as written: appcompat's cascading-menu hover (CascadingMenuPopup is
       package-private in the served appcompat), never constructed in the app.
    @Override
    public final void c(m_2 menu, o_2 item) {
        g_2 popup = (g_2) this.target;
        // A null token drops every pending callback and message, not only the ones posted for this
        // menu.
        popup.k.removeCallbacksAndMessages(null);
        ArrayList arrayList = popup.m_3;
        int index = -1;
        int i = 0;
        while (true) {
            if (i >= arrayList.size()) {
                break;
            }
            // Entries are matched by reference to the menu, not by equals.
            if (menu == ((f_2) arrayList.get(i)).b) {
                index = i;
                break;
            }
            i++;
        }
        // With no matching entry the queue stays cleared and nothing is posted.
        if (index == -1) {
            return;
        }
        // Post the following entry (or null at the end) after a short delay
        int nextIndex = index + 1;
        // The menu is the message token, so e() can cancel this post with
        // removeCallbacksAndMessages(menu).
        popup.k.postAtTime(new e_2(this, nextIndex < arrayList.size() ? (f_2) arrayList.get(nextIndex) : null, item, menu), menu, SystemClock.uptimeMillis() + 200);
    }
    */

    @Override
    public final void onDiagnosticReceived(int code, Object data) {
        String str;
        switch (code) {
            case ProfileInstaller.DIAGNOSTIC_CURRENT_PROFILE_EXISTS:
                str = "DIAGNOSTIC_CURRENT_PROFILE_EXISTS";
                break;
            case ProfileInstaller.DIAGNOSTIC_CURRENT_PROFILE_DOES_NOT_EXIST:
                str = "DIAGNOSTIC_CURRENT_PROFILE_DOES_NOT_EXIST";
                break;
            case ProfileInstaller.DIAGNOSTIC_REF_PROFILE_EXISTS:
                str = "DIAGNOSTIC_REF_PROFILE_EXISTS";
                break;
            case ProfileInstaller.DIAGNOSTIC_REF_PROFILE_DOES_NOT_EXIST:
                str = "DIAGNOSTIC_REF_PROFILE_DOES_NOT_EXIST";
                break;
            case ProfileInstaller.DIAGNOSTIC_PROFILE_IS_COMPRESSED:
                str = "DIAGNOSTIC_PROFILE_IS_COMPRESSED";
                break;
            default:
                str = "";
                break;
        }
        Log.d("ProfileInstaller", str);
    }

    /* Dead role (menu hover, see above).
    @Override
    public final void e(m_2 menu, MenuItem menuItem) {
        ((g_2) this.target).k.removeCallbacksAndMessages(menu);
    }
    */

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
