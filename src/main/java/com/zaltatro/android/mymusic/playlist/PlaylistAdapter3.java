/*
 * Recycler adapter for a song playlist that binds KGFileForUI rows, tracks favourite and
 * downloaded flags, and drives a shared per-row more menu. Rows are bound in SongViewHolder using
 * the cached fav maps and the span map. Row taps go to the helper listener classes, which call
 * back through package fields such as context9, fragment, pendingPositions, playHandler,
 * moreMenuAdapter, selectedPos and menuActionHandler. showMoreMenu rebuilds the shared Menu for
 * one row and opens the dialog; refreshAnimatedItem collapses the selected row and lets a callback
 * run the chosen action. Insert-play works in two steps: positions collect in pendingPositions,
 * then playHandler drains them on message 1.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.common.widget.songItem.SongItemCreator;
import com.zaltatro.android.common.widget.TagClickListener;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.common.comment.helper.CommentMenuHelper;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.meetbyaccident.PlayingRecyclerAdapter;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.loader.NetMusicLoader;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.entity.FileFavKey;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PlaylistAdapter3 extends PlayingRecyclerAdapter<KGFileForUI> {
    /**
     * One dialog reused for every row; showMoreMenu refreshes its title and info before each show.
     */
    private ListMoreDialog moreDialog;
    /**
     * Hash of the row whose menu was marked showing when showMoreMenu last ran, otherwise an empty
     * string.
     */
    public String currentHash;
    /**
     * Row whose menu was last opened, or -1 until showMoreMenu accepts a position; menu actions
     * and collapse animations target this row.
     */
    public int selectedPos = -1;
    /**
     * Within this class it is only ever set to false, in refreshAnimatedItem. It gates the
     * collapse animation there, and in showMoreMenu it gates both the fee request and currentHash.
     */
    public boolean isMenuShowing = false;
    private int basicWidgetColor;
    /**
     * Optional highlighted texts keyed by song id: entry 0 replaces the song name and entry 1 the
     * singer name when non-null.
     */
    private HashMap<Long, List<SpannableString>> songSpans;
    private SongItemCreator songItemHelper;
    public boolean editable = false;
    private boolean initialized = true;
    /**
     * Index of the row matching the current playback song, or 0 when none matches.
     */
    private int playingIndex;
    private String sourceName = "";
    private String sourceId = "";
    private boolean allowMv = true;
    /**
     * Downloaded flags captured by cacheFavStates, keyed by mix id for rows with a positive id and
     * by file hash otherwise; binding copies them back onto the file.
     */
    private HashMap<String, Boolean> fileFavStates = new HashMap<>();
    private HashMap<Long, Boolean> idFavStates = new HashMap<>();
    /**
     * Favourite set that drives each row's heart icon; isFavorited checks key presence only, so
     * the stored Boolean is not consulted.
     */
    private ConcurrentHashMap<FileFavKey, Boolean> pendingFavs = new ConcurrentHashMap<>();
    /**
     * Local favourite toggles, where true marks an add and false a removal; applyFavChanges uses
     * the false entries to drop keys from an incoming set.
     */
    private ConcurrentHashMap<FileFavKey, Boolean> favChanges = new ConcurrentHashMap<>();
    /**
     * Receives the chosen menu item with selectedPos and the clicked view.
     */
    com.zaltatro.android.common.adapter.CommentListCallback menuActionHandler;
    /**
     * Hash of the owning fragment, passed to songItemHelper.release.
     */
    private int fragmentHash;
    /**
     * Routes more-menu list clicks through MenuItemClickListener, which collapses the selected row
     * before the action runs.
     */
    private AdapterView.OnItemClickListener menuItemClickListener = new MenuItemClickListener(this);
    /**
     * 歌曲评论的入口帮助类
     */
    private CommentHelper commentHelper = null;
    /**
     * Created lazily on the first sendComment call.
     */
    private CommentMenuHelper commentSender = null;
    private LayoutInflater inflater2;
    Context context9;
    DelegateFragment fragment;
    // 将待插播的歌曲依次加入播放队列
    Handler playHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes from SendPlayMessageCallback after the insert animation; other what
            // values are ignored.
            if (msg.what == 1) {
                Initiator initiator = Initiator.create(fragment.getPageKey());
                // Positions are handled in tap order; any position outside the current data range,
                // such as after the list shrank, is skipped.
                for (Integer pos : pendingPositions) {
                    if (pos.intValue() >= 0 && pos.intValue() < mDatas.size()) {
                        KGFileForUI file = mDatas.get(pos);
                        if (file == null) {
                            continue;
                        }
                        // A fixed play-source code is stamped on each file before it is queued.
                        file.setPlaySource(1005);
                        EncryptedMusicChecker.checkForceDownloadFile(file);
                        try {
                            // Files with a KGMusic are inserted as music; if that throws
                            // PlaybackException, the same file is retried through insertPlayFile.
                            // Files without a KGMusic go straight to insertPlayFile.
                            if (file.getKgMusic() != null) {
                                PlaybackServiceUtil.insertPlayMusic(context9, file.getKgMusic(), false, initiator,
                                        fragment.getContext().getMusicFeesDelegate());
                                continue;
                            }
                            PlaybackServiceUtil.insertPlayFile(context9, file, false, initiator,
                                    fragment.getContext().getMusicFeesDelegate());
                        } catch (PlaybackException e) {
                            DebugLog.printException(e);
                            PlaybackServiceUtil.insertPlayFile(context9, file, false, initiator,
                                    fragment.getContext().getMusicFeesDelegate());
                        }
                    }
                }
                // Clearing after the loop consumes every queued position, including skipped ones,
                // so the next batch starts empty.
                pendingPositions.clear();
            }
        }
    };
    /**
     * One listener shared by all rows; it reads the row position from the icon's tag.
     */
    private View.OnClickListener insetPlayClickListener = new MultiSelectClickListener(this);
    /**
     * Last position bound by bindSongItem.
     */
    private int currentPos = -1;

    private TagClickListener tagClickListener;

    /**
     * Snapshots each song's downloaded flag so a later bind can restore it onto the file. Null or
     * empty input leaves both caches untouched. A song with mix id 0 or less and an empty hash is
     * skipped, and for duplicate keys the last song wins.
     */
    public void cacheFavStates(final List<KGFileForUI> songs) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        for (KGFileForUI file : songs) {
            final boolean isFav = file.isDownloaded();
            if (file.getMixId() > 0) {
                idFavStates.put(file.getMixId(), isFav);
            } else {
                final String hash = file.getFileHash();
                if (!TextUtils.isEmpty(hash)) {
                    fileFavStates.put(hash, isFav);
                }
            }
        }
    }

    /**
     * Makes favs the new pendingFavs; the map itself is adopted and mutated, not copied. When
     * clear is true and the old set is non-empty, old entries are merged into favs first, then
     * every key locally marked removed is deleted, so a local un-favourite survives the merge.
     * Example: old {A,B}, favChanges {B:false}, incoming {C} gives {A,C}.
     */
    public void applyFavChanges(ConcurrentHashMap<FileFavKey, Boolean> favs, boolean clear) {
        if (clear && !pendingFavs.isEmpty()) {
            favs.putAll(pendingFavs);
            Set<FileFavKey> keySet = favChanges.keySet();
            for (FileFavKey key : keySet) {
                if (key != null) {
                    boolean isFav = favChanges.get(key);
                    if (!isFav) {
                        favs.remove(key);
                    }
                }
            }
        }
        this.pendingFavs = favs;
    }

    public void setTagClickListener(TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    /**
     * Reloads the tint for non-favourited heart icons; rows pick it up on their next bind.
     */
    public void refreshSkin() {
        this.basicWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
    }

    /**
     * Records a local favourite toggle keyed by mix id and KGMusic hash. An add goes into
     * pendingFavs and a removal deletes from it, and both are logged in favChanges for
     * applyFavChanges; files without a KGMusic are ignored.
     */
    public void updateFavState(boolean isAdd, KGFileForUI file) {
        if (file == null || file.getKgMusic() == null) {
            return;
        }
        String hash = file.getKgMusic().getHash();
        long id = file.getMixId();
        FileFavKey key = new FileFavKey(id, hash);
        if (DebugLog.DEBUG) {
            DebugLog.debug("qaLogRecent", "isAdd " + isAdd + ",hash: " + hash + ", name:" + file.getKgMusic().getDisplayName());
        }
        if (isAdd) {
            pendingFavs.put(key, isAdd);
            favChanges.put(key, true);
        } else {
            pendingFavs.remove(key);
            favChanges.put(key, false);
        }
    }

    @Override
    protected KGRecyclerView.ViewHolder createPlayingHolder(PlayingItemContainer container, int type) {
        return new SongViewHolder(container);
    }

    /**
     * A row counts as playing only when its SongItem reports current playback and the list is not
     * in edit mode; checkItemSelectable reuses this test.
     */
    protected boolean isPlayingItem(int group, View v, KGRecyclerView.ViewHolder holder, KGFileForUI item, int relativePos) {
        return ((SongItem) ((PlayingItemContainer) v).songItem).isCurIsPlaying() && !isEditMode();
    }

    /**
     * Builds the same kind of FileFavKey that updateFavState stores, from mix id and KGMusic hash,
     * and checks it against pendingFavs. A missing KGMusic, an empty hash or an empty set all
     * yield false.
     */
    private boolean isFavorited(final KGFileForUI file) {
        if (file == null || file.getKgMusic() == null || TextUtils.isEmpty(file.getKgMusic().getHash())) {
            return false;
        }
        if (pendingFavs == null || pendingFavs.isEmpty()) {
            return false;
        }
        String hash = file.getKgMusic().getHash();
        long id = file.getMixId();
        return pendingFavs.containsKey(new FileFavKey(id, hash));
    }

    /**
     * Holder whose placeholder bind does the full row setup in bindSongItem, while the not-playing
     * bind only runs the base class bind.
     */
    class SongViewHolder extends PlayingRecyclerAdapter<KGFileForUI>.PlayingItemHolder {
        // 供外部的点击监听访问所属的适配器
        final PlaylistAdapter3 adapter = PlaylistAdapter3.this;

        @Override
        public void bindPlaceholder(int position, View itemView, KGFileForUI data, int viewType) {
            bindSongItem(position, itemView, data, viewType);
        }

        @Override
        public void bindNotPlaying(int position, View itemView, KGFileForUI data, int viewType) {
            rebindSongItem(position, itemView, data, viewType);
        }

        public SongViewHolder(PlayingItemContainer container) {
            super(container);
            SongItem song = (SongItem) container.songItem;
            song.setNeedCurPlaying(true);
            song.setShowSmallMv(true);
            // Both shared listeners are attached once per holder, because they get the row
            // position from the view tag rather than from the holder.
            song.getInsetPlayIcon().setOnClickListener(insetPlayClickListener);
            song.getToggleMenuBtn().setOnClickListener(toggleMenuClickListener);
        }

        public void rebindSongItem(int position, View itemView, KGFileForUI data, int viewType) {
            super.bindNotPlaying(position, itemView, data, viewType);
        }

        public void bindSongItem(int position, View v, KGFileForUI data, int viewType) {
            super.bindPlaceholder(position, v, data, viewType);
            long t = System.currentTimeMillis();
            SongItem songItem = (SongItem) ((PlayingItemContainer) v).songItem;
            // The row comes from mDatas at position, not from the data argument; a null entry
            // leaves the view as the base bind left it.
            final KGFileForUI file = mDatas.get(position);
            if (file == null) {
                return;
            }

            songItem.setEditMode(isEditMode());
            songItem.setAudioSelectedPos(position);
            // The fee tag shows when the charge is a fee type that needs purchase, the song is not
            // in the music cloud, and it is neither downloaded nor cached. isCfee drops the cloud,
            // download and cache checks, so a downloaded paid song is still marked as a charge
            // song.
            boolean isFee = file.getKgMusic() != null && MusicFeeUtils.isFeeType(file.getKgMusic().getCharge()) && !MusicCloudManager.getInstance().isInCloud(file.getKgMusic()) && MusicFeeUtils.needBuy(file.getKgMusic().getCharge()) && !file.isDownloaded() && (!file.isCached());
            boolean isCfee = file.getKgMusic() != null && MusicFeeUtils.isFeeType(file.getKgMusic().getCharge()) && MusicFeeUtils.needBuy(file.getKgMusic().getCharge());
            // When MV access is disallowed, every song without a downloaded or cached copy gets
            // the SVIP tag.
            boolean isSvip = !allowMv && (!file.isDownloaded()) && (!file.isCached());
            boolean isMusiCloud = MusicCloudManager.getInstance().isInCloud(file.getKgMusic());
            songItem.setFeeTags(isSvip, isFee, isMusiCloud);
            // Cloud and charge flags are rewritten on every bind, so the file always holds the
            // result of its latest bind.
            if (isMusiCloud) {
                file.setInMusicCloud(isMusiCloud);
            } else {
                file.setInMusicCloud(false);
            }
            if (isCfee) {
                file.setChargeSong(isCfee);
            } else {
                file.setChargeSong(false);
            }

            // Cached flags override the file's downloaded state. A positive mix id is looked up
            // only in the id cache; if that cache is empty, the hash cache is used instead, even
            // for such rows.
            if (file.getMixId() > 0 && idFavStates.size() > 0) {
                Boolean isFav = idFavStates.get(file.getMixId());
                if (isFav != null) {
                    file.setDownloaded(isFav);
                }
            } else {
                final String hash = file.getFileHash();
                if (!TextUtils.isEmpty(hash) && !(fileFavStates.isEmpty()) && fileFavStates.containsKey(hash)) {
                    Boolean isFav = fileFavStates.get(hash);
                    if (isFav != null) {
                        file.setDownloaded(isFav);
                    }
                }
            }
            // Bound after the fee, cloud and downloaded flags are written to file, so it receives
            // the updated values.
            songItem.bind(file, 4);
            // A new MvClickListener per bind ties the MV tap to this row's file.
            songItem.getMvIcon().setOnClickListener(new MvClickListener(this, file));
            songItem.getmFavView().setNotFavDrawableColor(basicWidgetColor);
            // The heart reflects pendingFavs rather than the downloaded flag, and its tag carries
            // the file for tagClickListener.
            songItem.getmFavView().setHasFav(isFavorited(file));
            songItem.getmFavView().setTag(file);
            songItem.getmFavView().setClickWithTagListener(tagClickListener);
            // Only in edit mode does a charge badge appear. Free songs hide it and reset the name
            // padding; paid songs show a VIP or a regular badge and reserve 29dp of right padding
            // on the name.
            if (isEditMode()) {
                FeeSongBean bean = FeeInfoFactory.buildFeeSongBean(file);
                if (MusicFeeUtils.isFree(bean)) {
                    songItem.getmBottomMusicfeesChargeView().setVisibility(View.GONE);
                    songItem.getSongNameView().setPadding(0, 0, 0, 0);
                } else {
                    if (MusicFeeUtils.isVipFee(bean)) {
                        songItem.getmBottomMusicfeesChargeView().setImageResource(R.drawable.e9d);
                    } else {
                        songItem.getmBottomMusicfeesChargeView().setImageResource(R.drawable.djv);
                    }
                    songItem.getmBottomMusicfeesChargeView().setVisibility(View.VISIBLE);
                    songItem.getSongNameView().setPadding(0, 0, DisplayUtil.dip2px(context9, 29.0f), 0);
                }
            } else {
                songItem.getmBottomMusicfeesChargeView().setVisibility(View.GONE);
            }
            currentPos = position;
            //spans
            if (songSpans != null && file.getKgMusic() != null) {
                List<SpannableString> spans = songSpans.get(file.getKgMusic().getSongId());
                if (spans != null) {
                    String name = file.getKgMusic().getSongName();
                    String singer = file.getKgMusic().getSingerName();
                    songItem.getSongNameView().setText(spans.get(0) == null ? name : spans.get(0));
                    songItem.getSingerNameView().setSingerText(
                            spans.get(1) == null ? singer : spans.get(1),
                            file.getKgMusic().getSingerInfo()
                    );
                }
            }
            DebugLog.trace("tester6", "<<<< onBoundViewHolder end, position = " + position + ", cost = " + (System.currentTimeMillis() - t));
        }
    }

    @Override
    public int getCount() {
        // Null data counts as zero rows; getFileAt and getItemId check bounds against this.
        if (mDatas != null) {
            return mDatas.size();
        }
        return 0;
    }

    /**
     * Out-of-range positions give null. Each in-range lookup, including through getItem, stamps a
     * fixed song-source code on the song's KGMusic.
     */
    public KGFileForUI getFileAt(int pos) {
        if (pos >= 0 && pos < getCount()) {
            KGFileForUI kgFileForUI = mDatas.get(pos);
            if (kgFileForUI != null && kgFileForUI.getKgMusic() != null) {
                kgFileForUI.getKgMusic().setSongSource(10014);
            }
            return kgFileForUI;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions give -1.
        if (position >= 0 && position < getCount()) {
            return mDatas.get(position).getFileId();
        }
        return -1;
    }

    @Override
    public KGFileForUI getItem(int position) {
        return getFileAt(position);
    }

    public LayoutInflater popupInflater;
    ListMoreDialog.ListMoreAdapter moreMenuAdapter;
    private Menu menu;

    /**
     * Stores fragment references, loads the skin colour and sets the data, then finds the playing
     * row. When data is non-empty and playback is not network play, playingIndex becomes the first
     * matching row, or stays 0 if none matches; otherwise it is set to 0.
     */
    public PlaylistAdapter3(DelegateFragment fragment, List<KGFileForUI> data, CommentListCallback menuActionHandler, Menu menu) {
        super(fragment.getActivity(), fragment);
        this.fragmentHash = fragment.hashCode();
        this.inflater2 = fragment.getLayoutInflater();
        this.context9 = fragment.getActivity();
        this.fragment = fragment;
        basicWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        setData(data);
        if (data != null && data.size() > 0 && !PlaybackServiceUtil.isNetPlay()) {
            for (int i = 0, len = data.size(); i < len; i++) {
                if (PlaybackServiceUtil.comparePlaySongAndInputSong(data.get(i))) {
                    playingIndex = i;
                    break;
                }
            }
        } else {
            playingIndex = 0;
        }
        popupInflater = fragment.getLayoutInflater(null);

        // Dialog clicks read menuActionHandler and selectedPos at click time, so they act on the
        // row last passed to showMoreMenu, and assigning the handler after this point still takes
        // effect.
        moreMenuAdapter = new ListMoreDialog.ListMoreAdapter(new com.zaltatro.common.dialog8.ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem item, View v) {
                PlaylistAdapter3.this.menuActionHandler.onMenuItemClick(item, selectedPos, v);
            }
        });
        moreDialog = new ListMoreDialog(context9, moreMenuAdapter);
        this.menuActionHandler = menuActionHandler;
        this.menu = menu;
        itemPadding = context9.getResources().getDimension(R.dimen.ajk);
        // The same toggle listener is also registered with the base class.
        setRightMenuClickListener(toggleMenuClickListener);
    }

    public void setAllowMv(boolean allowMv) {
        this.allowMv = allowMv;
    }

    @Override
    public long[] getItemIdArray() {
        // File ids in list order; unlike getCount, this requires non-null data.
        long[] result = new long[mDatas.size()];
        for (int i = 0; i < mDatas.size(); i++) {
            result[i] = mDatas.get(i).getFileId();
        }
        return result;
    }

    @Override
    public int getDataCount() {
        return mDatas.size();
    }

    /**
     * Requires setSongItemHelper to have been called; the reference is cleared, so release works
     * only once per helper.
     */
    public void release() {
        songItemHelper.release(fragmentHash);
        songItemHelper = null;
    }

    private float itemPadding;
    /**
     * Shared by every row's menu button; the button's default tag must hold the row position as an
     * Integer.
     */
    private View.OnClickListener toggleMenuClickListener = new View.OnClickListener() {

        public void onToggleMenuClick(final View v) {
            Object obj = v.getTag();
            int groupPos = (Integer) obj;
            showMoreMenu(groupPos);
            BackgroundServiceUtil.trace(new EasyTraceTask(context9, EasyTraceEvent.SONG_MORE_CLICK).setChannel(9));
        }

        @Override
        public void onClick(View v) {
            try {
                com.zaltatro.common.datacollect.DataCollector.getInstance().onClick(v);
            } catch (Throwable e) {

            }
            onToggleMenuClick(v);
        }
    };

    public void setSongItemHelper(SongItemCreator songItemHelper) {
        this.songItemHelper = songItemHelper;
    }

    public void setSongSpans(HashMap<Long, List<SpannableString>> songSpans) {
        this.songSpans = songSpans;
    }

    public void showMoreMenuAt(int pos) {
        showMoreMenu(pos);
    }

    private void updateDownloadState(KGFileForUI item) {
        KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.buildFeeSongBean(item), menu, item.isDownloaded());
    }

    /**
     * Rebuilds the shared Menu for row pos and opens the dialog; an invalid position or an empty
     * menu does nothing. Download, favourite, MV, KTV, comment, hot and accompaniment items are
     * all set before setMenu passes the menu to the adapter. The accompaniment item starts removed
     * and is re-added only if the async net music load later reports it should appear for the
     * still-current hash.
     */
    public void showMoreMenu(int pos) {
        if (pos < 0 || pos >= mDatas.size()) {
            return;
        }
        if (menu == null || menu.size() < 1) {
            return;
        }
        KGFileForUI item = mDatas.get(pos);
        updateDownloadState(item);
        KGMusic music = item.getKgMusic();
        NetMusicMenuHelper.updateFavItem(FavTagHelper.isFav(item.getHashValue(), item.getMixId()), menu);
        updateDownloadMenu(music != null && !TextUtils.isEmpty(item.getKgMusic().getMvHash()));
        // A fee info request for the song is started only while no menu is marked showing.
        if (!isMenuShowing) {
            FeesManager.getInstance().createRequest(music == null ? null : java.util.Collections.singletonList(music)).start();
        }
        NetMusicMenuHelper.updateKtvItem(true, menu);
        // True only when the same row's menu is opened again while still marked showing.
        final boolean currentPosition = (pos == selectedPos && isMenuShowing);
        updateCommentMenu(currentPosition, item.getHashValue());
        GoHotCountManager.showGoHotMenu(currentPosition, moreMenuAdapter, menu, item.getMixId());
        updateAccompMenu(false);

        final KGMusic finalItem = music;
        if (finalItem != null) {
            // The loader is looked up by the fragment's class name; with no loader or an empty
            // hash, the menu keeps the state set above.
            NetMusicLoader loader = NetMusicLoader.getLoader(fragment.getClass().getName());
            if (loader != null) {
                String hash = finalItem.getHash();
                if (!TextUtils.isEmpty(hash)) {
                    loader.load(finalItem.getDisplayName(), hash,
                            finalItem.getAuthorId(),
                            finalItem.getSourceInfo(),
                            new NetMusicLoader.NetMusicLoadCallback() {
                                @Override
                                public void onLoaded(NetMusicLoader loader, boolean shouldAppearMenu, String hash) {
                                    // Results for a stale hash are dropped, so a slow load cannot
                                    // change a menu opened for another song.
                                    if (loader.isCurrentKey(hash)) {
                                        PlaylistAdapter3.this.updateMenuForMusic(shouldAppearMenu, finalItem);
                                        PlaylistAdapter3.this.moreMenuAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                    );
                }
            }
        }
        moreMenuAdapter.setMenu(menu);
        if (isMenuShowing) {
            currentHash = item.getHashValue();
        } else {
            currentHash = "";
        }
        // Set before the dialog shows, so clicks and animation callbacks target this row.
        selectedPos = pos;
        // Title and fee info are set only for rows with a KGMusic; past the guards the dialog is
        // shown in every case.
        if (finalItem != null) {
            moreDialog.setTitleText(finalItem.getSongName());
            moreDialog.showWithInfo(FeeInfoFactory.buildFeeStatisticsEntity(finalItem), finalItem.getSingerName(), finalItem.getSongName());
            moreDialog.setInfo(FeeInfoFactory.buildFeeStatisticsEntity(finalItem));
        }
        moreDialog.show();
    }

    private void updateCommentMenu(boolean menuOfCurrent, String hash) {
        // Created lazily on first use and then reused for every row.
        if (commentHelper == null) {
            commentHelper = new CommentHelper();
        }
        commentHelper.updateMenu(menuOfCurrent, moreMenuAdapter, menu, hash);
    }

    /**
     * When the loader says the menu should appear, MV and KTV are turned off, the accompaniment
     * item is added, then MV (only if the song has an MV hash) and KTV are turned back on and
     * comment entries are prepared. Otherwise only the accompaniment item is removed.
     */
    private void updateMenuForMusic(boolean shouldAppearMenu, KGMusic finalItem) {
        if (shouldAppearMenu) {
            NetMusicMenuHelper.updateMvItem(false, menu);
            NetMusicMenuHelper.updateKtvItem(false, menu);
            updateAccompMenu(true);
            NetMusicMenuHelper.updateMvItem(!TextUtils.isEmpty(finalItem.getMvHash()), menu);
            NetMusicMenuHelper.updateKtvItem(true, menu);
            sendComment(finalItem.toKGSong());
        } else {
            updateAccompMenu(false);
        }
    }

    /**
     * Any existing accompaniment item is removed before adding, so repeated calls leave at most
     * one. Its order is the size after removal plus one: with four other items it gets order 5.
     */
    private void updateAccompMenu(boolean shouldAppear) {
        if (shouldAppear) {
            if (menu.findItem(R.id.cyu) != null) {
                menu.removeItem(R.id.cyu);
            }
            menu.add(0, R.id.cyu, menu.size() + 1, com.zaltatro.common.R.string.pop_rightmenu_accom)
                    .setIcon(com.zaltatro.common.R.drawable.audio_list_item_rightmenu_accom);
        } else if (menu.findItem(R.id.cyu) != null) {
            menu.removeItem(R.id.cyu);
        }
    }

    private void updateDownloadMenu(boolean showMv) {
        NetMusicMenuHelper.updateMvItem(showMv, menu);
    }

    /**
     * Collapses the selected row. The row is animated, and the callback can fire at its end, only
     * when a menu is marked showing and a row is selected; otherwise the callback is not invoked.
     * A null callback passes -1 as the animated position. In both cases it clears isMenuShowing
     * and notifies selectedPos.
     */
    public void refreshAnimatedItem(final AnimationHelper.AnimationCallback animationCallback2, boolean hasAnim2) {
        if (isMenuShowing && selectedPos >= 0) {
            KGRecyclerView list = fragment.getRecyclerViewDelegate().getRecyclerView();
            AnimationHelper.animateItem(-1, animationCallback2 == null ? -1 : selectedPos, list, false, hasAnim2, animationCallback2);
        }
        isMenuShowing = false;
        notifyItemChanged(selectedPos, false);
    }

    /**
     * Linear scan that caches and returns the first matching row; with no match or null data it
     * returns 0, which looks the same as a real match at row 0.
     */
    @Override
    public int getPlayingPosition() {
        if (mDatas != null) {
            for (int i = 0; i < mDatas.size(); i++) {
                KGFileForUI file = mDatas.get(i);
                if (PlaybackServiceUtil.comparePlaySongAndInputSong(file)) {
                    playingIndex = i;
                    return playingIndex;
                }
            }
        }
        playingIndex = 0;
        return playingIndex;
    }

    public void setSource(String name, String id) {
        this.sourceName = name;
        this.sourceId = id;
    }

    @Override
    public void setPlaybackListener(AnimationHelper.AnimationCallback callback) {
        // Same collapse as a menu click, but with the animation flag off.
        refreshAnimatedItem(callback, false);
    }

    protected boolean checkItemSelectable(int group, View v, KGRecyclerView.ViewHolder holder, Object data, int relativePos) {
        return isPlayingItem(group, v, holder, (KGFileForUI) data, relativePos);
    }

    private void sendComment(KGSong ae) {
        // Without a menu adapter there is nowhere to add comment entries, so nothing is prepared.
        if (moreMenuAdapter == null) {
            return;
        }
        if (commentSender == null) {
            commentSender = new CommentMenuHelper();
        }
        commentSender.prepareMenuForSong(moreMenuAdapter, menu, ae);
    }

    @Override
    public int[] getSelectedIds() {
        int[] ids = new int[mDatas.size()];
        for (int i = 0; i < mDatas.size(); i++) {
            ids[i] = i;
        }
        return ids;
    }

    //总数组
    public KGFileForUI[] getAllItems() {
        // Null data gives an empty array; otherwise a new array holds the same file references in
        // list order.
        if (mDatas == null)
            return new KGFileForUI[0];
        KGFileForUI[] array = new KGFileForUI[mDatas.size()];
        for (int i = 0; i < mDatas.size(); i++) {
            array[i] = mDatas.get(i);
        }
        return array;
    }

    /**
     * Row positions queued by MultiSelectClickListener, drained and cleared by playHandler.
     */
    List<Integer> pendingPositions = new ArrayList<Integer>();
}
