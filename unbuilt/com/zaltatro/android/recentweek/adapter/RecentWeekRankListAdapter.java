/*
 * Binds a ranked list of KGSong rows, drawing the song that is playing now (outside edit mode) in
 * an expanded layout and every other row as a numbered entry with its play count. Each recycled
 * FrameLayout root keeps both layouts in a ViewHolder and holds one of them per bind. Row buttons
 * lead to favourite, download, share, MV, comment and singer actions, several of which check
 * display and network state first. showItemMenu prepares the shared menu and records
 * selectedPosition, which dialog clicks later pass to menuHandler, directly or via
 * MenuAnimationCallback. Next-play taps queue positions that playSelected inserts and clears.
 */
package com.zaltatro.android.recentweek.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.common.comment.helper.CommentMenuHelper;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.adapter.SelectableListAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.MvUserEntity;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.common.widget.songItem.SongItemNormalLayout;
import com.zaltatro.android.common.widget.songItem.SongItemPlayingLayout;
import com.zaltatro.android.common.uikit.PlayingText;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.mymusic.playing.PlayingCoverLoader;
import com.zaltatro.android.mymusic.playing.PlayingItemView;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.mymusic.widget.SingerListDialog;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsSkinActivity;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicAlphaTransBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.entity.FileFavKey;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.check.FeeTagChecker;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.scan.ScanFilterUtil;
import com.zaltatro.framework.avatar.resolver.AvatarIdResolver;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.e_2;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * KGRecentWeekRankListAdapter
 */
public class RecentWeekRankListAdapter extends SelectableListAdapter implements AdapterView.OnItemClickListener {

    public LayoutInflater layoutInflater;

    public interface DataChangeListener {
        void onDataChanged();
    }

    public void setDataChangeListener(DataChangeListener listener) {
        this.listener = listener;
    }

    DataChangeListener listener;

    Context context;
    private DelegateFragment fragment;
    /**
     * Row positions queued by SelectClickListener's next-play taps, in tap order; playSelected
     * inserts each one for playback and then empties the list. Duplicates are kept, so tapping one
     * row twice before the queue drains inserts that song twice.
     */
    List<Integer> selectedPositions = new ArrayList<Integer>();
    /**
     * Receives every more-dialog menu click together with selectedPosition, either straight from
     * moreMenuCallback or from MenuAnimationCallback once an animation ends.
     */
    CommentListCallback menuHandler;
    /**
     * Menu template for the more-dialog; showItemMenu replaces it with the result of
     * KGSystemUtil.setDownloadMenuItemState for each row it opens, and a null or empty menu stops
     * the dialog from showing at all.
     */
    private Menu menu;
    private ListMoreDialog moreDialog;
    private ListMoreDialog.ListMoreAdapter moreMenuCallback;
    /**
     * Together with a non-negative selectedPosition this decides whether refreshWithAnimation
     * animates the selected row; every refresh resets it to false, and showItemMenu reads it to
     * tell a reopen of the same row.
     */
    private boolean animationPending = false;
    /**
     * Row whose more-dialog was opened last, or -1 before any; menu clicks are reported against
     * this value as read at click time, not at bind time.
     */
    int selectedPosition = -1;
    /**
     * Created lazily and shared by the comment-count lookup in getView and by updateCommentMenu.
     */
    private CommentHelper commentHelper = null;
    private CommentMenuHelper songMenuHelper = null;
    /**
     * Loads the playing row's cover into a PlayingItemView that writes either a drawable id or a
     * bitmap into that row's cover image.
     */
    private PlayingCoverLoader coverLoader;

