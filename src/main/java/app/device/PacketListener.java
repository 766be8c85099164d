/*
 * Callback for int arrays tagged by a key and a sub-key, fed by DialogCallback.
 */
package app.device;

public interface PacketListener {
    void onIndexedData(String key, String subKey, int[] values);
}
