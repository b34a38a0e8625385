/*
 * Builds a display name for the device from Build.MANUFACTURER and Build.MODEL, capitalising the
 * first letter of each word.
 */
package driver.sevinsoft.ir.driver.util;

import android.os.Build;
import android.text.TextUtils;

public class DeviceInfo {
    private static String capitalizeWords(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        char[] chars = text.toCharArray();
        StringBuilder sb = new StringBuilder();

        // Starts true so the first letter of the text is capitalised too: "galaxy s9" becomes
        // "Galaxy S9".
        boolean foundWhitespace = true;
        for (char c : chars) {
            // A non-letter after whitespace leaves the flag set, so the next letter is still
            // capitalised: "2nd" becomes "2Nd".
            if (foundWhitespace && Character.isLetter(c)) {
                sb.append(Character.toUpperCase(c));
                foundWhitespace = false;
            } else {
                if (Character.isWhitespace(c)) {
                    foundWhitespace = true;
                }
                sb.append(c);
            }
        }

        return sb.toString();
    }

    public static String getDeviceName() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;

        // When the model already begins with the manufacturer, the model is used alone so the name
        // does not appear twice; otherwise only the manufacturer is capitalised and the model
        // keeps its case.
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }
}
