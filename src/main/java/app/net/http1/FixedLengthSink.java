/*
 * Passes a request body straight to the exchange's buffered sink with no framing. A write after
 * close throws, and a flush after close does nothing. Close detaches the forwarding timeout and
 * sets the exchange state to 3.
 */
package app.net.http1;

import app.net.io.BufferedStreamSink;
import app.net.io.DataBuffer;
import app.net.io.ScopedTimeout;
import app.net.io.StreamSink;
import app.net.io.TimeoutPolicy;

public final class FixedLengthSink implements StreamSink {
    public final FlagHolder exchange;
    public final ScopedTimeout forwardingTimeout;

    public boolean closed;

    public FixedLengthSink(FlagHolder exchange) {
        this.exchange = exchange;
        this.forwardingTimeout = new ScopedTimeout(((BufferedStreamSink) exchange.sink).timeout());
    }

    @Override
    public final void flush() {
        if (closed) return;
        ((BufferedStreamSink) exchange.sink).flush();
    }

    @Override
    public final void write(DataBuffer source, long byteCount) {
        if (closed) throw new IllegalStateException("closed");
        long size = source.size;
        // Rejects a negative count or a count larger than the bytes held in source; with 10 bytes
        // in source, a byteCount of 11 throws.
        if (byteCount < 0L || 0L > size || size < byteCount) {
            throw new ArrayIndexOutOfBoundsException();
        }
        ((BufferedStreamSink) exchange.sink).write(source, byteCount);
    }

    @Override
    public final void close() {
        if (closed) return;
        closed = true;

        // NONE is swapped in before the old policy is cleared, so timeout() on this sink stops
        // forwarding to the underlying sink's policy.
        TimeoutPolicy delegate = forwardingTimeout.delegate;
        forwardingTimeout.delegate = TimeoutPolicy.NONE;
        delegate.clearDeadline();
        delegate.clearTimeout();

        exchange.state = 3;
    }

    @Override
    public final TimeoutPolicy timeout() {
        return forwardingTimeout;
    }
}
