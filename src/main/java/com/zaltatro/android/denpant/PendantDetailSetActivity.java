/*
 * Shows a user's avatar full screen with their animated avatar pendant and, on other users' pages,
 * a like control. Intent extras pick the avatar source. A handler on getWorkLooper() runs
 * loadAvatarImage, which either decodes local or resource images itself or posts Glide requests to
 * the main thread; each outcome reaches a main-looper handler as message 1 (show this bitmap) or
 * message 2 (show the default avatar). On the viewer's own page, refreshPic first asks the server
 * whether an avatar is under review and may switch the source to that photo. EventBus events
 * update the pendant and avatar while the page is open, and onDestroy cancels the subscription,
 * pending messages and the EventBus registration.
 */
package com.zaltatro.android.denpant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.denpant.event.DenpantChangeEvent;
import com.zaltatro.android.denpant.model.AvatorPendantModel;
import com.zaltatro.android.denpant.model.AvatorPreviewModel;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.denpant.widget.AvatorPendantLayout;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.rx.RequestSubscriber;
import com.zaltatro.android.userCenter.FaceAuthActivity;
import com.zaltatro.android.userCenter.avatar.AvatarChangeEvent;
import com.zaltatro.android.userCenter.avatar.AvatarPopup;
import com.zaltatro.android.userCenter.newest.AvatarAuthDialog;
import com.zaltatro.android.userCenter.newest.LikeDrawables;
import com.zaltatro.android.userCenter.newest.event.FollowStateEvent;
import com.zaltatro.android.userCenter.newest.protocol.FaceAuthProtocol;
import com.zaltatro.android.userCenter.newest.request.AvatarLikeRequest;
import com.zaltatro.android.userCenter.newest.task.LaudGifAnimator;
import com.zaltatro.android.useraccount.model.FaceAuthStatusEvent;
import com.zaltatro.android.useraccount.model.UserAccountEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.choice.BottomListDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.ReviewPicUtils;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import android.content.Context;

/**
 * 动态头像挂件详情页
 */
@com.zaltatro.common.base.FragmentId(id = 512600356)
public class PendantDetailSetActivity extends DelegateActivity implements View.OnClickListener {

    /**
     * Shown or hidden together with reviewBanner by setReviewPanelVisible; initViews also moves it
     * to index 1 of its parent.
     */
    private View reviewHeader;
    private ImageView avatarImage;
    private TextView headerText;
    private TextView titleView;
    private TextView reviewStatusText;
    private ImageView likeIcon;
    private TextView likeCountView;
    private View avatarEditButton;
    private View reviewBanner;
    private View likeLayout;
    private View pendantArea;
    private ImageView avatarSmall;
    private AvatorPendantLayout pendantLayout;
    private View loadingView;
    private BottomListDialog loadingDialog;
    /**
     * Created lazily by showAvatarDialog and reused; onActivityResult forwards results to it only
     * while it exists.
     */
    private AvatarPopup avatarDialog;
    private LaudGifAnimator likeIconHelper;
    private LikeDrawables likeDrawables;
    private ImageView likeBadge;

    // 0: 网络图片, 1: 本地文件, 2: 资源图片, 3: 审核中的图片
    private int loadType = 0;
    /**
     * File path decoded when loadType is 1, and the fallback for a failed network load when that
     * file exists.
     */
    private String localPath;
    /**
     * Original avatar URL; refreshPic can replace it with a new or under-review URL, and it is the
     * one-time retry address when the resized URL fails.
     */
    private String url;
    private int resId;
    /**
     * URL actually handed to Glide; starts equal to resizedUrl and is switched to url after one
     * failed load.
     */
    private String picUrl;
    /**
     * url with its first "165" replaced by "400"; when url has no "165" the two strings are equal.
     */
    private String resizedUrl;
    /**
     * Limits the retry with the original URL to one attempt; nothing shown here resets it,
     * including onNewIntent.
     */
    private boolean fallbackTried;
    private String likeId;
    private boolean isLiked;
    /**
     * Local like count, changed optimistically by toggleLike before any server reply.
     */
    private int likeCountValue;
    private long toUserId;
    private boolean isSelf = false;
    private AvatorPendantModel.DenpantData userPendant;
    private String nickName;
    private CommentAdCallback pendantPlayer = new CommentAdCallback();
    private PendantLoadHandler workHandler;
    private PendantUiHandler mainHandler;
    /**
     * 1 opens FaceAuthActivity after an avatar change, 2 runs the server face check at most once
     * per 30 days, and any other value only posts the status-0 event; a nonzero value also lets
     * onStop post UserAccountEvent.
     */
    private int faceAuthType = 0;
    /**
     * Set by AvatarChangeEvent and read in onStop, so the account refresh is posted only when the
     * avatar changed on this page.
     */
    private boolean pendantChanged;

