/*
 * Fixed eight-byte header that ClientHandler sends once an active session is connected.
 */
package app.device;

/**
 * TCP客户端常量定义
 */
public abstract class ProtocolConstants {
    public static final byte[] HEADER = {1, 0, 44, 0, 0, 0, 0, 0};
}
