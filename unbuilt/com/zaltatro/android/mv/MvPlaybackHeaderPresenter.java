/*
 * Drives the header area above the MV player. bindViews looks up the views and wires their clicks,
 * and callers then push data through the MvPlaybackHeaderView methods: updateMvInfo, updateDetail,
 * loadHeader, setLiveVisible, and the like and follow setters. The tag row is rebuilt into a flow
 * layout that always begins with a play-count text and ends with an inflated tail view holding the
 * description and action button. The banner section and the song row with its more-menu dialog are
 * inflated lazily, when loadHeader or updateDetail first supplies data for them. Every click
 * handled here passes through onClick into handleClick, which dispatches on the view id.
 */
package com.zaltatro.android.mv;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.fanxing.shortvideo.stat.ShortVideoTracker;
import com.zaltatro.android.app.fanxing.spv.KanMVFragment;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.MvUserEntity;
import com.zaltatro.android.common.entity.MvTagEntity;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.mv.protocol.MvDetailProtocol;
import com.zaltatro.android.mv.data.MvHeaderProtocol;
import com.zaltatro.android.mv.dialog.singer.SingerSelectDialog;
import com.zaltatro.android.mv.widget.MvActionSkinFunctionTextView;
import com.zaltatro.android.mv.widget.MvFollowTextView;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.model.PageRange;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity.LikeCountResult;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.netmusic.search.widget.ExpandFlowLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.entity.ListResponse;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * MV 播放页面顶部头部分展示界面
 */
public class MvPlaybackHeaderPresenter implements View.OnClickListener, MvDetailContract.MvPlaybackHeaderView {
    /**
     * Host fragment, used for context, inflation, navigation, statistics source paths and shared
     * flags such as mvDetail and isJumpingOut.
     */
    MVPlaybackFragment fragment;
    /**
     * Receives like and follow clicks instead of this presenter, so those two views never reach
     * handleClick.
     */
    private View.OnClickListener externalListener;

    private TextView singerNameView;

    /**
     * Set by loadHeader and opened when the banner (l_8) is clicked; an empty value stops that
     * click after it is reported.
     */
    private String webUrl;
    private TextView nameView;
    private TextView infoView;
    private ImageView avatarView;
    private View liveView;
    private View contentView;

    /**
     * Created in initMoreMenu together with the song row, so it is null until a valid song has
     * been shown.
     */
    private ListMoreDialog moreMenuDialog;
    private Menu menu;
    private TextView titleView;
    private ExpandFlowLayout tagLayout;
    private SkinBasicTransBtn expandButton;
    private View tailView;
    private ImageView coverImage;
    /**
     * Live item used by the live entry click; once cached it is kept until setLiveVisible is
     * called with invisible set to true.
     */
    private ListResponse.PageItem liveInfo;
    private MvFollowTextView followView;
    private MvActionSkinFunctionTextView likeView;
    private MvActionSkinFunctionTextView actionButton;
    private FrameLayout topContainer;
    private FrameLayout bottomContainer;
    private SingerSelectDialog singerDialog;
    private ImageView coverView;
    private TextView songNameView;
    private TextView singerView;
    /**
     * Song behind the bottom row, set by updateCurrentSong even when it is null or incomplete, so
     * the menu and play handlers always see the latest value.
     */
    KGMusic currentSong;

    /**
     * Returns subTitle, with valueName in full-width brackets when that is non-empty; if subTitle
     * is empty the title comes back unchanged. For example ("A", "B", "C") gives "B（C）", ("A",
     * "B", "") gives "B", and ("A", "", "C") gives "A", so valueName is dropped whenever subTitle
     * is empty.
     */
    public static String joinTitle(String title, String subTitle,
                                   String valueName) {
        StringBuilder store = new StringBuilder();
        if (!TextUtils.isEmpty(subTitle)) {
            store.append(subTitle);
            if (!TextUtils.isEmpty(valueName)) {
                store.append("（");
                store.append(valueName);
                store.append("）");
            }
            title = store.toString();
        }
        return title;
    }

    /**
     * Like state kept locally; it is replaced by onLikeEvent and flipped by toggleLike, and
     * refreshLikeView copies it into likeView.
     */
    private boolean liked;
    private long likeCount;
    /**
     * Last singer name written into singerNameView; it is sent as svar1 in the live entry expose
     * and click reports.
     */
    private String currentTitle;

    /**
     * Prefers txt and falls back to valueName, with null mapped to an empty string. Note that the
     * fallback is the first argument: joinOrDefault("X", "") gives "X" and joinOrDefault(null,
     * null) gives "".
     */
    public static String joinOrDefault(String valueName, String txt) {
        return TextUtils.isEmpty(txt) ? orEmpty(valueName) : txt;
    }

