/*
 * Handles mini-app share requests by opening share flows and reporting the outcome. 120003 posts a
 * MiniAppProxyEvent, and 120005 opens a custom share dialog whose callbacks do nothing; both
 * return no reply. 120001 shares a game invitation, 120002 shares the mini app itself, and 120004
 * shares custom content built from a JSON description. These three asynchronous requests report a
 * single boolean share_result to the caller's callback through sendShareResult. For 120004, the
 * content is prepared on an io thread and the share is started on the main thread.
 */
package com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.main.event.MiniAppCallback;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.MessageDispatcher2;
import com.zaltatro.android.app.miniapp.main.process.contact.MiniAppShareHelper;
import com.zaltatro.android.app.miniapp.proxy.MiniAppProxyEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.framework.share.action.CustomShareHandler;
import com.zaltatro.framework.share.action.GameShareDialog;
import com.zaltatro.framework.share.action.GameShareHandler;
import com.zaltatro.framework.share.action.MiniAppShareDialog;
import com.zaltatro.framework.share.common.ShareFileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareHandler extends MessageDispatcher2 {

    @Override
    public int[] getHandledIds() {
        // 120001, 120002 and 120004 are asynchronous and answer via a callback. 120003 and 120005
        // are one-way messages.
        return new int[]{
                120001,
                120002,
                120003,
                120004,
                120005
        };
    }

    @Override
    public Message handleMessage(int what, Bundle bundle) {
        // Both one-way messages return null, so the sender gets no reply Message.
        if (what == 120003) {
            EventBus.getDefault().post(new MiniAppProxyEvent());
        } else if (120005 == what) {
            showShareDialog(bundle);
        }
        return null;
    }

    /**
     * Queries are not handled and always return null.
     */
    @Override
    public Message handleQuery(int what, Bundle data) {
        return null;
    }

    @Override
    public void handleAsyncMessage(MiniAppCallback callback, int what, Bundle bundle) {
        if (what == 120004) {
            shareGameContent(callback, bundle);
        } else if (what == 120001) {//返回分享结果
            String classname = bundle.getString("key_kma_classname");
            boolean insideApp = bundle.getBoolean("mode");
            String iconUrl = bundle.getString("icon_url");
            String gameName = bundle.getString("game_name");
            String inviteInfo = bundle.getString("inviteInfo");
            //统计上报
            if (insideApp) {
                if (DebugLog.DEBUG) {
                    DebugLog.debug("kg_miniapp", "统计： 用户在虚拟房间点击邀请好友按钮时上报");
                }
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_INVITE_FRIEND));
            }

            // Success maps to true. Both auth denial and cancel map to false, so the caller cannot
            // tell them apart.
            MiniAppShareHelper.getInstance().shareGame(classname, iconUrl, gameName, insideApp, inviteInfo, new GameShareDialog.GameShareListener() {
                @Override
                public void onSuccess() {
                    if (insideApp) {
                        if (DebugLog.DEBUG) {
                            DebugLog.debug("kg_miniapp", "统计： 成功分享约战链接到 站外时统计");
                        }
                        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.SHARE_BATTLE_LINK_SUCCESS));
                    }
                    sendShareResult(callback, true);
                }

                @Override
                public void onAuthDenied() {
                    sendShareResult(callback, false);
                }

                @Override
                public void onCancel() {
                    sendShareResult(callback, false);
                }
            });
        } else if (what == 120002) {
            String classname = bundle.getString("key_kma_classname");
            // Shares the mini app described by the whole bundle, with the same true/false mapping
            // as the game share.
            MiniAppShareHelper.getInstance().shareMiniApp(bundle, classname, new MiniAppShareDialog.MiniAppShareListener() {
                @Override
                public void onSuccess() {
                    sendShareResult(callback, true);
                }

                @Override
                public void onAuthDenied() {
                    sendShareResult(callback, false);
                }

                @Override
                public void onCancel() {
                    sendShareResult(callback, false);
                }
            });
        }
    }

    /**
     * Builds share content from the "game_params" JSON. If "type" is missing or empty, or the JSON
     * is malformed, the method returns without ever answering the callback.
     */
    private void shareGameContent(MiniAppCallback miniAppCallback, Bundle arguments) {
        try {
            String kmaClassName = arguments.getString("key_kma_classname");
            String params = arguments.getString("game_params");
            JSONObject jsonObject = new JSONObject(params);
            String type = jsonObject.optString("type");
            if (TextUtils.isEmpty(type)) {
                return;
            }
            // File decoding and copying run on the io scheduler. The share UI is started on the
            // main thread after map finishes.
            Observable.just(jsonObject)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<JSONObject, Pair<String, ShareCustomContent>>() {
                        @Override
                        public Pair<String, ShareCustomContent> call(JSONObject jsonObject) {
                            String type = jsonObject.optString("type");
                            ShareCustomContent content = new ShareCustomContent();
                            content.setSource("小游戏");
                            String sharePath = "";
                            // A type other than "img" or "url" yields content with only its source
                            // set and a sharePath of "".
                            switch (type) {
                                case "img"://分享图片:base64 or  URL
                                    File file;
                                    String path;
                                    String imgData;
                                    String imgUrl;
                                    try {
                                        file = ShareFileUtils.createTempFile();
                                        imgUrl = jsonObject.optString("imgUrl");
                                        imgData = jsonObject.optString("imgData");
                                        if (!TextUtils.isEmpty(imgData)) { //图片base64数据
                                            // Strips a data-URI prefix. For example, in
                                            // "data:image/png;base64,AAAA" the marker is at 14;
                                            // 14+8=22, leaving "AAAA". Without the marker, the
                                            // whole string is decoded as-is.
                                            int imgStart = imgData.indexOf(";base64,");
                                            if (imgStart >= 0) {
                                                imgStart = imgStart + ";base64,".length();
                                                imgData = imgData.substring(imgStart);
                                            }
                                            byte[] imgBytes = UserAccountUrlUtils.decode(imgData);
                                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                                            try {
                                                fileOutputStream.write(imgBytes);
                                                fileOutputStream.flush();
                                            } finally {
                                                // The stream is closed even if the write fails. The
                                                // failure then reaches the outer catch and leaves
                                                // sharePath as "".
                                                CursorUtils.closeQuietly(fileOutputStream);
                                            }
                                            path = file.getAbsolutePath();
                                            sharePath = path;
                                        } else if (!TextUtils.isEmpty(imgUrl)) { //图片URL
                                            content.setImageUrl(imgUrl);
                                            File urlFile = BitmapUtil.getCacheFile(imgUrl, CurrentUserIdProvider.getUserId());
                                            boolean result = BitmapUtil.copyFile(file, urlFile);
                                            if (result){
                                                path = file.getAbsolutePath();
                                                sharePath = path;
                                            }
                                        }
                                    } catch (Exception e) {
                                        DebugLog.printException(e);
                                    }
                                    break;
                                case "url":
                                    String name = jsonObject.optString("title");
                                    String desc = jsonObject.optString("subTitle");
                                    String kmaPath = jsonObject.optString("path");
                                    content.setTitle(name);
                                    content.setDescription(desc);
                                    content.setPath(kmaPath);
                                    // URL shares carry no file, so the path is null rather than
                                    // the "" used by image branches that produced no file.
                                    sharePath = null;
                                    break;
                            }
                            return new Pair<>(sharePath, content);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Pair<String, ShareCustomContent>>() {
                        @Override
                        public void call(Pair<String, ShareCustomContent> pair) {
                            // pair.first is the local file path (a path, "" or null) and
                            // pair.second is the content. Success maps to true; failure and cancel
                            // map to false.
                            MiniAppShareHelper.getInstance().shareContent(kmaClassName, pair.second, pair.first, new GameShareHandler.GameShareCallback() {
                                @Override
                                public void onShareSuccess() {
                                    sendShareResult(miniAppCallback, true);
                                }

                                @Override
                                public void onShareFailed() {
                                    sendShareResult(miniAppCallback, false);
                                }

                                @Override
                                public void onShareCancelled() {
                                    sendShareResult(miniAppCallback, false);
                                }
                            });
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a custom share dialog for the mini app's file and position. The intent carries the
     * classname under "key_kma_activity". Because all three callbacks are empty, the outcome is
     * never reported back.
     */
    private void showShareDialog(final Bundle arguments) {
        final String kmaClassName = arguments.getString("key_kma_classname");
        int sharePosition = arguments.getInt("params_share_position");
        String shareFilePath = arguments.getString("params_share_filepath");
        ShareCustomContent customContent = new ShareCustomContent();
        customContent.setSource("小程序");
        Context context = getContext();
        Intent intent = new Intent();
        intent.putExtra("key_kma_activity", kmaClassName);
        CustomShareHandler customShare = new CustomShareHandler(customContent, kmaClassName, shareFilePath, sharePosition, new CustomShareHandler.CustomShareCallback() {
            @Override
            public void onShareSuccess() {
            }

            @Override
            public void onShareCancelled() {
            }

            @Override
            public void onShareFailed() {
            }
        });
        customShare.show(context, Initiator.create(1024L), intent);
    }

    /**
     * Only "share_result" is set. message.what is left at the 0 that Message.obtain() provides. A
     * RemoteException is only logged.
     */
    private void sendShareResult(MiniAppCallback callback, boolean shareResult) {
        try {
            Message message = Message.obtain();
            Bundle data = new Bundle();
            data.putBoolean("share_result", shareResult);
            message.setData(data);
            callback.handleMsg(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleAsyncQuery(MiniAppCallback caller, int what, Bundle data) {

    }
}
