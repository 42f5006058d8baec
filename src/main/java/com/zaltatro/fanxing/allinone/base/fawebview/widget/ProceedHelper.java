/*
 * Calls, by reflection, a no-argument proceed method declared on the object's own class; null
 * input and any failure are ignored.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget;

import java.lang.reflect.Method;

public class ProceedHelper {

    public static void invokeProceed(Object proceeder) {
        if (proceeder == null) return;
        try {
            Class<?> proceederClass = proceeder.getClass();
            Method m = proceederClass.getDeclaredMethod("proceed");
            m.invoke(proceeder);
        } catch (Exception ignored) {
        }
    }
}
