/*
 * Presents the info area under an MV player inside a ChildMVPlaybackFragment: title, artist line,
 * play count, tag chips, like and follow buttons, a live-room entry, an optional related-song bar
 * and an optional ad card. The presenter receives data from MV, FavoriteCounter and
 * RequestItem.Detail objects and routes taps to playback, dialogs, statistics reports and new
 * fragments opened through the host. bindViews must run first, because every later bind call reads
 * the views it looks up. The song bar and the ad card are only inflated on their first bind call
 * that has content. State that changes between calls is kept in fields: the current song, the
 * first live room seen, the like flag and count, and the ad URL and source type.
 */
package com.zaltatro.android.mv;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.fanxing.spv.KanMVFragment;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.MvTagEntity;
import com.zaltatro.android.common.entity.MvUserEntity;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.mv.dialog.singer.SingerSelectDialog;
import com.zaltatro.android.mv.protocol.MvDetailProtocol.FavoriteCounter;
import com.zaltatro.android.mv.protocol.RequestItem;
import com.zaltatro.android.mv.widget.MvActionSkinFunctionTextView;
import com.zaltatro.android.mv.widget.MvFollowTextView;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.bills.special.superior.model.PageRange;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity.LikeCountResult;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.netmusic.search.widget.ExpandFlowLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;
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
 * Both the view callbacks and the MVDetailContract.IView callbacks arrive on one instance, so each
 * field is shared by the binding methods and by the click dispatch in handleClick.
 */
public class MvPlaybackInfoPresenter implements View.OnClickListener, MVDetailContract.IView {
    /**
     * Host fragment; the presenter reads its context and public fields such as songNameMarquee and
     * favoriteCounter, and opens every new page through it.
     */
    ChildMVPlaybackFragment fragment;
    /**
     * Set by bindSong, including to null or to a song that fails its checks; the play button and
     * each more-menu action read it afterwards.
     */
    KGMusic song;
    private FrameLayout bottomPanel;
    private ImageView songCover;
    private TextView songNameText;
    private TextView songArtistText;
    private ImageView coverImage;
    private TextView adTitleText;
    private TextView adSubtitleText;
    private FrameLayout adContainer;
    private ListMoreDialog moreDialog;
    private Menu moreMenu;
    private TextView titleText;
    private TextView artistText;
    private String currentTitle;
    /**
     * Filled by bindCover; a tap on the ad card does nothing while it is empty.
     */
    private String webUrl;
    private MvActionSkinFunctionTextView likeButton;
    /**
     * Like count and flag held on the client: onLikeStatus overwrites both with server values and
     * onLikeClick changes both locally.
     */
    private long likeCount;
    private boolean liked;
    /**
     * Ad source type from bindCover; it is sent as a string with the ad exposure and ad click
     * reports.
     */
    private int sourceType;
    private TextView playCountText;
    private ExpandFlowLayout tagLayout;
    private View tagFooter;
    private TextView footerText;
    private MvActionSkinFunctionTextView footerAction;

    private SkinBasicTransBtn expandButton;
    private View liveEntry;
    private ImageView avatarImage;
    /**
     * The first non-null live room passed to setLiveRoom; later rooms are ignored until a call
     * reports the room as closed.
     */
    private ListResponse.PageItem liveRoomInfo;
    private MvFollowTextView followButton;
    private View footerContainer;
    private MV mv;

    /**
     * Receives taps on the like and follow buttons, which this presenter does not handle itself.
     */
    private View.OnClickListener outerClickListener;

    public MvPlaybackInfoPresenter(ChildMVPlaybackFragment fragment, View.OnClickListener onClickListener) {
        this.fragment = fragment;
        this.outerClickListener = onClickListener;
    }

