/* Stand-in for the Douyin open SDK, which no package registry serves: the Douyin client is never
 * installed here, so a share is not handed on and reports failure. Members are the ones the app calls. */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    private static DouYinOpenConfig config;

    public static void init(DouYinOpenConfig openConfig) {
        config = openConfig;
    }

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi() {
            /** Without the Douyin client nothing takes the request. */
            @Override
            public boolean share(com.bytedance.sdk.open.aweme.share.Share.Request request) {
                return false;
            }
        };
    }
}
