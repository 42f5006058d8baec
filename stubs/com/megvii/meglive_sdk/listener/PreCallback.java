/* Stand-in for the face-liveness SDK's preparation listener (com.megvii.meglive_sdk), which no
 * package registry serves. Members are the ones the app calls. */
package com.megvii.meglive_sdk.listener;

public interface PreCallback {
    void onPreStart();

    void onPreFinish(String token, int errorCode, String errorMessage);
}
