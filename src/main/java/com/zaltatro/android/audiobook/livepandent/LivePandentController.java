/*
 * Shows a floating live-stream widget on a page when one of the given user ids belongs to an
 * account that is currently live. checkNeedShowLivePandent converts the ids on an io thread
 * through BillFollowRequest and queries the live status of the first converted id. It delivers the
 * result on the main thread, binding the widget if the account is live and otherwise handing off
 * to KuqunPandentPresenter. The widget is inflated lazily from a ViewStub and shows an avatar
 * loaded with Glide, a pulsing scale animation and an optional "直播中" label selected by
 * currentState. As a lifecycle observer of the fragment, it pauses and resumes the pulse as the
 * fragment state changes and hides the widget on state 7.
 */
package com.zaltatro.android.audiobook.livepandent;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.kuqun.pandent.KuqunPandentPresenter;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.utils.KuqunDrawables;
import com.zaltatro.android.kuqun.voicecard.widget.CircleView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.lifecycle.LifeCycleEvent;
import com.zaltatro.common.base.lifecycle.LifeCycleObserver;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.fanxing.staronline.entity.StartStatusEntity;
import com.zaltatro.fanxing.staronline.presenter.SpecialUserLivePresenter;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.netmusic.bills.protocol.BillFollowRequest;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 听书页明星直播小窗逻辑
 */
public class LivePandentController implements LifeCycleObserver {

    private static final String TAG = "FxStarDetailLongRadioController";

    /**
     * Starts as true, so a bind that happens before any lifecycle event can start the pulse. It is
     * set to false on states 4 and 6 and back to true in resumePulse.
     */
    private boolean resumed = true;

    private final View rootView;

    // 主要view
    private View pandentView;
    private TextView statusText;
    private ImageView avatarImage;
    private View liveBadge;
    private CircleView pulseView;
    private AnimatorSet pulseAnimator;
    private SpecialUserLivePresenter liveStatusApi;

    private boolean initialized;

    private Context context;

    // 一些状态
    private int currentState = 1; // 1:不显示文字 2:显示"直播中"
    /**
     * Set on the first successful bind so that later results do not rebuild the widget;
     * hidePandent resets it.
     */
    private boolean pandentShown = false;
    /**
     * Set to true by states 2 and 3 so that a repeated 2 or 3 does not restart the pulse twice,
     * while state 1 resumes only after one of them has been seen. States 4 and 6 clear it.
     */
    private boolean resumePending;

    //subscription管理
    private final SubscriptionManager2 subscriptions;
    // 统计上报用
    private int sourceType;

    /**
     * Registering with the fragment right away means onStateChanged can arrive before any check
     * has run.
     */
    public LivePandentController(Context context, View root, DelegateFragment fragment) {
        this.rootView = root;
        subscriptions = SubscriptionManager2.getInstance();
        fragment.registerKGLifeCycleObserver(this);
        initialized = false;
        this.context = context;
        liveStatusApi = new SpecialUserLivePresenter(context);
    }

