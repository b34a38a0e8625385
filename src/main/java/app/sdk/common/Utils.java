/*
 * Static helpers that produce Base64 text: one for the SHA-256 fingerprint of an installed
 * package's signing certificate, and one for a card number's UTF-8 bytes.
 */
package app.sdk.common;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Utils {

    /**
     * Base64 (default flags, so with a trailing newline) of the SHA-256 of the package's first
     * signing certificate; an empty string when the package or its certificate cannot be read.
     */
    public static String getCertificateFingerprint(String packageName, PackageManager packageManager) {
        try {
            // An unknown package, an empty signatures array or a missing algorithm all land in the
            // catch below and yield the empty string.
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(cert);
            // The 32 digest bytes encode to 44 Base64 characters, so with the newline the result
            // is 45 characters long.
            return Base64.encodeToString(digest, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The full PAN read from the card, Base64 encoded on one line.
     */
    public static String encodePan(String pan) {
        // A 16-character PAN gives 16 bytes and 24 Base64 characters; a null pan throws
        // NullPointerException, which is not caught here.
        return Base64.encodeToString(pan.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
