/*
 * Computes a 64-bit table-driven CRC four bytes at a time, using four 256-entry tables built once
 * at class load. crc starts at all ones; update folds bytes into it, and digest inverts it, writes
 * its eight bytes least significant first and restores the start value for the next message.
 */
package app.checksum;

public final class SlicingCrc32 extends HashAlgorithm {
    public static final long[][] crcTables;
    public long crc = -1;

    static {
        long[][] jArr = new long[4][256];
        for (int i = 0; i < 4; i++) {
            for (int i2 = 0; i2 < 256; i2++) {
                // Table 0 shifts each byte value through eight bits with the polynomial constant;
                // table k continues from table k-1 for eight more bits.
                long j = i == 0 ? (long) i2 : jArr[i - 1][i2];
                for (int i3 = 0; i3 < 8; i3++) {
                    j = (j & 1) == 1 ? (j >>> 1) ^ -3932672073523589310L : j >>> 1;
                }
                jArr[i][i2] = j;
            }
        }
        crcTables = jArr;
    }

    @Override
    public final byte[] digest() {
        byte[] bArr = new byte[8];
        long j = this.crc ^ -1;
        bArr[0] = (byte) (255 & j);
        bArr[1] = (byte) ((j >>> 8) & 255);
        bArr[2] = (byte) ((j >>> 16) & 255);
        bArr[3] = (byte) ((j >>> 24) & 255);
        bArr[4] = (byte) ((j >>> 32) & 255);
        bArr[5] = (byte) ((j >>> 40) & 255);
        bArr[6] = (byte) ((j >>> 48) & 255);
        bArr[7] = (byte) (j >>> 56);
        this.crc = -1;
        return bArr;
    }

    @Override
    public final void update(byte[] bArr, int i, int i2) {
        int i3 = i + i2;
        int i4 = i3 - 3;
        while (true) {
            long[][] jArr = crcTables;
            if (i < i4) {
                long j = this.crc;
                int i5 = (int) j;
                this.crc = jArr[0][(bArr[i + 3] ^ (i5 >>> 24)) & 255] ^ ((jArr[1][(bArr[i + 2] ^ (i5 >>> 16)) & 255] ^ ((jArr[2][(bArr[i + 1] ^ (i5 >>> 8)) & 255] ^ jArr[3][(bArr[i] ^ i5) & 255]) ^ (j >>> 32))));
                i += 4;
            } else {
                // The last zero to three bytes, or all of an input shorter than four, go one at a
                // time through table 0.
                while (i < i3) {
                    long[] jArr2 = jArr[0];
                    int i6 = bArr[i] & 255;
                    long j2 = this.crc;
                    this.crc = (j2 >>> 8) ^ jArr2[i6 ^ (((int) j2) & 255)];
                    i++;
                }
                return;
            }
        }
    }
}