    /**
     * userIds must be an ArrayList at runtime, because it is cast before the request. If it is any
     * other List type, the cast throws, the error reaches onError, and the kuqun fallback is used
     * instead.
     */
    public void checkNeedShowLivePandent(int sourceType, final List<Long> userIds, final KuqunPandentPresenter pandentPresenter) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "checkNeedShowLivePandent --- 请求歌手转酷狗id接口:" + userIds);
        }
        this.sourceType = sourceType;
        // The empty string only serves as a trigger, so that the request chain starts on the io
        // scheduler.
        Subscription subscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<Long>>() {
                    @Override
                    public ArrayList<Long> call(String s) {
                        BillFollowRequest.BillFollowResponse response = new BillFollowRequest().execute((ArrayList<Long>) userIds);
                        ArrayList<Long> uids = new ArrayList<>();
                        // A null, failed or empty response yields an empty list. Items that are
                        // null or have an id of 0 or less are dropped.
                        if (response != null && response.isSuccess() && !CollectionUtils.isEmpty(response.items)) {
                            for (BillFollowRequest.BillFollowItem item : response.items) {
                                if (item != null && item.userId > 0) {
                                    uids.add(item.userId);
                                }
                            }
                        }
                        return uids;
                    }
                })
                .flatMap(new Func1<ArrayList<Long>, Observable<StartStatusEntity>>() {
                    @Override
                    public Observable<StartStatusEntity> call(final ArrayList<Long> longs) {
                        // Only the first converted id is queried. When the list is empty, the id
                        // stays -1, the finalId > 0 check fails and null is emitted. For example,
                        // input [7, 9] converted to [55, 60] queries 55.
                        long _longs = -1;
                        if (longs != null && longs.size() > 0) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.debug(TAG, "checkNeedShowLivePandent --- 请求对方的直播状态");
                            }
                            _longs = longs.get(0);
                        }
                        final long finalId = _longs;
                        // Each branch emits exactly one value and then completes, with null
                        // meaning "not live or unknown", so the subscriber's onNext handles the
                        // fallback.
                        return Observable.create(new Observable.OnSubscribe<StartStatusEntity>() {
                            @Override
                            public void call(final Subscriber<? super StartStatusEntity> subscriber) {
                                if (liveStatusApi != null && finalId > 0) {
                                    liveStatusApi.syncLoadUserLiveStatus(finalId, new SpecialUserLivePresenter.StatusListener() {
                                        @Override
                                        public void onSuccess(StartStatusEntity startStatusEntity) {
                                            if (DebugLog.isEnabled()) {
                                                DebugLog.debug(TAG, "checkNeedShowLivePandent.onUserLiveStatusSuccess");
                                            }
                                            // The queried id is stamped onto the entity so that
                                            // the show and click events later report which account
                                            // was live.
                                            if (startStatusEntity != null) startStatusEntity.listUserId = finalId;
                                            subscriber.onNext(startStatusEntity);
                                            subscriber.onCompleted();
                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            if (DebugLog.isEnabled()) {
                                                DebugLog.debug(TAG, "checkNeedShowLivePandent.onUserLiveStatusFail code=" + i + ";msg=" + s);
                                            }
                                            subscriber.onNext(null);
                                            subscriber.onCompleted();
                                        }
                                    });
                                } else {
                                    subscriber.onNext(null);
                                    subscriber.onCompleted();
                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StartStatusEntity>() {
                    @Override
                    public void onCompleted() {
                        if (DebugLog.isEnabled()) {
                            DebugLog.debug(TAG, "checkNeedShowLivePandent.subscribe->onCompleted");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        DebugLog.error(TAG, throwable);
                        if (pandentPresenter != null && pandentPresenter.isLiveEntryEnabled()) {
                            pandentPresenter.checkNeedShowKuqunLivePandent(userIds);
                        }
                    }

                    @Override
                    public void onNext(StartStatusEntity startStatusEntity) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.debug(TAG, "checkNeedShowLivePandent.subscribe->onNext");
                        }
                        if (startStatusEntity != null && startStatusEntity.isLiveStatus()) {
                            // 直播中
                            if (pandentPresenter != null) {
                                // The presenter's function is switched off before this widget is
                                // bound, so the two floating entries are not active together.
                                pandentPresenter.onFunctionToggled(false);
                            }
                            bindLiveStatus(startStatusEntity);
                        } else {
                            // 不在直播则判断其他小窗
                            if (pandentPresenter != null && pandentPresenter.isLiveEntryEnabled()) {
                                pandentPresenter.checkNeedShowKuqunLivePandent(userIds);
                            }
                        }
                    }
                });
        // The subscription is handed to the manager so that hidePandent can clear it through
        // subscriptions.clear().
        subscriptions.add(subscription);
    }

    private void bindLiveStatus(final StartStatusEntity entity) {
        if (context != null) {
            // The show event is reported before the pandentShown guard, so it is sent on every
            // call, including calls that return early.
            UmsAgent.onEventWithThreeParams(context, "hm_ralbum_live_show",
                    "", String.valueOf(sourceType), String.valueOf(entity.listUserId),
                    String.valueOf(UserPrefs.getValidUserId()));
        }
        if (pandentShown || entity == null || context == null) return;
        pandentShown = true;
        initLiveViews(entity);
        if (pandentView == null) return;
        Glide.with(context)
                .load(entity.userLogo)
                .placeholder(R.drawable.e72)
                .error(R.drawable.e72)
                .into(avatarImage);
        // The label applies whatever currentState updateState stored earlier, even if that call
        // came while the widget was still hidden.
        startPulseAnimation();
        updateLiveLabel(currentState);
    }

    private void initLiveViews(final StartStatusEntity entity) {
        if (entity == null) {
            return;
        }
        // The stub is inflated only once; later binds reuse the same views. The click listener
        // below is rebuilt on every call, so it captures the latest entity's room id.
        if (pandentView == null) {
            ((ViewStub) rootView.findViewById(R.id.glz)).inflate();
            pandentView = rootView.findViewById(R.id.hdx);
            statusText = (TextView) rootView.findViewById(R.id.hdy);
            avatarImage = (ImageView) rootView.findViewById(R.id.he1);
            liveBadge = rootView.findViewById(R.id.hdz);
            pulseView = (CircleView) rootView.findViewById(R.id.he0);
            pulseView.setCircleColor(0x33FFFFFF);
            statusText.setBackground(KuqunDrawables.createCornerDrawable(0x33000000, DisplayUtils.dpToPx(10)));
        }

        View.OnClickListener entryClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable t) {

                }

                onEntryClicked(v);

            }

            // Entering the room and reporting the click both use the entity captured when the
            // listener was built.
            public void onEntryClicked(View v) {
                LiveRoomEnterBuilder.obtain()
                        .setRoomIdFromLong(entity.roomId)
                        .setSource(Source.KG_LONG_RADIO_ONLINE_STAR)
                        .ignoreInt(2309)
                        .setOutReferer(2309)
                        .enter(context);
                if (context != null) {
                    UmsAgent.onEventWithThreeParams(context, "hm_ralbum_live_click",
                            "", String.valueOf(sourceType), String.valueOf(entity.listUserId),
                            String.valueOf(UserPrefs.getValidUserId()));
                }
            }
        };
        statusText.setOnClickListener(entryClick);
        avatarImage.setOnClickListener(entryClick);
        pandentView.setOnClickListener(entryClick);
    }

    /**
     * The state is stored even while the widget is hidden, but the label is redrawn only when the
     * widget is shown and the value actually changes.
     */
    public void updateState(int state) {
        if (pandentShown && currentState != state) {
            // 状态变更
            updateLiveLabel(state);
        }
        currentState = state;
    }

    /**
     * This also makes the widget visible. State 1 hides the label, and state 2 shows "直播中" with
     * the badge moved to the left centre. Any other value leaves the label untouched.
     */
    public void updateLiveLabel(int state) {
        if (pandentView == null) return;
        pandentView.setVisibility(View.VISIBLE);
        if (state == 1) {
            statusText.setVisibility(View.GONE);

        } else if (state == 2) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("直播中");
            // The 25dp left padding leaves room for the badge inside the label, and the right
            // padding and margins are recomputed on each call. For example, at density 2 this
            // gives 50px on the left, 14px on the right and a 10px left margin.
            int leftPadding = DisplayUtils.dpToPx(25);
            int leftTextMargin = DisplayUtils.dpToPx(5);
            int rightPadding = DisplayUtils.dpToPx(7);
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) liveBadge.getLayoutParams();
            param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            liveBadge.setLayoutParams(param);
            statusText.setPadding(leftPadding, 0, rightPadding, 0);
            FrameLayout.LayoutParams param1 = (FrameLayout.LayoutParams) statusText.getLayoutParams();
            param1.rightMargin = 0;
            param1.leftMargin = leftTextMargin;
            statusText.setLayoutParams(param1);
        }
    }

    public void pausePulse() {
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.pause();
        }
    }

    /**
     * On Lollipop and newer, the existing set is restarted. On older versions, a fresh AnimatorSet
     * is built on the pulse view and started instead. In both cases, nothing happens unless the
     * widget is shown and an animator already exists.
     */
    private void resumePulse() {
        resumed = true;
        if (pandentShown && pulseAnimator != null) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "onFragmentResume --- 开启动画:");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pulseAnimator.start();
            } else {
                pulseAnimator = new AnimatorSet();
                if (pulseView != null) {
                    pulseView.clearAnimation();
                    buildPulseAnimator(pulseAnimator, pulseView);
                    if (resumed) {
                        pulseAnimator.start();
                    }
                }
            }
        }
    }

    /**
     * The inflated views are kept and only hidden. Resetting pandentShown lets a later result bind
     * the widget again.
     */
    private void hidePandent() {
        subscriptions.clear();
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.cancel();
        }
        if (pandentView != null) {
            pandentView.setVisibility(View.GONE);
        }
        pandentShown = false;
    }

    public void destroy() {
        hidePandent();
    }

    /**
     * The animator is built once. It is started only when it is not already running and the
     * fragment counts as resumed; otherwise resumePulse starts it later.
     */
    private void startPulseAnimation() {
        if (pulseAnimator == null) {
            pulseAnimator = new AnimatorSet();
            buildPulseAnimator(pulseAnimator, pulseView);
        }
        if (!(pulseAnimator.isRunning() && pulseAnimator.isStarted()) && resumed) {
            pulseAnimator.start();
        }
    }

    public static void buildPulseAnimator(AnimatorSet animatorSet, View target) {
        // Both axes pass through five keyframes over 2664 ms, which is four segments of 666 ms
        // each: two beats that swell to full size and shrink back, repeating indefinitely.
        ObjectAnimator xAni = ObjectAnimator.ofFloat(target, "scaleX", 0.68f, 1f, 0.67f, 1f, 0.68f);
        ObjectAnimator yAni = ObjectAnimator.ofFloat(target, "scaleY", 0.68f, 1f, 0.67f, 1f, 0.68f);
        xAni.setDuration(2664);
        yAni.setDuration(2664);
        xAni.setRepeatCount(ObjectAnimator.INFINITE);
        yAni.setRepeatCount(ObjectAnimator.INFINITE);
        animatorSet.playTogether(xAni, yAni);
    }

    public boolean isLivePandentEnabled() {
        // This reads the star-radio switch from LiveSwitchFlags, which is off by default.
        return LiveSwitchFlags.isStarRadioEnabled();
    }

    @Override
    public void onStateChanged(LifeCycleEvent lifeCycleEvent, int state) {
        // The branches follow a fixed order. Here is a trace: state 4 pauses the pulse and clears
        // resumePending; state 3 then resumes it and sets resumePending; a second 2 is ignored;
        // and a later state 1 resumes it because resumePending is still true. State 7 hides the
        // widget.
        if (state == 7) {
            destroy();
        } else if(state == 4 || state == 6) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "onStateChanged --- 被遮盖:" + state);
            }
            resumed = false;
            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "onFragmentResume --- 暂停动画:");
            }
            pausePulse();
            resumePending = false;
        } else if (state == 3 || state == 2) {
            if(DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "onStateChanged --- FRAGMENT_RESUME显示:" + state);
            }
            if (!resumePending) {
                resumePulse();
            }
            resumePending = true;
        } else if (state == 1) {
            if(DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "onStateChanged --- ON_START 显示:" + state);
            }
            if (resumePending) {
                resumePulse();
            }
        }
    }

}
