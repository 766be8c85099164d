/*
 * Checksum base: feed bytes with update, read the result with digest.
 */
package app.checksum;

public abstract class HashAlgorithm {
    public int digestLength;
    public String algorithm;

    public abstract byte[] digest();

    public abstract void update(byte[] bArr, int i, int i2);
}
