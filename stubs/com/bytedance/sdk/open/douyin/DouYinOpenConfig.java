/* Stand-in for the Douyin open SDK, which no package registry serves: the Douyin client is never
 * installed here, so a share is not handed on and reports failure. Members are the ones the app calls. */
package com.bytedance.sdk.open.douyin;

/** The app's client key. */
public class DouYinOpenConfig {
    public final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
