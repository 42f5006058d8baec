/*
 * Polls a recommendation endpoint on the io scheduler and hands the parsed item to a listener on
 * the main thread. Eligibility checks decide whether polling starts or stops. Each response sets
 * refreshDelay, and onCompleted posts pollRunnable to the Handler with that delay. Page pauses and
 * hiding of the home page cancel the pending poll. Resuming reposts it for whatever is left of the
 * delay. APM timing lives in static fields shared by every instance: apmStart, the request result,
 * dispatchResult and apmEndLoadViews run in that order for one measured load.
 */
package com.zaltatro.android.app.tabting;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.fanxing.bi.extra.BaseRoomBiExtra;
import com.zaltatro.android.app.tabting.recommend.protocol2.FxRecommendFollowProtocol;
import com.zaltatro.android.app.tabting.xrec.data.item.LivePlayEntity;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.fxdialog.FxUserInfoManager;
import com.zaltatro.common.userinfo.cache.UserInfoHolder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.abtest.RegulationManager;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.stat.ApmDataBuilder;
import com.zaltatro.fanxing.ums.UmsAgent;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecommendFollowHelper {

    //跳转地址
    public static String TYPE_JUMP = "1";
    //正常的
    public static String TYPE_NORMAL = "0";
    private RecommendResultListener callback;
    private Handler handler;
    private LivePlayEntity currentItem;
    private rx.Subscription subscription;
    //下次轮询的延迟
    private long refreshDelay;
    //暂停的时间
    private long pausedTime;

    //记录页面是否被暂停
    private boolean pausedByPage = false;
    //记录听首页是否被隐藏
    private boolean hiddenState = false;
    private boolean enabled = false;
    //是否首次请求
    private boolean firstRequest = true;
    /**
     * Static, so one pause turns off APM reporting for every instance. It is set only by onPause
     * and apmEndLoadViews, and nothing in this class clears it.
     */
    private static boolean isPaused;
    /**
     * Set by apmStart. apmEndLoadViews records only after it has been set.
     */
    private static boolean started;

    private static ApmDataBuilder apmReporter = new ApmDataBuilder(ApmDataEnum.APM_FX_RECOMMEND_SONG_LIVE_ENTRY);
    /**
     * Each tick re-checks canShowRecommend. When showing is not allowed, the tick does not request
     * and may instead end polling through stopPollingIfExpired.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (canShowRecommend()) {
                requestRecommend();
            } else {
                stopPollingIfExpired();
            }
        }
    };

    /**
     * Forces an immediate request when the user is eligible. requestRecommend cancels any request
     * in flight first. Unlike onUserInfoChanged, it requests even when already enabled.
     */
    public void refresh(){
        if (isRecommendEnabled() && canShowRecommend()) {
            if (DebugLog.isDebug) {
                DebugLog.d("devone","刷新");
            }
            enabled = true;
            requestRecommend();
        }
    }

    /**
     * Reacts to a verify status change. A request is issued only on a false-to-true change of
     * enabled, so repeated calls do not stack requests, and a true-to-false change cancels the
     * request in flight.
     */
    public void onUserInfoChanged() {
        if (isRecommendEnabled()) {
            if (DebugLog.isDebug) {
                DebugLog.d("devone","获取用户信息后");
            }
            if (!enabled) {
                enabled = true;
                requestRecommend();
            }
        } else {
            if (enabled) {
                enabled = false;
                cancelRequest();
            }
        }
        stopPollingIfHidden();

    }

    /**
     * Rules in order: a kugou id of zero or less is false, and the global switch on is true. With
     * the switch off, it is false without a verify status. An anchor level above zero is true. A
     * fanxing level defers to the fans switch. Anything else is false.
     */
    private boolean isRecommendEnabled() {
        if (DebugLog.isDebug) {
            DebugLog.d("devone","kugouid:"+GlobalUser.getKugouUserId());
        }
        if (GlobalUser.getKugouUserId() <= 0) {
            return false;
        }
        if (RegulationManager.getInstance().isEnabled(FanxingKeys.KEY_SHOW_RECOMMEND_ALL, false)) {
            return true;
        } else {
            if (FxUserInfoManager.getInstance().getVerifyStatus() == null) {
                return false;
            }
            if (FxUserInfoManager.getInstance().getVerifyStatus().getAnchorLevel() > 0) {
                return true;
            } else {
                if (FxUserInfoManager.getInstance().getVerifyStatus().hasFanxingLevel()) {
                    return RegulationManager.getInstance().isEnabled(FanxingKeys.KEY_SHOW_RECOMMEND_FANS, false);
                }
            }
        }
        return false;
    }

    /**
     * With the global switch off this is always true. With it on, a null verify status or a
     * fanxing level is true, and otherwise the keep switch decides.
     */
    private boolean canShowRecommend() {
        if (!RegulationManager.getInstance().isEnabled(FanxingKeys.KEY_SHOW_RECOMMEND_ALL, false)) {
            return true;
        } else {
            if (FxUserInfoManager.getInstance().getVerifyStatus() == null) {
                return true;
            }
            if (FxUserInfoManager.getInstance().getVerifyStatus() != null
                    && FxUserInfoManager.getInstance().getVerifyStatus().hasFanxingLevel()) {
                return true;
            } else {
                return RegulationManager.getInstance().isEnabled(FanxingKeys.KEY_KEEP_RECOMMEND, false);
            }
        }
    }

    /**
     * 不能展示推荐且没有请求到推荐主播时停止轮询
     */
    private void stopPollingIfHidden() {
        // Acts only when nothing has been received. The listener gets null, enabled drops, and the
        // request in flight is cancelled, so no onCompleted can reschedule.
        if (!canShowRecommend() && currentItem == null) {
            if (DebugLog.isDebug) {
                DebugLog.d("devone","非繁星用户没数据时隐藏，停掉轮询");
            }
            if (handler != null) {
                handler.removeCallbacks(pollRunnable);
            }
            if (callback != null) {
                callback.onResult(null);
            }
            enabled = false;
            cancelRequest();
        }
    }

    //普通用户到期后，轮询停止
    private void stopPollingIfExpired() {
        // Without a verify status it returns at once, and the pending poll is not removed.
        if (FxUserInfoManager.getInstance().getVerifyStatus() == null) {
            return;
        }
        // Stops only once an item has been received and the keep switch is off. It also clears
        // currentItem, so a later stopPollingIfHidden sees the empty state.
        if (!RegulationManager.getInstance().isEnabled(FanxingKeys.KEY_KEEP_RECOMMEND, false) && currentItem != null) {
            if (DebugLog.isDebug) {
                DebugLog.d("devone","非繁星用户定时expireTime后隐藏，停掉轮询");
            }
            if (handler != null) {
                handler.removeCallbacks(pollRunnable);
            }
            if (callback != null) {
                callback.onResult(null);
            }
            enabled = false;
            currentItem = null;
            cancelRequest();
        }
    }

    public void cancelRequest() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            RxUtils.unsubscribe(subscription);
        }
    }

    /**
     * Cancels the previous subscription so that only one request is live at a time.
     * Observable.just("") exists only so loadRecommendList and apmStartRequest run on the io
     * thread.
     */
    private void requestRecommend() {
        if (DebugLog.isDebug) {
            DebugLog.d("devone","请求推荐主播接口");
        }
        apmStart();
        cancelRequest();
        subscription = rx.Observable.just("")
                .flatMap(new rx.functions.Func1<String, rx.Observable<FxRecommendFollowProtocol.Response>>() {
                    @Override
                    public rx.Observable<FxRecommendFollowProtocol.Response> call(String rankTag) {
                        DebugLog.log("devtwotest","excute:"+Thread.currentThread().getName());
                        apmStartRequest();
                        return new FxRecommendFollowProtocol().loadRecommendList();
                    }
                }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new rx.Observer() {
            // Per request. onCompleted reschedules only when handleResponse set it, so a failed
            // first request or an onError ends polling.
            boolean hasData = false;

            @Override
            public void onNext(Object o) {
                FxRecommendFollowProtocol.Response response = (FxRecommendFollowProtocol.Response) o;
                handleResponse(response);
            }

            @Override
            public void onCompleted() {
                // Polling continues only while enabled and neither paused by a page nor hidden.
                // setHidden and setPausedByPage repost it later.
                if (enabled && hasData && !pausedByPage && !hiddenState && handler != null) {
                    handler.removeCallbacks(pollRunnable);
                    handler.postDelayed(pollRunnable, refreshDelay);

                    // May at once remove the poll just posted, when showing is not allowed and no
                    // item is held.
                    stopPollingIfHidden();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                apmRequestFail();
            }

            public void handleResponse(FxRecommendFollowProtocol.Response response) {
                // A code of 0 means success. Any other code or a null response takes the failure
                // branch below.
                if (response != null && response.code == 0) {
                    apmRequestSuccess();
                    if (response.data == null) {
                        firstRequest = false;
                        // A successful empty answer still polls again after 60,000 ms and clears
                        // the listener with null.
                        refreshDelay = 60 * 1000;
                        hasData = true;
                        currentItem = null;
                        dispatchResult(null);
                        return;
                    } else {
                        // expire is multiplied by 1000, so it is taken as seconds with a 60-second
                        // floor. For example, expire 120 gives 120,000 ms, while 60 or 30 gives
                        // 60,000 ms.
                        refreshDelay = response.data.expire > 60 ? response.data.expire * 1000 : 60 * 1000;
                        if (response.data.list == null || response.data.list.isEmpty()) {
                            // A jump entry is used only when its Base64 jumpData decodes to JSON
                            // holding jumpUrl, title and pic. Bad Base64 decodes to "" and bad
                            // JSON parses to an empty object, so both fail the has checks and
                            // dispatch null.
                            if (TYPE_JUMP.equals(response.data.jumpType) && !TextUtils.isEmpty(response.data.jumpData)) {
                                String json = decodeBase64(response.data.jumpData);
                                JSONObject jsonObject = parseJson(json);
                                if (jsonObject == null || (!jsonObject.has("jumpUrl") || !jsonObject.has("title") || !jsonObject.has("pic"))) {
                                    currentItem = null;
                                    dispatchResult(null);
                                } else {
                                    currentItem = new LivePlayEntity();
                                    currentItem.jumpData = json;
                                    currentItem.jumpDataJson = jsonObject;
                                    // With no listener, neither exposure nor dispatchResult runs,
                                    // so the APM load stage is not started either.
                                    if (callback != null) {
                                        if (!pausedByPage) {
                                            reportExposure(currentItem);
                                        }//曝光
                                        dispatchResult(currentItem);
                                    }
                                }
                            } else {
                                currentItem = null;
                                dispatchResult(null);
                            }
                        } else {
                            // Only the first list entry is used. currentItem takes its
                            // translation, but it is dispatched only when roomId > 0, so otherwise
                            // this round sends nothing.
                            FxRecommendFollowProtocol.Response.RecommendItem item = response.data.list.get(0);
                            if (item != null) {
                                currentItem = item.toTranslate();
                                if (currentItem != null && currentItem.roomId > 0) {
                                    dispatchResult(currentItem);
                                    if (!pausedByPage) {
                                        reportExposure(currentItem);
                                    }//曝光
                                }
                            }
                        }

                        // Both data branches set hasData, so onCompleted schedules the next poll
                        // with the delay set above.
                        hasData = true;
                        firstRequest = false;
                    }
                } else {
                    // A failed first request disables the helper, so polling does not start. A
                    // failure after an earlier success keeps polling at 60,000 ms.
                    if (firstRequest) {
                        firstRequest = false;
                        enabled = false;
                        cancelRequest();
                    } else {
                        refreshDelay = 60 * 1000;
                        hasData = true;
                    }

                    currentItem = null;

                    apmRequestFail();
                }
            }
        });
    }

    /**
     * 设置听首页是否被隐藏
     *
     * @param hidden true隐藏，false显示
     */
    public void setHidden(boolean hidden) {
        // Ignored while disabled or when the state has not changed. Hiding removes the pending
        // poll, and showing posts it again only when no page pause is in force.
        if (!enabled) {
            return;
        }
        if (hidden == hiddenState) {
            return;
        }
        hiddenState = hidden;

        //隐藏
        if (hiddenState) {
            if (handler != null) {
                handler.removeCallbacks(pollRunnable);
            }
            //记录下时间，返回听或其他页面时处理
            if (!pausedByPage) {
                // When a page pause came first, its earlier timestamp is kept, so the time spent
                // paused still counts toward the delay.
                pausedTime = SystemClock.elapsedRealtime();
            }
        } else {
            if (!pausedByPage) {
                reportExposure(currentItem);//再次曝光
                //听首页显示时，有页面暂停，则不处理
                handler.removeCallbacks(pollRunnable);
                //时间
                long sub = SystemClock.elapsedRealtime() - pausedTime;
                if (sub >= refreshDelay) {
                    handler.post(pollRunnable);
                } else {
                    handler.postDelayed(pollRunnable, refreshDelay - sub);
                }

            }
        }

    }

    /**
     * 重置推荐状态并清空结果
     */
    public void reset() {
        // Also clears the verify status held in the FxUserInfoManager singleton, and sets
        // firstRequest again, so the next failed request disables polling.
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
        enabled = false;
        cancelRequest();
        firstRequest = true;

        currentItem = null;
        FxUserInfoManager.getInstance().setVerifyStatus((UserInfoHolder.VerifyStatus)null);

        if (callback != null) {
            callback.onResult(null);
        }

    }

    /**
     * The page is gone: polling stops and the request under way is cancelled. Unlike
     * {@link #reset()} the shared verify status is left as it is and the listener is not called.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
        enabled = false;
        cancelRequest();
    }

    /**
     * 设置页面是否被暂停
     *
     * @param pause true被暂停，false不需要暂停
     */
    public void setPausedByPage(boolean pause) {
        // Mirrors setHidden with the two flags swapped. The time is recorded only while the home
        // page is visible, and resuming reschedules only if it is not hidden.
        if (!enabled) {
            return;
        }
        if (pause == pausedByPage) {
            return;
        }

        pausedByPage = pause;

        //页面暂停
        if (pausedByPage) {
            if (handler != null) {
                handler.removeCallbacks(pollRunnable);
            }
            //只有听首页处于显示状态 才记录时间
            if (!hiddenState) {
                pausedTime = SystemClock.elapsedRealtime();
            }
        } else {
            //听首页显示时
            if (!hiddenState) {
                reportExposure(currentItem);//再次曝光
                //时间
                handler.removeCallbacks(pollRunnable);
                long sub = SystemClock.elapsedRealtime() - pausedTime;
                if (sub >= refreshDelay) {
                    handler.post(pollRunnable);
                } else {
                    handler.postDelayed(pollRunnable, refreshDelay - sub);
                }

            }
        }
    }

    /**
     * Null does nothing. A jump entry (one with jumpDataJson) sends the h5 entry event with its
     * jumpUrl Base64-encoded plus its title. A room entry sends the follow event when isFollow ==
     * 1 and the recom event otherwise, then the room exposure BI. JSON errors are swallowed.
     */
    private void reportExposure(LivePlayEntity mItem) {
        if (mItem != null) {
            if (((mItem.jumpDataJson) != null)) {
                try {
                    String page = "";
                    String status = "";
                    JSONObject recomJson = new JSONObject();
                    String jumpUrl = currentItem.jumpDataJson.optString("jumpUrl");
                    String encodeJumpUrl = Base64.encodeToString(jumpUrl.getBytes(), Base64.DEFAULT);
                    recomJson.put("url", encodeJumpUrl);
                    recomJson.put("title", currentItem.jumpDataJson.optString("title"));
                    UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "fx_songlist_h5_entry_show", page, status, "", RoomBiReporter.toEscapedJson(null, recomJson.toString()));
                } catch (JSONException t) {
                }
            } else {
                if (mItem.isFollow == 1) {
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_ting_recommend_follow_exposure", "",
                            "", RoomBiReporter.toEscapedJson(null, mItem.recomJson));
                } else {
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_ting_recommend_recom_exposure", "",
                            "", RoomBiReporter.toEscapedJson(null, mItem.recomJson));
                }
                reportShowBi(mItem);
            }
        }
    }

    /**
     * roomId is narrowed to int by the cast.
     */
    private static RoomInfo toRoomInfo(LivePlayEntity feedCard) {
        RoomInfo roomInfo = new RoomInfo();
        roomInfo.kugouId = feedCard.kugouId;
        roomInfo.roomId = (int) feedCard.roomId;
        roomInfo.userId = feedCard.userId;
        return roomInfo;
    }

    /**
     * A null card or any isFollow other than 1 gives the recom tag.
     */
    public static String getBiTag(LivePlayEntity feedCard){
        String tag = "ting_recom_rec";
        if(feedCard == null) {
            return tag;
        }
        boolean isFollow = feedCard.isFollow == 1;
        if(isFollow) {
            tag = "ting_recom_follow";
        }
        return tag;
    }

    public static void reportClickBi(LivePlayEntity feedCard){
        if(feedCard == null){
            return;
        }
        String biTag = getBiTag(feedCard);
        RoomInfo roomInfo = toRoomInfo(feedCard);
        BaseRoomBiExtra extra = new BaseRoomBiExtra();
        extra.setListPageType("kgting");
        extra.setRecomJson(feedCard.recomJson);
        RoomBiReporter.reportRoomClickByCid(biTag,roomInfo, 0, extra);
    }

    public static void reportShowBi(LivePlayEntity feedCard){
        if(feedCard == null){
            return;
        }
        String biTag = getBiTag(feedCard);
        RoomInfo roomInfo = toRoomInfo(feedCard);
        BaseRoomBiExtra extra = new BaseRoomBiExtra();
        extra.setListPageType("kgting");
        extra.setRecomJson(feedCard.recomJson);
        RoomBiReporter.reportRoomExpoByCid(biTag, roomInfo, 0, extra);
    }

    /**
     * Sets the static flag, which stops APM reporting for every instance from then on. It does not
     * stop polling.
     */
    public  void onPause() {
        if (DebugLog.isDebug) {
            DebugLog.log("FxRecommendFollowHelper", "onPause");
        }
        isPaused = true;
    }

    /**
     * Invalid Base64 gives "" instead of throwing. Bytes go to text through the platform default
     * charset.
     */
    private String decodeBase64(String res) {
        try {
            return new String(Base64.decode(res.getBytes(), Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
    /**
     * Never returns null, because a parse failure yields an empty object.
     */
    private JSONObject parseJson(String content) {
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The APM load-view stage starts before the listener renders the item.
     */
    private void dispatchResult(LivePlayEntity item){
        apmStartLoadViews(item);
        if (callback != null) {
            callback.onResult(item);
        }
    }

    private static boolean isApmAvailable() {
        return apmReporter != null && !isPaused;
    }

    public interface RecommendResultListener{
        void onResult(LivePlayEntity item);
    }

    /**
     * When the user is already eligible, the first request starts from the constructor, so handler
     * and callback must be ready by then.
     */
    public RecommendFollowHelper (Handler handler, RecommendResultListener callback){
        this.handler = handler;
        this.callback = callback;
        if (isRecommendEnabled()) {
            if (DebugLog.isDebug) {
                DebugLog.d("devone","初始化");
            }
            enabled = true;
            requestRecommend();
        }
    }

    private static void apmStart() {
        if (isApmAvailable()) {
            started = true;
            if (DebugLog.isDebug) {
                DebugLog.log("FxRecommendFollowHelper", "start");
            }
            apmReporter.setNoValue();
        }
    }
    private static void apmStartRequest() {
        if (isApmAvailable()) {
            if (DebugLog.isDebug) {
                DebugLog.log("FxRecommendFollowHelper", "startRequest");
            }
            apmReporter.setCounterNoValue();
        }
    }

    private static void apmRequestSuccess() {
        if (isApmAvailable()) {
            if (DebugLog.isDebug) {
                DebugLog.log("FxRecommendFollowHelper", "requestSuccess");
            }
            apmReporter.setFlag(true).reportWithUserNoValue();
        }
    }
    /**
     * Also closes the load-view stage at once through apmStartLoadViews(null).
     */
    private static void apmRequestFail() {
        if (isApmAvailable()) {
            if (DebugLog.isDebug) {
                DebugLog.log("FxRecommendFollowHelper", "requestFail");
            }
            apmReporter.setFlag(false).reportWithUserNoValue();
            apmStartLoadViews(null);
        }
    }

    /**
     * A null item sets state "2" and ends the measurement right away as a failure. Any other item
     * sets "1" and leaves the end to an outside apmEndLoadViews call.
     */
    private static void apmStartLoadViews(LivePlayEntity mItem) {
        if (isApmAvailable()) {
            if (DebugLog.isDebug) {
                DebugLog.log("FxRecommendFollowHelper", "startLoadViews");
            }
            apmReporter.setDurationNoValue();
            if (mItem == null) {
                apmReporter.setState("2");
                apmEndLoadViews(false);
            } else {
                apmReporter.setState("1");
            }
        }
    }

    /**
     * Runs only after apmStart and while reporting is still available. It then sets isPaused, so
     * each process measures one load. Time is recorded only when success is false.
     */
    public static void apmEndLoadViews(boolean success) {
        if (started && isApmAvailable()) {
            isPaused = true;
            if (DebugLog.isDebug) {
                DebugLog.log("FxRecommendFollowHelper", "endLoadViews");
            }
            if (!success) {
                apmReporter.recordTimeNoValue();
            }
        }
    }
}
