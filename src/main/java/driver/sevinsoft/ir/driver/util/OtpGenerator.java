/*
 * Derives a seven-digit code from the current minute since the epoch, so every call within the
 * same minute returns the same code.
 */
package driver.sevinsoft.ir.driver.util;

import java.util.TimeZone;

public class OtpGenerator {

    public static String generateOtp()
    {
        TimeZone.getTimeZone("Asia/Tehran");
        final long currentTime = System.currentTimeMillis() / 1000 / 60; //get rounded (with integer) minutes (whole minutes i.e. minutes with no fraction)

        String result = "";

        int resultNumberLength = 7;
        String seedNumbers = "1357902468";

        for (int i = 0; i < resultNumberLength; i++)
        {

            // Digit i is taken at index (minutes / (i+1)) mod 10 of seedNumbers; for minute
            // 28000000 the first three offsets are 0, 0 and 3.
            int offset = (int)((currentTime / (i + 1)) % seedNumbers.length());

            result += seedNumbers.substring(offset, offset + 1);

            // Non-breaking spaces go only between digits, none after the last.
            if (i + 1 < resultNumberLength)
                result += "\u00A0";
        }

        return result;
    }
}
