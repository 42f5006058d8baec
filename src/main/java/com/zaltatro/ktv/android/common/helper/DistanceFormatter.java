/*
 * Formats a distance in meters for display: 10 or less (negative included) always shows "10米",
 * under 1000 rounds to the nearest 10 meters, and 1000 or more becomes kilometers with two
 * decimals.
 */
package com.zaltatro.ktv.android.common.helper;

public class DistanceFormatter {

    /**
     * 格式化共有的距离显示
     */
    public static CharSequence formatDistance(int distance) {
        StringBuffer distanceBuffer = new StringBuffer();
        if (distance <= 10) {
            distanceBuffer.append("10米");
        } else if (distance < 1000) {
            // For example, 456 becomes 456 / 10 = 45.6, which rounds to 46 and times 10 gives
            // "460米"; 1234 in the else branch becomes round(123.4) = 123, then 123 / 100 = 1.23
            // and "1.23千米".
            distanceBuffer.append(Math.round(distance / (double) 10) * 10 + "米");
        } else {
            double km = Math.round(distance / (double) 10) / (double) 100;
            if (km < 0.01) {
                km = 0.01;
            }
            distanceBuffer.append(km);
            distanceBuffer.append("千米");
        }
        return distanceBuffer;
    }

    private static float EARTH_RADIUS_KM = 6378.137f;
}
