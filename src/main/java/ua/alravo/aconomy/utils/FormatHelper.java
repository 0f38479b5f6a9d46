package ua.alravo.aconomy.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * @see - FormatHelper. Reading amounts and showing them with two decimals.
 */
public class FormatHelper {

    // True when the text reads as a finite number
    public static boolean isDouble(String s) {
        try {
            // 1e999 parses to Infinity and NaN parses too, so both give false.
            return Double.isFinite(Double.parseDouble(s));
        }catch(NumberFormatException e) {
            return false;
        }
    }

    // The number rounded to two decimals
    public static double getDoubleInFormat(String s) {
        return Double.parseDouble(getStringInFormat(s));
    }

    // Two decimals with a dot, whatever the locale
    public static String getStringInFormat(double d) {
        // BigDecimal.valueOf keeps 0.1 + 0.2 as 0.30000000000000004, which rounds to 0.30;
        // toPlainString writes 1.2E7 as 12000000.00.
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String getStringInFormat(String s) {
        return getStringInFormat(Double.parseDouble(s));
    }
}
