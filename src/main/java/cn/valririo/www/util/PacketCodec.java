package cn.valririo.www.util;

import java.nio.ByteBuffer;

/**
 * The 4-byte length header of socket packets between devices (big-endian).
 */
public class PacketCodec {

    public static byte[] getBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static int bytesToInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes, 0, 4).getInt();
    }
}
