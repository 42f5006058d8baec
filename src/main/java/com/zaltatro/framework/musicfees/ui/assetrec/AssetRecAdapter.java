/*
 * Binds a list of songs to recycler rows. Each row shows a disabled state for songs that need
 * payment or are unavailable without downloads, a download flag, and a favorite flag looked up in
 * a key map. The constructor passes the list to setData, which also merges favorite keys from
 * RecommendManager, and then finds the index of the song now playing. createSongViewHolder builds
 * each row and onBoundViewHolder fills it. Clicks on a row's download button, favorite view and
 * inset play icon are reported through an AssetRecListener. A play-icon click queues its row
 * position in pendingPositions, and refreshHandler empties that queue on message 1, after the
 * insert animation ends.
 */
package com.zaltatro.framework.musicfees.ui.assetrec;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.common.widget.MenuGridView;
import com.zaltatro.android.common.widget.TagClickListener;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.common.widget.songItem.SongItemView.SongItemHolder;
import com.zaltatro.android.mymusic.RecommendManager;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.entity.FileFavKey;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AssetRecAdapter extends AbstractKGRecyclerAdapter<KGMusicForUI> {

    Context context;
    private DelegateFragment fragment;
    private int fragmentHash;
    private LayoutInflater inflater;
    public int selectedPosition = -1;
    // 当前播放歌曲在列表中的位置
    private int playingPosition;
    private boolean hasLetter;
    public boolean isBatchMode = false;

    private boolean isDownloadAllowed = true; // 是否允许下载
    /**
     * An entry here replaces the downloaded/not-downloaded flag that onBoundViewHolder computes
     * from the song's own state; it is only checked for audio IDs greater than zero.
     */
    private HashMap<Long, Integer> songStateMap = new HashMap<Long, Integer>(); // audioId -> 下载状态

    /**
     * Keyed by (toId, hash), the same key that setFavorite writes and onBoundViewHolder reads; a
     * missing key is shown as not favorite.
     */
    private ConcurrentHashMap<FileFavKey, Boolean> favoriteMap = new ConcurrentHashMap<FileFavKey, Boolean>();
    public boolean isFavoriteChanged = false;


    /**
     * PlayIconClickListener adds row positions here and refreshHandler drains them on message 1;
     * positions that are out of range by then are skipped, and the list is cleared after every
     * drain.
     */
    List<Integer> pendingPositions = new ArrayList<Integer>();
    // 插播动画结束后，通知被插播的歌曲
    Handler refreshHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message code 1 is handled, and PlayIconCallback is its only sender; each song
            // still in range gets play source 1005 before it is reported.
            if (msg.what == 1) {
                for (Integer position : pendingPositions) {
                    if (position.intValue() >= 0 && position.intValue() < mDatas.size()) {
                        KGMusicForUI music = mDatas.get(position);
                        if (music != null) {
                            music.setPlaySource(1005);
                        }
                        // The listener is called even when the entry is null, so onSongAdded can
                        // receive null.
                        if (listener != null) {
                            listener.onSongAdded(music);
                        }
                    }
                }
                pendingPositions.clear();
            }
        }
    };
    private AssetRecListener listener;
    private CommentHelper menuDelegate = null;
    public LayoutInflater fragmentInflater;

    /**
     * One instance is shared by every row's favorite view; onBoundViewHolder tags the view with
     * its bound song, so onTagClick forwards that song along with the toggle state.
     */
    private TagClickListener favClickListener = new TagClickListener() {
        @Override
        public void onTagClick(View view, Object tag, boolean b) {
            if (listener != null) {
                listener.onFavoriteToggled(tag, b);
            }
        }

        public void handleClick(View v) {
            if (listener != null) {
                listener.onFavoriteClick(v);
            }
        }

        @Override
        public void onClick(View v) {
            // Any Throwable from click tracking is swallowed, so the listener callback below still
            // runs.
            try {
                DataCollector.getInstance().onViewClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }
    };
    // 最后一次绑定的歌曲位置
    private int lastPosition = -1;
    /**
     * One listener serves the play icons of all rows; it tells rows apart by the position stored
     * as a view tag.
     */
    private View.OnClickListener playIconClickListener = new PlayIconClickListener(this);

    @Override
    public int getCount() {
        // Returns 0 while mDatas is null, so the range checks in getSongAt and getItemId reject
        // every position.
        if (mDatas != null)
            return mDatas.size();
        else
            return 0;
    }


    /**
     * Callbacks for row actions. Each caller checks for a null listener first, so clicks are
     * dropped until setListener is called.
     */
    public interface AssetRecListener {
        void onFavoriteToggled(Object obj, boolean isFavorite);

        void onFavoriteClick(View v);

        void onSongAdded(KGMusicForUI obj);

        void onDownloadClick(KGMusicForUI obj);
    }

    public AssetRecAdapter(DelegateFragment fragment, List<KGMusicForUI> list) {
        fragmentHash = fragment.hashCode();
        inflater = fragment.getLayoutInflater();
        context = fragment.getActivity();
        this.fragment = fragment;
        // setData runs here so the favorite keys are merged at construction time; favoriteMap
        // already exists because field initializers run before the constructor body.
        setData(list);

        // playingPosition is 0 for a null or empty list or during network playback, and it also
        // stays 0 when no song matches.
        if (list == null || list.size() <= 0 || PlaybackServiceUtil.isNetPlay()) {
            playingPosition = 0;
        } else {
            // Stops at the first match; if items 2 and 5 both match the playing song,
            // playingPosition becomes 2.
            for (int i = 0, localSize = list.size(); i < localSize; i++) {
                if (PlaybackServiceUtil.comparePlaySongAndInputSong(list.get(i))) {
                    playingPosition = i;
                    break;
                }
            }
        }

        fragmentInflater = fragment.getLayoutInflater(null);
    }


    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int i) {
        return createSongViewHolder(viewGroup, i);
    }


    @Override
    public KGMusicForUI getItem(int position) {
        // Goes through getSongAt, so reading an item also stamps its list source.
        return getSongAt(position);
    }

    /**
     * 设置数据并同步收藏信息
     */
    @Override
    public void setData(List data) {
        super.setData(data);
        // putAll adds or overwrites keys but never removes any, so favorite entries from an
        // earlier list stay in the map.
        this.favoriteMap.putAll(RecommendManager.getInstance().getFavKeys());
    }

    public void setListener(AssetRecListener listener) {
        this.listener = listener;
    }

    /**
     * Triggers a full refresh so every bound row recomputes the download area's right margin (18dp
     * with letters, 0 without).
     */
    public void setHasLetter(boolean hasLetter) {
        if (DebugLog.isDebug) {
            DebugLog.debug("zhpu_rec", " has letter " + hasLetter);
        }
        this.hasLetter = hasLetter;
        notifyDataSetChanged();
    }

    /**
     * With isFavoriteChanged false, the maps are merged. An empty local map copies every incoming
     * value, including false ones. Otherwise only new keys are added, always as true, and existing
     * entries are left as they are. For example, local {A:true} with incoming {A:false, B:false}
     * becomes {A:true, B:true}. With isFavoriteChanged true, the local map is replaced by the
     * incoming one. The parameter hides the public field of the same name, which this method
     * leaves unchanged.
     */
    public void updateFavorites(ConcurrentHashMap<FileFavKey, Boolean> favoriteMap, boolean isFavoriteChanged) {
        if (!isFavoriteChanged) {
            if (this.favoriteMap.size() == 0) {
                this.favoriteMap.putAll(favoriteMap);
            }
            for (FileFavKey fileFavKey : favoriteMap.keySet()) {
                if (fileFavKey != null && !this.favoriteMap.containsKey(fileFavKey)) {
                    this.favoriteMap.put(fileFavKey, true);
                }
            }
        } else {
            this.favoriteMap.clear();
            this.favoriteMap.putAll(favoriteMap);
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the state under the song's (toId, hash) key; no refresh is requested here, so rows
     * show the change on their next bind.
     */
    public void setFavorite(boolean isAdd, KGMusicForUI song) {
        if (song == null) {
            return;
        }
        String hash = song.getHashValue();
        long to_id = song.getToId();
        FileFavKey fileFavKey = new FileFavKey(to_id, hash);
        if (DebugLog.isDebug) {
            DebugLog.debug("zhpu_ffa", "isAdd " + isAdd + ",hash: " + hash + ", name:" + song.getDisplayName());
        }
        if (isAdd) {
            this.favoriteMap.put(fileFavKey, true);
        } else {
            this.favoriteMap.put(fileFavKey, false);
        }
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder viewHolder, int i) {
        long start = System.currentTimeMillis();
        SongViewHolder holder = (SongViewHolder) viewHolder;
        SongItemHolder songItem = holder.getSongItem();
        // A null entry returns before any view is touched, so the holder keeps whatever it showed
        // for its previous song.
        final KGMusicForUI music = mDatas.get(i);
        if (music == null) {
            return;
        }
        songItem.songItem.setAudioSelectedPos(i);
        // A row needs payment only when all four hold: it is a fee song, it is not in the cloud,
        // its fee info does not make it playable, and it is neither local nor cached.
        boolean isNeedVip = MusicFeeUtils.isFeeSong(music.getFeeInfo()) && !MusicCloudManager.getInstance().isInCloud(music)
                && !MusicFeeUtils.isPlayable(music.getFeeInfo()) && !ScanUtil.isMusicLocalOrCached(music);
        boolean networkUnavailable = (!isDownloadAllowed) && (!ScanUtil.isMusicLocalOrCached(music));
        songItem.songItem.setDisableState(networkUnavailable, isNeedVip, false);

        /** 刷新下载状态IconFlag */
        boolean canDelete = DownloadStateUtils.isDownloaded(music.getDownloadState(), music.getCacheState());
        // 1 when the download or cache state counts as downloaded, else 0; an entry in
        // songStateMap for this audio ID takes precedence.
        int flag = canDelete ? 1 : 0;

        if (songStateMap != null && music.getAudioId() > 0) {
            if (songStateMap.containsKey(music.getAudioId())) {
                flag = songStateMap.get(music.getAudioId());
            }
        }


        songItem.songItem.updateDownloadFlag(false, true, null, flag);
        songItem.songItem.bind((Object) music, 11);

        songItem.songItem.getmFavView().setNotFavDrawableColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));


        // The lookup key is built from the same toId and hash that setFavorite uses; a missing
        // entry or a false entry both show as not favorite.
        Boolean isFav = favoriteMap.get(new FileFavKey(music.getToId(), music.getHashValue()));
        if (DebugLog.isDebug) {
            DebugLog.debug("zhpu_ffa", "isFav " + (isFav != null ? isFav.booleanValue() : false) + ", name:" + music.getDisplayName());
        }
        songItem.songItem.getmFavView().setHasFav(isFav != null ? isFav.booleanValue() : false);
        songItem.songItem.getmFavView().setTag(music);
        songItem.songItem.getmFavView().setClickWithTagListener(this.favClickListener);
        // The favorite view gets its state, tag and listener but is then hidden on every bind.
        songItem.songItem.getmFavView().setVisibility(View.GONE);


        // Padding and icon are reset on each bind because a recycled holder may still carry a
        // previous row's setup.
        songItem.songItem.getDownloadBtn().setPadding(DisplayUtils.dipToPx(context, 15.0F), 0, DisplayUtils.dipToPx(context, 15.0F), 0);
        songItem.songItem.getDownloadBtn().setImageResource(R.drawable.fk1);


        songItem.songItem.getmFavView().setVisibility(View.GONE);
        // A new listener is made on each bind so that it captures this row's song; a click reports
        // the song bound most recently, not the one the holder was created for.
        songItem.songItem.getDownloadBtn().setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                if (AssetRecAdapter.this.listener != null) {
                    AssetRecAdapter.this.listener.onDownloadClick(music);
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().onViewClick(view);
                } catch (Throwable e) {
                }
                handleClick(view);
            }
        });
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) songItem.songItem.getDownloadLayout().getLayoutParams();
        // The margin is recomputed on each bind so that a setHasLetter change also reaches holders
        // created before it.
        if (hasLetter) {
            if (DebugLog.isDebug) {
                DebugLog.debug("zhpu_rec", "local has letter ");
            }
            params.rightMargin = DisplayUtils.dipToPx(fragment.getContext(), 18.0F);
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debug("zhpu_rec", "local is null letter ");
            }
            params.rightMargin = DisplayUtils.dipToPx(fragment.getContext(), 0.0F);
        }
        songItem.songItem.getDownloadLayout().setLayoutParams(params);

        lastPosition = i;

        long passTime = System.currentTimeMillis() - start;
        DebugLog.info("burone6", "<<<< onBoundViewHolder end, position = " + i + ", cost = " + passTime);
    }

    /**
     * Positions outside [0, getCount()) give null. Each call on a non-null entry stamps list
     * source 10014 on that song before returning it.
     */
    public KGMusicForUI getSongAt(int position) {
        if ((position >= 0) && (position < getCount())) {
            if (mDatas.get(position) != null) {
                mDatas.get(position).setListSource(10014);
            }
            return mDatas.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        if ((position >= 0) && (position < getCount())) {
            return mDatas.get(position).getAudioId();
        } else {
            return -1L;
        }
    }


    public SongViewHolder createSongViewHolder(ViewGroup viewGroup, int realCount) {
        // The row is inflated without a parent, so SongViewHolder sets its layout params itself.
        SongItemHolder songItem = new SongItemHolder((ViewGroup) this.inflater.inflate(R.layout.a4r, null));
        return new SongViewHolder(songItem);
    }


    /**
     * Wraps a SongItemHolder and fills in its view references from the inflated row. It attaches
     * the shared play-icon listener once per holder and sets an initial download-area margin,
     * which onBoundViewHolder then refreshes on every bind.
     */
    class SongViewHolder extends KGRecyclerView.ViewHolder {
        private SongItemHolder songItem;

        public SongViewHolder(SongItemHolder songItem) {
            super(songItem.getRootView());
            this.songItem = songItem;
            songItem.songItem = (SongItem) songItem.getRootView().findViewById(R.id.fd);
            songItem.contentView = songItem.getRootView().findViewById(R.id.a5k);
            songItem.menuGrid = (MenuGridView) songItem.getRootView().findViewById(R.id.fq);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and content height,
            // because the inflated row has no params from a parent.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            this.songItem.songItem.getInsetPlayIcon().setOnClickListener(playIconClickListener);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.songItem.songItem.getDownloadLayout().getLayoutParams();
            if (hasLetter) {
                params.rightMargin = DisplayUtils.dipToPx(fragment.getContext(), 18.0F);
            } else {
                params.rightMargin = DisplayUtils.dipToPx(fragment.getContext(), 0.0F);
            }
            this.songItem.songItem.getDownloadLayout().setLayoutParams(params);
            itemView.findViewById(R.id.fh).setVisibility(View.GONE);
        }

        public SongItemHolder getSongItem() {
            return this.songItem;
        }
    }

    public int getDataSize() {
        // Unlike getCount, this does not guard against a null mDatas.
        return mDatas.size();
    }
}
