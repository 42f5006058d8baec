/*
 * Lookup contract that returns the string for a key or the given default.
 */
package com.huawei.agconnect.a.a;

import sdk.SdkMark;

@SdkMark(code = 4)
public interface b_2 {
    String getString(String key, String defValue);
}
