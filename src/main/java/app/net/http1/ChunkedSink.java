/*
 * Frames a request body with HTTP/1.1 chunked transfer coding and writes it to the exchange's
 * buffered sink. Each nonempty write becomes its own chunk, and close writes the terminating zero
 * chunk. Timeouts are exposed through a ScopedTimeout that forwards to the underlying sink's
 * policy until close detaches it and sets the exchange state to 3.
 */
package app.net.http1;

import app.net.io.BufferedStreamSink;
import app.net.io.DataBuffer;
import app.net.io.ScopedTimeout;
import app.net.io.StreamSink;
import app.net.io.TimeoutPolicy;

public final class ChunkedSink implements StreamSink {
    public final FlagHolder exchange;
    public final ScopedTimeout forwardingTimeout;

    public boolean closed;

    public ChunkedSink(FlagHolder exchange) {
        this.exchange = exchange;
        this.forwardingTimeout = new ScopedTimeout(((BufferedStreamSink) exchange.sink).timeout());

    }

    @Override
    public final synchronized void flush() {
        if (closed) return;
        ((BufferedStreamSink) exchange.sink).flush();
    }

    @Override
    public final void write(DataBuffer source, long byteCount) {
        BufferedStreamSink sink = (BufferedStreamSink) exchange.sink;
        if (closed) throw new IllegalStateException("closed");
        // A zero-length chunk is the body terminator and would end the body early, so a zero-byte
        // write sends nothing.
        if (byteCount == 0L) return;

        // A 26-byte write emits the hexadecimal length of 26, then CRLF, then the 26 bytes, then a
        // closing CRLF.
        sink.writeHex(byteCount);
        sink.writeString("\r\n");
        sink.write(source, byteCount);
        sink.writeString("\r\n");
    }

    @Override
    public final synchronized void close() {
        if (closed) return;
        closed = true;

        ((BufferedStreamSink) exchange.sink).writeString("0\r\n\r\n");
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
