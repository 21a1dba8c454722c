package com.draritix.intermittentfasting;

/**
 * Byte/hex conversions. Encoding gives two characters per byte, upper case unless lowerCase is
 * set. Decoding accepts either case.
 */
public class HexConverterHelper {
    /**
     * Used to build output as Hex
     */
    private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Used to build output as Hex
     */
    private static final char[] DIGITS_UPPER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    /**
     * Converts an array of bytes into an array of characters representing the hexadecimal values of each byte in order.
     * The returned array will be double the length of the passed array, as it takes two characters to represent any
     * given byte.
     * <p>
     * Uses upper case digits.
     *
     * @param data a byte[] to convert to Hex characters
     * @return A char[] containing hexadecimal characters
     * @throws NullPointerException if {@code data} is {@code null}
     */
    public static char[] byteArrayToHexCharArr(final byte[] data) {
        return byteArrayToHexCharArr(data, false);
    }

    /**
     * Converts an array of bytes into an array of characters representing the hexadecimal values of each byte in order.
     * The returned array will be double the length of the passed array, as it takes two characters to represent any
     * given byte.
     *
     * @param data       a byte[] to convert to Hex characters
     * @param lowerCase  {@code true} to convert to lowercase characters. {@code false} to convert to upper case
     * @return A char[] containing hexadecimal characters
     * @throws NullPointerException if {@code data} is {@code null}
     */
    public static char[] byteArrayToHexCharArr(final byte[] data, final boolean lowerCase) {
        return encodeHex(data, lowerCase ? DIGITS_LOWER : DIGITS_UPPER);
    }


    /**
     * Converts an array of bytes into an array of characters representing the hexadecimal values of each byte in order.
     * The returned array will be double the length of the passed array, as it takes two characters to represent any
     * given byte.
     *
     * @param data       a byte[] to convert to Hex characters
     * @param toDigits   the output alphabet
     * @return A char[] containing hexadecimal characters
     * @throws NullPointerException if {@code data} is {@code null}
     */
    private static char[] encodeHex(final byte[] data, final char[] toDigits) {
        final int l = data.length;
        // Two output characters per byte (l << 1). An empty array gives an empty result.
        final char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // data[i] is sign-extended to int, so the mask must come before the shift. For byte
            // 0xAB (-85): 0xF0 & -85 = 0xA0, and >>> 4 gives 10, 'A'. Then 0x0F & -85 = 11, 'B'.
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
        return out;
    }

    /**
     * Converts an array of bytes into an array of characters representing the hexadecimal values of each byte in order.
     * The returned array will be double the length of the passed array, as it takes two characters to represent any
     * given byte.
     *
     * Uses upper case digits.
     *
     * @param data a byte[] to convert to Hex String
     * @return A String containing hexadecimal characters.
     * @throws NullPointerException if {@code data} is {@code null}
     */
    public static String byteArrayToHexString(final byte[] data) {
        return byteArrayToHexString(data, false);
    }

    /**
     * Converts an array of bytes into an String representing the hexadecimal values of each byte in order.
     * The returned array will be double the length of the passed array, as it takes two characters to represent any
     * given byte.
     *
     * @param data       a byte[] to convert to Hex String
     * @param lowerCase  {@code true} to convert to lowercase characters. {@code false} to convert to upper case
     * @return A String containing hexadecimal characters.
     * @throws NullPointerException if {@code data} is {@code null}
     */
    public static String byteArrayToHexString(final byte[] data, final boolean lowerCase) {
        return byteArrayToHexString(data, lowerCase ? DIGITS_LOWER : DIGITS_UPPER);
    }

    /**
     * Converts an array of bytes into an String representing the hexadecimal values of each byte in order.
     * The returned array will be double the length of the passed array, as it takes two characters to represent any
     * given byte.
     *
     * @param data     a byte[] to convert to Hex String
     * @param toDigits the output alphabet
     * @return A String containing hexadecimal characters.
     * @throws NullPointerException if {@code data} is {@code null}
     */
    private static String byteArrayToHexString(final byte[] data, final char[] toDigits) {
        return new String(encodeHex(data, toDigits));
    }

    /**
     * Converts an array of characters representing hexidecimal values into an array of bytes of those same values. The
     * returned array will be half the length of the passed array, as it takes two characters to represent any given
     * byte. An exception is thrown if the passed char array has an odd number of elements.
     *
     * @param data An array of characters containing hexadecimal digits
     * @return A byte array containing binary data decoded from the supplied char array.
     * @throws RuntimeException Thrown if an odd number or illegal of characters is supplied
     */
    public static byte[] hexCharArrayToBytes(final char[] data) {

        int len = data.length;

        // A set low bit means odd length, which cannot split into pairs.
        if ((len & 0x01) != 0) {
            throw new RuntimeException("Odd number of characters.");
        }

        byte[] out = new byte[len >> 1];

        // two characters form the hex value.
        for (int i = 0, j = 0; j < len; i++) {
            // The first character is the high nibble. For "7f": 7 << 4 = 0x70, and | 15 gives
            // 0x7F.
            int f = toDigit(data[j], j) << 4;
            j++;
            f = f | toDigit(data[j], j);
            j++;
            // Values above 127 wrap when cast: "ff" gives 255, stored as -1.
            out[i] = (byte) (f & 0xFF);
        }

        return out;
    }

    /**
     * Converts a String representing hexidecimal values into an array of bytes of those same values. The
     * returned array will be half the length of the passed String, as it takes two characters to represent any given
     * byte. An exception is thrown if the passed char array has an odd number of elements.
     *
     * @param data A String containing hexadecimal digits
     * @return A byte array containing binary data decoded from the supplied char array.
     * @throws RuntimeException Thrown if an odd number of characters is supplied
     *      * @throws RuntimeException Thrown if an illegal character is passed in.
     */
    public static byte[] hexStringToBytes(final String data) {
        // Same decoding as hexCharArrayToBytes, applied to the String's characters.
        final char[] chars = data.toCharArray();
        final int len = chars.length;

        if ((len & 0x01) != 0) {
            throw new RuntimeException("Odd number of characters.");
        }

        final byte[] out = new byte[len >> 1];

        // two characters form the hex value.
        for (int i = 0, j = 0; j < len; i++) {
            int f = toDigit(chars[j], j) << 4;
            j++;
            f = f | toDigit(chars[j], j);
            j++;
            out[i] = (byte) (f & 0xFF);
        }

        return out;
    }

    /**
     * Converts a hexadecimal character to an integer. This is an efficient method for lower or upper case hex chars.
     * Other characters will result in a {@link RuntimeException}.
     *
     * @param ch    A hexadecimal character
     * @param index The position of the character in the String
     * @return An integer
     * @throws RuntimeException Thrown if the character is illegal.
     */
    private static int toDigit(final char ch, final int index) {
        // Character.digit accepts both cases. It also accepts other Unicode digit characters,
        // which decode rather than throw.
        final int digit = Character.digit(ch, 16);
        if (digit == -1) {
            // index is the position in the whole input, so the message points at the offending
            // character.
            throw new RuntimeException("Illegal hexadecimal character " + ch + " at index " + index);
        }
        return digit;
    }


    /**
     * Prints a round trip to standard output; "qwer" encodes to 8 characters. getBytes() and new
     * String both use the platform default charset.
     */
    public static void Test()
    {
        final String src = "qwer";
        String trans = byteArrayToHexString(src.getBytes());
        String transBack = new String(hexCharArrayToBytes(trans.toCharArray()));
        System.out.println("before transfer:" + src);
        System.out.println("after transfer:" + trans);
        System.out.println("convert back:" + transBack);
    }

}
