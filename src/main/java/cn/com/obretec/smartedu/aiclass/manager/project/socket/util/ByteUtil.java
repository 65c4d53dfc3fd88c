/*
 * toInt reverses toBytes, so toInt(toBytes(n)) equals n for every int.
 */
package cn.com.obretec.smartedu.aiclass.manager.project.socket.util;

/**
 * 整数与字节互转，4 字节大端（与投影帧长度的字节序相同）：1000 → 00 00 03 E8
 */
public class ByteUtil {

    /**
     * Each cast keeps only the low 8 bits of the shifted value, so -1 gives FF FF FF FF.
     */
    public static byte[] toBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static byte[] intToBytes(int value) {
        return toBytes(value);
    }

    /**
     * Masking each byte with 0xff stops sign extension. Only the first four bytes are read, and a
     * shorter array throws.
     */
    public static int toInt(byte[] bytes) {
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }
}
