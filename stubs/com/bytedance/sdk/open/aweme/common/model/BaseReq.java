/* Part of the stand-in for the Douyin open SDK (see DouYinOpenApi): a request from the Douyin
 * client; the app reads none of its fields. */
package com.bytedance.sdk.open.aweme.common.model;

public class BaseReq {
}
