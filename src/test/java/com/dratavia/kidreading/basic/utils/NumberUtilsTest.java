/*
 * Pins down NumberUtils.divide2: the quotient is cut to three decimals, not rounded (2/3 gives
 * 0.666), toward zero for negatives, and a zero divisor throws ArithmeticException.
 */
package com.dratavia.kidreading.basic.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NumberUtilsTest {
    @Test
    public void divide2CutsToThreeDecimals() {
        assertEquals(0.666, NumberUtils.divide2(2, 3), 0);
        assertEquals(-0.666, NumberUtils.divide2(-2, 3), 0);
        assertEquals(0.7, NumberUtils.divide2(0.7, 1), 0);
    }

    @Test(expected = ArithmeticException.class)
    public void divide2ByZeroThrows() {
        NumberUtils.divide2(1, 0);
    }
}