    /**
     * Looks up the views in root and sets their click listeners. tagLayout has to be assigned
     * before initTagFooter adds children to it, and footerAction only exists after initTagFooter
     * returns, so the listener for it is set at the end.
     */
    @Override
    public void bindViews(View root) {
        artistText = (TextView) root.findViewById(R.id.cht);
        titleText = (TextView) root.findViewById(R.id.chk);
        avatarImage = (ImageView) root.findViewById(R.id.f4x);
        expandButton = (SkinBasicTransBtn) root.findViewById(R.id.f4r);
        liveEntry = root.findViewById(R.id.f4y);
        likeButton = (MvActionSkinFunctionTextView) root.findViewById(R.id.f4t);
        bottomPanel = (FrameLayout) root.findViewById(R.id.f5_);
        adContainer = (FrameLayout) root.findViewById(R.id.f59);
        followButton = (MvFollowTextView) root.findViewById(R.id.f4z);
        tagLayout = (ExpandFlowLayout) root.findViewById(R.id.f4s);
        // The tags start collapsed to one line; the expand button switches between 1 and 10 lines.
        tagLayout.setMaxLines(1);
        footerContainer = root.findViewById(R.id.f5a);
        initTagFooter(root);
        // Like and follow taps go to the outer listener, while the title, expand button, avatar,
        // live entry and footer action come back to this presenter's onClick.
        likeButton.setOnClickListener(outerClickListener);
        followButton.setOnClickListener(outerClickListener);

        titleText.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        liveEntry.setOnClickListener(this);
        footerAction.setOnClickListener(this);
    }

    /**
     * Tag data from the contract is forwarded straight to renderTags.
     */
    @Override
    public void showTags(final List<MvTagEntity> tags) {
        renderTags(tags);
    }

    /**
     * Creates the play-count label and the inflated footer once and adds them to tagLayout, so the
     * row shows something before any tags arrive. renderTags reuses these two views on every call
     * instead of creating new ones.
     */
    private void initTagFooter(final View root) {
        tagFooter = LayoutInflater.from(root.getContext()).inflate(R.layout.c2o, null);
        footerText = (TextView) tagFooter.findViewById(R.id.chh);
        footerAction = (MvActionSkinFunctionTextView) tagFooter.findViewById(R.id.l_c);

        // Styled like a tag chip (20 dp high, 12 dp text, 10 dp right and 7 dp bottom margin) but
        // given no background and made not clickable.
        playCountText = new KGTransTextView(fragment.getContext());
        int height = DisplayUtils.dip2px(fragment.getContext(), 20);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        lp.rightMargin = DisplayUtils.dip2px(fragment.getContext(), 10);
        lp.bottomMargin = DisplayUtils.dip2px(fragment.getContext(), 7);
        playCountText.setLayoutParams(lp);
        playCountText.setGravity(Gravity.CENTER);
        playCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(fragment.getContext(), 12));
        playCountText.setClickable(false);
        playCountText.setSingleLine(true);
        playCountText.setEllipsize(TextUtils.TruncateAt.END);
        playCountText.setIncludeFontPadding(false);
        playCountText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        tagLayout.addView(playCountText);

