package com.albetec.travel.util;

import java.math.BigDecimal;

/**
 * Decimal arithmetic on doubles through BigDecimal, so that money sums such as 0.1 + 0.2 give
 * 0.3 and not 0.30000000000000004.
 */
public class MathUtils {

    /**
     * Scale used by divide before the caller rounds the result.
     */
    private static final int DIVIDE_SCALE = 10;

    /**
     * Double.toString gives the shortest decimal that reads back as the same double, so 0.1 enters
     * as exactly 0.1. new BigDecimal(0.1) would carry the binary error into the sum.
     */
    public static double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double subtract(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double multiply(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /**
     * A divisor of 0 throws ArithmeticException, as BigDecimal does.
     */
    public static double divide(double v1, double v2) {
        // A quotient that does not terminate, such as 1/3, needs a fixed scale here, or
        // BigDecimal.divide throws; ten places is well below what callers round to.
        return new BigDecimal(Double.toString(v1))
                .divide(new BigDecimal(Double.toString(v2)), DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Rounds half up to the given number of decimals, e.g. round(2.345, 2) gives 2.35.
     */
    public static double round(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
