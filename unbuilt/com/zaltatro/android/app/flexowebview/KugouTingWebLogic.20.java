package com.zaltatro.android.app.flexowebview;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.zaltatro.android.albumsquare.square.content.AlbumContentAggregatedBaseFragment;
import com.zaltatro.android.albumsquare.square.content.AlbumContentAggregatedMusicFragment;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.flexowebview.uploadvideo.UploadVideoHelper;
import com.zaltatro.android.app.miniapp.ad.MiniAppAdManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.OnBackClickListener;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.useraccount.manager.UserAccountManager;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.DownloadListener2;
import com.zaltatro.common.helper.CommonHelper;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.UserInfoRelationDao;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.useraccount.app.helper.UserAccountHelper;
import com.zaltatro.common.useraccount.pay.PayResultCodes;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.web.BaseWebLogic;
import com.zaltatro.common.web.WebLogicCallback;
import com.zaltatro.common.web.WebViewBridge;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.DownloadCacheDao;
import com.zaltatro.framework.musicfees.ui.feeintercept.FeeInterceptPaySuccessEvent;
import com.zaltatro.framework.netmusic.loader.SongDataLoader;
import com.zaltatro.framework.service.helper.ServiceHelper;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Stack;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers calls from the H5 page. handleAction opens native pages. The recent-play and follow-list
 * queries reply later through KgWebMobileCall JavaScript callbacks. BackClickHandler decides what
 * the back button does.
 */