        tagLayout.addView(tagFooter);
    }

    /**
     * Rebuilds the whole row in a fixed order: the play count, one chip per tag, then the footer.
     * With two tags A and B the children end up as count, A, B, footer; a null or empty list
     * leaves only count and footer.
     */
    private void renderTags(final List<MvTagEntity> tags) {
        // The count and footer views are already children from the previous build; in Android,
        // adding a view that still has a parent throws, so the row must be cleared first.
        tagLayout.removeAllViews();
        int controlRadius = DisplayUtils.dip2px(fragment.getContext(), 9);
        int lpBottomMargin = DisplayUtils.dip2px(fragment.getContext(), 7);
        int lpRightMargin = DisplayUtils.dip2px(fragment.getContext(), 10);
        int lpHeight = DisplayUtils.dip2px(fragment.getContext(), 20);
        int fontSize = DisplayUtils.dip2px(fragment.getContext(), 12);
        int textColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);

        // Play count always comes first, the footer always last
        tagLayout.addView(playCountText);

        if (tags != null && tags.size() > 0) {
            final int size = tags.size();
            for (int i = 0; i < size; i++) {
                TextView tag = new KGTransTextView(fragment.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, lpHeight);
                lp.rightMargin = lpRightMargin;
                lp.bottomMargin = lpBottomMargin;

                tag.setText(tags.get(i).name);
                tag.setGravity(Gravity.CENTER);
                tag.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
                tag.setLayoutParams(lp);
                tag.setClickable(true);
                tag.setSingleLine(true);
                tag.setEllipsize(TextUtils.TruncateAt.END);
                tag.setIncludeFontPadding(false);
                // The entity is stored on the chip so the shared click listener can read its name
                // and channel id back.
                tag.setTag(tags.get(i));
                tag.setOnClickListener(tagClickListener);
                // Horizontal padding is the 9 dp value named controlRadius. It is set before the
                // background, and setBackgroundKeepPadding then puts it back after the swap.
                tag.setPadding(controlRadius, 0, controlRadius, 0);
                tag.setTextColor(textColor);

                // Each chip gets its own rounded drawable (10 dp radius, skin LINE color); none is
                // shared between chips.
                Drawable background = createTagBackground();
                setBackgroundKeepPadding(tag, background);

                tagLayout.addView(tag);
            }
        }

        tagLayout.addView(tagFooter);
    }

    /**
     * Any error from the click collector is caught and dropped, so the tag navigation still runs.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable e) {
            }
            onTagClick(v);
        }

        // Does nothing when checkNetworkWithToast is false. Otherwise it reads the chip's
        // MvTagEntity, calls reloadPlayer on the host, opens KanMVFragment with the tag name and
        // channel id, and reports the tag name.
        public void onTagClick(View v) {
            if (DisplayUtils.checkNetworkWithToast(fragment.getContext())) {
                MvTagEntity entity = (MvTagEntity)v.getTag();
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_from_tag_mv", true);
                bundle.putString("key_custom_identifier", entity.name);
                bundle.putInt("channel_id", entity.channelId);
                fragment.reloadPlayer();
                fragment.startFragment(KanMVFragment.class, bundle);
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MV_TAG_CLICK)
                        .setSvar1(entity.name));
            }
        }
    };

    // Swaps the background while keeping the view's current padding
    private void setBackgroundKeepPadding(View v, Drawable drawable) {
        // On Android, setting a background can replace a view's padding with the drawable's own
        // padding, so the four values are read before the swap and written back after it.
        int paddingStart = v.getPaddingLeft();
        int paddingTop = v.getPaddingTop();
        int paddingEnd = v.getPaddingRight();
        int paddingBottom = v.getPaddingBottom();

        v.setBackgroundDrawable(drawable);
        v.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    /**
     * A fresh rounded shape in the skin's LINE color is built on each call.
     */
    private Drawable createTagBackground() {
        int color = SkinManager2.getInstance().getColor(SkinColorType.LINE);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DisplayUtils.dip2px(fragment.getContext(), 10));
        background.setColor(color);
        return background;
    }

    /**
     * Called only from bindCover, while coverImage is still null, so the exposure report goes out
     * once per presenter, with the sourceType that bindCover has just stored.
     */
    private void initAdView() {
        StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.MV_AD_EXPOSE)
                .setSvar1(sourceType + ""));
        View root = fragment.getLayoutInflater().inflate(R.layout.c2m, null);
        // Even without a container, the card is still inflated and its views looked up, so
        // bindCover can fill them without a null check.
        if (adContainer != null) {
            adContainer.addView(root);
        }

        coverImage = (ImageView) root.findViewById(R.id.l_9);
        adTitleText = (TextView) root.findViewById(R.id.l__);
        adSubtitleText = (TextView) root.findViewById(R.id.l_a);

        // A tap on this child is handled by the l_8 branch of handleClick, which opens webUrl.
        root.findViewById(R.id.l_8).setOnClickListener(this);
    }

    /**
     * Inflates the song bar into bottomPanel and builds the more-menu dialog once. bindSong treats
     * a non-null songNameText as the sign that this has already run.
     */
    private void initBottomPanel() {
        View root = fragment.getLayoutInflater().inflate(R.layout.c2q, null);
        bottomPanel.addView(root);

        songCover = (ImageView) root.findViewById(R.id.l_h);
        songNameText = (TextView) root.findViewById(R.id.l_i);
        songArtistText = (TextView) root.findViewById(R.id.l_j);

        root.findViewById(R.id.l_k).setOnClickListener(this);
        root.findViewById(R.id.l_g).setOnClickListener(this);

        // The menu is created once and held by the adapter; handleClick refreshes its favorite and
        // download items each time before the dialog is shown.
        moreMenu = AnimationHelper.createMenu(fragment);
        // Each more-menu item is matched by id to one action on the current song field.
        ListMoreDialog.ListMoreAdapter adapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem item, View view) {
                // The initiator is rebuilt on every tap from the host's current page key.
                Initiator initiator = Initiator.from(fragment.getPageKey());
                // Download: a trace model for a single item is filled in, using the song's display
                // name as object name, and passed to the host together with the fixed download
                // path.
                if (item.getItemId() == R.id.cz4) {
                    String mUserChosenPath = DownloadPaths.getPath("/mixes/down_c/default/");
                    DownloadTraceModel currentDownloadTraceModel = new DownloadTraceModel();
                    currentDownloadTraceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                    currentDownloadTraceModel.setMediaType("单曲");
                    currentDownloadTraceModel.setExtraInfo("下载弹窗");
                    currentDownloadTraceModel.setItemType(1);
                    currentDownloadTraceModel.setObjectName(song.getDisplayName());
                    fragment.downloadMusicWithSelector(song, mUserChosenPath, currentDownloadTraceModel);
                } else if (item.getItemId() == R.id.cyz) {
                    // The song is first recorded in SearchPlayManager under the host's class name
                    // and then added to the play list.
                    SearchPlayManager.getInstance().addItem(new SearchPlayManager.SearchPlayItem(fragment.getClass().getName(), song));
                    KGSystemUtil.addToPlayList(fragment.getContext(), initiator,song, -1, "MVDetailContract.IView_MVDetailView");
                } else if (item.getItemId() == R.id.cyx) {
                    // Adding to favorites is skipped when no song is bound.
                    if (song != null) {
                        FavTagHelper.getInstance().addToFavorite(fragment.getPageKey(), song, "MVDetailContract.IView_MVDetailView", fragment.getContext().getMusicFeesDelegate());
                    }
                } else if (item.getItemId() == R.id.czr) {
                    // Sharing is skipped when checkNetworkWithToast is false; after sharing, the fragment is
                    // told to remember what is playing.
                    if (!DisplayUtils.checkNetworkWithToast(fragment.getContext())) {
                        return;
                    }
                    ShareSong shareSong = ShareSong.fromKGMusic(song);
                    shareSong.shareUrl = "22";
                    shareSong.shareImageUrl = "1";
                    ShareUtils.shareSong(fragment.getContext(), initiator, shareSong);
                    // This call runs only after ShareUtils.shareSong has returned.
                    fragment.rememberPlaying();
                }
            }
        });
        // The adapter needs the menu before the dialog is built on top of it.
        adapter.setMenu(moreMenu);
        moreDialog = new ListMoreDialog(fragment.getContext(), adapter);
    }

    /**
     * Stores mv even when the views are not ready. It only writes to the views when mv, the host's
     * songNameMarquee, titleText and artistText are all present, and bindDetail calls it again as
     * a fallback.
     */
    @Override
    public void bindMv(MV mv) {
        this.mv = mv;
        if (mv != null && fragment.songNameMarquee != null && titleText != null && artistText != null) {
            String title = nullToEmpty(mv.getSongName());
            // Computed before setText, because afterwards the text would always match. For
            // example, old text "A" and new "B" give true, while a new empty title gives false.
            boolean titleChanged = !TextUtils.isEmpty(title) && titleText.getText() != null
                    && !title.equals(titleText.getText().toString());

            String subtitle = "";
            if (fragment.songNameMarquee != null) {
                // firstNonEmpty prefers its second argument, so the album is shown when non-empty
                // and the genre otherwise; with both empty the marquee is cleared.
                subtitle = firstNonEmpty(mv.getGenre(), mv.getAlbum());
                fragment.songNameMarquee.setText(subtitle);
            }
            String artist = mv.getGenreValue();
            String url = mv.getSourceId();
            // With genreValue "X" and sourceId "Y" the line reads "X（Y）"; an empty genreValue
            // makes the line fall back to getGenre.
            String artistText = formatArtistLine(mv.getGenre(), artist, url);
            // The qualifier is needed because the local String with the same name hides the field.
            this.artistText.setText(artistText);
            // The value from getType is formatted by CountFormatter and followed by the 次播放
            // suffix.
            String playCountStr = CountFormatter.format(mv.getType());
            String playCountLabel = String.format("%s次播放", playCountStr);
            playCountText.setText(playCountLabel);

            titleText.setText(title);
            currentTitle = title;
            if (titleChanged) {
                titleText.requestLayout();
            }
        }
    }

    /**
     * Both null and "" become "", so it can be passed to setText and equals without null checks.
     */
    public static String nullToEmpty(String value) {
        return defaultIfEmpty(value, "");
    }

    private static String defaultIfEmpty(String str, String defaultStr) {
        return str == null || "".equals(str) ? defaultStr : str;
    }

    @Override
    public ChildMVPlaybackFragment getFragment() {
        return fragment;
    }

    /**
     * hasFrameLayouted is not read. The view gets the title with null turned into "", while
     * currentTitle keeps the raw value, which may be null, for the live-entry reports.
     */
    @Override
    public void setTitle(boolean hasFrameLayouted, String title) {
        boolean titleChanged = !TextUtils.isEmpty(title) && titleText.getText() != null
                && !title.equals(titleText.getText().toString());
        titleText.setText(nullToEmpty(title));
        currentTitle = title;
        if (titleChanged) {
            titleText.requestLayout();
        }
    }

    /**
     * Returns early if bindViews has not run. A closed room hides the entry and forgets the stored
     * room. Otherwise the first non-null room is kept: a call with room R reports an exposure and
     * shows the entry, and a later call with room S keeps R and sends no second report.
     */
    @Override
    public void setLiveRoom(ListResponse.PageItem liveRoom, boolean hasLiveRoomClosed) {
        if (liveEntry == null) {
            return;
        }
        if (hasLiveRoomClosed) {
            liveEntry.setVisibility(View.GONE);
            liveRoomInfo = null;
            return;
        }
        if (liveRoomInfo == null) {
            liveRoomInfo = liveRoom;
        }
        if (liveRoomInfo != null) {
            // The exposure is reported only when the entry goes from hidden to shown, not on every
            // call.
            if (liveEntry.getVisibility() != View.VISIBLE) {
                StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.MV_LIVE_ENTRY_EXPOSE)
                        .setSvar1(currentTitle));
            }
            liveEntry.setVisibility(View.VISIBLE);
        } else {
            liveEntry.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the detail on the host, where the singer taps read it, then fills the marquee, artist
     * line, footer, play count, song bar and collect counts. detail.users must be non-null, and
     * songNameMarquee must be set whenever the chosen title is non-empty.
     */
    @Override
    public void bindDetail(FavoriteCounter detail) {
        fragment.favoriteCounter = (detail);

        // The album wins when non-empty; otherwise the title is used.
        String title = firstNonEmpty(detail.title, detail.album);
        if (!TextUtils.isEmpty(title)) {
            fragment.songNameMarquee.setText(title);
        }
        // The player controller is only told the singer when exactly one user is listed.
        if (detail.users.size() == 1) {
            MvUserEntity artist = detail.users.get(0);
            if (artist != null) {
                fragment.getMvPlayerController().setSinger(artist.getName(), artist.getId());
            }
        }
        String artist = formatArtistLine(detail.title, detail.artistName, detail.artistExtra);
        if (!TextUtils.isEmpty(artist)) {
            artistText.setText(artist);
        }
        String footerStr = nullToEmpty(detail.footer);
        // Other subscribers get the MV id and play count through EventBus; this presenter does not
        // read them back.
        EventBus.getDefault().post(new PageRange(detail.mvId, detail.playCount));
        footerText.setText(footerStr);
        String playCount = CountFormatter.format(detail.playCount);
        String playCountStr = String.format("%s次播放", playCount);
        playCountText.setText(playCountStr);

        bindSong(detail.song);
        fragment.updateCollectCounts(detail.favoriteCount, detail.collectCount);
        // If title or subtitle is empty, the stored MV is bound again, which overwrites the
        // marquee, artist line and play count that were just set from the detail.
        if (TextUtils.isEmpty(detail.title) || TextUtils.isEmpty(detail.subtitle)) {
            bindMv(mv);
        }
    }

    /**
     * Returns str2 when it is non-empty, else str1 with null turned into "". For example, ("a",
     * "") gives "a", ("a", "b") gives "b" and (null, null) gives "".
     */
    public static String firstNonEmpty(String str1, String str2) {
        return TextUtils.isEmpty(str2) ? nullToEmpty(str1) : str2;
    }

    /**
     * Uses full-width parentheses. ("L", "A", "E") gives "A（E）", ("L", "A", null) gives "A", and
     * an empty artis returns last unchanged, which may be null.
     */
    public static String formatArtistLine(String last, String artis, String artisExtra) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(artis)) {
            stringBuilder.append(artis);
            if (!TextUtils.isEmpty(artisExtra)) {
                stringBuilder.append("（");
                stringBuilder.append(artisExtra);
                stringBuilder.append("）");
            }
            last = stringBuilder.toString();
        }
        return last;
    }

    /**
     * Does nothing before bindViews; a hidden button is GONE, so it takes no space.
     */
    @Override
    public void setFollowVisible(boolean isVisible) {
        if (followButton != null) {
            followButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Passes the state straight to the follow button when it exists.
     */
    @Override
    public void setFollowed(boolean isFollowed) {
        if (followButton != null) {
            followButton.setFollowed(isFollowed);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {

    }

    /**
     * Only status 1 is applied; any other status leaves the local flag and count as they were.
     */
    @Override
    public void onLikeStatus(LikeCountResult likeCountResult) {
        if (likeCountResult.status == 1) {
            this.liked = likeCountResult.hasLike;
            this.likeCount = likeCountResult.likeCount;
            refreshLikeState();
        }
    }

    /**
     * Does nothing before bindViews; a hidden footer is GONE, so it takes no space.
     */
    @Override
    public void setFooterVisible(boolean visibility) {
        if (footerContainer != null) {
            footerContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Changes the state on the client only and shows a toast. For example, not liked with count 5
     * becomes liked with count 6, and the button shows the formatted 6.
     */
    @Override
    public void onLikeClick() {
        if (liked) {
            liked = false;
            likeCount = likeCount - 1;
            fragment.showToast("已取消点赞");
        } else {
            liked = true;
            likeCount = likeCount + 1;
            fragment.showToast("已点赞");
        }
        refreshLikeState();
    }

    @Override
    public boolean isLiked() {
        return liked;
    }

    /**
     * Returns two elements, 1 or 0 for the liked flag followed by the count, so callers can read
     * both at once.
     */
    @Override
    public long[] getLikeState() {
        return new long[]{ liked ? 1 : 0, likeCount};
    }

    /**
     * A count of zero shows the 点赞 label instead of a number. The selected state follows liked,
     * and likeButton must already be bound.
     */
    private void refreshLikeState() {
        if (likeCount == 0) {
            likeButton.setText("点赞");
        } else {
            likeButton.setText(CountFormatter.format(likeCount));
        }
        likeButton.setSelect(liked);
    }

    /**
     * Stores the song even when it is rejected. A song needs a non-empty hash and audio name;
     * otherwise the bar is hidden, but only if it was already inflated.
     */
    private void bindSong(KGMusic song) {
        this.song = song;
        if (song == null || TextUtils.isEmpty(song.getHashValue()) || TextUtils.isEmpty(song.getAudioName())) {
            if (songNameText != null) {
                bottomPanel.setVisibility(View.GONE);
            }
            return;
        }
        // The bar is inflated the first time a valid song arrives.
        if (songNameText == null) {
            initBottomPanel();
        }
        bottomPanel.setVisibility(View.VISIBLE);
        songNameText.setText(nullToEmpty(song.getSongName()));
        songArtistText.setText(nullToEmpty(song.getSingerName()));

        // The {size} part of the image URL is replaced with 150 before loading, and a null URL is
        // turned into "" first.
        com.bumptech.glide.g_2.a(fragment).load(nullToEmpty(song.getImgUrl()).replace("{size}", "150"))
                .b(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                .into(songCover);
    }

    /**
     * Any error from the click collector is caught and dropped, so handleClick still runs.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    /**
     * Branches on the id of the tapped view; each branch handles one control and returns or ends
     * the chain.
     */
    public void handleClick(View v) {
        if (v.getId() == R.id.l_g) {
            StatisticsReporter.reportEvent(EasyTraceEvent.MV_SONG_PLAY_CLICK);
            // If this song is already the current one, playback is only resumed when paused. A
            // different song needs a network connection or a local or cached copy; without either,
            // checkNetwork is called again with true and nothing plays.
            if (PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
                if (!PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.play();
                }
            } else {
                if (!MusicZoneUtils.checkNetwork(fragment.getContext(), false) && !ScanUtil.isMusicLocalOrCached(song)) {
                    MusicZoneUtils.checkNetwork(fragment.getContext(), true);
                    return;
                }
                // The new song starts in the onPlay callback after the animation, and any
                // PlaybackException is only logged.
                ActionSheetHelper.animateToPlayNoteOffset(fragment.getContext(), v, new ActionSheetHelper.ActionSheetCallback() {
                    @Override
                    public void onPlay() {
                        try {
                            Initiator initiator = Initiator.from(fragment.getPageKey())
                                    .withSourcePath(fragment.getSourcePath());
                            PlaybackServiceUtil.playMusic(fragment.getContext(), song, true, initiator, fragment.getContext().getMusicFeesDelegate());
                        } catch (PlaybackException e) {
                            DebugLog.e(e);
                        }
                    }
                });
            }
            // Runs for both cases, before onPlay has necessarily been called.
            fragment.showPlayerFragment(true);
            return;
        }
        if (v.getId() == R.id.l_8) {
            // The click is reported before the URL check, so it is counted even when no page
            // opens.
            StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.MV_AD_CLICK)
                    .setSvar1(sourceType + ""));
            if (TextUtils.isEmpty(webUrl)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("web_url", webUrl);
            fragment.startFragment(KGFelxoWebFragment.class, bundle);
            return;
        }
        if (v.getId() == R.id.l_k) {
            moreDialog.setTitleText(song.getSongName());
            moreDialog.showWithInfo(FeeInfoFactory.buildFeeStatisticsEntity(song), song.getSingerName(), song.getSongName());
            moreDialog.setInfoAndNotify(FeeInfoFactory.buildFeeStatisticsEntity(song), false);
            FeeSongBean feeSongBean = FeeInfoFactory.buildFeeSongBean(song);
            // Before showing, the favorite item and the download item are refreshed from the
            // song's current state and the adapter is told the data changed.
            if (song != null && moreMenu != null) {
                NetMusicMenuHelper.updateFavItem(FavTagHelper.getFavState(song.getHashValue(), song.getMixId()), moreMenu);
                boolean isMusicLocal = ScanUtil.isMusicLocal(song);
                KGSystemUtil.setDownloadMenuItemState(feeSongBean, moreMenu, isMusicLocal);
                moreDialog.getAdapter().notifyDataSetChanged();
            }
            moreDialog.show();
            return;
        }
        if (v.getId() == R.id.f4y) {
            openLiveRoom(liveRoomInfo);
            return;
        }
        // Title and avatar share this branch. The click is reported first, then nothing happens
        // until bindDetail has set favoriteCounter. The view is disabled for 500 ms against double
        // taps, and a positive relatedPlayId leads to the user page while any other value leads to
        // the singer page.
        if (v.getId() == R.id.chk || v.getId() == R.id.f4x) {
            StatisticsReporter.reportEvent(EasyTraceEvent.MV_SINGER_CLICK);
            if (fragment.favoriteCounter == null) {
                return;
            }

            long relatedPlayId = fragment.getRelatedPlayId();
            DisplayUtils.disableForMillis(v, 500);
            if (relatedPlayId > 0) {
                MV mv = fragment.getCurrentMV();
                if (mv == null || TextUtils.isEmpty(mv.getSongName())) {
                    return;
                }
                // Each failed check shows a hint and reports the jump with false before returning.
                if (!DisplayUtils.isNetworkConnected(fragment.getContext())) {
                    ToastUtils.show(fragment.getContext(), R.string.c2a);
                    com.zaltatro.android.app.fanxing.shortvideo.stat.ShortVideoStat.reportUserJump(relatedPlayId,
                            mv.getSourceName(), false);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineHint(fragment.getContext());
                    com.zaltatro.android.app.fanxing.shortvideo.stat.ShortVideoStat.reportUserJump(relatedPlayId,
                            mv.getSourceName(), false);
                    return;
                }

                // Playback is paused and the host's isFullscreen and autoPlay flags are set before
                // the user page opens.
                if (PlayerEngine.isPlaying()) {
                    PlayerEngine.pause();
                }
                fragment.isFullscreen = (true);
                fragment.autoPlay = (true);
                Bundle bundle = new Bundle();
                bundle.putLong("guest_user_id", relatedPlayId);
                bundle.putInt("source", 26);
                bundle.putInt("extra_ucenter_jump_tab", 2);
                bundle.putString("user_info_source_page", "MV播放页");
                bundle.putBoolean("flag_new_instance", true);
                fragment.startFragment(NewestUserCenterMainFragment.class, bundle);
            } else {
                MV mv = fragment.getCurrentMV();
                // Needs at least one user and a current MV with a song name; this check is what
                // openSingerDetail relies on.
                if (fragment.favoriteCounter.users.size() > 0 && mv != null && !TextUtils.isEmpty(mv.getSongName())) {
                    if (PlayerEngine.isPlaying()) {
                        PlayerEngine.pause();
                    }
                    fragment.isFullscreen = (true);
                    fragment.autoPlay = (true);
                    openSingerDetail();
                }
            }
        } else if (v.getId() == R.id.l_c) {
            onFooterActionClick();
        } else if (v.getId() == R.id.f4r) {
            if (tagLayout == null || expandButton == null) {
                return;
            }
            // Switches between states: from 1 line it goes to 10 lines with the arrow at 0°, and
            // from any other count back to 1 line with the arrow at 180°.
            if (tagLayout.getMaxLines() == 1) {
                tagLayout.setMaxLines(10);
                expandButton.setRotation(0);
            } else {
                tagLayout.setMaxLines(1);
                expandButton.setRotation(180);
            }
        }
    }

    /**
     * Needs a network connection and a current MV. Play time is derived from the buffer progress
     * read as parts per thousand of the duration: 200 500 ms truncates to 200 s, and progress 250
     * gives (int)(0.25 × 200) = 50 s.
     */
    private void onFooterActionClick() {
        if (!DisplayUtils.checkNetworkWithToast(fragment.getContext())) {
            return;
        }
        if (fragment.getCurrentMV() == null) {
            return;
        }
        int playQuality = fragment.getCurrentMV().getStatus();
        int duration = fragment.getDuration() / 1000;
        int playTime = (int) (fragment.getBufferProgress() / 1000f * duration);
        StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.MV_FOOTER_ACTION_CLICK)
                .setIvar1(String.valueOf(playQuality))
                .setIvarr2(duration + "秒")
                .setIvar3(playTime + "秒")
                .setSvar1("无"));
        fragment.navigateToPlayer();
    }

    /**
     * A null room does nothing. Otherwise the click is reported with the current title and the
     * room is entered by its id and user id, with a PC room type.
     */
    private void openLiveRoom(ListResponse.PageItem liveRoomInfo) {
        if (liveRoomInfo == null) {
            return;
        }
        StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.MV_LIVE_ENTRY_CLICK)
                .setSvar1(currentTitle));
        LiveRoomEnterBuilder.obtain().setKugouId(liveRoomInfo.getKugouId()).setLiveRoomType(LiveRoomType.PC)
                .setRoomId(liveRoomInfo.getRoomId()).setSource(Source.TING_MV_PLAYER)
                .enter(fragment.getContext());
    }

    /**
     * The caller has checked that the list is non-empty. One singer opens SingerDetailFragment
     * with name, id and the MV tab enabled, after the host's onPlayStateChanged; several singers
     * open a selection dialog instead.
     */
    private void openSingerDetail() {
        Bundle bundle = new Bundle();
        ArrayList<MvUserEntity> singers = fragment.favoriteCounter.users;
        if (singers.size() == 1) {
            MvUserEntity singer = singers.get(0);
            bundle.putString("title_key", singer.getName());
            bundle.putInt("title_type_key", 2);
            SingerInfo singerInfo = new SingerInfo();
            singerInfo.singerName = (singer.getName());
            singerInfo.singerId = (singer.getId());
            bundle.putParcelable("singer_info", singerInfo);
            bundle.putLong("singer_id", singer.getId());
            bundle.putBoolean("singer_show_mv_tab", true);

            fragment.onPlayStateChanged();
            fragment.startFragment(SingerDetailFragment.class, bundle);
        } else {
            // The dialog is built again on every call with the current singer list.
            singerDialog = new SingerSelectDialog(fragment, singers);
            singerDialog.show();
        }

        ArrayList<MvUserEntity> followSingers = new ArrayList<>();
        for (int i = 0; i < singers.size(); i++) {
            MvUserEntity singer = singers.get(i);
            if (singer.isFollowed()) {
                followSingers.add(singer);
            }
        }

        // Names of the followed singers joined with "、"
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < followSingers.size(); i++) {
            builder.append(followSingers.get(i).getName());
            builder.append(i == followSingers.size() - 1 ? "" : "、");
        }

    }

    /**
     * Holds the last dialog built by openSingerDetail; dismissSingerDialog only closes that one.
     */
    private SingerSelectDialog singerDialog;

    /**
     * Does nothing when no dialog was built or it is not showing.
     */
    @Override
    public void dismissSingerDialog() {
        if (singerDialog != null && singerDialog.isShowing()) {
            singerDialog.dismiss();
        }
    }

    /**
     * webUrl and sourceType are stored first, so that initAdView's exposure report and later ad
     * clicks use this detail's values. The card is inflated on the first call, and null titles are
     * shown as "".
     */
    @Override
    public void bindCover(RequestItem.Detail detail) {
        webUrl = detail.webUrl;
        sourceType = detail.sourceType;
        if (coverImage == null) {
            initAdView();
        }
        com.bumptech.glide.g_2.a(fragment).load(detail.imageUrl)
                .b(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                .into(coverImage);
        adTitleText.setText(nullToEmpty(detail.title));
        adSubtitleText.setText(nullToEmpty(detail.subtitle));
    }
}
