/*
 * Connects a web page's JavaScript calls to native messaging features. It parses the JSON the page
 * sends, does network or database work on the io scheduler, then answers the page by evaluating
 * javascript: URLs or opens a native chat screen. The fragment and the web view bridge are held
 * weakly, so each path checks them for null before use, and evaluateJs picks which of the two runs
 * the script. Only the upload started by sendTagMessagesAndOpenChat is kept as a Subscription, and
 * that is the one unsubscribe cancels.
 */
package com.zaltatro.android.app.flexowebview;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.PlayRecord;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.protocol.SnapChatUploader;
import com.zaltatro.common.msgcenter.protocol.SnapChatMessageSender;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.SendResult2;
import com.zaltatro.common.push.PushCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.ListUtils;
import com.zaltatro.common.web.WebViewBridge;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.DownloadCacheDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SnapChatBridge {
    /**
     * Weak references let the fragment and web view be collected while background work is pending;
     * getFragment then returns null and callbacks skip their output.
     */
    private WeakReference<DelegateFragment> fragmentRef;
    private WeakReference<WebViewBridge> webViewRef;
    /**
     * When true, scripts and chat navigation go through the web view bridge; otherwise they go
     * through the fragment where possible.
     */
    private boolean nativeChatEnabled;

    public SnapChatBridge(DelegateFragment delegateFragment, boolean nativeChatEnabled, WebViewBridge webViewBridge) {
        this.fragmentRef = new WeakReference<>(delegateFragment);
        this.webViewRef = new WeakReference<>(webViewBridge);
        this.nativeChatEnabled = nativeChatEnabled;
    }

    public DelegateFragment getFragment() {
        if (fragmentRef != null) {
            return fragmentRef.get();
        }
        return null;
    }

    /**
     * The web view runs the script when nativeChatEnabled is true or the fragment is not an
     * AbsFlexoLogicFragment (including when it has been collected); otherwise the fragment's own
     * loadUrl does. If the chosen web view is gone, the script is dropped without notice.
     */
    public void evaluateJs(String url) {
        if (nativeChatEnabled || !(getFragment() instanceof AbsFlexoLogicFragment)) {
            if (webViewRef != null && webViewRef.get() != null) {
                webViewRef.get().loadUrl(url);
            }
        } else {
            ((AbsFlexoLogicFragment) getFragment()).loadUrl(url);
        }
    }

    /**
     * Set by sendTagMessagesAndOpenChat and cancelled by unsubscribe; a later call overwrites the
     * field with its own upload.
     */
    Subscription subscription;

    /**
     * Uploads the page's messages under its tag and key, then opens native chat with the given
     * fan. Params failing isValid show a toast and nothing is uploaded or opened.
     */
    public void sendTagMessagesAndOpenChat(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        SnapChatParams params = parseChatParams(jsonStr);

        if (!params.isValid()) {
            ToastUtils.showToast(KGCommonApplication.getContext(), "emmm～网络有误，请移步到消息中心继续畅聊");
            return;
        }

        // The upload runs on io and the open-chat step on the main thread. Both the success and
        // error handlers open chat and the Boolean result is not read, so a failed upload still
        // leads to the chat page when jumpNativeChatPage is 1.
        subscription = Observable.just(params)
                .observeOn(Schedulers.io())
                .map(new Func1<SnapChatParams, Boolean>() {
                    @Override
                    public Boolean call(SnapChatParams paramsX) {
                        // Batches of 50: for example 120 messages become 50, 50 and 20. The loop
                        // stops at the first batch whose upload is not status 1, so later batches
                        // are never sent.
                        List<List<MsgEntity>> batches = ListUtils.split(paramsX.messages, 50);
                        if (CollectionUtils.isNotEmpty(batches)) {
                            for (List<MsgEntity> batch : batches) {
                                if (!sendMessages(paramsX.tag, paramsX.key, batch)) {
                                    return false;
                                }
                            }
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (params.jumpToNativeChat) {
                            openChatPage(params.fanInfo, params.closeWebview);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (params.jumpToNativeChat) {
                            openChatPage(params.fanInfo, params.closeWebview);
                        }
                    }
                });
    }

    /**
     * With nativeChatEnabled and a live web view, the bridge receives event 11 with closeWebview
     * in the bundle. Otherwise closeWebview chooses replaceFragment, which swaps out the current
     * page, over startFragment, which pushes chat on top; if the fragment is gone, nothing opens.
     */
    private void openChatPage(MsgChatDependInfo fanInfo, boolean closeWebview) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("chat_depend_info", fanInfo);
        bundle.putString("source_page", "播放页/音乐速配");
        if (nativeChatEnabled && webViewRef != null && webViewRef.get() != null) {
            bundle.putBoolean("closeWebview", closeWebview);
            webViewRef.get().handleEvent(11, bundle);
        } else {
            if (getFragment() != null) {
                if (closeWebview)
                    getFragment().replaceFragment(ChatFragment.class, bundle);
                else
                    getFragment().startFragment(ChatFragment.class, bundle);

            }
        }
    }

    /**
     * Never throws: a parse error is printed and the partly filled params are returned, which
     * isValid rejects if tag, key or fan were not reached. Both flags default to 1, so when they
     * are absent they count as true.
     */
    private SnapChatParams parseChatParams(String jsonStr) {
        SnapChatParams params = new SnapChatParams();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            params.jumpToNativeChat = obj.optInt("jumpNativeChatPage", 1) == 1;
            params.closeWebview = obj.optInt("closeWebview", 1) == 1;

            params.tag = obj.optString("tag");
            params.key = obj.optString("key");

            JSONObject fanObj = obj.optJSONObject("fan");
            if (fanObj != null) {
                // A missing id becomes -1.
                long fanId = fanObj.optLong("id", -1);
                MsgChatDependInfo fanInfo = new MsgChatDependInfo(null, com.zaltatro.common.environment.CommonEnvManager.getBoundPhone(), fanId, 9);
                fanInfo.targetNickName = fanObj.optString("nickname");
                fanInfo.targetAvatarUrl = fanObj.optString("pic");
                params.fanInfo = fanInfo;
            }

            JSONArray array = obj.optJSONArray("list");
            if (array != null && array.length() > 0) {
                params.messages = new ArrayList<>();
                MsgEntity message;
                JSONObject msgObj;
                // Entries without a nested "message" object are skipped; the kept object is stored
                // as its JSON text, and uid and msgid are parsed from strings defaulting to "0".
                for (int i = 0; i < array.length(); i++) {
                    message = new MsgEntity();
                    msgObj = array.optJSONObject(i);
                    // For a list entry that is not an object, msgObj is null and this call throws,
                    // which ends parsing in the catch and keeps the messages gathered so far.
                    message.uid = NumberParser2.parseLong(msgObj.optString("uid", "0"));
                    message.msgid = NumberParser2.parseLong(msgObj.optString("msgid", "0"));
                    JSONObject nestedObj = msgObj.optJSONObject("message");
                    if (nestedObj == null) {
                        continue;
                    }
                    message.message = nestedObj.toString();
                    message.addtime = msgObj.optLong("addtime");
                    params.messages.add(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private static class SnapChatParams {
        public boolean jumpToNativeChat;
        public boolean closeWebview;
        public String key, tag;
        public MsgChatDependInfo fanInfo;
        public List<MsgEntity> messages;

        /**
         * All four conditions must hold. The message list is not checked, so params with no
         * messages still pass and lead straight to the chat page.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(key)
                    && !TextUtils.isEmpty(tag)
                    && fanInfo != null
                    && fanInfo.targetUid > 0;
        }
    }

    /**
     * Counts as sent only when the uploader returns a non-null result with status 1.
     */
    private boolean sendMessages(String hostTag, String snapChatKey, List<MsgEntity> messages) {
        SendResult2 result = new SnapChatUploader().uploadSnapChat(hostTag, snapChatKey, messages);
        return result != null && result.status == 1;
    }

    /**
     * Sends one message described by the page's JSON and reports back through
     * snapChatSendMsgCallback. With no network it reports status 0 at once and never calls the
     * sender.
     */
    public void sendSnapChatMessage(String jsonParam) {
        if (getFragment() == null) {
            return;
        }

        if (!MusicZoneUtils.checkNetworkAvailable(KGCommonApplication.getContext(), true)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            evaluateJs("javascript:KgWebMobileCall.snapChatSendMsgCallback(" + jsonObject.toString() + ")");
            return;
        }

        Observable.just(jsonParam)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, SendResult2>() {
                    @Override
                    public SendResult2 call(String jsonParam) {
                        SnapChatMessageSender sendSnapMsg = new SnapChatMessageSender();
                        return sendSnapMsg.send(jsonParam);
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SendResult2>() {
                    @Override
                    public void call(SendResult2 result) {
                        // If the fragment is gone or the sender returned null, the page gets no
                        // callback at all.
                        if (getFragment() == null || result == null) {
                            return;
                        }

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", result.status);

                            jsonObject.put("errcode", result.errcode);
                            jsonObject.put("error", result.error);

                            if (result.data != null) {
                                JSONObject dataObject = new JSONObject();
                                dataObject.put("tag", result.data.tag);
                                dataObject.put("addtime", result.data.addtime);
                                dataObject.put("msgid", result.data.msgid);
                                // data is stored as a JSON string rather than a nested object, so
                                // the page has to parse it a second time.
                                jsonObject.put("data", dataObject.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        evaluateJs("javascript:KgWebMobileCall.snapChatSendMsgCallback(" + jsonObject.toString() + ")");
                    }
                });
    }

    /**
     * 处理添加标签和删除标签的请求
     */
    public void handleTagSubscription(String command) {
        // Status 1 registers a push callback under "tchat" and then sends recent songs to the
        // page; status 0 calls removePushCallback; any other value, including a missing status
        // (-1), does nothing.
        if (TextUtils.isEmpty(command)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(command);
            int status = object.optInt("status", -1);
            if (1 == status) {
                MsgCenterManager.addPushCallback("tchat", new SnapChatTagCallback());

                sendRecentSongs();
            } else if (0 == status) {
                MsgCenterManager.removePushCallback("tchat", new SnapChatTagCallback());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送状态栏的高度
     */
    public void sendStatusBarHeight() {
        try {
            JSONObject object = new JSONObject();
            // The height is reported only while the fragment is still alive.
            object.put("height", DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext()));
            if (getFragment() != null) {
                evaluateJs("javascript:KgWebMobileCall.getStatusBarHeightCallback(" + object.toString() + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送最近听过的音乐列表
     */
    public void sendRecentSongs() {
        // 30 days is 30*24*60*60*1000 = 2,592,000,000 ms, more than the int maximum of
        // 2,147,483,647. Casting the first factor to long makes the whole product long, so it does
        // not overflow.
        long monthInMills = System.currentTimeMillis() - (long) 30 * 24 * 60 * 60 * 1000;

        Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, List<RecentSongInfo>>() {
                    @Override
                    public List<RecentSongInfo> call(Object o) {
                        // Records are kept only if they have a positive song id and a play time at
                        // or after the 30-day cutoff. Each id stays paired with its play time.
                        List<PlayRecord> commonRecentMusics = DownloadCacheDao.getRecentPlayed(100);

                        if (commonRecentMusics != null && commonRecentMusics.size() > 0) {
                            ArrayList<Pair<Long, Long>> matchedAudioIds = new ArrayList<>();
                            for (PlayRecord commonRecentMusic : commonRecentMusics) {
                                if (commonRecentMusic != null) {
                                    long audioId = commonRecentMusic.getSongId();
                                    if (audioId > 0 && commonRecentMusic.getPlayTime() >= monthInMills) {
                                        matchedAudioIds.add(Pair.create(audioId, commonRecentMusic.getPlayTime()));
                                    }
                                }
                            }

                            Map<Long, KGMusic> allMusics = null;
                            if (matchedAudioIds.size() > 0) {
                                long[] temp = new long[matchedAudioIds.size()];
                                int count = matchedAudioIds.size();
                                for (int i = 0; i < count; i++) {
                                    temp[i] = matchedAudioIds.get(i).first;
                                }
                                // One batched lookup covers all matched ids. Records whose id has
                                // no KGMusic entry are dropped, and an id played more than once
                                // yields one song per record, in play-record order.
                                allMusics = KGMusicDao.getKGMusicByIds(temp);
                            }

                            List<RecentSongInfo> songs = new ArrayList<>();
                            if (allMusics != null) {
                                for (Pair<Long, Long> audioPair : matchedAudioIds) {
                                    if (audioPair != null) {
                                        KGMusic matchedMusic = allMusics.get(audioPair.first);
                                        if (matchedMusic != null) {
                                            RecentSongInfo recentSongInfo = new RecentSongInfo();
                                            recentSongInfo.albumAudioId = String.valueOf(matchedMusic.getAlbumAudioId());
                                            recentSongInfo.audioHash = matchedMusic.getHash();
                                            recentSongInfo.audioId = String.valueOf(matchedMusic.getAudioId());
                                            recentSongInfo.time = audioPair.second;

                                            songs.add(recentSongInfo);
                                        }
                                    }
                                }
                            }
                            return songs;
                        }

                        // A null or empty play history gives an empty list, which the subscriber
                        // treats as nothing to send.
                        return new ArrayList<>();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<RecentSongInfo>>() {
                    @Override
                    public void call(List<RecentSongInfo> songInfoList) {
                        // An empty result sends nothing, so the page gets no getRecentSongs call
                        // in that case.
                        if (CollectionUtils.isNotEmpty(songInfoList)) {
                            try {
                                JSONObject object = new JSONObject();
                                JSONArray array = new JSONArray();
                                for (RecentSongInfo songInfo : songInfoList) {
                                    JSONObject songObject = new JSONObject();
                                    songObject.put("album_audio_id", songInfo.albumAudioId);
                                    songObject.put("audio_hash", songInfo.audioHash);
                                    songObject.put("audio_id", songInfo.audioId);
                                    // Play time goes from milliseconds to seconds by integer
                                    // division: for example 1700000000123 becomes 1700000000.
                                    songObject.put("time", songInfo.time / 1000);
                                    array.put(songObject);
                                }
                                object.put("songs", array);

                                if (getFragment() != null) {
                                    evaluateJs("javascript:KgWebMobileCall.getRecentSongs(" + object.toString() + ")");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 和某个用户发起聊天
     */
    public void openChatWithUser(String jsonParam) {
        // Missing fields default to 0, so closeWebview is off unless the page sends 1, and chat is
        // pushed on top instead of replacing the page.
        if (!TextUtils.isEmpty(jsonParam) && getFragment() != null) {
            try {
                JSONObject object = new JSONObject(jsonParam);
                long userId = object.optLong("id");
                String headImg = object.optString("pic");
                String nickName = object.optString("name");
                int source = object.optInt("source");
                int closable = object.optInt("closeWebview", 0);

                MsgChatDependInfo chatInfo = new MsgChatDependInfo(null, com.zaltatro.common.environment.CommonEnvManager.getBoundPhone(), userId, source);
                chatInfo.targetNickName = nickName;
                chatInfo.targetAvatarUrl = headImg;

                openChatPage(chatInfo, closable == 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询某个tag的标签状态
     */
    public String queryTagStatus(String jsonParam) {
        // Returns its answer directly instead of through a script. It gives status 1 if a sync
        // record exists for the current user and the tag, and status 0 if it does not or the tag
        // is empty. An empty param or a collected fragment gives "{}".
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(jsonParam) && getFragment() != null) {
            try {
                String tag = new JSONObject(jsonParam).optString("tag");
                if (TextUtils.isEmpty(tag)) {
                    jsonObject.put("status", 0);
                    return jsonObject.toString();
                }
                jsonObject.put(
                        "status",
                        com.zaltatro.common.msgcenter.follow.MsgStore.hasSyncRecord(
                                com.zaltatro.common.environment.CommonEnvManager.getValidUserId(),
                                tag)
                                ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        return jsonObject.toString();
    }

    /**
     * Only logs tag responses and cancellation in debug builds; neither result is passed on to the
     * page.
     */
    private static class SnapChatTagCallback extends PushCallback.Stub {

        @Override
        public void onTagResponsed(boolean success, String errorCode) throws RemoteException {
            if (DebugLog.isDebug) {
                DebugLog.log("snapchat", "snapchat: onTagResponsed " + success + ", " + errorCode);
            }
        }

        @Override
        public void onCancelled() throws RemoteException {
            if (DebugLog.isDebug) {
                DebugLog.log("snapchat", "snapchat: onCancelled ");
            }
        }
    }

    /**
     * Ids are held as strings for the JSON sent to the page; time stays in milliseconds until the
     * subscriber converts it.
     */
    private static class RecentSongInfo {
        public String albumAudioId;
        public String audioHash;
        public String audioId;
        public long time;
    }

    /**
     * Cancels only the upload from sendTagMessagesAndOpenChat; if cancelled before it finishes,
     * the chat page is not opened.
     */
    public void unsubscribe() {
        if (subscription != null) {
            RxUtils.unsubscribeAll(subscription);
        }
    }
}
