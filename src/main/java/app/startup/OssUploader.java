/*
 * Fetches one object from OSS storage through a single shared instance, and a static flag turns
 * away further calls while it is set. The client is built on the first call with a plain-text
 * credential provider and an endpoint read from a system property, then reused for later calls.
 * Each request builds its object key from the marker and callback. It also asks for CRC64 checking
 * and attaches progress and completion handlers that both receive the callback string.
 */
package app.startup;

import app.sonar.binding.EventPoster;
import app.util.UploadProgressListener;
import app.net.http1.UploadCallback;

import com.caltelio.common.base.App;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.OSSRequest;

import java.io.File;

public final class OssUploader {
    public static OssUploader instance;
    public static boolean uploading;
    public int lastStatus;
    public OSSClient client;

    /**
     * The first call creates the instance with lastStatus set to -1, and later calls return that
     * same object.
     */
    public static OssUploader getInstance() {
        if (instance == null) {
            OssUploader uploader = new OssUploader();
            uploader.lastStatus = -1;
            instance = uploader;
        }
        return instance;
    }

    public final void download(String marker, String callback, long maxKeys) {
        // The flag is set before any other work, so a second call made during this one also
        // returns without sending a request.
        if (uploading) {
            return;
        }
        uploading = true;
        // Creates the "dat" directory under the app's files directory when it is missing.
        File file = new File(App.appContext.getFilesDir(), "dat");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (client == null) {
            OSSPlainTextAKSKCredentialProvider oSSPlainTextAKSKCredentialProvider = new OSSPlainTextAKSKCredentialProvider(
                    android.support.v4.media.session.StringCodec.decode("L0NVADU7VYRa5lrXLzgQmieeVZXJbaRwJ3Ip56iMGJkC2Y0ArY5vScxq3km+XlH6"),
                    android.support.v4.media.session.StringCodec.decode("G+A8ovevpXI+WrYadCmAATv3KEphjsreh9UJmyIYqRrMdwmGgj6JfTUB1lkOGzsK"));
            // -Dsonar.oss.endpoint=http://127.0.0.1:<port> points downloads at a stand-in (tests).
            client = new OSSClient(App.appContext, System.getProperty("sonar.oss.endpoint", "https://storage.example"), oSSPlainTextAKSKCredentialProvider);
        }
        // lastStatus goes back to -1 before each request.
        lastStatus = -1;
        // The bucket name is fixed, and the object key is EventPoster.concat applied to marker and
        // callback.
        GetObjectRequest getObjectRequest = new GetObjectRequest("example-website", EventPoster.concat(marker, callback));
        getObjectRequest.setCRC64(OSSRequest.CRC64Config.YES);
        getObjectRequest.setProgressListener(new UploadProgressListener(this, callback));
        // asyncGetObject returns at once; the outcome reaches the UploadCallback, which holds the
        // callback string and maxKeys.
        client.asyncGetObject(getObjectRequest, new UploadCallback(callback, maxKeys));
    }
}
