/* Stand-in for the face-liveness SDK's detection listener (com.megvii.meglive_sdk), which no
 * package registry serves. Members are the ones the app calls. */
package com.megvii.meglive_sdk.listener;

public interface DetectCallback {
    void onDetectFinish(String token, int errorCode, String errorMessage, String result);
}
