package com.zaltatro.android.app.flexowebview;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.LongSparseArray;
import com.zaltatro.android.app.flexowebview.download.WebviewDownloadManager;
import com.zaltatro.android.app.flexowebview.entity.PayStatusEvent;
import com.zaltatro.android.app.flexowebview.entitiy.LongSparseHolder;
import com.zaltatro.android.app.flexowebview.eq.EqHelper;
import com.zaltatro.android.app.flexowebview.helper.FlexoWebHelper;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.flexowebview.uploadvideo.UploadVideoController;
import com.zaltatro.android.app.flexowebview.util.AuthTokenUtil;
import com.zaltatro.android.app.userfeedback.FeedbackHelper;
import com.zaltatro.android.app.userfeedback.history.FeedbackListFragment;
import com.zaltatro.android.audiobook.detail.AudioBookBuyWebActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.ksplugin.PluginUtil;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentLogic;
import com.zaltatro.android.netmusic.ablumstore.AlbumGiveDelegate;
import com.zaltatro.android.netmusic.discovery.flow.ui.DiscoveryFlowView;
import com.zaltatro.android.ugc.wusing.WusingHelper;
import com.zaltatro.android.ugc.wusing.WusingLauncher;
import com.zaltatro.android.ugc.wusing.WusingResponder;
import com.zaltatro.android.useraccount.manager.UserAccountManager;
import com.zaltatro.android.userCenter.newest.event.PlaylistUpdateEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.download.DownloadHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.useraccount.app.h5.LoginAccountHelper;
import com.zaltatro.common.useraccount.app.h5.OpenPlatformAuthHelper;
import com.zaltatro.common.useraccount.app.h5.SecondVerifyHelper;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.common.web.WebEventListener;
import com.zaltatro.common.web.WebLogicBase;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.record.KGRecordHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;
import java.util.Stack;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class KugouTingWebLogic extends WebLogicBase implements CustomMultiPartEntity.ProgressListener, WebSegueListener, WebEventListener, RadioSongLoader.RadioSongLoadListener {
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();
    private BroadcastReceiver mReceiver;
    private SecondVerifyHelper accountListener;
    private CallbackHolder callbackHolder;
    private FlexoWebHelper flexoWebHelper;
    private AlbumGiveDelegate ablumStoreHelper;
    private KGRecordHelper serviceHelper;
    private PlayerEventAdapter mPlayerManager;
    private DownloadHelper downloadHelper;
    private EqHelper eqHelper;
    private int mSwingAccuracy;
    private MeetByAccidentLogic mMusicHelper;
    UserAccountManager accountManager2;
    private TitleDelegate.Callback externalTitleCallback;
    private MediaMetadataRetriever mRetriever;
    private boolean isPaySubscribed;
    private boolean feeInterceptDone;
    private LoginAccountHelper accountHelper;
    private OpenPlatformAuthHelper accountHelper2;
    public boolean enabled = false;
    private boolean recorded = false;
    private boolean faceModelLoaded = false;
    private WusingHelper mWusingHelper = null;
    private SnapChatBridge bridgeCallback = null;

    /**
     * Forwards URLs from the download manager into the page, and does nothing while no web
     * callback is attached. The listener is removed in OnDestory so the singleton manager stops
     * reaching this instance.
     */
    private WebviewDownloadManager.UrlLoadListener urlLoader = new WebviewDownloadManager.UrlLoadListener() {
        @Override
        public void onLoadUrl(String url) {
            if (mWebCallback != null) {
                mWebCallback.loadUrl(url);
            }
        }
    };

    boolean mFlagPending = false;
    boolean mFlagHandled = false;
    private WusingResponder responser = new WusingResponder();
    private DelegateFragment mDelegateFragment;
    private Context mContext;
    private TitleCallback titleCallback;
    private UploadVideoController uploadVideoHelper;
    private WebJsonBridge jsonBridge;

    @Override
    public void OnCreate() {
        registerReceiver();
        KugouWebCallBackUtil.setCallback(this);
    }

    /**
     * Resume reports 1/1 and pause reports 0/0. The page tells foreground from background by these
     * values.
     */
    @Override
    public void onActivityResume() {
        notifyBackgroundEvent(1, 1);
    }

    @Override
    public void onActivityPause() {
        notifyBackgroundEvent(0, 0);
    }

    /**
     * Requires mWebCallback to be non-null. For example, status 1 and type 1 give
     * backBroundEvent({"status":1,"type":1}). If building the JSON fails, json stays "" and the
     * call goes out with no argument.
     */
    public void notifyBackgroundEvent(int status, int type) {
        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            jsonObject.put("type", type);
            json = jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
        mWebCallback.loadUrl("javascript:KgWebMobileCall.backBroundEvent(" + json + ")");
    }

    private static Stack<String> mGoBackStack;

    /**
     * Created on first access. Being static, the same stack is shared by every instance.
     */
    public static Stack<String> getGoBackStack() {
        if (mGoBackStack == null) {
            mGoBackStack = new Stack<String>();
        }
        return mGoBackStack;
    }

    /**
     * The page always receives the status first. The EventBus event goes out only while subscribed
     * and before the fee intercept is done. Once it is done, "1" sets subscribed, "0" clears it,
     * and any other value, including null, releases the helper.
     */
    public void notifyPayStatus(String data, String curKey) {
        String jsonpStatus = getPayStatus(data, curKey);
        mWebCallback.loadUrl("javascript:KgWebMobileCall.payStatus(" + jsonpStatus + ")");
        if (isPaySubscribed && !feeInterceptDone) {
            EventBus.getDefault().post(new PayStatusEvent(data));
        }
        if (feeInterceptDone) {
            if ("1".equalsIgnoreCase(data)) {
                getUserAccountHelper().updatePaySubscribed(true);
            } else if ("0".equalsIgnoreCase(data)) {
                getUserAccountHelper().updatePaySubscribed(false);
            } else {
                getUserAccountHelper().release();
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.logInfo("devlog_vip2", jsonpStatus);
        }
    }

    public void callWuSingApp(String data) {
        WusingLauncher.launch(mDelegateFragment, mContext, data);
    }

    public String getLocalSongList() {
        return responser.getSongList();
    }

    public void shareWsPage(String data) {
        responser.share(mContext, createInitiator(null), data);
    }

    public String getUserToken() {
        return responser.getToken();
    }

    /**
     * optString returns "" for a missing songListId. Integer.parseInt then throws
     * NumberFormatException, which the JSONException catch does not handle.
     */
    public void postSongListEvent(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String songListId = jsonObject.optString("songListId");
            boolean isSuc = jsonObject.optBoolean("isSuc");
            String songListName = jsonObject.optString("songListName");
            String songListCover = jsonObject.optString("songListCover");
            int createCount = jsonObject.optInt("songListCount");
            EventBus.getDefault().post(new PlaylistUpdateEvent(Integer.parseInt(songListId), isSuc, songListName, songListCover, createCount));
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Returns "" when the host activity is not an AudioBookBuyWebActivity, including when
     * getActivity() is null.
     */
    public String getAudioBookBuyUrl() {
        if (mDelegateFragment.getActivity() instanceof AudioBookBuyWebActivity) {
            return ((AudioBookBuyWebActivity) mDelegateFragment.getActivity()).getBuyUrl();
        }
        return "";
    }

    /**
     * 获取关注过的用户
     */
    private LongSparseArray getFollowedUserIds() {
        LongSparseArray userIds = new LongSparseArray();
        for (RoomUser user : new FollowListProtocol().getFollowList(0).getUsers()) {
            userIds.put(user.getUserIdNum(), 1);
        }
        return userIds;
    }

    /**
     * 取消关注
     * @param from   来源
     */
    private void cancelFollow(final long userId, final int from) {

        if (!DisplayUtils.isNetworkConnected(mDelegateFragment.getApplicationContext())) {
            return;
        }
        // 没有登录，先登录
        if (!UserPrefs.hasValidUser()) {
            KGSystemUtil.startLoginFragment(mDelegateFragment.getContext(), mDelegateFragment.getSourcePath(), "关注");
            return;
        }

        mDelegateFragment.enableRxLifeDelegate();

        // The order matters in RxJava 1. The outer subscribeOn(main) makes doOnSubscribe, and so
        // showLoading, run on the main thread. The inner subscribeOn(io) moves the emission and
        // the map below onto the io thread, where the blocking relation request runs.
        // observeOn(main) then brings the result back for the toasts.
        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mDelegateFragment.showLoading();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Object, LongSparseHolder>() {
                    @Override
                    public LongSparseHolder call(Object o) {
                        UserRelationFetcher fetcher = new UserRelationFetcher();
                        FollowResult2 result2 = fetcher.fetchUserRelation(from,(Long) o);
                        LongSparseArray ids = new LongSparseArray();
                        if (result2 != null && result2.isSuccess()) {
                            // A cancel inverts the follow mapping: success marks the id as 0 (no
                            // longer followed), failure leaves it as 1.
                            ids.put(((Long) o).intValue(), 0);
                            return new LongSparseHolder(1, ids);
                        } else {
                            ids.put(((Long) o).intValue(), 1);
                            return new LongSparseHolder(0, ids);
                        }

                    }

                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LongSparseHolder>() {
                               @Override
                               public void call(LongSparseHolder longSparseHolder) {
                                   if (longSparseHolder.getType() == 1) {
                                       mDelegateFragment.showSuccessedToast("取消关注成功");
                                   } else {
                                       mDelegateFragment.showFailToast("取消关注失败");
                                   }
                                   sendFocusStatus(longSparseHolder);
                                   mDelegateFragment.hideLoading();
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   mDelegateFragment.hideLoading();
                                   mDelegateFragment.showFailToast("取消关注失败");
                                   // The error path still answers the page, so a JS caller waiting
                                   // on focusFriendStatus always gets exactly one reply.
                                   sendEmptyFocusStatus();
                               }
                           }
                );
    }


    /**
     * 关注
     */
    public boolean follow(long userId) {
        return followUser(userId, 0);
    }

    /**
     * 关注
     * @param from  来源
     */
    public boolean followUser(final long userId, final int from) {

        if (!DisplayUtils.isNetworkConnected(mDelegateFragment.getApplicationContext())) {
            return false;
        }
        // 没有登录，先登录
        if (!UserPrefs.hasValidUser()) {
            KGSystemUtil.startLoginFragment(mDelegateFragment.getContext(), mDelegateFragment.getSourcePath(), "关注");
            return false;
        }
        mDelegateFragment.enableRxLifeDelegate();

        // Same thread layout as cancelFollow: showLoading on the main thread, the follow request
        // on io, and the toasts on the main thread.
        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mDelegateFragment.showLoading();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Object, LongSparseHolder>() {
                    @Override
                    public LongSparseHolder call(Object o) {

                        FollowResult2 result2 = new UserFollowManager().follow(
                                from,(Long) o);
                        LongSparseArray ids = new LongSparseArray();
                        if (result2 != null && result2.isSuccess()) {
                            // After a follow, a success marks the id as 1 (followed) and a failure
                            // marks it as 0.
                            ids.put((Long) o, 1);
                            return new LongSparseHolder(1, ids, 0);
                        } else {
                            ids.put((Long) o, 0);
                            return new LongSparseHolder(0, ids, result2.getErrorCode());
                        }

                    }

                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LongSparseHolder>() {
                               @Override
                               public void call(LongSparseHolder longSparseHolder) {
                                   if (longSparseHolder.getType() == 1) {
                                       mDelegateFragment.showSuccessedToast("关注成功");
                                   } else if (longSparseHolder.getType() == 0 && longSparseHolder.getExtra() == 31702) {
                                       mDelegateFragment.showWarningToast("你已经关注ta了");
                                   } else {
                                       mDelegateFragment.showFailToast("关注失败");
                                   }

                                   sendFocusStatus(longSparseHolder);
                                   mDelegateFragment.hideLoading();
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   mDelegateFragment.hideLoading();
                                   mDelegateFragment.showFailToast("关注失败");
                                   sendEmptyFocusStatus();
                               }
                           }
                );

        return true;
    }

    /**
     * Gives the page a reply even on failure: {"status":0,"data":[]}.
     */
    private void sendEmptyFocusStatus() {
        sendFocusStatus(new LongSparseHolder(0, null));
    }

    /**
     * 发送关注状态
     */
    private void sendFocusStatus(final LongSparseHolder status) {
        if (status.getType() == 1) {
            if (mWebCallback instanceof DiscoveryFlowView) {
                final DiscoveryFlowView task = (DiscoveryFlowView) mWebCallback;
                mDelegateFragment.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        task.updateFocusList(status.getItems());
                    }
                });
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status.getType());
            JSONArray data = new JSONArray();
            if (status.getItems() != null) {
                for (int i = 0, n = status.getItems().size(); i < n; i++) {
                    JSONObject jo = new JSONObject();
                    jo.put(String.valueOf(status.getItems().keyAt(i)), String.valueOf(status.getItems().valueAt(i)));
                    data.put(jo);
                }
            }
            jsonObject.put("data", data);

        } catch (JSONException e) {
            DebugLog.logException(e);
        }

        if (DebugLog.isDebug) {
            DebugLog.logDebug("devlog", jsonObject.toString());
        }

        mWebCallback.loadUrl("javascript:KgWebMobileCall.focusFriendStatus(" + jsonObject.toString() + ")");
    }

    /**
     * 请求关注
     */
    private void handleFocusRequest(String data) {
        if (!DisplayUtils.isNetworkConnected(mDelegateFragment.getApplicationContext())) {
            return;
        }
        // 没有登录，先登录
        if (!UserPrefs.hasValidUser()) {
            KGSystemUtil.startLoginFragment(mDelegateFragment.getContext(), mDelegateFragment.getSourcePath(), "关注");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            int type = jsonObject.getInt("type");
            long userId = jsonObject.optLong("uid");
            long focusUserId = jsonObject.optLong("focusuid");
            int from = jsonObject.optInt("source", 0);
            if (type == 1) {
                followUser(focusUserId, from);
            } else if (type == 0) {
                cancelFollow(focusUserId, from);
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 请求关注的用户列表，并返回
     */
    private void handleFocusListRequest(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int uid = jsonObject.optInt("uid");
            loadFollowedUsers();
        } catch (JSONException e) {
            DebugLog.logException(e);
            sendEmptyFocusStatus();
        }
    }

    /**
     * Fetches the follow list on io and reports it on the main thread. An empty list is still sent
     * as type 1 with an empty data array. Any exception sends the empty status instead.
     */
    private void loadFollowedUsers() {
        mDelegateFragment.enableRxLifeDelegate();

        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, LongSparseHolder>() {
                    @Override
                    public LongSparseHolder call(Object o) {
                        LongSparseArray array = getFollowedUserIds();
                        return new LongSparseHolder(1, array);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LongSparseHolder>() {
                               @Override
                               public void call(LongSparseHolder result) {
                                   sendFocusStatus(result);
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   throwable.printStackTrace();
                                   sendEmptyFocusStatus();
                               }
                           }
                );
    }


    /**
     * Only types 1 and 2 are forwarded. A missing type defaults to 0 and is ignored, as it is when
     * the web callback is not a DiscoveryFlowView.
     */
    private void notifySwitchTab(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            final int type = jsonObject.optInt("type");
            if (type == 1 || type == 2) {
                if (mWebCallback instanceof DiscoveryFlowView) {
                    final DiscoveryFlowView task = (DiscoveryFlowView) mWebCallback;
                    mDelegateFragment.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            task.onSwitchTab(type);
                        }
                    });

                }
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 将单个用户的关注状态通知给页面
     */
    public void updateFocusStatus(long userId, boolean focused) {
        LongSparseArray ids = new LongSparseArray();
        if (focused) {
            ids.put(userId, 1);
        } else {
            ids.put(userId, 0);
        }
        sendFocusStatus(new LongSparseHolder(1, ids));
    }

    /**
     * Takes the frame at half the reported duration; for example, a duration of "8000" asks for
     * time 4000. Any failure returns null, such as a missing RETURN_SAVE_PATH extra or missing
     * duration metadata, where Long.valueOf(null) throws.
     */
    private Bitmap getVideoFrame(Intent video) {
        Bitmap bitmap = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(video.getStringExtra("RETURN_SAVE_PATH"));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            bitmap = retriever.getFrameAtTime(Long.valueOf(duration) / 2); // unit in ms
            return bitmap;
        } catch (Exception e) {
            return bitmap;
        }
    }


    /**
     * If parsing fails, the defaults stay: token null, fid 0, type 0. The type 1 statistics event
     * is sent before the token check, so it is counted even when verification fails. The upload
     * itself runs only when AuthTokenUtil.verify accepts the token for the current page URL.
     */
    private void uploadFeedbackLog(String data) {

        String authToken = null;
        int fid = 0;
        int type = 0;
        try {
            JSONObject jsonObject = new JSONObject(data);
            authToken = jsonObject.optString("auth_token");
            fid = jsonObject.optInt("fid", 0);
            type = jsonObject.optInt("type", 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (type == 1) {
            UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "dk_ting_player_sv_feedback_submit", "", "", "", "");
        }

        if (AuthTokenUtil.verify(getWebUrl(), authToken)) {

            //上传问题反馈日志
            if (DebugLog.isDebug) {
                DebugLog.logDebug(TAG, "uploadFeedbackLog-Auth succ, fid: " + fid);
            }

            // Final copies are needed so the anonymous Runnable can capture the values.
            final int tempFid = fid;
            final int finalType = type;
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FeedbackHelper.uploadFeedback(String.valueOf(tempFid), finalType);
                }
            });

        } else {
            if (DebugLog.isDebug) {
                DebugLog.logDebug(TAG, "uploadAppLog-Auth fail");
            }
        }
    }


    /**
     * Same token gate as uploadFeedbackLog. A parse failure leaves fid 0 and a null token for
     * verify to judge.
     */
    private void uploadAppLog(String data) {
        int fid = 0;
        String authToken = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            authToken = jsonObject.optString("auth_token");
            fid = jsonObject.optInt("fid", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (AuthTokenUtil.verify(getWebUrl(), authToken)) {
            //上传日志

            if (DebugLog.isDebug) {
                DebugLog.logDebug(TAG, "uploadAppLog-Auth succ, fid: " + fid);
            }

            final int tempFid = fid;
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FeedbackHelper.uploadLog(String.valueOf(tempFid), true, 7);
                }
            });


        } else {
            if (DebugLog.isDebug) {
                DebugLog.logDebug(TAG, "uploadAppLog-Auth fail");
            }
        }
    }

    private void openFeedbackList() {
        mDelegateFragment.getActivity().startActivity(new Intent(mDelegateFragment.getActivity(), FeedbackListFragment.class));
    }

    /**
     * Runs at most once per instance, and only when the host fragment is a KGFelxoWebFragment.
     */
    private void initWusing() {
        if (mWusingHelper == null && mDelegateFragment instanceof KGFelxoWebFragment) {
            mWusingHelper = new WusingHelper((KGFelxoWebFragment) mDelegateFragment);
            mWusingHelper.init();
        }
    }

    /**
     * Only pauses here; the helper is released in OnDestory.
     */
    @Override
    public void onFinish() {
        if (mWusingHelper != null) {
            mWusingHelper.pause();
        }
    }

    /**
     * Undoes the setup made during the page's life. If mSwingAccuracy was set, sensor events are
     * registered again with the playback service. EQ is restored only if recording happened.
     */
    @Override
    public void OnDestory() {
        if (faceModelLoaded){
            PluginUtil.setFragmentShow(false);
        }
        unregisterReceiver();
        if (mSwingAccuracy > 0) {
            PlaybackServiceUtil.registerSensorEvent();
        }

        if (flexoWebHelper != null) {
            flexoWebHelper.unregister();
        }

        if (recorded) {
            recoverEQ();
        }
        // Pairs with setCallback in OnCreate.
        KugouWebCallBackUtil.removeCallback();
        // The fields are cleared before the playback service is stopped, and the listeners are
        // nulled so the service no longer calls back into this destroyed page.
        if (serviceHelper != null) {
            serviceHelper = null;
            PlaybackServiceUtil.stopKGRecord();
            PlaybackServiceUtil.setKGRecordListener(null);
        }
        if (mPlayerManager != null) {
            mPlayerManager = null;
            PlaybackServiceUtil.stopKGSecondPlayer();
            PlaybackServiceUtil.setKGSecondPlayerListener(null);
        }

        if (mMusicHelper != null) {
            mMusicHelper.release();
            mMusicHelper = null;
        }

        if (mWusingHelper != null) {
            mWusingHelper.release();
        }

        if (accountHelper != null) {
            accountHelper.onDestroy();
        }

        if (accountHelper2 != null) {
            accountHelper2.release();
        }

        if (accountListener != null) {
            accountListener.onDestroy();
        }
        if (bridgeCallback != null) {
            bridgeCallback.unsubscribe();
        }

        if (uploadVideoHelper != null) {
            uploadVideoHelper.release();
        }

        if (jsonBridge != null) {
            jsonBridge.release();
        }

        if (accountManager2 != null) {
            accountManager2.release();
        }

        if (eqHelper != null) {
            eqHelper.release();
        }

        if (ablumStoreHelper != null) {
            ablumStoreHelper.release();
        }

        WebviewDownloadManager.getInstance().removeListener(urlLoader);

        // Restoring the saved style is the final step of teardown.
        if(callbackHolder!= null){
            callbackHolder.restoreSavedStyle();
        }
    }
}
