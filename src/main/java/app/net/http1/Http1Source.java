/*
 * Serves as the base for HTTP/1.1 response body sources. Reads are forwarded to the exchange's raw
 * source, and the class owns a ScopedTimeout over that source's policy. An IOException from a read
 * cancels the connection and detaches the timeout before it is rethrown. Subclasses call
 * detachTimeout once the body is finished.
 */
package app.net.http1;

import app.net.connection.Connection;
import app.net.io.DataBuffer;
import app.net.io.RawSource;
import app.net.io.ScopedTimeout;
import app.net.io.StreamSource;
import app.net.io.TimeoutPolicy;

import java.io.IOException;

public abstract class Http1Source implements StreamSource {
    public final FlagHolder exchange;
    public final ScopedTimeout forwardingTimeout;

    public boolean closed;

    public Http1Source(FlagHolder exchange) {
        this.exchange = exchange;
        this.forwardingTimeout = new ScopedTimeout(((RawSource) exchange.source).timeout());
    }

    @Override
    public long read(DataBuffer sink, long byteCount) {
        try {
            return ((RawSource) exchange.source).read(sink, byteCount);
        } catch (Exception e) {
            // The source may throw an IOException without declaring it
            if (e instanceof IOException) {
                ((Connection) exchange.canceler).cancel();
                detachTimeout();
            }
            throw e;
        }
    }

    public final void detachTimeout() {
        if (exchange.state == 6) return;
        // detachTimeout expects state 5, returns quietly at 6 and throws for any other state, so
        // the timeout is cleared at most once per exchange.
        if (exchange.state != 5) throw new IllegalStateException("state: " + exchange.state);

        TimeoutPolicy delegate = forwardingTimeout.delegate;
        forwardingTimeout.delegate = TimeoutPolicy.NONE;
        delegate.clearDeadline();
        delegate.clearTimeout();

        exchange.state = 6;
    }

    @Override
    public final TimeoutPolicy timeout() {
        return forwardingTimeout;
    }
}
