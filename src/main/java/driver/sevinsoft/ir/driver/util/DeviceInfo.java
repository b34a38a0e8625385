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

        boolean foundWhitespace = true;
        for (char c : chars) {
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
        final String deviceName = Build.MANUFACTURER;
        final String deviceMode = Build.MODEL;

        if (deviceMode.startsWith(deviceName)) {
            return capitalizeWords(deviceMode);
        } else {
            return capitalizeWords(deviceName) + " " + deviceMode;
        }
    }
}
