/*
 * Shows a user's playlists on a profile page, either the viewer's own (isSelf) or another user's,
 * as one RecyclerView list. refreshPlaylists copies the raw input into sourceList.
 * rebuildDisplayList then sorts it into a favorite/multi-issue group, a created group and a
 * collected group. It removes duplicates by global id, adds synthetic section rows with list ids
 * -1, -2 and -3, and puts a blank header row first when a header delegate was set. getItemViewType
 * maps positions to empty, retry, loading, footer, header or playlist rows, and the three state
 * flags collapse the list to a single row. Row taps go through onClick to OnItemActionListener
 * with the position tag. Section rows forward to moreListener and openPlaylistDetail, which
 * receives the multiList and netList built during the rebuild.
 */
package com.zaltatro.android.userCenter.guestpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.PlaylistActions.VoidCallback;
import com.zaltatro.android.mymusic.widget.PostTextView;
import com.zaltatro.android.netmusic.discovery.post.PostListPostedFragment;
import com.zaltatro.android.userCenter.guesthead.GuestFavoritePlaylistView;
import com.zaltatro.android.userCenter.guesthead.GuestHeadCommentView;
import com.zaltatro.android.userCenter.guesthead.GuestHeadRankView;
import com.zaltatro.android.userCenter.guesthead.GuestPurchasedMusicCard;
import com.zaltatro.android.userCenter.guesthead.PostRecordDelegate;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.userCenter.wid.SkinGuestHeadTextViewNew;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.SelectPlaylistSourceView;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The adapter is its own click listener, so playlist content rows and fallback rows share onClick,
 * which reads the Integer position tag from the clicked view.
 */
