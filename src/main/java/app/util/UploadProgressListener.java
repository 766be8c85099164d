package app.util;

import app.startup.OssUploader;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.caltelio.common.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Reports an OssUploader download's progress as event 8001 with the percentage, once per change
 * (the uploader's lastStatus holds the last one posted; it starts at -1 for each request).
 */
public final class UploadProgressListener implements OSSProgressCallback<GetObjectRequest> {
    public final OssUploader uploader;
    public final String fileName;

    public UploadProgressListener(OssUploader uploader, String fileName) {
        this.uploader = uploader;
        this.fileName = fileName;
    }

    @Override
    public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
        int percent = totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0;
        if (percent != uploader.lastStatus) {
            uploader.lastStatus = percent;
            EventBus.getDefault().post(new MessageEvent(8001, percent));
        }
    }
}
