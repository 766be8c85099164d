package app.net.http1;

import android.util.Log;

import app.startup.OssUploader;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.caltelio.common.base.App;
import com.caltelio.common.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.tukaani.xz.XZInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Completes an OssUploader download: the object is written to filesDir/dat/fileName, an .xz file
 * is unpacked to the name without .xz, and the result must have expectedSize bytes (-1: any size,
 * the app update). Posts 8005 when the file is ready (it closes the progress dialog), then 8009 when
 * it is the app update, ready to install, and 8006 on failure; the uploader is free again in every case.
 */
public final class UploadCallback implements OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
    public final String fileName;
    public final long expectedSize;

    public UploadCallback(String fileName, long expectedSize) {
        this.fileName = fileName;
        this.expectedSize = expectedSize;
    }

    @Override
    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
        File dir = new File(App.appContext.getFilesDir(), "dat");
        File file = new File(dir, fileName);
        boolean ok;
        try {
            try (InputStream in = result.getObjectContent()) {
                copy(in, file);
            }
            File data = file;
            if (fileName.endsWith(".xz")) {
                data = new File(dir, fileName.substring(0, fileName.length() - 3));
                try (InputStream in = new XZInputStream(new FileInputStream(file))) {
                    copy(in, data);
                }
                file.delete();
            }
            ok = expectedSize < 0 || data.length() == expectedSize;
            if (!ok) {
                Log.e("OssUploader", "size mismatch " + data.getName() + ": " + data.length() + " != " + expectedSize);
                data.delete();
            }
        } catch (IOException e) {
            Log.e("OssUploader", "download failed " + fileName + ": " + e.getMessage());
            ok = false;
        }
        OssUploader.uploading = false;
        EventBus.getDefault().post(new MessageEvent(ok ? 8005 : 8006));
        if (ok && expectedSize < 0) {
            EventBus.getDefault().post(new MessageEvent(8009));
        }
    }

    @Override
    public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
        Log.e("OssUploader", "download failed " + fileName + ": " + (clientException != null ? clientException.getMessage() : serviceException));
        OssUploader.uploading = false;
        EventBus.getDefault().post(new MessageEvent(8006));
    }

    private static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
