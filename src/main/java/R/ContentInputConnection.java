/*
 * Turns rich content committed by an input method, such as an image given by content URI, into a
 * clip-based content payload and hands it to the host view through ContentDispatcher. The wrapped
 * connection only gets the call when the read permission cannot be obtained, or when the
 * dispatcher returns a remainder, meaning the host did not take the whole payload.
 */
package R;

import app.ui.listeners.ActivityCallbacks;

import app.device.ClipBuilder;

import app.sonar.ui.ViewBinder;
import app.sonar.ui.SonarMotionClassifierManager;

import content.ContentDispatcher;
import views.ContentInfoBuilder;
import views.ContentInfoCompatBuilder;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import widget.ContentHost;

public final class ContentInputConnection extends InputConnectionWrapper {
    public final ActivityCallbacks host;

    public ContentInputConnection(InputConnection inputConnection, ActivityCallbacks activityCallbacks) {
        // Passes false as the mutable flag, so the wrapped target stays fixed for this object's
        // life.
        super(inputConnection, false);
        this.host = activityCallbacks;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        SonarMotionClassifierManager sonarMotionClassifierManager;
        if (inputContentInfo == null) {
            sonarMotionClassifierManager = null;
        } else {
            sonarMotionClassifierManager = new SonarMotionClassifierManager(new ViewBinder(inputContentInfo));
        }
        // The callbacks' target must be a ContentHost, or every commit throws ClassCastException
        // here.
        ContentHost contentHost = (ContentHost) this.host.target;
        boolean z = false;
        // Bit 1 of the flags is the platform's request for read permission on the content URI. It
        // is requested before the host can read the URI; if the request fails, the unchanged
        // arguments go to the wrapped connection.
        if ((i & 1) != 0) {
            try {
                ((InputContentInfo) ((ViewBinder) sonarMotionClassifierManager.target).target).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return super.commitContent(inputContentInfo, i, bundle);
            }
        }
        Object obj = sonarMotionClassifierManager.target;
        InputContentInfo inputContentInfo2 = (InputContentInfo) ((ViewBinder) obj).target;
        Bundle extras = bundle;
        // With the permission bit set, the extras are copied rather than changed in place, and the
        // InputContentInfo is stored under a fixed key next to them.
        if ((i & 1) != 0) {
            if (bundle == null) {
                extras = new Bundle();
            } else {
                extras = new Bundle(bundle);
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo2);
        }
        // The clip holds the description and one item for the content URI; the link URI and extras
        // are set on the builder instead.
        ClipData clipData = new ClipData(inputContentInfo2.getDescription(), new ClipData.Item(inputContentInfo2.getContentUri()));
        ContentInfoBuilder clipBuilder;
        // From API 31 the platform builder is used; older releases fill the compat builder's
        // fields directly. Both use source value 2.
        if (Build.VERSION.SDK_INT >= 31) {
            clipBuilder = new ClipBuilder(clipData, 2);
        } else {
            ContentInfoCompatBuilder compatBuilder = new ContentInfoCompatBuilder();
            clipBuilder = compatBuilder;
            compatBuilder.clip = clipData;
            compatBuilder.source = 2;
        }
        clipBuilder.setLinkUri(inputContentInfo2.getLinkUri());
        clipBuilder.setExtras(extras);
        // A null result means the host consumed the payload, so the commit reports true. Otherwise
        // the original bundle, not the copied extras, is passed to the wrapped connection.
        if (ContentDispatcher.dispatch(contentHost, clipBuilder.build()) == null) {
            z = true;
        }
        if (z) {
            return true;
        }
        return super.commitContent(inputContentInfo, i, bundle);
    }
}
