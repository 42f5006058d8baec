/*
 * Response that keeps BaseResponse's reading unchanged, passing the reply bytes on with no
 * decompression step.
 */
package com.qq.e.comm.plugin.http;

import java.net.HttpURLConnection;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * 默认的回复请求实现，不用自动解压缩
 * 
 */
@SdkMark(code = 55)
public class DefaultResponse extends BaseResponse {

    static {
        SdkLoadIndicator_55.trigger();
    }

    public DefaultResponse(HttpURLConnection conn) {
        super(conn);
    }

}
