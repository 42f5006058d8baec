package com.zaltatro.ktv.android.nearby.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Helpers for the coordinates the nearby pages send. */
public final class GeoCoordinateUtil {

    private GeoCoordinateUtil() {
    }

    /** The coordinate rounded half up to the given number of decimals. */
    public static double roundCoordinate(double coordinate, int decimals) {
        if (Double.isNaN(coordinate) || Double.isInfinite(coordinate)) {
            return coordinate;
        }
        return BigDecimal.valueOf(coordinate).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }
}
