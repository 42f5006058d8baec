/*
 * Builds the header of a playlist detail page on top of the SpecialDetailFragment it is given. The
 * constructor measures sizes, inflates the header view, wires three scroll faders and registers on
 * EventBus; release() undoes the registration and drops bitmaps. Cover loading runs through Glide
 * into coverBitmap, which goes with blurredBitmap to SpecialHeaderBitmapLoader, and its listener
 * callbacks paint the header, the title bar and the background view. Favourite state, favCount and
 * commentCount are fields shared by the server data callback, the Rx favourite query and the
 * EventBus handlers, all of which redraw the same buttons. A list of other playlists can be
 * requested once; it grows headerHeight, which then resets the fader ranges and the scroll limit.
 */
package com.zaltatro.android.netmusic.bills.special.superior.ui.header;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.event.CommentInfo;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.TrackInfo;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.common.widget.fade.effect.CoverFadeEffect;
import com.zaltatro.android.common.widget.fade.effect.TitleFadeEffect;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.comment.model.CommentCount;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.superior.action.SpecialTraceReporter;
import com.zaltatro.android.netmusic.bills.special.superior.dialog.ImageSaver;
import com.zaltatro.android.netmusic.bills.special.superior.entity.OtherPlaylist;
import com.zaltatro.android.netmusic.bills.special.superior.model.CollectUserEvent;
import com.zaltatro.android.netmusic.bills.special.superior.model.ListItemInfo;
import com.zaltatro.android.netmusic.bills.special.superior.model.SpecialFilter;
import com.zaltatro.android.netmusic.bills.special.superior.model.SpecialParams;
import com.zaltatro.android.netmusic.bills.special.superior.manager.OtherPlaylistLoader;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialDetailDataLoader;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.android.netmusic.bills.special.superior.ui.SpecialDetailSongDelegate;
import com.zaltatro.android.netmusic.bills.special.superior.widget.OtherSpecialListLayout;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialFunctionTextView;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialUserInfoLayout;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.discovery.flow.zone.ZoneArticleUtils;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.interpolator.EaseInterpolator2;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.android.userCenter.event.UserCenterEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EditTextUtils;
import com.zaltatro.common.utils.SortUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.RecentPlaylistManager;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.service.PlayInfoFactory;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SpecialDetailHeader implements View.OnClickListener, TitleDelegate.TitleBarCallback, SpecialHeaderBitmapLoader.HeaderBitmapListener, OtherPlaylistLoader.OtherPlaylistListener {
    /**
     * Created at the end of findViews with the fragment and the header view; bindPlaylistInfo asks
     * it for a banner each time the playlist info is bound.
     */
    private BannerHeaderHolder infoBlock;
    /**
     * Top margin of the content view in pixels; initDimensions adds the status bar height, so a 40
     * px dimension and a 60 px status bar give 100.
     */
    private int headerMarginTop;
    /**
     * The cover now shown, from Glide, a drawable resource or the default art. It feeds the header
     * bitmap loader and the info dialog, and releaseBitmaps only drops the reference without
     * recycling it.
     */
    protected Bitmap coverBitmap;
    /**
     * Holds the middle bitmap last delivered by onHeaderBitmapsReady, usable or not.
     */
    protected Bitmap blurBitmap;
    private Drawable unfavoriteIcon;
    private Drawable favoriteIcon;
    private SpecialFunctionTextView favButton;
    private Drawable downloadIcon;
    private Drawable commentIcon;
    private Drawable shareIcon;
    private SpecialFunctionTextView shareButton;
    /**
     * Starts as 54 in dp in the constructor and is turned into pixels once by initDimensions; a
     * second initDimensions call would convert the pixel value again.
     */
    private int collapsedHeight;
    /**
     * Whether the playlist counts as collected. onDataUpdated sets it from the server result and
     * each loadFavorite run recomputes it; it picks the icon and label of favButton.
     */
    private boolean favorited;
    protected SpecialDetailFragment detailFragment;
    private View contentView;
    /**
     * Passed to the info dialog only when that dialog is first built; onEditDisabled is the only
     * place that changes it, always to false.
     */
    private boolean isEditable;
    private TextView playCountText;
    private View playCountLayout;
    private View playCountIcon;
    private View maskView;
    private View rootView;
    protected int statusBarHeight;
    /**
     * Full header height in pixels including the status bar. Showing or collapsing the
     * other-playlist list adds or subtracts that list's height, and every fader range is
     * headerHeight minus statusBarHeight.
     */
    protected int headerHeight;
    protected ImageView headerBackground;
    protected int userInfoBarHeight;
    /**
     * Blurred backdrop. loadCover clears it before each URL load, the empty-playlist branch sets a
     * flat colour bitmap, and onHeaderBitmapsReady replaces it with the loader's result. It is the
     * only bitmap releaseBitmaps recycles.
     */
    protected Bitmap blurredBitmap;
    private View headerView;
    private ScrollFadeController coverFader;
    protected ScrollFadeController titleFader;
    /**
     * Fades the background view given through setBackgroundView; its offset only moves while the
     * skin is pro and blur is enabled.
     */
    protected ScrollFadeController bottomFader;
    /**
     * When set, the next favourite query that finds the playlist not collected, with songs
     * present, opens the collect panel once and clears the flag.
     */
    private boolean pendingFavTip;
    private SpecialFunctionTextView downloadButton;
    /**
     * With an empty cover URL, default art is drawn only when this is set; otherwise loadCover
     * returns and the current image stays.
     */
    private boolean showDefaultCover;
    /**
     * Forces the fixed default cover in place of any URL, and also makes isPlaylistBlocked true,
     * which stops the info dialog and hides the description.
     */
    private boolean useDefaultCover;
    private ImageView coverImage;
    private View coverContainer;
    /**
     * 数据加载
     **/
    private OtherPlaylistLoader favoriteHelper;
    private SpecialUserInfoLayout userInfoLayout;
    private TextView titleText;
    private TextView descText;
    protected ImageSaver infoDialog;
    /**
     * 缓存上一次加载成功的图片 url
     **/
    private String lastCoverUrl;
    private View backgroundView;
    /**
     * Set after an empty URL, a forced default cover or a Glide failure, and cleared by a good
     * Glide load; showInfoDialog passes it to isPlaylistBlocked, where it only gates the last name
     * rule.
     */
    private boolean imageLoadFailed;

    private OtherSpecialListLayout otherListLayout;
    /**
     * Header height before an immediate expand, kept until the next global layout pass; -1 means
     * no layout check is pending.
     */
    private int savedHeight = -1;
    private KtvScrollableLayout scrollLayout;
    protected int screenHeight;
    private SpecialFunctionTextView commentButton;
    private PlaylistTagView tagView;
    /**
     * Last comment count shown; the delete event decrements it in place, so it can fall below
     * zero, which shows the plain label.
     */
    private long commentCount;
    private ViewTreeObserverRegister layoutObserver;
    /**
     * Collect count drawn on favButton. The server result, the collect-user event and setFavCount
     * overwrite it, and loadFavorite with loadFavInfo moves it by one.
     */
    private long favCount = 0L;
    /**
     * Guards loadCoverOnce so the playlist's own cover URL is retried at most once after a Glide
     * failure.
     */
    private boolean infoLoaded = false;
    private ImageView specialTagIcon;
    private boolean created;
    // 是否已请求过其他歌单
    private boolean submitted;

    /**
     * 头图布局助手
     **/
    private SpecialHeaderBitmapLoader headerLayoutHelper;
    // 收藏歌单的用户列表
    private ArrayList<SpecialCollectUserModel> collectUsers;

    //歌单收藏的行为源监听用
    private static String favSourceTag = "special_fav_from_head";

    /**
     * Setting true shows the fixed default art at once, and later loadCover calls keep to it
     * instead of any URL. Setting false changes no image by itself.
     */
    public void setUseDefaultCover(boolean useDefaultCover) {
        this.useDefaultCover = useDefaultCover;
        if (this.useDefaultCover) {
            coverImage.setImageResource(R.drawable.f04);
        }
    }

    public void setShowDefaultCover(boolean isShowDefaultCover) {
        this.showDefaultCover = isShowDefaultCover;
    }

    /**
     * 绑定EventBus
     */
    private void registerEventBus() {
        // Joined last in the constructor, after views and faders exist, so the onEventMainThread
        // handlers below always find their views; release leaves the bus again.
        EventBus.getDefault().register(this);
    }

    public void setScrollLayout(KtvScrollableLayout scrollLayout) {
        this.scrollLayout = scrollLayout;
    }

    /**
     * The order matters: initDimensions fills headerHeight and headerMarginTop that findViews uses
     * to size the header, findViews creates the headerView that initFaders searches, and the bus
     * is joined only once all of that is ready.
     */
    public SpecialDetailHeader(SpecialDetailFragment fragment) {
        this.collapsedHeight = 54;
        this.coverFader = new ScrollFadeController();
        this.titleFader = new ScrollFadeController();
        this.pendingFavTip = false;
        this.useDefaultCover = false;
        this.showDefaultCover = false;
        this.detailFragment = fragment;
        this.created = false;
        this.initDimensions();
        this.findViews();
        this.initFaders();
        registerEventBus();
    }

    protected void initDimensions() {
        this.statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        this.screenHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
        this.userInfoBarHeight = getContext().getResources().getDimensionPixelOffset(com.zaltatro.common.R.dimen.kg_special_user_info_bar_height);
        // collapsedHeight holds 54 here and becomes pixels, e.g. 162 px on a screen with density
        // 3.
        this.collapsedHeight = DisplayUtils.dp2px(KGCommonApplication.getContext(), (float) this.collapsedHeight);
        this.headerMarginTop = getContext().getResources()
                .getDimensionPixelOffset(com.zaltatro.common.R.dimen.kg_special_header_content_margin_top_without_title);
        // Example: a 700 px dimension and a 60 px status bar give a headerHeight of 760, so every
        // fader range is 700.
        this.headerHeight = getContext().getResources()
                .getDimensionPixelOffset(com.zaltatro.common.R.dimen.kg_special_header_height_without_title) + this.statusBarHeight;
        this.headerMarginTop += this.statusBarHeight;
        // The loader gets three heights: the user info bar as bottom, the full header as top and
        // the status bar as middle; refreshOtherListLayout sets them again after the header height
        // changes.
        this.headerLayoutHelper = new SpecialHeaderBitmapLoader(this.getContext(), this);
        this.headerLayoutHelper.setBottomHeight(this.userInfoBarHeight);
        this.headerLayoutHelper.setTopHeight(this.headerHeight);
        this.headerLayoutHelper.setMiddleHeight(statusBarHeight);
        this.favoriteHelper = new OtherPlaylistLoader(this);
    }

    /**
     * Also replaces userInfoBarHeight with the given height, which the bitmap loader only receives
     * at the next refreshOtherListLayout.
     */
    public void setBackgroundView(View view, int height) {
        this.backgroundView = view;
        this.userInfoBarHeight = height;
        if (this.bottomFader != null) {
            this.bottomFader.setBackground(view);
        }

    }

    /**
     * Leaves EventBus first so no event handler reaches the views nulled below. The blurred bitmap
     * is recycled, a pending layout observer is destroyed, and the other-list layout has
     * clearExposure called when it exists.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        this.coverImage = null;
        this.commentIcon = null;
        this.downloadIcon = null;
        this.unfavoriteIcon = null;
        this.favoriteIcon = null;
        this.releaseBitmaps();
        if (layoutObserver != null) {
            layoutObserver.destroy();
            layoutObserver = null;
        }
        if (otherListLayout != null) {
            otherListLayout.clearExposure();
        }
    }

    public void setFavCount(long favCount) {
        this.favCount = favCount;
    }

    /**
     * Null and already recycled bitmaps are skipped, so a second call on the same bitmap does
     * nothing.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

    }

    protected void findViews() {
        this.rootView = this.detailFragment.findViewById(R.id.jes);
        // Colour 0 makes the root view's background transparent.
        this.rootView.setBackgroundColor(0);
        // Inflated with no parent, so it is not attached here; getHeaderView hands it to the page,
        // and its layout params are set explicitly below.
        this.headerView = this.detailFragment.getLayoutInflater().inflate(R.layout.bck, null);
        this.contentView = this.headerView.findViewById(R.id.jeu);
        this.specialTagIcon = (ImageView) this.findViewById(R.id.jdy);
        this.headerBackground = (ImageView) this.findViewById(R.id.dpb);
        this.coverContainer = this.findViewById(R.id.iwz);
        this.coverImage = (ImageView) this.findViewById(R.id.jd9);
        this.playCountText = (TextView) this.findViewById(R.id.jda);
        this.playCountLayout = this.findViewById(R.id.jd_);
        this.playCountIcon = this.findViewById(R.id.gm3);
        this.tagView = (PlaylistTagView) this.findViewById(R.id.gdz);
        this.tagView.applyLargeBlueStyle();
        this.userInfoLayout = (SpecialUserInfoLayout) this.findViewById(R.id.fk3);
        this.titleText = (TextView) this.findViewById(R.id.eq4);
        this.descText = (TextView) this.findViewById(R.id.jey);
        this.maskView = this.findViewById(R.id.jez);
        this.shareButton = (SpecialFunctionTextView) this.findViewById(R.id.jf0);
        this.commentButton = (SpecialFunctionTextView) this.findViewById(R.id.jf2);
        this.downloadButton = (SpecialFunctionTextView) this.findViewById(R.id.jf1);
        this.favButton = (SpecialFunctionTextView) this.findViewById(R.id.jf3);
        this.titleText.setOnClickListener(this);
        this.headerView.setOnClickListener(this);
        this.coverContainer.setOnClickListener(this);
        this.descText.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.commentButton.setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
        this.favButton.setOnClickListener(this);
        this.commentIcon = getContext().getResources().getDrawable(R.drawable.etm);
        this.downloadIcon = getContext().getResources().getDrawable(R.drawable.eto);
        this.shareIcon = getContext().getResources().getDrawable(R.drawable.ets);
        this.favoriteIcon = getContext().getResources().getDrawable(R.drawable.etq);
        this.unfavoriteIcon = getContext().getResources().getDrawable(R.drawable.ett);
        this.commentButton.setImageDrawable(this.commentIcon);
        this.downloadButton.setImageDrawable(this.downloadIcon);
        this.shareButton.setImageDrawable(this.shareIcon);
        this.favButton.setImageDrawable(this.unfavoriteIcon);
        this.commentButton.setText("评论");
        this.downloadButton.setText("下载");
        this.shareButton.setText("分享");
        this.favButton.setText("收藏");
        // All four action buttons start disabled behind a 0.3 alpha mask; enableActions lifts the
        // mask and enables them once server user info arrives with status 1.
        this.maskView.setAlpha(0.3F);
        this.downloadButton.setEnabled(false);
        this.commentButton.setEnabled(false);
        this.favButton.setEnabled(false);
        this.shareButton.setEnabled(false);
        // The header is MATCH_PARENT wide and exactly headerHeight tall; expandOtherList and
        // animateOtherList rewrite this height later.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.headerHeight);
        this.headerView.setLayoutParams(params);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.contentView.getLayoutParams();
        layoutParams.topMargin = headerMarginTop;
        contentView.setLayoutParams(layoutParams);

        coverImage.setImageResource(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon);
        this.infoBlock = new BannerHeaderHolder(this.detailFragment, headerView);
        // Same skin choice as updateSkin, so both must change together.
        if (SkinUtils.isSkinPro()) {
            headerBackground.setImageResource(R.color.a44);
        } else {
            headerBackground.setImageResource(com.zaltatro.common.R.drawable.special_playlist_head_bg);
        }
    }

    /**
     * All three faders share the range headerHeight minus statusBarHeight; the cover fader acts on
     * the content view, the title fader on the title bar view, and the bottom fader gets its view
     * through setBackgroundView.
     */
    protected void initFaders() {
        View target = this.findViewById(R.id.jeu);
        this.coverFader.setRange(this.headerHeight - this.statusBarHeight);
        this.coverFader.setTarget(target);
        this.coverFader.addEffect(new CoverFadeEffect());
        this.titleFader.setRange(this.headerHeight - this.statusBarHeight);
        this.titleFader.addEffect(new TitleFadeEffect());
        this.titleFader.setBackground(this.detailFragment.getTitleDelegate().getTitleBarView());
        this.bottomFader = new ScrollFadeController();
        this.bottomFader.setRange(this.headerHeight - this.statusBarHeight);
        this.bottomFader.addEffect(new TitleFadeEffect());
    }

    /**
     * A negative offset pins the cover and title faders to the full range, e.g. 700 for a 760 px
     * header and a 60 px status bar, while a non-negative one is passed through. The bottom fader
     * receives the raw offset, negative included, and only under skin pro with blur.
     */
    public void setScrollOffset(int offset) {
        if (offset >= 0) {
            this.coverFader.setOffset(offset);
            this.titleFader.setOffset(offset);
        } else {
            this.coverFader.setOffset(this.headerHeight - this.statusBarHeight);
            this.titleFader.setOffset(this.headerHeight - this.statusBarHeight);
        }

        if (SkinUtils.isSkinPro() && PreferenceManager2.getInstance().isBlurEnabled()) {
            this.bottomFader.setOffset(offset);
        }

    }

    /**
     * Returns the fragment's presenter, or null when there is none; the instanceof test is false
     * only when detailFragment is null, and short-circuiting then skips the presenter call.
     */
    public SpecialDetailSongDelegate getHeaderListener() {
        return this.detailFragment instanceof SpecialDetailFragment && this.detailFragment.getDetailPresenter() != null ? this.detailFragment.getDetailPresenter() : null;
    }

    /**
     * Same as loadFavorite with fromAuto false.
     */
    public void refreshFavorite(final boolean loadFavInfo, final boolean oldFavorite) {
        loadFavorite(loadFavInfo, oldFavorite, false);
    }

    /**
     * Runs queryFavCount on the io scheduler and finishes on the main thread. The count becomes
     * the fragment's playlist song count, then favorited is recomputed: a valid user plus remote
     * songs, oldFavorite or ownership means collected. loadFavInfo moves favCount by one in that
     * direction, e.g. 5 becomes 6 on collect and 4 on uncollect. Errors reach an empty handler and
     * leave the header unchanged.
     */
    public void loadFavorite(final boolean loadFavInfo, final boolean oldFavorite, final boolean fromAuto) {
        rx.Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        return queryFavCount();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        Integer count = (Integer) o;
                        detailFragment.setPlaylistSongCount(count.intValue());
                        // The button is first drawn from the previous favorited value; its icon
                        // and label are redrawn below once the new state is known.
                        updateFavButton(!SpecialDetailHeader.this.isOwnPlaylist() || detailFragment.isSongsEditable(),
                                SpecialDetailHeader.this.favorited || SpecialDetailHeader.this.isOwnPlaylist());
                        boolean link = UserPrefs.hasValidUser() && (detailFragment.getRemoteSongCount() > 0 || oldFavorite || SpecialDetailHeader.this.isOwnPlaylist());
                        if (link) {
                            if (loadFavInfo) {
                                SpecialDetailHeader.this.favCount += 1L;
                            }

                            SpecialDetailHeader.this.favorited = true;
                        } else {
                            if (loadFavInfo) {
                                SpecialDetailHeader.this.favCount -= 1L;
                            }

                            SpecialDetailHeader.this.favorited = false;
                            // Only the not-collected branch may open the pending collect panel.
                            showPendingFavTip();
                        }

                        // Zero or a negative count gives an empty count text.
                        String favCountTxt = SpecialDetailHeader.this.favCount > 0L ? PlaylistActions.formatCountWan(SpecialDetailHeader.this.favCount) : "";
                        String tip = SpecialDetailHeader.this.favorited ? "已收藏" : "收藏";
                        favButton.setImageDrawable(favorited ? SpecialDetailHeader.this.favoriteIcon : SpecialDetailHeader.this.unfavoriteIcon);
                        favButton.setText(tip);
                        // The label carries the count only when not collected and favCount is
                        // positive; otherwise the plain tip set just above stays.
                        favButton.setText(!favorited && favCount > 0L ? SpecialDetailHeader.this.getContext().getString(com.zaltatro.common.R.string.kg_playlist_fav_count_new, new Object[]{favCountTxt}) : tip);
                        // The fragment learns the new count and, with fromAuto and ownership,
                        // updates its download state.
                        detailFragment.onCollectChanged(favCount);
                        detailFragment.updateDownloadState(favorited, fromAuto, isOwnPlaylist());
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object throwable) {

                    }
                });
    }


    /**
     * fromAuto is true and oldFavorite false, so only a valid user with remote songs, or
     * ownership, keeps the playlist collected.
     */
    public void refreshFavoriteSilently(boolean loadFav) {
        loadFavorite(loadFav, false, true);
    }

    /**
     * Does nothing for a null or empty song list, or when a valid user already has remote songs;
     * otherwise opens the collect panel once if pendingFavTip was set, consuming the flag.
     */
    public void showPendingFavTip() {
        List<KGMusicForUI> songs = detailFragment.getSongList();

        if (songs != null && songs.size() >= 1) {
            if (UserPrefs.hasValidUser() && detailFragment.getRemoteSongCount() > 0) {
                return;
            }

            if (pendingFavTip) {
                pendingFavTip = false;
                openCollectPanel(favButton);
            }
        }
    }

    /**
     * Picks one of three database counts by list type value and title; when that yields zero it
     * falls back to counting by getCount2, logging any exception and keeping zero. It runs on the
     * io thread from loadFavorite.
     */
    private int queryFavCount() {
        int songsCount;
        if (this.detailFragment.getPlaylist() != null && this.detailFragment.getListTypeValue() == 3) {
            songsCount = KGPlayListDao.countPlaylistsBySpecialId(this.detailFragment.getPlaylist().getListId());
        } else if (this.detailFragment.getListTypeValue() == 5 && !TextUtils.isEmpty(this.detailFragment.getTitle())) {
            // An unknown id gives a null playlist, which counts as zero and so also reaches the
            // fallback.
            Playlist playlist = KGPlayListDao.getByGlobalCollectionId(this.detailFragment.getTitle());
            songsCount = playlist != null ? playlist.getSongCount() : 0;
        } else {
            songsCount = KGPlayListDao.countNetPlaylist(this.detailFragment.getFavCount(), this.detailFragment.getPlaylistId(), 2, this.detailFragment.getListTypeValue());
        }

        if (songsCount == 0) {
            try {
                songsCount = KGPlayListDao.countPlaylistsBySpecialId(this.detailFragment.getCount2());
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }

        return songsCount;
    }

    /**
     * Sets the header title from getSpecialKey and the title bar to a fixed label; without a sized
     * cover URL the header is redrawn from the bitmaps already held.
     */
    public void updateTitle() {
        this.titleText.setText(detailFragment.getSpecialKey());
        this.detailFragment.getTitleDelegate().setTitle((CharSequence) "歌单");
        String url = DisplayUtils.getSizedImageUrl(this.getContext(), detailFragment.getCoverUrl(), 1, false);
        if (!StringUtils.isEmpty(url)) {
            this.loadCover(url);
        } else {
            this.applyHeaderImages();
        }
    }

    public void bindPlaylistInfo() {
        this.titleText.setVisibility(View.VISIBLE);

        this.titleText.setText(this.detailFragment.getSpecialKey());
        // The title bar shows the playlist name only past half the scroll range, e.g. scrollY 400
        // against a range of 700, whose half is 350.
        if (this.titleFader.getScrollY() > this.getHalfScroll()) {
            this.detailFragment.getTitleDelegate().setTitle((CharSequence) this.detailFragment.getSpecialKey());
        }

        Playlist playlist = this.detailFragment.getPlaylist();
        if (playlist != null) {
            // A pay-block template shows the special tag icon and skips the tag view; otherwise a
            // tag of level two or more gets the blue style, else a gold tag the gold style, and
            // when neither holds the tag view's visibility is left as it was.
            if (MusicFeeUtils.isPayBlockTplEnabled(playlist.getSpecial_tag())) {
                PlayerUtils.showViews(new View[]{this.specialTagIcon});
            } else {
                PlayerUtils.hideViews(new View[]{this.specialTagIcon});
                if (playlist.isTagged() && playlist.getTagLevel() >= 2) {
                    this.tagView.setVisibility(View.VISIBLE);
                    this.tagView.applyLargeBlueStyle();
                } else if (playlist.isGoldTagged()) {
                    this.tagView.setVisibility(View.VISIBLE);
                    this.tagView.applyLargeGoldStyle();
                }
            }
        }

        String url = DisplayUtils.getSizedImageUrl(this.getContext(), this.detailFragment.getCoverUrl(), 1, false);
        // Unlike updateTitle, an empty URL still goes into loadCover, whose empty branch decides
        // whether default art is drawn.
        this.loadCover(url);
        bindDescription();
        infoBlock.requestBanner();
    }

    /**
     * Called from the Glide failure path. The first call retries with the playlist's own URL when
     * it has a cover path; every later call does nothing, which stops repeated retries.
     */
    private void loadCoverOnce() {
        if (!this.infoLoaded) {
            this.infoLoaded = true;
            if (this.detailFragment.getPlaylist() != null && !StringUtils.isEmpty(this.detailFragment.getPlaylist().getCoverPath())) {
                this.loadCover(this.detailFragment.getPlaylist().getUrl(0));
            }

        }
    }

    /**
     * Three paths: a forced default cover, an empty URL that may draw default art, or a Glide load
     * whose listener installs the bitmap. Each path that changes the cover ends in
     * applyHeaderImages so the header bitmaps follow it.
     */
    private void loadCover(String coverUrl) {
        if (this.useDefaultCover) {
            this.imageLoadFailed = true;
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.f04);
            // Only a BitmapDrawable yields a bitmap; any other drawable leaves the header
            // unchanged.
            if (drawable instanceof BitmapDrawable) {
                this.coverBitmap = ((BitmapDrawable) drawable).getBitmap();
                this.applyHeaderImages();
            }

        } else {
            // Cleared so the loader builds the blur from the new cover, unless the empty-playlist
            // branch below sets a flat colour.
            blurredBitmap = null;
            if (StringUtils.isEmpty(coverUrl)) {
                imageLoadFailed = true;
                // Without showDefaultCover the previous image stays and only the failure flag is
                // set.
                if (!showDefaultCover) {
                    return;
                }
                // An empty playlist gets the no-song art and a 100 by 100 flat colour bitmap as
                // its blur; a non-empty one gets f07 and leaves the blur to the loader.
                if (detailFragment.getSongCount() <= 0) {
                    BitmapDrawable drawable = (BitmapDrawable) this.getContext().getResources()
                            .getDrawable(com.zaltatro.common.R.drawable.playlist_normal_icon_without_song_large);
                    coverBitmap = drawable.getBitmap();
                    blurredBitmap = BitmapUtils.createColorBitmap(Color.parseColor("#9badbd"), 100, 100);
                    coverImage.setImageBitmap(drawable.getBitmap());
                } else {
                    BitmapDrawable drawable = (BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.f07);
                    coverBitmap = drawable.getBitmap();
                    coverImage.setImageBitmap(drawable.getBitmap());
                }
                applyHeaderImages();
                return;
            }

            // Asks the loader to rebuild the header bitmaps with zero delay before the new image
            // arrives.
            this.resetScroll();
            // Example: if the last good URL ended in x.jpg and the new one also ends in x.jpg
            // under another size path, the last good URL is loaded instead.
            if (!TextUtils.isEmpty(this.lastCoverUrl)
                    && PlaylistActions.lastPathSegment(this.lastCoverUrl).equals(PlaylistActions.lastPathSegment(coverUrl))) {
                coverUrl = this.lastCoverUrl;
            }

            // Glide is tied to the fragment's lifecycle. The listener returns true in both paths,
            // so Glide's target never receives the bitmap and all display work happens in the
            // listener.
            com.bumptech.glide.Glide.with(detailFragment)
                    .load(coverUrl)
                    .asBitmap()
                    .listener(new com.bumptech.glide.request.RequestListener() {
                        @Override
                        public boolean onException(Exception exception, Object o, com.bumptech.glide.request.target.Target target, boolean b) {
                            return this.onLoadFailed(exception, (String) o, target, b);
                        }

                        @Override
                        public boolean onResourceReady(Object o, Object o1, com.bumptech.glide.request.target.Target target, boolean b, boolean b1) {
                            return this.onLoadReady((Bitmap) o, (String) o1, target, b, b1);
                        }

                        public boolean onLoadFailed(Exception e, String url, com.bumptech.glide.request.target.Target<Bitmap> target, boolean b) {
                            // After loadCoverOnce infoLoaded is always true, so the fallback image
                            // f07 is shown on every failure; only the first failure also starts a
                            // retry that may replace it.
                            loadCoverOnce();
                            if (SpecialDetailHeader.this.infoLoaded) {
                                SpecialDetailHeader.this.imageLoadFailed = true;
                                SpecialDetailHeader.this.coverImage.setImageResource(R.drawable.f07);
                            }

                            DebugLog.e(e);
                            return true;
                        }

                        public boolean onLoadReady(Bitmap bitmap, String url, com.bumptech.glide.request.target.Target<Bitmap> target, boolean b, boolean b1) {
                            // A null or recycled bitmap is ignored and the previous cover remains.
                            if (SpecialDetailHeader.this.isBitmapUsable(bitmap)) {
                                lastCoverUrl = url;
                                imageLoadFailed = false;
                                coverBitmap = bitmap;
                                coverImage.setImageBitmap(bitmap);
                                applyHeaderImages();
                                return true;
                            } else {
                                return true;
                            }
                        }
                    })
                    .into(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
    }

    public void redrawHeader() {
        this.applyHeaderImages();
    }

    protected boolean isBitmapUsable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Acts only on a showing dialog: it drops it and opens a fresh one, whose constructor picks up
     * the current cover, blur and edit flag.
     */
    public void dismissInfoDialog() {
        if (this.infoDialog != null && this.infoDialog.isShowing()) {
            this.infoDialog.dismiss();
            this.infoDialog = null;
            this.showInfoDialog();
        }

    }

    /**
     * Recycles only the blurred bitmap; the cover bitmap, which can be a resource drawable's or
     * Glide's, is only dereferenced.
     */
    private void releaseBitmaps() {
        this.recycleBitmap(this.blurredBitmap);
        this.coverBitmap = null;
        this.blurredBitmap = null;
    }

    /**
     * Results come back through the HeaderBitmapListener callbacks onHeaderBitmapsReady and
     * onDefaultHeaderReady below.
     */
    protected void applyHeaderImages() {
        this.headerLayoutHelper.loadHeaderBitmaps(this.coverBitmap, this.blurredBitmap);
    }

    private void resetScroll() {
        this.headerLayoutHelper.loadHeaderDelayed(0L);
    }

    public View getHeaderView() {
        return this.headerView;
    }

    /**
     * Header height minus status bar, e.g. 700 for 760 and 60; it follows every change of
     * headerHeight.
     */
    public int getScrollRange() {
        return this.headerHeight - this.statusBarHeight;
    }

    public int getHalfScroll() {
        return (this.headerHeight - this.statusBarHeight) / 2;
    }

    public Context getContext() {
        return detailFragment.getContext();
    }

    /**
     * Unchecked cast to the caller's type; returns null while headerView does not exist.
     */
    protected <T extends View> T findViewById(int id) {
        return this.headerView != null ? (T) this.headerView.findViewById(id) : null;
    }

    /**
     * A null result or null sections are skipped. User info counts only with status 1: it sets
     * favCount and favorited from the server, reruns the favourite query silently and enables the
     * buttons. A comment count below zero is ignored by refreshCommentCount.
     */
    public void onDataUpdated(SpecialDetailDataLoader.LoadResult result) {
        if (result != null) {
            // 用户信息
            if (result.userInfo != null) {
                if (result.userInfo.status == 1) {
                    long favCount = result.userInfo.total;
                    boolean isFavorited = result.userInfo.isCollected;
                    this.favCount = favCount;
                    this.favorited = isFavorited;
                    this.loadFavorite(false, isFavorited, true);
                    this.enableActions();
                    // Writes the count label now; the favourite query started above redraws the
                    // button again when it finishes.
                    this.updateFavCountText(favCount);
                }
            }

            // 评论信息
            if (result.commentEntity != null) {
                this.refreshCommentCount(result.commentEntity.count);
            }

            // 播放量数据
            if (result.userCenterInfo != null) {
                long count = result.userCenterInfo.times;
                this.playCountLayout.setVisibility(View.VISIBLE);
                // Zero or less shows 0 without the icon.
                if (count > 0) {
                    this.playCountIcon.setVisibility(View.VISIBLE);
                    this.playCountText.setText(CountFormatter.formatPlayCount(count));
                } else {
                    this.playCountIcon.setVisibility(View.GONE);
                    this.playCountText.setText("0");
                }

                // 供读屏使用的描述
                this.playCountText.setContentDescription("播放：" + this.playCountText.getText());
                postPlayCountEvent(count);
            }
        }
    }

    /**
     * The name prefers the playlist's global id, then the fragment title, then getCount2 as text;
     * e.g. with an empty global id and title abc the name is abc. The play count goes into
     * setSpecialId. getPlaylist must be non-null here.
     */
    private void postPlayCountEvent(long count) {
        String name = String.valueOf(this.detailFragment.getCount2());
        if (!TextUtils.isEmpty(detailFragment.getPlaylist().getGlobalId())) {
            name = detailFragment.getPlaylist().getGlobalId();
        } else if (!TextUtils.isEmpty(detailFragment.getTitle())) {
            name = detailFragment.getTitle();
        }
        long userId = detailFragment.getFavCount();
        EventBus.getDefault().post(new SpecialParams().setName(name).setUserId(userId).setSpecialId(count));
    }

    public void checkHeaderListener() {
        if (this.getHeaderListener() == null) {
            return;
        }
    }

    /**
     * Compares the third long parsed from the fragment title with the valid user id.
     */
    public boolean isOwnPlaylist() {
        return GlobalIdUtils.parseThirdLong(detailFragment.getTitle()) == UserPrefs.getValidUserId();
    }

    /**
     * The favourite button stays disabled for an own playlist unless its songs are editable, and
     * an own playlist is always drawn as collected.
     */
    public void enableActions() {
        this.maskView.setAlpha(1.0F);
        downloadButton.setEnabled(true);
        this.commentButton.setEnabled(true);
        shareButton.setEnabled(true);
        this.updateFavButton(!this.isOwnPlaylist() || detailFragment.isSongsEditable(), this.favorited || this.isOwnPlaylist());
    }

    /**
     * A disabled button is drawn at 0.3 alpha; the label is the plain tip without any count.
     */
    public void updateFavButton(boolean enable, boolean favorited) {
        this.favButton.setAlpha(enable ? 1.0F : 0.3F);
        this.favButton.setEnabled(enable);
        String tip = favorited ? "已收藏" : "收藏";
        this.favButton.setImageDrawable(favorited ? this.favoriteIcon : this.unfavoriteIcon);
        this.favButton.setText(tip);
    }

    /**
     * Each click is traced first. Title, cover and description open the info dialog, the two user
     * ids open the author's space, and the four action ids follow; the presenter hears of an
     * action click before jf0, jf1 and jf3 but not before jf2.
     */
    public void handleClick(View view) {
        this.traceClick(view.getId());
        switch (view.getId()) {
            case R.id.eq4:
            case R.id.iwz:
            case R.id.jey:
                this.showInfoDialog();
                return;
            case R.id.eq6:
            case R.id.jeq:
                this.openUserSpace();
                return;
            // jf0 is the view held in shareButton; it goes through onSongListClick to the
            // presenter.
            case R.id.jf0:
                if (this.detailFragment.getDetailPresenter() != null) {
                    this.detailFragment.getDetailPresenter().onHeaderActionClick();
                }

                this.onSongListClick(view);
                return;
            case R.id.jf1:
                if (this.detailFragment.getDetailPresenter() != null) {
                    this.detailFragment.getDetailPresenter().onHeaderActionClick();
                }

                this.downloadAll(view);
                return;
            // jf2 is the view held in commentButton and runs shareSpecial.
            case R.id.jf2:
                this.shareSpecial();
                return;
            case R.id.jf3:
                if (this.detailFragment.getDetailPresenter() != null) {
                    this.detailFragment.getDetailPresenter().onHeaderActionClick();
                }

                this.openCollectPanel(this.favButton);
                return;
            default:
        }
    }

    /**
     * Skips when the fragment already shows its info popup, when there is no playlist, or when
     * isPlaylistBlocked holds with the current failure flag. The dialog is built once, then reused
     * and refreshed before each show.
     */
    private void showInfoDialog() {
        if (!this.detailFragment.isInfoPopupShowing()) {
            if (this.detailFragment.getPlaylist() != null) {
                if (this.isPlaylistBlocked(this.imageLoadFailed)) {
                    return;
                }

                if (this.infoDialog == null) {
                    this.infoDialog = new ImageSaver(this.detailFragment, this.detailFragment.getPlaylist(), this.isEditable, this.coverBitmap, this.blurredBitmap);
                    if (this.useDefaultCover) {
                        this.infoDialog.setTitle(this.detailFragment.getSpecialKey());
                    }
                }

                this.infoDialog.refresh();
                this.infoDialog.show();
            }

        }
    }

    /**
     * Double taps within 500 ms are suppressed, and no network ends the call with nothing sent.
     * Every song is cast to KGMusic and tagged with source type 10008 before the download selector
     * opens. The download-click trace is sent whether or not the list had songs.
     */
    private void downloadAll(View search) {
        DisplayUtils.preventDoubleClick(search, 500);
        if (!DisplayUtils.isNetworkAvailable(this.getContext())) {
            return;
        }

        if (this.detailFragment.getSongList() != null && this.detailFragment.getSongList().size() > 0) {
            String saveFolder = DownloadPaths.getPath("/mixes/down_c/default/");
            int count = this.detailFragment.getSongList().size();
            KGMusic[] songs = new KGMusic[count];

            for (int i = 0; i < count; ++i) {
                // Each item is cast, so every list entry must be a KGMusic or a ClassCastException
                // is thrown.
                songs[i] = (KGMusic) this.detailFragment.getSongList().get(i);
                songs[i].setSourceType(10008);
            }

            DownloadTraceModel traceModel = new DownloadTraceModel();
            traceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.ALl);
            traceModel.setMediaType("歌单");
            traceModel.setExtraInfo("下载弹窗");
            traceModel.setItemType(count);
            traceModel.setChannel("歌单");
            traceModel.setObjectName(songs[0].getSongName());
            traceModel.setPlaylistName(String.valueOf(this.detailFragment.getCount2()));
            traceModel.setPlaylistId(this.detailFragment.getTitle());
            // The extra data is the playlist key only when more than one song is downloaded.
            traceModel.setExtraData(songs.length > 1 ? this.detailFragment.getSpecialKey() : "");
            if (this.detailFragment != null) {
                this.detailFragment.setTraceModel(traceModel);
            }

            this.detailFragment.downloadMusicWithSelector(songs, saveFolder, traceModel);
        } else {
            this.detailFragment.showToast("没有歌曲, 不能下载");
        }

        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.DOWNLOAD_CLICK).
                setSource(this.getSourcePath())
                .setFt("歌单")
                .setGlobalCollectionId(!TextUtils.isEmpty(this.detailFragment.getTitle()) ? this.detailFragment.getTitle() : String.valueOf(this.detailFragment.getCount2())));
    }

    /**
     * Needs a playlist. The global id falls back to the fragment title when empty, and the cover
     * URL is resized to 240 before the song-list comments page opens with the id from getFavCount.
     */
    private void shareSpecial() {
        if (this.detailFragment.getPlaylist() == null) {
            return;
        }

        String globalCollectionId = this.detailFragment.getPlaylist().getGlobalId();
        if (TextUtils.isEmpty(globalCollectionId)) {
            globalCollectionId = this.detailFragment.getTitle();
        }

        ZoneArticleUtils.openSongListCommentsWithUser(StringUtils.resizeUrl(detailFragment.getCoverUrl(), 240), detailFragment.getSpecialKey(),
                detailFragment.getCount2(), globalCollectionId, this.getSourcePath(), detailFragment.getFavCount());
        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.COMMENT_CLICK));
    }

    @Override
    public void onSongListClick(View view) {
        DisplayUtils.preventDoubleClick(view, 500);
        if (DisplayUtils.isNetworkAvailable(this.getContext())) {
            // A playlist with source type -1 and no songs, or a system playlist with no songs,
            // gets a toast; anything else is passed to the presenter. Without network nothing
            // happens.
            if (this.detailFragment.getPlaylist() != null && this.detailFragment.getPlaylist().getSourceType() == -1 && this.detailFragment.getSongList().size() <= 0) {
                this.detailFragment.showToast(R.string.d0p);
            } else if (SortUtils.isSystemPlaylist(this.detailFragment.getPlaylist()) && this.detailFragment.getSongList().size() <= 0) {
                this.detailFragment.showToast("歌单中还没有歌曲哦");
            } else {
                if (this.detailFragment.getDetailPresenter() != null) {
                    this.detailFragment.getDetailPresenter().handleClick(view);
                }

            }
        }
    }

    public void playAll(View view) {
        if (!NetworkChecker.isNetworkAvailable()) {
            NetworkChecker.showNetworkError(1001);
        } else {
            // In RANDOM play mode the start index comes from EditTextUtils.randomIndex with the
            // adapter count and current position; otherwise playback starts at 0.
            int startIndex = PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM ? EditTextUtils.randomIndex(this.detailFragment.getAdapter().getCount(), this.detailFragment.getPosition()) : 0;
            this.checkLoginAndPlay(startIndex, view, true);
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.PLAY_ALL_CLICK).setSource(this.getSourcePath()));
        }
    }

    /**
     * Playback starts only when the note animation ends; then the loading state is set and the
     * fragment's position moves to the start index.
     */
    private void checkLoginAndPlay(final int startIndex, View view, final boolean shufflePlay) {
        ActionSheetHelper.animateToPlayNoteOffset(this.getContext(), view, new ActionSheetHelper.ActionSheetCallback() {
            @Override
            public void onAnimationEnd() {
                detailFragment.setLoadingState(true);
                playMusic(startIndex, shufflePlay);
                detailFragment.setPosition(startIndex);
            }
        });
    }

    /**
     * Runs on a background executor. A trace failure for the first song is logged and does not
     * stop playback.
     */
    private void playMusic(final int startIndex, final boolean shufflePlay) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    KGMusic[] musics = new KGMusic[]{detailFragment.getAdapter().getSongAt(startIndex)};
                    MusicTraceTask.trace(PlayInfoFactory.create(musics[0].getHash(), "", 1));
                } catch (Exception e) {
                    DebugLog.e(e);
                }

                // The list is copied but its songs are shared, so the source type and name set
                // below also change the adapter's items.
                List songs = new ArrayList<>(detailFragment.getAdapter().getSongList());
                SettingPreferences.getInstance().setCurrentDiscoveryPlayList(detailFragment.getPlaylistId(), detailFragment.getFavCount());

                for (KGMusicForUI song : (List<KGMusicForUI>) songs) {
                    song.sourceType = 1013;
                    song.setSourceName(detailFragment.getSpecialKey());
                }

                Initiator initiator = Initiator.create(detailFragment.getPageKey()).setPath(detailFragment.getPagePath() + "#");
                // The start index is mapped through the adapter before playback, so it is an
                // adapter position, not a list index.
                PlaybackServiceUtil.playList(getContext().getApplicationContext(), songs,
                        detailFragment.getAdapter().mapPosition(startIndex), -3L, initiator, detailFragment.getContext().getMusicFeesDelegate(1),
                        shufflePlay);
                // Receives the number of songs queued.
                saveFavoriteRecord(songs.size());
            }
        });
    }

    /**
     * Packs the fragment's identifiers, name, resized cover and the queued song count into a
     * TrackInfo, stamps the current time and saves it with RecentPlaylistManager; a tagged
     * playlist also sets retry count 5. getPlaylist must be non-null here.
     */
    private void saveFavoriteRecord(int playPosition) {
        TrackInfo track = new TrackInfo();
        track.setChannels(detailFragment.getCount2());
        track.setFilePath(detailFragment.getSpecialKey());
        track.setSampleRate(2);
        track.setCodec(3);
        track.setArtistName(StringUtils.resizeUrl(detailFragment.getCoverUrl(), 240));
        track.setSequence(detailFragment.getPlaylistId());
        track.setLabel(detailFragment.getTitle());
        track.setModifiedTime(detailFragment.getFavCount());
        if (detailFragment.getPlaylist().isTagged()) {
            track.setRetryCount(5);
        }

        track.setHash(detailFragment.getOriginName());
        track.setDuration(UserPrefs.getValidUserId());
        track.setBitrate(playPosition);
        track.setStartTime(System.currentTimeMillis());
        track.setPriority(TrackInfo.FLAG_ONE);
        track.setStatus(detailFragment.getCount2());
        RecentPlaylistManager.savePlaylist(track, true);
    }

    /**
     * Opens the user centre with the id from getFavCount and the fragment's name and avatar. The
     * source path has the playlist key replaced by a fixed label, e.g. Home/My List with key My
     * List becomes Home/歌单.
     */
    protected void openUserSpace() {
        Bundle args = new Bundle();
        args.putLong("guest_user_id", this.detailFragment.getFavCount());
        args.putString("guest_nick_name", this.detailFragment.getOriginName());
        args.putString("guest_pic", this.detailFragment.getAvatarUrl());
        String channelTag = this.detailFragment.getSourcePath();
        if (this.detailFragment instanceof SpecialDetailFragment) {
            String sepcialKey = this.detailFragment.getSpecialKey();
            if (sepcialKey != null && channelTag.contains(sepcialKey)) {
                channelTag = channelTag.replace(sepcialKey, "歌单");
            }
        }

        args.putString("user_info_source_page", channelTag);
        args.putInt("extra_ucenter_jump_tab", 1);
        args.putInt("source", 16);
        args.putInt("extra_from_source", 16);
        NavigationUtils.openUserCenter((AbsFrameworkFragment) this.detailFragment, args);
        this.traceUserSpaceClick();
    }

    /**
     * The trace's ft field carries the same id passed as guest_user_id.
     */
    private void traceUserSpaceClick() {
        EasyTraceTask trace = new EasyTraceTask(this.getContext(), EasyTraceEvent.USER_SPACE_CLICK);
        trace.setSource(this.getSourcePath());
        trace.setFt(String.valueOf(detailFragment.getFavCount()));
        BackgroundServiceUtil.trace(trace);
    }

    /** The playlist may be collected by the user (as the page judged when the header was made). */
    private boolean collectable;
    /** The playlist's songs are still loading. */
    private boolean loading = true;
    private boolean songsLoaded;

    public void setCollectable(boolean collectable) {
        this.collectable = collectable;
    }

    public boolean isCollectable() {
        return collectable;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void hideLoading() {
        setLoading(false);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setSongsLoaded(boolean songsLoaded) {
        this.songsLoaded = songsLoaded;
    }

    public boolean isSongsLoaded() {
        return songsLoaded;
    }

    /** The playlist has no songs: there is nothing to download. */
    public void showEmptyState() {
        // Drawn at the same 0.3 alpha that updateFavButton uses for a disabled favourite button.
        this.downloadButton.setEnabled(false);
        this.downloadButton.setAlpha(0.3F);
    }

    /** The comment button shows the comment count known now again. */
    public void refreshComment() {
        updateCommentCount(this.commentCount);
    }

    /** The header's background follows the skin, as when the header was made. */
    public void updateSkin() {
        if (SkinUtils.isSkinPro()) {
            headerBackground.setImageResource(R.color.a44);
        } else {
            headerBackground.setImageResource(com.zaltatro.common.R.drawable.special_playlist_head_bg);
        }
    }

    /**
     * Consumed by showPendingFavTip, which runs after a favourite query finds the playlist not
     * collected.
     */
    public void setPendingFavTip(boolean value) {
        this.pendingFavTip = value;
    }

    /**
     * The popup receives the current favorited state, a fixed source tag and ownership.
     */
    public void openCollectPanel(View view) {
        detailFragment.showPopupMenu(view, favorited, favSourceTag, isOwnPlaylist());
    }

    /**
     * Takes a count only from an unselected, not enabled event with a fixed title whose key
     * matches this playlist by getCount2, by title, or by title with a zero suffix.
     */
    public void onEventMainThread(CommentInfo info) {
        if (!info.selected) {
            if ("ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(info.title) && !info.enabled && (info.key.equals(String.valueOf(detailFragment.getCount2())) || info.key.equals(detailFragment.getTitle()) ||
                    TextUtils.equals(info.key, GlobalIdUtils.withZeroSuffix(detailFragment.getTitle())))) {
                this.updateCommentCount(info.count);
            }

        }
    }

    /**
     * A positive count fills the count string through formatCountWan; zero or negative shows the
     * plain label.
     */
    private void updateCommentCount(long count) {
        this.commentCount = count;
        if (count > 0L) {
            this.commentButton.setText(this.getContext().getString(com.zaltatro.common.R.string.kg_playlist_comment_count_new, PlaylistActions.formatCountWan(count)));
        } else {
            this.commentButton.setText("评论");
        }

    }

    /**
     * 当前歌单的评论被删除时评论数减一
     */
    public void onEventMainThread(CommentCount event) {
        if (event != null) {
            if (!TextUtils.isEmpty(event.nickname)) {
                String key = event.nickname;
                if (1 == event.userId) {
                    if ((key.equals(this.detailFragment.getTitle()) || TextUtils.equals(key, GlobalIdUtils.withZeroSuffix(detailFragment.getTitle()))) && 1 == event.commentCount) {
                        --this.commentCount;
                        this.updateCommentCount(this.commentCount);
                    }

                }
            }
        }
    }

    /**
     * Replaces the collect users and count, then reruns the favourite query without a count nudge.
     */
    public void onEventMainThread(CollectUserEvent event) {
        if (event != null) {
            this.collectUsers = event.users;
            this.favCount = event.collectCount;
            this.refreshFavoriteSilently(false);
        }
    }

    /**
     * The new edit flag only reaches an info dialog built after this call.
     */
    public void onEditDisabled() {
        this.isEditable = false;
        this.refreshFavoriteSilently(false);
        this.checkHeaderListener();
    }

    /**
     * Rereads favourite state on each resume with no count change.
     */
    public void refreshOnResume() {
        this.refreshFavoriteSilently(false);
        if (this.isOwnPlaylist()) {
            this.checkHeaderListener();
        }

    }

    /** The header shows the playlist's info again (its name, cover, tags and description). */
    public void refreshDisplay() {
        bindPlaylistInfo();
    }

    /** The header measures itself again, as after its content changed size. */
    public void refreshLayout() {
        if (this.headerView != null) {
            this.headerView.requestLayout();
        }
    }

    /** The user signed in: the favourite state is read again for the new user. */
    public void onLogin() {
        refreshOnResume();
    }

    /** The user signed out: the favourite state is read again, now without a user. */
    public void onLogout() {
        refreshOnResume();
    }

    public String getSourcePath() {
        return detailFragment.getSourcePath();
    }

    /**
     * Blocked playlists, judged with the last name rule on, hide the description; an empty one
     * shows a fixed placeholder, and otherwise only the first line is shown, e.g. a\nb shows a.
     */
    private void bindDescription() {
        if (this.detailFragment != null && this.detailFragment.getPlaylist() != null) {
            String PlaylistInfo = this.detailFragment.getPlaylist().getDescription();
            this.descText.setVisibility(View.VISIBLE);
            if (this.isPlaylistBlocked(true)) {
                this.descText.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(PlaylistInfo)) {
                this.descText.setText("暂无歌单简介");
            } else {
                int cutIndex = PlaylistInfo.indexOf("\n");
                if (cutIndex == -1) {
                    this.descText.setText(PlaylistInfo);
                } else {
                    this.descText.setText(PlaylistInfo.substring(0, cutIndex));
                }

            }
        }
    }

    /**
     * Marks headerLoaded so a later default-header callback cannot paint over this result. The top
     * bitmap becomes the header background, the middle one the background view, faded by the
     * bottom fader's alpha under skin pro with blur, and the bottom one the title bar background
     * at the title fader's alpha, e.g. 0.5 gives 127.
     */
    @Override
    public void onHeaderBitmapsReady(SpecialHeaderBitmapLoader.HeaderBitmaps headerBitmaps) {
        this.headerLoaded = true;
        if (headerBitmaps != null) {
            if (this.isBitmapUsable(headerBitmaps.topBitmap)) {
                this.headerBackground.setImageDrawable(new BitmapDrawable(headerBitmaps.topBitmap));
            }

            // Both fields are replaced even when the new bitmaps are null or recycled.
            this.blurBitmap = headerBitmaps.middleBitmap;
            this.blurredBitmap = headerBitmaps.blurredBitmap;
            if (this.isBitmapUsable(headerBitmaps.middleBitmap) && this.backgroundView != null) {
                Drawable alpha = new BitmapDrawable(headerBitmaps.middleBitmap);
                if (SkinUtils.isSkinPro() && PreferenceManager2.getInstance().isBlurEnabled()) {
                    alpha.setAlpha((int) (bottomFader.getAlpha() * 255.0F));
                }
                this.backgroundView.setBackgroundDrawable(alpha);
            }

            if (this.isBitmapUsable(headerBitmaps.bottomBitmap)) {
                Drawable drawable = new BitmapDrawable(headerBitmaps.bottomBitmap);
                drawable.setAlpha((int) (titleFader.getAlpha() * 255.0F));
                this.detailFragment.getTitleDelegate().setTitleBarBackground(drawable);
            }
        }

        // A built info dialog gets the new blur and the current cover, showing or not.
        if (this.infoDialog != null) {
            this.infoDialog.setBlurredBitmap(this.blurredBitmap);
            this.infoDialog.setCoverBitmap(this.coverBitmap);
        }

    }

    /**
     * False until the first full header result; while false, onDefaultHeaderReady may paint.
     */
    private boolean headerLoaded;

    /**
     * Paints the middle bitmap on the background view and the top bitmap behind the cover image,
     * only before any full result and only for usable bitmaps; coverImage is null after release.
     */
    @Override
    public void onDefaultHeaderReady(SpecialHeaderBitmapLoader.HeaderBitmaps headerBitmaps) {
        if (!this.headerLoaded) {
            if (headerBitmaps != null) {
                if (this.isBitmapUsable(headerBitmaps.middleBitmap) && this.backgroundView != null) {
                    Drawable d = new BitmapDrawable(headerBitmaps.middleBitmap);
                    this.backgroundView.setBackgroundDrawable(d);
                }
                if (this.isBitmapUsable(headerBitmaps.topBitmap) && this.coverImage != null) {
                    Drawable d = new BitmapDrawable(headerBitmaps.topBitmap);
                    this.coverImage.setBackgroundDrawable(d);
                }
            }

        }
    }

    /**
     * Collected shows the collected label; otherwise zero or less gives the plain label and a
     * positive count the formatted count.
     */
    private void updateFavCountText(long favCount) {
        this.favButton.setText(this.favorited ? "已收藏" : (favCount <= 0L ? "收藏" : this.getContext().getString(com.zaltatro.common.R.string.kg_playlist_fav_count_new, new Object[]{PlaylistActions.formatCountWan(favCount)})));
    }

    /**
     * A count of -1 or lower leaves the current label.
     */
    private void refreshCommentCount(long commentCount) {
        if (commentCount > -1L) {
            this.updateCommentCount(commentCount);
        }

    }

    /**
     * Fills a SpecialMasterInfo from the fragment, desc from getAvatarUrl, timestamp from
     * getFavCount and title from getOriginName, adds the author intro when a playlist exists, and
     * opens it with source 16.
     */
    private void openMasterPlaylist() {
        SpecialMasterInfo info = new SpecialMasterInfo();
        info.setDesc(this.detailFragment.getAvatarUrl());
        info.setTimestamp(this.detailFragment.getFavCount());
        info.setTitle(this.detailFragment.getOriginName());
        if (this.detailFragment.getPlaylist() != null) {
            info.setIntro(this.detailFragment.getPlaylist().getAuthorIntro());
        }

        info.setAuthor("");
        NavigationUtils.openSpecialMasterPlaylist(this.detailFragment, info, 16);
    }

    /**
     * A null or empty list leaves the header unchanged.
     */
    @Override
    public void onOtherPlaylistsLoaded(List<OtherPlaylist> playlists, String selectTag) {
        if (playlists != null && !playlists.isEmpty()) {
            this.showOtherPlaylists(playlists, selectTag);
        }

    }

    /**
     * The layout is looked up and given its close and view-all actions on the first call only.
     * When the scroll layout is stuck the header grows at once, otherwise it animates; either way
     * headerHeight is already updated when refreshOtherListLayout resets ranges and the scroll
     * limit.
     */
    public void showOtherPlaylists(List<OtherPlaylist> playlists, String selectTag) {
        if (this.otherListLayout == null) {
            this.otherListLayout = (OtherSpecialListLayout) this.findViewById(R.id.jf4);
            this.otherListLayout.setOnIconClickListener(new OtherSpecialListLayout.IconClickListener() {
                @Override
                public void onCloseClicked() {
                    collapseOtherList();
                }

                @Override
                public void onViewAllClicked() {
                    openMasterPlaylist();
                }
            });
        }

        if (this.scrollLayout.isSticked()) {
            this.expandOtherList(true);
        } else {
            this.animateOtherList(true);
        }

        this.refreshOtherListLayout();
        this.otherListLayout.bindSource(this.detailFragment, selectTag);
        this.otherListLayout.setPlaylists(playlists, selectTag);
    }

    /**
     * Pushes the current headerHeight into the scroll limit, the bitmap loader and all three fader
     * ranges, and rebuilds the header bitmaps from the cover with a null blur.
     */
    private void refreshOtherListLayout() {
        this.scrollLayout.setMaxY(this.getScrollRange(), true);
        this.headerLayoutHelper.setMiddleHeight(this.statusBarHeight);
        this.headerLayoutHelper.setBottomHeight(this.userInfoBarHeight);
        this.headerLayoutHelper.setTopHeight(this.headerHeight);
        this.headerLayoutHelper.loadHeaderBitmaps(this.coverBitmap, (Bitmap) null);
        this.coverFader.setRange(this.headerHeight - this.statusBarHeight);
        this.titleFader.setRange(this.headerHeight - this.statusBarHeight);
        this.bottomFader.setRange(this.headerHeight - this.statusBarHeight);
    }

    /**
     * Resizes at once and checks after the next layout. Example: a 760 px header and a 200 px list
     * give 960; savedHeight keeps 760, so the laid-out 960 differs and the page scrolls to top.
     */
    private void expandOtherList(boolean isAddMore) {
        int listHeight = this.otherListLayout.getLayoutHeight();
        this.savedHeight = this.headerHeight;
        if (isAddMore) {
            this.headerHeight += listHeight;
        } else {
            this.headerHeight -= listHeight;
        }

        this.otherListLayout.setVisibility(View.VISIBLE);
        layoutObserver = new ViewTreeObserverRegister();
        layoutObserver.observe(this.headerView, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lastHeight = headerView.getHeight();
                // Scrolls to top only when the laid-out height differs from the height before the
                // change; the observer then removes itself so this runs once.
                if (savedHeight != -1 && savedHeight != lastHeight) {
                    scrollLayout.scrollTop();
                }

                savedHeight = -1;
                layoutObserver.destroy();
                layoutObserver = null;
            }
        });
        ViewGroup.LayoutParams params = this.headerView.getLayoutParams();
        params.height = this.headerHeight;
        this.headerView.setLayoutParams(params);
    }

    /**
     * headerHeight jumps to the target at once while the view's height animates over 300 ms; the
     * list shows at the start when adding and hides at the end when removing.
     */
    private void animateOtherList(final boolean isAddMore) {
        int listHeight = this.otherListLayout.getLayoutHeight();
        int startHeight = this.headerHeight;
        if (isAddMore) {
            this.headerHeight += listHeight;
        } else {
            this.headerHeight -= listHeight;
        }

        ValueAnimator animator = ValueAnimator.ofInt(startHeight, this.headerHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = headerView.getLayoutParams();
                params.height = height;
                headerView.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isAddMore) {
                    otherListLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (isAddMore) {
                    otherListLayout.setVisibility(View.VISIBLE);
                }

            }
        });
        animator.setDuration(300L);
        animator.setInterpolator(new EaseInterpolator2());
        animator.start();
    }

    /**
     * The animation starts before refreshOtherListLayout, whose ranges then already use the
     * reduced headerHeight.
     */
    public void collapseOtherList() {
        if (this.otherListLayout != null) {
            this.animateOtherList(false);
            this.refreshOtherListLayout();
        }

    }

    /**
     * The request is made at most once per header, whichever event triggers it first.
     */
    public void loadOtherPlaylistsOnce(String selectTag) {
        if (!this.submitted) {
            this.submitted = true;
            if (this.favoriteHelper != null) {
                this.favoriteHelper.loadOtherPlaylists(this.detailFragment.getTitle(), this.detailFragment.getFavCount(), selectTag);
            }

        }
    }

    /**
     * Ignores events for other playlists; a selected item asks for other playlists with labelFour.
     */
    public void onEventMainThread(ListItemInfo info) {
        if (info != null) {
            if (!this.detailFragment.isCurrentSpecial(info.type, info.timestamp)) {
                return;
            }

            if (info.selected) {
                this.loadOtherPlaylistsOnce(SpecialFilter.labelFour);
            }

        }
    }

    /**
     * Matches by getCount2 or title and uses the filter's name as the tag.
     */
    public void onEventMainThread(SpecialFilter info) {
        if (info != null) {
            if (info.matchesIdOrTag(this.detailFragment.getCount2(), this.detailFragment.getTitle())) {
                this.loadOtherPlaylistsOnce(info.getName());
            }

        }
    }

    public SpecialUserInfoLayout getUserInfoLayout() {
        return this.userInfoLayout;
    }

    /**
     * Because && binds tighter than ||, checkNameRule only guards the isDefaultOwnerNameAlt check;
     * the forced default cover and the other three rules block regardless.
     */
    private boolean isPlaylistBlocked(boolean checkNameRule) {
        return this.useDefaultCover || PlaylistActions.isDefaultOwnerName(this.detailFragment.getPlaylist())
                || PlaylistActions.isUnnamedPlaylist(this.detailFragment.getPlaylist())
                || PlaylistActions.isUnnamedOwned(this.detailFragment.getPlaylist())
                || PlaylistActions.isDefaultOwnerNameAlt(this.detailFragment.getPlaylist()) && checkNameRule;
    }

    /**
     * Only the five header ids report; any other id clears subTitle so nothing is sent, e.g. jf0
     * reports nothing while eq4 reports with title 歌单名.
     */
    private void traceClick(int id) {
        String title = "";
        String subTitle = "查看歌单简介详情";
        switch (id) {
            case R.id.eq4:
                title = "歌单名";
                break;
            case R.id.eq6:
                title = "昵称";
                subTitle = "访问作者个人空间";
                break;
            case R.id.iwz:
                title = "歌单封面";
                break;
            case R.id.jeq:
                title = "头像";
                subTitle = "访问作者个人空间";
                break;
            case R.id.jey:
                title = "简介";
                break;
            default:
                subTitle = "";
        }

        if (!TextUtils.isEmpty(subTitle) && !TextUtils.isEmpty(title)) {
            SpecialTraceReporter.reportSpecialEvent(this.detailFragment, subTitle, title);
        }

    }

    /**
     * Forwards to the list layout's onShow; before the list was first shown nothing happens.
     */
    public void stopOtherList() {
        if (this.otherListLayout != null) {
            this.otherListLayout.onShow();
        }

    }

    /**
     * Forwards to the list layout's onHide; before the list was first shown nothing happens.
     */
    public void startOtherList() {
        if (this.otherListLayout != null) {
            this.otherListLayout.onHide();
        }

    }

    public void resumeOtherList() {
        if (this.otherListLayout != null) {
            this.otherListLayout.onResume();
        }

    }

    public void clearOtherList() {
        if (this.otherListLayout != null) {
            this.otherListLayout.onPause();
        }

    }

    public void hideTitleViews() {
        if (this.titleText != null) {
            this.titleText.setVisibility(View.GONE);
        }

        if (this.descText != null) {
            this.descText.setVisibility(View.GONE);
        }

    }

    public boolean isFavorited() {
        return this.favorited;
    }

    @Override
    public void onClick(View v) {
        try {
            // Any throwable from click recording is dropped so the click is still handled.
            DataCollector.getInstance().recordClick(v);
        } catch (Throwable t) {

        }

        this.handleClick(v);
    }

    public void onEventMainThread(UserCenterEvent progressRecord) {
    }

    /**
     * Holds five bitmap references; the loader callbacks in this class take
     * SpecialHeaderBitmapLoader.HeaderBitmaps instead.
     */
    public static class HeaderBitmaps {
        public Bitmap coverBitmap;
        public Bitmap titleBitmap;
        public Bitmap defaultBitmap;
        public Bitmap shadowBitmap;
        public Bitmap tintBitmap;
    }
}
