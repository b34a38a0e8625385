/*
 * Splits the digits into groups of three from the right. Each non-zero group is written by
 * threeDigits and followed by its scale word, and the parts are joined with the Persian "and".
 * Zero has its own word, and a negative number gets a leading minus word.
 */
package driver.sevinsoft.ir.driver.util;

/**
 * Writes an amount in Persian words, e.g. 1250000 as "یک میلیون و دویست و پنجاه هزار".
 */
public class PersianNumberWords {

    private static final String[] ONES = {"", "یک", "دو", "سه", "چهار", "پنج", "شش", "هفت", "هشت", "نه"};
    private static final String[] TEENS = {"ده", "یازده", "دوازده", "سیزده", "چهارده", "پانزده",
            "شانزده", "هفده", "هجده", "نوزده"};
    private static final String[] TENS = {"", "", "بیست", "سی", "چهل", "پنجاه", "شصت", "هفتاد", "هشتاد", "نود"};
    private static final String[] HUNDREDS = {"", "صد", "دویست", "سیصد", "چهارصد", "پانصد", "ششصد",
            "هفتصد", "هشتصد", "نهصد"};
    private static final String[] SCALES = {"", "هزار", "میلیون", "میلیارد", "تریلیون", "کوادریلیون",
            "کوینتیلیون"};

    public static String toWords(long number) {
        if (number == 0) {
            return "صفر";
        }
        // Worked on the digits of the text, so Long.MIN_VALUE needs no negation.
        String digits = Long.toString(number).replace("-", "");
        StringBuilder out = new StringBuilder();
        // Example 1250000: 7 digits make 3 groups. The first group is just "1" with scale 2, then
        // "250" with scale 1, and "000" adds nothing. The longest long has 19 digits, which is 7
        // groups, and SCALES covers all 7.
        int groups = (digits.length() + 2) / 3;
        int end = digits.length() - 3 * (groups - 1);
        for (int g = groups - 1, start = 0; g >= 0; g--) {
            int value = Integer.parseInt(digits.substring(start, end));
            // Zero groups are skipped entirely, so 1000000 gets no trailing thousand word.
            if (value != 0) {
                if (out.length() > 0) {
                    out.append(" و ");
                }
                out.append(threeDigits(value));
                if (g > 0) {
                    out.append(" ").append(SCALES[g]);
                }
            }
            start = end;
            end += 3;
        }
        return number < 0 ? "منفی " + out : out.toString();
    }

    /**
     * value is 0 to 999. 105 gives hundred, "and", five; 15 comes from TEENS; 42 gives forty,
     * "and", two.
     */
    private static String threeDigits(int value) {
        StringBuilder sb = new StringBuilder(HUNDREDS[value / 100]);
        int rest = value % 100;
        if (rest != 0) {
            if (sb.length() > 0) {
                sb.append(" و ");
            }
            if (rest < 10) {
                sb.append(ONES[rest]);
            } else if (rest < 20) {
                sb.append(TEENS[rest - 10]);
            } else {
                sb.append(TENS[rest / 10]);
                if (rest % 10 != 0) {
                    sb.append(" و ").append(ONES[rest % 10]);
                }
            }
        }
        return sb.toString();
    }
}