    /**
     * Touches no views; bindViews must run before any view method is called, because they all read
     * fields that bindViews sets.
     */
    public MvPlaybackHeaderPresenter(MVPlaybackFragment fragment, View.OnClickListener listener) {
        this.fragment = fragment;
        this.externalListener = listener;
    }

    @Override
    public void bindViews(View rootView) {
        // tagLayout is looked up before initTagHeader runs, because initTagHeader adds its
        // play-count and tail views into it.
        titleView = (TextView) rootView.findViewById(R.id.cht);
        singerNameView = (TextView) rootView.findViewById(R.id.chk);
        coverImage = (ImageView) rootView.findViewById(R.id.f4x);
        expandButton = (SkinBasicTransBtn) rootView.findViewById(R.id.f4r);
        liveView = rootView.findViewById(R.id.f4y);
        likeView = (MvActionSkinFunctionTextView) rootView.findViewById(R.id.f4t);
        bottomContainer = (FrameLayout) rootView.findViewById(R.id.f5_);
        topContainer = (FrameLayout) rootView.findViewById(R.id.f59);
        followView = (MvFollowTextView) rootView.findViewById(R.id.f4z);
        tagLayout = (ExpandFlowLayout) rootView.findViewById(R.id.f4s);
        // Tags start collapsed to one line; the expand button (f4r) toggles between 1 and 10
        // lines.
        tagLayout.setMaxLines(1);
        contentView = rootView.findViewById(R.id.f5a);
        // Must come before actionButton.setOnClickListener below, since actionButton lives inside
        // the tail view that this call inflates.
        initTagHeader(rootView);
        likeView.setOnClickListener(externalListener);

        followView.setOnClickListener(externalListener);
        singerNameView.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        liveView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }


    /**
     * Rebuilds the whole tag row on every call; see refreshTags.
     */
    @Override
    public void showTags(List<MvTagEntity> entities) {
        refreshTags(entities);
    }

