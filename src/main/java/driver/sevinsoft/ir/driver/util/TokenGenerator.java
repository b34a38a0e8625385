/*
 * The token depends only on the clock, so every call within the same UTC hour returns the same
 * string.
 */
package driver.sevinsoft.ir.driver.util;

import java.security.MessageDigest;

/**
 * The "auth" value every request sends and the server checks.
 * Rule: lower-case hex MD5 of the decimal number of whole hours since the Unix epoch (UTC),
 * i.e. md5(Long.toString(System.currentTimeMillis() / 3600000)). It changes on the hour.
 */
public class TokenGenerator {

    public static String hourlyToken() {
        String hour = Long.toString(System.currentTimeMillis() / 3600000L);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(hour.getBytes("UTF-8"))) {
                // & 0xff stops bytes above 127 from sign-extending into a run of f digits. %02x
                // pads each byte to two characters, 32 characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present on Android.
            throw new IllegalStateException(e);
        }
    }
}
