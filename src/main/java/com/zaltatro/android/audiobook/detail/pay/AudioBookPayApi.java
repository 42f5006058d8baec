package com.zaltatro.android.audiobook.detail.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectPayListChannelEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectListPayInfoEntity;
import com.zaltatro.framework.musicfees.task.WechatPayTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the audio-book billing facade (the cashier, the request signing and the WeChat
 * and Alipay SDKs can't be had). It answers unpaid: it offers no pay channel, signs nothing,
 * shows no cashier, and every pay attempt ends as failed. No purchase passes through it.
 */
public class AudioBookPayApi {

    /** Alipay's result code for a payment that did not go through. */
    private static final String ALIPAY_FAILED = "4000";

    private AudioBookPayApi() {
    }

    /** The cashier for a fee command: none is available, so the failure is shown and no dialog is returned. */
    public static Dialog showPayDialog(String cmd, Activity activity) {
        showPayFailDialog(activity, null);
        return null;
    }

    /** The pay channels offered for a batch purchase: none. */
    public static List<AudioBookSelectPayListChannelEntity> buildPayChannels(AudioBookSelectListPayInfoEntity.DataBean dataBean) {
        return new ArrayList<>();
    }

    /** Tells the user that the price (in yuan) is over the limit of one payment. */
    public static void handleOverPrice(Context context, double price) {
        toast(context, "单笔支付不能超过" + price + "元");
    }

    /** Tells the user that the payment failed, with the reason when there is one. */
    public static void showPayFailDialog(Activity activity, String message) {
        toast(activity, TextUtils.isEmpty(message) ? "支付失败" : message);
    }

    /** The user part of a request to sign, as JSON text. */
    public static String buildUserParams(String userId) {
        JSONObject params = new JSONObject();
        try {
            params.put("userid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    /**
     * The signature of a pay request, as JSON with sign and clienttime. Signing can't be done
     * here, so the sign is empty and the server refuses the request.
     */
    public static String buildRequestParams(String params, Context context) {
        JSONObject signed = new JSONObject();
        try {
            signed.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
            signed.put("sign", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return signed.toString();
    }

    /** The signature of an auto-pay request for the device: unsigned, as buildRequestParams. */
    public static String resolveMid(String mid, Context context) {
        return buildRequestParams(mid, context);
    }

    /** WeChat pay can't be started: the attempt fails. */
    public static void startWechatPay(String json, boolean sandbox, Activity activity, WechatPayTask.PrepayIdHolder holder) {
        showPayFailDialog(activity, null);
    }

    /** Alipay can't be started: the handler gets a failed result, as the SDK would hand it. */
    public static void startAlipay(String order, boolean sandbox, Handler handler, Activity activity) {
        if (handler != null) {
            handler.obtainMessage(1, "resultStatus={" + ALIPAY_FAILED + "};memo={};result={}").sendToTarget();
        }
    }

    private static void toast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
