/*
 * Formats bytes as uppercase two-digit hex, each followed by a space.
 */
package app.device.ui;

public class HexFormat {
    public static String toHexString(byte[] buffer) {
        String bufferString = "";

        for (byte aBuffer : buffer) {
            // %02X prints a byte's unsigned value, so (byte) -1 becomes "FF ".
            String hexChar = String.format("%02X ", aBuffer);
            bufferString += hexChar;
        }

        return bufferString;
    }

    /**
     * Formats only the first length bytes; a length of zero gives an empty string, and a length
     * past the array end throws ArrayIndexOutOfBoundsException.
     */
    public static String toHexString(byte[] buffer, int length) {
        String bufferString = new String();

        for (int i = 0; i < length; i++) {
            String hexChar = String.format("%02X ", buffer[i]);
            bufferString += hexChar;
        }

        return bufferString;
    }

}
