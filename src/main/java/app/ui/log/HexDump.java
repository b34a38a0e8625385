/*
 * Formats the first length bytes as uppercase two-digit hex, each followed by a space; for
 * example, {0x0A, 0x1F} gives "0A 1F ".
 */
package app.ui.log;

public class HexDump {

    public static String toHexString(byte[] buffer, int length) {
        String bufferString = new String();
        for (int i = 0; i < length; i++) {
            String hexChar = String.format("%02X ", buffer[i]);
            bufferString += hexChar;
        }

        return bufferString;
    }

}
