/*
 * Parses numeric strings with 0 as the fallback: null or empty input returns 0 at once, and any
 * exception from the JDK parser is printed and also yields 0, so callers cannot tell a failure
 * from a real zero.
 */
package com.zaltatro.common.utils;

import android.text.TextUtils;

public class NumberParser2
{

    public static long parseLong(String s)
    {
        long l;
        try
        {
            if (TextUtils.isEmpty(s))
                return l = 0;
            l = Long.parseLong(s);
        } catch (Exception exception)
        {
            exception.printStackTrace();
            return l = 0;
        }
        return l;
    }

    public static int parseIntWithRadix(String s, int i)
    {
        int j;
        try
        {
            if (TextUtils.isEmpty(s))
                return j = 0;
            // For example, "ff" with radix 16 gives 255, while "ff" with radix 10, an out-of-range
            // radix or an overflowing value throws here and ends as 0.
            j = Integer.parseInt(s, i);
        } catch (Exception exception)
        {
            exception.printStackTrace();
            return j = 0;
        }
        return j;
    }

    public static int parseInt(String s)
    {
        return parseIntWithRadix(s, 10);
    }
}
