/*
 * Wraps one WeChat OpenSDK API object, created from the application context, and sends share,
 * mini-program launch and add-card requests through it. Each sender builds a request object and
 * passes it to wxApi.sendReq; the send result is not returned to the caller. Share requests get a
 * transaction string from createTransaction, built from the optional prefix, the message type and
 * the current time in milliseconds. sendResponse instead echoes the transaction found in an
 * incoming request bundle. registerApp2 is static and creates its own API instance for
 * registration.
 */
package com.zaltatro.common.share.model;

import android.os.Build;
import android.os.Bundle;

import com.zaltatro.common.app.KGCommonApplication;
import com.tencent.mm.opensdk.modelbiz.AddCardToWXCardPackage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class WeChatShareHelper {
    private IWXAPI wxApi;
    /**
     * The value DEFAULT is a sentinel that makes createTransaction add no prefix.
     */
    private String transactionPrefix = "DEFAULT";//分享请求标记前缀

    public WeChatShareHelper() {
        wxApi = WXAPIFactory.createWXAPI(KGCommonApplication.getContext(), "YOUR_WECHAT_APP_ID", false, getPlatformType());
    }

    /**
     * this() creates wxApi first; the prefix is overwritten only afterwards.
     */
    public WeChatShareHelper(String transactionPrefix) {
        this();
        this.transactionPrefix = transactionPrefix;
    }

    /**
     * 将应用的appId注册到微信
     */
    public static boolean registerApp2() {
        return WXAPIFactory.createWXAPI(KGCommonApplication.getContext(), "YOUR_WECHAT_APP_ID", false, getPlatformType()).registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 判断手机是否已安装微信
     */
    public boolean isWxInstalled() {
        return wxApi.isWXAppInstalled();
    }

    /**
     * 得到微信支持的API版本
     */
    public int getSupportApi() {
        return wxApi.getWXAppSupportAPI();
    }


    /**
     * 分享音乐链接
     */
    public void shareMusic(boolean shareCircle, WXMediaMessage wxMediaMessage) {

        String msgType = "music";
        // musicVideo is chosen only when the object is a WXMusicVideoObject, the installed WeChat
        // reports an API level of at least 671088640, and the device runs API 21 or later;
        // otherwise music is used. msgType only changes the transaction string, not the request
        // itself.
        if (isMusicVideoSupported() && (wxMediaMessage.mediaObject instanceof WXMusicVideoObject) && getSupportApi() >= 671088640
                && Build.VERSION.SDK_INT >= 21) {
            msgType = "musicVideo";
        }

        sendMessage(msgType, shareCircle, wxMediaMessage);
    }

    /**
     * 分享文本消息，包含链接
     */
    public void shareText(boolean shareCircle, WXMediaMessage wxMediaMessage) {
        sendMessage("text", shareCircle, wxMediaMessage);
    }

    /**
     * 分享消息
     */
    public void sendMessage(String msgType, boolean shareCircle, WXMediaMessage wxMediaMessage) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction(msgType);
        req.message = wxMediaMessage;
        // shareCircle true posts to the timeline; false sends to a chat session.
        req.scene = shareCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    public void sendResponse(Bundle bundle, boolean shareCircle, WXMediaMessage wxMediaMessage) {
        GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
        // Echoes the transaction of the WeChat request carried in the bundle, so the response
        // pairs with that request.
        resp.transaction = getTransaction(bundle);
        resp.message = wxMediaMessage;
        wxApi.sendResp(resp);
    }

    /**
     * Example: msgType text at 12345 ms gives text12345 with the DEFAULT prefix and kgtext12345
     * with prefix kg; a null msgType gives just the millisecond count. Two calls in the same
     * millisecond with the same type yield equal strings.
     */
    private String createTransaction(String msgType) {
        StringBuilder sb = new StringBuilder();
        String url;
        if (msgType == null) {
            url = String.valueOf(System.currentTimeMillis());
        } else {
            url = msgType + System.currentTimeMillis();
        }
        if ("DEFAULT".equals(transactionPrefix)) {
            sb.append(url);
        } else {
            sb.append(transactionPrefix).append(url);
        }
        return sb.toString();
    }

    private String getTransaction(Bundle extras) {
        GetMessageFromWX.Req req = new GetMessageFromWX.Req(extras);
        return req.transaction;
    }

    /*小程序*/

    /**
     * @param userName 小程序原始id
     * @param path     小程序path
     */
    public void launchMiniProgram(String userName, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = path;                  // 拉起小程序页面的路径
        // The release build is always opened; use launchMiniProgramWithType for other builds.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 打开正式版
        wxApi.sendReq(req);
    }

    /**
     * @param userName          小程序原始id
     * @param path              小程序path
     * @param miniProgramType   小程序类型 正式:0 ，开发:1 ，体验:2
     */
    public void launchMiniProgramWithType(String userName, String path, int miniProgramType) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = path;                  // 拉起小程序页面的路径
        req.miniprogramType = miniProgramType;// 可选打开 开发版，体验版和正式版
        wxApi.sendReq(req);
    }


    /**
     * 添加卡劵
     */
    public void addCard(String kgHash, String card_ext) {
        // Sends exactly one card item, pairing the given id with its extension message.
        List<AddCardToWXCardPackage.WXCardItem> wxCardList = new ArrayList<>();
        AddCardToWXCardPackage.WXCardItem addCard = new AddCardToWXCardPackage.WXCardItem();
        addCard.cardId = kgHash;
        addCard.cardExtMsg = card_ext;
        wxCardList.add(addCard);
        AddCardToWXCardPackage.Req req = new AddCardToWXCardPackage.Req();
        req.cardArrary = wxCardList;
        wxApi.sendReq(req);
    }


    public static int getPlatformType() {
        return 1;
    }

    private boolean isMusicVideoSupported() {
        return true;
    }
}
