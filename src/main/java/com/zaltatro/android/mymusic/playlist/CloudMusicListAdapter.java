package com.zaltatro.android.mymusic.playlist;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.widget.songItem.SongItemCreator;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.framework.database.PlaylistSongDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of a self-built (cloud) playlist's page: its songs, then the label songs appended
 * below them, with the page's modes (edit, sort, search, letter bar) and the playing mark.
 */
public class CloudMusicListAdapter extends BaseAdapter implements com.zaltatro.android.mymusic.FeedContract {

    /** Told when a row asks the list to move on (its menu opened near the bottom) or come back. */
    public interface AdapterListener {
        void onScrolled();

        void onReset();
    }

    public interface OnCountChangedListener {
        void onCountChanged();
    }

    public interface OnSlideListener {
        void onSlide();
    }

    private final DelegateFragment fragment;
    private final List<KGMusicForUI> datas = new ArrayList<>();
    private final List<KGMusicForUI> extraDatas = new ArrayList<>();
    private final List<KGMusicForUI> cachedList = new ArrayList<>();
    private final List<KGMusicForUI> recommendSongs = new ArrayList<>();
    private final List<KGMusicForUI> playingSongs = new ArrayList<>();
    private final View.OnClickListener songClickListener;
    private final View.OnClickListener iconClickListener;
    private final View.OnLongClickListener songLongClickListener;
    private final Menu rowMenu;
    private final Menu normalMenu;
    private final Menu editMenu;
    private final int listType;
    private final FavTagHelper.FavTagInfo favTagInfo;
    private final String playlistName;
    private View.OnClickListener itemClickListener;
    private AdapterListener adapterListener;
    private OnCountChangedListener countChangedListener;
    private OnSlideListener slideListener;
    private HashMap<Long, List<SpannableString>> highlightMap;
    private SongItemCreator factoryManager;
    private View headerView;
    private String sourcePath;
    private String statisticsPath;
    private int sourceType;
    private int playlistId;
    private int sortType;
    private int sortMode;
    private int totalCount;
    private int menuPosition = -1;
    private boolean favoriteList;
    private boolean playlistEditable;
    private boolean defaultList;
    private boolean showDivider = true;
    private boolean showSongTags;
    private boolean showFeeTip;
    private boolean editMode;
    private boolean searchMode;
    private boolean letterBarShown;
    private boolean loadingMore;
    private boolean recommendLoaded;

    public CloudMusicListAdapter(DelegateFragment fragment, List<KGMusicForUI> songs,
            View.OnClickListener songClickListener, View.OnClickListener iconClickListener,
            View.OnLongClickListener songLongClickListener, Menu rowMenu, Menu normalMenu, Menu editMenu,
            int listType, FavTagHelper.FavTagInfo favTagInfo, String playlistName) {
        this.fragment = fragment;
        if (songs != null) {
            datas.addAll(songs);
        }
        this.songClickListener = songClickListener;
        this.iconClickListener = iconClickListener;
        this.songLongClickListener = songLongClickListener;
        this.rowMenu = rowMenu;
        this.normalMenu = normalMenu;
        this.editMenu = editMenu;
        this.listType = listType;
        this.favTagInfo = favTagInfo;
        this.playlistName = playlistName;
    }

    // ---- the rows ----

    @Override
    public int getCount() {
        return datas.size() + extraDatas.size();
    }

    @Override
    public KGMusicForUI getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The song of the row, the label songs counted after the playlist's own; null past the end. */
    public KGMusicForUI getItemAt(int position) {
        if (position < 0) {
            return null;
        }
        if (position < datas.size()) {
            return datas.get(position);
        }
        int extra = position - datas.size();
        return extra < extraDatas.size() ? extraDatas.get(extra) : null;
    }

    public KGMusicForUI getSong(int position) {
        return getItemAt(position);
    }

    public KGMusicForUI getMusicAt(int position) {
        return getItemAt(position);
    }

    public KGMusicForUI getMusicItem(int position) {
        return getItemAt(position);
    }

    /** The playlist's own songs (the label songs left out). */
    public List<KGMusicForUI> getDatas() {
        return datas;
    }

    public List<KGMusicForUI> getAllSongs() {
        List<KGMusicForUI> all = new ArrayList<>(datas);
        all.addAll(extraDatas);
        return all;
    }

    public List<KGMusicForUI> getMusicList() {
        return datas;
    }

    public List<KGMusicForUI> getSongList() {
        return datas;
    }

    public List<KGMusic> getMusics() {
        return new ArrayList<KGMusic>(datas);
    }

    /** The songs as they were before the last setData, e.g. before a search narrowed them. */
    public List<KGMusicForUI> getCachedList() {
        return cachedList;
    }

