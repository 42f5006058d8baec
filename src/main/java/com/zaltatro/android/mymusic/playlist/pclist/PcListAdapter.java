/*
 * Backs a song list in a recycler view and drives a per-song "more" menu shown in a
 * ListMoreDialog. The song list given to the constructor goes to setData, and each row's
 * SongViewHolder binds its colors, favourite state, local or cloud icon and edit-mode checkbox
 * from that data. Taps on a row's menu button go to showMoreMenu or showPositionMenu. Each edits
 * the one shared Menu, records selectedPosition and opens the dialog, and a NetMusicLoader reply
 * may later add an accompaniment item. A chosen menu item reaches menuActionListener with
 * selectedPosition, either straight from the dialog (onItemClick3) or after the inline grid
 * collapses (animateMenu).
 */
package com.zaltatro.android.mymusic.playlist.pclist;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.common.comment.helper.CommentMenuHelper;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.common.dialog8.ListMoreDialog.MenuItemClickListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.ViewClickTagListener;
import com.zaltatro.android.common.widget.FavImageView;
import com.zaltatro.android.common.widget.ImageTextView;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.common.widget.songItem.DisplaySingerView;
import com.zaltatro.android.common.widget.songItem.SongItemImageView;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.meetbyaccident.PlayingRecyclerAdapter;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.loader.NetMusicLoader;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.player.config.mv.MvConfig;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PcListAdapter extends PlayingRecyclerAdapter<KGSong> implements MenuItemClickListener {

    /**
     * Positions queued by cover-icon taps; the insert animation's end callback drains and clears
     * them, so taps made during one animation all reach actionListener.
     */
    private List<Integer> pendingTags = new ArrayList<>();
    /**
     * Whether the inline grid menu is open at selectedPosition; only setMenuVisible turns it on,
     * and animateMenu always turns it off.
     */
    private boolean menuVisible = false;
    private LayoutInflater inflater;
    private Context context;
    /**
     * One menu shared by every row and both show paths; it is reassigned from
     * setDownloadMenuItemState's return value and then edited in place by the helpers.
     */
    private Menu menu;
    private DelegateFragment fragment;
    RecyclerViewDelegate.Callback menuActionListener;
    /**
     * Pixel height of one grid row; updateGridLayout sizes the inline grid to one or two times
     * this.
     */
    private int itemHeight;
    private ListMoreDialog.ListMoreAdapter moreDialogCallback;
    private ListMoreDialog moreDialog;
    /**
     * Row whose menu was opened last, or -1 before any; menu callbacks read it when they fire, not
     * when they are created.
     */
    int selectedPosition = -1;
    /**
     * Maps a song hash to a flag. A true value makes the row count as local even when the song is
     * not downloaded. Binding then marks that song downloaded.
     */
    private ConcurrentHashMap<String, Boolean> songFlags = new ConcurrentHashMap();
    private FavTagHelper.FavTagInfo favTagInfo;
    private int commonWidgetColor;
    /**
     * Attached to every favourite icon; a tap rebinds the whole list so all rows re-read their
     * favourite state.
     */
    private ViewClickTagListener changeNotifier = new ViewClickTagListener(new ViewClickTagListener.TagClickCallback() {
        @Override
        public void onTagClick(View view) {
            PcListAdapter.this.notifyDataSetChanged();
        }
    });
    private PcListAdapter.SongActionListener actionListener;
    /**
     * Created lazily by updateDownloadMenu and reused for later menus from this adapter.
     */
    private CommentHelper accompanimentHelper = null;
    /**
     * Created lazily by showCommentMenu.
     */
    private CommentMenuHelper commentMenuHelper = null;

    /**
     * Receives the song whose cover icon was tapped, once the insert animation has finished.
     */
    interface SongActionListener {
        void onSongAction(KGSong song);
    }

    /**
     * menu may be null or empty, in which case the show methods do nothing. The skin widget color
     * is cached here and only refreshed by refreshSkin.
     */
    public PcListAdapter(Context context, RecyclerViewDelegate.Callback callback, Menu menu, ArrayList<KGSong> list, DelegateFragment fragment, FavTagHelper.FavTagInfo favTagInfo) {
        super(context, fragment);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.menuActionListener = callback;
        this.menu = menu;
        // Resolved once in pixels, so later changes to the dimension need a new adapter.
        this.itemHeight = context.getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.ajk);
        this.fragment = fragment;
        this.setData(list);
        // The dialog adapter gets this adapter as its click listener, so taps in the dialog arrive
        // in onItemClick3.
        this.moreDialogCallback = new ListMoreDialog.ListMoreAdapter(this);
        this.moreDialog = new ListMoreDialog(context, this.moreDialogCallback);
        this.commonWidgetColor = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        this.favTagInfo = favTagInfo;
        // Handles the right-menu button, which carries its position as the view's plain tag; tags
        // that are null or not Integer are ignored.
        this.setRightMenuClickListener(new View.OnClickListener() {
            public void onTagClick(View view) {
                Object tag = view.getTag();
                if (tag != null && tag instanceof Integer) {
                    Integer position = (Integer) tag;
                    PcListAdapter.this.showMoreMenu(position.intValue());
                }

            }

            @Override
            public void onClick(View view) {
                // Errors from click statistics are swallowed so the menu still opens.
                try {
                    DataCollector.getInstance().onClick(view);
                } catch (Throwable e) {
                }

                this.onTagClick(view);
            }
        });
    }

    public void setActionListener(PcListAdapter.SongActionListener listener) {
        this.actionListener = listener;
    }

    public void setMenuVisible(boolean visible) {
        this.menuVisible = visible;
    }

    /**
     * Forwards the dialog tap with selectedPosition; that is -1 if no menu has been shown yet.
     */
    @Override
    public void onItemClick3(MenuItem item, View view) {
        if (this.menuActionListener != null) {
            this.menuActionListener.onMenuItemClick(item, this.selectedPosition, view);
        }

    }

    /**
     * Rebinds every row so icons tinted with commonWidgetColor pick up the new skin.
     */
    public void refreshSkin() {
        this.commonWidgetColor = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live map itself, so callers' writes change how rows bind on the next refresh.
     */
    public ConcurrentHashMap getSongFlags() {
        return this.songFlags;
    }

    public void clearSongFlags() {
        if (this.songFlags != null) {
            this.songFlags.clear();
        }

    }

    /**
     * The array is sized by getCount, so it holds exactly the current items in list order.
     */
    public KGSong[] getSongsArray() {
        return this.getDatas().toArray(new KGSong[this.getCount()]);
    }

    /**
     * Returns every index from 0 to count-1, e.g. {0, 1, 2} for three songs, whatever the checkbox
     * states are.
     */
    @Override
    public int[] getSelectedIds() {
        int[] ids = new int[this.getCount()];

        for (int index = 0; index < this.getCount(); ++index) {
            ids[index] = index;
        }

        return ids;
    }

    /**
     * Animates the grid closed only if it was open with a real selection; the flag reset and
     * rebind of the selected row happen either way, with payload false.
     */
    public void animateMenu(AnimationHelper.AnimationCallback callback, boolean animated) {
        if (this.menuVisible && this.selectedPosition >= 0) {
            AnimationHelper.animateMenuItem(-1, this.selectedPosition, this.fragment.getRecyclerViewDelegate().getRecyclerView(), false, animated, callback);
        }

        this.menuVisible = false;
        this.notifyItemChanged(this.selectedPosition, Boolean.valueOf(false));
    }

    @Override
    public void setPlaybackListener(AnimationHelper.AnimationCallback callback) {
        // Collapses the inline menu with no animation.
        this.animateMenu(callback, false);
    }

    @Override
    protected View createSongItem(ViewGroup parent, int viewType) {
        return this.inflater.inflate(com.zaltatro.android.remix.R.layout.c_f, null);
    }

    @Override
    protected KGRecyclerView.ViewHolder createPlayingHolder(PlayingItemContainer container, int viewType) {
        // Uses the inner holder, so every row is bound by SongViewHolder.bindPlaceholder.
        return this.new SongViewHolder(container);
    }

    @Override
    protected boolean isPlayingItem(int position, View view, KGRecyclerView.ViewHolder holder, KGSong song, int headerSize) {
        // Relies on isCurrentSong, set during bindPlaceholder, so the answer is only as fresh as
        // the last bind; in edit mode no row counts as playing.
        return ((SongViewHolder) holder).isCurrentSong && !this.isEditMode();
    }

    // Builds the song's more-menu and shows it in the dialog.
    private void showMoreMenu(final int position) {
        // True when the tapped row's menu is already open; the download and hot-count helpers
        // receive it.
        boolean sameItemOpen = position == this.selectedPosition && this.menuVisible;
        // The old position is kept only while a menu is open, so that row can be rebound closed
        // after the switch.
        int previousPosition = -1;
        if (this.menuVisible) {
            previousPosition = this.selectedPosition;
        }

        // With no menu or an empty one the tap does nothing, and selectedPosition stays as it was.
        if (this.menu != null && this.menu.size() >= 1) {
            if (this.moreDialogCallback == null) {
                return;
            }

            final KGSong song = this.getItem(position);
            if (song != null) {
                // The menu may be replaced here, so every later step uses the returned object.
                this.menu = KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.buildFeeSongBean(song), this.menu, song.isDownloaded());
            } else {
                return;
            }

            // Favourite state is looked up by hash and mix id at open time, not taken from the
            // bound row.
            NetMusicMenuHelper.updateFavItem(FavTagHelper.isFavorite(song.getHashValue(), song.getMixId()), this.menu);
            this.updateDownloadMenu(sameItemOpen, song.getHashValue());
            GoHotCountManager.showGoHotMenu(sameItemOpen, this.moreDialogCallback, this.menu, song.getMixId());
            // Any accompaniment item left from an earlier song is removed; it comes back only if
            // the loader reports one for this song.
            this.setAccompanimentItem(false);
            // Adds or removes the MV item depending on whether the song has an MV hash.
            NetMusicMenuHelper.updateMvItem(!TextUtils.isEmpty(song.getMvHash()), this.menu);
            NetMusicMenuHelper.setShareItemVisible(true, this.menu);
            NetMusicMenuHelper.setCommentItemVisible(true, this.menu);
            // The loader is looked up by the fragment's class name; if none exists the menu stays
            // without the accompaniment item.
            NetMusicLoader loader = NetMusicLoader.getInstance(this.fragment.getClass().getName());
            if (loader != null) {
                String hash = song.getHashValue();
                // Songs with an empty hash skip the lookup.
                if (!TextUtils.isEmpty(hash)) {
                    loader.load(song.getDisplayName(), hash, song.getMixId(), "", new NetMusicLoader.LoadCallback() {
                        @Override
                        public void onLoaded(NetMusicLoader source, boolean available, String key) {
                            // isLatest drops replies for a song whose menu has since been
                            // replaced, so a slow reply cannot edit the current menu.
                            if (source.isLatest(key)) {
                                PcListAdapter.this.updateAccompanimentState(available, song);
                                // The dialog already holds this menu object, so refreshing its
                                // adapter is enough to show the late change.
                                PcListAdapter.this.moreDialogCallback.notifyDataSetChanged();
                            }

                        }
                    });
                }
            }

            // Handed to the dialog only after all synchronous edits, so it opens with a complete
            // item list.
            this.moreDialogCallback.setMenu(this.menu);
            this.selectedPosition = position;
            // Both the new and the previous rows are rebound with payload false so their grid
            // state matches selectedPosition.
            this.notifyItemChanged(this.selectedPosition, Boolean.valueOf(false));
            if (previousPosition >= 0) {
                this.notifyItemChanged(previousPosition, Boolean.valueOf(false));
            }

            this.moreDialog.setTitleText(song.getSongName());
            // The fee statistics entity is built twice, once for showWithInfo and once for
            // setInfo, before the dialog is shown.
            this.moreDialog.showWithInfo(FeeInfoFactory.buildFeeStatisticsEntity(song), song.getSingerName(), song.getSongName());
            this.moreDialog.setInfo(FeeInfoFactory.buildFeeStatisticsEntity(song));
            this.moreDialog.show();
        }

    }

    /**
     * Lazily creates the adapter's CommentHelper and lets it adjust the menu for this hash.
     */
    private void updateDownloadMenu(boolean sameItemOpen, String hash) {
        if (this.accompanimentHelper == null) {
            this.accompanimentHelper = new CommentHelper();
        }

        this.accompanimentHelper.updateMenu(sameItemOpen, this.moreDialogCallback, this.menu, hash);
    }

    private void updateAccompanimentState(boolean available, KGSong song) {
        // Items set visible later are placed after existing ones, so removing and re-adding MV,
        // share and comment keeps them below the accompaniment item.
        if (available) {
            // Re-add the trailing items so they stay after the accompaniment item.
            NetMusicMenuHelper.setCommentItemVisible(false, this.menu);
            NetMusicMenuHelper.setShareItemVisible(false, this.menu);
            NetMusicMenuHelper.updateMvItem(false, this.menu);
            this.setAccompanimentItem(true);
            NetMusicMenuHelper.updateMvItem(!TextUtils.isEmpty(song.getMvHash()), this.menu);
            NetMusicMenuHelper.setShareItemVisible(true, this.menu);
            NetMusicMenuHelper.setCommentItemVisible(true, this.menu);
        } else {
            this.setAccompanimentItem(false);
        }

    }

    /**
     * Any existing accompaniment item is removed first, so at most one is ever present.
     */
    private void setAccompanimentItem(boolean visible) {
        MenuItem accompanimentItem;
        if (visible) {
            if (this.menu.findItem(com.zaltatro.android.remix.R.id.cyu) != null) {
                this.menu.removeItem(com.zaltatro.android.remix.R.id.cyu);
            }

            int size = this.menu.size();
            // The order is one past the current item count, e.g. 7 when six items remain, which
            // places it after the items already there.
            accompanimentItem = this.menu.add(0, com.zaltatro.android.remix.R.id.cyu, size + 1, com.zaltatro.common.R.string.pop_rightmenu_accom);
            accompanimentItem.setIcon(com.zaltatro.common.R.drawable.audio_list_item_rightmenu_accom);
        } else if (this.menu.findItem(com.zaltatro.android.remix.R.id.cyu) != null) {
            this.menu.removeItem(com.zaltatro.android.remix.R.id.cyu);
        }

    }

    /**
     * Does nothing without a dialog adapter; otherwise the lazily created helper adjusts the
     * shared menu for this song.
     */
    private void showCommentMenu(KGSong song) {
        if (this.moreDialogCallback == null) {
            return;
        }

        if (this.commentMenuHelper == null) {
            this.commentMenuHelper = new CommentMenuHelper();
        }

        this.commentMenuHelper.prepareMenuForSong(this.moreDialogCallback, this.menu, song);
    }

    /**
     * Binds one row and handles its icon, toggle and inline-grid clicks. Its menu path repeats the
     * adapter's, using the same shared menu and selectedPosition.
     */
    class SongViewHolder extends PlayingRecyclerAdapter<KGSong>.PlayingItemHolder implements View.OnClickListener, AdapterView.OnItemClickListener {
        public ImageView coverView;
        public SongItemImageView iconView;
        public DisplaySingerView singerView;
        public SkinCustomCheckbox checkBox;
        public FavImageView favImage;
        public TextView nameText;
        public ImageTextView extraText;
        public ImageView feeIcon;
        public ImageView localIcon;
        public SongItemToggleBtn toggleButton;
        public GridView subGrid;
        public View itemView;
        public View leftIconContainer;
        public KGTransImageView transImage;
        public boolean isCurrentSong;
        public LinearLayout rightContainer;
        /**
         * This holder's own helper, separate from the adapter's, created on first use by
         * updateMenuHelper.
         */
        private CommentHelper accompanimentHelper = null;

        /**
         * Looks up every row view once; the inline grid starts hidden and the favourite and toggle
         * icons get their fixed touch settings.
         */
        public SongViewHolder(PlayingItemContainer container) {
            super(container);
            this.itemView = container.songItem;
            this.coverView = (ImageView) this.itemView.findViewById(com.zaltatro.android.remix.R.id.aw3);
            this.iconView = (SongItemImageView) this.itemView.findViewById(com.zaltatro.common.R.id.audio_item_icon);
            this.checkBox = (SkinCustomCheckbox) this.itemView.findViewById(com.zaltatro.android.remix.R.id.qa);
            this.nameText = (TextView) this.itemView.findViewById(com.zaltatro.android.remix.R.id.dn3);
            this.singerView = (DisplaySingerView) this.itemView.findViewById(com.zaltatro.android.remix.R.id.djh);
            this.transImage = (KGTransImageView) this.itemView.findViewById(com.zaltatro.android.remix.R.id.fh);
            this.feeIcon = (ImageView) this.itemView.findViewById(com.zaltatro.android.remix.R.id.cfb);
            this.localIcon = (ImageView) this.itemView.findViewById(com.zaltatro.common.R.id.audio_item_local_icon);
            this.toggleButton = (SongItemToggleBtn) this.itemView.findViewById(com.zaltatro.android.remix.R.id.nn);
            this.subGrid = (GridView) this.itemView.findViewById(com.zaltatro.android.remix.R.id.fq);
            this.subGrid.setVisibility(View.GONE);
            this.extraText = (ImageTextView) this.itemView.findViewById(com.zaltatro.android.remix.R.id.d0m);
            this.rightContainer = (LinearLayout) this.itemView.findViewById(com.zaltatro.android.remix.R.id.dxg);
            this.leftIconContainer = this.itemView.findViewById(com.zaltatro.common.R.id.left_icon_container);
            this.favImage = (FavImageView) this.itemView.findViewById(com.zaltatro.android.remix.R.id.l7);
            // Horizontal padding of 11 and 10 dp, converted to pixels with the application
            // context.
            this.favImage.setPadding(DisplayUtils.dip2px(KGCommonApplication.getContext(), 11.0F), 0, DisplayUtils.dip2px(KGCommonApplication.getContext(), 10.0F), 0);
            this.favImage.setInterval(100L);
            this.favImage.setClickableInterval(600L);
            this.favImage.setSuportSkinChange(true);
            this.favImage.setClickable(true);
            this.favImage.refreshState();
            this.toggleButton.setPressAlpha(0.3F);
            this.toggleButton.setColorAlpha(0.6F);
            this.transImage.setNormalAlpha(0.6F);
            this.transImage.setPressedAlpha(0.3F);
        }

        @Override
        public void bindPlaceholder(int position, View view, KGSong song, int headerSize) {
            super.bindPlaceholder(position, view, song, headerSize);
            if (song == null) {
                return;
            }
            this.subGrid.setOnItemClickListener(this);
            this.extraText.setVisibility(View.GONE);
            this.subGrid.setBackgroundResource(SkinManager.getInstance().getListBackgroundResId());
            // 8 and 0 are View.GONE and View.VISIBLE, so favourite icons are hidden in edit mode.
            this.favImage.setVisibility(PcListAdapter.this.isEditMode() ? 8 : 0);
            // Positions are stored under keys so the click handlers can read them back; they stay
            // as of this bind until the row is bound again.
            this.toggleButton.setTag(com.zaltatro.android.remix.R.id.cjc, Integer.valueOf(position));
            this.iconView.setTag(com.zaltatro.android.remix.R.id.fp, Integer.valueOf(position));
            this.toggleButton.setOnClickListener(this);
            this.iconView.setOnClickListener(this);
            this.favImage.setHasFav(FavTagHelper.getInstance().isInFavList(song.getMixId(), song.getHashValue(), song.getDisplayName()));
            this.favImage.setClickWithTagListener(PcListAdapter.this.changeNotifier);
            // Each song gets its own favourite tag with the list's id, type and source but the
            // song's own list source.
            if (PcListAdapter.this.favTagInfo != null) {
                FavTagHelper.FavTagInfo songFavTag = new FavTagHelper.FavTagInfo(PcListAdapter.this.favTagInfo.getListId(), song.getListSource(), PcListAdapter.this.favTagInfo.getListType(), PcListAdapter.this.favTagInfo.getSource());
                this.favImage.setFavTag(songFavTag);
            }

            boolean isPlaying = PlaybackServiceUtil.comparePlaySongAndInputSong(song);
            int primaryColor = SkinManager.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
            int secondaryColor = SkinManager.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
            // Primary text color at 30% alpha, used for fee songs that cannot be played.
            int dimmedColor = SkinColorUtils.applyAlpha(primaryColor, 0.3F);
            // The containsKey check comes before get so a missing hash never unboxes null.
            boolean isLocal = song.isDownloaded() || PcListAdapter.this.songFlags.containsKey(song.getHashValue()) && PcListAdapter.this.songFlags.get(song.getHashValue()).booleanValue();
            // The playing song gets headline colors whatever its fee state is.
            if (isPlaying) {
                this.nameText.setTextColor(SkinManager.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
                this.singerView.setTextColor(SkinManager.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
                this.isCurrentSong = true;
            } else {
                this.isCurrentSong = false;
                // Dimmed only when the song is a fee song, not playable and not local; local
                // copies always keep normal colors.
                if (MusicFeeUtils.isFeeSong(song.getPrivilege()) && !MusicFeeUtils.isPlayable(song.getPrivilege()) && !isLocal) {
                    this.nameText.setTextColor(dimmedColor);
                    this.singerView.setTextColor(dimmedColor);
                } else {
                    this.nameText.setTextColor(primaryColor);
                    this.singerView.setTextColor(secondaryColor);
                }
            }

            this.nameText.setText(song.getSongName());
            this.singerView.setSingerText(song.getSingerName(), song.getSingerInfo());
            // Edit mode swaps the icon, MV and toggle buttons for the selection checkbox; the
            // normal branch turns them back on, because holders are reused.
            if (PcListAdapter.this.isEditMode()) {
                this.iconView.setVisibility(View.GONE);
                this.transImage.setVisibility(View.GONE);
                this.toggleButton.setVisibility(View.GONE);
                ((View) this.checkBox.getParent()).setVisibility(View.VISIBLE);
                this.checkBox.setChecked(EnvManager.isEditItemSelected(position));
                // Non-free songs show the fee icon, and the name gets 29 dp of right padding to
                // stay clear of it.
                if (MusicFeeUtils.isFree(FeeInfoFactory.buildFeeSongBean(song))) {
                    this.feeIcon.setVisibility(View.GONE);
                    this.nameText.setPadding(0, 0, 0, 0);
                } else {
                    this.feeIcon.setVisibility(View.VISIBLE);
                    this.nameText.setPadding(0, 0, DisplayUtil.dp2px(PcListAdapter.this.context, 29.0F), 0);
                }

                ((RelativeLayout.LayoutParams) this.rightContainer.getLayoutParams()).rightMargin = DisplayUtils.dip2px(KGCommonApplication.getContext(), 30.0F);
            } else {
                this.iconView.setVisibility(View.VISIBLE);
                this.toggleButton.setVisibility(View.VISIBLE);
                ((View) this.checkBox.getParent()).setVisibility(View.GONE);
                this.feeIcon.setVisibility(View.GONE);
                // The MV button needs both an MV hash and MV support enabled in config.
                if (!TextUtils.isEmpty(song.getMvHash()) && MvConfig.isMvEnabled()) {
                    this.transImage.setVisibility(View.VISIBLE);
                } else {
                    this.transImage.setVisibility(View.GONE);
                }

                ((RelativeLayout.LayoutParams) this.rightContainer.getLayoutParams()).rightMargin = DisplayUtils.dip2px(KGCommonApplication.getContext(), 0.0F);
            }

            this.updateGridLayout(position, song);
            // Since isLocal already includes the flag, this fires when the hash's flag is true and
            // the song is not yet downloaded; it edits the song itself so later checks here and in
            // the menu see it as downloaded.
            if (isLocal && PcListAdapter.this.songFlags.containsKey(song.getHashValue()) && PcListAdapter.this.songFlags.get(song.getHashValue()).booleanValue() && !song.isDownloaded()) {
                song.setDownloaded(true);
            }

            boolean inCloud = MusicCloudManager.getInstance().containsCloudFileByKey(song.getMixId(), song.getHashValue());
            // Converts the downloaded flag to 1 or 0 and combines it with the song's local state.
            boolean hasLocal = DownloadStateUtils.isDownloaded(song.isDownloaded() ? 1 : 0, song.getLocalState());
            // Stops any running animation on the reused icon before it changes.
            this.localIcon.clearAnimation();
            // Cloud songs get a tinted icon that also shows whether a local copy exists;
            // local-only songs clear the tint left by an earlier bind; otherwise the icon is
            // emptied and hidden.
            if (inCloud) {
                this.localIcon.setColorFilter(PcListAdapter.this.commonWidgetColor, PorterDuff.Mode.SRC_IN);
                this.localIcon.setImageResource(hasLocal ? com.zaltatro.android.remix.R.drawable.en5 : com.zaltatro.android.remix.R.drawable.en6);
                this.localIcon.setVisibility(View.VISIBLE);
            } else if (hasLocal) {
                this.localIcon.setColorFilter(null);
                this.localIcon.setImageResource(com.zaltatro.android.remix.R.drawable.b9l);
                this.localIcon.setVisibility(View.VISIBLE);
            } else {
                this.localIcon.setImageDrawable(null);
                this.localIcon.setVisibility(View.GONE);
            }

            // The click handler reads the position back from this tag when the button is tapped.
            this.transImage.setTag(Integer.valueOf(position));
            this.transImage.setOnClickListener(new View.OnClickListener() {
                public void handleTransImageClick(View clicked) {
                    if (clicked != null) {
                        int index = ((Integer) clicked.getTag()).intValue();
                        String sourcePath = PcListAdapter.this.fragment.getSourcePath();
                        StatisticsReporter.report(new EasyTraceTask(PcListAdapter.this.context, EasyTraceEvent.CLICK_MV).setSource(sourcePath));
                        StatisticsReporter.report(new EasyTraceTask(PcListAdapter.this.context, EasyTraceEvent.CLICK_MV_FROM_SONG_LIST).setSource(sourcePath).setSvar1("歌曲列表"));
                        // Opens the MV player with the whole list and the tapped index, so
                        // playback can move on through the list.
                        MvPlayHelper.openMvFromSongListWithName(PcListAdapter.this.getDatas(), sourcePath, index, "PC", 2);
                    }

                }

                @Override
                public void onClick(View clicked) {
                    try {
                        DataCollector.getInstance().onClick(clicked);
                    } catch (Throwable e) {
                    }

                    this.handleTransImageClick(clicked);
                }
            });
        }

        /**
         * Routes by view id: the cover icon goes to the insert path and the toggle button to the
         * menu; other ids are ignored.
         */
        public void onItemViewClick(View view) {
            int id = view.getId();
            if (id != com.zaltatro.common.R.id.audio_item_icon) {
                if (id == com.zaltatro.android.remix.R.id.nn) {
                    this.handleToggleClick(view);
                }
            } else {
                this.handleIconClick(view);
            }

        }

        /**
         * Needs both a menu listener and a dialog adapter; the item is picked by grid position,
         * and its action runs only when the collapse animation ends.
         */
        public void onGridItemClick(AdapterView<?> parent, final View view, int position, long id) {
            if (PcListAdapter.this.menuActionListener != null && PcListAdapter.this.moreDialogCallback != null) {
                final MenuItem item = PcListAdapter.this.moreDialogCallback.getMenuItem(position);
                AnimationHelper.AnimationCallback callback = new AnimationHelper.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // selectedPosition is read when the animation ends, not when the item was
                        // tapped.
                        PcListAdapter.this.menuActionListener.onMenuItemClick(item, PcListAdapter.this.selectedPosition, view);
                    }

                    @Override
                    public int getMenuItemId() {
                        return item.getItemId();
                    }
                };
                PcListAdapter.this.animateMenu(callback, true);
            }

        }

        /**
         * The position is queued rather than passed on directly; the callback then delivers every
         * queued song, e.g. two quick taps on rows 3 and 5 deliver both songs before the queue
         * empties.
         */
        private void handleIconClick(View view) {
            Integer tag = (Integer) view.getTag(com.zaltatro.android.remix.R.id.fp);
            PcListAdapter.this.pendingTags.add(tag);
            ActionSheetHelper.animateInsertSong(PcListAdapter.this.context, view, new ActionSheetHelper.ActionSheetCallback() {
                @Override
                public void onAnimationEnd() {
                    Iterator iterator = PcListAdapter.this.pendingTags.iterator();

                    while (iterator.hasNext()) {
                        Integer pending = (Integer) iterator.next();
                        KGSong song = PcListAdapter.this.getItem(pending.intValue());
                        if (PcListAdapter.this.actionListener != null) {
                            PcListAdapter.this.actionListener.onSongAction(song);
                        }
                    }

                    PcListAdapter.this.pendingTags.clear();
                }
            });
        }

        /**
         * Tags that are missing or not Integer are ignored.
         */
        private void handleToggleClick(View view) {
            Object tag = view.getTag(com.zaltatro.android.remix.R.id.cjc);
            if (tag != null && tag instanceof Integer) {
                Integer position = (Integer) tag;
                this.showPositionMenu(position.intValue());
            }

        }

        /**
         * Follows the same steps as showMoreMenu, except that the hot-count menu is updated after
         * the loader starts, this holder's helper is used, and a reported accompaniment also runs
         * showCommentMenu.
         */
        private void showPositionMenu(final int position) {
            boolean sameItemOpen = position == PcListAdapter.this.selectedPosition && PcListAdapter.this.menuVisible;
            int previousPosition = -1;
            if (PcListAdapter.this.menuVisible) {
                previousPosition = PcListAdapter.this.selectedPosition;
            }

            if (PcListAdapter.this.menu != null && PcListAdapter.this.menu.size() >= 1) {
                if (PcListAdapter.this.moreDialogCallback == null) {
                    return;
                }

                final KGSong song = PcListAdapter.this.getItem(position);
                if (song != null) {
                    PcListAdapter.this.menu = KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.buildFeeSongBean(song), PcListAdapter.this.menu, song.isDownloaded());
                } else {
                    return;
                }

                NetMusicMenuHelper.updateFavItem(FavTagHelper.isFavorite(song.getHashValue(), song.getMixId()), PcListAdapter.this.menu);
                this.updateMenuHelper(sameItemOpen, song.getHashValue());
                this.setAccompanimentItem(false);
                NetMusicMenuHelper.updateMvItem(!TextUtils.isEmpty(song.getMvHash()), PcListAdapter.this.menu);
                NetMusicMenuHelper.setShareItemVisible(true, PcListAdapter.this.menu);
                NetMusicMenuHelper.setCommentItemVisible(true, PcListAdapter.this.menu);
                NetMusicLoader loader = NetMusicLoader.getInstance(PcListAdapter.this.fragment.getClass().getName());
                if (loader != null) {
                    String hash = song.getHashValue();
                    if (!TextUtils.isEmpty(hash)) {
                        loader.load(song.getDisplayName(), hash, song.getMixId(), "", new NetMusicLoader.LoadCallback() {
                            @Override
                            public void onLoaded(NetMusicLoader source, boolean available, String key) {
                                // Same freshness check: only the reply for the latest request may
                                // edit the shared menu.
                                if (source.isLatest(key)) {
                                    SongViewHolder.this.updateAccompanimentState(available, song);
                                    PcListAdapter.this.moreDialogCallback.notifyDataSetChanged();
                                }

                            }
                        });
                    }
                }

                GoHotCountManager.showGoHotMenu(sameItemOpen, PcListAdapter.this.moreDialogCallback, PcListAdapter.this.menu, song.getMixId());
                PcListAdapter.this.moreDialogCallback.setMenu(PcListAdapter.this.menu);
                PcListAdapter.this.selectedPosition = position;
                PcListAdapter.this.notifyItemChanged(PcListAdapter.this.selectedPosition, Boolean.valueOf(false));
                if (previousPosition >= 0) {
                    PcListAdapter.this.notifyItemChanged(previousPosition, Boolean.valueOf(false));
                }

                PcListAdapter.this.moreDialog.setTitleText(song.getSongName());
                PcListAdapter.this.moreDialog.showWithInfo(FeeInfoFactory.buildFeeStatisticsEntity(song), song.getSingerName(), song.getSongName());
                PcListAdapter.this.moreDialog.setInfo(FeeInfoFactory.buildFeeStatisticsEntity(song));
                PcListAdapter.this.moreDialog.show();
            }

        }

        /**
         * Lazily creates this holder's helper and lets it adjust the shared menu for the hash.
         */
        private void updateMenuHelper(boolean sameItemOpen, String hash) {
            if (this.accompanimentHelper == null) {
                this.accompanimentHelper = new CommentHelper();
            }

            this.accompanimentHelper.updateMenu(sameItemOpen, PcListAdapter.this.moreDialogCallback, PcListAdapter.this.menu, hash);
        }

        /**
         * Re-adds comment, share and MV after the accompaniment item so they stay below it, then
         * prepares the comment menu for the song.
         */
        private void updateAccompanimentState(boolean available, KGSong song) {
            if (available) {
                NetMusicMenuHelper.setCommentItemVisible(false, PcListAdapter.this.menu);
                NetMusicMenuHelper.setShareItemVisible(false, PcListAdapter.this.menu);
                NetMusicMenuHelper.updateMvItem(false, PcListAdapter.this.menu);
                this.setAccompanimentItem(true);
                NetMusicMenuHelper.updateMvItem(!TextUtils.isEmpty(song.getMvHash()), PcListAdapter.this.menu);
                NetMusicMenuHelper.setShareItemVisible(true, PcListAdapter.this.menu);
                NetMusicMenuHelper.setCommentItemVisible(true, PcListAdapter.this.menu);
                PcListAdapter.this.showCommentMenu(song);
            } else {
                this.setAccompanimentItem(false);
            }

        }

        /**
         * Removes any existing accompaniment item first, then appends it one past the current
         * count, so the menu never holds two.
         */
        private void setAccompanimentItem(boolean visible) {
            MenuItem accompanimentItem;
            if (visible) {
                if (PcListAdapter.this.menu.findItem(com.zaltatro.android.remix.R.id.cyu) != null) {
                    PcListAdapter.this.menu.removeItem(com.zaltatro.android.remix.R.id.cyu);
                }

                int size = PcListAdapter.this.menu.size();
                accompanimentItem = PcListAdapter.this.menu.add(0, com.zaltatro.android.remix.R.id.cyu, size + 1, com.zaltatro.common.R.string.pop_rightmenu_accom);
                accompanimentItem.setIcon(com.zaltatro.common.R.drawable.audio_list_item_rightmenu_accom);
            } else if (PcListAdapter.this.menu.findItem(com.zaltatro.android.remix.R.id.cyu) != null) {
                PcListAdapter.this.menu.removeItem(com.zaltatro.android.remix.R.id.cyu);
            }

        }

        // Shows the inline menu grid under the selected row, hides it otherwise.
        private void updateGridLayout(int position, KGSong song) {
            // At most five columns; e.g. seven items give five columns at twice the row height,
            // and four items give four columns at one row height.
            if (PcListAdapter.this.selectedPosition == position && PcListAdapter.this.menuVisible) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.subGrid.getLayoutParams();
                if (PcListAdapter.this.menu.size() > 5) {
                    this.subGrid.setNumColumns(5);
                    layoutParams.height = PcListAdapter.this.itemHeight * 2;
                } else {
                    this.subGrid.setNumColumns(PcListAdapter.this.menu.size());
                    layoutParams.height = PcListAdapter.this.itemHeight;
                }

                this.subGrid.setLayoutParams(layoutParams);
                // Refreshes the dialog adapter so the grid's items match the resized layout.
                if (PcListAdapter.this.moreDialogCallback != null) {
                    PcListAdapter.this.moreDialogCallback.notifyDataSetChanged();
                }

                // While this row is animating, the animation controls visibility, so the grid is
                // only shown directly when idle.
                if (!AnimationHelper.isAnimating(position)) {
                    this.subGrid.setVisibility(View.VISIBLE);
                }
            } else if (PcListAdapter.this.isEditMode() || !AnimationHelper.isAnimating(position)) {
                this.subGrid.setVisibility(View.GONE);
            }

            // Edit mode always ends with the grid hidden, even for the selected open row.
            if (PcListAdapter.this.isEditMode()) {
                this.subGrid.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View view) {
            // Errors from click statistics are swallowed so the click is still handled.
            try {
                DataCollector.getInstance().onClick(view);
            } catch (Throwable e) {
            }

            this.onItemViewClick(view);
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Errors from statistics are swallowed before the grid item is handled.
            try {
                DataCollector.getInstance().onItemClick(parent, view, position, id);
            } catch (Throwable e) {
            }

            this.onGridItemClick(parent, view, position, id);
        }
    }
}
