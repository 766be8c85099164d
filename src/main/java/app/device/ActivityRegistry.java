package app.device;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.live.LiveMiniFragment;
import app.map.view.ActionCallbackSource;
import listeners.FloatCallback;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of the PacketConsumers that receive every UDP datagram from the sonar device (see
 * UdpRelayHandler). The (target, kind) constructor serves the callback roles other screens build
 * (3 recording delete confirm, 4 LiveMini down range, 5 CustomCombo insets).
 */
public final class ActivityRegistry implements ActionCallbackSource, FloatCallback, OnApplyWindowInsetsListener {

    public static final ActivityRegistry instance = new ActivityRegistry(null, 0);

    /** Copy-on-write, so fragments may register while the UDP thread iterates. */
    public final CopyOnWriteArrayList<PacketConsumer> listeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<PacketConsumer> list = listeners;

    public final Object target;
    public final int kind;

    public ActivityRegistry(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public static ActivityRegistry getInstance() {
        return instance;
    }

    /** Kind 3: the delete-recording dialog was confirmed; the row's listener (target) deletes. */
    @Override
    public void onAction() {
        if (kind == 3) {
            ((ActionCallbackSource) target).onAction();
        }
    }

    /** Kind 4: the LiveMini down view's range control changed. */
    @Override
    public void onValue(float value) {
        ((LiveMiniFragment) target).setDownRange(value);
    }

    /** Kind 5: the custom-combo screen's content keeps clear of the system bars and cutout. */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(519);
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }
}
