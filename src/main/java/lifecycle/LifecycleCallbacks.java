/*
 * Tracks the front activity through lifecycle callbacks. Both App fields are set together on
 * resume and cleared separately on destroy. Only onActivityResumed and onActivityDestroyed act;
 * the rest are empty.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import base.HostActivity;

import com.caltelio.common.base.App;

/**
 * Keeps App.sharedComponent and App.currentActivity on the screen in front: set when a
 * HostActivity resumes, cleared when that activity is destroyed.
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Other activities leave both fields unchanged.
        if (activity instanceof HostActivity) {
            App.sharedComponent = (HostActivity) activity;
            App.currentActivity = (HostActivity) activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The identity check matters when a newer HostActivity resumed before an older one is
        // destroyed. Only the matching reference is cleared, so the newer activity stays recorded.
        if (App.sharedComponent == activity) {
            App.sharedComponent = null;
        }
        if (App.currentActivity == activity) {
            App.currentActivity = null;
        }
    }
}
