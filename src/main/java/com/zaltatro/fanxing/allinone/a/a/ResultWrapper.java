/*
 * Pairs a body with a status code, message and time value; create goes through the raw type so
 * that a String can serve as the body.
 */
package com.zaltatro.fanxing.allinone.a.a;

public class ResultWrapper<T> {
    public T body;
    public int code;
    /**
     * Starts empty rather than null, so readers can use it without a null check.
     */
    public String message = "";
    public long times;

    public static ResultWrapper create(int i, String str, String str2, long j, String str3) {
        ResultWrapper resultWrapper = new ResultWrapper();
        resultWrapper.code = i;
        resultWrapper.body = str;
        resultWrapper.message = str2;
        resultWrapper.times = j;
        return resultWrapper;
    }
}
