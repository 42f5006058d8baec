package com.zaltatro.common.business.unicom.util;

/** Tells a China Unicom SIM by its operator code (MCC 460 with MNC 01, 06 or 09). */
public class UnicomSimUtils {

    public static boolean isUnicomSim(String operator) {
        return "46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator);
    }
}
