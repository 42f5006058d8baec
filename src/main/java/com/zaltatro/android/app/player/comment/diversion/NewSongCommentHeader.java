/*
 * Drives the header of a new-song comment page, built on CommentBarDelegate. The constructor
 * registers a broadcast receiver, and setupView then looks up the views and calls bindViews, which
 * loads titles and backgrounds, wires clicks and starts an asynchronous privilege fetch that
 * unlocks the download button. onStickyScroll cross-fades the expanded content with a blurred
 * background layer as the page scrolls, and it sets isHeaderCollapsed, which the action handlers
 * consult before acting. Login, cloud and download broadcasts refresh the favorite and download
 * indicators until release unregisters the receiver.
 */
package com.zaltatro.android.app.player.comment.diversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.player.comment.CommentMediaJumpEntity;
import com.zaltatro.android.app.player.comment.CommentMusicPlayer;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.drawable.SkinDrawable;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BitmapBlurUtil;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 新歌评论页面的Header
 */
public class NewSongCommentHeader extends CommentBarDelegate {
    protected View backgroundLayer;
    protected View gradientMask,shareContainer,playToggle,contentLayer;

    protected ImageView coverBackground,blurredBackground;
    protected TextView songNameText,artistText;
    /** 模糊后的背景图 */
    protected ImageView blurTarget;
    /** 背景为默认图 */
    protected ImageView defaultBackground;
    /** 专辑图背景 */
    protected ImageView blurImage;
    /**
     * Holds the most recent blurred bitmap shown in blurTarget; loadDefaultBackground and
     * onCoverLoaded each replace it.
     */
    protected Bitmap blurredBitmap;

    /** 歌单 */
    protected View playlistButton;
    protected View shareButton2;
    /** 下载 */
    protected View downloadButton;
    protected ImageView downloadIcon;
    protected TextView downloadText;
    /** 收藏 */
    protected View favoriteContainer;
    protected ScaleAnimatorImageView favoriteButton;
    protected TextView favoriteText;
    /** 更多 */
    protected View moreButton;
    /**
     * Kept so release can unregister the same receiver instance that the constructor registered.
     */
    protected HeaderActionReceiver actionReceiver;
    /**
     * Built from this object's hash code and passed to the favorite and add-to-playlist calls, so
     * those calls are tagged with this header instance.
     */
    protected final String uniqueKey = String.valueOf(hashCode());
    /** 头部是否折叠 */
    protected boolean isHeaderCollapsed = false;

    /**
     * The receiver is registered here, before setupView runs, and it stays registered until
     * release is called.
     */
    public NewSongCommentHeader(DelegateFragment delegateFragment, CommentKeyboardDelegate keyboardController) {
        super(delegateFragment, keyboardController);
        registerReceivers();
    }

    /**
     * The first five actions (login/logout and cloud-music changes) lead to a favorite-state
     * refresh, and the last three (download finish/complete and local audio change) lead to a
     * download-state refresh; see HeaderActionReceiver.
     */
    protected void registerReceivers() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.zaltatro.android.user_logout");
        iFilter.addAction("com.zaltatro.android.user_login_success");
        iFilter.addAction("android.intent.action.cloudmusic.success");
        iFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
        iFilter.addAction("android.intent.action.cloudmusic.modify.success");
        iFilter.addAction("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH");
        iFilter.addAction("com.zaltatro.android.action.download_complete");
        iFilter.addAction("com.zaltatro.android.action.local_audio_change");

