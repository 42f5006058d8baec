/*
 * Calls a no-argument getImei on a class found by name through reflection, on an instance made
 * with its default constructor. It returns null if the class or method cannot be found. It returns
 * "" if creating the instance or invoking the method fails. Otherwise it returns the invoked
 * result. The value is logged at info level unless null was returned.
 */
package com.zaltatro.svapm.common.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ImeiReader {
    public static String readSecretImei() {
        String imei = "";

        Class<?> secretAccessClz;
        try {
            secretAccessClz = Class.forName("com.zaltatro.common.utils.SecretAccess");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Method getImeiMethod;
        try {
            getImeiMethod = secretAccessClz.getMethod("getImei");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        }
        try {
            imei = (String) getImeiMethod.invoke(secretAccessClz.newInstance());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        Logger.info("SecretAccessUtils", "getImei: " + imei);
        return imei;
    }
}
