/*
 * Reads an Android system property by calling SystemProperties.get(String, String) through
 * reflection. Any failure to find or invoke it returns defaultValue unchanged.
 */
package com.g.crypto.util;

import java.lang.reflect.Method;

import sdk.SdkLoadIndicator_54;
import sdk.SdkMark;

@SdkMark(code = 54)
public class SystemPropertyReader {
	static {
        SdkLoadIndicator_54.trigger();
    }
	
	public static String getProperty(String key, String defaultValue) {
		String value = defaultValue;

		try {

			Class cls = Class.forName("android.os.SystemProperties");

			Method method = cls.getMethod("get", new Class[] { String.class, String.class });

			// get is static, so the receiver passed to invoke is ignored.
			value = (String) method.invoke(cls, key, defaultValue);

		} catch (Exception e) {

		}

		return value;
	}
}
