/*
 * Adapts a list of KGSong rows for a song-list screen: it builds each row, binds title, subtitle,
 * fee and download badges, favourite state and play highlighting, and sends row buttons to a
 * shared more-menu dialog, MV playback or a fee check. Row-button clicks store the row in
 * selectedPos and then either open the dialog or call handleMenuItem directly; items tapped inside
 * the dialog also come back to handleMenuItem, which reads selectedPos. Favourite state lives in
 * favStateMap, which setData, mergeFavStates and updateFavState fill and every bind reads.
 * notifyDataSetChanged samples network availability first, so rebound rows can be dimmed while
 * offline. Rows picked through the left icon collect in selectedPositions until playSelectedSongs
 * inserts them into playback and empties the list.
 */
package com.zaltatro.android.mymusic.playlist.airec;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.common.comment.helper.CommentMenuHelper;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.FavImageView;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.common.widget.TagClickListener;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.RecommendManager;
import com.zaltatro.android.mymusic.meetbyaccident.PlayingItemAdapter;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.bills.rankinglist.musicRecommend.FansListFragment;
import com.zaltatro.android.netmusic.bills.singer.view.DiscoverySingerLevelImageView;
import com.zaltatro.android.netmusic.bills.widget.SimpleMenuItem;
import com.zaltatro.android.netmusic.discovery.adapter.SongItemHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.config.mv.MvConfig;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.framework.database.entity.FileFavKey;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.check.task.FeesCheckTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

public class AiRecSongAdapter extends PlayingItemAdapter<KGSong> implements AdapterView.OnItemClickListener {

    /**
     * Mode codes passed to the constructor. getSongAt, playSelectedSongs, handleMenuItem,
     * showMoreMenu, isSpecialMode and the title-padding calculation branch on them by comparing
     * against the primitive mode field.
     */
    public static final Short MODE_NONE = 0x0;

    public static final Short MODE_RANK = 0x1;

    public static final Short MODE_BUY = 0x2;

    public static final Short MODE_HOT = 0x3;

    public static final Short MODE_LIKE = 0x4;

    public static final Short MODE_SHARE = 0x5;

    public static final Short MODE_RECOMMEND = 0x6;

    public static final Short MODE_LOCAL = 0x7;

    public static final Short MODE_FAV = 0x8;

    public static final Short MODE_PLAY = 0x9;

    public static final Short MODE_DOWNLOAD = 0xA;

    public static final Short MODE_OTHER = 0xB;

    public static final Short MODE_SORT = 0xC;

    public interface Refreshable {
        void refresh();
    }

    /**
     * Chooses which listener createSongItem gives to toggleBtn. Both listeners open showMoreMenu;
     * favDeleteListener also ignores negative positions.
     */
    private boolean useSimpleToggle = false;

    private int imageSize;
    private boolean skipFavSync = false;
    private boolean isSelectMode = false;
    private boolean isFirstPage = false;
    private boolean clickEnabled = true;

    private String defaultTitle = "";
    private String extraTitle = "";
    private String fallbackAuthor = "";
    private boolean isCollectMode = false;
    /**
     * Keyed by mix id plus hash. bindItemContent treats a key that is absent as not favourite.
     * ConcurrentHashMap rejects null keys and values, so callers must not store either.
     */
    private ConcurrentHashMap<FileFavKey, Boolean> favStateMap = new ConcurrentHashMap<FileFavKey, Boolean>();
    private boolean statusEnabled = true;
    /**
     * Its permission value picks the branch that bindItemContent uses for the local/download icon.
     */
    private Playlist playlist = new Playlist();
    private boolean isShowRank = false;
    /**
     * When false, rows look up and show a buy count, and MV playback uses playlistId instead of
     * the last segment of the source path.
     */
    private boolean isNormalSource = true;
    protected Context context;
    DelegateFragment fragment;
    /**
     * Row positions queued by SelectClickListener. The list may hold the same position twice if a
     * row is tapped twice, and playSelectedSongs then inserts that song twice.
     */
    List<Integer> selectedPositions = new ArrayList<Integer>();
    Refreshable refreshListener;
    private short mode;
    private boolean isTicketMode = false;
    private String playlistId = "";
    private float itemHeight;
    private boolean isSingleRow;
    private int favColor;
    private int clickInterval = 600;
    public boolean showTicketInfo = false;
    private int rightIconsWidth;
    private boolean hideLeftIcon = false;
    private boolean hideRightIcon = false;
    private boolean useMetaText = false;

    /**
     * Stays -1 until isSelectableItem reports a playing row. handleMenuItem reads it only when
     * usePendingPosition is set.
     */
    private int lastClickedPos = -1;
    /**
     * Refreshed on every notifyDataSetChanged, just before rows are rebound.
     */
    private boolean netAvailable = true; // 网络是否可用

    /**
     * One-shot flag: when set, the next MV action in handleMenuItem uses lastClickedPos instead of
     * selectedPos and then clears it.
     */
    private boolean usePendingPosition;

    @Override
    protected boolean isPlayingItem(int position, View v, KGSong item, int extra) {
        return isSelectableItem(position, v, item, extra);
    }

    @Override
    public KGSong getItem(int position) {
        // Goes through getSongAt, so the base adapter also gets null for out-of-range positions
        // and the mode-specific source-type stamping.
        return getSongAt(position);
    }

    @Override
    protected void onBindExtra(int position, View v, KGSong item, int extra) {
        bindSongView(position, v, item, extra);
    }

    /**
     * Returns null for an out-of-range position. In rank, buy and hot modes it also writes a fixed
     * source type onto the stored song each time the song is fetched, so the change persists in
     * mDatas.
     */
    public KGSong getSongAt(int position) {
        if (position >= 0 && position < mDatas.size()) {
            if (mode == MODE_RANK) {
                mDatas.get(position).setSourceType(10007);
            } else if (mode == MODE_BUY) {
                mDatas.get(position).setSourceType(10009);
            } else if (mode == MODE_HOT) {
                mDatas.get(position).setSourceType(10010);
            }
            return mDatas.get(position);
        }
        return null;

    }

