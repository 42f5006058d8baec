package com.zaltatro.android.app.remixflutter.channel.handler;

import com.zaltatro.android.app.remixflutter.channel.SignTokenStore;
import com.zaltatro.common.utils.DebugLog;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class BiPlayHandler {

    /**
     * Other method names return false without replying, so the caller can route them elsewhere.
     * Returns true once replied.
     */
    public static boolean handleReportSongPlayAction(MethodCall methodCall, MethodChannel.Result result) {
        // 声明本地变量：speicalId 用于存储从Flutter传递过来的 "speicalIdKey" 参数
        String speicalId;
        // 声明本地变量：svar 用于存储从Flutter传递过来的 "svarKey" 参数
        String svar;
        switch (methodCall.method) {
            case "reportSongPlayAction": {
                // 从 methodCall 中提取 "speicalIdKey" 参数，并强制类型转换为 String 后赋值给 speicalId 变量
                speicalId = (String) methodCall.argument("speicalIdKey");
                // 从 methodCall 中提取 "svarKey" 参数，并强制类型转换为 String 后赋值给 svar 变量
                svar = (String) methodCall.argument("svarKey");

                // Missing keys reach here as null. A non-string value fails the cast above. Note
                // the argument order: svar, then speicalId.
                SignTokenStore.getInstance().setTokens(svar, speicalId);

                boolean debug = DebugLog.isDebug;
                // Token values reach the log only when the debug flag is set.
                if (debug) {
                    DebugLog.log("BiPlayHandler", "speicalIdKey : " + speicalId +
                            "svar1 : " + svar);
                }
                // 回调 result.success() 方法，向 Flutter 端返回成功结果，传递 true 值
                result.success(true);
                break;
            }
            default:
                return false;
        }
        return true;
    }
}
