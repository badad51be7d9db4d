package com.sellavo.library.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for money and averages.
 */
public class Arith {

    /**
     * v1 / v2 rounded half up to scale decimals, e.g. div(1999, 100, 2) gives 19.99 and
     * div(1000, 2.5, 0) gives 400.
     */
    public static double div(double v1, double v2, int scale) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
