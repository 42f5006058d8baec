/*
 * POST request that can gzip its body and builds a GzipResponse with the same flag, so a request
 * sent compressed expects a compressed reply.
 */
package com.qq.e.comm.plugin.http;

import com.qq.e.comm.plugin.net.GzipUtil;

import java.net.HttpURLConnection;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * 压缩请求实现
 * 
 */
@SdkMark(code = 55)
public class GzipRequest extends BaseRequest {

    private boolean gzip = false;

    static {
        SdkLoadIndicator_55.trigger();
    }

    public GzipRequest(String url, byte[] body) {
        super(url, Method.POST, body);
    }

    public GzipRequest(String url, byte[] body, boolean gzip) {
        super(url, Method.POST, body);
        this.gzip = gzip;
    }

    @Override
    public byte[] getBody() throws Exception {
        // Compression runs on every call and leaves the stored body unchanged; with gzip false the
        // raw bytes are returned.
        byte[] body = super.getBody();
        if (gzip) {
            return GzipUtil.compress(body);
        }
        return body;
    }

    @Override
    public Response2 createResponse(HttpURLConnection conn) {
        return new GzipResponse(conn, gzip);
    }

}