        actionReceiver = new HeaderActionReceiver(this);
        BroadcastHelper.registerReceiver(actionReceiver, iFilter);
    }



    @Override
    public void setupView(View ownerView) {
        View topBar = ownerView.findViewById(R.id.ig4);
        DisplayUtils.fitStatusBar(topBar, topBar.getContext(), false);
        View titleBar = ownerView.findViewById(R.id.z2);
        DisplayUtils.fitStatusBar(titleBar, titleBar.getContext(), true);
        backButton = (KGTransImageButton) ownerView.findViewById(R.id.z3);
        backgroundLayer = ownerView.findViewById(R.id.yz);
        contentLayer =  ownerView.findViewById(R.id.ifj);
        gradientMask = ownerView.findViewById(R.id.ifx);
        // Gives the gradient mask the height of the status bar, so it covers only the strip behind
        // it.
        ViewUtils.setViewSize(gradientMask, -1, DisplayUtils.getStatusBarHeight());
        // The gradient runs top to bottom, from the bb color through black_20 to black_0, so the
        // status-bar area darkens and fades to transparent.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                KGCommonApplication.getContext().getResources().getColor(R.color.bb),
                KGCommonApplication.getContext().getResources().getColor(com.zaltatro.common.R.color.black_20),
                KGCommonApplication.getContext().getResources().getColor(com.zaltatro.common.R.color.black_0),
        });
        gradientMask.setBackground(drawable);
        shareContainer = ownerView.findViewById(R.id.ify);

        //初始化header 在collapse时
        coverBackground = (ImageView) ownerView.findViewById(R.id.ifz);
        playToggle = ownerView.findViewById(R.id.ig1);
        blurredBackground = (ImageView) ownerView.findViewById(R.id.ig0);
        songNameText = (TextView) ownerView.findViewById(R.id.ig2);
        artistText = (TextView) ownerView.findViewById(R.id.ig3);

        //初始化header 在 expand时
        actionView = ownerView.findViewById(R.id.ifl);
        coverImage = (ImageView) ownerView.findViewById(R.id.ayf);
        playingIndicator = ownerView.findViewById(R.id.az6);
        blurBackground = (ImageView) ownerView.findViewById(R.id.ifm);
        titleText = (TextView) ownerView.findViewById(R.id.e1c);
         subTitleText = (TextView) ownerView.findViewById(com.zaltatro.common.R.id.tv_sub_title);

        blurImage = (ImageView) ownerView.findViewById(R.id.fuj);
         defaultBackground = (ImageView) ownerView.findViewById(R.id.ifk);
         blurTarget=(ImageView)ownerView.findViewById(R.id.fup);
         playlistButton = ownerView.findViewById(R.id.ift);
        shareButton2 = ownerView.findViewById(R.id.ig5);
         downloadButton = ownerView.findViewById(R.id.ifq);
         downloadIcon = (ImageView) ownerView.findViewById(R.id.ifr);
        favoriteContainer = ownerView.findViewById(R.id.ifn);
        moreButton = ownerView.findViewById(R.id.ifu);
        favoriteButton = (ScaleAnimatorImageView) ownerView.findViewById(R.id.ifo);
        // The unfavored icon is tinted with the skin's primary text color; applyThemeColor
        // reapplies the same tint when the theme changes.
        favoriteButton.setFavorDrawableNeedOpposite(false);
        favoriteButton.setNotFavDrawableColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
         downloadText = (TextView) ownerView.findViewById(R.id.ifs);
        favoriteText = (TextView) ownerView.findViewById(R.id.ifp);
        // Called last because bindViews and the methods it calls use every view assigned above.
        bindViews(ownerView);


    }

    @Override
    protected void bindViews(View ownerView) {
        // Titles and backgrounds are loaded first, then listeners are attached and the download,
        // playing and favorite indicators are set from the current song.
        checkAutoPlayArgument();
        loadCover();
        setClickListeners();
        updateDownloadState();
        updatePlayingIcon();
        updateFavoriteState();
        // The download button stays disabled at 30% alpha until fetchMusicPrivilege emits or
        // fails. Both callbacks restore full alpha, so the button never stays locked after the
        // fetch ends, and both open the comment detail when autoPlayBanner is set.
        downloadButton.setEnabled(false);
        downloadIcon.setAlpha(0.3f);
        downloadText.setAlpha(0.3f);

        //声明添加到订阅列表
        Subscription subscribe = CommentMusicPlayer.fetchMusicPrivilege(getMediaData(), fragment, getCurrentSong(), true).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<KGMusic>() {
            @Override
            public void call(KGMusic result) {
                downloadButton.setEnabled(true);
                downloadIcon.setAlpha(1f);
                downloadText.setAlpha(1f);
                updateDownloadState();
                // Only the success path refreshes the download icon, because only then is the
                // fetched privilege data available to getCurrentSong.
                if (autoPlayBanner) {//自动进入详情
                    openCommentDetail();

                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // On failure the button is still re-enabled, and the download icon keeps whatever
                // updateDownloadState set during bindViews.
                e.printStackTrace();
                downloadButton.setEnabled(true);
                downloadIcon.setAlpha(1f);
                downloadText.setAlpha(1f);
                //如果流程走完，自动进入详情
                if (autoPlayBanner) {
                    openCommentDetail();
                }
            }
        });
        // The subscription is added to the inherited subscriptions list rather than kept in a
        // local field.
        subscriptions.add(subscribe);
    }

    //重拉音乐播放信息
    public void reloadMusicInfo() {
        //声明添加到订阅列表
        Subscription subscribe = CommentMusicPlayer.fetchMusicPrivilege(getMediaData(), fragment, getCurrentSong(), true).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<KGMusic>() {
            @Override
            public void call(KGMusic result) {
                // Unlike bindViews, a reload touches only the download icon; it does not change
                // the button's enabled state or open the comment detail.
                updateDownloadState();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // Failures are only printed, so the icon keeps its previous state.
                e.printStackTrace();
            }
        });
        subscriptions.add(subscribe);
    }



    /**
     * 更新收藏按钮的状态
     */
    protected void updateFavoriteState() {
        // A logged-out user, or a song that has not been loaded yet, always shows the unfavored
        // icon and the plain label.
        if (!UserPrefs.isLoggedIn()) {
            favoriteText.setText("收藏");
            favoriteButton.setHasFav(false);
        } else {
            KGMusic song = getCurrentSong();
            if (song == null) {//未拉到数据
                favoriteText.setText("收藏");
                favoriteButton.setHasFav(false);
            } else {//查询歌曲是否在收藏歌单中
                Playlist list = FavTagHelper.getFavoritePlaylist();
                String songName = song.getSongName();
                long audioId = song.getAudioId();
                // The song counts as favorited when at least one row in the favorite playlist
                // matches this list id, audio id and song name.
                boolean favored = PlaylistSongDao.countSong(list.getListId(), audioId, songName) > 0;
                favoriteButton.setHasFav(favored);
                favoriteText.setText(favored ? "已收藏" : "收藏");
            }
        }
    }

    /**
     * 更新下载显示状态
     */
    public void updateDownloadState() {
        // Nothing changes when no song is available, so the icon keeps the state set earlier.
        KGMusic music = getCurrentSong();
        if (music != null) {//能获取到歌曲信息
            // The isCloud argument is true for either a fee song or a song found in the cloud.
            // isFee is true only for a song that is not a fee song but still needs purchase.
            boolean feeSong = MusicFeeUtils.isFeeSong(FeeInfoFactory.buildFeeSongBean(music));
            boolean canBugFee = !feeSong && MusicFeeUtils.isNeedPurchase(FeeInfoFactory.buildFeeSongBean(music));
            boolean cloudSong = MusicCloudManager.getInstance().isInCloud(music);
            updateDownloadIcon(ScanUtil.isMusicLocal(music), feeSong || cloudSong, canBugFee);
        }
    }

    protected void updateDownloadIcon(final boolean isLocal, final boolean isCloud, boolean isFee) {
        // The update is posted to the icon's message queue, so it runs on the UI thread even when
        // this method is called from the receiver or an Rx callback.
        downloadIcon.post(new Runnable() {
            @Override
            public void run() {
                // The label is reset first, so a song that is no longer local loses the downloaded
                // label. Precedence is local, then not cloud (fee or plain icon), then the cloud
                // icon.
                downloadText.setText("下载");
                if (isLocal) {
                    downloadText.setText("已下载");
                    downloadIcon.setImageResource(R.drawable.ejz);
                } else if (!isCloud) {
                    if (isFee) {
                        downloadIcon.setImageResource(R.drawable.ejy);
                    } else {
                        downloadIcon.setImageResource(R.drawable.ejx);
                    }
                } else {
                    downloadIcon.setImageResource(R.drawable.ejw);
                }
            }
        });
    }

    @Override
    protected void setClickListeners() {
        // Every listener is this object, so each click goes through onClick and then handleClick's
        // switch on the view id.
        backButton.setOnClickListener(this);
        actionView.setOnClickListener(this);
        shareContainer.setOnClickListener(this);
        playlistButton.setOnClickListener(this);
        shareButton2.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        favoriteContainer.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        contentLayer.setOnClickListener(this);
    }

    /*
     * 先显示默认背景，再设置歌名和歌手名
     */
    @Override
    public void loadCover() {
        // The default background is shown before super.loadCover runs, so the header never stays
        // blank while the cover loads.
        loadDefaultBackground();
        super.loadCover();
        CommentMediaJumpEntity cmtMediaJumppingEntity = getMediaData();

        if (DebugLog.enabled) {
            DebugLog.log("handMediaTitle", "getCmtMediaJumppingEntity entity  = " + cmtMediaJumppingEntity);
        }

        // With no media entity, none of the four title views are set.
        if (cmtMediaJumppingEntity == null) return;

        // SongNameParser's result gives the artist at index 0 and the title at index 1.
        String[] split = SongNameParser.parse(cmtMediaJumppingEntity.getDisplayName());
        String artistName = split[0];
        String title = split[1];

        //如果分拆歌手和歌曲名称失败，则从MediaName获取
        if (TextUtils.isEmpty(artistName) || TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(cmtMediaJumppingEntity.getDisplayName())) {
                // The limit of 2 splits only at the first separator. For example, "A - B - C"
                // gives the artist "A" and the title "B - C". A name without " - " keeps the
                // parser's values.
                String[] names = cmtMediaJumppingEntity.getDisplayName().split(" - ", 2);

                if (names != null && names.length == 2) {
                    artistName = names[0];
                    title = names[1];
                    if(DebugLog.enabled){
                        DebugLog.log("handMediaTitle","split artistName  = "+artistName);
                    }
                }
            }
        }

        if(DebugLog.enabled){
            DebugLog.log("handMediaTitle",cmtMediaJumppingEntity.getDisplayName()+",artistName = "+artistName);
        }

        // The same title and artist go to both the expanded views and the collapsed views.
        titleText.setText(title);
        subTitleText.setText(artistName);
        songNameText.setText(title);
        artistText.setText(artistName);
    }

    /**
     * 加载默认背景图
     */
    protected void loadDefaultBackground() {
        // Any exception while building the default background is printed and swallowed, so
        // loadCover continues to the title setup.
        try {
            blurImage.setVisibility(View.GONE);
            // The album-image layer is hidden, and both blurred backgrounds get a 30% black color
            // until a real bitmap arrives.
            ColorDrawable colorDrawable = new ColorDrawable(KGApplication.getContext().getResources().getColor(com.zaltatro.common.R.color.black_30));
            blurBackground.setImageDrawable(colorDrawable);
            blurredBackground.setImageDrawable(colorDrawable);
            SkinDrawable skinDrawable = SkinManager2.getInstance().getSkinDrawable(SkinResourceType.PLAYER);
            if (skinDrawable != null) {
                Bitmap bitmap = skinDrawable.getBitmap();
                coverImage.setImageBitmap(bitmap);
                coverBackground.setImageBitmap(bitmap);
                // On SDK levels above 16, BitmapBlurUtil blurs with radius 25 at a downscale of 2;
                // older levels use BlurUtils at the same radius.
                if (Build.VERSION.SDK_INT > 16) {
                    blurredBitmap = BitmapBlurUtil.blurDownscaled(KGApplication.getContext(), bitmap, 25, 2);
                } else {
                    blurredBitmap = BlurUtils.blur(KGApplication.getContext(), bitmap, 25);
                }
                defaultBackground.setImageBitmap(bitmap);
                blurTarget.setImageBitmap(blurredBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载专辑图，并设置模糊处理后的背景
     *
     * @param localPath 封面地址
     */
    @Override
    protected void blurCoverBackground(String localPath) {
        // An empty path falls back to the skin's default background instead of loading.
        if (TextUtils.isEmpty(localPath)) {
            loadDefaultBackground();
            return;
        }
        // The sharp cover goes straight into coverBackground, while a second, unanimated load
        // below produces the blurred copy for both blur views.
        com.bumptech.glide.Glide.with(fragment).load(localPath).asBitmap().into(coverBackground);

        com.bumptech.glide.Glide.with(fragment).load(localPath).asBitmap().dontAnimate().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (resource != null) {
                    Bitmap curBitmap;
                    if (Build.VERSION.SDK_INT > 16) {
                        //tranScale 收缩比例
                        int tranScale = Math.max(resource.getWidth() / DisplayUtils.dipToPx(50f), 1);
                        // The downscale factor is the image width divided by 50 dp in pixels,
                        // using integer division, with a minimum of 1. With 50 dp as 150 px, a 600
                        // px wide image gives 4, and a 100 px image gives 0, which is raised to 1.
                        curBitmap = BitmapBlurUtil.blurDownscaled(KGApplication.getContext(), resource, 25, tranScale);
                    } else {
                        curBitmap = BlurUtils.blur(KGApplication.getContext(), resource, 25);
                    }

                    blurBackground.setImageBitmap(curBitmap);
                    blurredBackground.setImageBitmap(curBitmap);
                }

            }
        });
    }

    @Override
    protected void onCoverLoaded(final String url) {
        // An empty URL leaves the default background in place.
        if (TextUtils.isEmpty(url))
            return;
        com.bumptech.glide.Glide.with(fragment).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (resource != null) {
                    // The bitmap is scaled to screen width while keeping its aspect ratio. For
                    // example, on a 1080 px screen a 540x540 image has scale 2.0 and becomes
                    // 1080x1080.
                    float scale = DisplayUtils.getScreenWidth(KGApplication.getContext()) * 1.0f / resource.getWidth();
                    Bitmap bitmap = BitmapUtil.scaleBitmap(resource, DisplayUtils.getScreenWidth(KGApplication.getContext()),
                            (int) (resource.getHeight() * scale));
                    // The skin's default background is hidden so that the scaled album image
                    // replaces it, and its blurred copy becomes the new blurredBitmap in
                    // blurTarget.
                    defaultBackground.setVisibility(View.GONE);
                    blurImage.setVisibility(View.VISIBLE);
                    blurImage.setImageBitmap(bitmap);

                    if (Build.VERSION.SDK_INT > 16) {
                        blurredBitmap = BitmapBlurUtil.blurDownscaled(KGApplication.getContext(), bitmap, 25, 2);
                    } else {
                        blurredBitmap = BlurUtils.blur(KGApplication.getContext(), bitmap, 25);
                    }
                    blurTarget.setImageBitmap(blurredBitmap);
                }
            }
        });
    }

    @Override
    protected void updatePlayingIcon() {
        // The playing icon is shown only when the service is playing and the entity being played
        // is this page's media; otherwise the paused icon is shown.
        boolean isPlaying = PlaybackServiceUtil.isPlaying() && CommentMusicPlayer.isEntityPlaying(fragment, getMediaData());
        playingIndicator.setBackgroundResource(isPlaying ? R.drawable.ek1 : R.drawable.ek2);
        playToggle.setBackgroundResource(isPlaying?R.drawable.ek1:R.drawable.ek2);
    }


    /**
     * 吸顶滚动时更新头部折叠状态、背景透明度及位移
     *
     * @param dragViewHeight 拖动的视图高度
     * @param headerHeight   头部高度
     */
    public void onStickyScroll(int dragViewHeight, int headerHeight) {
        // The header counts as collapsed only when the dragged height exactly equals the header
        // height.
        isHeaderCollapsed = dragViewHeight == headerHeight;
        float alpht = 0f;

        // While dragged, the background layer is shown, and its alpha stays 0 until the drag
        // passes the header offset.
        if (dragViewHeight > 0) {
            PlayerUtils.setViewsVisible(true, new View[]{backgroundLayer});//显示背景层

            if(dragViewHeight>getHeaderOffset()){
                // For example, with an offset of 300 and a header height of 500, a drag of 400
                // gives (400-300)/(500-300) = 0.5. Drags past 500 are capped at 1.
                alpht = 1.0f * (dragViewHeight - getHeaderOffset()) / (headerHeight-getHeaderOffset());
                if (alpht > 1f) {
                    alpht = 1f;
                }
            }
            blurTarget.setAlpha(alpht);
            backgroundLayer.setAlpha(alpht);
            // The content layer fades out by the same amount that the background fades in, so
            // their alphas always add up to 1.
            contentLayer.setAlpha(1-alpht);
        } else {
            PlayerUtils.setViewsVisible(false, new View[]{backgroundLayer});
            blurTarget.setAlpha(0f);
            backgroundLayer.setAlpha(0f);
            contentLayer.setAlpha(1f);
        }

        // The blurred background moves up with the drag but never by more than the offset. For
        // example, a drag of 400 with an offset of 300 gives a translation of -300.
        int translationY = -Math.min(dragViewHeight,getHeaderOffset());
        if(DebugLog.enabled){
            DebugLog.log("stickyheader","onStickyLayoutOnScroll "+dragViewHeight+",headHeight = "+headerHeight+",translationY = "+translationY+",alpht = "+alpht);
        }

        blurTarget.setTranslationY(translationY);
    }

    /** 背景图最大位移，首次使用时计算 */
    protected int maxTranslateY;

    /**
     * The offset is cached only once it is positive. Before layout the measured height is 0, which
     * gives 0, so the value is computed again on the next call.
     */
    protected int getHeaderOffset(){
        if(maxTranslateY>0){
            return maxTranslateY;
        }else {
            // For example, a 400 px tall blurTarget with a 60 px status bar gives 340; a negative
            // result is clamped to 0.
            maxTranslateY =  blurTarget.getMeasuredHeight()-DisplayUtils.getStatusBarHeight() ;
            if(maxTranslateY<0){
                maxTranslateY = 0;
            }
        }
        return maxTranslateY;
    }

    public void handleClick(View v) {
        // While the comment panel is visible, any click only hides the panel and no other action
        // runs.
        if (commentPanel != null && commentPanel.isPanelVisible()) {
            commentPanel.onPanelHidden();
            return;
        }
        switch (v.getId()) {
            case R.id.z3://关闭整个页面
                fragment.finish();
                break;
            // The share container and the action view both lead to the comment input, but the
            // action view does so only while the header is expanded (see onCloseClick).
            case R.id.ify://点击头部背景，打开评论输入
            case R.id.ifl:
                onCloseClick(v);
                break;

            //歌单
            case R.id.ift:
                onAddToPlaylistClick(v);
                break;
            //分享
            case R.id.ig5:
                onShareClick(v);
                break;
            //下载
            case R.id.ifq:
                onDownloadClick(v);
                break;
            //收藏
            case R.id.ifo:
                onFavoriteClick(v);
                break;
            //更多
            case R.id.ifu:
                onMoreClick(v);
                break;
            //收藏按钮添加动画
            case R.id.ifn:
                // Clicks on the container also play the scale animation before the shared favorite
                // logic runs; clicks on the button itself skip the animation.
                favoriteButton.playAnimation();
                onFavoriteClick(v);
                break;

            default:
                break;
        }

    }

    /**
     * Despite its name, this method opens the comment input. A click on ifl is ignored while the
     * header is collapsed, and any other view opens the input unconditionally.
     */
    protected void onCloseClick(View v) {
        if (v.getId() == R.id.ifl) {
            if (!isHeaderCollapsed) {//header展开才响应弹出输评论机
                openCommentInput();
            }
        }else {
            openCommentInput();

        }
    }

    /**
     * 获取当前的歌曲信息，并设置来源
     */
    @Override
    protected KGMusic getCurrentSong() {
        // The returned song object itself gets this page's source label on every call, so each
        // later download, share or favorite carries it.
        KGMusic currentSong = super.getCurrentSong();
        if (currentSong != null) {
            currentSong.setFrom("新歌评论运营页");
        }
        return currentSong;
    }

    /** 分享 */
    protected void onShareClick(View v) {
        // The share event is reported before the zone-access check and the song check, so it is
        // counted even when sharing stops there. Unlike the other actions, sharing is not blocked
        // while the header is collapsed.
        StatisticsReporter.report(new StatisticsEvent(v.getContext(), EasyTraceKeys.NEW_SONG_COMMENT_SHARE).setFo("新歌评论运营页"));
        if (!MusicZoneUtils.checkZoneAccess(v.getContext(), true))
            return;

        KGMusic music = getCurrentSong();
        if(music == null)
            return;
        //转化为分享实体类
        ShareSong ksInfo = ShareSong.fromKGMusic(music);
        ksInfo.shareUrl = "13";
        ksInfo.shareImageUrl = "1";
        Initiator initiator = Initiator.create(fragment.getPageKey());
        ShareUtils.share(fragment.getActivity(), initiator, ksInfo);
    }
    /** 下载 */
    protected void onDownloadClick(View v) {
        // Download, favorite, more and playlist all ignore clicks while the header is collapsed.
        // Each then reports its event, checks zone access and requires a loaded song, in that
        // order.
        if(isHeaderCollapsed)
            return;

        StatisticsReporter.report(new StatisticsEvent(v.getContext(), EasyTraceKeys.NEW_SONG_COMMENT_DOWNLOAD).setFo("新歌评论运营页"));
        if (!MusicZoneUtils.checkZoneAccess(v.getContext(), true))
            return;

        KGMusic music = getCurrentSong();
        if(music == null)
            return;

        String path = DownloadPaths.getDownloadPath("/mixes/down_c/default/");
        // The source type is set on the shared song object before it is handed to the download
        // selector.
        music.setSourceType(10006);
        //声明下载痕迹收集对象
        DownloadTraceModel traceModel = new DownloadTraceModel();
        //传入下载痕迹收集对象
        traceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);//下载方式
        traceModel.setMediaType("单曲");//资源类型
        traceModel.setExtraInfo("下载弹窗");//额外信息
        traceModel.setItemType(1);//资源序号
        traceModel.setObjectName(music.getHash());//资源名称
        // The trace model travels with the download request; the object name is the song's hash.
        fragment.downloadMusicWithSelector(music,path,false,traceModel);
    }
    /** 收藏 */
    protected void onFavoriteClick(View v) {
        if(isHeaderCollapsed)
            return;

        StatisticsReporter.report(new StatisticsEvent(v.getContext(), EasyTraceKeys.NEW_SONG_COMMENT_FAVORITE).setFo("新歌评论运营页"));
        if (!MusicZoneUtils.checkZoneAccess(v.getContext(), true))
            return;

        KGMusic music = getCurrentSong();
        if(music == null)
            return;

        // The favorite state is not updated here; the favorite indicator is refreshed only through
        // updateFavoriteState, for example when the receiver handles one of its cloud-music
        // broadcasts.
        FavTagHelper.getInstance().addToFavorite(fragment.getPageKey(), music, uniqueKey, fragment.getContext().getMusicFeesDelegate());
    }
    /** 更多 */
    protected void onMoreClick(View v) {
        if(isHeaderCollapsed)
            return;

        StatisticsReporter.report(new StatisticsEvent(v.getContext(), EasyTraceKeys.NEW_SONG_COMMENT_MORE).setFo("新歌评论运营页"));
        if (!MusicZoneUtils.checkZoneAccess(v.getContext(), true))
            return;

        KGMusic music = getCurrentSong();
        if(music == null)
            return;

        // A confirmation dialog offers further actions for the current song.
        ConfirmDialogHelper.showKGMusicConfirmFile(music, fragment);
    }
    /** 歌单 */
    protected void onAddToPlaylistClick(View v) {
        if(isHeaderCollapsed)
            return;

        StatisticsReporter.report(new StatisticsEvent(v.getContext(), EasyTraceKeys.NEW_SONG_COMMENT_ADD_TO_PLAYLIST).setFo("新歌评论运营页"));
        if (!MusicZoneUtils.checkZoneAccess(v.getContext(), true))
            return;

        KGMusic music = getCurrentSong();
        if(music == null)
            return;

        // The song is recorded with SearchPlayManager under the fragment's class name before the
        // add-to-playlist flow starts, with -1L as the list argument.
        SearchPlayManager.getInstance().add(new SearchPlayManager.SearchPlayItem(fragment.getClass().getName(), music));
        Initiator initiator = Initiator.create(fragment.getPageKey());
        KGSystemUtil.addToPlayList(fragment.getContext(), initiator, music, -1L, uniqueKey);
    }

    @Override
    public void release() {
        // The parent releases its resources first, and then the receiver registered in the
        // constructor is unregistered.
        super.release();
        if(actionReceiver!=null){
            BroadcastHelper.unregisterReceiver(actionReceiver);
        }
    }

    /**
     * The receiver holds the header only through a weak reference, so it does not keep the header
     * alive; after collection, broadcasts are ignored.
     */
    private static class HeaderActionReceiver extends BroadcastReceiver {

        WeakReference<NewSongCommentHeader> ownerRef;

        public HeaderActionReceiver(NewSongCommentHeader owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no intent, no action or a collected owner are dropped without
            // effect.
            if (ownerRef == null) return;
            NewSongCommentHeader owner = ownerRef.get();
            if (intent == null || intent.getAction() == null || owner == null)
                return;

            switch (intent.getAction()) {
                //notify collect
                case "com.zaltatro.android.user_logout":
                case "com.zaltatro.android.user_login_success":
                case "android.intent.action.cloudmusic.success":
                case "com.zaltatro.android.cloud_music_delete_success":
                case "android.intent.action.cloudmusic.modify.success":
                    // Login, logout and the cloud-music broadcasts all recompute the favorite icon
                    // and label.
                    owner.updateFavoriteState();
                    break;


                //notify download
                case "com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH":
                case "com.zaltatro.android.action.download_complete":
                case "com.zaltatro.android.action.local_audio_change":
                    // Download and local-audio broadcasts recompute the download icon, and that
                    // update is posted to the UI thread.
                    owner.updateDownloadState();
                    break;
            }
        }
    }


    @Override
    public void applyThemeColor() {
        // The view is invalidated so that the new tint is redrawn immediately.
        favoriteButton.setNotFavDrawableColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        favoriteButton.invalidate();
    }

    @Override
    public void onClick(View v) {
        try {
            // Any error from data collection is swallowed, so click handling always proceeds.
            DataCollector.getInstance().collect(v);
        } catch (Throwable e) {

        }
        handleClick(v);
    }
}
