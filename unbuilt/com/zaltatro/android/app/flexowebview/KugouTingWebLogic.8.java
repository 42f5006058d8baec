package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.TextView;
import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.eq.comment.protocol.CommentUploader;
import com.zaltatro.android.app.flexowebview.entity.JsCallbackEvent;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.flexowebview.upload.FileUploader;
import com.zaltatro.android.audiobook.helper.H5JumpHandler;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.denpant.event.PendantEvent;
import com.zaltatro.android.denpant.event.PendantRequestEvent;
import com.zaltatro.android.denpant.model.AvatorPendantModel;
import com.zaltatro.android.msgcenter.MessageSystemFragment;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentLogic;
import com.zaltatro.android.useraccount.ui.AccountFragment;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.player.base.AlawConvertListener;
import com.zaltatro.common.player.base.AlawConverter;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.useraccount.app.h5.SecondVerifyHelper;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.WebLogicBase;
import com.zaltatro.common.web.WebViewListener;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.framework.fragment.lifecycle.FragmentLifecycleEvent;
import com.zaltatro.framework.musicfees.ui.DialogUtils;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.callback.PlayerStateCallback;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Handles H5 page commands for voice recording, playback, track volume, upload and navigation.
 * Results go back to the page through JS callbacks such as KgWebMobileCall.onVoiceRecord,
 * onVoicePlay and uploadVoice.
 */