    /**
     * Attached to each row's btnContainer. It reads the position that bindItemContent tagged under
     * R.id.cjc, stores it in selectedPos and passes a synthetic R.id.czf item to handleMenuItem.
     * This takes the MV path without opening the dialog, and because view is null, the menu-source
     * trace there is skipped.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Analytics failures are swallowed so that they can never block the click action.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            Object pos = v.getTag(R.id.cjc);
            // The instanceof check already rejects null, so a view without the tag does nothing.
            if (pos != null && pos instanceof Integer) {
                String curSource = fragment.getSourcePath();
                BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.MV_CLICK_SOURCE).setSource(curSource).setSvar1("歌曲列表"));

                Integer position = (Integer) pos;
                SimpleMenuItem item = new SimpleMenuItem();
                item.setItemId(R.id.czf);
                selectedPos = position;
                handleMenuItem(item, null);
            }
        }
    };

    /**
     * Used when useSimpleToggle is true. It opens the more menu for the tagged position and then
     * traces the click with the fragment's source path.
     */
    private View.OnClickListener toggleFavListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            Object pos = v.getTag(R.id.cjc);
            if (pos != null && pos instanceof Integer) {
                Integer position = (Integer) pos;
                showMoreMenu(position);
                BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.SONG_MORE_CLICK).setSource(fragment.getSourcePath()));
            }
        }
    };

    /**
     * The default toggleBtn listener. It opens the more menu only for non-negative positions.
     */
    private View.OnClickListener favDeleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            Object pos = v.getTag(R.id.cjc);
            if (pos != null && pos instanceof Integer) {
                Integer position = (Integer) pos;
                if (position > -1) {
                    showMoreMenu(position);
                    BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.SONG_MORE_CLICK).setSource(fragment.getSourcePath()));
                }
            }
        }
    };

    /**
     * Cover-view click. It does nothing unless headMenu has at least one item. A repeat click on
     * the same row flips menuToggled, and a click on a different row sets it to true. Every row is
     * then rebound, which also refreshes netAvailable.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            if (headMenu == null ||
                    headMenu.size() < 1) {
                return;
            }

            // The dialog menu is switched to headMenu here, while showMoreMenu switches it to
            // downloadMenu, so whichever of the two ran last decides which items the dialog shows.
            moreDialogHelper.setMenu(headMenu);

            // The tag is unboxed directly, so it must be present on the clicked view.
            int position = (Integer) v.getTag(R.id.cjc);
            if (selectedPos == position) {
                menuToggled = !menuToggled;
            } else {
                menuToggled = true;
            }
            selectedPos = position;
            menuAnchor = "left";

            notifyDataSetChanged();
        }

    };

    private Menu headMenu;
    private Menu downloadMenu;
    /**
     * Whether the menu of the selectedPos row counts as open. showMoreMenu reads it to detect a
     * repeat open, and resetSelectAnim clears it.
     */
    private boolean menuToggled = false;
    private String menuAnchor = "left";
    /**
     * -1 means no row is selected. Several listeners and showMoreMenu write it, and handleMenuItem
     * and resetSelectAnim read it.
     */
    private int selectedPos = -1;
    /**
     * Every item tapped in the dialog goes to handleMenuItem, which acts on whatever selectedPos
     * holds at that moment.
     */
    private ListMoreDialog.ListMoreAdapter moreDialogHelper = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
        @Override
        public void onItemClick3(MenuItem item, View view) {
            handleMenuItem(item, view);
        }
    });
    private ListMoreDialog moreDialog;
    private CommentListCallback menuDelegate;

    private CommentHelper commentHelper = null;

    /**
     * menu becomes headMenu, the menu opened from the cover, and exMenu becomes downloadMenu, the
     * more menu. The context field is set to the hosting activity, not the context passed to
     * super.
     */
    public AiRecSongAdapter(DelegateFragment ctx, boolean isShowRank,
                            CommentListCallback menuDelegate, Menu menu,
                            Menu exMenu, short mode, FavTagHelper.FavTagInfo sourceHelper) {
        super(ctx.getContext(), ctx);
        moreDialog = new ListMoreDialog(ctx.getActivity(), moreDialogHelper);

        this.menuDelegate = menuDelegate;
        headMenu = menu;
        downloadMenu = exMenu;
        context = ctx.getActivity();
        fragment = ctx;
        this.isShowRank = isShowRank;
        this.isSingleRow = false;
        this.mode = mode;

        // Row dimensions are read from resources once, at construction time.
        this.itemHeight = context.getResources().getDimension(R.dimen.ajk);
        this.imageSize = DisplayUtils.getDimensionPixelSize(context, R.dimen.aat);

        this.sourceHelper = sourceHelper;
        // Unlike the row listeners, this one reads the position from the view's plain tag rather
        // than from R.id.cjc. Negative positions are ignored.
        setRightMenuClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                Object pos = v.getTag();
                if (pos != null && pos instanceof Integer) {
                    Integer position = (Integer) pos;
                    if (position > -1) {
                        showMoreMenu(position);
                        BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.SONG_MORE_CLICK).setSource(fragment.getSourcePath()));
                    }
                }
            }
        });

        setNeedSetBackground(false);
    }

    /**
     * Stored as the tag of each inflated row. isPlaying is written during bind and read back by
     * isSelectableItem.
     */
    public static class ViewHolder {
        DiscoverySingerLevelImageView coverView;
        SongItemToggleBtn toggleBtn;
        SkinBasicTransBtn alphaBtn;
        FavImageView favBtn;
        RelativeLayout contentLayout;
        TextView title;
        TextView subtitle;
        ImageView statusIcon;
        ImageView hdIcon;
        ImageView icon;
        ImageView localIcon;
        CheckBox checkBox;
        TextView ticketText;
        View btnContainer;
        boolean isPlaying;
        ImageView newIcon;
        ImageView vipIcon;
        ImageView payIcon;
        View ticketContainer;
        TextView countText;
        View iconContainer;
        RelativeLayout rootLayout;
    }

    private String toIndexString(int i) {
        return String.valueOf(i);
    }

    /**
     * Inflates without a parent. A subclass can override this to supply a different layout that
     * has the same ids.
     */
    protected View createItemView() {
        View songLayout = LayoutInflater.from(context).inflate(R.layout.au, null);
        return songLayout;
    }

    /**
     * Inflates a new row on every call without reusing convertView, looks up all child views into
     * a ViewHolder and wires the listeners that do not change per row. Per-row tags and state are
     * filled in later by bindItemContent.
     */
    @Override
    protected View createSongItem(int position, View convertView, ViewGroup parent) {
        View songLayout = this.createItemView();

        ViewHolder holder = new ViewHolder();
        holder.coverView = (DiscoverySingerLevelImageView) (songLayout.findViewById(R.id.d0m));
        // The cover click is wired only when the current activity index is not 35 and clickEnabled
        // is true.
        if (EnvManager.getCurrentActivityIndex() != 35) {
            if (clickEnabled) {
                holder.coverView.setOnClickListener(this.moreClickListener);
            }
        }

        holder.contentLayout = (RelativeLayout) songLayout.findViewById(com.zaltatro.common.R.id.rl_content);
        holder.title = (TextView) (songLayout.findViewById(R.id.dn3));
        holder.subtitle = (TextView) (songLayout.findViewById(R.id.djh));
        holder.toggleBtn = (SongItemToggleBtn) (songLayout.findViewById(R.id.nn));
        holder.toggleBtn.setColorAlpha(0.6f);
        holder.toggleBtn.setPressAlpha(0.3f);

        holder.alphaBtn = (SkinBasicTransBtn) (songLayout.findViewById(R.id.fh));//透明度比较大的按钮
        holder.alphaBtn.setDefAlpha(0.7f);
        holder.btnContainer = songLayout.findViewById(R.id.fi);
        holder.statusIcon = (ImageView) songLayout.findViewById(R.id.cfb);
        holder.hdIcon = (ImageView) songLayout.findViewById(R.id.fj);
        holder.icon = (ImageView) (songLayout.findViewById(com.zaltatro.common.R.id.audio_item_icon));
        holder.localIcon = (ImageView) (songLayout.findViewById(com.zaltatro.common.R.id.audio_item_local_icon));
        holder.newIcon = (ImageView) (songLayout.findViewById(R.id.fn));
        holder.vipIcon = (ImageView) songLayout.findViewById(R.id.eoi);
        holder.payIcon = (ImageView) songLayout.findViewById(R.id.eoj);
        holder.iconContainer = songLayout.findViewById(com.zaltatro.common.R.id.left_icon_container);

        // The favourite button is always shown at creation time. Its clicks go to favTagListener,
        // which relies on the song and position tags that bindItemContent sets.
        holder.favBtn = (FavImageView) songLayout.findViewById(R.id.eok);
        holder.favBtn.setVisibility(View.VISIBLE);
        holder.favBtn.setInterval(100L);
        holder.favBtn.setClickableInterval(600L);
        holder.favBtn.setSuportSkinChange(true);
        holder.favBtn.setClickable(true);
        holder.favBtn.setClickWithTagListener(favTagListener);

        if (useSimpleToggle) {
            holder.toggleBtn.setOnClickListener(toggleFavListener);
        } else {
            holder.toggleBtn.setOnClickListener(favDeleteListener);
        }
        holder.btnContainer.setOnClickListener(menuClickListener);
        holder.checkBox = (CheckBox) (songLayout.findViewById(R.id.qa));
        holder.ticketText = (TextView) songLayout.findViewById(R.id.dly);
        holder.ticketContainer = songLayout.findViewById(R.id.fo);
        holder.rootLayout = (RelativeLayout) songLayout.findViewById(R.id.fd);
        // countText is looked up only for a non-normal source. bindItemContent writes to it under
        // the same condition, so it is never touched while it is null.
        if (!isNormalSource) {
            holder.countText = (TextView) songLayout.findViewById(R.id.dls);
            if (isSingleRow) {
                holder.rootLayout.setMinimumHeight((int) context.getResources().getDimension(R.dimen.em));
                holder.countText.setVisibility(View.VISIBLE);
            } else {
                holder.countText.setVisibility(View.GONE);
            }
        }
        resizeCover(holder);

        // The holder tag is how bindSongView and isSelectableItem find the row's views later.
        songLayout.setTag(holder);
        return songLayout;
    }

    /**
     * Reports the row as the playing item only outside edit mode and only when the last bind
     * marked holder.isPlaying. A true result also records the position in lastClickedPos.
     */
    protected boolean isSelectableItem(int position, View v, KGSong song, int extra) {
        Object obj = ((PlayingItemContainer) v).songItem.getTag();
        boolean selectable = false;
        if (obj != null && obj instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) obj;
            if (!isEditMode() && holder.isPlaying) {
                selectable = true;
            }
        }
        if (selectable) {
            lastClickedPos = position;
        }
        return selectable;
    }

    /**
     * A null song returns early, leaving the row showing whatever it was last bound to.
     */
    protected void bindSongView(final int position, View v,
                                KGSong kgSong, int extra) {
        if (kgSong == null) {
            return;
        }
        final ViewHolder holder = (ViewHolder) (((PlayingItemContainer) v).songItem.getTag());

        bindItemContent(position, holder, kgSong);
    }

    private FavTagHelper.FavTagInfo sourceHelper;

    /**
     * Binds one row. The order matters: visibilities are set before rightIconsWidth measures them,
     * and localIcon is resolved before the offline check decides whether to dim the text.
     */
    private void bindItemContent(final int position, final ViewHolder holder,
                                 final KGSong kgSong) {

        // The favourite button carries the song as its default tag and the position under a
        // numeric tag key, for favTagListener to read.
        holder.favBtn.setTag(kgSong);
        holder.favBtn.setTag(1342177280, Integer.valueOf(position));
        favColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET);
        holder.favBtn.setNotFavDrawableColor(favColor);

        Boolean isFav = favStateMap.get(new FileFavKey(kgSong.getMixId(),
                kgSong.getHashValue()));
        if (DebugLog.isDebug) {
            DebugLog.debug("fav_ffa", "pos:" + position + ",isFav " + (isFav == null ? false : isFav)
                    + ",mixid:" + kgSong.getMixId() + ", name:" + kgSong.getDisplayName());
        }
        // A missing map entry becomes false, so songs absent from favStateMap show as not
        // favourite.
        holder.favBtn.setHasFav(isFav == null ? false : isFav);
        // A new SelectClickListener is made on each bind. It reads the position tagged on icon
        // under R.id.fp just below.
        holder.icon.setOnClickListener(new SelectClickListener(this));

        holder.btnContainer.setTag(R.id.cjc, Integer.valueOf(position));
        holder.icon.setTag(R.id.fp, Integer.valueOf(position));

        holder.coverView.setTextStyle(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 10);
        holder.title.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));

        if (!isNormalSource) {
            holder.countText.setText(formatBuyCount(kgSong.getBuyCount()));
        }

        int tunesTextColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        int artistTextColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);

        // The currently playing song gets the headline colour. Otherwise, a charged VIP-only song
        // is dimmed to 30% alpha unless the adapter is in recommend or local mode, and every other
        // song uses the normal text colours.
        if (PlaybackServiceUtil.comparePlaySongAndInputSong(kgSong)) {         //播放的是本歌曲
            holder.isPlaying = true;
            holder.subtitle.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            holder.title.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        } else {              //播放的不是本歌曲
            if (!isSpecialMode() && MusicFeeUtils.isChargeSong(kgSong.getPrivilege()) && MusicFeeUtils.isVipOnly(kgSong.getPrivilege())) {
                holder.isPlaying = false;
                holder.subtitle.setTextColor(SkinColorUtils.getAlphaColor(artistTextColor, 0.3f));
                holder.title.setTextColor(SkinColorUtils.getAlphaColor(tunesTextColor, 0.3f));
            } else {
                holder.isPlaying = false;
                holder.subtitle.setTextColor(artistTextColor);
                holder.title.setTextColor(tunesTextColor);
            }
        }
        // The MV button keeps only the last segment of the source path as the short source; for
        // example "a/b/c" gives "c" and an empty path gives "". A non-normal source uses
        // playlistId instead. The position is captured when the row is bound.
        holder.alphaBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (v != null) {
                    String curSource = fragment.getSourcePath();
                    String shortSource = "";
                    if (isNormalSource) {
                        if (!TextUtils.isEmpty(curSource)) {
                            StringTokenizer token = new StringTokenizer(curSource, "/");
                            while (token.hasMoreTokens()) {
                                shortSource = token.nextToken();
                                if (!token.hasMoreTokens()) {
                                    break;
                                }
                            }
                        }
                    } else {
                        shortSource = playlistId;
                    }
                    BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.PLAY_MV).setSource(curSource));
                    BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.MV_CLICK_SOURCE).setSource(curSource).setSvar1("歌曲列表"));
                    MvPlayHelper.openMvFromSongListWithName(getDatas(), curSource, position, shortSource, 2);
                }
            }
        });


        // Edit mode hides the favourite, toggle, MV and HD controls. It shows a status icon only
        // for songs that are not free, choosing the VIP drawable or the other one.
        if (isEditMode()) {
            holder.favBtn.setVisibility(View.GONE);
            holder.toggleBtn.setVisibility(View.GONE);
            holder.alphaBtn.setVisibility(View.GONE);
            if (holder.hdIcon != null)
                holder.hdIcon.setVisibility(View.GONE);

            if (MusicFeeUtils.isFree(FeeInfoFactory.buildFeeSongBean(kgSong))) {
                holder.statusIcon.setVisibility(View.GONE);
            } else {
                if (MusicFeeUtils.isVipSong(FeeInfoFactory.buildFeeSongBean(kgSong))) {
                    holder.statusIcon.setImageResource(R.drawable.e9e);
                } else {
                    holder.statusIcon.setImageResource(R.drawable.djv);
                }
                holder.statusIcon.setBackground(null);
                holder.statusIcon.setVisibility(View.VISIBLE);
            }

            holder.vipIcon.setVisibility(View.GONE);
            holder.payIcon.setVisibility(View.GONE);
        } else {
            // Normal mode shows the MV button only when the song has an MV hash and MV is enabled.
            // The HD icon is handled only for a normal source, where a flag of exactly 1 shows it.
            holder.favBtn.setVisibility(View.VISIBLE);
            holder.toggleBtn.setVisibility(View.VISIBLE);
            holder.statusIcon.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(kgSong.getMvHash()) && MvConfig.isMvEnabled()) {
                holder.alphaBtn.setVisibility(View.VISIBLE);
            } else {
                holder.alphaBtn.setVisibility(View.GONE);
            }

            if (isNormalSource && holder.hdIcon != null) {
                if (kgSong.getHighQualityFlag() == 1) {
                    holder.hdIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.hdIcon.setVisibility(View.GONE);
                }
            }

            if (com.zaltatro.framework.musicfees.check.MusicFeeUtils.isAdvanceMusicPack(kgSong.getFeeFlags())) {
                holder.vipIcon.setVisibility(View.VISIBLE);
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }

            // The exclusive flag wins over the advance-pack flag: the pay icon is shown and the
            // VIP icon is hidden again.
            if (com.zaltatro.framework.musicfees.check.MusicFeeUtils.isExclusiveFlagSet(kgSong.getFeeFlags())) {
                holder.payIcon.setVisibility(View.VISIBLE);
                holder.vipIcon.setVisibility(View.GONE);
            } else {
                holder.payIcon.setVisibility(View.GONE);
            }
        }

        // Reads the visibilities that were just decided above, so this block must stay after them.
        boolean isLeftIconsShow = (holder.hdIcon != null && holder.hdIcon.getVisibility() == View.VISIBLE);
        boolean isMenuShow = (holder.btnContainer != null && holder.btnContainer.getVisibility() == View.VISIBLE);
        boolean isStatusShow = (holder.statusIcon != null && holder.statusIcon.getVisibility() == View.VISIBLE);
        boolean isVipShow = (holder.vipIcon != null && holder.vipIcon.getVisibility() == View.VISIBLE);
        boolean isPayShow = (holder.payIcon != null && holder.payIcon.getVisibility() == View.VISIBLE);

        // Right title padding in dip, rebuilt on each bind. For example, visible HD and pay icons
        // give 29 + 29 = 58. The menu container adds 25 only in fav or sort mode.
        rightIconsWidth = 0;
        if (isLeftIconsShow)
            rightIconsWidth += 29;
        if (isMenuShow &&
                (mode == MODE_FAV || mode == MODE_SORT))
            rightIconsWidth += 25;

        if (isStatusShow)
            rightIconsWidth += 29;

        if (isVipShow)
            rightIconsWidth += 29;
        if (isPayShow)
            rightIconsWidth += 29;

        holder.title.setPadding(0, 0, DisplayUtil.dip2px(context, rightIconsWidth), 0);

        // With ranks shown, rows 0 to 2 get fixed circle colours with white 10dp text, and later
        // rows get a transparent circle with 12dp primary text. The displayed tag is position + 1,
        // so row 0 shows 1. When ranks are hidden, the cover is gone but still gets the number as
        // a string tag.
        if (isShowRank) {
            switch (position) {
                case 0:
                    holder.coverView.setCirclePaint(0xFFE80000);
                    holder.coverView.setTextStyle(Color.WHITE, DensityUtil.dip2px(fragment.getContext(), 10));
                    break;
                case 1:
                    holder.coverView.setCirclePaint(0xFFFF7200);
                    holder.coverView.setTextStyle(Color.WHITE, DensityUtil.dip2px(fragment.getContext(), 10));
                    break;
                case 2:
                    holder.coverView.setCirclePaint(0xFFFFAE00);
                    holder.coverView.setTextStyle(Color.WHITE, DensityUtil.dip2px(fragment.getContext(), 10));
                    break;
                default:
                    holder.coverView.setCirclePaint(Color.TRANSPARENT);
                    holder.coverView.setTextStyle(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), DensityUtil.dip2px(fragment.getContext(), 12));
                    break;
            }
            holder.coverView.setTag(position + 1);
            holder.coverView.setVisibility(View.VISIBLE);
        } else {
            holder.coverView.setVisibility(View.GONE);
            holder.coverView.setTag(toIndexString(position + 1));
        }

        holder.coverView.setTag(R.id.fp, Integer.valueOf(position));
        String title = kgSong.getTitle();
        holder.title.setText(title);

        // Meta-text mode builds the subtitle with SongItemHolder. Otherwise the subtitle is
        // "artist - remark", or "artist - album" when there is no remark.
        if (useMetaText) {
            String subTitle = SongItemHolder.buildTitle(kgSong);
            holder.subtitle.setText(subTitle);
        } else {

            String subTitle = kgSong.getArtistName();
            if (!TextUtils.isEmpty(kgSong.getRemark())) {
                subTitle = subTitle + " - " + kgSong.getRemark();
            } else if (!TextUtils.isEmpty(kgSong.getAlbumName())) {
                subTitle = subTitle + " - " + kgSong.getAlbumName();
            }

            // Creator labels apply only when the flags are positive with bit 0 clear. For example,
            // 7 is skipped because bit 0 is set. 6 gives a combined lyricist/composer label, 2 a
            // lyricist label and 4 a composer label. An empty name falls back to fallbackAuthor;
            // for example, lyricist "A" with an empty composer and fallback "B" gives "A/B".
            if (kgSong.getCreatorFlags() > 0 && (kgSong.getCreatorFlags() & 0x1) != 0x1) {
                if ((kgSong.getCreatorFlags() & 0x6) == 0x6) {
                    if (!TextUtils.isEmpty(kgSong.getLyricist()) || !TextUtils.isEmpty(kgSong.getComposer())
                            || !TextUtils.isEmpty(fallbackAuthor)) {
                        String lyricist = kgSong.getLyricist();
                        String composer = kgSong.getComposer();
                        if (TextUtils.isEmpty(lyricist)) {
                            lyricist = fallbackAuthor;
                        }
                        if (TextUtils.isEmpty(composer)) {
                            composer = fallbackAuthor;
                        }
                        // When both names are equal, the name is printed once instead of as "A/A".
                        if (lyricist.equals(composer)) {
                            subTitle = "作词/曲：" + lyricist;
                        } else {
                            subTitle = "作词/曲：" + lyricist + "/" + composer;
                        }
                    }
                } else if ((kgSong.getCreatorFlags() & 0x2) == 0x2) {
                    if (!TextUtils.isEmpty(kgSong.getLyricist())) {
                        subTitle = "作词：" + kgSong.getLyricist();
                    } else if (!TextUtils.isEmpty(fallbackAuthor)) {
                        subTitle = "作词：" + fallbackAuthor;
                    }
                } else if ((kgSong.getCreatorFlags() & 0x4) == 0x4) {
                    if (!TextUtils.isEmpty(kgSong.getComposer())) {
                        subTitle = "作曲：" + kgSong.getComposer();
                    } else if (!TextUtils.isEmpty(fallbackAuthor)) {
                        subTitle = "作曲：" + fallbackAuthor;
                    }
                }
            }
            holder.subtitle.setText(subTitle);
        }

        // The new icon needs newFlag == -1 and neither hide flag set.
        if (!hideLeftIcon && !hideRightIcon) {
            int newFlag = kgSong.getNewFlag();
            if (newFlag == -1) {
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newIcon.setVisibility(View.GONE);
            }
        } else
            holder.newIcon.setVisibility(View.GONE);
        holder.toggleBtn.setTag(R.id.cjc, Integer.valueOf(position));

        holder.title.setText(title);

        if (isTicketMode && kgSong.getTicketStatus() == 1 && kgSong.getTicketExpireTime() != 0 && kgSong.getTicketExpireTime() < System.currentTimeMillis() / 1000) {
            holder.ticketText.setVisibility(View.GONE);
        } else {
            holder.ticketText.setVisibility(View.GONE);
        }

        // Builds the ticket line as HTML from the two ticket counts, using skin colours as int
        // font values. A tap looks the song up again at click time, so a position that has since
        // gone out of range does nothing; otherwise it opens the fans list with the song hash.
        if (showTicketInfo) {
            holder.ticketContainer.setVisibility(View.VISIBLE);
            holder.ticketText.setVisibility(View.VISIBLE);
            int color2 = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
            int colorBasic = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
            holder.ticketText.setText(Html.fromHtml("<font color=" + color2 + ">路人票</font><font color=" + colorBasic
                    + ">" + kgSong.getPasserbyTicketCount() + "</font><font color=" + color2 + ">张  铁粉票</font><font color=" + colorBasic + ">"
                    + kgSong.getFanTicketCount() + "</font><font color=" + color2 + ">张</font>"));
            holder.ticketContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    Bundle bundle = new Bundle();
                    if (getSongAt(position) != null) {
                        bundle.putString("song_hash", getSongAt(position).getHashValue());
                        fragment.startFragment(FansListFragment.class, bundle);
                    }
                }
            });
        } else {
            if (holder.ticketContainer != null) {
                holder.ticketContainer.setVisibility(View.GONE);
                holder.ticketContainer.setOnClickListener(null);
            }
            holder.ticketText.setVisibility(View.GONE);
        }

        // In edit mode the left icon is replaced by the checkbox row. The checked state comes from
        // EnvManager for this position, and the position is stored on the checkbox tag.
        if (isEditMode()) {
            holder.icon.setVisibility(View.GONE);
            ((View) holder.checkBox.getParent()).setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(EnvManager.isEditItemSelected(position));
            holder.checkBox.setTag(Integer.valueOf(position));

        } else {
            holder.icon.setVisibility(View.VISIBLE);
            ((View) holder.checkBox.getParent()).setVisibility(View.GONE);
        }

        // The icon is hidden first, so each branch below only has to show it.
        holder.localIcon.setVisibility(View.GONE);
        // With status tracking on, permission 0 shows the success icon for downloaded songs that
        // need no purchase (or in recommend or local mode). Permission 1 always shows the icon: it
        // spins while downloadStatus is 1, shows success at 2, and shows drawable b80 otherwise.
        // Any other permission only logs.
        if (statusEnabled) {
            if (playlist.getPermission() == 0) {
                // offline closed
                if (kgSong.isDownloaded() && (!MusicFeeUtils.isNeedBuy(kgSong.getPrivilege()) || isSpecialMode())) {
                    holder.localIcon.clearAnimation();
                    holder.localIcon.setBackgroundResource(com.zaltatro.common.R.drawable.ico_download_success);
                    holder.localIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.localIcon.clearAnimation();
                    holder.localIcon.setVisibility(View.GONE);
                }
            } else if (playlist.getPermission() == 1) {
                // offline opened
                holder.localIcon.setVisibility(View.VISIBLE);
                switch (kgSong.getDownloadStatus()) {
                    case -1:
                        DebugLog.info("BLUE", "offline opened but status was -1 " + kgSong.getDisplayName());
                        holder.localIcon.clearAnimation();
                        holder.localIcon.setBackgroundResource(R.drawable.b80);
                        break;
                    case 0:
                        holder.localIcon.clearAnimation();
                        holder.localIcon.setBackgroundResource(R.drawable.b80);
                        break;
                    case 1:
                        holder.localIcon.setBackgroundResource(R.drawable.b81);
                        Animation animation = AnimationUtils.loadAnimation(context,
                                com.zaltatro.common.R.anim.downloading_music_rotate);
                        animation.setInterpolator(new LinearInterpolator());
                        holder.localIcon.startAnimation(animation);
                        break;
                    case 2:
                        holder.localIcon.clearAnimation();
                        holder.localIcon.setBackgroundResource(com.zaltatro.common.R.drawable.ico_download_success);
                        break;
                    default:
                        holder.localIcon.clearAnimation();
                        holder.localIcon.setBackgroundResource(R.drawable.b80);
                        break;
                }
            } else {
                if (DebugLog.isDebug)
                    DebugLog.info("BLUE", "playlist.getstatus is " + playlist.getPermission());
            }
        } else {
            // With tracking disabled, DownloadStateUtils decides from the downloaded flag and the
            // local state. This branch only shows the icon and never hides it.
            if (DownloadStateUtils.isDownloaded(kgSong.isDownloaded() ? 1 : 0, kgSong.getLocalState()) && (!MusicFeeUtils.isNeedBuy(kgSong.getPrivilege()) || isSpecialMode())) {
                holder.localIcon.clearAnimation();
                holder.localIcon.setBackgroundResource(com.zaltatro.common.R.drawable.ico_download_success);
                holder.localIcon.setVisibility(View.VISIBLE);
            }
        }

        // Offline rows without a visible local icon are dimmed to 30% alpha. This overrides the
        // colours chosen earlier, including the playing highlight.
        if (!netAvailable) {
            // 如果网络不可用，并且无下载标志，字体变灰
            if (holder.localIcon.getVisibility() != View.VISIBLE) {
                holder.subtitle.setTextColor(SkinColorUtils.getAlphaColor(artistTextColor, 0.3f));
                holder.title.setTextColor(SkinColorUtils.getAlphaColor(tunesTextColor, 0.3f));
            }
        }
    }

    /**
     * Recommend and local modes skip the VIP-only dimming and the need-to-buy check on the
     * downloaded icon.
     */
    private boolean isSpecialMode() {
        return (mode == MODE_RECOMMEND || mode == MODE_LOCAL);
    }

    /**
     * Rewrites the cover's LinearLayout params: width from 0 dip, height equal to the width, and
     * margins cleared. The cast requires the cover's parent to be a LinearLayout.
     */
    private void resizeCover(ViewHolder holder) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.coverView.getLayoutParams();
        params.width = DisplayUtils.dip2px(KGApplication.getContext(), 0.0f);
        params.height = params.width;
        params.setMargins(0, 0, 0, 0);
        holder.coverView.setLayoutParams(params);
    }

    /**
     * Uses one Initiator for the whole batch. Each queued position is traced (from type 5 in
     * collect mode, otherwise with the source path), given a playSourceType for its mode and
     * inserted into playback in selection order. Modes not listed keep the song's existing
     * playSourceType. The queue is emptied afterwards.
     */
    final void playSelectedSongs() {
        Initiator initiator = Initiator.create(fragment.getPageKey());
        for (Integer pos : selectedPositions) {
            KGSong songAt = getSongAt(pos);
            if (isCollectMode)
                BackgroundServiceUtil.trace(new EasyTraceTask(context,
                        EasyTraceEvent.SONG_ADD_PLAY).setFromType(5));
            else
                BackgroundServiceUtil.trace(new EasyTraceTask(context,
                        EasyTraceEvent.SONG_ADD_PLAY)
                        .setSource(fragment.getSourcePath()));
            if (mode == MODE_RANK)
                songAt.playSourceType = 1016;
            else if (mode == MODE_BUY)
                songAt.playSourceType = 1018;
            else if (mode == MODE_PLAY)
                songAt.playSourceType = 1019;
            else if (mode == MODE_HOT)
                songAt.playSourceType = 1015;
            else if (mode == MODE_LIKE || mode == MODE_DOWNLOAD)
                songAt.playSourceType = 1017;
            else if (mode == MODE_FAV)
                songAt.playSourceType = 1014;
            PlaybackServiceUtil.insertPlay(context, songAt, false, initiator, fragment.getContext().getMusicFeesDelegate());
        }
        selectedPositions.clear();
    }

    /**
     * Samples the network before super rebinds, so bindItemContent sees the current value.
     */
    @Override
    public void notifyDataSetChanged() {
        netAvailable = NetworkChecker.isNetworkAvailable();
        super.notifyDataSetChanged();
    }

    /**
     * Reports every index as selected; for example, 3 songs give {0, 1, 2}.
     */
    @Override
    public int[] getSelectedIds() {
        int[] ids = new int[getDatas().size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = i;
        return ids;
    }

    /**
     * position indexes the dialog's current menu, not the song list. The chosen item runs through
     * MenuItemAnimListener, which calls handleMenuItem when the reset animation ends.
     */
    public void showItemMenu(AdapterView<?> parent, View view, int position, long id) {
        if (menuDelegate == null || moreDialogHelper == null)
            return;

        MenuItem menuItem = moreDialogHelper.getMenuItem(position);
        AnimationHelper.AnimationCallback animationCallback = new MenuItemAnimListener(this, menuItem, view);
        resetSelectAnim(animationCallback, true);
    }

    /**
     * 处理点击歌曲的动作
     *
     * @param item 点了  播放或者其他按钮
     * @param view ListView的Item View， 如果点击了主体，则不为null
     */
    void handleMenuItem(MenuItem item, View view) {
        // R.id.czf opens MV playback from the song list, building the short source the same way as
        // the MV button. R.id.czp runs a fee check on the song at selectedPos, marked as from
        // share in share mode. Every other item goes to menuDelegate with selectedPos.
        if (item.getItemId() == R.id.czf) {
            String curSource = fragment.getSourcePath();
            String shortSource = "";
            if (isNormalSource) {
                if (!TextUtils.isEmpty(curSource)) {
                    StringTokenizer token = new StringTokenizer(curSource, "/");
                    while (token.hasMoreTokens()) {
                        shortSource = token.nextToken();
                        if (!token.hasMoreTokens()) {
                            break;
                        }
                    }
                }
            } else {
                shortSource = playlistId;
            }
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.PLAY_MV).setSource(curSource));
            if (view != null)
                BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.MV_CLICK_SOURCE).setSource(curSource).setSvar1("歌曲菜单"));
            // Normally uses the row from the last menu click. The pending flag switches to the row
            // recorded by isSelectableItem for one call only.
            int pos = selectedPos;
            if (usePendingPosition) {
                pos = lastClickedPos;
                usePendingPosition = false;
            }
            MvPlayHelper.openMvFromSongListWithName(getDatas(), curSource, pos, shortSource, 2);
        } else if (item.getItemId() == R.id.czp) {
            KGSong song = getSongAt(selectedPos);
            if (MODE_SHARE == mode) {
                song.setFromShare(true);
            }
            FeesCheckTask<?> feesCheckTask = new FeesCheckTask<>(this.fragment, this.fragment.getContext().getMusicFeesDelegate(), song);
            feesCheckTask.execute();
        } else {
            menuDelegate.onMenuItemClick(item, selectedPos, view);
        }
    }

    /**
     * isSameSong is computed before selectedPos changes, so it is true only when the open menu's
     * row is opened again. The method returns early if downloadMenu has no items, then adjusts the
     * download, favourite, accompaniment, MV, KTV and fav-mode items for this song. Any exception
     * is logged and no dialog is shown.
     */
    public void showMoreMenu(int position) {
        try {
            boolean isSameSong = (position == selectedPos && menuToggled);
            if (downloadMenu == null ||
                    downloadMenu.size() < 1) {
                return;
            }

            if (moreDialogHelper == null)
                return;

            KGSong song = getSongAt(position);
            if (song != null) {
                // The helper returns the menu to use, and it replaces downloadMenu.
                downloadMenu = KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.buildFeeSongBean(song), downloadMenu, song.isDownloaded());
            }

            NetMusicMenuHelper.updateFavItem(FavTagHelper.isFavSong(song.getHashValue(), song.getMixId()), downloadMenu);
            NetMusicMenuHelper.updateAccompanimentItem(song.getAccompanyFlag() == 1, downloadMenu);
            NetMusicMenuHelper.updateMvItem((!TextUtils.isEmpty(song.getMvHash())), downloadMenu);
            NetMusicMenuHelper.updateKtvItem(true, downloadMenu);
            if (mode == MODE_FAV) {
                NetMusicMenuHelper.updateCz3Item(true, downloadMenu);
            }

            moreDialogHelper.setMenu(downloadMenu);

            selectedPos = position;
            menuAnchor = "right";

            // The comment and hot-count helpers receive isSameSong so they can treat a reopened
            // row differently.
            showCommentDialog(isSameSong, song.getHashValue());

            GoHotCountManager.showGoHotMenu(isSameSong, moreDialogHelper, downloadMenu, song.getMixId());
            if (song.getAccompanyFlag() == 1) {
                showCommentPanel(song);
            }


            String title = song.getTitle();
            // A remark replaces the suffix; for example, suffix "Live" and remark "Remix" give
            // "artist - Remix".
            String songOthers = TextUtils.isEmpty(song.getSuffix()) ? "" : " - " + song.getSuffix();
            if (!TextUtils.isEmpty(song.getRemark())) {
                songOthers = " - " + song.getRemark();
            }

            moreDialog.setTitleText(title);
            moreDialog.setSubTitleText(song.getArtistName() + songOthers);

            moreDialog.show();
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    /**
     * The CommentHelper is created on first use and reused for later menus.
     */
    private void showCommentDialog(boolean isSameSong, String hash) {
        if (this.commentHelper == null) {
            this.commentHelper = new CommentHelper();
        }
        this.commentHelper.updateMenu(isSameSong, moreDialogHelper, downloadMenu, hash);
    }

    /**
     * Animates the row closed only when a menu is toggled open on a valid row. It always clears
     * the toggle and rebinds all rows.
     */
    public void resetSelectAnim(AnimationHelper.AnimationCallback callback, boolean immediate) {
        if (menuToggled && selectedPos >= 0) {
            AnimationHelper.startItemAnimation(-1, selectedPos, fragment.getListDelegate().getListView(), false, immediate, callback);
        }
        menuToggled = false;
        notifyDataSetChanged();
    }

    /**
     * Non-immediate variant of resetSelectAnim.
     */
    public void resetSelection(final AnimationHelper.AnimationCallback callback) {
        resetSelectAnim(callback, false);
    }

    /**
     * Switches the local icon in bindItemContent to the DownloadStateUtils path.
     */
    public void disableStatusTracking() {
        statusEnabled = false;
    }

    /**
     * Null observers are ignored instead of being passed to super.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null)
            super.unregisterDataSetObserver(observer);
    }

    public void setSkipFavSync(boolean skipFavSync) {
        this.skipFavSync = skipFavSync;
    }

    public void setClickInterval(int interval) {
        clickInterval = interval;
    }

    /**
     * Entries from RecommendManager are added on top of the existing ones. Nothing is removed
     * here, and keys that overlap take RecommendManager's value.
     */
    @Override
    public void setData(List data) {
        super.setData(data);
        this.favStateMap.putAll(RecommendManager.getInstance().getFavKeys());
    }

    /**
     * With isNew set, the map is replaced by favMap. Otherwise an empty map first copies favMap,
     * and then any key it still lacks is added as true. For example, {k1:false} merged with
     * {k1:true, k2:false} gives {k1:false, k2:true}. Rows are rebound in both cases.
     */
    public void mergeFavStates(ConcurrentHashMap<FileFavKey, Boolean> favMap,
                               boolean isNew) {
        if (!isNew) {
            if (this.favStateMap.size() == 0) {
                this.favStateMap.putAll(favMap);
            }
            Iterator<FileFavKey> iterator = favMap.keySet().iterator();
            while (iterator.hasNext()) {
                FileFavKey next = iterator.next();
                if (next != null) {
                    Boolean isFav = this.favStateMap.get(next);
                    if (isFav == null) {
                        this.favStateMap.put(next, true);
                    }
                }
            }
        } else {
            this.favStateMap.clear();
            this.favStateMap.putAll(favMap);
        }
        notifyDataSetChanged();
    }

    /**
     * Only updates the map; the row shows the new state on its next bind. A null song is ignored.
     */
    public void updateFavState(boolean isFav, KGSong song) {
        if (song == null) {
            return;
        }
        String hash = song.getHashValue();
        long id = song.getMixId();
        FileFavKey fileFavKey = new FileFavKey(id, hash);
        if (DebugLog.isDebug) {
            DebugLog.debug("fav_ffa", "isAdd " + isFav + ",hash: " + hash + ", name:"
                    + song.getDisplayName());
        }
        if (isFav) {
            this.favStateMap.put(fileFavKey, true);
        } else {
            this.favStateMap.put(fileFavKey, false);
        }
    }

    /**
     * Returns null, not an empty array, when the data is null or empty.
     */
    public KGSong[] toSongArray() {
        List datas = this.getDatas();
        if (datas != null && datas.size() > 0) {
            KGSong[] songArray = (KGSong[]) datas
                    .toArray(new KGSong[datas.size()]);
            return songArray;
        }
        return null;
    }

    private TagClickListener favTagListener = new FavTagListener(this);

    private CommentMenuHelper commentPresenter = null;

    /**
     * Adds the comment-panel items to the current dialog menu. showMoreMenu calls it only for
     * songs whose accompany flag is 1, and the helper is created on first use.
     */
    private void showCommentPanel(KGSong song) {
        if (moreDialogHelper == null)
            return;

        if (commentPresenter == null)
            commentPresenter = new CommentMenuHelper();
        commentPresenter.prepareMenuForSong(moreDialogHelper, downloadMenu, song);
    }

    /**
     * Below 10000 the raw count is formatted; from 10000 up it is divided by 10000 as a float. For
     * example, 25000 gives 2.5 in the second format.
     */
    private String formatBuyCount(int count) {
        if (count < 10000) {
            return context.getString(com.zaltatro.common.R.string.kg_rank_buy_count1, count);
        } else {
            return context.getString(com.zaltatro.common.R.string.kg_rank_buy_count2, count / (float) 10000);
        }
    }

    public interface AdapterCallback {
    }

    private AdapterCallback adapterCallback = null;

    public interface SourceListener {
    }

    private SourceListener sourceListener = null;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            DataCollector.getInstance().trackItemClick(adapterView, view, position, id);
        } catch (Throwable e) {
        }
        // After tracking the click, the tapped position is treated as a dialog menu index.
        this.showItemMenu(adapterView, view, position, id);
    }
}
