/*
 * Holds small string helpers: a null-or-empty test and a polynomial hash over a string's
 * characters.
 */
package com.g.crypto.util;

import java.util.regex.Pattern;

import sdk.SdkLoadIndicator_54;
import sdk.SdkMark;

@SdkMark(code = 54)
public class StringUtils {
	static {
        SdkLoadIndicator_54.trigger();
    }
	
	private static final Pattern WHITESPACE_PATTERN = Pattern.compile("([\t\r\n])+");

	public static boolean isEmpty(String str) {
		if (str == null || str.length() <= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public static int computeHash(String str) {
		int hash = 0;
        int strLen = str.length();
        if (strLen > 0) {
            char[] strCh = str.toCharArray();
            for (int i = 0; i < strCh.length; i++) {
                // Uses the same multiply-by-31 formula as String.hashCode, and overflow wraps
                // silently. For example, "ab" gives 97*31+98 = 3105. A null str throws
                // NullPointerException.
                hash = hash * 31 + strCh[i];
            }
        }
        return hash;
	}
	
}
