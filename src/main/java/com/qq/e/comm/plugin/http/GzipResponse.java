/*
 * Reply counterpart of GzipRequest: when its flag is set, the body bytes read by BaseResponse are
 * decompressed before readString decodes them.
 */
package com.qq.e.comm.plugin.http;

import com.qq.e.comm.plugin.net.GzipUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * 压缩回复实现，解压缩请求回复数据
 * 
 */
@SdkMark(code = 55)
public class GzipResponse extends BaseResponse {

    private boolean gzip = false;

    static {
        SdkLoadIndicator_55.trigger();
    }

    public GzipResponse(HttpURLConnection conn, boolean gzip) {
        super(conn);
        this.gzip = gzip;
    }

    @Override
    public byte[] readBytes() throws IllegalStateException, IOException {
        try {
            return gzip ? GzipUtil.decompress(super.readBytes()) : super.readBytes();
        } catch (GzipUtil.DecompressException e) {
            e.printStackTrace();
            return null;
        }
    }
}
