/*
 * Binds a list of recommended songs into rows that show the title, singer and album, a
 * recommendation reason, the favourite state, fee and download icons and an MV button, and drives
 * a per-song more-menu dialog. The parent adapter creates each row through createSongItem and
 * inflateItemView, then calls onBindExtra, which reaches fillItemViews through bindItem.
 * fillItemViews stores the row position in view tags so that click listeners can find the song
 * later. Menu actions from the dialog, the menu button and MenuAnimListener all end in
 * handleMenuItem, which acts on menuPosition, so that field must be set before an item is picked.
 * Favourite flags live in favMap, which setData, setFavMap and updateFav fill.
 */
package com.zaltatro.android.mymusic.playlist.airec;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.common.comment.helper.CommentMenuHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.FavImageView;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.common.widget.TagClickListener;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.RecommendManager;
import com.zaltatro.android.mymusic.localmusic.SymbolTextView;
import com.zaltatro.android.mymusic.meetbyaccident.PlayingItemAdapter;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.bills.singer.view.DiscoverySingerLevelImageView;
import com.zaltatro.android.netmusic.bills.widget.SimpleMenuItem;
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
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Row adapter that is also the list's item click listener; a click goes through onItemClick to
 * showItemMenu.
 */
public class AiRecSongAdapter2 extends PlayingItemAdapter<KGSong> implements AdapterView.OnItemClickListener {
    public interface ItemStateMarker {
    }

    public interface ItemMarker {
    }

    /**
     * Called by SelectDoneListener after playSelected has queued the selected songs.
     */
    public interface OnDoneListener {
        void onDone();
    }

