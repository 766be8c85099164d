/*
 * Tears down a SonarBase when the observed lifecycle is destroyed; every other callback is empty.
 */
package app.sonar4;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public final class ViewLifecycleObserver implements DefaultLifecycleObserver {

    public final SonarBase owner;

    public ViewLifecycleObserver(final SonarBase base) {
        this.owner = base;
    }

    @Override
    public final void onCreate(final LifecycleOwner lifecycleOwner) {}

    @Override
    public final void onStart(final LifecycleOwner lifecycleOwner) {}

    @Override
    public final void onResume(final LifecycleOwner lifecycleOwner) {}

    @Override
    public final void onPause(final LifecycleOwner lifecycleOwner) {}

    @Override
    public final void onDestroy(final LifecycleOwner lifecycleOwner) {
        final SonarBase base = this.owner;
        // Clears the active flag, then offers null to the sample sink's queue.
        base.active = false;
        base.getSession().sampleSink.queue.offer(null, false);
        // The fragment is read before owner is nulled below, so base.listener can still be removed
        // from its lifecycle.
        final Fragment fragment = base.owner;
        if (fragment != null) {
            final Lifecycle lifecycle = fragment.getLifecycle();
            if (lifecycle != null) {
                lifecycle.removeObserver(base.listener);
            }
        }
        // Drops the fragment reference so the base no longer holds it after destruction.
        base.owner = null;
    }

    @Override
    public final void onStop(final LifecycleOwner lifecycleOwner) {}
}
