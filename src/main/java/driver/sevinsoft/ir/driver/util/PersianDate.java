/*
 * All the work happens once, in the constructor. The Gregorian date becomes a day count from that
 * year's Nowruz, which is then split into Jalali months. jalaliYear gives the day of March on
 * which Nowruz falls and how far the year is from a leap year. dayNumber turns both dates into
 * comparable day numbers.
 */
package driver.sevinsoft.ir.driver.util;

import java.util.Calendar;

/**
 * The Solar Hijri (Jalali) date of a Unix time in seconds, in the device's time zone: year,
 * month (1-12), day of month, month name and weekday name.
 */
public class PersianDate {

    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    // Indexed by Calendar.DAY_OF_WEEK (1 = Sunday ... 7 = Saturday).
    private static final String[] WEEKDAY_NAMES = {"", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه",
            "پنجشنبه", "جمعه", "شنبه"};
    // Jalali years at which the 33-year leap pattern shifts (astronomical calendar breaks).
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    public int year;
    public int month;
    public int day;
    public String monthName;
    public String weekDayName;

    /**
     * Expects seconds; a millisecond value is multiplied by 1000 again and lands far in the
     * future.
     */
    public PersianDate(long unixSeconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(unixSeconds * 1000L);
        int gy = c.get(Calendar.YEAR);
        weekDayName = WEEKDAY_NAMES[c.get(Calendar.DAY_OF_WEEK)];

        // Nowruz of Gregorian year gy begins Jalali year gy - 621; dates before it belong to gy -
        // 622.
        int jy = gy - 621;
        int[] leapAndMarch = jalaliYear(jy);
        // Days since 1 Farvardin of jy (Nowruz falls on that day of March of gy).
        int k = dayNumber(gy, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
                - dayNumber(gy, 3, leapAndMarch[1]);
        if (k >= 0) {
            // The first six months have 31 days, covering k 0 to 185: k 0 is 1/1 and k 185 is
            // 6/31. From k 186 the 30-day months begin, so 186 becomes 7/1.
            if (k <= 185) {
                set(jy, 1 + k / 31, k % 31 + 1);
                return;
            }
            k -= 186;
        } else {
            // Before Nowruz: the last months of the previous year, one day longer when that
            // year was a leap year (this year is then one past a leap year).
            jy -= 1;
            // The day before Nowruz, k -1, becomes 178, which gives 12/29; after a leap year it
            // becomes 179, which gives 12/30.
            k += 179;
            if (leapAndMarch[0] == 1) {
                k += 1;
            }
        }
        set(jy, 7 + k / 30, k % 30 + 1);
    }

    /**
     * month must be 1 to 12; any other value throws ArrayIndexOutOfBoundsException on MONTH_NAMES.
     */
    private void set(int y, int m, int d) {
        year = y;
        month = m;
        day = d;
        monthName = MONTH_NAMES[m - 1];
    }

    /**
     * For Jalali year jy: {years since the last leap year (0 = leap), day of March of gy = jy + 621
     * on which 1 Farvardin falls}.
     */
    private static int[] jalaliYear(int jy) {
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) {
                break;
            }
            // Adds the leap years of each whole period before jy's: eight per full 33 years, plus
            // one per 4 years left over.
            leapJ += jump / 33 * 8 + jump % 33 / 4;
            jp = jm;
        }
        int n = jy - jp;
        // n is jy's offset within its period; this adds the leap years of that period before jy.
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapJ += 1;
        }
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        // Nowruz's day in March: 20 plus the Jalali leap count minus a Gregorian leap count.
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) {
            n = n - jump + (jump + 4) / 33 * 33;
        }
        // 0 marks a leap year. When (n + 1) is a multiple of 33 the expression gives -1, which is
        // then mapped to 4.
        int leap = ((n + 1) % 33 - 1) % 4;
        if (leap == -1) {
            leap = 4;
        }
        return new int[]{leap, march};
    }

    /** Julian day number of a Gregorian date. */
    private static int dayNumber(int gy, int gm, int gd) {
        // Months are counted from March by (gm + 9) % 12. (gm - 8) / 6 is -1 for January and
        // February and 0 otherwise, because Java division truncates toward zero, so those two
        // months fall in the previous year's count.
        int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4 + (153 * ((gm + 9) % 12) + 2) / 5 + gd - 34840408;
        return d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
    }
}