public class GuestPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    private PostRecordDelegate postRecordDelegate;
    private LayoutInflater inflater;
    private HeaderHolder headerHolder;
    /**
     * Rebuilt only when isSelf: the created group followed by every collected playlist, with its
     * -2 section row. It is passed to the search screen under "netlist".
     */
    private ArrayList<Playlist> netList;
    /**
     * Rebuilt only when isSelf: the created group followed by the collected group as displayed,
     * section rows included.
     */
    private ArrayList<Playlist> allList;
    /**
     * Copy of the favorite/multi-issue group, including its -3 section row, passed to the search
     * screen under "multilist".
     */
    private ArrayList<Playlist> multiList;
    /**
     * Rows exactly as the RecyclerView positions them (header placeholder, groups, section rows).
     * A footer, when shown, sits one past its end.
     */
    private ArrayList<Playlist> displayList;
    /**
     * Unfiltered input kept so a rebuild can recompute the groups from scratch.
     */
    private ArrayList<Playlist> sourceList;
    /**
     * Among collection playlists, collectCount counts those with a non-zero collect type and
     * createCount those with zero. They feed the split button and the collected section label.
     */
    private int collectCount;
    private int createCount;
    private GuestHeadRankView topDelegate;
    private GuestFavoritePlaylistView headerDelegate;
    private GuestPurchasedMusicCard bottomDelegate;
    private GuestHeadCommentView searchDelegate;
    /**
     * The state flags take precedence in the order empty, retry, loading. Any one of them makes
     * getItemCount return 1.
     */
    private boolean emptyState = false;
    private boolean showRetry = false;
    private boolean showLoading = false;
    private boolean showFooter = false;
    /**
     * Expand flags for the created, collected and favorite groups. refreshPlaylists resets them to
     * true; rebuildDisplayList flips one when passed -1, -2 or -3.
     */
    private boolean expandCreated = true;
    private boolean expandCollected = true;
    private boolean expandFavorite = true;
    /**
     * Set by any setter of a header delegate and never cleared. It makes rebuildDisplayList
     * reserve position 0 for the header row.
     */
    private boolean hasHeader = false;
    /**
     * Also passed as the type argument of rebuildDisplayList by refreshPlaylists.
     */
    private long guestId = 0;
    private OnItemActionListener itemListener;
    private DelegateFragment fragment;
    /**
     * 前几个的数量
     */
    int ownCount = 0, otherCount = 0, subscribedCount = 0, favoriteCount = 0;
    /**
     * 列表显得几个收藏歌单
     */
    private int previewLimit = 3;
    /**
     * Read once in the constructor. It decides whether the created group and its section row
     * appear, and whether favorites come before or after created playlists.
     */
    private boolean configEnabled = false;
    private boolean showGoodTag = true;
    /**
     * 多期歌单模式
     */
    private boolean multiIssue = true;
    /**
     * Hides the per-row menu button and the multi-issue search button, and switches off the
     * operation badge for other users' multi-issue lists.
     */
    private boolean hideMenu = false;
    private Context context;
    private float density;
    private boolean isSelf;
    /**
     * Passed to PlaylistActions when filtering collected playlists and when binding the split
     * button and collected count. It starts at 3.
     */
    private int pageMode;
    /**
     * Called when the split button on any section row is tapped.
     */
    private VoidCallback moreListener;
    /**
     * One Menu reused by every showMoreMenu call; it is cleared before each fill.
     */
    private Menu popupMenu;
    /**
     * Shown as the "被收藏" count on the multi-issue section label, while createdTimes is shown on
     * the created section label. A value of zero drops that part of the label.
     */
    private int collectedTimes = 0;
    private int createdTimes = 0;
    /**
     * 缓存“我喜欢”歌单封面drawable
     */
    private HashMap<String, Drawable> drawableCache = new HashMap<>();
    /**
     * Set while a more-menu dialog is open and reset to null on dismiss.
     */
    private ListMoreDialog.ListMoreAdapter moreMenuDialog;
    /**
     * Hides the search button on the created and collected section rows, and together with other
     * flags on the multi-issue section row.
     */
    private boolean hideCounts;

    /**
     * fragment.getActivity() must be non-null here, since the inflater, density, config lookup and
     * menu are all built from it.
     */
    public GuestPlaylistAdapter(DelegateFragment fragment, boolean isSelf) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.isSelf = isSelf;
        inflater = LayoutInflater.from(context);
        displayList = new ArrayList<Playlist>();
        multiList = new ArrayList<Playlist>();
        allList = new ArrayList<Playlist>();
        netList = new ArrayList<Playlist>();
        sourceList = new ArrayList<Playlist>();
        // Pixels per dp, computed by converting 1 dp.
        density = DisplayUtils.dip2px(context, 1.0F);
        // The config is read only once, so a later config change needs a new adapter.
        configEnabled = ConfigManager.getInstance().getBoolean(ConfigKeys.GUEST_CREATED_PLAYLIST_ENABLED);
        popupMenu = DisplayUtils.createMenu(context);
        pageMode = 3;
    }

    /**
     * None of these setters notify the RecyclerView; the caller must refresh or rebind for the
     * change to show.
     */
    public void setCollectedTimes(int times) {
        this.collectedTimes = times;
    }

    public void setCreatedTimes(int times) {
        this.createdTimes = times;
    }

    public void setHideMenu(boolean hideMenu) {
        this.hideMenu = hideMenu;
    }

    public void setMultiIssue(boolean enable) {
        multiIssue = enable;
    }

    public void setShowGoodTag(boolean show) {
        showGoodTag = show;
    }

    /**
     * On the multi-issue section row, the "more" link appears only when page is greater than this
     * limit.
     */
    public void setPreviewLimit(int limit) {
        previewLimit = limit;
    }

    public boolean isConfigEnabled() {
        return this.configEnabled;
    }

    /**
     * The empty, retry and loading flags are all cleared by refreshPlaylists. The footer flag is
     * not.
     */
    public void setEmptyState(boolean show) {
        emptyState = show;
    }

    public void setShowRetry(boolean show) {
        this.showRetry = show;
    }

    public void setShowLoading(boolean show) {
        this.showLoading = show;
    }

    public void setShowFooter(boolean show) {
        this.showFooter = show;
    }

    /**
     * View types: 4 empty, 3 retry, 5 loading, 6 footer, 2 header, 1 playlist or section row.
     * Example: with showFooter and five display rows, getItemCount is 6 and position 5 returns 6.
     */
    @Override
    public int getItemViewType(int pos) {
        if (emptyState) {
            return 4;
        }
        if (showRetry) {
            return 3;
        }
        if (showLoading) {
            return 5;
        }

        // The footer check comes before the header check, so a footer-only list (empty
        // displayList) still gets type 6 at position 0.
        if (showFooter && pos == getItemCount() - 1) {
            return 6;
        }
        // Both branches give type 2 at position 0 when a header delegate is set and type 1
        // otherwise, so the favorite state does not change the type.
        if (favoriteCount > 0 && expandFavorite) {
            if (pos == 0 && hasHeaderContent()) {
                return 2;
            }
            return 1;
        }
        if (pos == 0 && hasHeaderContent()) {
            return 2;
        }
        return 1;
    }

    /**
     * A null list is ignored entirely, leaving the old rows and flags in place. Otherwise every
     * group is expanded again, the rows are rebuilt, and the error and loading states are cleared.
     */
    public void refreshPlaylists(ArrayList<Playlist> playlists, boolean collectFilter) {
        if (playlists != null) {
            sourceList.clear();
            sourceList.addAll(playlists);
            expandCreated = true;
            expandCollected = true;
            expandFavorite = true;
            // With any guestId other than -1, -2 or -3 no group is toggled, so the expand flags
            // set just above stay true.
            rebuildDisplayList(guestId);
            emptyState = false;
            showRetry = false;
            showLoading = false;
            // The empty state comes only from this filter path. When hasHeader is true,
            // displayList holds the header placeholder and is never empty here.
            if (collectFilter) {
                if (CollectionUtils.isEmpty(displayList)) {
                    setEmptyState(true);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * When greater than zero, this replaces the section row's count in the multi-issue section
     * label and is compared with previewLimit.
     */
    private int page;

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * No lower bound. Once page is zero or below, the multi-issue label falls back to the section
     * row's own count and hides the "more" link.
     */
    public void decrementPage() {
        page--;
    }

    public void setGuestId(long guestId) {
        this.guestId = guestId;
    }

    /**
     * Returns the live list, so changes by the caller affect what the adapter binds.
     */
    public ArrayList<Playlist> getDisplayList() {
        return displayList;
    }

    /**
     * @param type 0，为普通折叠；-1,自建折叠；-2,收藏折叠-3，喜欢折叠
     */
    private void rebuildDisplayList(long type) {
        // Negative types toggle one group before rebuilding. Any other value, such as 0 or a user
        // id, leaves all three expand flags as they are.
        if (type == -1) {
            expandCreated = !expandCreated;
        } else if (type == -2) {
            expandCollected = !expandCollected;
        } else if (type == -3) {
            expandFavorite = !expandFavorite;
        }
        ArrayList<Playlist> created = new ArrayList<Playlist>();
        ArrayList<Playlist> collected = new ArrayList<Playlist>();
        ArrayList<Playlist> collectedSource = new ArrayList<Playlist>();
        ArrayList<Playlist> like = new ArrayList<Playlist>();
        // Counters are recomputed on every rebuild, so collapsed groups still report their sizes.
        // otherCount is not reset here.
        ownCount = subscribedCount = favoriteCount = 0;
        collectCount = 0;
        createCount = 0;
        // Separate id sets remove duplicates within the collected group and within the created
        // group. Playlists with an empty global id are never treated as duplicates.
        Set<String> ids = new HashSet<String>();
        Set<String> ids_created = new HashSet<String>();
        for (Playlist p : sourceList) {
            // Group types: 0 ungrouped, 1 favorite/multi-issue, 2 created, 3 collected. Every
            // playlist is reset first so a stale type does not survive a rebuild.
            p.setGroupType(0);
            boolean filter = isFilteredPlaylist(p);
            boolean isFilter = filter;
            // With multiIssue on, only filtered playlists that are multi-issue go to the favorite
            // group. Other filtered playlists fall through to the collected or created checks.
            if (filter && multiIssue) {
                isFilter = p.isMultiIssue();
            }
            if (isFilter) {
                // A collapsed favorite group adds nothing and leaves favoriteCount at 0. The like
                // list stays empty, so its -3 section row is not added either.
                if (expandFavorite) {
                    like.add(p);
                    p.setGroupType(1);
                    favoriteCount++;
                }
                continue;
            }
            String id = p.getGlobalId();
            boolean collection = p.getListType() == 1;
            // For the viewer's own page, a filtered collection fails this test and also fails the
            // created test, which needs a non-collection, so it is dropped. On other users' pages,
            // collections are kept whether filtered or not.
            if (collection && (!isSelf || !filter)) {
                if (!TextUtils.isEmpty(id) && ids.contains(id)) {
                    continue;
                }
                // A collapsed collected group still counts its playlists below, so the section
                // label keeps its number. collectedSource gets every kept playlist, but
                // PlaylistActions.filterPlaylistByType decides, by pageMode, what goes into the
                // displayed collected list.
                if (expandCollected) {
                    PlaylistActions.filterPlaylistByType(pageMode, collected, p);
                    collectedSource.add(p);
                    ids.add(id);
                    p.setGroupType(3);
                }
                if (p.getCollectType() != 0) {
                    collectCount++;
                } else {
                    createCount++;
                }
                subscribedCount++;
            } else if (configEnabled && !collection) {
                if (!TextUtils.isEmpty(id) && ids_created.contains(id)) {
                    continue;
                }
                // getListName() must be non-null here because equals is called on it. The list
                // named "我喜欢" is moved to the front of the created group, and with several such
                // entries the last one ends up first.
                if (!p.getListName().equals("我喜欢")) {
                    otherCount++;
                    if (expandCreated) {
                        created.add(p);
                        ids_created.add(id);
                        p.setGroupType(2);
                    }
                } else {
                    if (expandCreated) {
                        created.add(0, p);
                        ids_created.add(id);
                        p.setGroupType(2);
                    }
                }
                ownCount++;
            }
        }
        // The created section row is kept even when the group is collapsed, so it can still be
        // tapped to expand. It is inserted only when configEnabled.
        if (created.size() > 0 || !expandCreated) {
            Playlist p = new Playlist();
            p.setListId(-1);
            // Section rows carry their item count in the song count field, which bindPlaylist
            // reads for the label.
            p.setSongCount(ownCount);
            if (configEnabled) {
                created.add(0, p);
            }
        }
        // The collected section row is also put at the front of collectedSource, so netList starts
        // the collected part with it.
        if (collected.size() > 0 || !expandCollected) {
            Playlist p = new Playlist();
            p.setListId(-2);
            p.setSongCount(subscribedCount);
            collected.add(0, p);
            collectedSource.add(0, p);
        }
        // Unlike the other sections, the favorite section row exists only while that group is
        // expanded and non-empty.
        if (like.size() > 0 && expandFavorite) {
            Playlist p = new Playlist();
            p.setListId(-3);
            p.setSongCount(favoriteCount);
            like.add(0, p);
        }
        displayList.clear();
        // addition for headtextview append
        if (hasHeader) {
            Playlist head = new Playlist();
            displayList.add(head);
        }
        // Example: with configEnabled the order is header, favorites, created, collected; without
        // it, created comes before favorites.
        if (configEnabled) {
            displayList.addAll(like);
            displayList.addAll(created);
        } else {
            displayList.addAll(created);
            displayList.addAll(like);
        }
        displayList.addAll(collected);
        multiList.clear();
        ArrayList<Playlist> like1 = new ArrayList<Playlist>(like);
        multiList.addAll(like1);
        // The lists sent to the search screen are rebuilt only for the viewer's own page. On other
        // pages they keep their previous contents.
        if (isSelf) {
            allList.clear();
            ArrayList<Playlist> created1 = new ArrayList<Playlist>(created);
            allList.addAll(created1);
            ArrayList<Playlist> collected1 = new ArrayList<Playlist>(collected);
            allList.addAll(collected1);

            // netList takes collectedSource rather than collected, so it includes collected
            // playlists that filterPlaylistByType left out of the display.
            netList.clear();
            netList.addAll(created1);
            ArrayList<Playlist> collectedSource1 = new ArrayList<Playlist>(collectedSource);
            netList.addAll(collectedSource1);
        }

        notifyDataSetChanged();
    }

    /**
     * Each delegate setter marks hasHeader, even when given null. The header row is reserved only
     * at the next rebuild, so these should be called before refreshPlaylists.
     */
    public void setTopDelegate(GuestHeadRankView topDelegate) {
        this.topDelegate = topDelegate;
        if (!hasHeader)
            hasHeader = true;
    }

    public void setHeaderDelegate(GuestFavoritePlaylistView headerDelegate) {
        this.headerDelegate = headerDelegate;
        if (!hasHeader)
            hasHeader = true;
    }

    public void setBottomDelegate(GuestPurchasedMusicCard bottomDelegate) {
        this.bottomDelegate = bottomDelegate;
        if (!hasHeader)
            hasHeader = true;
    }

    public void setPostRecordDelegate(PostRecordDelegate delegate) {
        this.postRecordDelegate = delegate;
        if (!hasHeader)
            hasHeader = true;
    }

    public void setSearchDelegate(GuestHeadCommentView searchDelegate) {
        this.searchDelegate = searchDelegate;
        if (!hasHeader)
            hasHeader = true;
    }

    /**
     * The tag is expected to be the Integer position set by bindPlaylist. That position counts the
     * header placeholder and section rows, so the listener should map it through getPlaylist.
     */
    public void onItemViewClick(View view) {
        if (itemListener != null) {
            Integer tag = (Integer) view.getTag();
            itemListener.onItemClick(view, tag);
        }
    }

    /**
     * Takes effect only when section rows are bound again.
     */
    public void setHideCounts(boolean hideCount) {
        this.hideCounts = hideCount;
    }

    /**
     * Callbacks for row taps, the three more-menu actions and the retry button. Any of them is
     * skipped while no listener is set.
     */
    public interface OnItemActionListener {
        void onItemClick(View view, int pos);

        void onAddSongClick(Playlist p);

        void onFeedbackClick(Playlist p);

        void onDeleteClick(Playlist p);

        void onRetryClicked();
    }

    /**
     * One layout serves both playlist rows and section rows (negative list ids). bindPlaylist
     * shows either contentLayout or sectionLayout, and recycled holders rely on it resetting every
     * view it touches.
     */
    private class PlaylistHolder extends RecyclerView.ViewHolder {
        private View likeForeground;
        public View sectionLayout, contentLayout, footerLayout, bottomLine, topDivider;
        public PlaylistTagView tagView;
        public ImageView coverImage, redDotImage, privateImage, favFlagImage;
        public SongItemToggleBtn menuButton;
        public TextView countText, sourceText, moreText, joinedText, byNameText;
        private SkinGuestHeadTextViewNew titleView;
        private KGTransImageView searchButton;
        public View countLayout;
        PostTextView postStateView;
        TextView playCountText;
        SelectPlaylistSourceView splitButton;
        private Playlist boundItem;

        public PlaylistHolder(View itemView) {
            super(itemView);
            sectionLayout = itemView.findViewById(com.zaltatro.android.remix.R.id.cut);
            contentLayout = itemView.findViewById(com.zaltatro.android.remix.R.id.cv1);
            titleView = (SkinGuestHeadTextViewNew) itemView.findViewById(com.zaltatro.android.remix.R.id.cuw);
            coverImage = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.cv_);
            countText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.cv3);
            sourceText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.cv9);
            countLayout = itemView.findViewById(com.zaltatro.common.R.id.playlist_num_layout);
            byNameText = (TextView) itemView.findViewById(com.zaltatro.common.R.id.playlist_by_name);
            menuButton = (SongItemToggleBtn) itemView.findViewById(com.zaltatro.common.R.id.playlist_menu);
            searchButton = (KGTransImageView) itemView.findViewById(com.zaltatro.common.R.id.mine_search_btn);
            topDivider = itemView.findViewById(com.zaltatro.common.R.id.top_divider);
            likeForeground = itemView.findViewById(com.zaltatro.common.R.id.playlist_i_like_foreground);
            footerLayout = itemView.findViewById(com.zaltatro.android.remix.R.id.a5k);
            moreText = (TextView) itemView.findViewById(com.zaltatro.common.R.id.playlist_title_more);
            joinedText = (TextView) itemView.findViewById(com.zaltatro.common.R.id.playlist_joined);
            bottomLine = itemView.findViewById(com.zaltatro.common.R.id.kg_ucenter_bottom_line);
            tagView = (PlaylistTagView) itemView.findViewById(com.zaltatro.common.R.id.playlist_good_tag);
            redDotImage = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.iv_reddot);
            privateImage = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.iv_private);
            postStateView = (PostTextView) itemView.findViewById(com.zaltatro.common.R.id.tv_poststate);
            playCountText = (TextView) itemView.findViewById(com.zaltatro.common.R.id.play_count);
            favFlagImage = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.playlist_fav_default_flag_image);
            splitButton = (SelectPlaylistSourceView) itemView.findViewById(com.zaltatro.common.R.id.btn_split);
        }

        /**
         * Binds one display row. Rows with list ids -1, -2 and -3 become section headers with
         * count labels, split and search buttons. Any other row becomes a playlist entry with a
         * tag, audit-based menu, play count and cover image picked by list kind.
         */
        @SuppressLint("SetTextI18n")
        public void bindPlaylist(final Playlist item, int pos) {
            // Remembered so that async image callbacks can check that this holder still shows the
            // same playlist before changing its flag image.
            boundItem = item;
            contentLayout.setTag(pos);
            contentLayout.setOnClickListener(GuestPlaylistAdapter.this);
            // getCount is the display list size, so the footer strip appears on the last playlist
            // or section row and not on the adapter footer row.
            if (pos == getCount() - 1) {
                footerLayout.setVisibility(View.VISIBLE);
            } else {
                footerLayout.setVisibility(View.GONE);
            }
            // 更多按钮
            moreText.setVisibility(View.GONE);
            moreText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    fragment.startFragment(
                            PostListPostedFragment.class,
                            null);
                }
            });

            if (DebugLog.isDebug) {
                DebugLog.log("ucdbg_guest", "playlist " + item.getListName() + "");
            }
            // Any other list id, including the header placeholder if it ever reaches here, binds
            // as a playlist entry.
            if (item.getListId() != -1 && item.getListId() != -2 && item.getListId() != -3) {
                // Blue tag: a multi-issue or source-type-5 list with more than one issue, or one
                // with any issues when viewing another user. Example: multiCount 3 on one's own
                // page gives blue unless multiIssue is on and the list is filtered.
                boolean atMatch = false;
                if (item.isMultiIssue() || item.getSourceType() == 5) {
                    if (item.getMultiCount() > 1 || (!isSelf && item.hasIssues())) {
                        atMatch = true;
                    }
                }
                if (atMatch && multiIssue) {
                    atMatch = !isFilteredPlaylist(item);
                }
                if (atMatch) {
                    tagView.setVisibility(View.VISIBLE);
                    tagView.applySmallBlueStyle();
                } else if (item.isFeatured() && showGoodTag) {
                    tagView.setVisibility(View.VISIBLE);
                    tagView.applySmallGoldStyle();
                } else {
                    if (item.getCollectType() != 0) {
                        tagView.setVisibility(View.VISIBLE);
                        tagView.showCollectTag();
                    } else {
                        tagView.setVisibility(View.GONE);
                    }
                }

                // These resets undo the section-row state a recycled holder may carry. The menu
                // button is then shown again only by the audit checks below.
                bottomLine.setVisibility(View.VISIBLE);

                sectionLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.GONE);
                redDotImage.setVisibility(View.GONE);

                // Other users' lists show audit or type status, visibility text and an owner icon.
                // The viewer's own lists hide them.
                if (!isSelf) {
                    if (!hideMenu && item.isMultiIssue() && item.getOperationFlag() == 1) {
                        // 音乐多期歌单运营位标识
                        PlaylistActions.bindPlaylistTypeBadge(context, postStateView, item);
                    } else {
                        PlaylistActions.bindPlaylistStatusText(context, postStateView, item);
                    }
                    PlaylistActions.bindPlaylistVisibility(item, byNameText);
                    PlaylistActions.bindPlaylistOwnerIcon(item, privateImage);

                    // Example: a public list with 12 songs and list type 0 reads "12首". Offline or
                    // private lists always read "0首" in secondary text at 0.3 alpha.
                    if (!PlaylistActions.isOfflinePlaylist(item) &&
                            !PlaylistActions.isPrivatePlaylist(item)) {
                        sourceText.setText(item.getSongCount() + "首" + (item.getListType() == 0 ? "" : context.getString(com.zaltatro.common.R.string.local_by_createusername, item.getUserName())));
                        sourceText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                    } else {
                        if (DebugLog.isDebug) {
                            DebugLog.log("ucdbg_notify", " setText");
                        }
                        sourceText.setText("0首");
                        sourceText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT, 0.3f));
                    }
                    // Right padding of 30 dp keeps the text clear of a right-side icon, and a zero
                    // padding resets recycled rows.
                    sourceText.setPadding(0, 0, item.hasRightIcon() ? DisplayUtils.dpToPx(30.0F) : 0, 0);
                } else {
                    postStateView.setVisibility(View.GONE);
                    byNameText.setVisibility(View.GONE);
                    privateImage.setVisibility(View.GONE);
                    // The viewer's own page drops the "by user" suffix for list type 0, and for
                    // list type 1 when the user name is empty.
                    sourceText.setText(item.getSongCount() + "首" + ((item.getListType() == 0 || (item.getListType() == 1 && TextUtils.isEmpty(item.getUserName())) ? "" : context.getString(com.zaltatro.common.R.string.local_by_createusername, item.getUserName()))));
                }
                PlaylistActions.bindPlaylistTitle(item, countText);
                sourceText.setVisibility(View.VISIBLE);
                // Reset for recycled holders; only audit status 2 makes the count area clickable
                // again below.
                countLayout.setClickable(false);
                menuButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable ignored) {
                        }
                        showMoreMenu(item);
                    }
                });

                // Order matters: hideMenu wins, then audit status 1 or 6, then 2, which also opens
                // the failure reason, then any other status of 0 or more. Statuses below 0 and
                // every row on one's own page keep the menu hidden.
                if (hideMenu) {
                    menuButton.setVisibility(View.GONE);
                } else if (!isSelf && (item.getPostAuditStatus() == 1 || item.getPostAuditStatus() == 6)) {
                    menuButton.setVisibility(View.VISIBLE);
                } else if (!isSelf && item.getPostAuditStatus() == 2) {
                    menuButton.setVisibility(View.VISIBLE);
                    countLayout.setClickable(true);
                    countLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable ignored) {
                            }
                            // With no failure reason stored, the tap does nothing rather than open
                            // an empty dialog.
                            if (TextUtils.isEmpty(item.getAuditFailReason())) {
                                return;
                            }
                            MessageDialog dialog = new MessageDialog(context);
                            dialog.setTitle("未通过原因");
                            dialog.setMessage(item.getAuditFailReason());
                            dialog.setButtonMode(1);
                            dialog.setPositiveHint("我知道了");
                            dialog.show();
                        }
                    });
                } else if (!isSelf && item.getPostAuditStatus() > -1) {
                    menuButton.setVisibility(View.VISIBLE);
                }


                // Example: a play count of 12345 shows as "1.2万次播放". A count of 0 hides the line.
                if (item.getPlayCount() != 0) {
                    playCountText.setVisibility(View.VISIBLE);
                    playCountText.setText(formatCount(item.getPlayCount()) + "次播放");
                } else {
                    playCountText.setVisibility(View.GONE);
                }

                // The favorite list and the default list are matched by exact name with list type
                // 0. The default flag also covers lists PlaylistActions.isDefaultOwnerNameAlt
                // accepts.
                boolean isFavList = "我喜欢".equals(item.getListName()) && item.getListType() == 0;

                boolean isFavListAlt = "默认收藏".equals(item.getListName()) && item.getListType() == 0;
                boolean isDefPlaylist = isFavListAlt || PlaylistActions.isDefaultOwnerNameAlt(item);
                // The default image depends on whether the list has songs or is offline or
                // private. The favorite and default kinds then replace both the loading and the
                // error images with their own icons.
                int defultImg = item.getSongCount() > 0 || PlaylistActions.isOfflinePlaylist(item)
                        || PlaylistActions.isPrivatePlaylist(item) ?
                        com.zaltatro.android.remix.R.drawable.f07 : com.zaltatro.android.remix.R.drawable.f08;
                int loadingImg = defultImg;
                if (isFavList) {
                    loadingImg = com.zaltatro.common.R.drawable.kg_ucenter_my_fav_list_default_icon_small;
                    defultImg = com.zaltatro.common.R.drawable.kg_ucenter_my_fav_list_default_icon_small;
                } else if (isDefPlaylist) {
                    loadingImg = com.zaltatro.common.R.drawable.playlist_default_icon_without_song_small;
                    defultImg = com.zaltatro.common.R.drawable.playlist_default_icon_without_song_small;
                } else {
                    loadingImg = com.zaltatro.android.remix.R.drawable.f0a;
                }
                // The cached favorite cover is reused as the placeholder for the favorite list, so
                // it shows its last cover while the new load runs.
                Drawable dalt = drawableCache == null ? null : drawableCache.get("fav_img");
                if (isSelf) {
                    favFlagImage.setVisibility(View.GONE);
                }
                // Like-style lists other than the favorite one load an empty source, so only the
                // favorite icon placeholder appears. The tag is cleared to match.
                if (!isFavList && PlaylistActions.isLikeStyle(item)) {
                    favFlagImage.setVisibility(View.GONE);
                    coverImage.setTag("");
                    try {
                        com.bumptech.glide.Glide.with(fragment).load("")
                                .placeholder(com.zaltatro.common.R.drawable.kg_ucenter_my_fav_list_default_icon_small).into(coverImage);
                    } catch (OutOfMemoryError e) {
                        DebugLog.printException(e);
                        coverImage.setImageResource(com.zaltatro.common.R.drawable.kg_ucenter_my_fav_list_default_icon_small);
                    }
                } else if (!TextUtils.isEmpty(item.getUrl(120))) {
                    String uri = item.getUrl(120);
                    coverImage.setTag(uri);
                    if (PlaylistActions.isOfflinePlaylist(item) || PlaylistActions.isPrivatePlaylist(item)) {
                        uri = "";
                    }
                    try {
                        if (dalt != null && isFavList) {
                            com.bumptech.glide.Glide.with(fragment).load(uri).placeholder(dalt).error(defultImg).into(coverImage);
                        } else {
                            com.bumptech.glide.Glide.with(fragment).load(uri).placeholder(loadingImg).
                                    error(defultImg).into(coverImage);
                        }
                        if (!isDefPlaylist && !isFavList) {
                            favFlagImage.setVisibility(View.GONE);
                        } else {
                            favFlagImage.setImageResource(isDefPlaylist ? com.zaltatro.android.remix.R.drawable.fae
                                    : com.zaltatro.android.remix.R.drawable.fai);
                            // On another user's page, the flag shows at once only when the URL is
                            // non-empty and the network is reported available and ready. The
                            // second load below then confirms or hides it.
                            if (!isSelf && !TextUtils.isEmpty(uri) && DisplayUtils.isNetworkAvailable() && com.zaltatro.common.environment.UserPrefs.isNetworkReady()) {
                                favFlagImage.setVisibility(View.VISIBLE);
                            }
                            // A second load of the same URL reports the outcome. Success shows the
                            // flag and, for the favorite list, caches the drawable; failure clears
                            // the cache and hides the flag.
                            if (!isSelf) {
                                final boolean favListAlt = isFavList;
                                com.bumptech.glide.Glide.with(fragment).load(uri).into(new com.bumptech.glide.request.target.SimpleTarget() {
                                    @Override
                                    public void onResourceReady(Object o, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                        showResource((com.bumptech.glide.load.resource.drawable.GlideDrawable) o, glideAnimation);
                                    }

                                    public void showResource(com.bumptech.glide.load.resource.drawable.GlideDrawable drawable,
                                            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                        // Because holders are recycled, a late callback for an
                                        // item no longer bound to this holder leaves the flag
                                        // alone.
                                        if (favFlagImage != null && boundItem == item) {
                                            favFlagImage.setVisibility(View.VISIBLE);
                                        }
                                        if (favListAlt) {
                                            drawableCache.put("fav_img", drawable);
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(Exception ex, Drawable errorDrawable) {
                                        super.onLoadFailed(ex, errorDrawable);
                                        if (favListAlt) {
                                            // Clearing the whole map drops the only cached entry,
                                            // "fav_img", so a failed cover is not used as a
                                            // placeholder later.
                                            drawableCache.clear();
                                        }
                                        if (favFlagImage != null && boundItem == item) {
                                            favFlagImage.setVisibility(View.GONE);
                                        }
                                    }
                                });

                            }
                        }
                    } catch (OutOfMemoryError e) {
                        DebugLog.printException(e);
                        coverImage.setImageResource(defultImg);
                    }
                } else {
                    // With no cover URL the favorite list drops its cached cover, and each kind
                    // shows its fixed image through an empty load.
                    if (isFavList) {
                        drawableCache.clear();
                    }
                    try {
                        favFlagImage.setVisibility(View.GONE);
                        if (isFavList || isDefPlaylist) {
                            if (isFavList) {
                                defultImg = com.zaltatro.common.R.drawable.kg_ucenter_my_fav_list_default_icon_small;
                            } else {
                                defultImg = com.zaltatro.common.R.drawable.playlist_default_icon_without_song_large;
                            }
                            com.bumptech.glide.Glide.with(fragment).load("").placeholder(defultImg).error(defultImg).crossFade().into(coverImage);
                            favFlagImage.setVisibility(View.GONE);
                        } else {
                            defultImg = item.getSongCount() > 0 ?
                                    com.zaltatro.android.remix.R.drawable.f07 : com.zaltatro.common.R.drawable.playlist_normal_icon_without_song_small;
                            com.bumptech.glide.Glide.with(fragment).load("").placeholder(defultImg).error(defultImg).crossFade().into(coverImage);
                        }
                    } catch (OutOfMemoryError e) {
                        DebugLog.printException(e);
                        coverImage.setImageResource(defultImg);
                    }
                }

                // The joined label shows only for join states 1 and 2.
                if (item.getJoinState() == 1 || item.getJoinState() == 2) {
                    joinedText.setVisibility(View.VISIBLE);
                } else {
                    joinedText.setVisibility(View.GONE);
                }

            } else {
                // Section rows show only the section layout and hide the entry views a recycled
                // holder may still show.
                sectionLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
                tagView.setVisibility(View.GONE);

                if (item.getListId() == -1) {
                    // The created section is hidden without the config flag, although
                    // rebuildDisplayList adds its row only when the flag is on.
                    if (!configEnabled) {
                        sectionLayout.setVisibility(View.GONE);
                    }
                    topDivider.setVisibility(View.VISIBLE);
                    titleView.setTitleText("自建歌单");
                    // Example: 4 created lists and createdTimes 0 give the label "4个".
                    bindCountLabel(titleView, item.getSongCount(), createdTimes);
                    searchButton.setVisibility(hideCounts ? View.GONE : View.VISIBLE);
                } else if (item.getListId() == -2) {
                    topDivider.setVisibility(View.VISIBLE);
                    titleView.setTitleText("收藏列表");
                    // PlaylistActions picks the collected count from pageMode and the two
                    // counters. Passing times 0 keeps the "被收藏" part off this label.
                    int count = PlaylistActions.updateCountText(titleView,
                            pageMode,
                            collectCount,
                            createCount);
                    bindCountLabel(titleView, count, 0);
                    searchButton.setVisibility(hideCounts ? View.GONE : View.VISIBLE);
                } else {
                {
                        // The favorite/multi-issue section row gets its search button only on the
                        // viewer's own page with the menu and counts not hidden.
                        topDivider.setVisibility(View.VISIBLE);
                        searchButton.setVisibility(hideCounts || !isSelf || hideMenu ? View.GONE : View.VISIBLE);
                    }
                    if (multiIssue) {
                        titleView.setTitleText("多期歌单");
                    } else {
                        titleView.setTitleText(isSelf ? "发布的歌单" : "投稿的歌单");
                    }

                    // Example: page 5 with previewLimit 3 and collectedTimes 0 gives "5个" and
                    // shows the "more" link; page 3 would hide it.
                    if (page > 0) {
                        bindCountLabel(titleView, page, collectedTimes);
                        if (page > previewLimit) {
                            moreText.setVisibility(View.VISIBLE);
                        } else {
                            moreText.setVisibility(View.GONE);
                        }
                    } else {
                        bindCountLabel(titleView, item.getSongCount(), collectedTimes);
                        moreText.setVisibility(View.GONE);
                    }
                }

                // Every section row binds the split button, marking whether it is the collected
                // section and whether both collect kinds exist. Own and other pages use different
                // binders.
                if (!isSelf) {
                    PlaylistActions.bindSourceView(splitButton,
                            pageMode,
                            item.getListId() == -2,
                            collectCount > 0 && createCount > 0);
                } else {
                    PlaylistActions.bindSourceViewAlt(splitButton,
                            item.getListId() == -2,
                            collectCount > 0 && createCount > 0, pageMode);
                }
                splitButton.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable ignored) {
                        }
                        // Without a more listener the tap is only tracked.
                        if (moreListener == null) {
                            return;
                        }
                        moreListener.onDone();
                    }
                });
                // Searching from a section row passes that row, so openPlaylistDetail picks the
                // source flag from its negative id.
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable ignored) {
                        }
                        openPlaylistDetail(item);
                    }
                });
                // The first row has no divider above it.
                if (pos == 0) {
                    topDivider.setVisibility(View.GONE);
                }
                // The no-op listener makes the section area clickable, so taps on it do nothing.
                sectionLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });

            }
        }
    }

    /**
     * Holds the container for the header delegate views and a title that is kept hidden.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout headerContainer;
        TextView titleText;

        public HeaderHolder(View itemView) {
            super(itemView);
            headerContainer = (LinearLayout) itemView.findViewById(com.zaltatro.android.remix.R.id.jr0);
            titleText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.cuw);
        }

        /**
         * Each delegate view is added only while it has no parent, so rebinding does not add it
         * twice or hit addView's error for a child that already has a parent. Views are added in
         * the order top, header, bottom, post record, search, and the header delegate only without
         * the config flag.
         */
        public void bindHeader() {
            if (topDelegate != null && topDelegate.getRootView().getParent() == null) {
                headerContainer.addView(topDelegate.getRootView());
            }
            if (!configEnabled && headerDelegate != null && headerDelegate.getRootView().getParent() == null) {
                headerContainer.addView(headerDelegate.getRootView());
            }
            if (bottomDelegate != null && bottomDelegate.getRootView().getParent() == null) {
                headerContainer.addView(bottomDelegate.getRootView());
            }
            if (postRecordDelegate != null && postRecordDelegate.getRootView().getParent() == null) {
                headerContainer.addView(postRecordDelegate.getRootView());
            }
            if (searchDelegate != null && searchDelegate.getRootView().getParent() == null) {
                headerContainer.addView(searchDelegate.getRootView());
            }
            // 标题文字，不展示
            titleText.setText("听歌历程");
            titleText.setVisibility(View.GONE);
        }
    }

    /**
     * Container child count minus one, or 0 before a header holder exists. An empty container
     * gives -1.
     */
    public int getHeaderCount() {
        if (headerHolder != null && headerHolder.headerContainer != null) {
            return headerHolder.headerContainer.getChildCount() - 1;
        }
        return 0;
    }

    /** The rows above the first playlist: the header row, once a header was set. */
    public int getIndexOffset() {
        return hasHeader ? 1 : 0;
    }

    /**
     * True when any delegate is currently set. Unlike hasHeader, it becomes false again if every
     * delegate is set back to null.
     */
    public boolean hasHeaderContent() {
        return topDelegate != null || headerDelegate != null || bottomDelegate != null ||
                postRecordDelegate != null || searchDelegate != null;
    }

    /**
     * Example: num 12 and times 34567 give "(12个，被收藏3.5万次)"; times 0 gives "12个".
     */
    private void bindCountLabel(SkinGuestHeadTextViewNew view, int num, int times) {
        String text = times > 0 ? String.format(Locale.CHINA, "(%d个，被收藏%s次)",
                num, formatCount(times)) : String.format(Locale.CHINA, "%d个", num);
        view.setSubStr(text);
    }

    /**
     * Negative input gives "0", 9999 gives "9999", 12345 gives "1.2万" and 150000000 gives "1.5亿".
     * Counts that would round up to "10000.0万" are shown in 亿, e.g. 99999999 gives "1.0亿".
     */
    private String formatCount(long num) {
        if (num < 0) {
            num = 0;
        }
        String unit = "";
        float value;
        if (num < 10000) {
            return String.valueOf(num);
        } else if (num < 99999500) {
            unit = "万";
            value = num / 10000.0F;
        } else {
            unit = "亿";
            value = num / 1E08F;
        }
        // Locale.CHINA makes the decimal separator a dot whatever the device locale.
        return String.format(Locale.CHINA, "%.1f%s", value, unit);
    }

    /**
     * Builds a bottom menu whose items depend on audit status. A multi-issue list at status 1 gets
     * add-song, feedback and delete. At other statuses except 2 it gets only delete. Status 2, and
     * any non-multi-issue list at 1, 2 or 6, gets feedback and delete; every other list gets
     * delete.
     */
    private void showMoreMenu(final Playlist playlist) {
        moreMenuDialog = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem item, View view) {
                if (item.getItemId() == com.zaltatro.android.remix.R.id.cz7) {
                    if (itemListener != null) {
                        itemListener.onFeedbackClick(playlist);
                    }

                } else if (item.getItemId() == com.zaltatro.android.remix.R.id.cz3) {
                    if (itemListener != null) {
                        itemListener.onDeleteClick(playlist);
                    }
                } else if (item.getItemId() == com.zaltatro.common.R.id.pop_rightmenu_addsong) {
                    if (itemListener != null) {
                        itemListener.onAddSongClick(playlist);
                    }
                }
            }
        });
        if (moreMenuDialog != null) {
            popupMenu.clear();
            if (playlist.isMultiIssue() && playlist.getPostAuditStatus() == 1) {
                popupMenu.add(0, com.zaltatro.common.R.id.pop_rightmenu_addsong, 0, com.zaltatro.common.R.string.pop_rightmenu_addsong_multi).setIcon(com.zaltatro.common.R.drawable.svg_kg_common_ic_add_song);
                popupMenu.add(0, com.zaltatro.android.remix.R.id.cz7, 0, com.zaltatro.android.remix.R.string.c9v).setIcon(com.zaltatro.android.remix.R.drawable.svg_skin_kg_navigation_feedback);
                popupMenu.add(0, com.zaltatro.android.remix.R.id.cz3, 0, com.zaltatro.android.remix.R.string.c9p).setIcon(com.zaltatro.android.remix.R.drawable.bt);
            } else if (playlist.isMultiIssue() && (playlist.getPostAuditStatus() != 1 && playlist.getPostAuditStatus() != 2)) {
                popupMenu.add(0, com.zaltatro.android.remix.R.id.cz3, 0, com.zaltatro.android.remix.R.string.c9p).setIcon(com.zaltatro.android.remix.R.drawable.bt);
            } else {
                if (playlist.getPostAuditStatus() == 1 || playlist.getPostAuditStatus() == 2 || playlist.getPostAuditStatus() == 6) {
                    popupMenu.add(0, com.zaltatro.android.remix.R.id.cz7, 0, com.zaltatro.android.remix.R.string.c9v).setIcon(com.zaltatro.android.remix.R.drawable.svg_skin_kg_navigation_feedback);
                    popupMenu.add(0, com.zaltatro.android.remix.R.id.cz3, 0, com.zaltatro.android.remix.R.string.c9p).setIcon(com.zaltatro.android.remix.R.drawable.bt);
                } else {
                    popupMenu.add(0, com.zaltatro.android.remix.R.id.cz3, 0, com.zaltatro.android.remix.R.string.c9p).setIcon(com.zaltatro.android.remix.R.drawable.bt);
                }
            }
            moreMenuDialog.setMenu(popupMenu);
            moreMenuDialog.notifyDataSetChanged();
        }
        // The title is the list name and the subtitle the song count. The dismiss listener is
        // attached after show and clears the adapter field.
        final ListMoreDialog dialog = new ListMoreDialog(context, moreMenuDialog);
        dialog.setTitleText(playlist.getListName());
        dialog.setSubTitleText(context.getResources().getString(com.zaltatro.common.R.string.numofsongs, String.valueOf(playlist.getSongCount())));
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                moreMenuDialog = null;
            }
        });
    }

    /**
     * Holder for the retry row. The failure view is told it is attached as soon as the holder is
     * built.
     */
    class RetryHolder extends RecyclerView.ViewHolder {
        private Button retryButton;
        private KGLoadFailureCommonView1 failureView;

        public RetryHolder(View itemView) {
            super(itemView);
            retryButton = (Button) itemView.findViewById(com.zaltatro.android.remix.R.id.ml);
            failureView = (KGLoadFailureCommonView1) itemView.findViewById(com.zaltatro.android.remix.R.id.igg);
            failureView.onAttached();
        }
    }

    class LoadingHolder extends RecyclerView.ViewHolder {

        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the empty row, whose text is set on every bind.
     */
    class EmptyHolder extends RecyclerView.ViewHolder {
        private TextView emptyText;

        public EmptyHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.dus);
        }
    }

    /**
     * Counts display rows only; the footer row is not included.
     */
    public int getCount() {
        return displayList.size();
    }

    /**
     * Positions are clamped into range. Example: -2 returns the first row and a position past the
     * end returns the last; only an empty list returns null.
     */
    public Playlist getPlaylist(int pos) {
        pos = pos < 0 ? 0 : pos;
        pos = pos >= getCount() ? getCount() - 1 : pos;
        if (pos >= 0 && pos < getCount()) {
            return displayList.get(pos);
        } else {
            return null;
        }
    }

    /**
     * Maps the view types from getItemViewType to layouts. The header holder is kept in a field
     * for getHeaderCount. Unknown types fall back to a playlist row whose whole item view reports
     * clicks to this adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 4) {
            return new EmptyHolder(inflater.inflate(com.zaltatro.common.R.layout.kg_ucenter_empty_layout, parent, false));
        } else if (viewType == 3) {
            return new RetryHolder(inflater.inflate(com.zaltatro.common.R.layout.refresh_layout, parent, false));
        } else if (viewType == 5) {
            return new LoadingHolder(inflater.inflate(com.zaltatro.common.R.layout.kg_ucenter_loading_layout, parent, false));
        } else if (viewType == 6) {
            return new FooterHolder(inflater.inflate(com.zaltatro.android.remix.R.layout.bt9, parent, false));
        } else if (viewType == 1) {
            return new PlaylistHolder(inflater.inflate(com.zaltatro.common.R.layout.kg_userinfo_guest_ting_cloud_item, parent, false));
        } else if (viewType == 2) {
            headerHolder = new HeaderHolder(inflater.inflate(com.zaltatro.android.remix.R.layout.bi0, parent, false));
            return headerHolder;
        } else {
            View itemView = inflater.inflate(com.zaltatro.common.R.layout.kg_userinfo_guest_ting_cloud_item, parent, false);
            PlaylistHolder holder = new PlaylistHolder(itemView);
            itemView.setOnClickListener(this);
            return holder;
        }
    }

    /**
     * The retry listener is reattached on each bind. Loading and footer rows need no binding, and
     * any other holder is bound by type check, not by view type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 4) {
            EmptyHolder eh = (EmptyHolder) holder;
            eh.emptyText.setText("TA还没有任何音乐内容哦！");
        } else if (getItemViewType(position) == 3) {
            RetryHolder rh = (RetryHolder) holder;
            rh.retryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    if (null != itemListener) {
                        itemListener.onRetryClicked();
                    }
                }
            });
        } else if (holder != null && holder instanceof PlaylistHolder) {
            // getPlaylist clamps the position, so a playlist row always gets a display row while
            // the list is non-empty.
            Playlist item = getPlaylist(position);
            PlaylistHolder ph = (PlaylistHolder) holder;
            ph.bindPlaylist(item, position);
        } else if (holder != null && holder instanceof HeaderHolder) {
            HeaderHolder hh = (HeaderHolder) holder;
            hh.bindHeader();
        }
    }

    /**
     * Must agree with getItemViewType: a single row for the empty, retry and loading states,
     * otherwise the display rows plus one for the footer.
     */
    @Override
    public int getItemCount() {
        if (emptyState || showRetry || showLoading) {
            return 1;
        }
        if (showFooter) {
            return displayList.size() + 1;
        }
        return displayList.size();
    }

    /**
     * On one's own page a list is filtered when it is flagged with status type 1, has filter flag
     * 1 or has audit status 6. On another user's page a list is filtered unless its status flag is
     * 0 and its audit status is -1 or lower. Example: status 0 and audit 2 count as filtered
     * there.
     */
    private boolean isFilteredPlaylist(Playlist p) {
        if (p == null) {
            return false;
        }
        boolean filter = false;
        boolean offSelfPlaylist = false;
        if (isSelf) {
            offSelfPlaylist = p.getStatusFlag() != 0 && p.getStatusType() == 1 || p.getFilterFlag() == 1 ||
                    p.getPostAuditStatus() == 6;
        }
        filter = offSelfPlaylist;
        if (!isSelf) {
            boolean offOtherPlaylist = p.getStatusFlag() == 0 && p.getPostAuditStatus() <= -1 ? false : true;
            filter = offOtherPlaylist;
        }
        return filter;
    }

    public void setItemListener(OnItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * A null playlist means a search started outside a section row and gets its own source flag. A
     * row gives its owner and global id, and its flag comes from its id: created, collected or
     * multi-issue. With multiIssue off the flag is empty.
     */
    public void openPlaylistDetail(Playlist playlist) {
        GuestSpecialListEntity entity = new GuestSpecialListEntity();
        entity.setUserId(guestId);
        String flag = "";
        if (playlist == null) {
            flag = "示例音乐人-歌单-搜索";
        } else {
            entity.setListUserId(playlist.getCreateUserId());
            entity.setGlobalCollectionId(playlist.getGlobalId());
            if (playlist.getListId() == -1) {
                flag = "个人中心-自建歌单";
            } else if (playlist.getListId() == -2) {
                flag = "个人中心-收藏歌单";
            } else {
                flag = multiIssue ? "个人中心-多期歌单" : "";
            }
        }

        // Only the viewer's own page passes the favorite and net lists; "from" is 2 for one's own
        // page and 1 otherwise.
        Bundle bundle = new Bundle();
        bundle.putInt("source", 1);
        bundle.putInt("from", isSelf ? 2 : 1);
        bundle.putBoolean("from_personal_center", true);
        bundle.putParcelable("personal_center_list_data_", entity);
        if (isSelf) {
            bundle.putParcelableArrayList("multilist", multiList);
            bundle.putParcelableArrayList("netlist", netList);
        }
        PlaylistActions.openPlaylistSearch(fragment, bundle, flag);
    }

    public int getPageMode() {
        return pageMode;
    }

    /**
     * A new mode affects filtering and count labels only at the next rebuild or bind.
     */
    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    public void setMoreListener(VoidCallback moreListener) {
        this.moreListener = moreListener;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public int getCreateCount() {
        return createCount;
    }

    /**
     * Ids equal positions, so they are not stable across rebuilds.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Tracking errors are swallowed so a failed click report never blocks the row action.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
        }
        onItemViewClick(v);
    }
}