    /**
     * Shared by all tag views; each view carries its MvTagEntity through setTag in refreshTags,
     * and onClick reads it back.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any Throwable from click tracking is caught, so the tag navigation below still runs.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable throwable) {
            }
            judgeNet(v);
        }

        public void judgeNet(View v) {

            // Without a ready network the click ends silently, with no navigation and no report.
            if (!DisplayUtils.isNetworkReady(fragment.getContext())) {

                return;
            }
            // The cast relies on refreshTags having stored an MvTagEntity as the tag of every view
            // that uses this listener.
            MvTagEntity mvTagEntity = (MvTagEntity) v.getTag();

            Bundle arg = new Bundle();
            arg.putBoolean("is_from_tag_mv", true);
            arg.putString("key_custom_identifier", mvTagEntity.name);
            arg.putInt("channel_id", mvTagEntity.channelId);

            // The fragment is notified before KanMVFragment is started with the tag name and
            // channel id.
            fragment.onTagPageOpen();
            fragment.startFragment(KanMVFragment.class, arg);

            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MV_TAG_CLICK)
                    .setSvar1(mvTagEntity.name).setFo(fragment.getSourcePath()));
        }


    };
    private TextView descView;
    private TextView playCountView;

    /**
     * Inflates the tail layout with no parent so it can be added to tagLayout, and builds the
     * play-count text in code with the same size and margins as a tag, but with no background and
     * no padding. Both views are kept in fields so refreshTags can add them back after clearing
     * the layout.
     */
    private void initTagHeader(View rootView) {
        tailView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.c2o,
                null);
        descView = (TextView) tailView.findViewById(R.id.chh);
        actionButton = (MvActionSkinFunctionTextView) tailView.findViewById(R.id.l_c);
        // 20dp high, 10dp right margin and 7dp bottom margin, matching the tag chips that
        // refreshTags creates.
        playCountView = new KGTransTextView(fragment.getContext());
        int playCountHeight = DisplayUtils.dip2px(fragment.getContext(), 20.0f);
        LinearLayout.LayoutParams playCountLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, playCountHeight);
        int playCountMarginRight = DisplayUtils.dip2px(fragment.getContext(), 10.0f);
        int playCountMarginBottom = DisplayUtils.dip2px(fragment.getContext(), 7.0f);
        playCountLayoutParams.rightMargin = playCountMarginRight;
        playCountLayoutParams.bottomMargin = playCountMarginBottom;
        playCountView.setLayoutParams(playCountLayoutParams);
        playCountView.setGravity(Gravity.CENTER);
        int playCountTextSize = DisplayUtils.dip2px(fragment.getContext(), 12.0f);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the 12dp value already converted by dip2px is
        // applied as pixels instead of being scaled a second time.
        playCountView.setTextSize(0, playCountTextSize);
        playCountView.setClickable(false);
        playCountView.setSingleLine(true);
        playCountView.setEllipsize(TextUtils.TruncateAt.END);
        playCountView.setIncludeFontPadding(false);
        int playCountColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        playCountView.setTextColor(playCountColor);

        tagLayout.addView(playCountView);
        tagLayout.addView(tailView);
    }

    /**
     * Clears the row, then adds the play-count view, one chip per tag and finally the tail view. A
     * null or empty list leaves only the play count and the tail; three tags give five children.
     * It reuses the views from initTagHeader, so it must run after bindViews.
     */
    private void refreshTags(List<MvTagEntity> tags) {
        tagLayout.removeAllViews();

        int paddingHorizontal = DisplayUtils.dip2px(fragment.getContext(), 9.0f);
        int marginBottomV4 = DisplayUtils.dip2px(fragment.getContext(), 7.0f);
        int marginRight = DisplayUtils.dip2px(fragment.getContext(), 10.0f);
        int height = DisplayUtils.dip2px(fragment.getContext(), 20.0f);
        int textSize = DisplayUtils.dip2px(fragment.getContext(), 12.0f);
        int normal = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        // Re-added first so the play count always comes before the tags.
        tagLayout.addView(playCountView);
        if (tags != null && tags.size() > 0) {
            int size = tags.size();
            for (int i = 0; i < size; i++) {
                // Each chip is a single-line, end-ellipsized KGTransTextView 20dp high, with 9dp
                // horizontal padding, 12dp pixel-sized text and the secondary text color.
                KGTransTextView t = new KGTransTextView(fragment.getContext());
                LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, height);
                clp.rightMargin = marginRight;
                clp.bottomMargin = marginBottomV4;
                t.setText(tags.get(i).name);
                t.setGravity(Gravity.CENTER);
                t.setTextSize(0, textSize);
                t.setLayoutParams(clp);
                t.setClickable(true);
                t.setSingleLine(true);
                t.setEllipsize(TextUtils.TruncateAt.END);
                t.setIncludeFontPadding(false);
                // The tag entity rides on the view for tagClickListener to read back.
                t.setTag(tags.get(i));
                t.setOnClickListener(tagClickListener);
                t.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
                t.setTextColor(normal);
                // Each chip gets its own drawable from createTagBackground instead of sharing one
                // instance.
                setBackgroundKeepPadding(t, createTagBackground());
                tagLayout.addView(t);
            }
        }
        tagLayout.addView(tailView);

    }

    // setBackgroundDrawable may reset the padding, so it is restored afterwards
    private void setBackgroundKeepPadding(View view, Drawable drawable) {
        // All four paddings are captured before the background changes so they can be written back
        // unchanged.
        int paddingLeftV4 = view.getPaddingLeft();
        int paddingTopV4 = view.getPaddingTop();
        int paddingRightV4 = view.getPaddingRight();
        int paddingBottomV4 = view.getPaddingBottom();
        view.setBackgroundDrawable(drawable);
        view.setPadding(paddingLeftV4, paddingTopV4, paddingRightV4,
                paddingBottomV4);
    }

    /**
     * A rounded rectangle in the skin LINE color. Its 10dp corner radius is half of the 20dp chip
     * height, so the chip ends are fully rounded.
     */
    private Drawable createTagBackground() {
        int color = SkinManager2.getInstance().getColor(SkinColorType.LINE);
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(DisplayUtils.dip2px(fragment.getContext(), 10.0f));
        d.setColor(color);
        return d;
    }

    /**
     * Called only from loadHeader while avatarView is still null, so the banner expose report
     * fires with the mvIndex that loadHeader sets just before the call. The inflated view is added
     * to topContainer only when that container exists.
     */
    private void initAvatarSection() {
        StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.HEADER_BANNER_EXPOSE)
                .setSvar1("" + mvIndex).setFo(fragment.getSourcePath()));
        // This local View shadows the avatarView field; the field receives the ImageView l_9 found
        // inside it.
        View avatarView = fragment.getLayoutInflater().inflate(R.layout.c2m,
                null);
        if (topContainer != null) {
            topContainer.addView(avatarView);
        }
        this.avatarView = (ImageView) avatarView.findViewById(R.id.l_9);
        this.nameView = (TextView) avatarView.findViewById(R.id.l__);
        this.infoView = (TextView) avatarView.findViewById(R.id.l_a);

        // The banner click goes to handleClick, which reports it and opens webUrl.
        avatarView.findViewById(R.id.l_8).setOnClickListener(this);
    }

    /**
     * Called from updateCurrentSong for the first valid song. It inflates the song row into
     * bottomContainer, binds the cover, name and singer views, and wires l_k (the more menu) and
     * l_g (play). It also builds the menu and the dialog, whose item clicks act on currentSong.
     */
    private void initMoreMenu() {
        View moreView = fragment.getLayoutInflater().inflate(R.layout.c2q,
                null);
        bottomContainer.addView(moreView);

        coverView = (ImageView) moreView.findViewById(R.id.l_h);
        songNameView = (TextView) moreView.findViewById(R.id.l_i);
        singerView = (TextView) moreView.findViewById(R.id.l_j);
        moreView.findViewById(R.id.l_k).setOnClickListener(this);
        moreView.findViewById(R.id.l_g).setOnClickListener(this);

        menu = AnimationHelper.createMenu(fragment);

        ListMoreDialog.ListMoreAdapter adapter = new ListMoreDialog.ListMoreAdapter(
                new ListMoreDialog.MenuItemClickListener() {
                    @Override
                    public void onItemClick(MenuItem item, View view) {
                        // A new Initiator is built from the page key for each item click.
                        Initiator initiator = Initiator.create(fragment.getPageKey());
                        if (item.getItemId() == R.id.cz4) {// 下载
                            // Download: a single-selection trace model named after the song is
                            // passed with the resolved path to the fragment's download selector.
                            String path = DownloadPaths
                                    .resolve("/mixes/down_c/default/");
                            DownloadTraceModel model = new DownloadTraceModel();
                            model.setSelectMode(DownloadTraceTypes.SelectMode.Single);
                            model.setMediaType("单曲");
                            model.setExtraInfo("下载弹窗");
                            model.setItemType(1);
                            model.setObjectName(currentSong.getTraceName());
                            fragment.downloadMusicWithSelector(currentSong, path, model);
                        } else if (item.getItemId() == R.id.cyz) {// 加入队列
                            // Add to queue: the play is first recorded in SearchPlayManager under
                            // the fragment class name, then the song is appended to the play list.
                            SearchPlayManager.getInstance().addPlayRecord(new SearchPlayManager.SearchPlayItem(
                                    fragment.getClass().getName(), currentSong));
                            KGSystemUtil.addToPlayList(fragment.getContext(), initiator, currentSong, -1L, "MVDetailContract.IView_MVDetailView");
                        } else if (item.getItemId() == R.id.cyx) {// 收藏
                            // Collect runs only when a song is set.
                            if (currentSong != null) {
                                FavTagHelper.getInstance().collect(fragment.getPageKey(), currentSong,
                                        "MVDetailContract.IView_MVDetailView", fragment.getContext().getMusicFeesDelegate());
                            }
                        } else if (item.getItemId() == R.id.czr) {
                            // Share stops silently when the network is not ready.
                            if (!DisplayUtils.isNetworkReady(fragment.getContext())) {

                                return;
                            }
                            // 分享
                            ShareSong shareSong = ShareSong
                                    .fromKGMusic(currentSong);
                            shareSong.shareUrl = "22";
                            shareSong.shareImageUrl = "1";
                            ShareUtils.shareSong(fragment.getContext(),
                                    initiator, shareSong);
                            // The fragment is notified only after shareSong has been called.
                            fragment.onSongShared();
                        } else if (item.getItemId() == R.id.cz8) {
                            GoHotUtil.openGoHot(currentSong);
                        }
                    }
                });
        // The same menu object is later updated in handleClick before the dialog is shown, and the
        // adapter is then notified.
        adapter.setMenu(menu);
        moreMenuDialog = new ListMoreDialog(fragment.getContext(), adapter);
    }


    /**
     * Last MV passed to updateMvInfo; it is stored even when views are missing, so updateDetail
     * can apply it again.
     */
    private MV mvInfo;

    @Override
    public void updateMvInfo(MV info) {
        // Stored before the checks below, so a call that returns early still leaves the info for a
        // later updateDetail to use.
        mvInfo = info;
        if (mvInfo == null || fragment.mvNameView == null
                || singerNameView == null || titleView == null) {
            return;
        }
        String newSingName = orEmpty(info.getSingerName());
        // A re-layout is requested only for a non-empty name that differs from the shown text: "A"
        // to "B" gives true, while "A" to "A" or to "" gives false.
        boolean shouldLayout = !TextUtils.isEmpty(newSingName)
                && singerNameView.getText() != null
                && !newSingName.equals(singerNameView.getText().toString());
        if (fragment.mvNameView != null) {
            // The MV title is preferred, and the MV name is used when the title is empty.
            fragment.mvNameView.setText(joinOrDefault(info.getMvName(), info.getMvTitle()));
        }
        // Song name plus remark when a song name exists, otherwise the MV name.
        titleView.setText(joinTitle(info.getMvName(), info.getSongName(), info.getRemark()));
        // The listen count is formatted by CountFormatter and placed before the 次播放 suffix.
        playCountView.setText(String.format("%s次播放",
                CountFormatter.format(info.getListenCount())));
        singerNameView.setText(newSingName);
        currentTitle = newSingName;
        if (shouldLayout) {
            singerNameView.requestLayout();
        }
    }

    /**
     * Maps null or "" to "" and returns any other text as is.
     */
    public static String orEmpty(String txt) {
        return defaultIfEmpty(txt, "");
    }

    private static String defaultIfEmpty(String txt, String defStr) {
        return TextUtils.isEmpty(txt) ? defStr : txt;
    }

    @Override
    public MVPlaybackFragment getFragment() {
        return fragment;
    }

    /**
     * Uses the same re-layout rule as updateMvInfo. The text view gets orEmpty(name), but
     * currentTitle keeps the raw name, which can be null and is then used in the live reports.
     */
    @Override
    public void setSingerName(boolean hasNew, String name) {
        boolean shouldLayout = !TextUtils.isEmpty(name)
                && singerNameView.getText() != null
                && !name.equals(singerNameView.getText().toString());
        singerNameView.setText(orEmpty(name));
        currentTitle = name;
        if (shouldLayout) {
            singerNameView.requestLayout();
        }
    }

    /**
     * An empty url or a missing view leaves the current cover as it is; otherwise the image loads
     * into coverImage with e72 as the placeholder argument.
     */
    @Override
    public void loadCover(boolean hasNew, String url) {
        if (!TextUtils.isEmpty(url) && coverImage != null) {
            com.bumptech.glide.g_2.a(fragment).load(url).b(R.drawable.e72).into(coverImage);
        }
    }

    /**
     * Passing true hides the entry and forgets the cached item. Otherwise the first non-null item
     * is cached and later items are ignored until the next hide. For example, (A, false) caches A
     * and reports; (B, false) keeps A with no report; (x, true) clears it; (B, false) then caches
     * B. The expose is reported only when the view was not already visible.
     */
    @Override
    public void setLiveVisible(ListResponse.PageItem pageItem, boolean invisible) {
        if (liveView == null) {
            return;
        }
        if (invisible) {
            liveView.setVisibility(View.GONE);
            liveInfo = null;
        } else {
            if (liveInfo == null) {
                liveInfo = pageItem;
            }
            if (liveInfo != null) {
                if (liveView.getVisibility() != View.VISIBLE) {
                    StatisticsReporter.report(new EasyTraceTask(
                            EasyTraceEvent.LIVE_ENTRY_EXPOSE)
                            .setSvar1(currentTitle).setFo(fragment.getSourcePath()));
                }
                liveView.setVisibility(View.VISIBLE);
            } else {
                liveView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the detail on the fragment, where the singer click needs it, and fills the name,
     * title, description and play count, keeping the current name and title when the new ones are
     * empty. The singer header is set only when there is exactly one singer. A PageRange event
     * with the video id and play count is posted, the song row is refreshed, and the fragment
     * receives the detail state.
     */
    @Override
    public void updateDetail(MvDetailProtocol.FavoriteCounter mv) {
        fragment.mvDetail = mv;
        String name = joinOrDefault(mv.mvName, mv.displayName);
        if (!TextUtils.isEmpty(name)) {
            fragment.mvNameView.setText(name);
        }
        if (mv.singers.size() == 1) {
            MvUserEntity entity = mv.singers.get(0);
            if (entity != null) {
                fragment.getSingerHeader().setSinger(entity.getSingerName(),
                        entity.getSingerId());
            }
        }
        String title = joinTitle(mv.mvName, mv.songName, mv.remark);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        String desc = orEmpty(mv.description);
        EventBus.getDefault().post(new PageRange(mv.videoId, mv.playCount));
        descView.setText(desc);
        playCountView.setText(String.format("%s次播放",
            CountFormatter.format(mv.playCount)));
        updateCurrentSong(mv.song);
        fragment.updateDetailState(mv.detailState, mv.detailStateExtra);
        // When the detail lacks an MV name or singer name, the stored MV info is applied again
        // through updateMvInfo, which returns at once if no info was stored.
        if (TextUtils.isEmpty(mv.mvName)
                || TextUtils.isEmpty(mv.singerName)) {
            updateMvInfo(mvInfo);
        }
    }

    @Override
    public void setFollowVisible(boolean visible) {
        if (followView != null) {
            followView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setFollowed(boolean isFollow) {
        if (followView != null) {
            followView.setFollowed(isFollow);
        }
    }

    /**
     * Only type 1 events are applied; the server's liked flag and count replace the local values.
     */
    @Override
    public void onLikeEvent(LikeCountResult event) {
        if (event.type == 1) {
            liked = event.liked;
            likeCount = event.count;
            refreshLikeView();
        }
    }

    @Override
    public void onStateChanged(boolean abInit) {
    }

    @Override
    public void setContentVisible(boolean contentVisible) {
        if (contentView != null) {
            contentView.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Flips the like locally, with the count moving by one, and shows a toast; for example, liked
     * with 5 becomes not liked with 4.
     */
    @Override
    public void toggleLike() {
        if (liked) {
            liked = false;
            likeCount--;
            fragment.showToast("已取消点赞");
        } else {
            liked = true;
            likeCount++;
            fragment.showToast("已点赞");
        }

        refreshLikeView();
    }

    /**
     * A count of 0 shows the 点赞 label instead of a number; any other count is shown through
     * CountFormatter.
     */
    private void refreshLikeView() {
        if (likeCount == 0) {
            likeView.setText("点赞");
        } else {
            likeView.setText(CountFormatter.format(likeCount));
        }
        likeView.setSelect(liked);
    }

    /**
     * Banner id from loadHeader, reported as a string in the banner expose and click events.
     */
    private int mvIndex;

    /**
     * webUrl and mvIndex are assigned before the lazy initAvatarSection, because that method
     * reports mvIndex. A null title or subtitle is shown as "".
     */
    @Override
    public void loadHeader(MvHeaderProtocol.HeaderInfo info) {
        webUrl = info.url;
        mvIndex = info.id;

        if (avatarView == null) {
            initAvatarSection();
        }
        com.bumptech.glide.g_2.a(fragment).load(info.imageUrl)
                .b(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(avatarView);
        nameView.setText(orEmpty(info.title));
        infoView.setText(orEmpty(info.subtitle));
    }

    /**
     * The song row is hidden when the song is null or lacks a hash or display name, but only if
     * the row was already inflated. The first valid song inflates it through initMoreMenu. The
     * cover URL's {size} placeholder becomes 150, so "a/{size}/b" loads "a/150/b".
     */
    private void updateCurrentSong(KGMusic current) {
        currentSong = current;
        if (current == null
                || TextUtils.isEmpty(current.getHashValue())
                || TextUtils.isEmpty(current.getDisplayName())) {
            if (songNameView != null) {
                bottomContainer.setVisibility(View.GONE);
            }
            return;
        }
        if (songNameView == null) {
            initMoreMenu();
        }

        bottomContainer.setVisibility(View.VISIBLE);

        songNameView.setText(orEmpty(current.getSongName()));
        singerView.setText(orEmpty(current.getSingerName()));
        com.bumptech.glide.g_2.a(fragment)
                .load(current.getAlbumCoverUrl().replace("{size}", "150"))
                .b(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                .into(coverView);
    }

    @Override
    public boolean isLiked() {
        return liked;
    }

    /**
     * Packs the like state as {liked ? 1 : 0, likeCount}; liked with 12 likes gives {1, 12}.
     */
    @Override
    public long[] getLikeState() {
        long[] result = new long[2];
        result[0] = liked ? 1 : 0;
        result[1] = likeCount;
        return result;
    }

    /**
     * Tracking errors are caught so that handleClick always runs.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable throwable) {
        }
        handleClick(v);
    }

    /**
     * Dispatches on view id. Only views whose listener is this presenter arrive here; the like and
     * follow views go to externalListener instead.
     */
    public void handleClick(View v) {
        if (v.getId() == R.id.l_g) {
            StatisticsReporter.reportEvent(EasyTraceEvent.HEADER_SONG_PLAY_CLICK,
                    fragment.getSourcePath());
            // If this song is already the player's song, it only resumes when paused. Otherwise it
            // needs a quiet network check or a local or cached copy to show the play sheet, and
            // when both fail it calls checkNetwork with true and returns without opening the
            // player.
            if (PlaybackServiceUtil.comparePlaySongAndInputSong(currentSong)) {
                if (!PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.play();
                }
            } else {
                if (MusicZoneUtils.checkNetwork(fragment.getContext(), false)
                        || ScanUtil.isMusicLocalOrCached(currentSong)) {
                    ActionSheetHelper.showPlayActionSheet(fragment.getContext(), v,
                            new ActionSheetHelper.ActionSheetCallBack() {
                                @Override
                                public void onDismiss() {
                                }

                                @Override
                                public void onItemClick(int id) {
                                    // Both sheet items add the song to the play list; gxz also
                                    // records the play in SearchPlayManager first.
                                    if (id == R.id.jo) {
                                        Initiator initiator = Initiator.create(fragment.getPageKey());
                                        KGSystemUtil.addToPlayList(fragment.getContext(), initiator, currentSong,
                                                -1L, "MVDetailContract.IView_MVDetailView");
                                    } else if (id == R.id.gxz) {
                                        SearchPlayManager.getInstance().addPlayRecord(new SearchPlayManager.SearchPlayItem(fragment.getClass().getName(), currentSong));
                                        Initiator initiator = Initiator.create(fragment.getPageKey());
                                        KGSystemUtil.addToPlayList(fragment.getContext(), initiator, currentSong,
                                                -1L, "MVDetailContract.IView_MVDetailView");
                                    }
                                }
                            });

                } else {
                    MusicZoneUtils.checkNetwork(fragment.getContext(), true);
                    return;
                }
            }
            // Reached right after the sheet is shown, before any item is picked, as well as after
            // a resume.
            fragment.showPlayerFragment(true);
        } else if (v.getId() == R.id.l_8) {
            StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.HEADER_BANNER_CLICK)
                    .setSvar1(
                            "" + mvIndex)
                    .setFo(fragment.getSourcePath()));
            // The click is already reported, so an empty webUrl only skips the navigation.
            if (TextUtils.isEmpty(webUrl))
                return;
            Bundle bundle = new Bundle();
            bundle.putString("web_url", webUrl);
            fragment.startFragment(KGFelxoWebFragment.class,
                    bundle);
        } else if (v.getId() == R.id.l_k) {
            // l_k exists only in the row built by initMoreMenu, which also creates moreMenuDialog,
            // so the dialog is set whenever this branch can run.
            moreMenuDialog.setSongName(currentSong.getSongName());
            moreMenuDialog.showWithInfo(FeeInfoFactory.buildFeeStatisticsEntity(currentSong), currentSong.getSingerName(),
                    currentSong.getSongName());
            moreMenuDialog.updateFeeIcon(FeeInfoFactory.getFeeFlag(currentSong), false);
            FeeSongBean feeInfo = FeeInfoFactory.buildFeeSongBean(currentSong);
            if (currentSong != null && menu != null) {
                // The favorite and download items are refreshed for this song, and the adapter is
                // notified so the shown list matches.
                NetMusicMenuHelper.updateFavoriteMenu(FavTagHelper.getFavoriteState(currentSong.getHashValue(), currentSong.getMixIdValue()), menu);
                boolean isMusicLocal = ScanUtil.isMusicLocal(currentSong);

                KGSystemUtil.setDownloadMenuItemState(feeInfo, menu, isMusicLocal);
                moreMenuDialog.getAdapter().notifyDataSetChanged();
            }
            moreMenuDialog.show();
        } else if (v.getId() == R.id.f4y) {
            jumpToLive(liveInfo);
        } else if (v.getId() == R.id.chk || v.getId() == R.id.f4x) {
            StatisticsReporter.reportEvent(EasyTraceEvent.SINGER_NAME_CLICK,
                    fragment.getSourcePath());
            // Requires the detail from updateDetail. A positive uploader id leads to the user
            // center; otherwise the singer page is used.
            if (fragment.mvDetail == null)
                return;
            long id = fragment.getUploaderUserId();
            // Guards the view against repeat clicks using the value 500.
            DisplayUtils.preventRepeatClick(v, 500);
            if (id > 0) {
                MV info = fragment.getCurrentMV();
                if (info == null
                        || TextUtils.isEmpty(info.getSingerName()))
                    return;
                // With no connection, or with the environment offline, a tip is shown, a failed
                // entry is tracked and no jump happens.
                if (!DisplayUtils.isNetworkConnected(fragment.getContext())) {
                    ToastUtils.showToastRes(fragment.getContext(), R.string.c2a);
                    ShortVideoTracker.trackEnterUserCenter(id, info.getMvHash(), false);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineTip(fragment.getContext());
                    ShortVideoTracker.trackEnterUserCenter(id, info.getMvHash(), false);
                    return;
                }
                // The player is paused and the fragment's flags are set before the fragment is
                // left.
                if (PlayerEngine.isPlaying()) {
                    PlayerEngine.pause();
                }
                fragment.isJumpingOut = true;
                fragment.pauseOnReturn = true;
                Bundle bundle = new Bundle();
                bundle.putLong("guest_user_id", id);
                bundle.putInt("source", 26);
                bundle.putInt("extra_ucenter_jump_tab", 2);
                bundle.putString("user_info_source_page", "MV播放页");
                bundle.putBoolean("flag_new_instance", true);
                fragment.startFragment(
                        NewestUserCenterMainFragment.class, bundle);
            } else {
                MV info = fragment.getCurrentMV();
                // The singer route needs at least one singer in the detail and a current MV with a
                // singer name.
                if (fragment.mvDetail.singers.size() <= 0
                        || info == null
                        || TextUtils.isEmpty(info.getSingerName())) {
                    return;
                }
                if (PlayerEngine.isPlaying()) {
                    PlayerEngine.pause();
                }
                fragment.isJumpingOut = true;
                fragment.pauseOnReturn = true;
                openSingerPage();
            }
        } else if (v.getId() == R.id.l_c) {
            if (fragment.isPaidMv()) {
                ToastUtils
                        .showToast(fragment.getContext(),
                                "该MV为付费视频，需购买后设置");
                return;
            }
            if (fragment.isNoCopyright()) {
                ToastUtils
                        .showToast(fragment.getContext(),
                                "暂无版权，酷小狗玩命争取中");
                return;
            }
            reportPlayStat();
        } else if (v.getId() == R.id.f4r) {
            if (tagLayout == null || expandButton == null)
                return;
            // Switches between one line and ten lines, rotating the arrow to 0 degrees when
            // expanded and 180 when collapsed.
            if (tagLayout.getMaxLines() == 1) {
                tagLayout.setMaxLines(10);
                expandButton.setRotation(0.0f);
            } else {
                tagLayout.setMaxLines(1);
                expandButton.setRotation(180.0f);
            }

        }
    }

    /**
     * Runs only with a ready network, no action already running and a current MV. duration is
     * whole seconds from integer division, and playTime scales that by progress over 1000; for
     * example 240000 gives 240, and progress 500 gives 0.5 × 240 = 120, reported as 240秒 and 120秒.
     * The report is sent before performAction.
     */
    private void reportPlayStat() {
        if (!DisplayUtils.isNetworkReady(fragment.getContext())) {

            return;
        }
        if (!fragment.isActionRunning()) {
            if (fragment.getCurrentMV() != null) {
                int mvId = fragment.getCurrentMV().getMvId();
                int duration = fragment.getDuration() / 1000;
                int playTime = (int) (fragment.getPlayProgress() / 1000f *
                        duration);
                StatisticsReporter.report(new EasyTraceTask(
                        EasyTraceEvent.ACTION_BUTTON_CLICK)
                        .setIvar1(
                                String.valueOf(mvId))
                        .setIvarr2(duration + "秒")
                        .setIvar3(playTime + "秒")
                        .setSvar1("无")
                        .setFo(fragment.getSourcePath()));
                fragment.performAction();
            }
        }
    }

    @Override
    public void setActionEnabled(boolean isSelected) {
        if (actionButton != null) {
            actionButton.setEnabled(isSelected);
        }
    }

    /**
     * A null item does nothing. Otherwise the click is reported with currentTitle, and the item's
     * room is entered as a PC room type with the MV player source.
     */
    private void jumpToLive(ListResponse.PageItem item) {
        if (item == null) {
            return;
        }
        StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.LIVE_ENTRY_CLICK)
                .setSvar1(currentTitle).setFo(fragment.getSourcePath()));
        LiveRoomEnterBuilder.obtain().setRoomId(item.getRoomId()).setLiveRoomType(LiveRoomType.PC)
                .setKugouId(item.getKugouId()).setSource(Source.TING_MV_PLAYER).enter(fragment.getContext());
    }


    /**
     * The list instance singerDialog was built from; openSingerPage compares against it by
     * reference.
     */
    private ArrayList<MvUserEntity> singerDialogSingers;

    /**
     * With exactly one singer it opens SingerDetailFragment with the singer's name, id, SingerInfo
     * and the MV tab flag; with more than one it shows the selection dialog.
     */
    private void openSingerPage() {
        Bundle bundle = new Bundle();
        MvUserEntity singer;
        ArrayList<MvUserEntity> singers = fragment.mvDetail.singers;
        if (singers.size() == 1) {
            singer = singers.get(0);
            bundle.putString("title_key", singer.getSingerName());
            bundle.putInt("title_type_key", 2);
            SingerInfo singerInfo = new SingerInfo();
            singerInfo.singerName = singer.getSingerName();
            singerInfo.singerId = singer.getSingerId();
            bundle.putParcelable("singer_info", singerInfo);
            bundle.putLong("singer_id", singer.getSingerId());
            bundle.putBoolean("singer_show_mv_tab", true);
            fragment.onSingerPageOpen();
            fragment.startFragment(SingerDetailFragment.class, bundle);

        } else {
            // The dialog is created with the current singers list, and reused while that list
            // stays the same.
            if (singerDialog == null || singerDialogSingers != singers) {
                singerDialog = new SingerSelectDialog(fragment, singers);
                singerDialogSingers = singers;
            }
            singerDialog.show();
        }
        // 有超链接的歌手
        ArrayList<MvUserEntity> linkSingers = new ArrayList<>();
        // Collects the singers whose hasLink() is true, then joins their names with 、 and no
        // separator after the last, so A and B give "A、B".
        for (int i = 0; i < singers.size(); ++i) {
            singer = singers.get(i);
            if (singer.hasLink()) {
                linkSingers.add(singer);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < linkSingers.size(); ++i) {
            singer = linkSingers.get(i);
            sb.append(singer.getSingerName());
            sb.append(i == linkSingers.size() - 1 ? "" : "、");
        }

    }

    @Override
    public void dismissSingerDialog() {
        // Dismisses only a dialog that exists and is showing.
        if (singerDialog != null && singerDialog.isShowing()) {
            singerDialog.dismiss();
        }
    }

}
