package app.device;

import app.map.view.ActionCallbackSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of the PacketConsumers that receive every UDP datagram from the sonar device (see
 * UdpRelayHandler). The (target, kind) constructor serves the callback roles other screens build
 * (3 recording delete confirm, 4 LiveMini down range, 5 CustomCombo insets).
 */
public final class ActivityRegistry implements ActionCallbackSource {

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
}
