/*
 * Wraps either a SHA-256 MessageDigest or a CRC32 behind the HashAlgorithm interface, chosen once
 * by the constructor's mode (1 for SHA-256, anything else for CRC32). Callers feed bytes through
 * update and then call digest, which returns the result and resets the engine so the same object
 * can checksum the next input.
 */
package app.checksum;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public final class DigestChecksum extends HashAlgorithm {
    public final Object engine;
    public final int mode;

    /**
     * Sets the inherited digestLength and algorithm fields to match the engine; throws if the
     * platform has no SHA-256 provider.
     */
    public DigestChecksum(int i) throws NoSuchAlgorithmException {
        this.mode = i;
        switch (i) {
            case 1:
                this.digestLength = 32;
                this.algorithm = "SHA-256";
                this.engine = MessageDigest.getInstance("SHA-256");
                return;
            default:
                this.engine = new CRC32();
                this.digestLength = 4;
                this.algorithm = "CRC32";
                return;
        }
    }

    @Override
    public final byte[] digest() {
        switch (this.mode == 1 ? 1 : 0) {
            case 0:
                byte[] bArr = new byte[4];
                CRC32 crc32 = (CRC32) this.engine;
                // Writes the 32-bit CRC least significant byte first, e.g. 0x12345678 becomes 78
                // 56 34 12.
                java.nio.ByteBuffer.wrap(bArr).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(0, (int) crc32.getValue());
                crc32.reset();
                return bArr;
            default:
                MessageDigest messageDigest = (MessageDigest) this.engine;
                byte[] digest = messageDigest.digest();
                messageDigest.reset();
                return digest;
        }
    }

    @Override
    public final void update(byte[] bArr, int i, int i2) {
        switch (this.mode == 1 ? 1 : 0) {
            case 0:
                ((CRC32) this.engine).update(bArr, i, i2);
                return;
            default:
                ((MessageDigest) this.engine).update(bArr, i, i2);
                return;
        }
    }
}
