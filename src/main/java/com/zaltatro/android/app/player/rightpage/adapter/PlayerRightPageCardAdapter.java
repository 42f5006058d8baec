/*
 * Drives the player's right page, where each header item in the list becomes one of ten card view
 * types, chosen by matching the header's name string. Each view type has one holder, created
 * lazily in onMakeViewHolder and cached in a field; every later request for that type returns the
 * same object. The set* methods store a card's list and position and push them into that holder if
 * it exists. If the holder does not exist yet, they ask the callback to set the cards up, and
 * onMakeViewHolder then feeds in the stored data. The single RecommendItem from obtainSongInfo is
 * shared with the program and similar-radio cards and is used to filter the album list. clearAll
 * and refreshByType reset this per-card state.
 */
package com.zaltatro.android.app.player.rightpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.common.entity.SongDetail;
import com.zaltatro.android.app.player.domain.rec.RecommendDomain;
import com.zaltatro.android.app.player.rightpage.RightPageCards;
import com.zaltatro.android.app.player.rightpage.RightPageContract;
import com.zaltatro.android.app.player.rightpage.card.AlbumContentPage;
import com.zaltatro.android.app.player.rightpage.card.CardRefreshable;
import com.zaltatro.android.app.player.rightpage.card.OpusCard;
import com.zaltatro.android.app.player.rightpage.card.RelatedBaseHolder;
import com.zaltatro.android.app.player.rightpage.card.RelatedChuanSvCard;
import com.zaltatro.android.app.player.rightpage.card.RelatedKtvHolder;
import com.zaltatro.android.app.player.rightpage.card.RelatedListenerHolder;
import com.zaltatro.android.app.player.rightpage.card.RelatedMusicCard;
import com.zaltatro.android.app.player.rightpage.card.RightPageRecommendHolder;
import com.zaltatro.android.app.player.rightpage.card.SimilarAlbumsPage;
import com.zaltatro.android.app.player.rightpage.card.SingerAlbumCard;
import com.zaltatro.android.app.player.rightpage.card.SingerProgramCard;
import com.zaltatro.android.app.player.rightpage.entity.RecommendItem;
import com.zaltatro.android.app.player.rightpage.entity.RelatedChuanSvEntity;
import com.zaltatro.android.app.player.rightpage.entity.RelatedKtvEntity;
import com.zaltatro.android.app.player.rightpage.entity.RelatedListenerEntity;
import com.zaltatro.android.app.player.rightpage.entity.RelatedMusicEntity;
import com.zaltatro.android.audiobook.SimilarDataItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 推荐列表 Adapter
 */
public class PlayerRightPageCardAdapter extends AbstractKGRecyclerAdapter<RightPageCards.RecommendHeader> implements RecommendListener {
    /** 歌曲信息 */
    private final int TYPE_SONG_INFO = 0;
    /** 其他版本 */
    private final int TYPE_OTHER_VERSION = 1;
    /** 热门专辑 */
    private final int TYPE_HOT_ALBUM = 2;
    /** 相关MV */
    private final int TYPE_MV = 3;
    /** 相关短视频 */
    private final int TYPE_SHORT_VIDEO = 4;
    /** 相关K歌作品 */
    private final int TYPE_KTV = 5;
    /** 正在听的人 */
    private final int TYPE_LISTENER = 6;
    /** 主播其他电台 */
    private final int TYPE_ANCHOR_RADIO = 7;
    /** 相似电台 */
    private final int TYPE_SIMILAR_RADIO = 8;
    /** 相关音乐故事  */
    private final int TYPE_STORY = 9;
    private LayoutInflater inflater;
    private Context context;
    /**
     * setupCards is called on this whenever data arrives for a card whose holder has not been
     * created yet.
     */
    private RightPageContract.RightPageView callback;