    /**
     * The fragment's activity must be an AbsSkinActivity, because the superclass constructor
     * receives it cast; the fragment also supplies the context, the inflater and, later,
     * navigation, toasts and page keys.
     */
    public RecentWeekRankListAdapter(DelegateFragment fragment, List<KGSong> list, CommentListCallback menuHandler, Menu menu, View.OnClickListener menuClickListener) {
        super((AbsSkinActivity) fragment.getActivity(), menuClickListener);
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.menuHandler = menuHandler;
        this.menu = menu;
        layoutInflater = fragment.getLayoutInflater(null);
        setData(list);


        // Dialog clicks go straight to menuHandler without any row animation; handleItemClick is
        // the animated route to the same handler.
        moreMenuCallback = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem menuItem, View view) {
                menuHandler.onMenuItemClick(menuItem, selectedPosition, view);
            }
        });
        moreDialog = new ListMoreDialog(fragment.getActivity(), moreMenuCallback);

        coverLoader = new PlayingCoverLoader(context);
    }

    /**
     * 条目视图缓存，分别保存普通布局和播放中布局
     */
    private static class ViewHolder {

        public SongItemNormalLayout normalLayout;
        public SongItemPlayingLayout playingLayout;
    }

    /**
     * Each root is a bare FrameLayout whose tag holds a ViewHolder with both layouts built once;
     * every bind empties the root and adds back just one of them, so a recycled row can switch
     * between playing and normal forms without building new layouts. A null item returns null
     * before any child is added.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rootView = null;

        ViewHolder viewHolder;
        if (convertView == null) {
            rootView = new FrameLayout(context);

            viewHolder = new ViewHolder();
            viewHolder.normalLayout = new SongItemNormalLayout(context);
            viewHolder.playingLayout = new SongItemPlayingLayout(context);
            rootView.setTag(viewHolder);
        } else {
            rootView = convertView;
            viewHolder = (ViewHolder) rootView.getTag();
        }

        ViewGroup rootContainer = (ViewGroup) rootView;
        // Clearing first matters because a recycled root may still hold the other layout from its
        // previous bind.
        rootContainer.removeAllViews();

        final KGSong item = getItem(position);
        if (item == null) {
            return null;
        }

        // 歌曲是否正在播放
        final boolean isPlaying = PlaybackServiceUtil.comparePlaySongAndInputSong(item);
        // 曲库是否已收藏
        final boolean hasCollected = FavTagHelper.a().a(item.getMixId(), item.getHashValue(), item.getDisplayName());


        // This one skin colour, BASIC_ALPHA_WIDGET, and its filter tint the icons, counters and
        // dividers of both layouts.
        int widgetColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET);
        final ColorFilter widgetColorFilter = SkinManager2.getColorFilter(widgetColor);

        // The expanded layout is used only outside edit mode; in edit mode the playing song is
        // drawn like any other row, so it goes through the normal layout's checkbox handling.
        if (isPlaying && !isEditMode()) {

            final SongItemPlayingLayout layout = viewHolder.playingLayout;

            // 显示评论按钮，隐藏无用控件
            PlayerUtils.a(layout.rightActionBtn);
            PlayerUtils.b(layout.mvBtn, layout.commentCountView);

            // 设置播放中样式
            int color = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
            // Keeps the skin colour's RGB and cuts its alpha to four fifths with integer division:
            // alpha 255 becomes 204, alpha 7 becomes 5.
            color = Color.argb(Color.alpha(color) * 4 / 5, Color.red(color), Color.green(color), Color.blue(color));
            layout.playingContainer.setBackgroundColor(color);

            // 设置按钮图标颜色
            layout.shareBtn.setColorFilter(widgetColorFilter);
            layout.leftActionBtn.setColorFilter(widgetColorFilter);
            layout.rightActionBtn.setColorFilter(widgetColorFilter);
            layout.commentCountView.setTextColor(widgetColor);

            // 设置歌名与歌手
            layout.playingText.setSongInfo(item.getSongName(), item.getSingerName());


            coverLoader.loadCover(item.toKGMusic(), new PlayingItemView() {
                @Override
                public void setPlayingCover(int drawableID) {
                    layout.coverImage.setImageResource(drawableID);
                }

                @Override
                public void setPlayingCover(Bitmap bmp) {
                    layout.coverImage.setImageBitmap(bmp);
                }
            }, position);

            // 评论数
            layout.rightActionBtn.setImageResource(com.zaltatro.common.R.drawable.svg_kg_common_btn_comment_new);
            // A cached count above zero is drawn straight away; zero or less starts a lookup by
            // hash, and a positive result is written back with setCommentCount so the next bind of
            // this song takes the cached path.
            long commentCount = item.getCommentCount();
            if (commentCount > 0) {
                layout.commentCountView.setText(StringUtils.d(commentCount));
                layout.commentCountView.setVisibility(View.VISIBLE);
                layout.rightActionBtn.setImageResource(com.zaltatro.common.R.drawable.svg_kg_common_btn_comment_has_count_new);
            } else {

                // The lookup is chained through the computation scheduler and its result handed to
                // the main-thread scheduler before views are touched; a result of zero leaves the
                // row as it is.
                e_2.just(item.getHashValue()).a(Schedulers.computation())
                        .d(new Func1<String, Integer>() {
                            @Override
                            public Integer call(String hash) {
                                if (commentHelper == null) {
                                    commentHelper = new CommentHelper();
                                }
                                return commentHelper.b(hash);
                            }
                        })
                        .a(AndroidSchedulers.mainThread())
                        .b(new Action1<Integer>() {
                            @Override
                            public void call(Integer commentCount) {
                                if (commentCount > 0) {
                                    item.setCommentCount(commentCount);
                                    layout.commentCountView.setText(StringUtils.d(commentCount.intValue()));
                                    layout.commentCountView.setVisibility(View.VISIBLE);
                                    layout.rightActionBtn.setImageResource(com.zaltatro.common.R.drawable.svg_kg_common_btn_comment_has_count_new);
                                }
                            }
                        });
            }

            // Tapping the cover goes through the same singer handling as tapping the artist name.
            layout.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Data collection failures are swallowed here and in every other click handler
                    // of this adapter, so the click's own action still runs.
                    try {
                        DataCollector.a().a(v);
                    } catch (Throwable e) {
                    }
                    onArtistNameClick(item);
                }
            });

            // 设置红心是否点亮
            int color_red = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
            // The un-favourited heart uses the BASIC_WIDGET colour at 0.6 alpha, and setHasFav
            // applies the collection state read once at the start of this bind.
            layout.favBtn.setNotFavDrawableColor(color_red);
            layout.favBtn.setmNotFavAlpha(0.6f);
            layout.favBtn.setHasFav(hasCollected);
            // 设置红心点击事件
            layout.favBtn.setOnInstantClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.a().a(view);
                    } catch (Throwable e) {
                    }

                    // The negation of imageView.b is passed to toggleFavorite as the requested
                    // state: true takes its add path, false its removal path.
                    ScaleAnimatorImageView imageView = (ScaleAnimatorImageView) view;
                    boolean hasFav = !imageView.b;
                    toggleFavorite(item, hasFav);
                }
            });

            // 设置文本点击事件
            layout.playingText.setOnNameClickListener(new PlayingText.PlayingTextCallback.NameClickListener() {
                @Override
                public void onArtistClick(View clickedView) {

                    onArtistNameClick(item);
                }

                @Override
                public void onSearchNameClick(View clickedView) {

                    // Search is guarded like the other network actions: a failed DisplayUtils.Q
                    // check shows a toast, being offline calls DisplayUtils.T, and either case
                    // stops before any navigation.
                    if (!DisplayUtils.Q(context)) {
                        fragment.showToast(com.zaltatro.android.remix.R.string.c2a);
                        return;
                    }

                    if (!EnvManager.isOnline()) {
                        DisplayUtils.T(context);
                        return;
                    }

                    // The song-name search passes source value 18, while the singer-name search
                    // bundle in onArtistNameClick passes 19.
                    Bundle bundle = new Bundle();
                    bundle.putString("search_key", item.getSongName());
                    bundle.putInt("search_key_source", 18);
                    bundle.putBoolean("from_local_open_song_item", true);
                    fragment.startFragment(SearchMainFragment.class, bundle);
                }
            });
            layout.playingText.setContentClickListener(new PlayingText.PlayingTextCallback.ContentClickListener() {
                @Override
                public void onContentClick(View clickedView) {
                    // Acts on the playback service's current song, which in this branch is this
                    // row's item.
                    togglePlayPause();
                }
            });

            // 设置【更多】点击事件
            layout.menuBtn.setColorFilter(widgetColorFilter);
            layout.menuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.a().a(view);
                    } catch (Throwable e) {
                    }
                    showItemMenu(position);
                }
            });

            // 设置下载按钮
            final ViewHolder finalViewHolder = viewHolder;
            // updateDownloadButton reads the currently playing song rather than this row's item,
            // which matches here because this branch is only taken when the row's item is the
            // playing song.
            ThreadUtils.a(new Runnable() {
                @Override
                public void run() {
                    updateDownloadButton(finalViewHolder.playingLayout.leftActionBtn);
                }
            });
            layout.leftActionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.a().a(view);
                    } catch (Throwable e) {
                    }
                    downloadSong(item);
                }
            });

            layout.rightActionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.a().a(view);
                    } catch (Throwable e) {
                    }
                    CommentHelper.a(fragment, item.getHashValue(), item.getDisplayName(), 3, null, "播放展开栏", item);
                }
            });

            layout.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.a().a(v);
                    } catch (Throwable e) {
                    }
                    shareSong(item);
                }
            });

            layout.mvBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.a().a(v);
                    } catch (Throwable e) {
                    }
                    playMv(item);
                }
            });

            layout.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.a().a(view);
                    } catch (Throwable e) {
                    }
                    togglePlayPause();
                }
            });

            // Only the expanded layout's rootView is attached; its own click listener covers taps
            // that land outside the individual buttons.
            rootContainer.addView(layout.rootView);

        } else {
            SongItemNormalLayout normalLayout = viewHolder.normalLayout;
            // Rank text is 1-based: position 0 shows "1", position 9 shows "10".
            normalLayout.positionText.setText("" + (position + 1));
            normalLayout.titleText.setText(item.getSongName());
            // In this list the album text view carries the singer name.
            normalLayout.albumText.setText(item.getSingerName());

            // 显示序号与听歌量，隐藏无用按钮
            PlayerUtils.a(normalLayout.listenCountLayout, normalLayout.positionText);
            PlayerUtils.b(normalLayout.mvButton, normalLayout.favButton, normalLayout.chargeTagIcon,
                    normalLayout.hqTagIcon, normalLayout.vipIconAlt, normalLayout.newTagIcon,
                    normalLayout.publishTagIcon, normalLayout.sqTagIcon, normalLayout.vipTagIcon);

            // 设置列表更多按钮
            normalLayout.menuButton.setColorFilter(widgetColorFilter);

            // 排行展示
            int rankDrawable = getRankDrawable(position);
            // Positions 0, 1 and 2 get a rank image in place of the number text; from position 3
            // on getRankDrawable returns 0 and the text set above is used, so position 3 reads
            // "4".
            if (rankDrawable != 0) {
                PlayerUtils.b(normalLayout.positionText);
                PlayerUtils.a(normalLayout.positionImage);

                normalLayout.positionImage.setImageResource(rankDrawable);
            } else {
                PlayerUtils.b(normalLayout.positionImage);
            }

            // 听歌量
            if (item.getPlayCount() > 0) {
                // Only positive play counts are formatted by CountFormatter and tinted with the
                // widget colour; zero or less takes the else branch for the whole count block.
                PlayerUtils.a(normalLayout.listenCountLayout);

                normalLayout.listenCountText.setText(CountFormatter.a(item.getPlayCount()));
                normalLayout.listenCountText.setTextColor(widgetColor);
                normalLayout.listenCountIcon.setColorFilter(widgetColorFilter);
                normalLayout.listenDivider.setBackgroundColor(widgetColor);
            } else {
                PlayerUtils.b(normalLayout.listenCountLayout);
            }

            //编辑状态
            if (isEditMode()) {

                // In edit mode the checkbox state comes from EnvManager.isEditItemSelected for
                // this position, which is separate from this adapter's selectedPositions queue.
                PlayerUtils.a(normalLayout.checkbox);
                PlayerUtils.b(normalLayout.nextPlayButton, normalLayout.menuButton);
                normalLayout.checkbox.setChecked(EnvManager.isEditItemSelected(position));
                // When MusicFeeUtils.a rejects the fee info, MusicFeeUtils.b picks the VIP tag
                // over the charge tag; otherwise neither tag is changed again after the earlier
                // call that lists both.
                FeeSongBean feeSongBean = FeeInfoFactory.a(item);
                if (!MusicFeeUtils.a(FeeInfoFactory.a(item))) {
                    if (MusicFeeUtils.b(feeSongBean)) {
                        PlayerUtils.a(normalLayout.vipTagIcon);
                    } else {
                        PlayerUtils.a(normalLayout.chargeTagIcon);
                    }
                }
            } else {

                PlayerUtils.a(normalLayout.nextPlayButton, normalLayout.menuButton);
                PlayerUtils.b(normalLayout.checkbox);
                // Outside edit mode each FeeTagChecker result for item.bK() can only set its icon
                // VISIBLE here; the other case is left to the earlier call that lists both icons.
                if (FeeTagChecker.a(item.bK())) {
                    normalLayout.vipTagIcon.setVisibility(View.VISIBLE);
                }
                if(FeeTagChecker.f(item.bK())){
                    normalLayout.vipIconAlt.setVisibility(View.VISIBLE);
                }
            }


            normalLayout.localIcon.setVisibility(DownloadStateUtils.a(item.bb(), item.an()) ? View.VISIBLE : View.GONE);
            // Each bind creates a listener that holds this row's position, so a recycled root
            // reports the row it is bound to now.
            normalLayout.nextPlayButton.setOnClickListener(new SelectClickListener(this, position));
            normalLayout.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.a().a(view);
                    } catch (Throwable e) {
                    }
                    showItemMenu(position);
                }
            });

            rootContainer.addView(normalLayout.itemView);

        }
        return rootView;
    }

    /**
     * Names joined by "、" count as several singers: "A、B" becomes two MvUserEntity entries in a
     * SingerListDialog, while a single name goes to openSingerDetail. Both paths first pass the
     * same display and network checks as the search action.
     */
    private void onArtistNameClick(KGSong item) {
        if (!DisplayUtils.Q(context)) {
            fragment.showToast(com.zaltatro.android.remix.R.string.c2a);
            return;
        }

        if (!EnvManager.isOnline()) {
            DisplayUtils.T(context);
            return;
        }

        if (!item.getSingerName().contains("、")) {
            openSingerDetail(item);
        } else {
            if (item.getSingerName().contains("、")) {
                ArrayList<MvUserEntity> artistList = new ArrayList<>();
                // split keeps empty pieces between separators, so "A、、B" yields three entries with
                // an empty name in the middle.
                String[] singerNameArray = item.getSingerName().split("、");
                for (String singerName : singerNameArray) {
                    MvUserEntity user = new MvUserEntity();
                    user.a(true);
                    user.a(singerName);
                    artistList.add(user);
                }
                new SingerListDialog(fragment, artistList).show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("from_local_open_song_item", true);
                bundle.putString("search_key", item.getSingerName());
                bundle.putInt("search_key_source", 19);
                fragment.startFragment(SearchMainFragment.class, bundle);
            }
        }
    }

    /**
     * A positive author id opens the singer page directly; otherwise the id is resolved from the
     * hash and display name with AvatarIdResolver through the io scheduler, and the page opens
     * with whatever comes back.
     */
    private void openSingerDetail(final KGSong item) {
        final String singerName = item.getSingerName();
        final String hash = item.getHashValue();
        final long singerId = item.getAuthorId();
        // The display name, not an image, is what the resolver receives alongside the hash.
        final String singerImg = item.getDisplayName();

        if (DebugLog.e) {
            DebugLog.c("cwt local hash:" + hash + "|artistName:" + singerName + "|displayName:" + singerImg + "|authorId:" + singerId);
        }
        //检查网络
        if (DisplayUtils.a(context) && DisplayUtils.Q(context)) {
            DisplayUtils.T(context);
            return;
        }
        if (!DisplayUtils.Q(context)) {
            KGCommonApplication.showMsg(context.getString(com.zaltatro.android.remix.R.string.c2a));
            return;
        }

        // Returns early when the host is already a SingerDetailFragment whose identifier equals
        // this singer name, so the same page is not opened on top of itself.
        if (fragment != null &&
                fragment.getIdentifier() != null &&
                singerName != null &&
                fragment.getIdentifier().equals(singerName) &&
                fragment instanceof SingerDetailFragment) {
            return;
        }

        if (fragment != null) {
            // The resolver result is used as it comes; startSingerDetail drops an id of zero or
            // below, so an unresolved id opens the page by name alone.
            if (singerId > 0) {
                startSingerDetail(singerName, singerId);
            } else {
                e_2.just("")
                        .b(Schedulers.io())
                        .d(new Func1<String, Integer>() {
                            @Override
                            public Integer call(String s) {
                                // 解析获得AvatarID
                                return AvatarIdResolver.resolveSingerId(hash, 0L, singerImg);
                            }
                        })
                        .a(AndroidSchedulers.mainThread())
                        .b(new Action1<Integer>() {
                            @Override
                            public void call(Integer avatarId) {
                                startSingerDetail(singerName, avatarId.intValue());
                            }
                        });
            }
        }
    }

    /**
     * singer_info is always null here and singer_id_search is written only for ids above zero. The
     * hosting fragment's own arguments also get a key_custom_identifier entry before the new page
     * starts, which requires that the fragment has arguments.
     */
    private void startSingerDetail(String singerName, long singerId) {
        Bundle bundle = new Bundle();
        bundle.putString("singer_search", singerName);
        bundle.putParcelable("singer_info", null);
        if (singerId > 0) {
            bundle.putLong("singer_id_search", singerId);
        }
        fragment.getArguments().putString("key_custom_identifier", "歌曲列表/歌曲信息/歌手");
        fragment.startFragment(SingerDetailFragment.class, bundle);
    }

    /**
     * Builds a one-item MV list from the song's name, singer and the fragment's source path and
     * opens it at index 0 with MvBatchDownloader; the identifier literal compared here becomes an
     * empty string, a null song adds nothing, and any exception is logged instead of propagating.
     */
    private void playMv(KGSong song) {
        try {
            MvBatchDownloader mvBatchDownloader = new MvBatchDownloader(fragment);
            String identifier = fragment.getIdentifier();
            if (!TextUtils.isEmpty(identifier) && identifier.equals("未知来源"))
                identifier = "";
            if (song != null) {
                ArrayList<MV> mv = new ArrayList<MV>();
                MV ve = new MV(fragment.getSourcePath());
                ve.m(song.getSongName());
                ve.o(song.getSingerName());
                ve.n(song.x());
                mv.add(ve);
                mvBatchDownloader.open(mv, "/最近听歌排行", 0, identifier, 2);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Works on the song currently playing, not on a row item; with no current song the flags stay
     * normal-fee and not VIP. A matching local file gives the downloaded icon, otherwise the fee
     * flags decide, with cloud presence counted as normal fee.
     */
    public void updateDownloadButton(SkinBasicAlphaTransBtn button) {

        final String currentHash = PlaybackServiceUtil.getCurrentHashvalue();

        // 处理播放中本地资源是否存在标记
        long id_of_cloudmusic = PlaybackServiceUtil.getCurrentMixSongId();
        KGSong kgSong = PlaybackServiceUtil.getCurKGSong();
        boolean isNormalFee = true;
        boolean isVipFee = false;
        if (kgSong != null) {
            // An empty aX() value triggers a fee query through FeesManager before the fee flags
            // are read.
            if (TextUtils.isEmpty(kgSong.aX())) {
                FeesManager.a().a(kgSong)
                        .a(false, new FeesManager.QueryCallback(false));
            }

            isNormalFee = MusicFeeUtils.a(FeeInfoFactory.a(kgSong));
            // isVipFee is evaluated only for songs that are not normal-fee and stays false
            // otherwise.
            if (!isNormalFee) {
                isVipFee = MusicFeeUtils.b(FeeInfoFactory.a(kgSong));
            }

        }

        boolean isLocal = false;
        // Local files are looked up by mix id and hash; the first one that passes FileUtils2.z and
        // for which FeeGate.h() holds or ScanFilterUtil.i is false marks the song local and ends
        // the loop.
        List<KGFile> listfile = FileQuery.a(id_of_cloudmusic, currentHash, FileHolderType.FILE_HOLDER_TYPE_LOCAL.a());

        for (KGFile kgFile : listfile) {
            if (FileUtils2.z(kgFile.n())) {
                if (FeeGate.h()
                        || !ScanFilterUtil.i(kgFile.n())) {
                    isLocal = true;
                    break;
                }
            }
        }

        // Cloud presence only widens the normal-fee case: a song that is not local, needs a fee,
        // is VIP and is in the cloud still gets the plain download icon, since isNormalFee ||
        // isCloud is true.
        boolean isCloud = MusicCloudManager.b().a(PlaybackServiceUtil.getCurKGMusicWrapper(), true);

        if (isLocal) {
            setDownloadIcon(button, true, isNormalFee || isCloud, isVipFee);
        } else {
            setDownloadIcon(button, false, isNormalFee || isCloud, isVipFee);
        }
    }

    /**
     * 设置下载按钮的icon
     */
    public void setDownloadIcon(final SkinBasicAlphaTransBtn leftActionBtn, final boolean isLocal, final boolean isNormalFee, final boolean isVipFee) {
        // Icon priority: local wins over everything, then a fee song picks the VIP or fee icon by
        // isVipFee, else the plain download icon. For example isLocal false, isNormalFee false and
        // isVipFee true gives the VIP icon.
        ThreadUtils.b(new Runnable() {

            @Override
            public void run() {
                if (isLocal) {
                    leftActionBtn.setImageResource(com.zaltatro.common.R.drawable.svg_kg_common_btn_downloaded_new);
                } else if (!isNormalFee) {
                    if (isVipFee) {
                        leftActionBtn.setImageResource(com.zaltatro.common.R.drawable.svg_kg_common_btn_download_vip_new);
                    } else {
                        leftActionBtn.setImageResource(com.zaltatro.common.R.drawable.svg_kg_common_btn_download_fee_new);
                    }
                } else {
                    leftActionBtn.setImageResource(com.zaltatro.common.R.drawable.svg_kg_common_btn_download_new2);
                }
            }
        });
    }

    /**
     * 切换播放暂停状态
     */
    private void togglePlayPause() {
        // Acts on whatever the playback service holds, independent of which row triggered the
        // call.
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        } else {
            PlaybackServiceUtil.play();
        }
    }

    /**
     * 切换收藏状态
     *
     * @param song     歌曲
     * @param hasFavor 是否需要收藏
     */
    public void toggleFavorite(final KGSong song, final boolean hasFavor) {
        // Performs the favourite change in the chain's mapping function and returns whether the
        // list should redraw at once: true makes the subscriber call notifyDataSetChanged, false
        // does not. Without a favourite playlist from FavTagHelper.d nothing changes and false is
        // returned.
        e_2.just(hasFavor)
                .d(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean isFav) {

                        Playlist mPlaylist = FavTagHelper.d();
                        if (mPlaylist != null) {
                            if (isFav) {
                                List<KGMusic> arrayList = new ArrayList<KGMusic>();
                                KGMusic mus = song.toKGMusic();
                                arrayList.add(mus);
                                // For an add, when MusicCloudHelper.a gives null for the song or
                                // CloudMusicUtil's call returns false, the favourite tag is
                                // updated through FavTagHelper and true is returned, skipping the
                                // membership check below.
                                if (MusicCloudHelper.a(mus) == null || !CloudMusicUtil.getInstance().a(KGCommonApplication.getContext(), mPlaylist, arrayList)) {
                                    FavTagHelper.a().a(false, FavTagHelper.a(arrayList));
                                    return true;
                                }
                            }


                            Initiator initiator = Initiator.a(fragment.getPageKey());
                            // Membership is checked in the favorite playlist by song mix id and
                            // hash.
                            boolean isFile_exist = PlaylistSongDao.a(mPlaylist.getListId(), song.getMixId(), song.getHashValue()) > 0;
                            // A song absent from the playlist takes the add path and a present one
                            // the removal path; the requested state only counts under
                            // UserPrefs.u(), where a request that already matches the playlist
                            // returns true without changes.
                            if (!isFile_exist) {
                                if (UserPrefs.u() && !isFav) {
                                    DebugLog.d("KGRecentWeekRankListAdapter", "file not exist and" + " btn state is not fav ,do nothing");
                                    return true;
                                }

                                if (fragment.getRecyclerEditModeDelegate() != null) {
                                    fragment.getRecyclerEditModeDelegate().g(false);
                                }

                                List<KGMusic> musics = new ArrayList<KGMusic>();
                                musics.add(song.toKGMusic());
                                CloudMusicModel cloudModel = new CloudMusicModel(true, true, null,
                                        "KGRecentWeekRankListAdapter", false);
                                cloudModel.h("歌曲列表");


                                // After playMusicList the function falls through to return false,
                                // so this add path gives no immediate redraw.
                                CloudMusicUtil.getInstance().playMusicList(initiator, true
                                        , musics, mPlaylist, cloudModel, fragment.getContext().getMusicFeesDelegate());
                            } else {//取消喜好

                                if (UserPrefs.u() && isFav) {
                                    DebugLog.d("KGRecentWeekRankListAdapter", "file exist" + " and btn state is fav ,do nothing");
                                    return true;
                                }
                                CloudMusicItem del_item = PlaylistSongDao.c(mPlaylist.getListId(), song.getMixId(), song.getHashValue());
                                // No stored item for this mix id and hash means nothing to remove,
                                // and false skips the redraw.
                                if (del_item == null) {
                                    return false;
                                }

                                if (fragment.getRecyclerEditModeDelegate() != null) {
                                    fragment.getRecyclerEditModeDelegate().g(false);
                                }

                                PlayerUtils.a(del_item.r(), song.toKGMusic());
                                List<CloudMusicItem> delList = new ArrayList<CloudMusicItem>();
                                delList.add(del_item);

                                CloudFavTraceModel cloudFavTraceModel = CloudFavTraceModel.a("我喜欢",
                                        del_item.r().Z(), "单曲", DownloadTraceTypes.EasyTraceSourceType.Single,
                                        delList.size(), "歌曲列表");

                                boolean success = CloudMusicUtil.getInstance().a(context, initiator, delList
                                        , mPlaylist.getListId(), false, false, null, cloudFavTraceModel, true);

                                // Only a successful removal updates the auto-download list, shows
                                // the toast and starts the delayed reload.
                                if (success) {
                                    // When the favourite playlist is set for Wi-Fi auto download,
                                    // DownloadManager2 is called with the removed item's fields
                                    // and the list id.
                                    if (com.zaltatro.common.utils.WifiAutoDownloadManager.getInstance().isPlaylistAutoDownload(mPlaylist.getListId())) {
                                        DownloadManager2.a().a(del_item.s(), del_item.v(), mPlaylist.getListId());
                                    }

                                    ToastUtils.b(context, "已取消喜欢");

                                    // The removal path still returns false, so instead of the
                                    // subscriber's immediate refresh this separate chain calls
                                    // loadFavoriteMap and then schedules notifyDataSetChanged.
                                    e_2.just(true)
                                            .d(800L, TimeUnit.MILLISECONDS)
                                            .a(Schedulers.computation())
                                            .d(new Func1<Boolean, Object>() {
                                                @Override
                                                public Object call(Boolean aBoolean) {
                                                    loadFavoriteMap();
                                                    ThreadUtils.a(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            notifyDataSetChanged();
                                                        }
                                                    }, 500L);
                                                    return null;
                                                }
                                            }).h();
                                }
                            }

                        }
                        // Reached after the add through playMusicList, after any removal attempt
                        // that got a stored item, and when no favourite playlist exists.
                        return false;
                    }
                })
                .a(AndroidSchedulers.mainThread())
                .b(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (success) {
                            //如果操作成功 立马更新UI
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Picks the favourite playlist by the name literal with type 2 when UserPrefs.u() holds,
     * otherwise by list id 1, then reads its FileFavKey entries; a missing playlist or a null key
     * list gives nothing to read.
     */
    private void loadFavoriteMap() {
        Playlist mPlaylist = null;
        if (UserPrefs.u()) {
            mPlaylist = (KGPlayListDao.getPlaylistByName("我喜欢", 2));
        } else {
            mPlaylist = (KGPlayListDao.getPlaylistById(1L));
        }
        if (mPlaylist != null) {
            List<FileFavKey> keys = (PlaylistSongDao.e(mPlaylist.getListId()));
            ConcurrentHashMap<FileFavKey, Boolean> mMap = new ConcurrentHashMap<FileFavKey, Boolean>();
            if (keys != null) {
                for (FileFavKey key : keys) {
                    mMap.put(key, true);
                }
            }
        }
    }

    /**
     * 下载歌曲
     *
     * @param song 歌曲
     */
    private void downloadSong(KGSong song) {
        // Hands the song to the fragment's downloadMusicWithSelector with a path from
        // DownloadPaths and a trace model filled in for a single-song download; the false flag and
        // trace values pass through unchanged.
        String downloadPath = DownloadPaths.a("/mixes/down_c/default/");
        DownloadTraceModel traceModel = new DownloadTraceModel();
        traceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
        traceModel.setMediaType("单曲");
        traceModel.setExtraInfo("下载弹窗");
        traceModel.setItemType(1);
        traceModel.a(song.ak());
        traceModel.setPageId(200604);
        fragment.downloadMusicWithSelector(song, downloadPath, false, traceModel);
    }


    /**
     * 分享歌曲
     *
     * @param song
     */
    private void shareSong(KGSong song) {
        // Same display and network guards as search; only after both pass is a ShareSong built and
        // handed to ShareUtils with an initiator from the page key.
        if (!DisplayUtils.Q(context)) {
            fragment.showToast(com.zaltatro.android.remix.R.string.c2a);
            return;
        }

        if (!EnvManager.isOnline()) {
            DisplayUtils.T(context);
            return;
        }

        ShareSong shareData = ShareSong.fromKGSong(song);
        shareData.n = 25;
        shareData.statSource = "14";
        shareData.statType = "1";
        Initiator initiator = Initiator.a(fragment.getPageKey());

        ShareUtils.a(fragment.getActivity(), initiator, shareData);
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void refresh(AnimationHelper.AnimationCallback animationCallback) {
        // A plain refresh always passes removed as false; handleItemClick is the caller that
        // passes true.
        refreshWithAnimation(animationCallback, false);
    }

    /**
     * Inserts each queued position's song in tap order with an initiator tagged "105", then clears
     * the queue. Positions are resolved through getItem at play time, so they refer to the list as
     * it stands when the queue is drained.
     */
    final void playSelected() {
        Initiator eventInitiator = Initiator.a(fragment.getPageKey()).a("105");
        for (Integer pos : selectedPositions) {
            KGSong item = getItem(pos);
            PlaybackServiceUtil.insertPlay(context, item, false, eventInitiator, fragment.getContext().getMusicFeesDelegate());
        }
        selectedPositions.clear();
    }

    /**
     * Prepares and shows the more-dialog for one row: the download item state, favourite state,
     * comment and hot-count entries are set on the shared menu before the dialog is titled with
     * the song and shown. Nothing is shown when the menu is null or empty or when moreMenuCallback
     * is missing.
     */
    @Override
    public void showItemMenu(int position) {
        boolean isRefresh = false;
        // isRefresh has to be computed before selectedPosition is overwritten below; it is true
        // only when the same row is reopened while animationPending is set.
        if (position == selectedPosition && animationPending) {
            isRefresh = true;
        }

        if (menu == null) {
            return;
        } else {
            if (menu.size() < 1) {
                return;
            }
        }
        if (moreMenuCallback == null) {
            return;
        }
        KGSong item = getItem(position);
        if (item != null) {
            // The returned menu replaces the field, so rows opened later start from this adjusted
            // menu.
            menu = KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.a(item), menu, item.bb());
        }
        moreMenuCallback.setMenu(menu);

        //设置喜好状态
        NetMusicMenuHelper.updateFavItem(FavTagHelper.a().a(item.getMixId(), item.getHashValue(), item.getDisplayName()), menu);

        //评论
        selectedPosition = position;
        // selectedPosition is already set at this point, so any click in the dialog is reported
        // against this row.
        updateCommentMenu(isRefresh, item.getHashValue());
        GoHotCountManager.showGoHotMenu(isRefresh, moreMenuCallback, menu, item.getMixId());

        // Only songs whose J() is 1 get the extra entries from CommentMenuHelper on the same menu.
        if (item.J() == 1) {
            showMoreMenu(item);
        }
        // 设置更多弹窗标题
        moreDialog.setTitleText(item.getSongName());
        moreDialog.showWithInfo(FeeInfoFactory.c(item), item.getSingerName(), item.getSongName());
        moreDialog.setInfo(FeeInfoFactory.c(item));
        moreDialog.show();
    }

    /**
     * Uses the same lazily created commentHelper as getView's count lookup and passes it the
     * refresh flag, dialog adapter, menu and hash.
     */
    private void updateCommentMenu(boolean isRefresh, String hash) {
        if (commentHelper == null) {
            commentHelper = new CommentHelper();
        }
        commentHelper.a(isRefresh, moreMenuCallback, menu, hash);
    }

    /**
     * Animates the selected row through AnimationHelper only when animationPending is set and
     * selectedPosition is at least 0, passing removed and the callback along; in every case it
     * clears animationPending and redraws the list.
     */
    public void refreshWithAnimation(AnimationHelper.AnimationCallback callback, boolean removed) {
        if (animationPending && selectedPosition >= 0) {
            AnimationHelper.animateItem(-1, selectedPosition, fragment.getListDelegate().getListView(), false, removed, callback);
        }
        animationPending = false;
        notifyDataSetChanged();
    }

    /**
     * Treats position as an index into moreMenuCallback's items and wraps the found MenuItem in a
     * MenuAnimationCallback, so menuHandler receives it only through that callback's
     * onAnimationEnd. Without menuHandler or moreMenuCallback the click is ignored.
     */
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (menuHandler != null && moreMenuCallback != null) {
            MenuItem menuItem = moreMenuCallback.getMenuItem(position);
            refreshWithAnimation(new MenuAnimationCallback(this, menuItem, view), true);
        }
    }

    /**
     * Lazily creates the CommentMenuHelper and lets it adjust the shared menu for this song;
     * returns early when there is no dialog adapter.
     */
    private void showMoreMenu(KGSong song) {
        if (moreMenuCallback == null) {
            return;
        }
        if (songMenuHelper == null) {
            songMenuHelper = new CommentMenuHelper();
        }
        this.songMenuHelper.prepareMenuForSong(moreMenuCallback, menu, song);
    }

    /**
     * Maps positions 0, 1 and 2 to the three rank images and every other position to 0, which
     * getView reads as no rank image.
     */
    private int getRankDrawable(int i) {
        if (i == 0)
            return com.zaltatro.android.remix.R.drawable.ev1;
        if (i == 1) {
            return com.zaltatro.android.remix.R.drawable.ev2;
        }
        if (i == 2) {
            return com.zaltatro.android.remix.R.drawable.ev3;
        }
        return 0;
    }

    /**
     * Reports the click to DataCollector, ignoring any failure, then forwards the same arguments
     * to handleItemClick.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        AdapterView adapterView = parent;
        View view2 = view;
        int i = position;
        long j = id;
        try {
            DataCollector.a().a(adapterView, view2, i, j);

        } catch (Throwable th) {
        }
        handleItemClick(adapterView, view2, i, j);
    }


}
