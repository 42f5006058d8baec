/*
 * Consumes auth callback intents for the splash activity. A URI matching the prefix in
 * handleAlipayIntent, or a URI with the weixin prefix that carries the expected JSON command,
 * finishes the activity and may post ThirdAuthSuccessEvent on the EventBus. handleIntent then
 * returns true so the caller can skip normal start-up.
 */
package com.zaltatro.android.app.splash;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.useraccount.event.ThirdAuthSuccessEvent;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 启动页对intent的处理类
 */
public class SplashIntentHandler {
    /**
     * The activity that is finished by whichever check consumes the intent.
     */
    private Activity activity;

    public SplashIntentHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * 处理intent，已处理时返回true
     */
    public boolean handleIntent(Intent intent) {
        // 处理支付宝回调
        if (handleAlipayIntent(intent))
            return true;

        // 处理开启微信授权代码逻辑
        if (intent.getData() != null && intent.getData().toString().startsWith("kugou://start.weixin")) {
            // intent must be non-null, because getData is called before any check. Any failure in
            // URL decoding or JSON parsing lands in the catch, and the method returns false.
            try {
                String str = URLDecoder.decode(intent.getData().toString(), "UTF-8");
                if (!TextUtils.isEmpty(str)) {
                    // The prefix tested above is 20 characters long, so substring(21) skips it
                    // plus one separator character. A decoded string of exactly 21 characters
                    // leaves an empty tail, which JSONObject rejects.
                    if (str.length() > 20) {
                        String jsonStr = str.substring(21);
                        JSONObject json = new JSONObject(jsonStr);
                        // cmd must be present and equal 310; a non-numeric cmd makes getInt throw,
                        // which ends in the catch.
                        if (!TextUtils.isEmpty(json.optString("cmd")) && json.getInt("cmd") == 310) {
                            String strJson = json.optString("jsonStr");
                            if (!TextUtils.isEmpty(strJson)) {
                                String weixinJsonStr = json.getString("jsonStr");
                                JSONObject weixinJson = new JSONObject(weixinJsonStr);

                                // status defaults to 0 when missing, so a missing status takes the
                                // failure branch.
                                int status = weixinJson.optInt("status");
                                String loginType = weixinJson.optString("from");

                                String from = loginType;
                                // This from value finishes the activity without posting the
                                // success event.
                                if (!TextUtils.isEmpty(from) && from.equals("fanxing")) {
                                    activity.finish();
                                    return true;
                                }

                                if (status == 1) {// 微信认证成功了
                                    EventBus.getDefault().post(new ThirdAuthSuccessEvent());
                                    activity.finish();
                                    return true;
                                } else {// 微信认证失败，当取消处理
                                    activity.finish();
                                    return true;
                                }
                            }
                        }

                    }
                }
            } catch (Exception e) {
                // do nothing
            }
        }
        return false;
    }

    /**
     * 处理开启支付宝代码
     */
    public boolean handleAlipayIntent(Intent intent) {
        // 处理支付宝回调
        if (intent.getData() != null && intent.getData().toString().startsWith("kugou://start.alipayauto")) {
            // The prefix alone decides here; the rest of the URI is not read.
            EventBus.getDefault().post(new ThirdAuthSuccessEvent());
            activity.finish();
            return true;
        }
        return false;
    }

}
