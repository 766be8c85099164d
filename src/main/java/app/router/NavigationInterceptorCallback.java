/*
 * Constructed with the router, request code, caller's callback and the postcard that began the
 * chain, so either outcome of the interceptor chain is reported against that navigation.
 * onContinue starts it through ConnectTask.startNavigation, while onInterrupt notifies the
 * callback and then logs the cause.
 */
package app.router;

import com.alibaba.android.arouter.exception.HandlerException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;

/**
 * Result of the interceptor chain for ARouterHelper.navigate: continue starts the navigation,
 * an interruption is handed to the caller's callback.
 */
public class NavigationInterceptorCallback implements InterceptorCallback {
    private final ConnectTask router;
    private final int requestCode;
    private final NavigationCallback callback;
    private final Postcard postcard;

    public NavigationInterceptorCallback(ConnectTask router, int requestCode, NavigationCallback callback, Postcard postcard) {
        this.router = router;
        this.requestCode = requestCode;
        this.callback = callback;
        this.postcard = postcard;
    }

    @Override
    public void onContinue(Postcard postcard) {
        // Uses the postcard the chain passes in rather than the stored one, so changes
        // interceptors made to it reach the navigation.
        router.startNavigation(postcard, requestCode, callback);
    }

    @Override
    public void onInterrupt(Throwable exception) {
        // The callback is optional; when it is null the interruption is only logged.
        if (callback != null) {
            callback.onInterrupt(postcard);
        }
        // A null exception is logged as the text "null".
        ConnectTask.logger.info("ARouter::", "Navigation failed, termination by interceptor : " + (exception == null ? null : exception.getMessage()));
    }
}
