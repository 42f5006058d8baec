/*
 * Plain request whose body and parameters pass unchanged through BaseRequest, paired with
 * DefaultResponse, which reads the reply without any decompression.
 */
package com.qq.e.comm.plugin.http;

import java.net.HttpURLConnection;
import java.util.Map;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * 默认的请求实现
 * 
 */
@SdkMark(code = 55)
public class DefaultRequest extends BaseRequest {

    static {
        SdkLoadIndicator_55.trigger();
    }

    public DefaultRequest(String url, Method method, byte[] body) {
        super(url, method, body);
    }
    
    public DefaultRequest(String url, Map<String, String> params, Method method) {
        super(url, params, method);
    }

    @Override
    public Response2 createResponse(HttpURLConnection conn) {
        return new DefaultResponse(conn);
    }
}
