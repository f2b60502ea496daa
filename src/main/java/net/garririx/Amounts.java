/*
 * Converts between the money strings players type and doubles. parse strips spaces, underscores
 * and commas, removes one k/m/b/t/q multiplier suffix, checks the rest with BigDecimal and returns
 * a positive amount. format scales a double back down to the largest suffix that fits.
 */
package net.garririx;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

public final class Amounts {
    private Amounts() {
    }

    /**
     * Accepts at most two decimals before the suffix and caps results at 9q. For example
     * "1,500.5k" becomes "1500.5", which times 1000 gives 1500500.0. "1.234k", "k", "0" and "-5"
     * all throw IllegalArgumentException.
     */
    public static double parse(String input) {
        if (input == null) {
            throw new IllegalArgumentException();
        }
        String value = input.trim().toLowerCase(Locale.ROOT)
                .replace("_", "")
                .replace(",", "");
        if (value.isEmpty() || value.startsWith("-") || value.startsWith("+") || value.contains("e")) {
            throw new IllegalArgumentException();
        }

        BigDecimal multiplier = BigDecimal.ONE;
        char last = value.charAt(value.length() - 1);
        switch (last) {
            case 'k' -> multiplier = new BigDecimal("1000");
            case 'm' -> multiplier = new BigDecimal("1000000");
            case 'b' -> multiplier = new BigDecimal("1000000000");
            case 't' -> multiplier = new BigDecimal("1000000000000");
            case 'q' -> multiplier = new BigDecimal("1000000000000000");
            default -> {
            }
        }
        if (!multiplier.equals(BigDecimal.ONE)) {
            value = value.substring(0, value.length() - 1);
        }
        // The suffix is already removed here, so the pattern checks only the digits and an
        // optional dot.
        if (!value.matches("(?:\\d+(?:\\.\\d{0,2})?|\\.\\d{1,2})")) {
            throw new IllegalArgumentException();
        }

        // Two or fewer decimals times an integer multiplier keep the scale at two or less, so
        // RoundingMode.DOWN never drops digits here.
        BigDecimal result = new BigDecimal(value)
                .multiply(multiplier)
                .setScale(2, RoundingMode.DOWN);
        // "9q" passes this bound, while "9.01q" is rejected.
        if (result.signum() <= 0 || result.compareTo(new BigDecimal("9000000000000000")) > 0) {
            throw new IllegalArgumentException();
        }
        return result.doubleValue();
    }

    public static String format(double value) {
        String suffix = "";
        double scaled = value;
        double absolute = Math.abs(value);
        // Thresholds compare the absolute value, so negatives get a suffix too. For example
        // 1234567 becomes 1.234567 and prints as "1.23m" through "0.##", whose decimal separator
        // follows the JVM default locale.
        if (absolute >= 1_000_000_000_000_000D) {
            scaled = value / 1_000_000_000_000_000D;
            suffix = "q";
        } else if (absolute >= 1_000_000_000_000D) {
            scaled = value / 1_000_000_000_000D;
            suffix = "t";
        } else if (absolute >= 1_000_000_000) {
            scaled = value / 1_000_000_000D;
            suffix = "b";
        } else if (absolute >= 1_000_000) {
            scaled = value / 1_000_000D;
            suffix = "m";
        } else if (absolute >= 1_000) {
            scaled = value / 1_000D;
            suffix = "k";
        }
        return new DecimalFormat("0.##").format(scaled) + suffix;
    }
}
