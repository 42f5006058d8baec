/*
 * SongSource for one playlist. For list type 1 whose source is not 2, it fetches the songs over
 * the network with SpecialSongLoader and blocks the calling thread on a lock condition until a
 * callback reports success, an empty result or an error. Any other playlist is read from
 * PlaylistSongDao. Both paths keep the first song per hash. The icon is a bundled image for the
 * type-0 playlist with one fixed name, and the playlist's own URL for all others.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.addmusictoplaylist.AddToPlaylistHelper;
import com.zaltatro.android.netmusic.bills.special.superior.action.SpecialSongLoader;
import com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialPlaylistInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.PlaylistSongDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PlaylistSongSource implements SongSource {

    int type;
    private Playlist playlist;
    /**
     * Set by the error callback on the loader's thread and read after await; reset at the start of
     * each load.
     */
    boolean loadFailed = false;

    public PlaylistSongSource(Playlist playlist, int type) {
        this.playlist = playlist;
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getId() {
        // Returns the playlist's song count as its id.
        return playlist.getSongCount();
    }

    @Override
    public String getTitle() {
        return playlist.getListName();
    }

    @Override
    public List<SongItem2> loadSongItems(DelegateFragment fragment) {
        // Reset so that an earlier failure does not fail this load.
        loadFailed = false;
        List<SongItem2> list = new ArrayList<>();

        if (playlist.getListType() == 1 &&
                playlist.getSource() != 2) {
            FragmentActivity activity = fragment.getActivity();
            // Without network, or in offline mode, it tells the user and throws; in
            // AddSongFragment the exception reaches onError and the error view.
            if (!DisplayUtils.isNetworkAvailable(activity)) {
                ToastUtils.showToast(activity, R.string.c2a);
                throw new RuntimeException("No NetWork");
            } else if (DisplayUtils.isOfflineMode(activity)) {
                DisplayUtils.showOfflineModeDialog(activity, "继续浏览");
                throw new RuntimeException("No NetWork");
            }

            SpecialSongLoader specialSongLoader = new SpecialSongLoader(
                    fragment);
            specialSongLoader.enableForceLoad();
            SpecialPlaylistInfo specialPlaylistInfo = new SpecialPlaylistInfo();
            specialPlaylistInfo.setGlobalCollectionId(playlist.getGlobalId());
            specialPlaylistInfo.setSpecialId(playlist.getTypeFlag());
            specialPlaylistInfo.setTitle(playlist.getRemark());
            specialPlaylistInfo.setDescription(playlist.getOname());
            specialPlaylistInfo.setUserId(playlist.getObjectId());
            specialPlaylistInfo.setType(playlist.getListType());
            specialPlaylistInfo.setCoverUrl("添加推荐源");

            // Filled by the success callback and read by this thread after await.
            final List<KGMusic> results = new ArrayList<>();
            ReentrantLock reentrantLock = new ReentrantLock();
            final Condition condition = reentrantLock.newCondition();
            // Held from before load until await releases it, so a callback on another thread
            // cannot signal before this thread is waiting.
            reentrantLock.lock();
            specialSongLoader.load(new SpecialSongLoader.LoadCallback() {
                @Override
                public void onSuccess(List<KGMusicForUI> songList) {
                    ArrayList<KGMusicForUI> filteredSongs = new ArrayList<>();
                    for (KGMusicForUI song : songList) {
                        // Songs without a positive audio id are dropped and only logged in debug
                        // builds.
                        if (song.getAudioId() <= 0) {
                            if (DebugLog.isDebug)
                                DebugLog.d("devlog_favfav", "song "
                                        + song.getDisplayName());
                            continue;
                        }
                        filteredSongs.add(song);
                        AddToPlaylistHelper.getInstance()
                                .addAudioId(song.getAudioId());
                    }
                    // Added before signalling, so the waiting thread sees the full list once it
                    // wakes.
                    results.addAll(filteredSongs);
                    reentrantLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        reentrantLock.unlock();
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    // Set before signalling, so the flag is visible when the waiter wakes.
                    loadFailed = true;
                    reentrantLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        reentrantLock.unlock();
                    }

                }

                @Override
                public void onEmpty() {
                    reentrantLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        reentrantLock.unlock();
                    }
                }
            }, specialPlaylistInfo);


            // block until the loader reports a result
            try {
                // Waits with no timeout, so this thread stays blocked until one of the three
                // callbacks signals.
                condition.await();
            } catch (InterruptedException e) {
                // An interrupt is logged, the interrupt status is restored and loading stops.
                DebugLog.e(e);
                Thread.currentThread().interrupt();
                throw new RuntimeException("Interrupted", e);
            } finally {
                // Releases the lock taken before load, on every exit path.
                reentrantLock.unlock();
            }


            // Only the error callback sets this; the toast is shown and the throw reaches the
            // caller.
            if (loadFailed) {
                ToastUtils.showToast(activity, "获取歌曲失败");
                throw new RuntimeException("onServiceError ");
            }

            // Keeps the first song per hash, in loader order.
            Map<String, Boolean> songHashes = new HashMap<>();
            for (KGMusic song : results) {
                if (!songHashes.containsKey(song.getHashValue())) {
                    list.add(SongItemMapper.toSongItem(song.toSong()));
                    songHashes.put(song.getHashValue(), false);
                }
            }
        } else {
            // Local path: songs are read from the playlist's stored rows by list id.
            List<CloudMusicItem> list1 = PlaylistSongDao.getPlaylistSongs(playlist.getListId(), "私人FM");

            Map<String, Boolean> songHashes = new HashMap<>();

            // A null result leaves the list empty.
            if (list1 != null) {
                for (int i = 0; i < list1.size(); i++) {
                    CloudMusicItem cloudMusicItem = list1.get(i);
                    // Uses the same first-per-hash rule as the network path, keyed on the item's
                    // music hash.
                    if (!songHashes.containsKey(cloudMusicItem.getMusic().getHashValue())) {
                        list.add(SongItemMapper.toSongItem(cloudMusicItem));
                        songHashes.put(cloudMusicItem.getMusic().getHashValue(), false);
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void loadIcon(Context context, ImageView imageView) {
        // Zero padding, unlike the 15dp used by the local and recent sources.
        imageView.setPadding(0, 0, 0, 0);

        // The type-0 playlist with this fixed name uses a bundled image; others load the
        // playlist's URL, with the default icon as placeholder and as fallback for a null source.
        if (playlist.getListType() == 0 && "我喜欢".equals(playlist.getListName())) {
            com.bumptech.glide.Glide
                    .with(context)
                    .load(Integer.valueOf(R.drawable.f04))
                    .placeholder(com.zaltatro.common.R.drawable.kg_ucenter_playlist_default_icon)
                    .fallback(com.zaltatro.common.R.drawable.kg_ucenter_playlist_default_icon)
                    .into(imageView);
        } else {
            com.bumptech.glide.Glide
                    .with(context)
                    .load(playlist.getUrl(76))
                    .placeholder(com.zaltatro.common.R.drawable.kg_ucenter_playlist_default_icon)
                    .fallback(com.zaltatro.common.R.drawable.kg_ucenter_playlist_default_icon)
                    .into(imageView);
        }
    }

}