    /**
     * The fragment's activity, set in the constructor; it is used for inflation, resources, dp
     * conversion and trace tasks.
     */
    protected Context context7;
    /**
     * Package-private so SelectDoneListener can call it; it may be null, and the caller checks for
     * that.
     */
    OnDoneListener doneListener;
    /**
     * Running total in dp of the trailing icons for the row being bound; each fillItemViews call
     * resets and rebuilds it.
     */
    private int iconsWidth;
    /**
     * When true, the next R.id.czf action in handleMenuItem uses lastClickPos instead of
     * menuPosition and then clears this flag.
     */
    private boolean useLastPosition;
    private boolean enabled = true;
    private String sourceLabel = "";
    private String sourceTitle = "";
    private String sourceTag = "";
    /**
     * Host fragment that supplies the source path, page key, fee delegate and list view; the
     * helper listener classes in this package read it directly.
     */
    DelegateFragment fragment;
    /**
     * Favourite flag per song, keyed by audio id plus hash. A song with no entry binds as not
     * favourite.
     */
    private ConcurrentHashMap<FileFavKey, Boolean> favMap = new ConcurrentHashMap<>();
    /**
     * Row positions that playSelected inserts into playback; it empties the list afterwards.
     */
    List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Position of the last row that markPlayingItem found playing; it is -1 until then.
     */
    private int lastClickPos = -1;
    /**
     * Network state sampled on each notifyDataSetChanged; when it is false, rows without the local
     * download icon are dimmed.
     */
    private boolean isNetConnected = true;
    /**
     * finishMenuAnim animates a close only while this is true, and it always clears it.
     */
    private boolean isMenuOpen = false;
    private String clickSide = "left";
    /**
     * Row that menu actions apply to; -1 means none. showSongMenu and menuClickListener set it
     * before handleMenuItem reads it.
     */
    private int menuPosition = -1;
    /**
     * Attached to each row's menu view. It reads the position from tag R.id.cjc, set during
     * binding, and runs the R.id.czf action for that row. The view passed on is null, so
     * handleMenuItem skips its own MV_ENTRY_CLICK trace, because this listener has already sent
     * one.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        public void handleClick(View v) {
            Object tag = v.getTag(R.id.cjc);
            if (tag != null && (tag instanceof Integer)) {
                String sourcePath = AiRecSongAdapter2.this.fragment.getSourcePath();
                BackgroundServiceUtil.trace(new EasyTraceTask(AiRecSongAdapter2.this.context7, EasyTraceEvent.MV_ENTRY_CLICK).setSource(sourcePath).setSvar1("歌曲列表"));
                Integer position = (Integer) tag;
                SimpleMenuItem item = new SimpleMenuItem();
                item.setItemId(R.id.czf);
                AiRecSongAdapter2.this.menuPosition = position;
                AiRecSongAdapter2.this.handleMenuItem(item, null);
            }
        }

        @Override
        public void onClick(View v) {
            // Data collection is wrapped so that any throwable from it cannot stop the click from
            // being handled; the other listeners use the same guard.
            try {
                DataCollector.getInstance().onClick(v);
            } catch (Throwable th) {
            }
            handleClick(v);
        }
    };
    /**
     * Attached to each row's favToggle button. It opens the song menu for the position in tag
     * R.id.cjc and ignores negative positions.
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        public void handleClick(View v) {
            Object tag = v.getTag(R.id.cjc);
            if (tag != null && (tag instanceof Integer)) {
                Integer position = (Integer) tag;
                if (position.intValue() > -1) {
                    AiRecSongAdapter2.this.showSongMenu(position.intValue());
                    BackgroundServiceUtil.trace(new EasyTraceTask(AiRecSongAdapter2.this.context7, EasyTraceEvent.SONG_MORE_CLICK).setSource(AiRecSongAdapter2.this.fragment.getSourcePath()));
                }
            }
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().onClick(v);
            } catch (Throwable th) {
            }
            handleClick(v);
        }
    };
    /**
     * Re-read from the skin on every bind, so a skin change takes effect on the next refresh.
     */
    private int notFavColor;
    private CommentHelper commentHelper = null;
    private ItemStateMarker itemState = null;
    private ItemMarker stateHolder = null;
    /**
     * One instance is shared by all rows' favImage views; each view carries its own song as its
     * tag.
     */
    private TagClickListener favTagListener = new FavTagListener(this);
    /**
     * Menu shown in the more dialog. showSongMenu adjusts its items for each song and may replace
     * it with the menu returned by setDownloadMenuItemState.
     */
    private Menu songMenu;
    private Menu firstMenu;
    private CommentMenuHelper playAnimHelper = null;
    /**
     * Backs moreDialog. Tapping one of its items calls handleMenuItem, which uses menuPosition as
     * the target row.
     */
    private ListMoreDialog.ListMoreAdapter menuHolder = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
        @Override
        public void onItemClick3(MenuItem menuItem, View view) {
            AiRecSongAdapter2.this.handleMenuItem(menuItem, view);
        }
    });
    private CommentListCallback menuHandler;
    private ListMoreDialog moreDialog;
    private float rowDimen;
    /**
     * Pixel height for 75 dp, computed once in the constructor and given to each new container in
     * onItemCreated.
     */
    private int normalHeight;

    /**
     * Cached child views of one row. inflateItemView stores the holder as the row view's tag, and
     * bindItem and markPlayingItem read it back from the container's songItem.
     */
    public static class ViewHolder {
        ImageView audioIcon;
        SkinBasicTransBtn shareBtn;
        CheckBox checkBox;
        RelativeLayout contentLayout;
        DiscoverySingerLevelImageView avatar;
        TextView subtitle;
        TextView title;
        SongItemToggleBtn favToggle;
        FavImageView favImage;
        SymbolTextView recText;
        ImageView newTag;
        View menuView;
        View leftIconContainer;
        ImageView localIcon;
        ImageView tagIcon;
        ImageView vipIcon;
        ImageView feeIcon;
        ImageView trialIcon;
        View dividerView;
        RelativeLayout rightArea;
        /**
         * Set by fillItemViews when the row's song matches the song now playing; markPlayingItem
         * reads it.
         */
        boolean isPlaying;
    }

    /**
     * Inserts each selected song into playback, sharing one initiator built from the page key and
     * sending a trace per song, then empties the selection so the same songs are not inserted
     * twice.
     */
    final void playSelected() {
        Initiator initiator = Initiator.create(this.fragment.getPageKey());
        for (Integer i : this.selectedPositions) {
            KGSong song = getSong(i.intValue());
            BackgroundServiceUtil.trace(new EasyTraceTask(this.context7, EasyTraceEvent.INSERT_PLAY).setSource(this.fragment.getSourcePath()));
            PlaybackServiceUtil.insertPlay(this.context7, song, false, initiator, this.fragment.getContext().getMusicFeesDelegate());
        }
        this.selectedPositions.clear();
    }

    /**
     * The network state is sampled before the base class refreshes, so every row bound in that
     * pass sees the same value.
     */
    @Override
    public void notifyDataSetChanged() {
        this.isNetConnected = NetworkChecker.isNetworkAvailable();
        super.notifyDataSetChanged();
    }

    @Override
    public KGSong getItem(int position) {
        return getSong(position);
    }

    /**
     * Returns null instead of throwing for any position outside 0 to size-1, for example -1 or
     * size.
     */
    public KGSong getSong(int position) {
        if (position >= 0 && position < mDatas.size()) {
            return mDatas.get(position);
        }
        return null;
    }

    private String positionToString(int position) {
        return String.valueOf(position);
    }

    @Override
    public int[] getSelectedIds() {
        int[] ret = new int[getDatas().size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = i;
        }
        return ret;
    }

    /**
     * Closes any open row menu with allowPlay set to true. The MenuAnimListener, which carries the
     * menu item at this position, is handed to AnimationHelper only when a menu is open.
     */
    public void showItemMenu(AdapterView<?> adapterView, View v, int position, long id) {
        if (this.menuHandler != null && this.menuHolder != null) {
            finishMenuAnim(new MenuAnimListener(this, this.menuHolder.getMenuItem(position), v), true);
        }
    }

    /**
     * Handles a chosen menu item for the current row. R.id.czf starts an MV batch download over
     * the whole list from that row, R.id.czp runs a fee check on the song, and every other id goes
     * to the CommentListCallback together with menuPosition.
     */
    void handleMenuItem(MenuItem item, View v) {
        if (item.getItemId() == R.id.czf) {
            // A fixed segment is appended, so this path is never empty and its last segment is
            // always that suffix.
            String sourcePath = this.fragment.getSourcePath() + "/查看全部推荐";
            String source = "";
            if (!TextUtils.isEmpty(sourcePath)) {
                // keep the last path segment as the source name
                StringTokenizer stk = new StringTokenizer(sourcePath, "/");
                // For "a/b/c" the loop ends with source = "c"; StringTokenizer skips the empty
                // tokens between consecutive slashes.
                while (stk.hasMoreTokens()) {
                    source = stk.nextToken();
                    if (!stk.hasMoreTokens()) {
                        break;
                    }
                }
            }
            BackgroundServiceUtil.trace(new EasyTraceTask(this.context7, EasyTraceEvent.MV_CLICK).setSource(sourcePath));
            // v is null when the call comes from menuClickListener, which has already sent this
            // trace.
            if (v != null) {
                BackgroundServiceUtil.trace(new EasyTraceTask(this.context7, EasyTraceEvent.MV_ENTRY_CLICK).setSource(sourcePath).setSvar1("歌曲菜单"));
            }
            int position = this.menuPosition;
            // The flag is one-shot: it redirects only this call to lastClickPos and then resets.
            if (this.useLastPosition) {
                position = this.lastClickPos;
                this.useLastPosition = false;
            }
            // The whole list goes to the downloader together with the chosen row as the start
            // position.
            new MvBatchDownloader(this.fragment).start(getDatas(), sourcePath, position, source, 2);
        } else if (item.getItemId() == R.id.czp) {
            KGSong kGSong = getSong(this.menuPosition);
            new FeesCheckTask<>(this.fragment, this.fragment.getContext().getMusicFeesDelegate(), kGSong).execute();
        } else {
            this.menuHandler.onMenuItemClick(item, this.menuPosition, v);
        }
    }

    @Override
    protected void onItemCreated(int position, PlayingItemContainer container) {
        // Gives every new container the 75 dp height computed in the constructor.
        container.setNormalHeight(this.normalHeight);
    }

    @Override
    protected View createSongItem(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; position, convertView and parent are not used
        // here.
        return inflateItemView();
    }

    /**
     * The fragment must be attached to an activity, because the dialog, context and resources all
     * come from getActivity(). handler receives every menu id that handleMenuItem does not handle
     * itself, and secondMenu becomes the per-song menu.
     */
    public AiRecSongAdapter2(DelegateFragment fragment, CommentListCallback handler, Menu firstMenu, Menu secondMenu) {
        super(fragment.getContext(), fragment);
        this.moreDialog = new ListMoreDialog(fragment.getActivity(), this.menuHolder);
        this.menuHandler = handler;
        this.firstMenu = firstMenu;
        this.songMenu = secondMenu;
        this.context7 = fragment.getActivity();
        this.fragment = fragment;
        this.rowDimen = this.context7.getResources().getDimension(R.dimen.ajk);
        // Clicks on the right-hand menu read the position from the plain view tag, not from tag
        // R.id.cjc as the row listeners do, and open the song menu for that position.
        setRightMenuClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                Object tag = v.getTag();
                if (tag != null && (tag instanceof Integer)) {
                    Integer position = (Integer) tag;
                    if (position.intValue() > -1) {
                        AiRecSongAdapter2.this.showSongMenu(position.intValue());
                        BackgroundServiceUtil.trace(new EasyTraceTask(AiRecSongAdapter2.this.context7, EasyTraceEvent.SONG_MORE_CLICK).setSource(AiRecSongAdapter2.this.fragment.getSourcePath()));
                    }
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable th) {
                }
                handleClick(v);
            }
        });
        this.normalHeight = DisplayUtil.dip2px(this.context7, 75.0f);
        setNeedSetBackground(false);
    }

    @Override
    protected boolean isPlayingItem(int position, View convertView, KGSong bean, int playingPosition) {
        return markPlayingItem(position, convertView, bean, playingPosition);
    }

    /**
     * Reports a row as playing from the isPlaying flag that fillItemViews stored in its holder. In
     * edit mode it always reports false. A row found playing also updates lastClickPos.
     */
    protected boolean markPlayingItem(int position, View convertView, KGSong bean, int playingPosition) {
        // convertView must be a PlayingItemContainer whose songItem carries the ViewHolder, or the
        // cast throws.
        Object tag = ((PlayingItemContainer) convertView).songItem.getTag();
        boolean isPlaying = false;
        if (tag != null && (tag instanceof ViewHolder)) {
            ViewHolder holder = (ViewHolder) tag;
            if (!isEditMode() && holder.isPlaying) {
                isPlaying = true;
            }
        }
        if (isPlaying) {
            this.lastClickPos = position;
        }
        return isPlaying;
    }

    @Override
    protected void onBindExtra(int position, View convertView, KGSong bean, int playingPosition) {
        bindItem(position, convertView, bean, playingPosition);
    }

    /**
     * Inflates one row without a parent, collects its children into a ViewHolder and wires the
     * listeners that do not depend on position. Tags that depend on position are set later in
     * fillItemViews.
     */
    protected View inflateItemView() {
        View itemView = LayoutInflater.from(this.context7).inflate(R.layout.c5a, null);
        ViewHolder holder = new ViewHolder();
        holder.avatar = (DiscoverySingerLevelImageView) itemView.findViewById(R.id.d0m);
        holder.avatar.setVisibility(View.GONE);
        holder.contentLayout = (RelativeLayout) itemView.findViewById(com.zaltatro.common.R.id.rl_content);
        holder.title = (TextView) itemView.findViewById(R.id.dn3);
        holder.subtitle = (TextView) itemView.findViewById(R.id.djh);
        holder.favToggle = (SongItemToggleBtn) itemView.findViewById(R.id.nn);
        holder.favToggle.setColorAlpha(0.6f);
        holder.favToggle.setPressAlpha(0.3f);
        holder.shareBtn = (SkinBasicTransBtn) itemView.findViewById(R.id.fh);
        holder.shareBtn.setDefAlpha(0.7f);
        holder.menuView = itemView.findViewById(R.id.fi);
        holder.vipIcon = (ImageView) itemView.findViewById(R.id.cfb);
        holder.tagIcon = (ImageView) itemView.findViewById(R.id.fj);
        holder.audioIcon = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.audio_item_icon);
        holder.localIcon = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.audio_item_local_icon);
        holder.newTag = (ImageView) itemView.findViewById(R.id.fn);
        holder.feeIcon = (ImageView) itemView.findViewById(R.id.eoi);
        holder.trialIcon = (ImageView) itemView.findViewById(R.id.eoj);
        holder.favImage = (FavImageView) itemView.findViewById(R.id.eok);
        holder.favImage.setVisibility(View.VISIBLE);
        // favImage uses a 100 ms interval and a 600 ms click interval as passed to FavImageView;
        // its clicks go to the shared FavTagListener.
        holder.favImage.setInterval(100L);
        holder.favImage.setClickableInterval(600L);
        holder.favImage.setSuportSkinChange(true);
        holder.favImage.setClickable(true);
        holder.favImage.setClickWithTagListener(this.favTagListener);
        holder.favToggle.setOnClickListener(this.toggleClickListener);
        holder.menuView.setOnClickListener(this.menuClickListener);
        holder.checkBox = (CheckBox) itemView.findViewById(R.id.qa);
        holder.recText = (SymbolTextView) itemView.findViewById(R.id.dly);
        holder.dividerView = itemView.findViewById(R.id.fo);
        holder.rightArea = (RelativeLayout) itemView.findViewById(R.id.fd);
        holder.leftIconContainer = itemView.findViewById(com.zaltatro.common.R.id.left_icon_container);
        // Shrinks the hidden avatar to zero size with no margins so that it takes up no room in
        // the row.
        sizeAvatar(holder);
        itemView.setTag(holder);
        return itemView;
    }

    /**
     * Binds one song to a possibly recycled row. Every visibility, colour and listener is set on
     * each path, because the holder may still carry state from an earlier song. Text colours
     * follow a priority order: the playing song gets the headline colour, a fee song that cannot
     * be played gets 30% alpha, and any other song gets the normal colours. Offline dimming at the
     * end can override these.
     */
    private void fillItemViews(final int position, ViewHolder holder, KGSong song) {
        holder.favImage.setTag(song);
        holder.favImage.setTag(1342177280, Integer.valueOf(position));
        this.notFavColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET);
        holder.favImage.setNotFavDrawableColor(this.notFavColor);
        // A song missing from favMap binds as not favourite.
        Boolean isFav = this.favMap.get(new FileFavKey(song.getAudioId(), song.getHashValue()));
        holder.favImage.setHasFav(isFav != null ? isFav.booleanValue() : false);
        holder.audioIcon.setOnClickListener(new SelectClickListener(this));
        holder.menuView.setTag(R.id.cjc, Integer.valueOf(position));
        holder.audioIcon.setTag(R.id.fp, Integer.valueOf(position));
        holder.title.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        int primaryColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        int sendColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        // The playing check comes first, so a playing fee song is never dimmed by the branch after
        // it.
        if (PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
            holder.isPlaying = true;
            holder.subtitle.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            holder.title.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            holder.recText.setTextColor(SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT), 0.7f));
        } else if (MusicFeeUtils.isFeeSong(song.getFeeType()) && !MusicFeeUtils.isPlayable(song.getFeeType())) {
            holder.isPlaying = false;
            holder.subtitle.setTextColor(SkinColorUtils.applyAlpha(sendColor, 0.3f));
            holder.title.setTextColor(SkinColorUtils.applyAlpha(primaryColor, 0.3f));
            holder.recText.setTextColor(SkinColorUtils.applyAlpha(sendColor, 0.3f));
        } else {
            holder.isPlaying = false;
            holder.subtitle.setTextColor(sendColor);
            holder.title.setTextColor(primaryColor);
            holder.recText.setTextColor(SkinColorUtils.applyAlpha(sendColor, 0.7f));
        }
        // A new listener is made on each bind and captures this bind's position, so a recycled row
        // never starts the download from an old position. Unlike the R.id.czf menu action, it uses
        // the fragment's source path unchanged.
        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (v != null) {
                    String sfo = AiRecSongAdapter2.this.fragment.getSourcePath();
                    String source = "";
                    // If the path is empty, source stays "".
                    if (!TextUtils.isEmpty(sfo)) {
                        StringTokenizer stk = new StringTokenizer(sfo, "/");
                        while (stk.hasMoreTokens()) {
                            source = stk.nextToken();
                            if (!stk.hasMoreTokens()) {
                                break;
                            }
                        }
                    }
                    BackgroundServiceUtil.trace(new EasyTraceTask(AiRecSongAdapter2.this.context7, EasyTraceEvent.MV_CLICK).setSource(sfo));
                    BackgroundServiceUtil.trace(new EasyTraceTask(AiRecSongAdapter2.this.context7, EasyTraceEvent.MV_ENTRY_CLICK).setSource(sfo).setSvar1("歌曲列表"));
                    new MvBatchDownloader(AiRecSongAdapter2.this.fragment).start(AiRecSongAdapter2.this.getDatas(), sfo, position, source, 2);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable th) {
                }
                handleClick(v);
            }
        });
        // Edit mode hides the favourite, toggle, MV and tag icons and shows at most the VIP badge.
        // The badge is hidden for free songs and uses one drawable for VIP-only songs and another
        // for other paid songs.
        if (isEditMode()) {
            holder.favImage.setVisibility(View.GONE);
            holder.favToggle.setVisibility(View.GONE);
            holder.shareBtn.setVisibility(View.GONE);
            if (holder.tagIcon != null) {
                holder.tagIcon.setVisibility(View.GONE);
            }
            if (MusicFeeUtils.isFree(FeeInfoFactory.buildFeeSongBean(song))) {
                holder.vipIcon.setVisibility(View.GONE);
            } else {
                if (MusicFeeUtils.isVipOnly(FeeInfoFactory.buildFeeSongBean(song))) {
                    holder.vipIcon.setImageResource(R.drawable.e9e);
                } else {
                    holder.vipIcon.setImageResource(R.drawable.djv);
                }
                holder.vipIcon.setBackground(null);
                holder.vipIcon.setVisibility(View.VISIBLE);
            }
            holder.feeIcon.setVisibility(View.GONE);
            holder.trialIcon.setVisibility(View.GONE);
        } else {
            holder.favImage.setVisibility(View.VISIBLE);
            holder.favToggle.setVisibility(View.VISIBLE);
            holder.vipIcon.setVisibility(View.GONE);
            // The MV button appears only when the song has an MV hash and MV is enabled.
            if (!TextUtils.isEmpty(song.getMvHash()) && MvConfig.isMvEnabled()) {
                holder.shareBtn.setVisibility(View.VISIBLE);
            } else {
                holder.shareBtn.setVisibility(View.GONE);
            }
            if (holder.tagIcon != null) {
                // Only tag type 1 shows the tag icon.
                if (song.getTagType() == 1) {
                    holder.tagIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.tagIcon.setVisibility(View.GONE);
                }
            }
            if (com.zaltatro.framework.musicfees.check.MusicFeeUtils.isAdvanceMusicPack(song.getFeeFlags())) {
                holder.feeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.feeIcon.setVisibility(View.GONE);
            }
            // The exclusive flag wins over the advance pack flag: the trial icon is shown and the
            // fee icon hidden, so at most one of the two is visible.
            if (com.zaltatro.framework.musicfees.check.MusicFeeUtils.isExclusiveFlagSet(song.getFeeFlags())) {
                holder.trialIcon.setVisibility(View.VISIBLE);
                holder.feeIcon.setVisibility(View.GONE);
            } else {
                holder.trialIcon.setVisibility(View.GONE);
            }
        }
        // A visibility of 0 is View.VISIBLE.
        boolean tagIconVisible = holder.tagIcon != null && holder.tagIcon.getVisibility() == 0;
        boolean menuViewVisible = holder.menuView != null && holder.menuView.getVisibility() == 0;
        boolean vipIconVisible = holder.vipIcon != null && holder.vipIcon.getVisibility() == 0;
        boolean feeIconVisible = holder.feeIcon != null && holder.feeIcon.getVisibility() == 0;
        boolean trialIconVisible = holder.trialIcon != null && holder.trialIcon.getVisibility() == 0;
        // reserve room (in dp) on the right of the title for the visible trailing icons
        this.iconsWidth = 0;
        // Example: in normal mode with the menu view and the fee icon visible, the padding is 25 +
        // 29 = 54 dp.
        if (tagIconVisible) {
            this.iconsWidth += 29;
        }
        if (menuViewVisible) {
            this.iconsWidth += 25;
        }
        if (vipIconVisible) {
            this.iconsWidth += 29;
        }
        if (feeIconVisible) {
            this.iconsWidth += 29;
        }
        if (trialIconVisible) {
            this.iconsWidth += 29;
        }
        holder.title.setPadding(0, 0, DisplayUtil.dip2px(this.context7, (float) this.iconsWidth), 0);
        holder.avatar.setVisibility(View.GONE);
        // The avatar is tagged with the 1-based row number as a string, for example "1" for
        // position 0.
        holder.avatar.setTag(positionToString(position + 1));
        holder.avatar.setTag(R.id.fp, Integer.valueOf(position));
        String title = song.getSongName();
        holder.title.setText(title);
        String subText = song.getSingerName();
        // The album name takes precedence over the sub name. Singer S with album A gives "S - A",
        // and with neither gives "S".
        if (!TextUtils.isEmpty(song.getAlbumName())) {
            subText = subText + " - " + song.getAlbumName();
        } else if (!TextUtils.isEmpty(song.getSubName())) {
            subText = subText + " - " + song.getSubName();
        }
        holder.subtitle.setText(subText);
        // A new state of -1 is the only value that shows the new tag.
        if (song.getNewState() == -1) {
            holder.newTag.setVisibility(View.VISIBLE);
        } else {
            holder.newTag.setVisibility(View.GONE);
        }
        holder.favToggle.setTag(R.id.cjc, Integer.valueOf(position));
        holder.title.setText(title);
        if (holder.dividerView != null) {
            holder.dividerView.setVisibility(View.GONE);
            holder.dividerView.setOnClickListener(null);
        }
        holder.recText.setVisibility(View.VISIBLE);
        // The extracted reason is inserted into a string resource. If the result holds 》 after its
        // first character, the text from the last 》 to the end is also set as end text, and a
        // relayout is requested. For example, "x《A》y" gives the end text "》y".
        String reason = this.fragment.getString(com.zaltatro.common.R.string.kg_onerecone_rec_info, new Object[]{getRecommendReason(song.getRecInfo())});
        int index = reason.lastIndexOf("》");
        if (index <= 0) {
            holder.recText.setText(reason);
        } else {
            int end = reason.length();
            holder.recText.setText(reason);
            holder.recText.setEndText(reason.substring(index, end));
            holder.recText.requestLayout();
        }
        // Refreshes the dialog list when the row being bound is the one whose menu is marked open.
        if (this.menuPosition == position && this.isMenuOpen) {
            ListMoreDialog.ListMoreAdapter listMoreAdapter = this.menuHolder;
            if (listMoreAdapter != null) {
                listMoreAdapter.notifyDataSetChanged();
            }
        }
        // Edit mode swaps the audio icon for the checkbox. Its checked state comes from EnvManager
        // for this position, and its tag carries the position.
        if (isEditMode()) {
            holder.audioIcon.setVisibility(View.GONE);
            ((View) holder.checkBox.getParent()).setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(EnvManager.isEditItemSelected(position));
            holder.checkBox.setTag(Integer.valueOf(position));
        } else {
            holder.audioIcon.setVisibility(View.VISIBLE);
            ((View) holder.checkBox.getParent()).setVisibility(View.GONE);
        }
        // The local icon is hidden first so a recycled row does not keep it. It is then shown only
        // for downloaded songs whose fee type does not block downloads.
        holder.localIcon.setVisibility(View.GONE);
        if (DownloadStateUtils.isDownloaded(song.isDownloaded() ? 1 : 0, song.getLocalState()) && !MusicFeeUtils.isDownloadBlocked(song.getFeeType())) {
            holder.localIcon.clearAnimation();
            holder.localIcon.setBackgroundResource(com.zaltatro.common.R.drawable.ico_download_success);
            holder.localIcon.setVisibility(View.VISIBLE);
        }
        // When offline, rows without the local icon get title and subtitle at 30% alpha,
        // overriding the colours set above; recText keeps its colour.
        if (!(this.isNetConnected || holder.localIcon.getVisibility() == 0)) {
            holder.subtitle.setTextColor(SkinColorUtils.applyAlpha(sendColor, 0.3f));
            holder.title.setTextColor(SkinColorUtils.applyAlpha(primaryColor, 0.3f));
        }
    }

    private void sizeAvatar(ViewHolder holder) {
        // The avatar's parent must use LinearLayout params, or this cast fails.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.avatar.getLayoutParams();
        lp.width = DisplayUtils.dp2px(KGApplication.getContext(), 0.0f);
        lp.height = lp.width;
        lp.setMargins(0, 0, 0, 0);
        holder.avatar.setLayoutParams(lp);
    }

    /**
     * Returns the text after the first " - ", or else after the first "-", trimmed. "Song - Daily
     * mix" gives "Daily mix" and "a-b" gives "b". If the separator is missing or at index 0, the
     * input comes back unchanged, for example "-x" gives "-x". Null or empty input gives the fixed
     * default text.
     */
    private String getRecommendReason(String reason) {
        String ref = "根据你的听歌口味推荐";
        if (!TextUtils.isEmpty(reason)) {
            int index = reason.indexOf(" - ");
            int start = index + 3;
            if (index == -1) {
                index = reason.indexOf("-");
                start = index + 1;
            }
            if (index <= 0) {
                return reason;
            }
            ref = reason.substring(start, reason.length()).trim();
        }
        return ref;
    }

    /**
     * Creates the helper on first use and lets it prepare the song's entries in menuHolder and
     * songMenu; it does nothing without menuHolder. showSongMenu calls it only for songs whose
     * accompany flag is 1.
     */
    private void playFloatAnim(KGSong bean) {
        if (this.menuHolder == null) {
            return;
        }
        if (this.playAnimHelper == null) {
            this.playAnimHelper = new CommentMenuHelper();
        }
        this.playAnimHelper.prepareMenuForSong(this.menuHolder, this.songMenu, bean);
    }

    /**
     * Creates the helper on first use; it updates the comment entry of songMenu in menuHolder for
     * the given hash.
     */
    private void showComment(boolean isVisible, String hash) {
        if (this.commentHelper == null) {
            this.commentHelper = new CommentHelper();
        }
        this.commentHelper.updateCommentMenu(isVisible, this.menuHolder, this.songMenu, hash);
    }

    /**
     * Prepares songMenu for the song at position and shows the more dialog. isVisible is true only
     * when this same row's menu is already marked open, and it is passed to the comment and
     * hot-count helpers. Nothing is shown when songMenu is null or empty or when menuHolder is
     * null. Any exception is logged and swallowed, which leaves the dialog unshown.
     */
    public void showSongMenu(int position) {
        boolean isVisible = false;
        try {
            if (position == this.menuPosition) {
                isVisible = this.isMenuOpen;
            }
            if (this.songMenu != null && this.songMenu.size() >= 1 && this.menuHolder != null) {
                KGSong droot = getSong(position);
                if (droot != null) {
                    this.songMenu = KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.buildFeeSongBean(droot), this.songMenu, droot.isDownloaded());
                }
                NetMusicMenuHelper.updateFavItem(FavTagHelper.isFavorite(droot.getHashValue(), droot.getAudioId()), this.songMenu);
                NetMusicMenuHelper.updateAccompanimentItem(droot.getAccompanyFlag() == 1, this.songMenu);
                NetMusicMenuHelper.updateMvItem(!TextUtils.isEmpty(droot.getMvHash()), this.songMenu);
                NetMusicMenuHelper.updateKtvItem(true, this.songMenu);
                this.menuHolder.setMenu(this.songMenu);
                // Set before any menu item can be picked, because handleMenuItem acts on
                // menuPosition.
                this.menuPosition = position;
                this.clickSide = "right";
                showComment(isVisible, droot.getHashValue());
                if (droot.getAccompanyFlag() == 1) {
                    playFloatAnim(droot);
                }
                GoHotCountManager.showGoHotMenu(isVisible, this.menuHolder, this.songMenu, droot.getAudioId());
                String name = droot.getSongName();
                // The album name takes precedence, then the alternative album name. Singer S with
                // no album and alternative album B gives "S - B".
                String extra = TextUtils.isEmpty(droot.getAltAlbumName()) ? "" : " - " + droot.getAltAlbumName();
                String str = !TextUtils.isEmpty(droot.getAlbumName()) ? " - " + droot.getAlbumName() : extra;
                this.moreDialog.setTitleText(name);
                this.moreDialog.setSubTitleText(droot.getSingerName() + str);
                this.moreDialog.show();
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    /**
     * Animates the open row menu closed on the fragment's list view. In every case it then marks
     * the menu closed and refreshes the rows, which also re-samples the network state.
     */
    public void finishMenuAnim(AnimationHelper.AnimationCallback listener, boolean allowPlay) {
        if (this.isMenuOpen && this.menuPosition >= 0) {
            AnimationHelper.animateMenuClose(-1, this.menuPosition, this.fragment.getListDelegate().getListView(), false, allowPlay, listener);
        }
        this.isMenuOpen = false;
        notifyDataSetChanged();
    }

    public void finishMenuAnim(AnimationHelper.AnimationCallback listener) {
        // Same as the two-argument form with allowPlay set to false.
        finishMenuAnim(listener, false);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are dropped instead of being passed to the base class.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public void setData(List data) {
        super.setData(data);
        // After the data is replaced, the favourite keys from RecommendManager are merged in.
        // Other keys keep their entries, and matching keys are overwritten.
        this.favMap.putAll(RecommendManager.getInstance().getFavKeys());
    }

    /**
     * Returns null, not an empty array, when there is no list or the list is empty.
     */
    public KGSong[] getSongArray() {
        KGSong[] result = null;
        List songList = getDatas();
        if (songList != null && songList.size() > 0) {
            result = (KGSong[]) songList.toArray(new KGSong[songList.size()]);
        }
        return result;
    }

    /**
     * Overwrite mode replaces favMap entirely. Merge mode copies the incoming map only when favMap
     * is empty. Otherwise it adds each new key as true, whatever its incoming value, and leaves
     * existing keys alone. For example, favMap {A:false} with incoming {A:true, B:false} gives
     * {A:false, B:true}. Rows are refreshed in both modes.
     */
    public void setFavMap(ConcurrentHashMap<FileFavKey, Boolean> favMap, boolean isOverWrite) {
        if (!isOverWrite) {
            if (this.favMap.size() == 0) {
                this.favMap.putAll(favMap);
            }
            for (FileFavKey key2 : favMap.keySet()) {
                if (key2 != null && !this.favMap.containsKey(key2)) {
                    this.favMap.put(key2, Boolean.valueOf(true));
                }
            }
        } else {
            this.favMap.clear();
            this.favMap.putAll(favMap);
        }
        notifyDataSetChanged();
    }

    /**
     * Records the new flag for the song's audio id and hash without refreshing any rows; a null
     * song is ignored.
     */
    public void updateFav(boolean isAdd, KGSong kgSong) {
        if (kgSong != null) {
            String hash = kgSong.getHashValue();
            FileFavKey key = new FileFavKey(kgSong.getAudioId(), hash);
            if (DebugLog.isDebugEnabled) {
                DebugLog.debug("fav_ffa", "isAdd " + isAdd + ",hash: " + hash + ", name:" + kgSong.getFileName());
            }
            if (isAdd) {
                this.favMap.put(key, Boolean.valueOf(true));
            } else {
                this.favMap.put(key, Boolean.valueOf(false));
            }
        }
    }

    protected void bindItem(int position, View converView, KGSong song, int playingPosition) {
        // A null song leaves the row as it was.
        if (song != null) {
            ViewHolder viewholder = (ViewHolder) ((PlayingItemContainer) converView).songItem.getTag();
            fillItemViews(position, viewholder, song);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        try {
            DataCollector.getInstance().onItemClick(adapterView, v, position, id);
        } catch (Throwable th) {
        }
        showItemMenu(adapterView, v, position, id);
    }
}
