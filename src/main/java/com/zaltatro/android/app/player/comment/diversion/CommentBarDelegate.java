/*
 * Runs the top bar of a comment screen hosted by a DelegateFragment. It binds the bar's views,
 * shows the cover of the media passed in the fragment arguments with a blurred copy as the
 * background, and keeps a playing indicator in step with play-state broadcasts. Every bar click
 * goes through onViewClick, which first hides an open comment keyboard panel. Otherwise it
 * finishes the fragment, opens comment input, selects list position 0, or opens the function menu,
 * whose item clicks come back through FuncViewCallback into onPopupItemClick. The constructor
 * registers a receiver, setupView must run before any view field is used, and release undoes the
 * receiver, the Rx subscriptions and pending handler messages.
 */
package com.zaltatro.android.app.player.comment.diversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.common.comment.CommentLoginHelper;
import com.zaltatro.android.app.common.comment.entity.CommentPopupMessageItem;
import com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs;
import com.zaltatro.android.app.common.comment.helper.CommentManager;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.CommentTopFuncView;
import com.zaltatro.android.app.common.comment.widget.FollowHintView;
import com.zaltatro.android.app.player.comment.CommentMainFragment;
import com.zaltatro.android.app.player.comment.CommentMediaJumpEntity;
import com.zaltatro.android.app.player.comment.CommentMusicPlayer;
import com.zaltatro.android.app.player.comment.UserCommentFragment;
import com.zaltatro.android.app.player.comment.UserFollowedCommentFragment;
import com.zaltatro.android.app.player.comment.UserLikeCommentFragment;
import com.zaltatro.android.app.player.comment.data.CommentNavigator;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.msgcenter.MessageCenterFragment;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.event.CircleSwitchFlag;
import com.zaltatro.android.musiccircle.fragment.MusicZoneFragment;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.utils.CounterSignUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BitmapBlurUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.framework.setting.comment.CommentSettingPrefs;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class CommentBarDelegate implements View.OnClickListener {
    protected CommentKeyboardDelegate commentPanel;
    protected DelegateFragment fragment;
    protected KGTransImageButton backButton;
    protected View funcButtonView;
    protected KGTransImageButton shareButton;
    protected View newTipView;
    protected View playView;
    protected ImageView coverImage;
    protected View playingIndicator;
    protected ImageView blurBackground;
    protected View actionView;
    protected TextView titleText;
    protected TextView subTitleText;
    private PlayStateReceiver playStateReceiver;
    private CommentTopFuncView funcView;
    protected boolean autoPlayBanner = false;
    private ClickInterceptor clickInterceptor;
    /**
     * Counts ACTION_DOWN touches on the play view since the last reset; DelayHandler compares it
     * against the count stored in each delayed message to tell a single tap from a repeated one.
     */
    private int pressCount = 0;
    /**
     * Holds the delegate weakly so a delayed tap message cannot keep it alive; release removes
     * every pending message.
     */
    private DelayHandler delayHandler = new DelayHandler(this);
    /**
     * The auto-play privilege subscription is added here so release can clear it.
     */
    public SubscriptionManager2 subscriptions = SubscriptionManager2.getInstance();
    /**
     * Created only when CommentSettingPrefs has no stored close time, and removed and set to null
     * the first time the function menu is opened.
     */
    public FollowHintView tipPopup;

    public void setClickInterceptor(ClickInterceptor clickInterceptor) {
        this.clickInterceptor = clickInterceptor;
    }

    /**
     * Returning true from onInterceptBack consumes the back-button click, so the fragment is not
     * finished.
     */
    public interface ClickInterceptor {
        boolean onInterceptBack(View v);
    }

    /**
     * The play-state receiver is registered right away, so release must be called even if
     * setupView never runs, or the receiver stays registered.
     */
    public CommentBarDelegate(DelegateFragment delegateFragment, CommentKeyboardDelegate commentPanel) {
        this.fragment = delegateFragment;
        this.commentPanel = commentPanel;

        registerPlayStateReceiver();
    }

    private void registerPlayStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // This is the only action PlayStateReceiver reacts to; each such broadcast refreshes the
        // playing indicator.
        intentFilter.addAction("com.zaltatro.android.music.playstatechanged");
        playStateReceiver = new PlayStateReceiver(this);
        BroadcastHelper.register(playStateReceiver, intentFilter);
    }

    /**
     * Back closes the function menu only while it is attached to a parent, and reports the key as
     * consumed; in every other case it returns false so the caller handles the key.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (funcView != null && funcView.getParent() != null) {
                funcView.dismiss(null, null);
                return true;
            }
        }

        return false;
    }

    /**
     * The flag is only ever set to true, never cleared; a missing key reads as 0 from the Bundle,
     * so it stays false.
     */
    protected void checkAutoPlayArgument() {
        if (fragment != null && fragment.getArguments() != null) {
            if (fragment.getArguments().getInt("auto_play_banner_music") == 1) {
                autoPlayBanner = true;
            }
        }
    }

    /**
     * 根据传入的状态栏的高度设置相关的边距
     */
    public void setupView(View rootView) {
        View commonTopBar = rootView.findViewById(R.id.yz);
        int statusBarHeight = DisplayUtils.getStatusBarHeight(KGApplication.getContext());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) commonTopBar.getLayoutParams();
        // Below API 19 the bar keeps its layout margin; from 21 the root also lays out full
        // screen, and the status-bar top margin keeps the bar from drawing under the status bar.
        if (DisplayUtils.getSdkVersion() >= 19) {
            if (DisplayUtils.getSdkVersion() >= 21) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            params.topMargin = statusBarHeight;
            commonTopBar.setLayoutParams(params);
        }

        // bindViews also starts the cover load, menu polling and the tip popup, so each setupView
        // call repeats all of these.
        bindViews(rootView);
        checkAutoPlayArgument();
        if (autoPlayBanner) {
            // Both the success and the error path end in openCommentDetail, so the request result
            // changes only when the detail opens, not whether it does; results are observed on the
            // main thread because openCommentDetail uses the fragment.
            Subscription usuc = CommentMusicPlayer.fetchMusicPrivilege(getMediaData(),
                    fragment, getCurrentSong(), true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<KGMusic>() {
                        @Override
                        public void call(KGMusic kgMusic) {
                            onMusicLoaded(kgMusic);
                        }

                        /**
                         * 播放, 并跳转评论详情
                         */
                        public void onMusicLoaded(KGMusic kgMusic) {
                            openCommentDetail();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onMusicError(throwable);
                        }

                        /**
                         * 直接跳转评论详情
                         */
                        public void onMusicError(Throwable throwable) {
                            openCommentDetail();
                        }
                    });

            subscriptions.add(usuc);
        }

    }

    /**
     * Reapplies the same primary-text tint that bindViews sets on the back and share buttons.
     */
    protected void applyThemeColor() {
        int color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        backButton.setColorFilter(color);
        shareButton.setColorFilter(color);
    }

    protected void bindViews(View rootView) {
        backButton = (KGTransImageButton) rootView.findViewById(R.id.z3);
        funcButtonView = rootView.findViewById(R.id.fb2);
        shareButton = (KGTransImageButton) rootView.findViewById(R.id.z8);
        newTipView = rootView.findViewById(R.id.fb3);
        // Tapping the top bar itself does nothing except hide the comment panel when it is
        // visible.
        rootView.findViewById(R.id.yz).setOnClickListener(new View.OnClickListener() {
            public void dismissPanel(View v) {
                if (commentPanel != null && commentPanel.isPanelVisible()) {
                    commentPanel.onPanelHidden();
                }
            }

            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed so they can never stop the click from being
                // handled.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }

                dismissPanel(v);
            }
        });
        playView = rootView.findViewById(R.id.j_e);
        coverImage = (ImageView) rootView.findViewById(R.id.ayf);
        playingIndicator = rootView.findViewById(R.id.az6);

        blurBackground = (ImageView) rootView.findViewById(R.id.ifm);
        // A 30% black drawable fills the blur background until the blurred cover bitmap replaces
        // it.
        ColorDrawable colorDrawable = new ColorDrawable(
                KGApplication.getContext().getResources().getColor(com.zaltatro.common.R.color.black_30));
        blurBackground.setImageDrawable(colorDrawable);
        updatePlayingIcon();

        actionView = rootView.findViewById(R.id.ifl);
        titleText = (TextView) rootView.findViewById(R.id.e1c);
        subTitleText = (TextView) rootView.findViewById(com.zaltatro.common.R.id.tv_sub_title);

        int color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        backButton.setColorFilter(color);
        shareButton.setColorFilter(color);

        setClickListeners();
        loadCover();

        //兜底，这里清理一次全部缓存
        if (CommentConfigPrefs.getInstance().isEnabled()) {
            CommentConfigPrefs.getInstance().clearMenuCache();
        }
        CommentManager.getInstance().startPolling();
        // Attaching needs fragment.getView() to be non-null and to be a ViewGroup.
        if (!CommentSettingPrefs.getInstance().hasCmtAdLastCloseTime()) {
            tipPopup = new FollowHintView(KGCommonApplication.getContext());
            tipPopup.attachTo((ViewGroup) fragment.getView());
        }


    }

    /**
     * Every listener here routes through onClick and onViewClick; the play view also gets a touch
     * listener for counting repeated taps.
     */
    protected void setClickListeners() {
        backButton.setOnClickListener(this);
        funcButtonView.setOnClickListener(this);
        playView.setOnClickListener(this);
        subTitleText.setOnClickListener(this);
        actionView.setOnClickListener(this);
        playView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouchDown(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }

                // Trace: the first down sets pressCount to 1 and queues what=1, arg1=1 for 1000 ms
                // later; if no tap follows, the handler sees count 1 and resets it. A second down
                // inside that second makes pressCount 2 and queues what=0, arg1=2 for 100 ms; if
                // the count is still 2 then, list position 0 is selected. A third quick tap makes
                // the arg1=2 message stale, so only the latest message acts.
                pressCount++;
                if (pressCount == 1) {
                    Message msg = delayHandler.obtainMessage(1);
                    msg.what = 1;
                    msg.arg1 = pressCount;
                    delayHandler.sendMessageDelayed(msg, 1000);
                } else if (pressCount > 1) {
                    Message msg = delayHandler.obtainMessage(0);
                    msg.what = 0;
                    msg.obj = v;
                    msg.arg1 = pressCount;
                    delayHandler.sendMessageDelayed(msg, 100);
                }

                // Returning false leaves the touch unconsumed, so the play view's click listener
                // still fires.
                return false;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {
                }

                return onTouchDown(v, event);
            }
        });
    }

    /**
     * Shows the playing drawable only when the playback service is playing and the entity being
     * played is this screen's media; it is called at bind time and on each play-state broadcast.
     */
    protected void updatePlayingIcon() {
        boolean currentPlaying =
                PlaybackServiceUtil.isPlaying() &&
                        CommentMusicPlayer.isEntityPlaying(fragment, getMediaData());
        playingIndicator.setBackgroundResource(currentPlaying ? R.drawable.ek1 : R.drawable.ek2);
    }

    /**
     * Expects the fragment to have arguments. Returns null when cmt_media_data is absent or of
     * another type. Otherwise it overlays the album audio id and the privilege only when positive
     * (e.g. key_album_audio_id 0 leaves the mix id unchanged), then always sets the kg_music
     * parcelable, which may be null.
     */
    protected CommentMediaJumpEntity getMediaData() {
        Serializable serializable = fragment.getArguments().getSerializable("cmt_media_data");
        if (serializable != null && serializable instanceof CommentMediaJumpEntity) {
            CommentMediaJumpEntity jumpEntity = (CommentMediaJumpEntity) serializable;
            long albumAudioId = fragment.getArguments().getLong("key_album_audio_id");
            if (albumAudioId > 0) {
                jumpEntity.setMixId(albumAudioId);
            }

            int privilege = fragment.getArguments().getInt("host_music_privilege");
            if (privilege > 0) {
                jumpEntity.setCharge(privilege);
            }

            jumpEntity.setMusic(fragment.getArguments().getParcelable("kg_music"));
            return jumpEntity;
        }

        return null;
    }

    /**
     * 设置封面
     */
    public void loadCover() {
        // With no media data the title and cover are left untouched.
        final CommentMediaJumpEntity mediaData = getMediaData();
        if (mediaData == null) {
            return;
        }

        titleText.setText(mediaData.getDisplayName());
        // The cover URL is fetched asynchronously; weak references let the fragment, view and
        // arguments be collected while the request is pending, and each one is checked before use.
        if (TextUtils.isEmpty(mediaData.getCover())) {
            final WeakReference<DelegateFragment> fragmentRef = new WeakReference<>(fragment);
            final WeakReference<ImageView> viewRef = new WeakReference<>(coverImage);
            final WeakReference<Bundle> bundleRef = new WeakReference<>(fragment.getArguments());
            CommentNavigator.loadCoverUrl(mediaData, true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String coverUrl) {
                            onCoverUrlLoaded(coverUrl);
                        }

                        public void onCoverUrlLoaded(String coverUrl) {
                            DelegateFragment fragment = fragmentRef.get();
                            ImageView coverImage = viewRef.get();

                            // Subclasses get the 400-size form of the raw URL, while the image
                            // view and the blur use the formatted URL.
                            onCoverLoaded(toLargeCoverUrl(coverUrl));

                            String url = CounterSignUtils.formatImageUrl(coverUrl);
                            if (coverImage != null && fragment != null) {

                                // An empty formatted URL shows the placeholder drawable instead of
                                // loading.
                                if (TextUtils.isEmpty(url)) {
                                    coverImage.setImageResource(R.drawable.dfs);
                                } else {
                                    com.bumptech.glide.Glide.with(fragment)
                                            .load(url)
                                            .placeholder(R.drawable.dfs)
                                            .into(coverImage);
                                }

                            }
                            blurCoverBackground(url);
                            Bundle bundle = bundleRef.get();

                            // The formatted URL is written into the entity under cmt_media_data
                            // and also stored under special_cover.
                            if (bundle != null) {
                                CommentMediaJumpEntity entity = (CommentMediaJumpEntity)
                                        bundle.getSerializable("cmt_media_data");
                                entity.setCover(url);
                                bundle.putString("special_cover", url);
                            }
                        }

                    });

        } else {
            // The existing cover is a template: e.g. "a/{size}/b.jpg" becomes "a/150/b.jpg" for
            // the thumbnail and "a/400/b.jpg" for onCoverLoaded.
            onCoverLoaded(toLargeCoverUrl(mediaData.getCover()));

            String url = mediaData.getCover().replace("{size}", "150");
            com.bumptech.glide.Glide.with(fragment)
                    .load(url)
                    .placeholder(R.drawable.dfs)
                    .into(coverImage);
            blurCoverBackground(url);
        }
    }

    /**
     * Hook that is empty by default; it receives the large cover URL, which can be empty when the
     * fetched URL is empty.
     */
    protected void onCoverLoaded(String url) {
    }

    /**
     * Null or empty input is returned unchanged; otherwise every "{size}" placeholder is replaced
     * with 400.
     */
    protected String toLargeCoverUrl(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }

        return input.replace("{size}", "400");
    }

    /**
     * 进行高斯模糊处理
     */
    protected void blurCoverBackground(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Loaded as a bitmap without animation, so the resource delivered to the target is a
        // Bitmap.
        com.bumptech.glide.Glide.with(fragment)
                .load(url)
                .asBitmap()
                .dontAnimate()
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation animation) {
                        onBitmapLoaded((Bitmap) resource, animation);
                    }

                    public void onBitmapLoaded(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (bitmap != null) {
                            Bitmap result = null;
                            if (Build.VERSION.SDK_INT > 16) {
                                // The sample size is the bitmap width divided by 25dp in pixels,
                                // truncated, with a minimum of 1. E.g. a width of 600 px at 3x
                                // density (25dp = 75 px) gives 8; a bitmap narrower than 25dp uses
                                // 1. API 16 and below instead blur the full bitmap with BlurUtils
                                // at radius 25.
                                int sampleSize = bitmap.getWidth() * 1.0f / DisplayUtils.dipToPx(25.0f) > 1.0f ? (int) (bitmap.getWidth() * 1.0f / DisplayUtils.dipToPx(25.0f)) : 1;
                                result = BitmapBlurUtil.blurDownscaled(KGApplication.getContext(), bitmap, 25, sampleSize);
                            } else {
                                result = BlurUtils.blur(KGApplication.getContext(), bitmap, 25);
                            }

                            blurBackground.setImageBitmap(result);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed so the click is always dispatched.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onViewClick(v);
    }

    /**
     * While the comment panel is visible, any click only hides it, so a second click is needed to
     * act on the button.
     */
    public void onViewClick(View view) {
        if (commentPanel != null && commentPanel.isPanelVisible()) {
            commentPanel.onPanelHidden();
            return;
        }

        switch (view.getId()) {
            // Selects list position 0 only when the host is a CommentMainFragment; other hosts
            // ignore these ids.
            case R.id.hfv:
            case com.zaltatro.common.R.id.tv_sub_title:
                if (fragment instanceof CommentMainFragment) {
                    CommentMainFragment commentMainFragment = (CommentMainFragment) fragment;
                    commentMainFragment.setListSelection(0);
                }
                break;
            case R.id.z3:
                // An interceptor that returns true keeps the fragment open.
                if (clickInterceptor != null && clickInterceptor.onInterceptBack(view)) {
                    break;
                }
                fragment.finish();
                break;
            case R.id.ifl:
                openCommentInput();
                break;
            case R.id.fb2:
                // A new menu view is built from the current menu config on each click, and
                // handleKeyDown dismisses the latest one. Fragment sliding stays disabled until
                // FuncViewCallback.onDismissed turns it back on. The tip popup is removed once the
                // menu has been opened.
                CommentManager.getInstance().refreshUnread();
                funcView = new CommentTopFuncView(fragment.getContext());
                funcView.setupView(CommentManager.getInstance().getMenuConfig());
                funcView.showIn((ViewGroup) fragment.getView());
                fragment.getDelegate().setFragmentSlidingEnabled(fragment, false);
                funcView.setFuncViewCallBack(new FuncViewCallback(this));
                CommentManager.getInstance().onMenuShown();
                StatisticsReporter.report(new StatisticsEvent(fragment.getContext(), EasyTraceKeys.COMMENT_MENU_CLICK).setSvar1(""));
                if (tipPopup != null) {
                    tipPopup.removeFromParent();
                    tipPopup = null;
                }
                break;

        }
    }

    /**
     * 打开评论详情
     */
    protected void openCommentDetail() {
        // Does nothing without media data that has a non-empty common hash or without network;
        // otherwise it starts playing the media entity.
        CommentMediaJumpEntity mediaData = getMediaData();
        if (mediaData == null || TextUtils.isEmpty(mediaData.getCommonHash())) {
            return;
        }

        if (!MusicStoreUtils.checkNetwork(fragment.getContext())) {
            return;
        }

        CommentMusicPlayer.playMediaEntity(fragment, mediaData);
    }

    /**
     * Same guards as openCommentDetail, but it plays through playMediaEntityWithFlag with false.
     */
    protected void openCommentInput() {
        CommentMediaJumpEntity mediaData = getMediaData();
        if (mediaData == null || TextUtils.isEmpty(mediaData.getCommonHash())) {
            return;
        }

        if (!MusicStoreUtils.checkNetwork(fragment.getContext())) {
            return;
        }

        CommentMusicPlayer.playMediaEntityWithFlag(fragment, mediaData, false);
    }

    /**
     * Null items are ignored and network is required first.
     */
    protected void onPopupItemClick(final CommentPopupMessageItem item) {
        if (item == null) {
            return;
        }

        if (!MusicStoreUtils.checkNetwork(fragment.getContext()))
            return;

        // Config-setting items and the song comment item skip the login check. For any other item
        // that needs login, a callback is registered and the click ends here; login or register
        // success clears the callback first and then handles the item, while cancel only clears
        // it.
        if (!item.isConfigSetting() && item != CommentManager.getInstance().getSongCommentItem()) {
            //判断是否起登录
            if (CommentLoginHelper.checkNeedLogin(fragment.getContext(), null, "")) {
                LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
                    @Override
                    public void onLoginSuccess(FrameworkActivity activity) {
                        LoginCallbackManager.getInstance().clearCallback();
                        handlePopupItem(item);
                    }

                    @Override
                    public void onRegisterSuccess(FrameworkActivity activity) {
                        LoginCallbackManager.getInstance().clearCallback();
                        handlePopupItem(item);
                    }

                    @Override
                    public void onCancel(FrameworkActivity activity) {
                        LoginCallbackManager.getInstance().clearCallback();
                    }
                });
                return;
            }
        }

        handlePopupItem(item);
    }

    /**
     * Items are matched by identity against CommentManager's fixed items, not by content; each
     * matched branch opens its destination and then resets that item.
     */
    protected void handlePopupItem(CommentPopupMessageItem item) {
        String ft = "";
        if (item == CommentManager.getInstance().getSongCommentItem()) {
            // A song comment item with an empty URL does nothing and is not reset.
            if (!TextUtils.isEmpty(item.getUrl())) {
                String url = item.getUrl();
                // The request_hash argument is appended as the audio_hash query parameter.
                url = CommentUtils.appendUrlParam(url,
                        "audio_hash=" + fragment.getArguments().getString("request_hash"));
                CommentUtils.openWebPage(fragment, url);
                item.reset();
                CommentManager.getInstance().getSongCommentItem().reset();
            }

        } else if (item == CommentManager.getInstance().getMyCommentItem()) {
            UserCommentFragment.start(fragment);
            item.reset();

        } else if (item == CommentManager.getInstance().getStarMessageItem()) {
            Bundle bundle = new Bundle();
            bundle.putString("msg_tag", "star");
            fragment.startFragment(MessageCenterFragment.class, bundle);
            item.reset();

        } else if (item == CommentManager.getInstance().getLikedItem()) {
            UserLikeCommentFragment.launch(fragment);
            item.reset();

        } else if (item == CommentManager.getInstance().getFollowedItem()) {
            UserFollowedCommentFragment.startFollowed(fragment);
            item.reset();
            // The preference write runs on the background executor, off the main thread.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    CommentSettingPrefs.getInstance().markFollowedCommentTipsShown();
                }
            });
        } else if (item == CommentManager.getInstance().getMusicZoneItem()) {
            openMusicZone();
            item.reset();

        } else if (item == CommentManager.getInstance().getCommentMessageItem()) {
            Bundle bundle = new Bundle();
            bundle.putString("msg_tag", "comments");
            fragment.startFragment(MessageCenterFragment.class, bundle);
            item.reset();

        } else {
            // Any unmatched item only opens a web page when it is a config setting.
            if (item.isConfigSetting()) {
                CommentUtils.openWebPage(fragment, item.getUrl());
                ft = "";
            }

            if ("".equals(item.getTitle())) {
                StatisticsReporter.report(
                        new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.COMMENT_MENU_LINK_CLICK).setSvar1("列表页右上角菜单"));
            }
        }

        if (!TextUtils.isEmpty(ft)) {
            StatisticsReporter.report(
                    new StatisticsEvent(fragment.getContext(), EasyTraceKeys.COMMENT_MENU_ITEM_CLICK).setFt(ft).setSvar1("").setSvar2(""));
        }
    }

    /**
     * When login is needed, the login callback starts the music zone directly with KEY_FROM 1,
     * bypassing the access and network checks below.
     */
    protected void openMusicZone() {
        final Bundle bundle = new Bundle();
        bundle.putInt("KEY_FROM", 1);
        //判断是否起登录
        if (CommentLoginHelper.checkNeedLogin(fragment.getContext(),
                com.zaltatro.common.R.string.comment_login_before_entry_musiczone, "")) {
            LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
                @Override
                public void onLoginSuccess(FrameworkActivity activity) {
                    LoginCallbackManager.getInstance().clearCallback();
                    fragment.startFragment(MusicZoneFragment.class, bundle);
                }

                @Override
                public void onRegisterSuccess(FrameworkActivity activity) {
                    LoginCallbackManager.getInstance().clearCallback();
                    fragment.startFragment(MusicZoneFragment.class, bundle);
                }

                @Override
                public void onCancel(FrameworkActivity activity) {
                    LoginCallbackManager.getInstance().clearCallback();
                }
            });

            return;
        }

        // Entry also requires canEnterMusicZone to allow it and an online network; when offline,
        // error 1009 is shown and nothing opens.
        if (!MusicZoneUtils.canEnterMusicZone(fragment.getContext(), true))
            return;
        if (!NetworkChecker.isOnline()) {
            NetworkChecker.showError(1009);
            return;
        }

        StatisticsReporter.report(
                new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.MUSIC_ZONE_ENTER).setSvar1(""));
        fragment.startFragment(MusicZoneFragment.class, bundle);
        // Posts CircleSwitchFlag(false) on the default EventBus 200 ms after starting the
        // fragment; this needs the fragment view to be non-null.
        fragment.getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new CircleSwitchFlag(false));
            }
        }, 200);
    }

    /**
     * Each step is null-checked so release can run more than once;
     * removeCallbacksAndMessages(null) drops every pending message, including both tap-message
     * kinds.
     */
    public void release() {
        if (subscriptions != null) {
            subscriptions.clear();
        }

        if (playStateReceiver != null) {
            BroadcastHelper.unregister(playStateReceiver);
        }

        if (delayHandler != null) {
            delayHandler.removeMessages(0);
            delayHandler.removeMessages(1);
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Holds the delegate weakly so the registration does not keep it alive; broadcasts that arrive
     * after it is collected are ignored.
     */
    private static class PlayStateReceiver extends BroadcastReceiver {
        WeakReference<CommentBarDelegate> ownerRef;

        public PlayStateReceiver(CommentBarDelegate owner) {
            ownerRef = new WeakReference<CommentBarDelegate>(owner);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ownerRef == null) {
                return;
            }

            CommentBarDelegate owner = ownerRef.get();
            if (intent == null || intent.getAction() == null || owner == null) {
                return;
            }

            switch (intent.getAction()) {
                case "com.zaltatro.android.music.playstatechanged":
                    owner.updatePlayingIcon();
                    break;
            }
        }
    }

    /**
     * The new-tip marker is visible only for a non-null item whose isNew is true.
     */
    public void updateNewTip(CommentPopupMessageItem currentItem) {
        PlayerUtils.setViewsVisible(currentItem != null && currentItem.isNew(), newTipView);
    }

    /**
     * e.g. 12 gives "(12)"; zero or a negative count gives empty text, but the view is still made
     * visible.
     */
    public void setCommentCount(int count) {
        String title = "";
        if (count > 0) {
            title = title.concat("(")
                    .concat(String.valueOf(count))
                    .concat(")");
        }

        subTitleText.setText(title);
        subTitleText.setVisibility(View.VISIBLE);
    }

    /**
     * An empty title is ignored, so the previous text and visibility are kept.
     */
    public void setSubTitle(String titleText) {
        if (!TextUtils.isEmpty(titleText)) {
            subTitleText.setText(titleText);
            subTitleText.setVisibility(View.VISIBLE);
        }
    }

    protected void resetPressCount() {
        pressCount = 0;
    }

    /**
     * Bound to the looper of the thread that constructs the delegate, so tap messages are handled
     * on that thread.
     */
    private static class DelayHandler extends Handler {

        private final WeakReference<CommentBarDelegate> ownerRef;

        public DelayHandler(CommentBarDelegate owner) {
            ownerRef = new WeakReference<CommentBarDelegate>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            CommentBarDelegate owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            int count = owner.pressCount;
            int msgCount = msg.arg1;

            switch (msg.what) {
                case 0:
                    // A later tap changed the counter, so this message is stale and the newer one
                    // decides.
                    if (msgCount != count) {
                        break;
                    }

                    // Case 0 is only sent with a count above 1; after the reset, the fall-through
                    // into case 1 sees the local snapshot, not 1, so it does nothing more.
                    if (count >= 2) {
                        if (owner.fragment instanceof CommentMainFragment) {
                            CommentMainFragment commentMainFragment = (CommentMainFragment) owner.fragment;
                            commentMainFragment.setListSelection(0);
                        }

                        owner.resetPressCount();
                    }
                    // fall through
                case 1:
                    // A lone tap with no second tap within a second returns the counter to 0.
                    if (count == 1) {
                        owner.resetPressCount();
                    }
                    break;
            }
        }
    }

    /**
     * Returns null when there is no media data; otherwise it resolves the song from the entity
     * using the fragment's source path.
     */
    protected KGMusic getCurrentSong() {
        CommentMediaJumpEntity entity = getMediaData();
        if (entity == null) {
            return null;
        }

        return CommentMusicPlayer.resolveMusicFromEntity(
                entity, fragment, false, fragment.getSourcePath());
    }
}
