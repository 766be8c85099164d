/*
 * Reads a response body of a known byte count from the exchange's source. Each read is capped at
 * the bytes still expected, and once that count reaches zero every read returns -1. An early end
 * of stream cancels the connection and throws ProtocolException. The timeout is detached when the
 * count reaches zero, which includes a zero count at construction. Closing with bytes left first
 * calls CertificateUtil.discard with this source and 100, and cancels the connection if that call
 * returns false or throws.
 */
package app.net.http1;

import app.net.connection.Connection;
import app.net.io.DataBuffer;

import app.thread.CertificateUtil;

import java.io.IOException;
import java.net.ProtocolException;

public final class FixedLengthSource extends Http1Source {

    public final FlagHolder connection;

    public long remaining;

    public FixedLengthSource(FlagHolder exchange, long remaining) {

        super(exchange);
        connection = exchange;
        this.remaining = remaining;

        if (remaining == 0L) detachTimeout();
    }

    @Override
    public final long read(DataBuffer sink, long byteCount) {
        if (byteCount < 0L) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        } else if (closed) {
            throw new IllegalStateException("closed");
        } else if (remaining == 0L) {
            return -1L;
        }

        long endBuffer = this.remaining;
        // With 40 bytes remaining and a byteCount of 8192, at most 40 bytes are asked of the
        // source.
        long read = super.read(sink, Math.min(endBuffer, byteCount));
        if (read == -1L) {
            ((Connection) connection.canceler).cancel();
            ProtocolException protocolException = new ProtocolException("unexpected end of stream");
            detachTimeout();
            throw sneakyThrow(protocolException);
        }

        this.remaining -= read;
        if (this.remaining == 0L) detachTimeout();
        return read;
    }

    @Override
    public final void close() {
        if (closed) return;

        if (remaining != 0L) {
            boolean success = false;
            try {
                success = CertificateUtil.discard(this, 100);
            } catch (IOException ignored) {}
            if (!success) {
                ((Connection) connection.canceler).cancel();
                detachTimeout();
            }
        }
        closed = true;
    }

    // Throws a checked exception that the overridden method does not declare
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
