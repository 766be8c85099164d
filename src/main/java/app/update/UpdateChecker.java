/*
 * Provides a lazily created shared instance that checks for a newer published APK and answers a
 * text-direction question. checkUpdate builds an OSS client once, reads the installed version
 * code, and starts an asynchronous HEAD request for a fixed bucket and object.
 * VersionCheckListener receives this instance, the version code and the manual flag. The second
 * constructor lets client hold any object and presets enabled; isRightToLeft uses client only as a
 * null check and enabled as its fallback answer.
 */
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

    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
            // The shared instance starts with enabled false, so isEnabled reports false until it
            // is changed.
            instance.enabled = false;
        }
        return instance;
    }

    /**
     * Requests the metadata of the published APK and hands the installed version code to the listener.
     */
    public void checkUpdate(boolean manual) {
        // The client is created only on the first check and reused by later calls. A non-null
        // client that is not an OSSClient makes this cast throw.
        if ((OSSClient) client == null) {
            // -Dsonar.oss.update.endpoint=http://127.0.0.1:<port> points the check at a stand-in (tests).
            client = new OSSClient(App.instance, System.getProperty("sonar.oss.update.endpoint", "https://hub.example"), new OSSPlainTextAKSKCredentialProvider(
                    StringCodec.decode("L0NVADU7VYRa5lrXLzgQmieeVZXJbaRwJ3Ip56iMGJkC2Y0ArY5vScxq3km+XlH6"),
                    StringCodec.decode("G+A8ovevpXI+WrYadCmAATv3KEphjsreh9UJmyIYqRrMdwmGgj6JfTUB1lkOGzsK")));
        }

        // Stays 0 when the package lookup throws NameNotFoundException, and 0 is then passed to
        // the listener.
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

    /**
     * Returns true if the first strongly directional character within count is right-to-left;
     * falls back to the default when none is found.
     */
    public boolean isRightToLeft(CharSequence charSequence, int count) {
        // count must lie between 0 and the sequence length; if it does not, or the sequence is
        // null, IllegalArgumentException is thrown.
        if (charSequence != null && count >= 0 && charSequence.length() - count >= 0) {
            Object algorithm = client;
            if (algorithm == null) {
                return isEnabled();
            }

            // State 2 means nothing decisive has been seen yet, 1 means left-to-right, 0 means
            // right-to-left; the loop stops at the first decisive character.
            int state = 2;
            for (int index = 0; index < count && state == 2; index++) {
                byte directionality = Character.getDirectionality(charSequence.charAt(index));

                // Codes 1 and 2 and the embedding or override codes 16 and 17 give right-to-left;
                // code 0 and codes 14 and 15 fall through to left-to-right; all other codes keep
                // scanning. Example: a digit followed by a Hebrew letter yields state 0 and
                // returns true.
                if (directionality != 0) {
                    if (directionality != 1 && directionality != 2) {
                        switch (directionality) {
                            default:
                                state = 2;
                                continue;
                            case 14:
                            case 15:
                                break;
                            case 16:
                            case 17:
                                state = 0;
                                continue;
                        }
                    } else {
                        state = 0;
                        continue;
                    }
                }
                state = 1;
            }

            if (state != 0) {
                return state == 1 ? false : isEnabled();
            }

            return true;

        } else {
            throw new IllegalArgumentException();
        }
    }

    public UpdateChecker(Object mc, boolean enabled) {
        this.client = mc;
        this.enabled = enabled;
    }
}
