/*
 * Handles the result of an OSS head-object request carrying the published version code, compares
 * it with the installed versionCode and sets the UpdateChecker's enabled flag. When the remote
 * code is higher it posts event 8007 and, if cancelled is true, downloads a language-specific note
 * and posts it as event 8008; otherwise it may show a toast through ToastRunnable. The cancelled
 * flag gates each toast and the note download.
 */
package app.update2;

import app.sonar.binding.EventPoster;
import app.update.UpdateChecker;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.caltelio.common.base.App;
import com.caltelio.common.model.MessageEvent;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONObject;

public final class VersionCheckListener implements OSSCompletedCallback {
    public final Object target;
    public int versionCode;
    public boolean cancelled;

    public VersionCheckListener(UpdateChecker target, int versionCode, boolean cancelled) {
        this.target = target;
        this.versionCode = versionCode;
        this.cancelled = cancelled;
    }

    @Override
    public void onFailure(OSSRequest oSSRequest, ClientException clientException, ServiceException serviceException) {
        HeadObjectRequest headObjectRequest = (HeadObjectRequest) oSSRequest;
        Log.e("f", "asyncGetObject onFailure");
        UpdateChecker i = (UpdateChecker) target;
        i.enabled = false;
        if (!cancelled) {
            return;
        }

        // Service-side failures and client exceptions without a cause end here with no toast.
        if (clientException == null || clientException.getCause() == null) {
            return;
        }

        if (clientException.getCause().toString().contains("UnknownHostException")) {
            new Handler(Looper.getMainLooper()).post(new ToastRunnable(2131820640));
        }
    }

    @Override
    public void onSuccess(OSSRequest oSSRequest, OSSResult oSSResult) {
        HeadObjectRequest gr = (HeadObjectRequest) oSSRequest;
        HeadObjectResult i = (HeadObjectResult) oSSResult;
        boolean flag = cancelled;

        var ii = (UpdateChecker) target;

        // The remote code comes from the object's user metadata; a missing or empty value returns
        // without touching enabled, and a non-numeric one makes parseInt throw out of this method.
        String versionCodeAli = ((String) i.getMetadata().getUserMetadata().get("x-oss-meta-versioncode"));
        if (TextUtils.isEmpty(versionCodeAli)) {
            return;
        }

        // Only a strictly higher remote code counts: remote 42 against installed 41 enables the
        // update, while 41 against 41 falls through to the lower branch.
        if (Integer.parseInt(versionCodeAli) > versionCode) {
            ii.enabled = true;
            EventPoster.post(8007, org.greenrobot.eventbus.EventBus.getDefault());
            if (!flag) {
                return;
            }

            // Fallback text posted when the download or language lookup fails.
            String str = App.appContext.getString(2131820997);
            GetObjectRequest gr1 = new GetObjectRequest("caltelio-website", "app/apk/updateinfo.json");
            // The note object is fetched synchronously on the calling thread, and its lines are
            // joined without separators before JSON parsing.
            try (InputStream inputStream = ((OSSClient) ii.client).getObject(gr1).getObjectContent()) {
                StringBuilder stringBuilder = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                for (String ln; (ln = bufferedReader.readLine()) != null; ) {
                    stringBuilder.append(ln);
                }

                JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                // The JSON is keyed by language code such as en; a missing key keeps the fallback.
                String systemLanguage = Locale.getDefault().getLanguage();
                if (jsonObject.has(systemLanguage)) {
                    str = jsonObject.getString(systemLanguage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(8008, str));
            return;
        }

        // Not newer: disables the update and, only when cancelled is true, shows a toast.
        ii.enabled = false;
        if (!flag) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new ToastRunnable(2131820999));
    }
}
