/*
 * Converts between byte arrays and hex text in both directions, two digits per byte.
 */
package com.obnotec.api.toolbox;

/**
 * Hex conversion of byte arrays, used to keep serialized objects in string preferences.
 */
public class StringUtilities {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Two lower-case hex digits per byte, e.g. {0x0a, (byte) 0xff} gives "0aff".
     */
    public static String byteArrayToHexString(byte[] bytes) {
        char[] result = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The shift sign-extends negative bytes, so the mask keeps only the high nibble:
            // (byte) 0xff >> 4 is -1, masked to 15, giving 'f'.
            result[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            result[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(result);
    }

    /**
     * The reverse of byteArrayToHexString; upper-case digits are read as well. Throws
     * IllegalArgumentException for an odd length or a character that is no hex digit.
     */
    public static byte[] hexStringToByteArray(String hexString) {
        if (hexString.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex string of odd length: " + hexString.length());
        }
        // An empty string gives an empty array.
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hexString.charAt(i * 2), 16);
            int low = Character.digit(hexString.charAt(i * 2 + 1), 16);
            // Character.digit returns -1 for a character that is no digit in base 16.
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("No hex digit at position " + (i * 2));
            }
            // Values above 127 wrap when cast, e.g. "ff" gives 255, stored as -1.
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }
}
