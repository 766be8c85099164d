/*
 * Receives the payload of each UDP datagram as a byte array.
 */
package app.device;

public interface PacketConsumer {
    void onPacket(byte[] data);
}