    public KGMusicForUI[] getSongArray() {
        return datas.toArray(new KGMusicForUI[0]);
    }

    public KGMusicForUI[] getMusicArray() {
        return getSongArray();
    }

    public int getDataCount() {
        return datas.size();
    }

    public int getSongCount() {
        return datas.size();
    }

    public int getTotalCount() {
        return Math.max(totalCount, datas.size());
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /** Where the song of the row stands in the list that plays: the playlist's own songs. */
    public int getPlayIndex(int position) {
        return Math.max(0, Math.min(position, datas.size() - 1));
    }

    public void setData(List<KGMusicForUI> songs) {
        cachedList.clear();
        cachedList.addAll(datas);
        datas.clear();
        if (songs != null) {
            datas.addAll(songs);
        }
        onCountChanged();
    }

    public void setDatas(List<KGMusicForUI> songs) {
        extraDatas.clear();
        appendDatas(songs);
    }

    public void appendDatas(List<KGMusicForUI> songs) {
        if (songs != null) {
            extraDatas.addAll(songs);
        }
        onCountChanged();
    }

    /** The label songs shown below the playlist's own. */
    public List<KGMusicForUI> getExtraDatas() {
        return extraDatas;
    }

    public void clearData() {
        datas.clear();
        extraDatas.clear();
        onCountChanged();
    }

    /** Puts the given songs in place of those with the same playlist-song id. */
    public void updateItems(List<KGMusicForUI> songs) {
        if (songs == null) {
            return;
        }
        for (KGMusicForUI song : songs) {
            for (int i = 0; i < datas.size(); i++) {
                KGMusicForUI old = datas.get(i);
                if (old.getPlaylistSongId() == song.getPlaylistSongId() && TextUtils.equals(old.getHash(), song.getHash())) {
                    datas.set(i, song);
                    break;
                }
            }
        }
    }

    public void removeAt(int position) {
        if (position >= 0 && position < datas.size()) {
            datas.remove(position);
            onCountChanged();
        }
    }

    public void insert(KGMusicForUI song, int position) {
        if (song == null) {
            return;
        }
        datas.add(Math.max(0, Math.min(position, datas.size())), song);
        onCountChanged();
    }

    /** Reads the playlist's songs from the database in their stored order. */
    public void loadSongs(int playlistId) {
        this.playlistId = playlistId;
        List<KGMusicForUI> songs = new ArrayList<>();
        for (CloudMusicItem item : PlaylistSongDao.getPlaylistSongs(playlistId, sourcePath)) {
            if (item.getMusic() != null) {
                songs.add(new KGMusicForUI(item.getMusic()));
            }
        }
        setData(songs);
        notifyDataSetChanged();
    }

    public boolean isEmptyMode() {
        return datas.isEmpty() && extraDatas.isEmpty();
    }

    // ---- recommendations under the list ----

    public boolean isRecommendLoaded() {
        return recommendLoaded;
    }

    public List<KGMusicForUI> getRecommendSongs() {
        return recommendSongs;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    // ---- playing mark ----

    /** The songs marked as playing. */
    public List<KGMusicForUI> getPlayingSongs() {
        return playingSongs;
    }

    /** Row of the first song marked as playing, -1 if none. */
    public int getPlayingPosition() {
        for (int i = 0; i < datas.size(); i++) {
            if (playingSongs.contains(datas.get(i))) {
                return i;
            }
        }
        return -1;
    }

    // ---- the playing state that the page's sync controller drives ----

    private AnimationHelper.AnimationCallback playbackListener;
    private String fxPlayingFrom;

    @Override
    public void setPlaybackListener(AnimationHelper.AnimationCallback listener) {
        this.playbackListener = listener;
    }

    /** The rows the user has picked in edit mode. */
    @Override
    public int[] getSelectedIds() {
        return com.zaltatro.android.app.process.EnvManager.getSelectedPositions();
    }

    /** The songs with the hash (case aside) become the ones marked as playing. */
    @Override
    public void setCurrentHashValue(String hash) {
        playingSongs.clear();
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        for (KGMusicForUI song : datas) {
            if (hash.equalsIgnoreCase(song.getHash())) {
                playingSongs.add(song);
            }
        }
    }

    /** Adds the songs with the song id to the ones marked as playing. */
    @Override
    public void setPlayingId(long playingId) {
        if (playingId <= 0L) {
            return;
        }
        for (KGMusicForUI song : datas) {
            if (song.getSongId() == playingId && !playingSongs.contains(song)) {
                playingSongs.add(song);
            }
        }
    }

    @Override
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /** Where the live show that is playing was started from, as the rows' live mark shows it. */
    @Override
    public void setFxPlayingFrom(String playingFrom) {
        this.fxPlayingFrom = playingFrom;
    }

    @Override
    public void onRelease() {
        release();
    }

    /** The song with the hash stopped: its playing mark goes. */
    public void onPlayStopped(String hash) {
        for (int i = playingSongs.size() - 1; i >= 0; i--) {
            String songHash = playingSongs.get(i).getHash();
            if (TextUtils.equals(songHash, hash) || (songHash != null && songHash.equalsIgnoreCase(hash))) {
                playingSongs.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    /** Singers' avatars changed: the rows draw again. */
    public void refreshAvatars() {
        notifyDataSetChanged();
    }

    /** The download state of the playlist's songs changed. */
    public void notifyDownloadStateChanged(int playlistId) {
        if (playlistId == this.playlistId || this.playlistId <= 0) {
            notifyDataSetChanged();
        }
    }

    // ---- row menu and editing ----

    /** Opens the row's menu, or closes it if it is the open one. */
    public void toggleItemMenu(int position) {
        menuPosition = menuPosition == position ? -1 : position;
        if (adapterListener != null) {
            if (menuPosition >= 0 && menuPosition >= getCount() - 2) {
                adapterListener.onScrolled();
            } else if (menuPosition < 0) {
                adapterListener.onReset();
            }
        }
        notifyDataSetChanged();
    }

    /** Whether a row's menu is open. */
    public boolean isEditing() {
        return menuPosition >= 0;
    }

    /** Closes the open row menu (animated or not: rows here close at once), then calls back. */
    public void closeEditing(AnimationHelper.AnimationCallback callback, boolean animate) {
        closeEditing(callback);
    }

    /** Closes the open row menu, then calls back. */
    public void closeEditing(AnimationHelper.AnimationCallback callback) {
        menuPosition = -1;
        notifyDataSetChanged();
        if (callback != null) {
            callback.onAnimationEnd(null);
        }
    }

    /** Marks the given songs (null: none) as playing, clearing the others first when asked. */
    public void updateSelection(List<KGMusicForUI> songs, boolean clearOthers) {
        if (clearOthers) {
            playingSongs.clear();
        }
        if (songs != null) {
            playingSongs.addAll(songs);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /** Whether the rows are being reordered by hand (edit mode). */
    public boolean isSortMode() {
        return editMode;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setLetterBarShown(boolean shown) {
        letterBarShown = shown;
    }

    public boolean isLetterBarShown() {
        return letterBarShown;
    }

    public void setHighlightMap(HashMap<Long, List<SpannableString>> highlightMap) {
        this.highlightMap = highlightMap;
    }

    // ---- settings ----

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setStatisticsPath(String statisticsPath) {
        this.statisticsPath = statisticsPath;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setAdapterListener(AdapterListener listener) {
        adapterListener = listener;
    }

    public void setOnCountChangedListener(OnCountChangedListener listener) {
        countChangedListener = listener;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setFavoriteList(boolean favoriteList) {
        this.favoriteList = favoriteList;
    }

    public void setPlaylistEditable(boolean editable) {
        playlistEditable = editable;
    }

    public void setDefaultList(boolean defaultList) {
        this.defaultList = defaultList;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public void setShowSongTags(boolean show) {
        showSongTags = show;
    }

    public void setShowFeeTip(boolean show) {
        showFeeTip = show;
    }

    public void setFactoryManager(SongItemCreator factoryManager) {
        this.factoryManager = factoryManager;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /** Lets go of the page's listeners and songs. */
    public void release() {
        adapterListener = null;
        countChangedListener = null;
        slideListener = null;
        playingSongs.clear();
    }

    private void onCountChanged() {
        if (countChangedListener != null) {
            countChangedListener.onCountChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        KGMusicForUI song = getItemAt(position);
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        TextView subtitle = (TextView) view.findViewById(android.R.id.text2);
        List<SpannableString> highlight = highlightMap == null || song == null ? null : highlightMap.get(song.getMixId());
        if (highlight != null && !highlight.isEmpty()) {
            title.setText(highlight.get(0));
            subtitle.setText(highlight.size() > 1 ? highlight.get(1) : song.getSingerName());
        } else {
            title.setText(song == null ? "" : song.getSongName());
            subtitle.setText(song == null ? "" : song.getSingerName());
        }
        view.setSelected(song != null && playingSongs.contains(song));
        view.setTag(song);
        view.setOnClickListener(itemClickListener != null ? itemClickListener : songClickListener);
        view.setOnLongClickListener(editMode ? null : songLongClickListener);
        return view;
    }
}
