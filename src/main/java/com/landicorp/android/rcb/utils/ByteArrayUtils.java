package com.landicorp.android.rcb.utils;

import com.landicorp.mpos.util.ByteUtils;

/**
 * Byte array conversions for the EMV parameter download and device versions (big-endian).
 */
public class ByteArrayUtils {

    public static byte[] toByteArray(String hex) {
        return ByteUtils.hex2byte(hex);
    }

    /**
     * BCD digits to their number: 12 34 gives 1234.
     */
    public static int toIntFromBcd(byte[] bcd) {
        int value = 0;
        for (byte b : bcd) {
            // Each byte holds two decimal digits, high nibble first: {0x12, 0x34} gives 12 and
            // then 12 * 100 + 34 = 1234. More than 9 bytes cannot fit in an int.
            value = value * 100 + ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
        }
        return value;
    }

    public static byte[] toFourByteArray(int value) {
        // Big-endian, and each cast keeps the low 8 bits: 258 gives 00 00 01 02.
        return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }

    public static int toInt(byte[] b) {
        int value = 0;
        for (byte x : b) {
            // & 0xFF keeps a negative byte from sign-extending; with more than 4 bytes, only the
            // last four remain.
            value = (value << 8) | (x & 0xFF);
        }
        return value;
    }
}
