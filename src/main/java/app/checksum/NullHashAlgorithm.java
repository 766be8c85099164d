/*
 * Checksum that ignores all input and always returns an empty digest.
 */
package app.checksum;

public final class NullHashAlgorithm extends HashAlgorithm {
    @Override
    public final byte[] digest() {
        return new byte[0];
    }

    @Override
    public final void update(byte[] bArr, int i, int i2) {
    }
}
