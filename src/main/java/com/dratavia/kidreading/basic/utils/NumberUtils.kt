/*
 * Divides through BigDecimal and truncates to three decimals, so 2.0/3.0 gives 0.666. A zero d2
 * throws ArithmeticException.
 */
package com.dratavia.kidreading.basic.utils

import java.math.BigDecimal

object NumberUtils {
    @JvmStatic
    fun divide2(d1: Double, d2: Double): Double {
        return BigDecimal.valueOf(d1).divide(BigDecimal.valueOf(d2), 3, BigDecimal.ROUND_DOWN).setScale(3, BigDecimal.ROUND_DOWN).toDouble()
    }
}
