/*
 * Opens WeChat mini programs and shares them to a WeChat chat through the WeChat open SDK, using
 * the application context for every SDK, toast and image call. Both entry points first check that
 * the package com.tencent.mm is installed and show a toast and stop if it is not. Launching sends
 * its request at once. Sharing builds the message and downloads its cover image on an IO thread,
 * then switches to the main thread to send it. If the image step fails, the chain carries null and
 * nothing is sent. No state is kept between calls, and each call creates its own IWXAPI for the
 * given appId.
 */
package com.zaltatro.android.remix.wxapi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.AppInstallChecker;
import com.zaltatro.fanxing.core.util.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WXMiniProgramHelper {

    /**
     * Builds a WXLaunchMiniProgram request from the caller's values without checking them and
     * sends it through a fresh IWXAPI; no result is returned to the caller.
     */
    public static void launchMiniProgram(final String appId, String username, int programType,
                                         String jPath) {
        if (!AppInstallChecker.isAppInstalled(KGCommonApplication.getContext(), "com.tencent.mm")) {
            ToastUtils
                    .showTextWithDuration(KGCommonApplication.getContext(), "请先安装微信客户端", 1);
            return;
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = username; // 填小程序原始id
        req.miniprogramType = programType;
        req.path = jPath;                  ////拉起小程序页面的路径
        // The SDK result is checked for null before use, so a null API skips the send silently.
        IWXAPI api = WXAPIFactory.createWXAPI(KGCommonApplication.getContext(), appId);
        if (api != null) {
            api.sendReq(req);
        }
    }

    /**
     * Returns at once; the message is built and sent later on the Rx chain, so callers get no
     * success or failure signal.
     */
    public static void shareMiniProgram(final String appId, final String imgUrl, final String webpageUrl, final String userName, final String path,
                                        final String title, final String desc) {

        if (!AppInstallChecker.isAppInstalled(KGCommonApplication.getContext(), "com.tencent.mm")) {
            ToastUtils.showTextWithDuration(KGCommonApplication.getContext(), "请先安装微信客户端", 1);
            return;
        }

        // Observable.just(null) only starts the chain; the map ignores its argument and switches
        // to Schedulers.io() because the Glide download below blocks.
        Observable.just(null).observeOn(Schedulers.io()).map(new Func1<Object, WXMediaMessage>() {
            @Override
            public WXMediaMessage call(Object o) {
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = webpageUrl; // 兼容低版本的网页链接
                miniProgramObj.userName = userName;          // 小程序原始id
                miniProgramObj.path = path;            //小程序页面路径
                // withShareTicket comes from remote config and defaults to false when the key is
                // absent.
                boolean showStartTicket = ConfigManager.getInstance().getBoolean(AppConstants.WX_MINI_PROGRAM_SHARE_TICKET, false);
                miniProgramObj.withShareTicket = showStartTicket;
                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                msg.title = title;                    // 小程序消息title
                msg.description = desc;               // 小程序消息desc

                File file = null;
                byte[] bmp = null;
                try {
                    // get() blocks until Glide has the original-size file; a failed or interrupted
                    // download throws into the catch below.
                    file = Glide.with(KGCommonApplication.getContext()).load(imgUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    if (file != null) {
                        bmp = FileUtils2.readBytes(new FileInputStream(file));
                    }
                } catch (Exception e) {
                    ToastUtils.showTextWithDuration(KGCommonApplication.getContext(),
                            "获取图片失败，请稍后重试", 1);
                    return null;
                }
                // If Glide returned no file, bmp stays null and the message is sent without a
                // thumbnail.
                msg.thumbData = bmp; //小程序消息封面图片
                return msg;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<WXMediaMessage>() {
            @Override
            public void call(WXMediaMessage wxMediaMessage) {
                if (wxMediaMessage == null) {
                    return;
                }
                // An empty transaction string is sent, so a response cannot be matched to this
                // request by transaction.
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "";
                req.message = wxMediaMessage;
                // WXSceneSession sends the share to a chat session rather than another scene.
                req.scene = SendMessageToWX.Req.WXSceneSession;

                IWXAPI api = WXAPIFactory.createWXAPI(KGCommonApplication.getContext(), appId);
                if (api != null) {
                    api.sendReq(req);
                }
            }
        });
    }
}
