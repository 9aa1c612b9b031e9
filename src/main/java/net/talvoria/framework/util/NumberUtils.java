/*
 * Static helpers for text and money: the two parsers trim their input and return the given
 * fallback on any failure, and formatMoney always prints with US symbols, so the decimal point is
 * a dot whatever the device locale.
 */
package net.talvoria.framework.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberUtils
{

    public static double parseDouble(String s, double fallback)
    {
        try
        {
            return Double.parseDouble(s.trim());
        }
        catch (Exception ex)
        {
            // Catching Exception also covers a null s, whose trim throws NullPointerException, so
            // null gives fallback too; " 3.5 " parses as 3.5.
            return fallback;
        }
    }

    public static int parseInt(String s, int fallback)
    {
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch (Exception ex)
        {
            return fallback;
        }
    }

    /**
     * At most two decimals, trailing zeros dropped: 2.5 gives "2.5", 10.456 gives "10.46".
     */
    public static String formatMoney(double value)
    {
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        // HALF_UP rounds a tie away from zero instead of DecimalFormat's default HALF_EVEN.
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }
}