    /**
     * Receives message 0 and calls loadAvatarImage on the looper passed in, which is
     * getWorkLooper() in onCreate. The weak reference lets the activity be collected while
     * messages are still queued.
     */
    private static class PendantLoadHandler extends SafeHandler {

        private WeakReference<PendantDetailSetActivity> activityRef;

        public PendantLoadHandler(Looper looper, PendantDetailSetActivity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored. A cleared reference means the activity is gone, so
            // the load is skipped.
            if (msg.what == 0) {
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }
                activityRef.get().loadAvatarImage();
            }
        }
    }

    /**
     * Main-looper side of the loading pipeline: 1 carries a Bitmap in msg.obj for setAvatarBitmap,
     * and 2 falls back to showDefaultAvatar.
     */
    private static class PendantUiHandler extends SafeHandler {

        private WeakReference<PendantDetailSetActivity> activityRef;

        public PendantUiHandler(Looper looper, PendantDetailSetActivity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().showDefaultAvatar();
                    }
                    break;
                case 1:
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().setAvatarBitmap((Bitmap) msg.obj);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseIntent must run before initViews because initViews reads isSelf to choose the
        // pendant click listener. If it calls finish(), the rest of onCreate still runs.
        parseIntent(getIntent());
        setContentView(R.layout.aji);
        initViews();
        // Both handlers must exist before refreshPendant, since refreshPic and loadAvatarImage
        // send messages to them straight away.
        workHandler = new PendantLoadHandler(getWorkLooper(), this);
        mainHandler = new PendantUiHandler(getMainLooper(), this);
        findViewById(R.id.c6y).setVisibility(View.VISIBLE);
        // Registered before the first refresh so avatar or pendant change events posted meanwhile
        // are delivered; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        refreshPendant();
    }

    /**
     * Called again from onNewIntent, so fields not set here keep earlier values (picUrl,
     * resizedUrl and fallbackTried included). Source priority: a positive res_id gives loadType 2,
     * otherwise a non-empty URL gives 0, otherwise 1. For example res_id -1 with url "a/165/b.jpg"
     * gives loadType 0 and picUrl "a/400/b.jpg".
     */
    private void parseIntent(Intent intent) {
        this.localPath = intent.getStringExtra("path");
        this.nickName = intent.getStringExtra("nick_name");
        this.url = intent.getStringExtra("url");
        this.userPendant = intent.getParcelableExtra("user_avator_denpant_model");
        this.resId = intent.getIntExtra("res_id", -1);
        this.isSelf = intent.getBooleanExtra("is_self", false);
        this.toUserId = intent.getLongExtra("to_user_id", 0);
        this.isLiked = intent.getBooleanExtra("is_like", false);
        this.likeCountValue = intent.getIntExtra("like_count", 0);
        this.likeId = intent.getStringExtra("like_id");
        this.faceAuthType = intent.getIntExtra("face_auth_type", 0);
        if (resId > 0) {
            loadType = 2;
        } else if (!TextUtils.isEmpty(url)) {
            loadType = 0;
            // Only the first match changes: "x165y165" becomes "x400y165".
            resizedUrl = url.replaceFirst("165", "400");
            picUrl = resizedUrl;
        } else {
            loadType = 1;
        }
        // The page closes when there is neither a positive res_id, a URL nor a local path.
        if (resId <= 0 && TextUtils.isEmpty(url) && TextUtils.isEmpty(localPath)) {
            finish();
        }
    }

    /**
     * Order matters only loosely: the pendant and like UI are drawn first, then refreshPic(null)
     * starts the avatar load, asynchronously when the review check runs.
     */
    protected void refreshPendant() {
        showPendant(userPendant);
        updateLikeUi(false);
        refreshPic(null);
    }

    /**
     * Current review-check chain; replaced on each refreshPic call and cancelled in onDestroy.
     */
    Subscription subscription;

    /**
     * url is a newly set avatar URL, or null on a normal refresh. Non-self pages, and self pages
     * with no new URL and no review flag, skip the server check and load the current source
     * directly. Otherwise the preview request runs on the io scheduler and the reply decides
     * between the default avatar, the review photo, or the normal source.
     */
    private void refreshPic(final String url) {
        RxUtils.unsubscribeAll(subscription);
        // Observable.just has no subscribeOn, so this filter runs on the caller's thread: the main
        // thread for onCreate, onNewIntent and onEventMainThread.
        subscription = Observable.just(url).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String url) {
                if (DebugLog.enabled) {
                    DebugLog.debug("UserCenterPreviewPicUtils", "startRefreshPic url:" + url + ",isSelf:" + isSelf + ",existReviewpic:" + ReviewPicUtils.getReviewPicFlag());
                }

                if (isSelf && (!TextUtils.isEmpty(url) || ReviewPicUtils.getReviewPicFlag())) {
                    return true;
                }
                // Returning false ends the chain here, so this message is the only load started
                // for this case.
                workHandler.sendEmptyMessage(0);
                return false;
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, AvatorPreviewModel.AvatorPreviewInfo>() {
            @Override
            public AvatorPreviewModel.AvatorPreviewInfo call(String s) {
                // The flag is set to true before the request and only cleared on a noReviewpic
                // reply, so a failed request leaves it true and later refreshes query again.
                ReviewPicUtils.setReviewPicFlag(true);
                AvatorPreviewModel.AvatorPreviewInfo avatorPreviewInfo = new AvatorPreviewModel().getAvatorPreviewInfo();
                // A null response and an unsuccessful response both give null here, and the
                // subscriber treats null as a failure.
                if (avatorPreviewInfo == null || avatorPreviewInfo.success()) {
                    return avatorPreviewInfo;
                }
                return null;

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AvatorPreviewModel.AvatorPreviewInfo>() {
            @Override
            public void call(final AvatorPreviewModel.AvatorPreviewInfo avatorPreviewInfo) {
                if (avatorPreviewInfo != null && DebugLog.enabled) {
                    DebugLog.debug("UserCenterPreviewPicUtils", "avatorPreviewInfo:" + avatorPreviewInfo.toString());
                }

                if (avatorPreviewInfo == null) {
                    if (DebugLog.enabled) {
                        DebugLog.debug("UserCenterPreviewPicUtils", "startRefreshPic getAvatorPreviewInfo fail");
                    }
                    // Any failed preview request ends with the default avatar, even when a normal
                    // source is available.
                    mainHandler.sendEmptyMessage(2);
                } else if (avatorPreviewInfo.noReviewpic()) {
                    if (DebugLog.enabled) {
                        DebugLog.debug("UserCenterPreviewPicUtils", "startRefreshPic noReviewpic");
                    }
                    ReviewPicUtils.setReviewPicFlag(false);
                    setReviewPanelVisible(false);
                    // With a new URL from AvatarChangeEvent the page switches to that network
                    // image; with null it reloads whatever source parseIntent chose.
                    if (!TextUtils.isEmpty(url)) {
                        loadType = 0;
                        PendantDetailSetActivity.this.url = url;
                        resizedUrl = PendantDetailSetActivity.this.url.replaceFirst("165", "400");
                        picUrl = resizedUrl;
                    }
                    workHandler.sendEmptyMessage(0);

                } else {
                    if (DebugLog.enabled) {
                        DebugLog.debug("UserCenterPreviewPicUtils", "startRefreshPic reviewStatus" + avatorPreviewInfo.getData().getStatus() + ",photo:" + avatorPreviewInfo.getData().getPhoto());
                    }
                    if (avatorPreviewInfo.getData().getStatus() == 1) {
                        //审核中
                        ReviewPicUtils.setReviewPicFlag(true);
                        setReviewPanelVisible(true);
                        reviewStatusText.setText("审核中");
                        if (TextUtils.isEmpty(avatorPreviewInfo.getData().getPhoto())) {
                            mainHandler.sendEmptyMessage(2);
                        } else {
                            // loadType 3 takes the Glide path with no local-file fallback. The
                            // review photo replaces url, so the one-time retry uses the photo's
                            // own address.
                            loadType = 3;
                            PendantDetailSetActivity.this.url = avatorPreviewInfo.getData().getPhoto();
                            resizedUrl = PendantDetailSetActivity.this.url.replaceFirst("165", "400");
                            picUrl = resizedUrl;
                            workHandler.sendEmptyMessage(0);
                        }
                    } else if (avatorPreviewInfo.getData().getStatus() == 3) {
                        setReviewPanelVisible(false);
                        if (TextUtils.isEmpty(url)) {
                            workHandler.sendEmptyMessage(0);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Any error in the chain, including exceptions thrown by the preview request,
                // shows the default avatar.
                mainHandler.sendEmptyMessage(2);
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
        refreshPendant();
    }


    private void initViews() {
        loadingView = findViewById(R.id.c75);
        titleView = (TextView) findViewById(R.id.d13);
        avatarImage = (ImageView) findViewById(R.id.akd);
        avatarEditButton = findViewById(R.id.kq);
        reviewBanner = findViewById(R.id.hk5);
        reviewHeader = findViewById(R.id.hkd);
        // Moves reviewHeader to child index 1 with its own layout params, changing its z-order and
        // position among its siblings. Any exception (for example a null parent) is ignored and
        // the view stays where the layout put it.
        try {
            ViewGroup.LayoutParams layoutParams = reviewHeader.getLayoutParams();
            ViewGroup parent = (ViewGroup) reviewHeader.getParent();
            parent.removeView(reviewHeader);
            parent.addView(reviewHeader, 1, layoutParams);
        } catch (Exception e) {
        }


        reviewStatusText = (TextView) findViewById(R.id.hke);
        findViewById(R.id.e9u).setOnClickListener(this);
        avatarEditButton.setOnClickListener(this);
        avatarSmall = (ImageView) findViewById(R.id.hkc);
        pendantArea = findViewById(R.id.hka);
        pendantLayout = (AvatorPendantLayout) findViewById(R.id.hkb);
        TextView textView = ((TextView) findViewById(R.id.hkh));
        // Integer.MAX_VALUE is 0x7FFFFFFF as an ARGB color int; the same value is used as the text
        // color and as the tint of the right arrow drawable.
        textView.setTextColor(Integer.MAX_VALUE);
        // mutate() keeps the color filter from reaching other users of the same drawable resource.
        Drawable right = getResources().getDrawable(R.drawable.dps).mutate();
        right.setColorFilter(Integer.MAX_VALUE, PorterDuff.Mode.SRC_IN);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
        headerText = (TextView) findViewById(R.id.hkf);
        likeLayout = findViewById(R.id.hk7);
        likeBadge = (ImageView) findViewById(R.id.hk6);
        likeIcon = (ImageView) findViewById(R.id.hk9);
        likeCountView = (TextView) findViewById(R.id.hk_);
        View likeHit = findViewById(R.id.hk8);
        likeHit.setOnClickListener(this);

        pendantPlayer.attach(pendantLayout);
        if (likeIconHelper == null) {
            likeIconHelper = new LaudGifAnimator(likeBadge, likeIcon);
        }
        likeIconHelper.getGifFile();

        // Chosen once here, so a later onNewIntent that changes is_self does not change the
        // listener.
        if (isSelf) {
            pendantArea.setOnClickListener(selfClickListener);
        } else {
            pendantArea.setOnClickListener(guestClickListener);
        }

    }

    /**
     * Only applies on the viewer's own page and only when the event's user id matches the
     * logged-in user; events with a null model are ignored.
     */
    public void onEventMainThread(DenpantChangeEvent event) {
        AvatorPendantModel pendantModel = event.getModel();
        if (pendantModel == null) {
            return;
        }
        if (isSelf && pendantModel.getUser_id() == UserPrefs.getUserId()) {
            userPendant = pendantModel.getData();
            showPendant(userPendant);
        }
    }

    /**
     * Shows the default avatar first as a placeholder, then refreshPic loads the new URL once the
     * review check returns. pendantChanged makes onStop post UserAccountEvent, and the face-auth
     * step may finish this page.
     */
    public void onEventMainThread(AvatarChangeEvent event) {
        if (isSelf && !TextUtils.isEmpty(event.getAvatarUrl())) {
            showDefaultAvatar();
            refreshPic(event.getAvatarUrl());
            pendantChanged = true;
            handleFaceAuth(event.getAvatarUrl());
        }
    }

    /**
     * Does nothing below Android 5.0. Otherwise it always posts status 0 first, and faceAuthType
     * decides whether to open FaceAuthActivity (and close this page) or to run the rate-limited
     * server check.
     */
    private void handleFaceAuth(final String picUrl) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EventBus.getDefault().post(new FaceAuthStatusEvent(5).setStatus(0));
            if (faceAuthType == 1) {
                FaceAuthActivity.start(getActivity(), picUrl);
                finish();
            } else if (faceAuthType == 2) {
                SharedPreferences sp = KGCommonApplication.getContext().getSharedPreferences("sp_face_auth", Context.MODE_PRIVATE);
                // With no stored time the default 0 makes the difference huge, so the check runs;
                // 2592000000 ms is 30 × 24 × 3600 × 1000.
                long lastVaribleTime = sp.getLong("last_avatar_change_not_passed_time", 0);
                long now = System.currentTimeMillis();
                // 上次未通过后30天内不再校验
                if (now - lastVaribleTime < 2592000000L) {
                    return;
                }
                FaceAuthProtocol.verifyFace(picUrl).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new RequestSubscriber() {
                            @Override
                            public void onNext(Object o) {
                                FaceAuthProtocol.Result result = (FaceAuthProtocol.Result) o;
                                // error_code 0 posts status 2. Any other code posts status 0 and
                                // shows the auth dialog unless the page is closing.
                                if (result.error_code == 0) {
                                    EventBus.getDefault().post(new FaceAuthStatusEvent(5).setStatus(2));
                                } else {
                                    EventBus.getDefault().post(new FaceAuthStatusEvent(5).setStatus(0));
                                    if (!isFinishing()) {
                                        new AvatarAuthDialog(PendantDetailSetActivity.this).showAuthDialog();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                Log.d("PendantDetailSetActivit", "onError() called with: throwable = [" + throwable + "]");
                            }
                        });
            }
        }
    }

    /**
     * Reads a "#"-separated config value such as "u#d#12#name" into url, dynamic, pendant_id and
     * pendant_name; extra parts are ignored. Fewer than four parts or a non-integer third part
     * throws, the exception is swallowed, and the built-in pendant is used. result is assigned
     * only after all four setters succeed, so this method never returns null or a half-filled
     * object.
     */
    private AvatorPendantModel.DenpantData getDefaultPendant() {
        AvatorPendantModel.DenpantData result = null;
        try {
            String text = FeeConfigManager.getInstance().getValue(FeeConfigKeys.VIP_URL_DENPANT_DEFAULT);
            if (!TextUtils.isEmpty(text)) {
                String[] infos = text.split("#");
                AvatorPendantModel.DenpantData parsed = new AvatorPendantModel.DenpantData();
                parsed.setUrl(infos[0]);
                parsed.setDynamic(infos[1]);
                parsed.setPendant_id(Integer.valueOf(infos[2]));
                parsed.setPendant_name(infos[3]);
                result = parsed;
            }
        } catch (Exception e) {
        }
        if (result == null) {
            result = new AvatorPendantModel.DenpantData();
            result.setUrl("http://images.example/2f56ebfa7091bfa42558f56bee9695ae.png");
            result.setDynamic("http://images.example/7edd870dd0a3c0cf164849cede96daee.gif");
            result.setPendant_id(38);
            result.setPendant_name("起风了");
        }
        return result;
    }

    /**
     * Self pages always load a pendant, falling back to getDefaultPendant when the user has none,
     * and show the hki view instead of hkh. Guest pages with no pendant hide the whole pendant
     * area and leave the header untouched; otherwise they show the user's pendant with a nickname
     * header and swap hki for hkh.
     */
    public void showPendant(AvatorPendantModel.DenpantData pendant) {
        final String playList = PendantUtils.getPendantSource(pendant);
        if (isSelf) {
            headerText.setText("设置动态头像挂件");
            PlayerUtils.showViews(findViewById(R.id.hki));
            PlayerUtils.hideViews(findViewById(R.id.hkh));
            if (TextUtils.isEmpty(playList)) {
                final AvatorPendantModel.DenpantData defaultPendant = getDefaultPendant();
                if (defaultPendant != null) {
                    final String defaultPlayList = PendantUtils.getPendantSource(defaultPendant);
                    pendantLayout.loadPendant(defaultPlayList, Glide.with(PendantDetailSetActivity.this));
                }
            } else {
                pendantLayout.loadPendant(playList, Glide.with(PendantDetailSetActivity.this));
            }
        } else {
            if (TextUtils.isEmpty(playList)) {
                PlayerUtils.hideViews(pendantArea);
            } else {
                PlayerUtils.hideViews(findViewById(R.id.hkg));
                if (!TextUtils.isEmpty(nickName)) {
                    headerText.setText(String.format(Locale.CHINA,"%s的动态头像挂件", nickName));
                } else {
                    headerText.setText("动态头像挂件");
                }
                pendantLayout.loadPendant(playList, Glide.with(PendantDetailSetActivity.this));
                PlayerUtils.hideViews(findViewById(R.id.hki));
                PlayerUtils.showViews(findViewById(R.id.hkh));
            }
        }
    }

    /**
     * Self pages show the edit button and like layout but hide the hk8 like tap target. Guest
     * pages show the like layout only when likeId is non-empty. adjustLayout runs last because it
     * reads likeLayout's visibility.
     */
    private void updateLikeUi(boolean animate) {
        if (isSelf) {
            PlayerUtils.showViews(avatarEditButton, likeLayout);
            PlayerUtils.hideViews(findViewById(R.id.hk8));
        } else {
            PlayerUtils.hideViews(avatarEditButton);
            PlayerUtils.showViews(findViewById(R.id.hk8));
            if (!TextUtils.isEmpty(likeId)) {
                likeLayout.setVisibility(View.VISIBLE);
                if (likeDrawables == null) {
                    likeDrawables = new LikeDrawables(KGApplication.getContext(), DisplayUtils.dip2px(KGApplication.getContext(), 10.0F));
                }
                // The liked icon needs both a login and isLiked; a logged-out viewer always sees
                // the unliked icon.
                likeIcon.setImageDrawable(com.zaltatro.common.environment.UserPrefs.isLogin() && isLiked ? likeDrawables.likedDrawable : likeDrawables.unlikedDrawable);
                likeCountView.setText(CountFormatter.formatCount(likeCountValue));
                likeCountView.setContentDescription("赞" + CountFormatter.formatCount(likeCountValue));

                // Animation only plays for a toggle (animate true) that ends in the liked state,
                // never when unliking.
                if (animate && isLiked && likeIconHelper != null) {
                    likeIconHelper.play();
                }
            } else {
                likeLayout.setVisibility(View.GONE);
            }
        }
        adjustLayout();
    }

    // 按屏幕尺寸计算头像、挂件区域和点赞区域的上边距
    private void adjustLayout() {
        // Worked example at 1080×1920 with density 3: minHeader 120, 1920×0.7−1080 = 264; with the
        // like layout visible (264−150)/2 = 57 gives 177, otherwise 264/2 = 132 gives 252. The
        // avatar bottom is then 1080 plus that header height.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int minHeader = DisplayUtils.dpToPx(40.0F);
        int headerHeight;
        if (PlayerUtils.isVisible(likeLayout)) {
            headerHeight = (int) (minHeader + ((screenHeight * 0.7f - screenWidth) - DisplayUtils.dpToPx(50.0F)) / 2.0f);
        } else {
            headerHeight = (int) (minHeader + (screenHeight * 0.7f - screenWidth) / 2.0f);
        }
        // When the screen is too short for the formula, the header falls to 20dp, below the 40dp
        // minimum it was compared with.
        if (headerHeight < minHeader) {
            headerHeight = DisplayUtils.dpToPx(20.0F);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pendantArea.getLayoutParams();
        // The avatar is treated as a square as wide as the screen; the pendant area sits 120dp
        // below it and the like layout 16dp below it.
        int avatarBottom = screenWidth + headerHeight;
        layoutParams.topMargin = avatarBottom + DisplayUtils.dpToPx(120.0F);
        pendantArea.setLayoutParams(layoutParams);
        if (PlayerUtils.isVisible(likeLayout)) {
            layoutParams = (RelativeLayout.LayoutParams) likeLayout.getLayoutParams();
            layoutParams.topMargin = avatarBottom + DisplayUtils.dpToPx(16.0F);
            likeLayout.setLayoutParams(layoutParams);
        }

        View hk4 = findViewById(R.id.hk4);
        if (hk4 != null) {
            layoutParams = (RelativeLayout.LayoutParams) hk4.getLayoutParams();
            layoutParams.topMargin = headerHeight;
            hk4.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        pendantPlayer.resume(true);
        // The light status bar set here is undone in finish() using the current skin.
        StatusBarUtils.setLightStatusBar(this.getActivity().getWindow(), true);
    }

    @Override
    public void finish() {
        super.finish();
        boolean lightSkin = SkinUtils.isLightSkin();
        StatusBarUtils.setLightStatusBar(this.getActivity().getWindow(), lightSkin);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pendantPlayer.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // All three conditions are needed: the page is closing, face auth is configured, and an
        // avatar change happened here.
        if (isFinishing() && faceAuthType != 0 && pendantChanged) {
            EventBus.getDefault().post(new UserAccountEvent());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the review chain, drops queued handler messages and unregisters from EventBus so
        // no late callback reaches this destroyed page.
        super.onDestroy();
        RxUtils.unsubscribeAll(subscription);
        avatarDialog = null;
        pendantPlayer.release();
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (avatarDialog != null) {
            avatarDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * e9u closes the page, kq opens the avatar popup, and hk8 toggles the like; other ids do
     * nothing.
     */
    public void onClickImplOnPendantDetailSetActivity(View v) {
        int id = v.getId();
        if (id == R.id.e9u) {
            finish();
        } else if (id == R.id.kq) {
            showAvatarDialog();
        } else if (id == R.id.hk8) {
            toggleLike();
        }
    }

    /**
     * A logged-out user is sent to login and this page closes. Network and online-mode checks
     * follow, and only then is the request sent, asynchronously. The count and state change at
     * once without waiting for the server: isLiked false with count 9 becomes liked with 10, and
     * toggling again returns to 9.
     */
    private void toggleLike() {
        if (!com.zaltatro.common.environment.UserPrefs.isLogin()) {
            KGSystemUtil.startLoginFragment(this, false, "赞");
            finish();
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(PendantDetailSetActivity.this)) {
            showToast(R.string.b2u);
            return;
        }
        if (!com.zaltatro.common.environment.UserPrefs.isOnlineMode()) {
            DisplayUtils.showOfflineModeDialog(PendantDetailSetActivity.this);
            return;
        }
        AvatarLikeRequest.sendAvatarLikeAsync(likeId, url, toUserId);
        likeCountValue = isLiked ? likeCountValue - 1 : likeCountValue + 1;
        isLiked = !isLiked;
        updateLikeUi(true);
        saveLikeState();
        // Lets other screens update the same like state without refetching it.
        EventBus.getDefault().post(new FollowStateEvent(likeId, isLiked, likeCountValue));

        String action = isLiked ? "点赞" : "取消点赞";
        // The second statistics field tells whether the liked avatar belongs to the viewer.
        String absSvar = toUserId == com.zaltatro.common.environment.UserPrefs.getUserId() ? "主态" : "客态";
        StatisticsReporter.report(new StatisticsEvent(getApplicationContext(), EasyTraceEvent.AVATAR_LIKE).setSvar1(action).setSvar2(absSvar).setAbsSvar3(toUserId + ""));
    }

    /**
     * Self pages only: rewrites the cached user JSON stored under the user id, setting knock times
     * to the new count and praise count to 1 or 0. Without a cached entry nothing is written.
     */
    private void saveLikeState() {
        if (isSelf) {
            GuestUserInfoEntity model = null;
            String cache = KeyValueStore.get(getApplicationContext(), "NewestUserCenterMainFragment").getAsString(UserPrefs.getUserId() + "");
            if (!TextUtils.isEmpty(cache)) {
                model = new Gson().fromJson(cache, GuestUserInfoEntity.class);
            }
            if (model != null) {
                model.setKnockTimes(likeCountValue);
                model.setPraiseCount(isLiked ? 1 : 0);
                cache = new Gson().toJson(model);
                KeyValueStore.get(getApplicationContext(), "NewestUserCenterMainFragment").put(UserPrefs.getUserId() + "", cache);
            }
        }
    }

    /**
     * The listeners are assigned in the constructor so they exist before onCreate calls initViews.
     * The field declarations below have no initializers and so do not overwrite them.
     */
    public PendantDetailSetActivity() {
        selfClickListener = new View.OnClickListener() {
            public void onSelfPendantClick(View v) {
                // The user's own pendant is used only when it exists and has a source; otherwise
                // the default pendant opens with mode 2 instead of 1.
                boolean myPendant = !TextUtils.isEmpty(PendantUtils.getPendantSource(userPendant));
                boolean useOwnPendant = userPendant != null && myPendant;
                AvatorPendantModel.DenpantData userPendantData = useOwnPendant ? userPendant : getDefaultPendant();
                PendantUtils.openVipPendantPage(PendantDetailSetActivity.this, userPendantData, useOwnPendant ? 1 : 2, true, 0);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable th) {

                }
                onSelfPendantClick(v);
            }
        };
        guestClickListener = new View.OnClickListener() {
            public void onGuestPendantClick(View v) {
                // Guests must be logged in; otherwise login opens and the pendant page does not.
                if (!com.zaltatro.common.environment.UserPrefs.isLogin()) {
                    NavigationUtils.startLoginFragment(PendantDetailSetActivity.this.getActivity(), "其他");
                } else {
                    PendantUtils.openVipPendantPage(PendantDetailSetActivity.this, userPendant, 2, false, 0);
                }
            }

            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed so the click is still handled.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable th) {

                }
                onGuestPendantClick(v);
            }
        };
    }

    private View.OnClickListener selfClickListener;

    private View.OnClickListener guestClickListener;

    public void showAvatarDialog() {
        if (avatarDialog == null) {
            avatarDialog = new AvatarPopup(this, 0, new GuestUserInfoEntity());
        }
        avatarDialog.show();
    }


    /**
     * Works on an ARGB_8888 mutable copy, so the bitmap handed in by Glide or a decoder is not
     * shown directly. Running out of memory while copying closes the page. The CENTER scale type
     * is set only after a fallback to an original URL that differs from the resized one, and
     * nothing shown resets it.
     */
    private void setAvatarBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        try {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (!TextUtils.isEmpty(picUrl) && !TextUtils.isEmpty(url) && picUrl.equals(url) && !url.equals(resizedUrl)) {
                avatarImage.setScaleType(ImageView.ScaleType.CENTER);
            }
            avatarImage.setImageBitmap(bitmap);
            avatarSmall.setImageBitmap(bitmap);
            loadingView.setVisibility(View.GONE);
        } catch (OutOfMemoryError e) {
            finish();
        }
    }

    private void setReviewPanelVisible(boolean visible) {
        if (visible) {
            PlayerUtils.showViews(reviewBanner);
            PlayerUtils.showViews(reviewHeader);
        } else {
            PlayerUtils.hideViews(reviewBanner);
            PlayerUtils.hideViews(reviewHeader);
        }
    }


    /**
     * Also hides the c6y view made visible in onCreate; the bundled eo6 drawable goes through
     * setAvatarBitmap like any loaded image.
     */
    private void showDefaultAvatar() {
        setReviewPanelVisible(false);
        findViewById(R.id.c6y).setVisibility(View.GONE);
        setAvatarBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.eo6));
    }

    /**
     * Runs on the work handler's looper. Types 1 and 2 decode here, bounded by the screen size.
     * Types 0 and 3 post the Glide request to the main handler and receive the bitmap in a Glide
     * callback. Each success is sent as message 1, and a final failure as message 2.
     */
    private void loadAvatarImage() {
        if (loadType == 3) {
            mainHandler.post(new Runnable() {
                public void run() {
                    Glide.with(getActivity()).load(picUrl).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            onBitmapReady(resource, glideAnimation);
                        }

                        public void onBitmapReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                            if (bitmap == null || bitmap.isRecycled()) {
                                return;
                            }
                            mainHandler.obtainMessage(1, bitmap).sendToTarget();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // The first failure of the resized URL retries once with url, showing
                            // a toast even though another attempt follows; a second failure shows
                            // the default avatar.
                            if (picUrl.equals(resizedUrl) && !fallbackTried) {
                                // 大图加载失败时改用原图地址重试一次
                                fallbackTried = true;
                                picUrl = url;
                                ToastUtils.show(getActivity(), "获取失败");
                                workHandler.sendEmptyMessage(0);
                            } else {
                                ToastUtils.show(getActivity(), "获取失败");
                                mainHandler.sendEmptyMessage(2);
                            }
                        }
                    });
                }
            });

        } else if (loadType == 2) {
            final int screenWidth = getResources().getDisplayMetrics().widthPixels;
            final int screenHeight = getResources().getDisplayMetrics().heightPixels;
            final Bitmap bitmap = BitmapUtils.decodeBitmap(getResources(), resId, screenWidth, screenHeight);
            if (bitmap == null || bitmap.isRecycled()) {
                mainHandler.sendEmptyMessage(2);
            } else {
                mainHandler.obtainMessage(1, bitmap).sendToTarget();
            }
        } else if (loadType == 1) {
            final int screenWidth = getResources().getDisplayMetrics().widthPixels;
            final int screenHeight = getResources().getDisplayMetrics().heightPixels;
            final Bitmap bitmap = BitmapUtils.decodeBitmap(localPath, screenWidth, screenHeight, false);
            if (bitmap == null || bitmap.isRecycled()) {
                mainHandler.sendEmptyMessage(2);
            } else {
                mainHandler.obtainMessage(1, bitmap).sendToTarget();
            }
        } else if (loadType == 0) {
            mainHandler.post(new Runnable() {
                public void run() {
                    Glide.with(getActivity()).load(picUrl).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            onBitmapReady(resource, glideAnimation);
                        }

                        public void onBitmapReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                            if (bitmap == null || bitmap.isRecycled()) {
                                return;
                            }
                            mainHandler.obtainMessage(1, bitmap).sendToTarget();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // Order of fallbacks for a network image: resized URL, then original
                            // URL once, then an existing local file by switching to loadType 1,
                            // then the default avatar.
                            if (picUrl.equals(resizedUrl) && !fallbackTried) {
                                // 大图加载失败时改用原图地址重试一次
                                fallbackTried = true;
                                picUrl = url;
                                ToastUtils.show(getActivity(), "获取失败");
                                workHandler.sendEmptyMessage(0);
                            } else if (!TextUtils.isEmpty(localPath) && FileUtils2.exists(localPath)) {
                                // 网络图片失败时改用本地文件
                                loadType = 1;
                                workHandler.sendEmptyMessage(0);
                            } else {
                                ToastUtils.show(getActivity(), "获取失败");
                                mainHandler.sendEmptyMessage(2);
                            }
                        }
                    });
                }
            });

        } else {
            // Reached only if loadType holds a value other than 0 to 3.
            mainHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only adds the translucent navigation flag when NavigationBarCompat reports translucent
        // navigation and a window exists.
        if (NavigationBarCompat.isTranslucentNavigationBar()) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed so a failure in DataCollector never blocks the click
        // handling below.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable th) {

        }
        onClickImplOnPendantDetailSetActivity(v);
    }
}
