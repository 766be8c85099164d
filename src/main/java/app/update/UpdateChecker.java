package app.update;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.media.session.StringCodec;

import com.caltelio.common.base.App;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;

import app.update2.VersionCheckListener;

public final class UpdateChecker {
    public static UpdateChecker instance;
    public Object client;

    public boolean enabled;

    public UpdateChecker() {
    }

    /**
     * Created lazily without locking; enabled starts false.
     */
    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
            instance.enabled = false;
        }
        return instance;
    }

    /**
     * Requests the metadata of the published APK and hands the installed version code to the listener.
     */
    public void checkUpdate(boolean manual) {
        // The client is built on the first call and reused afterwards.
        if ((OSSClient) client == null) {
            client = new OSSClient(App.instance, "https://hub.example", new OSSPlainTextAKSKCredentialProvider(
                    StringCodec.decode("L0NVADU7VYRa5lrXLzgQmieeVZXJbaRwJ3Ip56iMGJkC2Y0ArY5vScxq3km+XlH6"),
                    StringCodec.decode("G+A8ovevpXI+WrYadCmAATv3KEphjsreh9UJmyIYqRrMdwmGgj6JfTUB1lkOGzsK")));
        }

        // Stays 0 if the package lookup fails; the listener is still called with that value.
        int currentVersionCode = 0;
        try {
            PackageInfo pi = App.instance.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(App.instance.getPackageName(), 0);
            currentVersionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }

        ((OSSClient) client).asyncHeadObject(new HeadObjectRequest("caltelio-website", "app/apk/CaltelioSonar.apk"),
                new VersionCheckListener(this, currentVersionCode, manual));
    }

    public boolean isEnabled() {
        return enabled;
    }
}