    /** 相似电台 */
    private List<SimilarDataItem> radioList;
    /**
     * Each xxxPosition is stored next to its list so that a holder created later in
     * onMakeViewHolder gets the same position as an earlier setter call; the clear methods reset
     * it to 0.
     */
    private int radioPosition;
    /** 主播其他电台列表 */
    private List<SingerProgram> programList;
    private int programPosition;
    /** 相关K歌作品列表  */
    private List<RelatedKtvEntity.DataBean.RecommendOpusListBean> kSongList;
    private int kSongPosition;
    /** 相关MV  */
    private ArrayList<RelatedChuanSvEntity.DataBean> mvList;
    private int mvPosition;
    /** 正在听的人  */
    private List<RelatedListenerEntity.DataBean.UserListBean> listenerList;
    private int listenerPosition;

    /**
     * obtainSongInfo adds an element only when this list is empty, so it holds one RecommendItem
     * at most; the song info holder is always given position 1.
     */
    private ArrayList<RecommendItem> songInfoList;
    private ArrayList<SingerAlbum> albumList;
    private int albumPosition;
    private ArrayList<RelatedMusicEntity> versionList;
    private int versionPosition;

    /** 相关短视频 */
    private List<OpusInfo> shortVideoList;

    private int shortVideoPosition;

    /** 相关音乐故事列表  */
    private List<AlbumContentEntity> storyList;
    private int storyPosition;

    /**
     * One cached holder per view type, null until onMakeViewHolder first creates it and never
     * reassigned after that; each is cast to KGRecyclerView.ViewHolder when returned, so every
     * card class used here must be both types.
     */
    private CardRefreshable songInfoAdapter;
    private CardRefreshable versionAdapter;
    private CardRefreshable albumAdapter;
    private CardRefreshable kSongAdapter;
    private CardRefreshable listenerAdapter;
    private CardRefreshable mvAdapter;
    private CardRefreshable radioAdapter;
    private CardRefreshable programAdapter;
    private CardRefreshable shortVideoAdapter;
    private CardRefreshable storyAdapter;

    public PlayerRightPageCardAdapter(Context context, RightPageContract.RightPageView callback) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        if (DebugLog.isDebug)
            DebugLog.log("PlayerRightPageCardAdapter", "onMakeViewHolder: type=" + viewType);
        View itemView = null;
        // The song info card inflates its own layout below, so the shared card layout is inflated
        // only for the other types.
        if (viewType != TYPE_SONG_INFO)
            itemView = inflater.inflate(R.layout.b1k, parent, false);

