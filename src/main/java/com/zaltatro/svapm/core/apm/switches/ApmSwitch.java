/*
 * Reports the APM counter switch; isEnabled always returns false.
 */
package com.zaltatro.svapm.core.apm.switches;

public class ApmSwitch {
    public static boolean isEnabled() {
        return false;
    }
}
