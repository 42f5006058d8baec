/*
 * Marker type for hosts that handle Messages through Handler.Callback's handleMessage.
 */
package com.zaltatro.fanxing.allinone.sdk.user.space;

import android.os.Handler;

public interface UserSpaceCallback extends Handler.Callback {
}