        switch (viewType) {
            case TYPE_SONG_INFO:
                // The holder is built once; later calls for this type return the same instance
                // with the current song info pushed in again.
                if (songInfoAdapter == null) {
                    View songInfoItem = inflater.inflate(R.layout.b1l, parent, false);
                    songInfoAdapter = new RightPageRecommendHolder(songInfoItem, context, this);
                }
                if (songInfoList != null)
                    songInfoAdapter.setItems(songInfoList, 1);
                return (KGRecyclerView.ViewHolder) songInfoAdapter;

            case TYPE_OTHER_VERSION:
                if (versionAdapter == null)
                    versionAdapter = new RelatedMusicCard(itemView, context, this);
                if (versionList != null)
                    versionAdapter.setItems(versionList, versionPosition);
                return (KGRecyclerView.ViewHolder) versionAdapter;

            case TYPE_HOT_ALBUM:
                if (albumAdapter == null)
                    albumAdapter = new SingerAlbumCard(itemView, context, this);
                if (albumList != null)
                    albumAdapter.setItems(albumList, albumPosition);
                return (KGRecyclerView.ViewHolder) albumAdapter;

            case TYPE_MV:
                if (mvAdapter == null)
                    mvAdapter = new RelatedChuanSvCard(itemView, context, this);
                if (mvList != null)
                    mvAdapter.setItems(mvList, mvPosition);
                return (KGRecyclerView.ViewHolder) mvAdapter;

            case TYPE_SHORT_VIDEO:
                if (shortVideoAdapter == null)
                    shortVideoAdapter = new OpusCard(itemView, context, this);
                if (shortVideoList != null)
                    shortVideoAdapter.setItems(shortVideoList, shortVideoPosition);
                return (KGRecyclerView.ViewHolder) shortVideoAdapter;

            case TYPE_KTV:
                if (kSongAdapter == null)
                    kSongAdapter = new RelatedKtvHolder(itemView, context, this);
                if (kSongList != null)
                    kSongAdapter.setItems(kSongList, kSongPosition);
                return (KGRecyclerView.ViewHolder) kSongAdapter;

            case TYPE_LISTENER:
                if (listenerAdapter == null)
                    listenerAdapter = new RelatedListenerHolder(itemView, context, this);
                if (listenerList != null)
                    listenerAdapter.setItems(listenerList, listenerPosition);
                return (KGRecyclerView.ViewHolder) listenerAdapter;

            case TYPE_ANCHOR_RADIO:
                if (programAdapter == null)
                    programAdapter = new SingerProgramCard(itemView, context, obtainSongInfo());
                if (programList != null)
                    programAdapter.setItems(programList, programPosition);
                return (KGRecyclerView.ViewHolder) programAdapter;

            case TYPE_SIMILAR_RADIO:
                if (radioAdapter == null)
                    radioAdapter = new SimilarAlbumsPage(itemView, context, obtainSongInfo());
                if (radioList != null)
                    radioAdapter.setItems(radioList, radioPosition);
                return (KGRecyclerView.ViewHolder) radioAdapter;
            case TYPE_STORY:
                if (storyAdapter == null) {
                    storyAdapter = new AlbumContentPage(itemView, context, this);
                }
                if (storyList != null) {
                    storyAdapter.setItems(storyList, storyPosition);
                }
                return (KGRecyclerView.ViewHolder) storyAdapter;
            default:
                // An unrecognised type, such as the -1 from getItemType, yields a null holder.
                return null;
        }
    }

    /**
     * Only RelatedBaseHolder and RightPageRecommendHolder instances get the header for this
     * position; a holder of neither class is left unbound here.
     */
    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (DebugLog.isDebug) DebugLog.log("PlayerRightPageCardAdapter", "onBoundViewHolder: pos=" + position);
        if (holder instanceof RelatedBaseHolder) {
            ((RelatedBaseHolder) holder).bindHeader(getItem(position), position);
        } else if (holder instanceof RightPageRecommendHolder) {
            ((RightPageRecommendHolder) holder).bindHeader(getItem(position), position);
        }
    }

    /**
     * Maps the header's name to a view type by exact string match. A name that matches no case is
     * reported through AppUtils.reportError and gives -1, which onMakeViewHolder turns into a null
     * holder.
     */
    @Override
    public int getItemType(int position) {
        String itemName = getItem(position).name;
        // A switch on a String throws NullPointerException when name is null.
        switch (itemName) {
            case "\u6b4c\u66f2\u4fe1\u606f": return TYPE_SONG_INFO;
            case "\u5176\u4ed6\u7248\u672c":  return TYPE_OTHER_VERSION;
            case "\u5305\u542b\u8fd9\u9996\u6b4c\u66f2\u7684\u70ed\u95e8\u4e13\u8f91":  return TYPE_HOT_ALBUM;
            case "\u76f8\u5173\u7ad6\u5c4fMV\u89c6\u9891":  return TYPE_MV;
            case "\u76f8\u5173\u97f3\u4e50\u77ed\u89c6\u9891":  return TYPE_SHORT_VIDEO;
            case "\u76f8\u5173K\u6b4c\u4f5c\u54c1":  return TYPE_KTV;
            case "\u6b63\u5728\u542c\u8fd9\u9996\u6b4c\u7684\u4eba":  return TYPE_LISTENER;
            case "\u4e3b\u64ad\u5176\u4ed6\u7535\u53f0":  return TYPE_ANCHOR_RADIO;
            case "\u76f8\u4f3c\u7535\u53f0":  return TYPE_SIMILAR_RADIO;
            case "\u76f8\u5173\u97f3\u4e50\u6545\u4e8b":  return TYPE_STORY;
            default:
                AppUtils.reportError("PlayerRightPageCardAdapter viewType is invalid  itemName=" + itemName, false);
                return -1;
        }
    }

    /**
     * 按卡片名称清空对应卡片的数据
     */
    public void refreshByType(String itemName) {
        // Uses the same name strings as getItemType and only clears the matching card's data and
        // holder; a name with no matching case changes nothing.
        switch (itemName) {
            case "\u76f8\u5173\u7ad6\u5c4fMV\u89c6\u9891":
                clearMvs();
                break;
            case "\u76f8\u5173\u97f3\u4e50\u77ed\u89c6\u9891":
                clearShortVideos();
                break;
            case "\u76f8\u5173K\u6b4c\u4f5c\u54c1":
                clearKSongs();
                break;
            case "\u6b63\u5728\u542c\u8fd9\u9996\u6b4c\u7684\u4eba":
                clearListeners();
                break;
            case "\u6b4c\u66f2\u4fe1\u606f":
                clearSongInfo();
                break;
            case "\u5305\u542b\u8fd9\u9996\u6b4c\u66f2\u7684\u70ed\u95e8\u4e13\u8f91":
                clearAlbums();
                break;
            case "\u5176\u4ed6\u7248\u672c":
                clearVersions();
                break;
            case "\u4e3b\u64ad\u5176\u4ed6\u7535\u53f0":
                clearPrograms();
                break;
            case "\u76f8\u4f3c\u7535\u53f0":
                clearRadios();
                break;
            case "\u76f8\u5173\u97f3\u4e50\u6545\u4e8b":
                clearStories();
                break;
        }
    }

    /**
     * Builds at most two version entries, preferring standard[0] and then low[0]. For example,
     * standard [a, b] with low [c] gives [a, c]; with low empty it gives [a, b]; standard empty
     * with low [c, d] gives [c, d]. Entries from low are built with true.
     */
    public void setVersions(List<KGMusic> standard, List<KGMusic> low, int position) {
        // The existing list instance is cleared and refilled rather than replaced.
        if (versionList == null)
            versionList = new ArrayList<>();
        else
            versionList.clear();

        if (standard != null && standard.size() > 0) {
            versionList.add(new RelatedMusicEntity(standard.get(0), false));
            if (low != null && low.size() > 0)
                versionList.add(new RelatedMusicEntity(low.get(0), true));
            else if (standard.size() > 1)
                versionList.add(new RelatedMusicEntity(standard.get(1), false));
        } else if (low != null && low.size() > 0) {
            versionList.add(new RelatedMusicEntity(low.get(0), true));
            if (standard != null && standard.size() > 0)
                versionList.add(new RelatedMusicEntity(standard.get(0), false));
            else if (low.size() > 1)
                versionList.add(new RelatedMusicEntity(low.get(1), true));
        }
        versionPosition = position;
        // A RelatedMusicCard also receives the full input lists, not just the one or two entries
        // picked above.
        if (versionAdapter instanceof RelatedMusicCard)
            ((RelatedMusicCard) versionAdapter).setMusicLists(standard, low);
        if (versionAdapter != null)
            versionAdapter.setItems(versionList, position);
        else
            callback.setupCards();
    }

    /**
     * Drops the current song's album from albums before storing it. It returns false when nothing
     * is left, for example when albums holds only that album. In that case albumList keeps its
     * previous reference and the holder is given the empty or null input.
     */
    public boolean setAlbums(ArrayList<SingerAlbum> albums, int position) {
        // This removes from the caller's list in place.
        removeCurrentAlbum(albums);
        if (albums == null || albums.size() == 0) {
            albumPosition = 0;
            if (albumAdapter != null) {
                albumAdapter.setItems(albums, 0);
            }
            return false;
        } else {
            // A zero or negative position leaves the stored albumPosition unchanged, but setItems
            // below still receives the raw position.
            if (position > 0)
                albumPosition = position;
            albumList = albums;
            if (albumAdapter != null)
                albumAdapter.setItems(albumList, position);
            else
                callback.setupCards();
            return true;
        }
    }

    public ArrayList<SingerAlbum> getAlbums() {
        return albumList;
    }

    /**
     * This setter and the ones after it keep the caller's list by reference, so a later clear
     * method calls clear() on that same list object.
     */
    public void setListeners(List<RelatedListenerEntity.DataBean.UserListBean> listeners, int position) {
        listenerList = listeners;
        listenerPosition = position;
        if (listenerAdapter != null)
            listenerAdapter.setItems(listenerList, position);
        else
            callback.setupCards();
    }

    public void setShortVideos(List<OpusInfo> shortVideos, int position) {
        shortVideoList = shortVideos;
        shortVideoPosition = position;
        if (shortVideoAdapter != null)
            shortVideoAdapter.setItems(shortVideoList, position);
        else
            callback.setupCards();
    }

    public void setStories(List<AlbumContentEntity> stories, int position) {
        storyList = stories;
        storyPosition = position;
        if(storyAdapter != null){
            storyAdapter.setItems(storyList, position);
        }else {
            callback.setupCards();
        }
    }

    public void setKSongs(List<RelatedKtvEntity.DataBean.RecommendOpusListBean> list, int path) {
        kSongList = list;
        kSongPosition = path;
        if (kSongAdapter != null)
            kSongAdapter.setItems(kSongList, path);
        else
            callback.setupCards();
    }

    public void setMvs(ArrayList<RelatedChuanSvEntity.DataBean> list, int path) {
        mvList = list;
        mvPosition = path;
        if (mvAdapter != null)
            mvAdapter.setItems(list, path);
        else
            callback.setupCards();
    }

    public void setPrograms(List<SingerProgram> list, int path) {
        programList = list;
        programPosition = path;
        if (programAdapter != null)
            programAdapter.setItems(programList, path);
        else
            callback.setupCards();
    }

    public void setRadios(List<SimilarDataItem> list, int path) {
        radioList = list;
        radioPosition = path;
        if (radioAdapter != null)
            radioAdapter.setItems(list, path);
        else
            callback.setupCards();
    }

    /**
     * Fills the shared song info item, refreshes its holder at position 1 and passes the item on
     * to the program and similar-radio cards. clearSongInfo empties songInfoList, after which
     * obtainSongInfo makes a new item, so passing it again keeps those cards on the current
     * object.
     */
    public void setSongInfo(RecommendDomain.ItemInfo itemInfo, RecommendDomain.RecommendAlbumInfo albumInfo, RecommendDomain.RecommendArtist artistInfo) {
        RecommendItem songInfo = obtainSongInfo();
        songInfo.itemInfo = itemInfo;
        songInfo.albumInfo = albumInfo;
        songInfo.artistInfo = artistInfo;
        if (songInfoAdapter != null) {
            songInfoAdapter.setItems(songInfoList, 1);
            // 把歌曲信息同步给主播其他电台卡片
            if (programAdapter != null)
                ((SingerProgramCard) programAdapter).setInfo(obtainSongInfo());
            // 把歌曲信息同步给相似电台卡片
            if (radioAdapter != null)
                ((SimilarAlbumsPage) radioAdapter).setEntity(obtainSongInfo());
        } else
            callback.setupCards();
    }

    /**
     * Only attaches the song detail to the shared item; the other song info fields are left as
     * they are.
     */
    public void setSongInfoExtra(SongDetail songDetail) {
        obtainSongInfo().songDetail = songDetail;
        if (songInfoAdapter != null)
            songInfoAdapter.setItems(songInfoList, 1);
        else
            callback.setupCards();
    }

    /**
     * 把当前歌曲所在的专辑从列表中移除
     */
    private void removeCurrentAlbum(List<SingerAlbum> albums) {
        if (albums == null || albums.size() == 0 || obtainSongInfo().albumInfo == null) {
            return;
        }
        Iterator<SingerAlbum> it = albums.iterator();
        while (it.hasNext()) {
            SingerAlbum bean = it.next();
            if (bean.getAlbumId() == obtainSongInfo().albumInfo.albumId) {
                it.remove();
                break;
            }
        }
    }

    /**
     * The header list is emptied and the view notified first, then each card's data is cleared;
     * the cached holders stay in place and are reused on the next setup.
     */
    public void clearAll() {
        clearData();
        notifyDataSetChanged();

        clearShortVideos();
        clearKSongs();
        clearListeners();
        clearMvs();
        clearVersions();
        clearAlbums();
        clearSongInfo();
        clearPrograms();
        clearRadios();
        clearStories();
    }

    /**
     * Unlike the other clear methods this resets no position, because the song info card always
     * uses 1; the next obtainSongInfo call creates a new item.
     */
    private void clearSongInfo() {
        if (songInfoList != null)
            songInfoList.clear();
        if (songInfoAdapter != null)
            songInfoAdapter.clear();
    }

    private void clearAlbums() {
        albumPosition = 0;
        if (albumList != null)
            albumList.clear();
        if (albumAdapter != null)
            albumAdapter.clear();
    }

    private void clearVersions() {
        versionPosition = 0;
        if (versionList != null)
            versionList.clear();
        if (versionAdapter != null)
            versionAdapter.clear();
    }

    private void clearMvs() {
        mvPosition = 0;
        if (mvList != null)
            mvList.clear();
        if (mvAdapter != null)
            mvAdapter.clear();
    }

    private void clearListeners() {
        listenerPosition = 0;
        if (listenerList != null)
            listenerList.clear();
        if (listenerAdapter != null)
            listenerAdapter.clear();
    }

    private void clearKSongs() {
        kSongPosition = 0;
        if (kSongList != null)
            kSongList.clear();
        if (kSongAdapter != null)
            kSongAdapter.clear();
    }

    private void clearStories() {
        storyPosition = 0;
        if (storyList != null) {
            storyList.clear();
        }
        if (storyAdapter != null) {
            storyAdapter.clear();
        }
    }

    private void clearShortVideos() {
        shortVideoPosition = 0;
        if (shortVideoList != null)
            shortVideoList.clear();
        if (shortVideoAdapter != null)
            shortVideoAdapter.clear();
    }

    private void clearPrograms() {
        programPosition = 0;
        if (programList != null)
            programList.clear();
        if (programAdapter != null)
            programAdapter.clear();
    }

    private void clearRadios() {
        radioPosition = 0;
        if (radioList != null)
            radioList.clear();
        if (radioAdapter != null)
            radioAdapter.clear();
    }

    /**
     * 取歌曲信息项，没有时先创建
     */
    private RecommendItem obtainSongInfo() {
        if (songInfoList == null)
            songInfoList = new ArrayList<>();
        if (songInfoList.size() == 0)
            songInfoList.add(new RecommendItem());
        return songInfoList.get(0);
    }

    /**
     * Resets the exposure flag on each created holder except the program and similar-radio cards;
     * the listener card also has its footer reset.
     */
    public void pauseAll() {
        if (mvAdapter != null) {
            mvAdapter.setExposureReported(false);
        }
        if (shortVideoAdapter != null) {
            shortVideoAdapter.setExposureReported(false);
        }
        if (kSongAdapter != null) {
            kSongAdapter.setExposureReported(false);
        }
        if (listenerAdapter != null) {
            listenerAdapter.setExposureReported(false);
            if (listenerAdapter instanceof RelatedListenerHolder)
                ((RelatedListenerHolder) listenerAdapter).resetFooter();
        }
        if (versionAdapter != null) {
            versionAdapter.setExposureReported(false);
        }
        if (songInfoAdapter != null) {
            songInfoAdapter.setExposureReported(false);
        }
        if (albumAdapter != null) {
            albumAdapter.setExposureReported(false);
        }
        if (storyAdapter != null) {
            storyAdapter.setExposureReported(false);
        }

    }
}
