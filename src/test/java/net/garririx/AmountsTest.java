/*
 * Pins the contract of Amounts by example: parse reads trimmed, case-free k/m/q-style suffixes,
 * comma or underscore separators and up to two decimals, refuses the rest with
 * IllegalArgumentException, and format picks the largest suffix the value reaches.
 */
package net.garririx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class AmountsTest {
    @Test
    void parseAcceptsSuffixesSeparatorsAndTwoDecimals() {
        assertEquals(1000, Amounts.parse("1000"));
        assertEquals(1000, Amounts.parse(" 1K "));
        assertEquals(1_500_000, Amounts.parse("1.5m"));
        assertEquals(9e15, Amounts.parse("9q"));
        assertEquals(1000, Amounts.parse("1,000"));
        assertEquals(1000, Amounts.parse("1_000"));
        assertEquals(0.25, Amounts.parse(".25"));
    }

    @Test
    void parseRefusesSignsExponentsExtraDecimalsZeroAndTooMuch() {
        // The limits sit between neighbours: 9q passes but 9.01q fails, so 9e15 is the top, and a
        // third decimal fails with or without a suffix.
        for (String bad : new String[] {null, "", "-5", "+5", "1e3", "1.234", "1.234k", "0", "0k", "9.01q", "5x"}) {
            assertThrows(IllegalArgumentException.class, () -> Amounts.parse(bad), bad);
        }
    }

    @Test
    void formatPicksTheLargestSuffixReached() {
        assertEquals("999", Amounts.format(999));
        assertEquals("1k", Amounts.format(1000));
        assertEquals("1.5m", Amounts.format(1_500_000));
        assertEquals("2b", Amounts.format(2e9));
        assertEquals("1.23t", Amounts.format(1.234e12));
        assertEquals("9q", Amounts.format(9e15));
        assertEquals("0.5", Amounts.format(0.5));
    }
}
