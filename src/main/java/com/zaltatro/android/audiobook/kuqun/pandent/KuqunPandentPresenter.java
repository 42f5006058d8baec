/*
 * Shows a pulsing live-room pendant over a player page when the author of the playing track is
 * currently live. A track change starts an io-thread chain: wait, read the author id, map it to
 * user ids through BillFollowRequest, query GetUserIdGroupProtocol for each, and show the first
 * result whose live_mode is positive. Lifecycle callbacks and the fragment hooks share the flags
 * pendingShow, enabled, isCovered, resumed and pandentShown; a show is deferred while covered or
 * disabled and replayed by showIfPending. Each new lookup clears the subscriptions, so only the
 * latest one can reach showPandent, and clicks open the room and report statistics.
 */
package com.zaltatro.android.audiobook.kuqun.pandent;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.kuqun.f.DiscoveryTagHelper;
import com.zaltatro.android.kuqun.voicecard.widget.CircleView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.lifecycle.LifeCycleEvent;
import com.zaltatro.common.base.lifecycle.LifeCycleObserver;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.bills.protocol.BillFollowRequest;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class KuqunPandentPresenter implements LifeCycleObserver {
    private final DelegateFragment fragment;
    private final View rootView;
    private final SubscriptionManager2 subscriptions;
    /**
     * Set when a track change or initial load arrives while the page is covered or disabled;
     * showIfPending consumes it once both conditions clear.
     */
    private boolean pendingShow;
    /**
     * Cleared by disable and by initDataForCurrentMusic when blurLevel is not 2, set again by
     * enableAndShow; it gates visibility, animation start and deferred shows.
     */
    private boolean enabled = true;
    /**
     * True after lifecycle state 4 or 6, false again in resumeFromCovered.
     */
    private boolean isCovered;
    /**
     * Lets state 1 resume the pendant only if state 3 was seen since the last covering.
     */
    private boolean resumed;

    /**
     * Guards showPandent so only one live result is shown per lookup; resetPandent clears it.
     */
    private boolean pandentShown = false;
    /**
     * These views stay null until initViews inflates the stub, so every user checks for that
     * first.
     */
    private View pandentLayout;
    private TextView titleText;
    private ImageView pandentImage;
    private View badgeContainer;

    private AnimatorSet pulseAnimatorSet;//跳动的动画集合
    private CircleView circleView;
    /**
     * Values 1, 2 and 3 pick a layout in applyPageType; 3 also picks the program-page labels for
     * reports and navigation, and every other value uses the radio-page labels.
     */
    private int pageType = 1;


    /**
     * Passes itself to the fragment's observer registration, which is how onStateChanged gets its
     * calls.
     */
    public KuqunPandentPresenter(View rootView, DelegateFragment fragment) {
        this.rootView = rootView;
        this.fragment = fragment;
        this.subscriptions = SubscriptionManager2.getInstance();
        fragment.registerKGLifeCycleObserver(this);
    }

    public void setPageType(int type) {
        // The layout is redone only when the pendant is showing and the type really changes;
        // otherwise the stored type is applied on the next showPandent.
        if (pandentShown && this.pageType != type) {
            applyPageType(type);
        }
        this.pageType = type;
    }

    public void onSongChanged(boolean isSwitch) {

        if (DebugLog.isEnabled()) {
            DebugLog.debug("KuqunPandentPresenterForLongRadio pandentlog", "onMetaChange --- 切歌:" + isSwitch);
        }
        //切歌
        if (isSwitch) {
            // A visible, enabled page hides the old pendant and starts a new lookup at once;
            // otherwise the lookup waits for showIfPending.
            if (!isCovered && enabled) {
                resetPandent();
                playSongBackForFront();
            } else {
                pendingShow = true;
            }
        } else {//不是真的切歌 当成暂停好了
            onFunctionToggled(false);
        }
    }

    public void initDataForCurrentMusic() {

        if (DebugLog.isEnabled()) {
            DebugLog.debug("KuqunPandentPresenterForLongRadio pandentlog", "initDataForCurrentMusic --- 初始化：" + PlayerSettings.blurLevel);

        }

        // Only blurLevel 2 starts the lookup now; any other value disables the presenter until
        // enableAndShow, which then runs the pending show.
        if (PlayerSettings.blurLevel == 2) {
            playSongBackForFront();
        } else {//等待回到前台
            pendingShow = true;
            enabled = false;
        }
    }

    private void playSongBackForFront() {
        // Clearing first cancels any lookup still running for an earlier track.
        subscriptions.clear();

        Subscription subscription = rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {

                    @Override
                    public Boolean call(String s) {
                        return prepareAuthor(s);
                    }

                    // Runs on the io thread. It sleeps 3 s, and another 3 s when the first author
                    // id read is not positive; it returns false only when the author-check bit is
                    // off. An interruption is logged and that wait is skipped.
                    public Boolean prepareAuthor(String s) {
                        //开关关闭
                        if (!isAuthorCheckEnabled()) {
                            return false;
                        }
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            DebugLog.error("pandentlog", e);
                        }
                        long authorId = PlaybackServiceUtil.getCurrentAuthorId();
                        if (DebugLog.isEnabled()) {
                            DebugLog.debug("KuqunPandentPresenterForLongRadio pandentlog", "第一次取 作者id:" + authorId);
                        }
                        if (authorId > 0) {

                        } else {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                DebugLog.error("pandentlog", e);
                            }
                        }
                        return true;
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        onAuthorPrepared(aBoolean);
                    }

                    // There is no observeOn in this chain, so this runs on the io thread. The
                    // author id is read again after the wait; nothing happens if playback stopped
                    // or the id is not positive.
                    public void onAuthorPrepared(Boolean aBoolean) {
                        if (aBoolean == null) {
                            return;
                        }

                        if (aBoolean) {
                            //未播放
                            if (!PlaybackServiceUtil.isPlaying()) {
                                return;
                            }
                            long authorId = PlaybackServiceUtil.getCurrentAuthorId();
                            if (DebugLog.isEnabled()) {
                                DebugLog.debug("KuqunPandentPresenterForLongRadio pandentlog", "真正取 作者id:" + authorId);
                            }
                            ArrayList<Long> authorIds = new ArrayList();
                            if (authorId > 0) {
                                authorIds.add(authorId);
                                checkNeedShowKuqunLivePandent(authorIds);
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * 把作者id转成酷狗id，再检查对方是否在直播
     */
    public void checkNeedShowKuqunLivePandent(final List<Long> authorIds) {

        if (DebugLog.isEnabled()) {
            DebugLog.debug("KuqunPandentPresenterForLongRadio pandentlog", "checkNeedShowKuqunLivePandent --- 请求歌手转酷狗id接口:" + authorIds);
        }

        // The conversion request runs on io and the result returns on the main thread, where
        // checkKuqunLiveState starts the group queries.
        Subscription subscription = rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<Long>>() {

                    @Override
                    public ArrayList<Long> call(String s) {
                        return fetchFollowedUserIds(s);
                    }

                    public ArrayList<Long> fetchFollowedUserIds(String s) {
                        BillFollowRequest.BillFollowResponse response = new BillFollowRequest().execute((java.util.ArrayList) authorIds);
                        ArrayList<Long> userids = new ArrayList();
                        // A null response, a failed one or one with no items yields an empty list,
                        // which checkKuqunLiveState then ignores.
                        if (response == null || !response.isSuccess() || CollectionUtils.isEmpty(response.items)) {
                            return userids;
                        }
                        for (BillFollowRequest.BillFollowItem item : response.items) {
                            if (item != null) {
                                // Null items and non-positive user ids are dropped, so the list
                                // holds only usable ids.
                                if (item.userId > 0) {
                                    userids.add(item.userId);
                                }
                            }
                        }
                        return userids;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<Long>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.error("pandentlog", e);
                    }

                    @Override
                    public void onNext(ArrayList<Long> longs) {
                        onIdsLoaded(longs);
                    }

                    public void onIdsLoaded(ArrayList<Long> idsFromServer) {
                        checkKuqunLiveState(idsFromServer);
                    }
                });
        subscriptions.add(subscription);
    }


    //请求该酷狗id是否在直播
    private void checkKuqunLiveState(final ArrayList<Long> ids2) {
        // A null or empty list sends no request.
        if (ids2 != null && ids2.size() > 0) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("KuqunPandentPresenterForLongRadio pandentlog", "checkKuqunLiveState --- 请求对方的酷群");
            }

            if (ids2.size() > 1) {
                // Moves one random id to the front: for [a, b, c] and a draw of 2, c is removed
                // and inserted at index 0, giving [a, b] becoming [c, a, b]. flatMap may still
                // deliver replies in any order, and the pandentShown guard keeps only the first
                // live one to arrive.
                ids2.add(0, ids2.remove(new Random().nextInt(ids2.size())));
            }
            // subscribeOn makes the requests start on io; observeOn delivers each reply on the
            // main thread, where the views are touched.
            Subscription subscription = rx.Observable
                    .from(ids2)
                    .flatMap(new Func1<Long, rx.Observable<GetUserIdGroupProtocol.UserGroupResult>>() {
                        @Override
                        public rx.Observable<GetUserIdGroupProtocol.UserGroupResult> call(Long kugouId) {
                            return fetchGroup(kugouId);
                        }

                        public rx.Observable<GetUserIdGroupProtocol.UserGroupResult> fetchGroup(Long kugouId) {
                            return GetUserIdGroupProtocol.fetchUserGroup(kugouId);
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GetUserIdGroupProtocol.UserGroupResult>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            DebugLog.error("pandentlog", e);
                        }

                        @Override
                        public void onNext(GetUserIdGroupProtocol.UserGroupResult result) {
                            onGroupResult(result);
                        }

                        public void onGroupResult(GetUserIdGroupProtocol.UserGroupResult result) {
                            // Failed or live_mode-zero replies are ignored, and errors are only
                            // logged, so the pendant simply stays hidden.
                            if (GetUserIdGroupProtocol.UserGroupResult.isNetSuceed(result)) {
                                GetUserIdGroupProtocol.UserGroupResult.Data data = result.data;
                                //已开始
                                if (data.live_mode > 0) {
                                    showPandent(data);
                                }
                            }

                        }
                    });
            subscriptions.add(subscription);
        }
    }

    private void showPandent(GetUserIdGroupProtocol.UserGroupResult.Data data) {
        // Later live results from the same lookup stop here.
        if (pandentShown) {
            return;
        }
        pandentShown = true;
        // Must come before loading the avatar and starting the pulse, because both use views that
        // initViews looks up.
        initViews(data.roomid);
        // A null image becomes an empty string, so loadAvatar still receives a non-null URL.
        String img = data.img == null ? "" : DisplayUtils.buildImageUrl(fragment.getContext(), data.img, 4, false);
        KuqunUtils.loadAvatar(pandentImage, img, null);
        startPulseAnimation();
        // Also makes the layout visible, but only while enabled.
        applyPageType(pageType);

        //展示上报
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.KUQUN_PANDENT_SHOW);
        task.setSvar1(pageType == 3 ? "节目播放页" : "电台页");
        task.setIvar1(String.valueOf(data.roomid));
        StatisticsReporter.report(task);
    }

    //开始跳动的动画
    private void startPulseAnimation() {
        // Built once on circleView and reused. When the page is covered or disabled it is left
        // unstarted, and restartAnimation starts it later.
        if (pulseAnimatorSet == null) {
            pulseAnimatorSet = new AnimatorSet();
            buildPulseAnimator(pulseAnimatorSet, circleView);
        }

        if (!pulseAnimatorSet.isRunning() || !pulseAnimatorSet.isStarted()) {
            if (!isCovered && enabled) {
                pulseAnimatorSet.start();
            }
        }
    }

    private void initViews(final int roomId) {
        // The stub is inflated only on the first show; the click listener below is rebound every
        // time, so clicks always use the newest roomId.
        if (pandentImage == null) {
            ((ViewStub) rootView.findViewById(R.id.gly)).inflate();
            pandentLayout = rootView.findViewById(R.id.ho3);
            titleText = rootView.findViewById(R.id.ho4);
            pandentImage = rootView.findViewById(R.id.ho7);
            badgeContainer = rootView.findViewById(R.id.ho5);

            circleView = rootView.findViewById(R.id.ho6);
            circleView.setCircleColor(0x33ffffff);
            titleText.setBackground(DiscoveryTagHelper.createBackground(0x33000000, DisplayUtils.dpToPx(10)));
        }
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure in click reporting is swallowed, so navigation still happens.
                try {
                    DataCollector.getInstance().report(view);
                } catch (Throwable e) {

                }
                handleClick(view);
            }

            public void handleClick(View view) {
                onPandentClicked(roomId);
            }
        };
        titleText.setOnClickListener(onClick);
        pandentImage.setOnClickListener(onClick);
        pandentLayout.setOnClickListener(onClick);
    }

    private void onPandentClicked(int roomId) {
        // The source label follows pageType: 3 gives the program-page path, every other value the
        // radio-page path; 8 is passed as it stands.
        KuqunCommonNavUtil.openFragmentWithSource(fragment,
                roomId, 8, pageType == 3 ? "/电台/节目播放页" : "/电台/电台页");
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.KUQUN_PANDENT_CLICK);
        task.setSvar1(pageType == 3 ? "节目播放页" : "电台页");
        task.setIvar1(String.valueOf(roomId));
        StatisticsReporter.report(task);
    }

    private void applyPageType(int type) {
        // Does nothing before the views exist, and never shows the layout while disabled.
        if (pandentLayout == null) {
            return;
        }
        if (enabled) {
            pandentLayout.setVisibility(View.VISIBLE);
        }
        // Type 1 only hides the title. Type 2 pins the badge to the left and pads the title 25 dp
        // on the left to clear it; type 3 mirrors this on the right. Other types leave the title
        // as it was.
        if (type == 1) {//电台页
            //标题隐藏
            titleText.setVisibility(View.GONE);
        } else if (type == 2) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.aqa);
            int leftPadding = DisplayUtils.dpToPx(25);
            int leftMargin = DisplayUtils.dpToPx(5);
            int rightPadding = DisplayUtils.dpToPx(7);

            FrameLayout.LayoutParams flp = ((FrameLayout.LayoutParams) badgeContainer.getLayoutParams());
            flp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            badgeContainer.setLayoutParams(flp);
            titleText.setPadding(leftPadding, 0, rightPadding, 0);
            FrameLayout.LayoutParams titleFlp = ((FrameLayout.LayoutParams) titleText.getLayoutParams());
            titleFlp.rightMargin = 0;
            titleFlp.leftMargin = leftMargin;
            titleText.setLayoutParams(titleFlp);
        } else if (type == 3) {//节目播放页
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.aqb);
            int rightPadding = DisplayUtils.dpToPx(25);
            int rightMargin = DisplayUtils.dpToPx(5);
            int leftPadding = DisplayUtils.dpToPx(7);

            FrameLayout.LayoutParams flp = ((FrameLayout.LayoutParams) badgeContainer.getLayoutParams());
            flp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            badgeContainer.setLayoutParams(flp);
            titleText.setPadding(leftPadding, 0, rightPadding, 0);
            FrameLayout.LayoutParams titleFlp = ((FrameLayout.LayoutParams) titleText.getLayoutParams());
            titleFlp.rightMargin = rightMargin;
            titleFlp.leftMargin = 0;
            titleText.setLayoutParams(titleFlp);
        }

    }

    /**
     * Each cycle scales both axes 0.68, 1.0, 0.67, 1.0, 0.68 over 2664 ms and repeats without end,
     * so it runs until paused or cancelled.
     */
    public static void buildPulseAnimator(AnimatorSet animatorSet, View target) {
        float start = 0.68f;
        float middle = 1.0f;
        float end = 0.67f;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target,
                "scaleX", start, middle, end, middle, start);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target,
                "scaleY", start, middle, end, middle, start);


        // set pulse animation duration
        long DURATION_FADE_IN = 2664;
        scaleX.setDuration(DURATION_FADE_IN);
        scaleY.setDuration(DURATION_FADE_IN);

        // repeat forever
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);

        animatorSet.playTogether(scaleX, scaleY);
    }


    //    当一个fragment首次被显示在界面上时：onAttach() --> onCreate() --> onStart() --> onResume()。
    //
    //    当一个fragment被覆盖在比它大或者全屏的fragment下：onPause() --> onStop()。
    //
    //    当一个fragment再次显示在界面上时：onStart() --> onResume()。
    //
    //    当一个fragment从activity中删除或者activity销毁：onPause() --> onStop() --> onDestroy() --> onDetach()。
    @Override
    public void onStateChanged(LifeCycleEvent event, int state) {
        // States 4 and 6 pause and mark covered, 3 resumes, 1 resumes only after a 3 with no
        // covering between, 7 hides, and every other state is ignored.
        if (state == 4
                || state == 6) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("KuqunPandentPresenterForLongRadio pandentlog", "onStateChanged --- 被遮盖:" + state);
            }
            pauseAnimation();
            isCovered = true;
            resumed = false;
        } else if (state == 3) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("KuqunPandentPresenterForLongRadio pandentlog", "onStateChanged --- FRAGMENT_RESUME显示:" + state);
            }
            resumed = true;
            resumeFromCovered();
        } else if (state == 1) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("KuqunPandentPresenterForLongRadio pandentlog", "onStateChanged --- ON_START 显示:" + state);
            }
            if (resumed) {
                resumeFromCovered();
            }
        } else if (state == 7) {
            hide();
        }
    }

    /**
     * Bit 1 enables the author check and bit 2 the live entry. With a value of 1 the author check
     * runs and isLiveEntryEnabled is false; with 0, prepareAuthor returns false and no lookup goes
     * further.
     */
    private int getDisplayConfig() {
        //按位开关：1 作者id检查，2 直播入口，默认都打开
        return ConfigManager.getInstance().getInt(AppConstants.KUQUN_PANDENT_SWITCH, 3);

    }

    public boolean isLiveEntryEnabled() {

        // Public query only; the lookup chain shown here does not consult it.
        return ((getDisplayConfig() & 0x2) != 0);
    }

    private boolean isAuthorCheckEnabled() {
        return ((getDisplayConfig() & 0x1) != 0);
    }

    private void resumeFromCovered() {
        // Cleared first because restartAnimation and showIfPending both require it to be false.
        isCovered = false;
        restartAnimation();
        showIfPending();
    }

    private void pauseAnimation() {
        if (pulseAnimatorSet != null && pulseAnimatorSet.isRunning()) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("KuqunPandentPresenterForLongRadio pandentlog", "pauseAnimal --- 暂停动画:");
            }
            // Pausing keeps the set so restartAnimation can start it again.
            pulseAnimatorSet.pause();
        }
    }

    private void restartAnimation() {
        if (pandentShown && pulseAnimatorSet != null && !isCovered && enabled) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("KuqunPandentPresenterForLongRadio pandentlog", "restartAnimal --- 开启动画:");
            }
            // Below Lollipop a fresh set is built on circleView instead of restarting the paused
            // one; if circleView is null the new set stays unstarted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pulseAnimatorSet.start();
            } else {
                pulseAnimatorSet = new AnimatorSet();
                if (circleView != null) {
                    circleView.clearAnimation();
                    buildPulseAnimator(pulseAnimatorSet, circleView);
                    pulseAnimatorSet.start();
                }
            }
        }
    }

    private void showIfPending() {
        // Each guard leaves pendingShow true, so the next resume or enable tries again.
        if (!pendingShow) {
            return;
        }
        if (isCovered) {
            return;
        }
        if (!enabled) {
            return;
        }

        pendingShow = false;
        resetPandent();
        playSongBackForFront();
    }


    public void onFunctionToggled(boolean isOn) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("KuqunPandentPresenterForLongRadio pandentlog", "controlFuntion --- 功能开启？:" + isOn);
        }
        // Only switching off has an effect; true does nothing here.
        if (!isOn) {
            hide();
        }
    }

    private void resetPandent() {
        // Also resets pandentShown so the next live result can show; enabled and pendingShow are
        // left as they are.
        subscriptions.clear();
        if (pulseAnimatorSet != null && pulseAnimatorSet.isRunning()) {
            pulseAnimatorSet.cancel();
        }

        if (pandentLayout != null) {
            pandentLayout.setVisibility(View.GONE);
        }
        pandentShown = false;
    }

    private void hide() {
        resetPandent();
    }

    private void enableAndShow() {
        enabled = true;
        if (pandentShown && pandentLayout != null) {
            pandentLayout.setVisibility(View.VISIBLE);
        }

        restartAnimation();
        showIfPending();
    }

    /**
     * 停止
     */
    private void disable() {
        // pandentShown is kept, so enableAndShow can restore the same pendant without a new
        // lookup.
        enabled = false;
        pauseAnimation();
        if (pandentLayout != null) {
            pandentLayout.setVisibility(View.GONE);
        }
    }

    public void onFragmentResume() {
        enableAndShow();
    }

    public void onFragmentStop() {
        disable();
    }

    public void onFragmentDestroy() {
        // Stops any lookup in progress before disabling; the views themselves are not released.
        subscriptions.clear();
        disable();
    }
}
