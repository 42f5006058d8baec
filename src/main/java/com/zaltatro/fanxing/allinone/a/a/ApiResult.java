/*
 * Holds a typed response body with its status code, raw data text, error type and time value, and
 * offers a factory that fills a string-bodied ResponseEntity rather than an instance of this
 * class.
 */
package com.zaltatro.fanxing.allinone.a.a;

import com.zaltatro.fanxing.allinone.adapter.network.entity.ResponseEntity;

public class ApiResult<T> {
    public T body;
    public int code;
    public String data;
    public String errorType;
    public long times;

    /**
     * Copies each argument straight into the matching field: the second becomes data, the third
     * msg and the fifth errorType.
     */
    public static ResponseEntity<String> create(int i, String str, String str2, long j, String str3) {
        ResponseEntity<String> responseEntity = new ResponseEntity<>();
        responseEntity.code = i;
        responseEntity.data = str;
        responseEntity.msg = str2;
        responseEntity.times = j;
        responseEntity.errorType = str3;
        return responseEntity;
    }
}