public class KugouTingWebLogic extends WebLogicBase implements CustomMultiPartEntity.ProgressListener,
        WebSegueListener, WebViewListener, RadioSongLoader.RadioSongLoadListener {
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();
    private String downloadedFilePath;
    private DelegateFragment mDelegateFragment;
    private Context mContext;
    private MeetByAccidentLogic mMusicHelper;
    private boolean mActive;
    private SecondVerifyHelper mSecondVerifyHelper;
    public boolean enabled = false;
    boolean authorized = false;
    /**
     * Track volume levels keyed by track: 0 is accompaniment and 1 is voice. Values stay within
     * -5..5 as clamped by setTrackVolume. A missing key is read as 0.
     */
    private HashMap<Integer, Integer> mFaceCodeMap = new HashMap<>();
    private int historyFlag;
    private DelegateCallback mDelegateCallback;

    private PlayerStateCallback serviceHelper;

    private PlayerEventAdapter mPlayerManager;

    private void ensureMusicHelper() {
        // Creates the helper only once when the host is an AbsFlexoLogicFragment. When historyFlag
        // is 3, a new helper replaces the old one on every call, whatever the host type.
        if ((mMusicHelper == null && (mDelegateFragment instanceof AbsFlexoLogicFragment)) || historyFlag == 3) {
            mMusicHelper = new MeetByAccidentLogic(mDelegateFragment, mWebCallback);
        }
    }

    /**
     * 处理meetByAccident
     */
    private void handleMeetByAccident(int msg, String jsonStr) {
        if (DebugLog.isDebug) DebugLog.log("MeetByAccident", "handleMeetByAccident");
        ensureMusicHelper();
        // The helper can still be null here when neither condition in ensureMusicHelper holds. It
        // is refreshed before every JS action.
        if (mMusicHelper != null) {
            mMusicHelper.refresh();
            mMusicHelper.handleJsAction(msg, jsonStr);
        }
    }

    /**
     * This only forwards to an existing helper and never creates one.
     */
    private void handleMeetByAccidentCode(int requestCode) {
        if (mMusicHelper != null) {
            mMusicHelper.onRequestCode(requestCode);
        }
    }

    /**
     * 分发 activityresult
     */
    private boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a helper nothing is consumed. Only RESULT_OK with request codes 11, 12, 13, 17
        // or 18 is forwarded, and true means the result was handled here.
        if (mMusicHelper == null) return false;

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 11:
                case 12:
                case 13:
                case 17:
                case 18:

                    mMusicHelper.onActivityResult(requestCode, resultCode, data);
                    return true;
            }
        }
        return false;
    }

    /**
     * 音乐包状态变化
     */
    private String updateMusicPackage(String commandParam) {
        String resultStr = "";
        int isPocketUsable = 0;
        int resultCode = 0;
        try {
            JSONObject object = new JSONObject(commandParam);
            isPocketUsable = object.optInt("isUpdate", 0);
            resultCode = object.optInt("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            // -1 marks a parse failure, so no broadcast is sent. The reply still reports status
            // "1".
            isPocketUsable = -1;
        }
        boolean isUsable = (isPocketUsable == 1) ? true : false;
        if (isUsable) {
            Intent intent = new Intent("com.zaltatro.android.action.music_package_state_change");
            BroadcastHelper.sendBroadcast(intent);
            // Type 2 additionally shows a dialog after the state-change broadcast.
            if (resultCode == 2) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.show(mContext);
                    }
                });

            }
        }
        // The reply always carries status "1", whatever the input.
        JSONObject result = new JSONObject();
        try {
            result.put("status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultStr = result.toString();
        return resultStr;
    }


    /**
     * 打开粉丝说
     */
    private void openSingerQaMessages() {
        Bundle data = new Bundle();
        data.putString("msg_tag", "singer_qa");
        data.putString("msg_title", "粉丝说");
        mDelegateFragment.startFragment(MessageSystemFragment.class, data);
    }

    /**
     * 获得粉丝说的未读数量
     */
    private void getSingerQaCount(final String params) {
        // The unread count is read off the calling thread. The result goes to the page as
        // callback({"count":n}).
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String fuc = jsonObject.getString("callback");
                    // The callback name is pasted straight into a "javascript:" URL, so only a
                    // dotted identifier may pass. For example "KgWebMobileCall.onCount" passes and
                    // "alert(1)" does not. A missing "callback" key makes getString throw, so
                    // nothing is loaded.
                    if (!isJsFunctionName(fuc)) {
                        return;
                    }
                    int count = MsgCenterManager.getUnreadCount("singer_qa");
                    JSONObject countObj = new JSONObject();
                    countObj.put("count", count);
                    mWebCallback.loadUrl("javascript:" + fuc + "(" + countObj.toString() + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Accepts one or more identifiers joined by single dots, each starting with a letter, '_' or
     * '$'. An empty string, a leading or trailing dot, or ".." fails.
     */
    private static boolean isJsFunctionName(String name) {
        return name != null
                && name.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
    }

    private void postWebCallback(String callbackkey) {
        try {
            JSONObject object = new JSONObject(callbackkey);
            // optString gives "" for a missing key, so nothing is posted then.
            String callback = object.optString("callback");
            if (!StringUtils.isEmpty(callback)) {
                EventBus.getDefault().post(new JsCallbackEvent(callback));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setTitleRedDot(final String callbackJson) {
        try {
            JSONObject jsonObject = new JSONObject(callbackJson);
            // The red dot shows only when is_red is exactly 1.
            final boolean red = (jsonObject.optInt("is_red", 0) == 1);
            final String text = jsonObject.optString("red_text", "");
            final String callback = jsonObject.optString("callback");
            mDelegateFragment.post(new Runnable() {
                @Override
                public void run() {
                    mDelegateFragment.getTitleDelegate().setRedDot(red, text);
                    TextView titleTextView = mDelegateFragment.getTitleDelegate().getRightTextView();
                    // The tag is replaced only with a non-empty callback on an existing view.
                    // Otherwise any previous tag stays.
                    if (titleTextView != null && !StringUtils.isEmpty(callback)) {
                        titleTextView.setTag(callback);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启/停止录音
     */
    private void doRecordVoice(String commdParams) {
        try {
            JSONObject jsonObject = new JSONObject(commdParams);
            // Only type 0 (stop) and type 1 (start) act. A missing or other type does nothing.
            int type = jsonObject.optInt("type", -1);
            String recordFormat = jsonObject.optString("format", ".amr");
            int withAcc = 0;
            if (jsonObject.has("withAcc")) {
                withAcc = jsonObject.optInt("withAcc", 0);
            }
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "doRecordVoice: type: " + type + ", recordFormat: " + recordFormat + ",withAcc:" + withAcc);
            }
            if (type == 0) {
                PlaybackServiceUtil.stopKGRecord();
            } else if (type == 1) {    //开始录音
                // 录音前需要暂停播放音乐
                pauseOtherPlayers();

                // The listener is built once and reused for later recordings. It reports to
                // onVoiceRecord with 1 for started, 2 for completed and -1 for error. Info events
                // are only logged.
                if (serviceHelper == null) {
                    serviceHelper = new PlayerStateCallback.RecordListener() {
                        @Override
                        public void onKGRecordStart() throws RemoteException {
                            if (DebugLog.isDebug)
                                DebugLog.log(TAG, "doRecordVoice: onKGRecordStart");

                            callbackWithCode("KgWebMobileCall.onVoiceRecord", 1, "录音开始");
                        }

                        @Override
                        public void onKGRecordCompletion(long recordTime, String recordFullPath) throws RemoteException {
                            if (DebugLog.isDebug)
                                DebugLog.log(TAG, "doRecordVoice: onKGRecordCompletion: recordMs: " + recordTime + ", recordPath: " + recordFullPath);

                            callbackWithCode("KgWebMobileCall.onVoiceRecord", 2, "录音完成");
                        }

                        @Override
                        public void onKGRecordError(int what, int extra) throws RemoteException {
                            if (DebugLog.isDebug)
                                DebugLog.logError(TAG, "doRecordVoice: onKGRecordError: what: " + what + ", extra: " + extra);

                            callbackWithCode("KgWebMobileCall.onVoiceRecord", -1, "录音出错: what: " + what + ", extra: " + extra);
                        }

                        @Override
                        public void onKGRecordInfo(int wht, int extra) throws RemoteException {
                            if (DebugLog.isDebug)
                                DebugLog.log(TAG, "doRecordVoice: onKGRecordInfo: what: " + wht + ", extra: " + extra);

                        }
                    };
                }

                // Only ".m4a" and ".mkv" are honoured. Any other format falls back to ".amr".
                if (recordFormat.equals(".m4a")) {
                    StoragePaths.setVoiceFileName(".m4a");
                } else if (recordFormat.equals(".mkv")) {
                    StoragePaths.setVoiceFileName(".mkv");
                } else {
                    StoragePaths.setVoiceFileName(".amr");
                }

                // The listener is registered before either start call below.
                PlaybackServiceUtil.setKGRecordListener(serviceHelper);

                // Recording with accompaniment returns early so the plain recording below does not
                // also start. If the accompaniment file is absent, a toast is shown and a plain
                // recording starts instead.
                if (withAcc == 1) {
                    if (DebugLog.isDebug) DebugLog.log(TAG, "filepath:" + downloadedFilePath);
                    if (FileUtils2.exists(downloadedFilePath)) {
                        if (DebugLog.isDebug) DebugLog.log(TAG, "filepath is exist");
                        //开始录音和伴奏
                        PlaybackServiceUtil.playRecordedFile(downloadedFilePath, StoragePaths.h5VoiceFile, 60 * 1000);
                        return;
                    } else {
                        ToastUtils.show(mDelegateFragment.getActivity(), "伴奏未下载完成");
                    }
                }
                PlaybackServiceUtil.startKGRecord(StoragePaths.h5VoiceFile, 60 * 1000);
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    private void doPlayVoice(String commdParams) {
        String playPathUrl = "";
        try {
            JSONObject jsonObject = new JSONObject(commdParams);
            int type = jsonObject.optInt("type", -1);
            String url = jsonObject.optString("url", "");
            //url为空时，若本地文件存在则播放本地文件
            File localFile = new File(StoragePaths.h5VoiceFile);
            boolean fileExists = localFile.exists();
            // A non-empty url always wins. The local recording is used only when url is empty and
            // the file exists.
            if (!TextUtils.isEmpty(url)) {
                playPathUrl = url;
            } else if (fileExists) {
                playPathUrl = StoragePaths.h5VoiceFile;
            }
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "doPlayVoice: type: " + type + ", effectPlayURL: " + playPathUrl + ", url: " + url + ", localpath: " + StoragePaths.h5VoiceFile);
            }
            if (type == 0) {//播放停止
                PlaybackServiceUtil.stopKGSecondPlayer();
            } else if (type == 1) {//播放开始
                // This check runs before pausing other players, so music keeps playing when there
                // is nothing to play.
                if (TextUtils.isEmpty(playPathUrl)) {
                    callbackWithCode("KgWebMobileCall.onVoicePlay", -1, "播放出错,无url或无本地文件,url: " + url + ",请检查localpath: " + StoragePaths.h5VoiceFile);
                    return;
                }

                pauseOtherPlayers();

                // The listener is built once and reused for later plays. It reports to onVoicePlay
                // with 1 for started, 2 for completed, -1 for error and 3 for paused.
                if (mPlayerManager == null) {
                    mPlayerManager = new PlayerEventAdapter() {
                        @Override
                        public void onPrepared() throws RemoteException {
                            if (DebugLog.isDebug) DebugLog.log(TAG, "doPlayVoice: onPrepared");

                            callbackWithCode("KgWebMobileCall.onVoicePlay", 1, "播放开始");

                            // Stored levels are reapplied on every prepare, because each new
                            // playback would otherwise ignore levels chosen earlier. A track never
                            // set gets 0.
                            Integer accompanyVolume = mFaceCodeMap.get(0);
                            if (accompanyVolume == null) accompanyVolume = 0;
                            PlaybackServiceUtil.setVolume(accompanyVolume, 0);
                            Integer voiceVolume = mFaceCodeMap.get(1);
                            if (voiceVolume == null) voiceVolume = 0;
                            PlaybackServiceUtil.setVolume(voiceVolume, 1);
                            if (DebugLog.isDebug) {
                                DebugLog.log(TAG, "accompanyVolume:" + accompanyVolume + ",voiceVolume:" + voiceVolume);
                            }
                        }

                        @Override
                        public void onCompletion() throws RemoteException {
                            if (DebugLog.isDebug) DebugLog.log(TAG, "doPlayVoice: onCompletion");

                            callbackWithCode("KgWebMobileCall.onVoicePlay", 2, "播放完成");
                        }

                        @Override
                        public void onError(int what, int extra) throws RemoteException {
                            if (DebugLog.isDebug)
                                DebugLog.log(TAG, "doPlayVoice: onError: what: " + what + ", extra: " + extra);

                            callbackWithCode("KgWebMobileCall.onVoicePlay", -1, "播放出错: what: " + what + ", extra: " + extra);
                        }

                        @Override
                        public void onPause() throws RemoteException {
                            if (DebugLog.isDebug) DebugLog.log(TAG, "doPlayVoice: onPause");

                            callbackWithCode("KgWebMobileCall.onVoicePlay", 3, "播放停止");
                        }
                    };
                }

                // The order is listener, then data source, then start, so the listener is in place
                // before any playback event.
                PlaybackServiceUtil.setKGSecondPlayerListener(mPlayerManager);
                PlaybackServiceUtil.setKGSecondPlayerDataSourceWithPath(playPathUrl);
                PlaybackServiceUtil.startKGSecondPlayer();
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 设置伴奏与人声的音量
     */
    private void setTrackVolume(String commParams) {
        try {
            JSONObject jsonObject = new JSONObject(commParams);
            // Levels are clamped to -5..5, and -5 is used when the key is absent. For example 9
            // becomes 5 and -8 becomes -5.
            int volumlevel = jsonObject.optInt("volumeLevel", -5);
            if (volumlevel < -5) {
                volumlevel = -5;
            } else if (volumlevel > 5) {
                volumlevel = 5;
            }
            String trackIndex = jsonObject.optString("trackIndex", "accompany");
            // Any trackIndex other than "voice" maps to 0, the accompaniment track.
            int trackIndex_int = "accompany".equals(trackIndex) ? 0 : "voice".equals(trackIndex) ? 1 : 0;
            // The level is stored as well as applied, so later playback and .mkv conversion start
            // from the same levels.
            mFaceCodeMap.put(trackIndex_int, volumlevel);
            PlaybackServiceUtil.setVolume(volumlevel, trackIndex_int);
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 暂停正在播放的音乐和电台
     */
    private void pauseOtherPlayers() {
        if (PlaybackServiceUtil.isPlaying() || PlaybackServiceUtil.isBuffering()) {
            PlaybackServiceUtil.pause(30);
        }
        if (KGFmPlaybackServiceUtil.isKGFmPlaying() || KGFmPlaybackServiceUtil.isKGFmBuffering()) {
            KGFmPlaybackServiceUtil.pauseKGFm();
        }
    }

    private void uploadVoice() {
        final File localFile = new File(StoragePaths.h5VoiceFile);
        boolean fileExists = localFile.exists();
        if (fileExists) {
            // The upload chain below is bound to the fragment's STOP event. A result arriving
            // after STOP is dropped and the page gets no callback.
            mDelegateFragment.enableRxLifeDelegate();
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    checkConvert(StoragePaths.h5VoiceFile, new FileCallback() {
                        @Override
                        public void onFileReady(File file) {
                            //开始上传
                            Observable.just(file)
                                    .subscribeOn(Schedulers.io())
                                    .map(new Func1<File, CommentUploader.UploadResult>() {
                                        @Override
                                        public CommentUploader.UploadResult call(File file) {
                                            try {
                                                return new FileUploader().upload(file, "sound");
                                            } catch (Exception e) {
                                                DebugLog.logException(e);
                                                return null;
                                            }
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(mDelegateFragment.<CommentUploader.UploadResult>bindUntilEvent(FragmentLifecycleEvent.STOP))
                                    .subscribe(new Subscriber<CommentUploader.UploadResult>() {
                                        @Override
                                        public void onCompleted() {
                                            if (DebugLog.isDebug) {
                                                DebugLog.log(TAG, "upLoadVoice: onCompletion");
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            if (DebugLog.isDebug) {
                                                DebugLog.log(TAG, "upLoadVoice: onError: " + DisplayUtils.getErrorMessage(e));
                                            }
                                            // Failure is reported as status "0" with an empty file
                                            // name.
                                            callbackWithStatus("KgWebMobileCall.uploadVoice", "0","");
                                        }

                                        @Override
                                        public void onNext(CommentUploader.UploadResult result) {
                                            if (DebugLog.isDebug) {
                                                DebugLog.log(TAG, "upLoadVoice: onNext: " + (result.isSuccess() ? "1" : "0") + ", filename: " + result.fileName);
                                            }
                                            callbackWithStatus("KgWebMobileCall.uploadVoice", result.isSuccess() ? "1" : "0", result.fileName);
                                        }
                                    });
                        }
                    });
                }
            });
        } else {
            // With no recorded file, the page is told of the failure at once, with status "0".
            callbackWithStatus("KgWebMobileCall.uploadVoice", "0","无文件");
            return;
        }

    }

    private void checkConvert(final String sourcePath, final KugouTingWebLogic.FileCallback callback) {
        if (DebugLog.isDebug)
            DebugLog.log(TAG, "checkConvert sourcePath:" + sourcePath);
        // An empty path returns without calling back, so the page gets no uploadVoice result in
        // this case.
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }
        // An .mkv recording is converted to an .m4a beside it before upload by dropping the last 4
        // characters. For example "/a/voice.mkv" becomes "/a/voice.m4a". Any other extension is
        // handed on unchanged.
        if (sourcePath.endsWith(".mkv")) {
            final String destPath = sourcePath.substring(0, sourcePath.length() - 4) + ".m4a";
            if (DebugLog.isDebug)
                DebugLog.log(TAG, "checkConvert destPath:" + destPath);
            AlawConverter.addListener(new AlawConvertListener.Stub() {
                @Override
                public void onStart() throws RemoteException {
                    if (DebugLog.isDebug)
                        DebugLog.logDebug(TAG, "convertToAlaw start-----------");
                    // The converter gets the same stored levels as playback, with 0 for a track
                    // never set.
                    Integer accompanyVolume = mFaceCodeMap.get(0);
                    if (accompanyVolume == null) accompanyVolume = 0;
                    AlawConverter.setAccompanyVolume(accompanyVolume);
                    Integer voiceVolume = mFaceCodeMap.get(1);
                    if (voiceVolume == null) voiceVolume = 0;
                    AlawConverter.setVoiceVolume(voiceVolume);
                }

                @Override
                public void onComplete() throws RemoteException {
                    if (DebugLog.isDebug)
                        DebugLog.logDebug(TAG, "convertToAlaw completed-----------");
                    // The listener removes itself on both completion and error, so listeners do
                    // not pile up across repeated uploads.
                    AlawConverter.removeListener(this);
                    if (callback != null) {
                        callback.onFileReady(new File(destPath));
                    }

                }

                @Override
                public void onError(int what, int extra) throws RemoteException {
                    if (DebugLog.isDebug)
                        DebugLog.logWarn(TAG, "convertToAlaw onError what = " + what + ", extra = " + extra);
                    AlawConverter.removeListener(this);
                    // On a conversion error the file callback never fires, so the page is told of
                    // the failure here.
                    callbackWithStatus("KgWebMobileCall.uploadVoice", "0", "");
                }

            });
            AlawConverter.convert(sourcePath, destPath);
        } else if (callback != null) {
            callback.onFileReady(new File(sourcePath));
        }

    }

    /**
     * Receives the file that is ready to upload, which is either the original or the converted
     * .m4a.
     */
    private interface FileCallback {
        void onFileReady(File file);
    }

    /**
     * 跳转到搜索
     */
    private void openSearch(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                // getString throws when "keyword" is absent, so no page opens.
                String keyword = jsonObject.getString("keyword");
                NavigationUtils.startH5Fragment(mDelegateFragment, "站内H5", keyword, "", "", "", "");
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * 打开酷币页面
     */
    private void openCoinPage(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                // A missing coin value opens the page with 0.
                double coin = jsonObject.optDouble("coin", 0);
                NavigationMoreUtils.startCoinPage(mDelegateFragment.getContext(),coin);
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
    }


    /**
     * 设置头像挂件
     */
    private void setPendant(String params) {
        // Nothing happens without params or a logged-in user. The pendant is stamped with status 1
        // and the current user id.
        if (!TextUtils.isEmpty(params) && UserPrefs.hasValidUser()) {

            try {
                JSONObject jsonObject = new JSONObject(params);
                final String url = jsonObject.optString("url");
                final String dynamic = jsonObject.optString("dynamic");
                final int pendant_id = jsonObject.optInt("pendant_id");
                final String pendant_name = jsonObject.optString("pendant_name");
                AvatorPendantModel avatorPendantModel = new AvatorPendantModel();
                AvatorPendantModel.DenpantData denpantData = new AvatorPendantModel.DenpantData();
                denpantData.setUrl(url);
                denpantData.setDynamic(dynamic);
                denpantData.setPendant_id(pendant_id);
                denpantData.setPendant_name(pendant_name);
                avatorPendantModel.setData(denpantData);
                avatorPendantModel.setStatus(1);
                avatorPendantModel.setUser_id(UserPrefs.getValidUserId());

                PendantEvent pendantEvent = new PendantEvent(avatorPendantModel);
                // The raw request is attached so receivers can read fields not copied into the
                // model.
                pendantEvent.setSourceJson(params);
                EventBus.getDefault().post(pendantEvent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void openAudioBookPage(String params) {
        H5JumpHandler.openProgramTagsPage(params, mDelegateFragment);
    }

    private String queryAudioBook(String params) {
        return H5JumpHandler.openAlbumWithStatus(params, mDelegateFragment);
    }


    /**
     * 挂件变化通知
     */
    private String notifyPendantChanged(String params) {
        // params is ignored. The reply is always status "1".
        EventBus.getDefault().post(new PendantRequestEvent(mDelegateFragment));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    //设置账号不被挤掉
    private String setAccountNotClose(String params) {
        boolean isSet = false;
        try {
            JSONObject jsonObject = new JSONObject(params);
            // Only isNotClose == 1 sets the flag. Bad JSON leaves it false, and false is still
            // applied, so the flag is cleared.
            isSet = jsonObject.optInt("isNotClose", 0) == 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only an AccountFragment host takes the flag, yet the reply is status "1" either way.
        if (mDelegateFragment instanceof AccountFragment) {
            ((AccountFragment) mDelegateFragment).setNotClose(isSet);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
