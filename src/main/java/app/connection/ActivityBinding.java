package app.connection;

import androidx.constraintlayout.widget.ConstraintLayout;

import databinding.OptionsBarBinding;
import io.netty.channel.nio.NioEventLoopGroup;
import widgets.LenDecoder;

/**
 * Holds the UDP data socket on port 15850 (bound by UdpRelayHandler.bindDataSocket). Sonar
 * devices send their data datagrams there, a master's relays reach its slaves there, and
 * UdpRelayHandler writes its relays through it.
 */
public final class ActivityBinding {

    public static volatile ActivityBinding instance;

    // The bound NioDatagramChannel.
    public Object channel;
    public NioEventLoopGroup group;

    // View role: the AIO combo screen's binding (root layout, options bar, status panel).
    public ConstraintLayout root;
    public OptionsBarBinding options;
    public LenDecoder lenDecoder;
    public LenDecoder statusPanel;

    public ActivityBinding() {
    }

    public ActivityBinding(ConstraintLayout root, OptionsBarBinding options, LenDecoder lenDecoder) {
        this.root = root;
        this.options = options;
        this.lenDecoder = statusPanel = lenDecoder;
    }
}
