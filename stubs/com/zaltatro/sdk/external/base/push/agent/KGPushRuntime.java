// Stand-in for the push SDK's runtime callbacks (com.zaltatro.sdk.external.base.push), which
// this build can't have: what the app tells the SDK and what the SDK hands back to the app.
package com.zaltatro.sdk.external.base.push.agent;

import android.content.Context;

import com.zaltatro.sdk.external.base.push.service.KGPushMessage;

public interface KGPushRuntime {

    long getKuGouId();

    String getKuGouToken();

    String getChannel();

    String getDeviceId();

    String getUUID();

    String getAndroidId();

    int getVersion();

    String getDfid();

    void postTaskToIOThread(Runnable runnable);

    void onReceiveMessage(Context context, KGPushMessage message, boolean passThrough);

    void onNotificationMessageClicked(Context context, KGPushMessage message);

    void outPut(String text, int code);

    /** A runtime whose answers are empty until the app overrides them. */
    abstract class AbsDefaultRuntime implements KGPushRuntime {
        @Override
        public long getKuGouId() {
            return 0;
        }

        @Override
        public String getKuGouToken() {
            return "";
        }

        @Override
        public String getChannel() {
            return "";
        }

        @Override
        public String getDeviceId() {
            return "";
        }

        @Override
        public String getUUID() {
            return "";
        }

        @Override
        public String getAndroidId() {
            return "";
        }

        @Override
        public int getVersion() {
            return 0;
        }

        @Override
        public String getDfid() {
            return "";
        }

        @Override
        public void postTaskToIOThread(Runnable runnable) {
            new Thread(runnable, "push-io").start();
        }

        @Override
        public void onReceiveMessage(Context context, KGPushMessage message, boolean passThrough) {
        }

        @Override
        public void onNotificationMessageClicked(Context context, KGPushMessage message) {
        }

        @Override
        public void outPut(String text, int code) {
        }
    }
}