public class KugouTingWebLogic extends BaseWebLogic implements CustomMultiPartEntity.ProgressListener,
        WebSegueListener,
        WebLogicCallback,
        SongDataLoader.RadioSongLoadListener {
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();
    private String downloadedFilePath;
    private ServiceHelper serviceHelper;
    private AlbumContentEntity albumContent;
    private boolean loaded;
    int authCode;
    private CommonHelper commonHelper;
    private boolean feeInterceptEnabled;
    UserAccountManager accountManager2;
    private boolean feeInterceptDone;
    private UserAccountHelper accountHelper;
    public boolean enabled = false;
    boolean authorized = false;
    private DelegateFragment mDelegateFragment;
    private BackClickHandler backClickHandler;
    private UploadVideoHelper uploadVideoHelper;

    /**
     * 处理 H5 外部接口回调的方法
     *
     * @param actiondata {"type":"分类","data":{对应类型的调用参数}}
     */
    public String handleAction(String actiondata) {
        // Returns {"status": 1} when an action was carried out. It returns {"status": 0} for null
        // or empty input, an unknown type, missing required fields, or unparsable JSON.
        if (actiondata != null && !TextUtils.isEmpty(actiondata)) {
            /**
             * 专辑评论
             */
            final int TYPE_ALBUM_COMMENT = 1;
            /**
             * 专辑分享
             */
            final int TYPE_ALBUM_SHARE = 2;
            /**
             * 话题
             */
            final int TYPE_TOPIC = 3;
            /**
             * 地点
             */
            final int TYPE_ADDRESS = 4;
            /**
             * 歌曲
             */
            final int TYPE_SONG = 5;
            /**
             * 关注评论
             */
            final int TYPE_FOLLOW_COMMENT = 6;
            /**
             * 标签
             */
            final int TYPE_TAG = 7;

            try {
                JSONObject jsonObject = new JSONObject(actiondata);
                // A missing or non-numeric "type" gives 0, which matches no case and ends as
                // status 0.
                int type = jsonObject.optInt("type");
                JSONObject data = jsonObject.optJSONObject("data");
                String p_topic_id = null;//话题id
                String p_topic_name = null;//话题名称
                String p_address_tag = null;//地址标签
                String p_address = null;//地理位置描述
                String p_song_hash = null;//hash
                String p_song_name = null;//歌曲名称
                String p_song_id = null;//歌曲id
                String p_song_cover = null;//歌曲封面
                String p_singer_name = null;//歌手名称
                String p_tag_id = null;//标签id
                String p_tag_name = null;//标签名称
                // Without "data" every p_ field stays null. With "data", missing keys read as "".
                // TextUtils.isEmpty treats both as empty, so the guarded cases fall through.
                if (data != null) {
                    p_topic_id = data.optString("topic_id");
                    p_topic_name = data.optString("topic_name");
                    p_address_tag = data.optString("address_tag");
                    p_address = data.optString("address");
                    p_song_hash = data.optString("song_hash");
                    p_song_name = data.optString("song_name");
                    p_song_id = data.optString("song_id");
                    p_song_cover = data.optString("cover");
                    p_singer_name = data.optString("singer_name");
                    p_tag_id = data.optString("tag_id");
                    p_tag_name = data.optString("tag_name");
                }

                switch (type) {
                    case TYPE_ALBUM_COMMENT:
                        // "isShow" is read from the top level, not from "data". It defaults to 1,
                        // so only an explicit other value skips opening the page. Status 1 is
                        // returned either way.
                        boolean isShow = jsonObject.optInt("isShow", 1) == 1;
                        if (isShow) {
                            NavigationUtils.openAlbumCommentFromH5(mDelegateFragment, data);
                        }
                        return "{\"status\": 1}";
                    case TYPE_ALBUM_SHARE:
                        NavigationUtils.openAlbumContentFromShare(mDelegateFragment, "H5分享", 2, data.toString());
                        return "{\"status\": 1}";
                    case TYPE_TOPIC:
                        // Topic needs both id and name. Address needs only the tag, and its
                        // description may be empty. The topic, address and tag launches differ
                        // only in the leading int and the id and name passed.
                        if (!TextUtils.isEmpty(p_topic_id) && !TextUtils.isEmpty(p_topic_name)
                                && FragmentLauncher.getCurrentFragment() != null) {
                            AlbumContentAggregatedBaseFragment.launchWithTrace(FragmentLauncher.getCurrentFragment(), 6, p_topic_id, p_topic_name, "H5");
                            return "{\"status\": 1}";
                        }
                        break;
                    case TYPE_ADDRESS:
                        if (!TextUtils.isEmpty(p_address_tag) && FragmentLauncher.getCurrentFragment() != null) {
                            AlbumContentAggregatedBaseFragment.launchWithTrace(FragmentLauncher.getCurrentFragment(), 7, p_address_tag,p_address, "H5");
                            return "{\"status\": 1}";
                        }
                        break;
                    case TYPE_SONG:
                        if (!TextUtils.isEmpty(p_song_hash) && (FragmentLauncher.getCurrentFragment() != null)) {
                            KGMusic music = new KGMusic();
                            // The mix id is set only when song_id is non-empty. Otherwise the
                            // music keeps its default.
                            if (!TextUtils.isEmpty(p_song_id)) {
                                music.setMixId(Long.parseLong(p_song_id));
                            }
                            music.setSongName(p_song_name);
                            music.setHashValue(p_song_hash);

                            SingerInfo singerInfo = new SingerInfo();
                            singerInfo.setName(p_singer_name);

                            // The singer name goes both into a one-element SingerInfo array and
                            // into the plain singer name.
                            music.setSingerInfos(new SingerInfo[]{
                                    singerInfo});
                            music.setSingerName(p_singer_name);

                            AlbumContentAggregatedMusicFragment.launchAggregate(FragmentLauncher.getCurrentFragment(), music, p_song_cover, "H5");
                            return "{\"status\": 1}";
                        }
                        break;
                    case TYPE_FOLLOW_COMMENT:
                        boolean ifShow = jsonObject.optInt("isShow", 1) == 1;
                        if (ifShow) {
                            // Each call replaces albumContent. Song fields are filled only when
                            // song_id is present, and tag fields only when tag_id is present, so
                            // either half may be left unset.
                            albumContent = new AlbumContentEntity();
                            if (!TextUtils.isEmpty(p_song_id)) {
                                albumContent.setSongId(Integer.parseInt(p_song_id));
                                albumContent.setSongName(p_song_name);
                                albumContent.setCover(p_song_cover);
                                albumContent.setSongHash(p_song_hash);
                            }
                            if (!TextUtils.isEmpty(p_tag_id)) {
                                albumContent.setTopicId(Integer.parseInt(p_tag_id));
                                albumContent.setTopicName(p_tag_name);
                            }
                            finishFragment(mDelegateFragment);
                        }
                        return "{\"status\": 1}";
                    case TYPE_TAG:
                        if (!TextUtils.isEmpty(p_tag_id) && (FragmentLauncher.getCurrentFragment() != null)) {
                            AlbumContentAggregatedBaseFragment.launchWithTrace(FragmentLauncher.getCurrentFragment(), 5, p_tag_id, p_tag_name, "H5");
                            return "{\"status\": 1}";
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLog.printException(e);
            }
        }
        return "{\"status\": 0}";
    }

    /**
     * A null or empty map gives "{}". If put throws partway, the entries copied before it are
     * kept.
     */
    private String mapToJsonString(HashMap<String, Object> map) {
        JSONObject jo = new JSONObject();
        if (map != null && map.size() > 0) {
            try {
                Set<Entry<String, Object>> set = map.entrySet();
                for (Iterator<Entry<String, Object>> it = set.iterator(); it
                        .hasNext(); ) {
                    Entry<String, Object> entry = it.next();
                    jo.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo.toString();
    }

    public void setDelegateFragment(DelegateFragment delegateFragment) {
        this.mDelegateFragment = delegateFragment;
    }

    /**
     * Returns status 1 at once; the list itself arrives later through
     * KgWebMobileCall.returnRecentPlayList. The reply is {"isEnd":1,"data":[]} when length is
     * missing or ≤ 0, the list is empty, or the JSON fails. isEnd is always 1.
     */
    private String fetchRecentPlayList(final String recentPlayJson) {
        // 最近播放列表
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String returnJson = "{\"isEnd\":1,\"data\":[]}";
                List<KGFileForUI> recentPlayList = null;
                int lengthFromH5 = 0;
                try {
                    JSONObject json = new JSONObject(recentPlayJson);
                    lengthFromH5 = json.optInt("length", 0);
                    if (lengthFromH5 > 0) {
                        recentPlayList = DownloadCacheDao.getRecentList(lengthFromH5);
                    }
                    if (CollectionUtils.isNotEmpty(recentPlayList)) {
                        JSONArray array = new JSONArray();
                        long songId;
                        JSONObject object = null;
                        for (int i = 0; i < recentPlayList.size(); i++) {
                            // 需传给H5的 混合id 在选出最近播放列表
                            songId = 0;
                            KGFileForUI ui = recentPlayList.get(i);
                            if (ui != null) {
                                // The entry's own mix id is preferred, then its KGFile's. Entries
                                // with neither above 0 are dropped. So length 3 with one id-less
                                // entry sends two "mixsongid" objects.
                                if (ui.getMixId() > 0) {
                                    songId = ui.getMixId();
                                } else {
                                    if (ui.getKGFile() != null && ui.getKGFile().getMixId() > 0) {
                                        songId = ui.getKGFile().getMixId();
                                    }
                                }
                            }
                            if (songId > 0) {
                                object = new JSONObject().put("mixsongid", songId);
                                array.put(object);
                            }
                        }
                        returnJson = new JSONObject().put("isEnd", 1).put("data", array).toString();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (DebugLog.DEBUG) DebugLog.i("KgWebMobileCall.returnRecentPlayList", returnJson);
                mWebCallback.loadUrl("javascript:KgWebMobileCall.returnRecentPlayList(" + returnJson + ")");
            }
        });
        return statusJson(1);
    }

    private String statusJson(int isSuc) {
        return "{\"status\":" + isSuc + "}";
    }

    /**
     * Does nothing unless userid is above 0. The avatar value travels in desc and the user id in
     * timestamp. The nickname is also written into the hosting fragment's arguments before
     * navigating.
     */
    private void openUserProfile(final String userIdJson) {
        if (!TextUtils.isEmpty(userIdJson)) {
            try {
                JSONObject jsonObject = new JSONObject(userIdJson);
                long userId = jsonObject.optLong("userid");
                String nickname = jsonObject.optString("nickname");
                String desc = jsonObject.optString("avatar");
                if (userId > 0) {
                    SpecialMasterInfo masterInfo = new SpecialMasterInfo();
                    masterInfo.setDesc(desc);
                    masterInfo.setTimestamp(userId);
                    masterInfo.setTitle(nickname);
                    mDelegateFragment.getArguments().putString("key_custom_identifier", nickname);
                    mDelegateFragment.getArguments().putBoolean("key_identifier_append_title", false);
                    NavigationUtils.openSpecialMasterPlaylist(mDelegateFragment, masterInfo, 40);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取关注列表的状态
     */
    private void fetchFollowListStatus() {
        // Always calls KgWebMobileCall.getFollowListStatus with an array of user ids. The array is
        // empty when there is no valid user or no followed users. Only page 0 is read. If the
        // network result is null or its status is not 1, the locally stored list is used. Ids ≤ 0
        // are skipped.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                JSONArray array = new JSONArray();
                List<RoomUser> attentions = null;
                boolean hasValidUser = UserPrefs.hasValidUser();
                if (hasValidUser) {
                    final FollowListProtocol protocol = new FollowListProtocol();
                    int page = 0;
                    final FriendListResult result = protocol.getFollowList(page);
                    if (result != null && result.getStatus() == 1) {
                        attentions = result.getUsers();
                    } else {
                        attentions = UserInfoRelationDao.getAttentions(UserPrefs.getValidUserId(), page);
                    }
                    if (attentions != null && !attentions.isEmpty()) {
                        long userId;
                        for (RoomUser roomUser : attentions) {
                            userId = roomUser.getUserIdNum();
                            if (userId > 0) {
                                array.put(userId);
                            }
                        }
                        if (DebugLog.DEBUG) DebugLog.d(TAG, "关注列表用户id：" + array.toString());
                    }
                }
                KugouTingWebLogic.this.mWebCallback.loadUrl("javascript:KgWebMobileCall.getFollowListStatus(" + array.toString() + ")");
            }
        });

    }

    private String getIdentifier() {
        return "";
    }

    /**
     * 1, 2 and 3 map to carrier names. Every other value, including 0, gives "未知".
     */
    private String getCarrierName(int cardId) {
        String cardName = null;
        switch (cardId) {
            case 1:
                cardName = "移动";
                break;
            case 2:
                cardName = "联通";
                break;
            case 3:
                cardName = "电信";
                break;
            default:
                cardName = "未知";
                break;
        }
        return cardName;
    }

    private String getEmptyValue() {
        return "";
    }

    @Override
    public void onGetSongDataFailed(KGSong[] songs, long erroids, int arg) {
    }

    @Override
    public void onGetSongDataComplete(KGSong[] songs) {
    }

    /**
     * Only the succeeded state changes downloadedFilePath. It becomes the path when the file
     * exists, otherwise "". Downloading and failed states only log, so a failure keeps the
     * previous path.
     */
    public class DownloadStateCallback extends DownloadListener2 {

        @Override
        public void onProgressChanged(long jobId, KGDownloadingInfo downloadInfo) throws RemoteException {
            if (DebugLog.DEBUG) {
                DebugLog.w(TAG, "onProgressChanged:" + jobId + ",info:"
                        + downloadInfo.toString());

            }
        }

        @Override
        public void onStateChanged(long jobId, KGDownloadingInfo downloadInfo, int msgCode)
                throws RemoteException {
            if (DebugLog.DEBUG) {
                DebugLog.w(TAG, "onStateChanged:" + jobId + ",info:" + downloadInfo.toString() + ",error:" + msgCode);
            }
            if (downloadInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                if (DebugLog.DEBUG) {
                    DebugLog.i(TAG, "正在下载");
                }
            } else if (downloadInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                if (DebugLog.DEBUG) {
                    if (DebugLog.DEBUG) DebugLog.i(TAG, "下载成功");
                }
                String path = downloadInfo.getFilePath();
                if (FileUtils2.isFileExist(path)) {
                    downloadedFilePath = path;
                } else {
                    downloadedFilePath = "";
                }
            } else if (downloadInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                if (DebugLog.DEBUG) {
                    if (DebugLog.DEBUG) DebugLog.i(TAG, "下载失败");
                }
            }
        }
    }

    /**
     * Runs on the main looper, so notifyPayStatus is always called on the UI thread. Only messages
     * with what == 1 are handled. Their obj must be the raw pay result string.
     */
    private static class PayResultHandler extends SafeHandler {

        private KugouTingWebLogic mWebLogic;

        public PayResultHandler(KugouTingWebLogic webLogic) {
            super(Looper.getMainLooper());
            WeakReference<KugouTingWebLogic> mWeak = new WeakReference<KugouTingWebLogic>(webLogic);

            mWebLogic = mWeak.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns without acting when no web logic was passed in.
            if (mWebLogic == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    String strRet = (String) msg.obj;
                    Log.d("jdoe", "strRet = " + strRet);
                    // The status is the text between "resultStatus={" and "};memo=". For
                    // "resultStatus={6001};memo={}" the start index lands just after the opening
                    // brace, so resultStatus is "6001".
                    String resultStatus = strRet.substring(strRet.indexOf("resultStatus=")
                            + "resultStatus={".length(), strRet.indexOf("};memo="));
                    // "9000" reports status "1" with code "0". FeeInterceptPaySuccessEvent is
                    // posted only while fee intercept is enabled and not yet done. "6001" reports
                    // status "2" with code "100009". Any other value is parsed as an int, and
                    // PayResultCodes maps it to the code sent with status "0".
                    if (resultStatus.equals("9000")) {
                        if (mWebLogic.feeInterceptEnabled && !mWebLogic.feeInterceptDone) {
                            EventBus.getDefault().post(new FeeInterceptPaySuccessEvent());
                        }
                        mWebLogic.notifyPayStatus("1", "0");
                    } else {
                        int resultStatusValue = Integer.parseInt(resultStatus);
                        if (resultStatusValue == 6001) {
                            mWebLogic.notifyPayStatus("2", "100009");
                        } else {
                            mWebLogic.notifyPayStatus("0",
                                    PayResultCodes.toErrorCode(resultStatusValue) + "");
                        }
                    }
                    break;
            }

        }
    }

    public static class BackClickHandler implements
            OnBackClickListener {
        private WebViewBridge webView;
        private DelegateFragment fragment;
        private MessageDialog dialog;

        // 0: 网页后退，无历史则关闭页面；1: 关闭页面；3: 回调 JS 函数；
        // 1001: 确认后网页后退；1002: 确认后关闭页面
        private int mode = 0;
        private String message = "";
        private String callbackFunction;

        public void setMessage(String msg) {
            this.message = msg;
        }

        public BackClickHandler(WebViewBridge webViewBridge,
                                DelegateFragment delegate) {
            this.webView = webViewBridge;
            this.fragment = delegate;
        }

        public void setCallbackFunction(String functionName) {
            callbackFunction = functionName;
        }

        /**
         * Modes 0, 1 and 3 are stored as given. Mode 2 is never stored: it turns the current mode
         * into a confirming one. 0 or 1001 becomes 1001 (confirm, then go back in the page).
         * Anything else becomes 1002 (confirm, then close). So setBackMode(1) followed by
         * setBackMode(2) gives 1002. The order of calls decides the result. Any other value leaves
         * the mode unchanged.
         */
        public void setBackMode(int mode) {
            switch (mode) {
                case 0:
                case 1:
                    this.mode = mode;
                    break;
                case 2:
                    // 需要确认：确认后的动作由当前模式决定
                    switch (this.mode) {
                        case 0:
                        case 1001:
                            this.mode = 1001;
                            break;
                        default:
                            this.mode = 1002;
                            break;
                    }
                    break;
                case 3:
                    this.mode = mode;
                    break;
            }
        }

        @Override
        public void onBackClick(View v) {
            switch (mode) {
                case 0:
                    goBackInWebView();
                    break;
                case 1:
                    handleBack();
                    break;
                case 3:
                    runJsCallback();
                    break;
                case 1001:
                case 1002:
                    showConfirmDialog();
                    break;
                default:
                    break;
            }
        }

        private void runJsCallback() {
            // Does nothing until a callback name is set. The function is called with no arguments.
            if (!TextUtils.isEmpty(callbackFunction)) {
                webView.loadUrl("javascript:" + callbackFunction + "()");
            }
        }

        private void showConfirmDialog() {
            // The dialog is created once and reused. Message and listener are set again on every
            // show, so a later setMessage is picked up the next time.
            if (dialog == null) {
                dialog = new MessageDialog(fragment.getContext());
            }
            dialog.setMessage(message);
            dialog.setTitleVisible(false);
            dialog.setOnDialogClickListener(new DialogClickListener() {

                @Override
                public void onPositiveClick() {
                    // Reads mode when the button is pressed, not when the dialog was built. If the
                    // mode changes while the dialog is open, the new mode decides the action. For
                    // any mode other than 1001 or 1002, the dialog stays open.
                    switch (mode) {
                        case 1002:
                            // 退出页面
                            dialog.dismiss();
                            handleBack();
                            break;
                        case 1001:
                            // 返回上一h5
                            dialog.dismiss();
                            goBackInWebView();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {
                }

                @Override
                public void onNegativeClick() {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }

        /**
         * Back does nothing while the web view is fullscreen.
         */
        private void handleBack() {
            if (!this.webView.isFullscreen()) {
                finishActivity();
            }
        }

        /**
         * Pops the newest URL from the shared go-back stack, tells the page about it, then loads
         * it. With a null or empty stack, back closes the page instead.
         */
        private void goBackInWebView() {
            Stack<String> stack = KugouTingWebLogic.getGoBackStack();
            if (stack != null && stack.size() > 0) {
                String url = stack.pop();
                sendStatusToWeb(webView, url);
                webView.loadUrl(url);
                if (DebugLog.DEBUG) {
                    DebugLog.print("abc log 分类读取网址：" + url);
                }
            } else {
                finishActivity();
            }
        }

        /**
         * The whole activity is finished only when it is not a MediaActivity and either standalone
         * mode is on or it is not a mini-app activity. Otherwise only the fragment is finished and
         * the host activity stays.
         */
        private void finishActivity() {
            FragmentActivity activity = fragment.getActivity();
            if (!(activity instanceof MediaActivity)
                    && (FragmentLauncher.isStandaloneMode() || !MiniAppAdManager.isMiniAppActivity(activity))) {
                activity.finish();
            } else {
                fragment.finish();
            }
        }

    }

    private interface FileCallback {
        void onFileReady(File file);
    }
}
