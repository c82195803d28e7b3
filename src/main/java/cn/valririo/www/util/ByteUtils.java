package cn.valririo.www.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {
    /**
     * Reads the first 4 bytes as an unsigned little-endian 32-bit value. Fewer than 4 bytes
     * throws, and extra bytes are ignored. Example: {1,0,0,0} gives 1, and four 0xFF bytes give
     * 4294967295.
     */
    public static long bytesToUnsignedLong(byte[] bytes) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);

        // 确保使用小端字节序，防止意外的字节顺序问题
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // 将字节数组转换为IntBuffer
        int value = byteBuffer.asIntBuffer().get();

        if (value < 0) {
            return toUnsigned(value);  // 转换为无符号整数
        } else {
            return value;
        }
    }

    public static String toPaddedString(byte[] bytes) {
        long value = bytesToUnsignedLong(bytes);
        // Ten digits is the width of 4294967295, so every value pads to the same length; 1 becomes
        // "0000000001".
        return String.format("%010d", value);
    }

    public static long toUnsigned(int signedValue) {
        return ((long) signedValue) & 0xFFFFFFFFL;
    }


    /**
     * Upper-case hex of the bytes, two digits each: {0x0A, 0xFF} gives "0AFF". Null gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Reads hex text, two digits a byte: "0AFF" gives {0x0A, 0xFF}. An odd last digit is ignored.
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

}
