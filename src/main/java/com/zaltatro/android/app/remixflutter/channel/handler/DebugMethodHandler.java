/*
 * Answers debug method-channel calls. They read and toggle logcat and ack flags through DebugLog
 * and switch the real-time message connection between test and normal by storing a value under
 * "msgcenter_realtimepush" in KeyValueStore. handleDebugCall returns true when it recognised the
 * method and has already answered result. It returns false otherwise, so the caller can hand the
 * call elsewhere.
 */
package com.zaltatro.android.app.remixflutter.channel.handler;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.useraccount.api.UserLoginManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.ToastUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DebugMethodHandler {


    /**
     * Each recognised branch answers result exactly once before returning true; unknown methods
     * leave result untouched.
     */
    public static boolean handleDebugCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "debugTest":
                // The object is built and discarded; success is reported as soon as the
                // constructor returns.
                new UserLoginManager("手动登录");
                result.success(true);
                return true;
            case "isDebugLongConnection":
                result.success(isLongConnectionTest());
                return true;
            case "isDebugLogcat":
                result.success(DebugLog.isLogcatEnabled());
                return true;

            case "switchDebugLogcat":
                // flag 1: logcat output
                DebugLog.setDebugFlag(1, (Boolean) call.arguments);
                result.success(true);
                return true;
            case "isDisableAck":

                result.success(DebugLog.disableAck);
                return true;
            case "enableAck":
                // flag 4: ack disabled
                DebugLog.setDebugFlag(4, !(Boolean) call.arguments);
                result.success(true);
                return true;

            //实时消息
            case "switchLongConnection":
                boolean b = (boolean) call.arguments;
                if (b) {
                    // "test" selects the test connection and an empty string the normal one; a
                    // toast is shown in both cases.
                    KeyValueStore.getInstance(KGCommonApplication.getContext()).put("msgcenter_realtimepush", "test"); //开启测试环境
                    ToastUtils.show(KGApplication.getContext(), "测试环境长链");
                } else {
                    KeyValueStore.getInstance(KGCommonApplication.getContext()).put("msgcenter_realtimepush", "");
                    ToastUtils.show(KGApplication.getContext(), "正式环境");
                }
                result.success(true);
                return true;
        }
        return false;
    }


    public static boolean isLongConnectionTest() {
        String s = KeyValueStore.getInstance(KGCommonApplication.getContext()).get("msgcenter_realtimepush");
        // Only the exact stored value "test" counts as test mode; null, empty or any other string
        // means normal, and the isEmpty check keeps equals off a null.
        if (!TextUtils.isEmpty(s) && s.equals("test")) {
            return true;
        }
        return false;
    }
}
