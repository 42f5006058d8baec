/*
 * Builds and manages a row of tappable banner entries at the top of a comment screen, one per
 * entity in a list, each with an icon, a title and a click action chosen by the entity's jump
 * type. bindView must run before showBanners: it finds the top layout and the banner container and
 * keeps the top layout hidden until entries are added. Icons load through Glide and keep their
 * colours on default, local custom or pure colour skins; on other skins toGrayBitmap turns them
 * into a silhouette in the skin's widget colour, and refreshIcons repeats this for entries already
 * on screen. Click handlers share an optional ClickInterceptor and send statistics events. They
 * then open a page directly, open it after login through the shared LoginCallbackManager, or, for
 * the short video type, look up album data off the main thread through one stored subscription
 * that unsubscribe cancels.
 */
package com.zaltatro.android.app.player.comment.diversion;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentTopBannerEntity;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.player.comment.CommentUrlUtil;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.detail.CommentTipPopup;
import com.zaltatro.android.app.player.comment.topic.TopicPickerFragment;
import com.zaltatro.android.app.player.domain.rec.RecommendDomain;
import com.zaltatro.android.app.common.comment.helper.CommentHelper2;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.musiccircle.fragment.MusicZoneFragment;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentHelper;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.framework.avatar.entity.AvatarAlbumEntity;
import com.zaltatro.framework.database.AlbumEntityDao;
import com.zaltatro.framework.musicfees.feesmgr.FeesQueryManager;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.CommentSettingPrefs;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CommentTopBannerPanel {

    /**
     * Outer layout found in bindView. showBanners shows it once at least one entry has been added,
     * and it stays hidden when the list is null or empty.
     */
    private View topLayout;
    /**
     * Holds one inflated entry per entity. Once it has children, showBanners returns early, so the
     * banners are built only once per panel.
     */
    private LinearLayout bannerContainer;
    /**
     * Host fragment. It supplies the context, the arguments read by several click handlers,
     * fragment navigation and the Glide request lifecycle.
     */
    private DelegateFragment fragment;

    /**
     * Pending album lookup started by openFanxingLive. Only the most recent lookup is kept here.
     */
    private Subscription subscription;

    /**
     * Optional hook checked at click time. When shouldBlock returns true, a banner click stops
     * before it navigates, although some handlers have already sent their click statistic by then.
     */
    public interface ClickInterceptor {
        boolean shouldBlock();
    }

    private ClickInterceptor clickInterceptor;

    private String sourceTag;
    /**
     * Tip popup anchored to the hot comment entry, built on the root view in bindView.
     */
    private CommentTipPopup topBannerHelper;
    private View rootView;
    /**
     * The entry whose title is "神评", tagged with its entity. It stays null when no such entry
     * exists, and refreshHotComment then does nothing.
     */
    private View hotCommentView = null;

    /**
     * Stores only the host. All views are looked up later in bindView.
     */
    public CommentTopBannerPanel(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Finds the top layout and banner container and hides the top layout until showBanners adds
     * entries. The root is cast to ViewGroup for the popup, so a root that is not a ViewGroup
     * fails here.
     */
    public void bindView(View rootView) {
        this.rootView = rootView;
        topLayout = rootView.findViewById(com.zaltatro.common.R.id.ll_top);
        topLayout.setVisibility(View.GONE);
        bannerContainer = rootView.findViewById(R.id.gyz);
        topBannerHelper = new CommentTipPopup((ViewGroup) rootView);
    }

    /**
     * Shows the tip popup over the hot comment entry, using the title and dailyToast of the entity
     * stored as its tag. Calling it before bindView, or when no entry has the hot comment title,
     * is a no-op.
     */
    public void refreshHotComment() {

        if (topBannerHelper == null) return;
        if (hotCommentView == null) return;
        Object tag = hotCommentView.getTag();
        if (tag != null && tag instanceof CommentTopBannerEntity) {
            topBannerHelper.show(hotCommentView, ((CommentTopBannerEntity) tag).title, ((CommentTopBannerEntity) tag).dailyToast);
        }

    }

    /**
     * Opens the page at once for a logged-in user. Without a user it registers a one-shot login
     * callback and then launches login, so the page opens only after a login or registration
     * succeeds. When online access is unavailable, nothing happens. The view serves only as the
     * context for the login screen.
     */
    private void runAfterLogin(View view, final String url) {
        if (!MusicStoreUtils.isOnlineAvailable(fragment.getContext())) {
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            // The callback lives on a shared singleton and clears itself on success, registration
            // or cancel, so it cannot fire again on a later login.
            LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
                @Override
                public void onLoginSuccess(FrameworkActivity frameworkActivity) {
                    LoginCallbackManager.getInstance().clear();
                    openUrl(url);
                }

                @Override
                public void onRegisterSuccess(FrameworkActivity frameworkActivity) {
                    LoginCallbackManager.getInstance().clear();
                    openUrl(url);
                }

                @Override
                public void onCancel(FrameworkActivity frameworkActivity) {
                    LoginCallbackManager.getInstance().clear();
                }
            });
            KGSystemUtil.startLoginFragment(view.getContext(), true, "其他");
            return;
        }
        openUrl(url);
    }

    /**
     * Opens the URL through the shared comment web page helper, passing null for its second
     * argument.
     */
    private void openUrl(String h5Url) {
        CommentHelper2.openWebPage(h5Url, null);
    }

    /**
     * Checks login before network, the reverse of runAfterLogin. A logged-out user is sent to
     * login and reaches the music zone through the callback, without the network check that a
     * logged-in user goes through.
     */
    private void openMusicZone() {
        if (!UserPrefs.hasValidUser()) {
            LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
                @Override
                public void onLoginSuccess(FrameworkActivity frameworkActivity) {
                    LoginCallbackManager.getInstance().clear();
                    fragment.startFragment(MusicZoneFragment.class, null);
                }

                @Override
                public void onRegisterSuccess(FrameworkActivity frameworkActivity) {
                    LoginCallbackManager.getInstance().clear();
                    fragment.startFragment(MusicZoneFragment.class, null);
                }

                @Override
                public void onCancel(FrameworkActivity frameworkActivity) {
                    LoginCallbackManager.getInstance().clear();
                }
            });
            KGSystemUtil.startLoginFragment(fragment.getContext(), true, "其他");
            return;
        }
        // Shows the standard unavailable hint for code 1011 and stays on the current screen.
        if (!NetworkChecker.isNetworkAvailable()) {
            NetworkChecker.showUnavailableHint(1011);
            return;
        }
        fragment.startFragment(MusicZoneFragment.class, null);
    }

    /**
     * Inflates one entry per entity, wires its click handler by jump type, spreads the entries
     * across the screen width and reports one show event that lists all titles.
     */
    public void showBanners(ArrayList<CommentTopBannerEntity> entityList) {
        // Banners are built once. A second call after entries exist changes nothing, even with a
        // different list.
        if (bannerContainer != null && bannerContainer.getChildCount() > 0) return;

        if (entityList == null) {
            topLayout.setVisibility(View.GONE);
            return;
        }
        final int size = entityList.size();
        // An empty list hides the top layout without returning. The loop then runs zero times, the
        // spacing pass needs two or more entries, and the show event needs a non-empty tip, so
        // nothing else happens.
        if (size < 1) {
            topLayout.setVisibility(View.GONE);
        }

        // On these skins icons keep their original colours. On every other skin they become
        // silhouettes in the skin widget colour, both here and in refreshIcons.
        boolean isColorSkin = SkinUtils.isDefaultSkin() || SkinUtils.isLocalCustomSkin() || SkinUtils.isPureColorSkin();

        String tip = "";
        String subjectTip = "";

        for (int i = 0; i < size; i++) {
            // Final copy of the skin choice for the asynchronous Glide callback, which may run
            // after the loop has moved on.
            final boolean keepColor = isColorSkin;
            final CommentTopBannerEntity entity = entityList.get(i);
            CommentTopBannerEntity.JumpBean jumpBean = entity.jump;
            String jumpType = jumpBean.type;
            // topLayout is passed only so the entry gets layout params for that parent. It is not
            // attached there, and the entry is added to bannerContainer further down.
            final LinearLayout view = (LinearLayout) LayoutInflater.from(fragment.getContext())
                                                                   .inflate(R.layout.aae, (ViewGroup) topLayout, false);
            final ImageView picView = view.findViewById(R.id.gz9);
            final TextView titleView = view.findViewById(R.id.gz_);
            final LinearLayout llTitle = view.findViewById(R.id.gz8);
            final View tvSubject = view.findViewById(R.id.gza);
            // The red dot is hidden by default. Only the subject jump type may show it.
            tvSubject.setVisibility(View.INVISIBLE);
            // If several entities carry this title, the last one becomes the hot comment view.
            if ("神评".equals(entity.title)) {
                hotCommentView = view;
                hotCommentView.setTag(entity);

                // Posted so the popup is anchored after the entry has been added to the container
                // and can be laid out, not while it is still detached.
                hotCommentView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshHotComment();
                    }
                });
            }
            // The URL is kept on the image view so refreshIcons can reload the original icon when
            // the skin becomes a colour skin.
            picView.setTag(entity.picUrl);
            com.bumptech.glide.Glide.with(fragment).load(entity.picUrl).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                    if (keepColor) {
                        picView.setImageBitmap(bitmap);
                    } else {
                        Bitmap grayBitmap = toGrayBitmap(bitmap);
                        picView.setImageBitmap(grayBitmap);
                    }
                }
            });
            titleView.setText(entity.title);
            // Titles are joined with commas for the show event. For example, titles A, B and C
            // give "A,B,C" with no trailing comma.
            tip = tip.concat(entity.title);
            if (i < size - 1) {
                tip = tip.concat(",");
            }
            // Jump types are compared case-insensitively. A type that matches none of the branches
            // below gets no click listener, but its entry is still added and shown.
            if ("shortvideo".equalsIgnoreCase(jumpType)) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Click tracking is wrapped so that any Throwable from the collector
                        // cannot stop the navigation that follows.
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable e) {}
                        // In this handler, as in the encounter and subject ones, a blocked click
                        // returns before the click statistic is sent. The mh, h5NeedsLogin, h5 and
                        // topliked handlers send it first.
                        if (isClickBlocked()) return;
                        openFanxingLive();
                        StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.COMMENT_TOP_BANNER_CLICK)
                                .setSvar1(entity.title));
                    }

                });
            } else if ("encounter".equalsIgnoreCase(jumpType)) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {}
                        if (isClickBlocked()) return;
                        if (!MusicStoreUtils.isOnlineAvailable(fragment.getContext())) {
                            return;
                        }
                        // Unlike runAfterLogin, no callback is registered here, so after logging
                        // in the user must tap the entry again.
                        if (!UserPrefs.hasValidUser()) {
                            KGSystemUtil.startLoginFragment(fragment.getContext(), "login_from_by_accident_by_comment", "偶遇");
                            return;
                        }
                        // The meet-by-accident page URL gets the song hash, child id, child name
                        // and comment code generator, all read from the host fragment's arguments.
                        String url = CommentUrlUtil.appendParams(
                                MeetByAccidentHelper.getUrl(false),
                                fragment.getArguments().getString("request_hash"),
                                fragment.getArguments().getString("request_children_id"),
                                fragment.getArguments().getString("request_children_name"),
                                fragment.getArguments().getString("cmt_code_generator"));
                        MeetByAccidentHelper.open(fragment, url, 3);

                        StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.COMMENT_TOP_BANNER_CLICK)
                                .setSvar1(entity.title));
                    }
                });
            } else if ("mh".equalsIgnoreCase(jumpType)) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable e) {}
                        StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.COMMENT_TOP_BANNER_CLICK)
                                .setSvar1(entity.title));
                        if (isClickBlocked()) return;
                        openMusicZone();
                    }
                });
            } else if ("h5NeedsLogin".equalsIgnoreCase(jumpType)) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {}
                        StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.COMMENT_TOP_BANNER_CLICK)
                                .setSvar1(entity.title));
                        if (isClickBlocked()) return;
                        // jumpBean is used inside the listener without being declared final, which
                        // needs Java 8's effectively-final captures.
                        runAfterLogin(v, jumpBean.h5Url);
                    }
                });
            } else if ("h5".equalsIgnoreCase(jumpType) || "singerqa".equalsIgnoreCase(jumpType)) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {}
                        StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.COMMENT_TOP_BANNER_CLICK)
                                .setSvar1(entity.title));
                        if (isClickBlocked()) return;
                        if (!MusicStoreUtils.isOnlineAvailable(fragment.getContext())) {
                            return;
                        }
                        // The page opens with an empty title. The identifier comes from the host's
                        // source path.
                        Bundle bundle = new Bundle();
                        bundle.putString("web_url", jumpBean.h5Url);
                        bundle.putString("web_title", "");
                        bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
                        bundle.putString("key_identifier", fragment.getSourcePath());
                        fragment.startFragment(KGFelxoWebFragment.class, bundle);
                    }
                });
            } else {
                // Both types open the older comment list for the URL in h5Url, titled with the
                // entity title followed by "评论".
                if ("topliked".equalsIgnoreCase(jumpType) || "exclusive".equalsIgnoreCase(jumpType)) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable e) {}
                            StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.COMMENT_TOP_BANNER_CLICK)
                                    .setSvar1(entity.title));
                            if (isClickBlocked()) return;
                            // The host fragment's own arguments bundle is updated and passed on,
                            // not a copy. The three jump keys therefore stay in the host's
                            // arguments after the click.
                            Bundle bundle = fragment.getArguments();
                            bundle.putString("jump_old_comment_list_api", jumpBean.h5Url);
                            bundle.putString("jump_old_comment_list_title", entity.title + "评论");
                            bundle.putInt("key_jump_old_comment_list_with_keyboard", entity.canReply);
                            CommentsListFragment.startWithParcel("fc4be23b4e972707f36b8a828a93ba8a", fragment, "",
                                    bundle.getString("request_hash"),
                                    bundle.getString("request_children_name"), 1,
                                    bundle.getString("special_cover"),
                                    bundle.getString("entry_name"),
                                    bundle.getParcelable("kg_music"), bundle);
                        }
                    });
                } else if ("subject".equalsIgnoreCase(jumpType)) {
                    // The red dot shows until this jump version is marked as shown. A new ver
                    // value brings the dot back.
                    if (CommentSettingPrefs.getInstance().isCmtBannerTopicShowed(jumpBean.ver)) {
                        tvSubject.setVisibility(View.INVISIBLE);
                    } else {
                        tvSubject.setVisibility(View.VISIBLE);
                    }

                    // The statistic label records whether the dot is visible when the entry is
                    // built. If several subject entries exist, the show event gets the last label.
                    subjectTip = PlayerUtils.isViewVisible(tvSubject) ? "话题有红点" : "话题无红点";
                    // Each listener keeps its own label, while subjectTip goes on to the show
                    // event.
                    final String tagStr = subjectTip;
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable e) {}
                            if (isClickBlocked()) return;
                            StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.COMMENT_TOP_BANNER_CLICK)
                                    .setSvar2(tagStr)
                                    .setSvar1(entity.title));
                            if (!MusicStoreUtils.isOnlineAvailable(fragment.getContext())) {
                                return;
                            }
                            Bundle bundle = new Bundle();
                            // The host's hash code is passed as the source so the topic picker can
                            // tell which screen started it.
                            bundle.putInt("source_from", fragment.hashCode());
                            TopicPickerFragment.startTopicPicker(fragment, bundle, 2);
                            // Marked only after the picker has been started, so a click rejected
                            // by the online check keeps the dot.
                            CommentSettingPrefs.getInstance().markCmtBannerTopicShowed(jumpBean.ver);
                            tvSubject.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
            // Each pass adds exactly one child, so child indices match entity indices in the
            // spacing pass below.
            bannerContainer.addView(view);
            topLayout.setVisibility(View.VISIBLE);
        }
        // Spreads two or more entries across the full screen width. Spacing is based on the first
        // entry's natural width, and the last entry's margin absorbs rounding and any width
        // differences so its right edge lands on the screen edge. For example, a width of 1080
        // with four entries 200 wide gives rest 280, margin 280 / 3 = 93 for entries 1 and 2, and
        // for the last entry 1080 - (3 × 200 + 2 × 93) - 200 = 94.
        if (PlayerUtils.isViewVisible(topLayout) && size >= 2) {
            int displayWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
            View child0 = bannerContainer.getChildAt(0);
            // Measure specs of 0 are UNSPECIFIED, so this yields the entry's natural content
            // width.
            child0.measure(0, 0);
            float rest = displayWidth - child0.getMeasuredWidth() * size;
            int margin = (int) (rest * 1f / (size - 1));
            for (int index = 0; index < size; index++) {
                final View child = bannerContainer.getChildAt(index);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                if (index == size - 1) {
                    int fillWidth = 0;
                    // Sums the widths of all earlier entries plus the margins between them. There
                    // is one margin fewer than the number of earlier entries, because the first
                    // entry has no left margin.
                    for (int fillIndex = 0; fillIndex <= index - 1; fillIndex++) {
                        View fillView = bannerContainer.getChildAt(fillIndex);
                        fillView.measure(0, 0);
                        fillWidth += fillView.getMeasuredWidth();
                        if (fillIndex < index - 1) {
                            fillWidth += margin;
                        }
                    }
                    child.measure(0, 0);
                    params.leftMargin = displayWidth - fillWidth - child.getMeasuredWidth();
                    child.setLayoutParams(params);
                } else if (index > 0) {
                    params.leftMargin = margin;
                    child.setLayoutParams(params);
                }
            }
        }
        // One show event per build: svar1 holds the comma-joined titles and svar2 holds the
        // subject red dot label, or an empty string when no subject entry exists.
        if (!TextUtils.isEmpty(tip)) {
            StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.COMMENT_TOP_BANNER_SHOW)
                    .setSvar1(tip)
                    .setSvar2(subjectTip));
        }
    }

    /**
     * With no interceptor set, clicks are never blocked. The field is read at click time, so an
     * interceptor set after the banners are built still applies.
     */
    private boolean isClickBlocked() {
        return clickInterceptor != null && clickInterceptor.shouldBlock();
    }

    /**
     * Does nothing without a network connection or a current song. Otherwise it looks up the
     * song's album info in the background and then opens the live music collection for that song
     * on the main thread.
     */
    private void openFanxingLive() {
        if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) return;
        final KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper == null) return;
        final long startTime = System.currentTimeMillis();
        // Each click cancels the previous lookup before storing its own subscription, so
        // unsubscribe() cancels any lookup still pending.
        unsubscribe();
        subscription = buildRecObservable(wrapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecommendDomain.RecommendAlbumInfo>() {
                    @Override
                    public void call(RecommendDomain.RecommendAlbumInfo info) {
                        if (DebugLog.enabled)
                            DebugLog.log("dev-log", "endTime1:" + (System.currentTimeMillis() - startTime));
                        // A null info means no album record was found, and the singer name is then
                        // formatted from an empty string.
                        String starName = info == null ? "" : info.singerName;
                        starName = DisplayUtils.formatSingerName(fragment.getContext(), starName, 2, false);
                        // Song details come from the wrapper captured at click time, not from
                        // whatever plays when the lookup finishes.
                        String songHash = wrapper.getHash();
                        String songName = wrapper.getSongName();
                        String songMixId = String.valueOf(wrapper.getMixId());
                        String albumId = String.valueOf(wrapper.getAlbumId());
                        long songId = wrapper.getSongId();
                        ConfigManager.getInstance().getConfig(AppConstants.FANXING_MUSIC_COLLECTION_CONFIG);
                        LiveListNavigator.openMusicCollection(fragment, "",
                                songId, songHash, albumId, songName, songMixId, starName, 1);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed lookup is only printed, and the click then opens nothing.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * subscribeOn moves the emission of just, and therefore the database work in map, onto the IO
     * scheduler. The filter drops a null wrapper, and the stream then completes without calling
     * the success action.
     */
    private Observable<RecommendDomain.RecommendAlbumInfo> buildRecObservable(final KGMusicWrapper wrapper) {
        return Observable.just(wrapper)
                .filter(new Func1<KGMusicWrapper, Boolean>() {
                    @Override
                    public Boolean call(KGMusicWrapper wrapper) {
                        return wrapper != null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .map(new Func1<KGMusicWrapper, RecommendDomain.RecommendAlbumInfo>() {
                    @Override
                    public RecommendDomain.RecommendAlbumInfo call(KGMusicWrapper wrapper) {
                        int specialId = 0;
                        // The album id comes from the local album record for the song when one
                        // exists. Otherwise it comes from the player's current file.
                        AvatarAlbumEntity albumEntity = AlbumEntityDao.queryByMusic(wrapper.getHash(), wrapper.getSongName(), wrapper.getSongId());
                        // Falls back to the playback service's current file only when that service
                        // is initialized. Otherwise the album id stays 0.
                        if (albumEntity == null) {
                            if (PlaybackServiceUtil.isInitialized()) {
                                KGFile kgFile = PlaybackServiceUtil.getInnerKGFile();
                                if (kgFile != null) {
                                    try {
                                        // A NumberFormatException while reading the album id also
                                        // leaves 0.
                                        specialId = (int) kgFile.getAlbumId();
                                    } catch (NumberFormatException e) {
                                        specialId = 0;
                                    }
                                }
                            }
                        } else {
                            specialId = albumEntity.getAlbumId();
                        }
                        return buildRecInfo(wrapper, specialId);
                    }
                });
    }

    /**
     * Looks up the album by id first and, if that finds nothing, by the song's hash, name and id.
     * It returns null when neither lookup finds a record. It runs database queries, which is why
     * openFanxingLive calls it inside the IO-scheduled map.
     */
    public RecommendDomain.RecommendAlbumInfo buildRecInfo(KGMusicWrapper wrapper, int albumId) {
        RecommendDomain.RecommendAlbumInfo info = null;
        AvatarAlbumEntity albumEntity = AlbumEntityDao.queryByAlbumId(albumId);
        if (albumEntity == null) {
            albumEntity = AlbumEntityDao.queryByMusic(wrapper.getHash(), wrapper.getSongName(), wrapper.getSongId());
        }
        if (albumEntity != null) {
            info = new RecommendDomain.RecommendAlbumInfo();
            info.albumId = albumEntity.getAlbumId();
            info.albumName = albumEntity.getAlbumName();
            info.singerName = albumEntity.getSingerName();
            // The fee type is derived from the fee query answer for the song hash.
            info.feeType = PurchaseUtils.getFeeType(FeesQueryManager.getAnswer(wrapper.getHash()));
        }
        return info;
    }

    /**
     * Can be set or replaced at any time, because each click reads the field through
     * isClickBlocked.
     */
    public void setClickInterceptor(ClickInterceptor clickInterceptor) {
        this.clickInterceptor = clickInterceptor;
    }

    /**
     * Cancels a pending album lookup so its result does not open the collection page. Calling it
     * without a pending lookup does nothing.
     */
    public void unsubscribe() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /**
     * 用皮肤控件色重新着色图片
     *
     * @param bm 原图Bitmap
     * @return 处理后的Bitmap
     */
    public static Bitmap toGrayBitmap(Bitmap bm) {
        // A null input gives null, which refreshIcons checks before using the result.
        if (bm == null) {
            return null;
        }
        //创建目标图像
        Bitmap dstBmp = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
        Canvas canvas = new Canvas(dstBmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ColorMatrix cm = new ColorMatrix(new float[]{
                1, 0, 0, 0, 255,
                0, 1, 0, 0, 255,
                0, 0, 1, 0, 255,
                0, 0, 0, 1, 0
        });
        //饱和度值为0，则是灰色图片。值越大，颜色对比度越强烈。
        cm.setSaturation(0f);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        // The whole target is filled first through the skin's COMMON_WIDGET colour filter, so the
        // tint covers every pixel before the icon is applied.
        Paint tintPaint = new Paint();
        tintPaint.setAntiAlias(true);
        tintPaint.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)));
        canvas.drawPaint(tintPaint);
        // DST_IN keeps the tint already on the canvas and scales it by the icon's alpha, so only
        // the icon's shape survives. An opaque pixel keeps the full tint, a pixel at alpha 128
        // keeps about half, and a transparent pixel becomes transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(bm, 0, 0, paint);
        return dstBmp;
    }


    /**
     * Brings icons already on screen in line with the current skin. On a colour skin, each icon is
     * reloaded from the URL stored in its tag. Otherwise the bitmap now shown is turned into a
     * silhouette. Because toGrayBitmap keeps only the source alpha, running it on an icon that is
     * already tinted just recolours it with the current skin colour.
     */
    public void refreshIcons() {
        if (bannerContainer != null && bannerContainer.getChildCount() > 0) {
            boolean isColorSkin = SkinUtils.isDefaultSkin() || SkinUtils.isLocalCustomSkin() || SkinUtils.isPureColorSkin();
            for (int i = 0; i < bannerContainer.getChildCount(); i++) {
                View view = bannerContainer.getChildAt(i);
                if (view != null) {
                    ImageView imageView = view.findViewById(R.id.gz9);
                    if (imageView != null) {
                        // The colour branch needs the URL tag set in showBanners. Without it, the
                        // icon falls through to the silhouette branch.
                        if (isColorSkin && imageView.getTag() instanceof String) {
                            String urlTag = (String) imageView.getTag();
                            com.bumptech.glide.Glide.with(fragment).load(urlTag).asBitmap().into(imageView);
                        } else {
                            // An icon that is not yet showing a BitmapDrawable, for example one
                            // whose load has not finished, is left unchanged.
                            if (imageView.getDrawable() instanceof BitmapDrawable) {
                                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                Bitmap grayBitmap = toGrayBitmap(bitmap);
                                if (grayBitmap != null) {
                                    imageView.setImageBitmap(grayBitmap);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
