package app.sonar4;

import androidx.fragment.app.J_2;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public final class ViewLifecycleObserver implements DefaultLifecycleObserver {

    public final SonarBase owner;

    public ViewLifecycleObserver(final SonarBase base) {
        this.owner = base;
    }

    @Override
    public final void a(final LifecycleOwner lifecycleOwner) {}

    @Override
    public final void b(final LifecycleOwner lifecycleOwner) {}

    @Override
    public final void e(final LifecycleOwner lifecycleOwner) {}

    @Override
    public final void i(final LifecycleOwner lifecycleOwner) {}

    /**
     * Marks the base inactive and pushes null into the sample queue. It then hands the listener to
     * the fragment's lifecycle.
     */
    @Override
    public final void l(final LifecycleOwner lifecycleOwner) {
        final SonarBase base = this.owner;
        base.active = false;
        base.getSession().sampleSink.queue.offer(null, false);
        final J_2 fragment = base.owner;
        if (fragment != null) {
            final Lifecycle lifecycle = fragment.getLifecycle();
            if (lifecycle != null) {
                lifecycle.b(base.listener);
            }
        }
        // Cleared last because the lifecycle call above needs the fragment. A repeat call then
        // skips the lifecycle step.
        base.owner = null;
    }

    @Override
    public final void p(final LifecycleOwner lifecycleOwner) {}
}
