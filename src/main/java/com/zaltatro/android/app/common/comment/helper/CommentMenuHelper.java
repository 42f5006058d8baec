/*
 * Adds a works count to the item R.id.cyu in a song's more-menu dialog. prepareMenu drops any
 * earlier request and then takes one of two paths. Online, it resolves the song's ktv hash on an
 * io thread, then on the main thread hands the song to an optional callback and to fetchOpusCount,
 * which uses a cached count or the SongOpusProtocol request. Offline, it only reads cached counts.
 * Either way the result lands in updateOpusCountMenu as the Intent extra "key_kopus_number" on the
 * item, followed by a dialog refresh. The dialog and menu are held weakly in MenuRefs, and counts
 * are shared through the locked totalOpusCache and OpusCountCache.
 */
package com.zaltatro.android.app.common.comment.helper;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.PlayInfo;
import com.zaltatro.android.mymusic.localmusic.OpusCountCache;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.dto.sing.accompany.ResponseResult;
import com.zaltatro.framework.service.fetcher.PlayInfoFetcher;
import com.zaltatro.ktv.android.protocol.SongOpusProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 为歌曲更多菜单补充作品数
 */
public class CommentMenuHelper {
    /**
     * Maps ktv hash to the last total returned by the network. Reads and writes lock on the map
     * itself, because getOpusCount also runs on an io scheduler thread.
     */
    private HashMap<String, Integer> totalOpusCache = new HashMap<>();
    /**
     * Holds the latest request. prepareMenu unsubscribes it first, so an earlier call's pending
     * map or subscribe step does not deliver into the new menu.
     */
    private Subscription subscription = null;

    /**
     * 为歌曲设置对应菜单
     */
    public void prepareMenuForSong(final ListMoreDialog.MenuDataSource dialog, final Menu menuButton, final KGSong song) {
        // A null song is ignored and no request is made.
        if (null == song) return;
        // The callback writes the resolved ktv hash and ktv song id back onto the KGSong passed
        // in, so the caller's object carries them too.
        prepareMenu(dialog, menuButton, song.toKGMusic(), new Action1() {
            @Override
            public void call(Object obj) {
                if (obj instanceof KGMusic) {
                    KGMusic music = (KGMusic) obj;
                    song.setKtvHash(music.getKtvHash());
                    song.setKtvSongId(music.getKtvSongId());
                }
            }
        });
    }

    /**
     * 为音乐设置对应菜单
     */
    public void prepareMenuForMusic(ListMoreDialog.MenuDataSource dialog, Menu menuButton, KGMusic song) {
        // No write-back callback is passed here; on the online path fillPlayInfo sets the ktv
        // fields directly on the KGMusic given.
        prepareMenu(dialog, menuButton, song, null);
    }

    private void prepareMenu(final ListMoreDialog.MenuDataSource dialog, final Menu menuButton, final KGMusic song, final Action1 onNext) {
        if (dialog == null || null == menuButton || null == song) {
            return;
        }
        // The method must be called on the main thread. Debug builds throw; other builds return
        // without doing anything.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (DebugLog.isDebug()) {
                throw new RuntimeException("Please call this method in main thread");
            } else {
                return;
            }
        }
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }
        // Menus without the works item need no count, so no request is started.
        if (menuButton.findItem(R.id.cyu) == null) {
            return;
        }
        // Weak references keep the async steps from holding the dialog and menu strongly.
        // updateOpusCountMenu checks whether either one has been cleared.
        final MenuRefs refs = new MenuRefs(dialog, menuButton);
        // 在线时先补全歌曲信息再取作品数，否则只读缓存
        if (DisplayUtils.isNetworkAvailable(KGApplication.getContext()) && EnvManager.isOnline()) {
            try {
                this.subscription = Observable.just(song)
                        .map(new Func1() {
                            @Override
                            public Object call(Object obj) {
                                return ensureTitle((KGMusic) obj);
                            }

                            public KGMusic ensureTitle(KGMusic song) {
                                // Play info is fetched only when the ktv hash is still empty. The
                                // fetch returns its result directly, and subscribeOn(io) keeps it
                                // off the main thread.
                                if (song != null && TextUtils.isEmpty(song.getKtvHash())) {
                                    return fillPlayInfo(song, String.valueOf(song.getQuality()));
                                }
                                return song;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object obj) {
                                applyMusic((KGMusic) obj);
                            }

                            public void applyMusic(KGMusic music) {
                                // When no ktv hash could be resolved, fillPlayInfo has set it to
                                // "". Nothing is then called and the item keeps its current value.
                                if (null != music && !TextUtils.isEmpty(music.getKtvHash())) {
                                    if (onNext != null) {
                                        onNext.call(music);
                                    }
                                    fetchOpusCount(refs, music);
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return keeps the online branch from also running the cache-only branch below.
            return;
        }
        try {
            // Cache-only path: the count is looked up on an io thread and applied on the main
            // thread. When neither cache has the hash, 0 is written.
            this.subscription = Observable.just(song.getKtvHash())
                    .map(new Func1() {
                        @Override
                        public Object call(Object obj) {
                            return resolveOpusCount((String) obj);
                        }

                        public Integer resolveOpusCount(String hash) {
                            return getOpusCount(hash);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object obj) {
                            applyCount((Integer) obj);
                        }

                        public void applyCount(Integer count) {
                            updateOpusCountMenu(refs, count.intValue());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, sets the ktv hash and ktv song id; a song id that cannot be parsed becomes "0".
     * A null PlayInfo sets the ktv hash to "", which applyMusic treats as unresolved. The update
     * time is stamped in both cases.
     */
    private KGMusic fillPlayInfo(KGMusic song, String qualityName) {
        if (song != null) {
            PlayInfo playInfo = new PlayInfoFetcher().fetch(song.getHash(), song.getDisplayName(), CurrentUserIdProvider.getCurrentUserId(), qualityName, song.getMixId(), song.getSource());
            if (playInfo != null) {
                song.setKtvHash(playInfo.getHash());
                song.setKtvSongId(String.valueOf(CommonUtil.parseIntOrDefault(playInfo.getSongId(), 0)));
            } else {
                song.setKtvHash("");
            }
            song.setKtvUpdateTime(System.currentTimeMillis());
        }
        return song;
    }

    /**
     * Checks the shared OpusCountCache first but accepts only positive counts, then falls back to
     * the local map. For example, shared 0 and local 5 returns 5, and a miss in both returns 0.
     */
    private int getOpusCount(String hash) {
        int opusCount = OpusCountCache.getInstance().getCount(hash);
        if (opusCount > 0) {
            return opusCount;
        }
        synchronized (this.totalOpusCache) {
            if (this.totalOpusCache.containsKey(hash)) {
                Integer count = this.totalOpusCache.get(hash);
                if (count != null) {
                    return count.intValue();
                }
            }
        }
        return opusCount;
    }

    private void fetchOpusCount(final MenuRefs refs, final KGMusic music) {
        int opusCount = getOpusCount(music.getKtvHash());
        // Counts above 999 are shown without a request. A count from 0 to 999 is requested again:
        // 1500 is applied directly, while 300 goes to the network.
        if (opusCount > 999) {
            updateOpusCountMenu(refs, opusCount);
            return;
        }
        SongOpusProtocol songOpusProtocol = new SongOpusProtocol(KGCommonApplication.getContext());
        // A ktv song id that cannot be parsed is sent as 0.
        songOpusProtocol.fetchSongOpus(CommonUtil.parseIntOrDefault(music.getKtvSongId(), 0), music.getKtvHash(), music.getSongName(), new SongOpusProtocol.SongOpusCallback() {
            @Override
            public void onSuccess(ResponseResult obj) {
                handleResult(obj);
            }

            public void handleResult(ResponseResult result) {
                // A null result shows 0 and caches nothing.
                int opusCount = 0;
                if (result != null) {
                    opusCount = result.getTotalOpusNum();
                    synchronized (totalOpusCache) {
                        // A successful total is stored under the ktv hash in both caches, so later
                        // getOpusCount calls find it.
                        totalOpusCache.put(music.getKtvHash(), Integer.valueOf(opusCount));
                    }
                    OpusCountCache.getInstance().putCount(music.getKtvHash(), opusCount);
                }
                updateOpusCountMenu(refs, opusCount);
            }

            @Override
            public void onFail(int errorCode, String errorMsg, ProtocolError protocolError) {
                // When the request fails, 0 is shown.
                updateOpusCountMenu(refs, 0);
            }
        });
    }

    /**
     * Returns quietly if the dialog or menu has been collected. It reuses the item's existing
     * Intent so that other extras survive, then asks the dialog to redraw.
     */
    private void updateOpusCountMenu(MenuRefs refs, int count) {
        if (refs == null || refs.dialogRef == null) {
            return;
        }
        ListMoreDialog.MenuDataSource dialog = refs.dialogRef.get();
        if (refs.menuRef == null) {
            return;
        }
        Menu menuButton = refs.menuRef.get();
        if (dialog == null || menuButton == null) {
            return;
        }
        MenuItem menuItem = menuButton.findItem(R.id.cyu);
        if (menuItem != null) {
            Intent intent;
            if (menuItem.getIntent() == null) {
                intent = new Intent();
            } else {
                intent = menuItem.getIntent();
            }
            intent.putExtra("key_kopus_number", count);
            menuItem.setIntent(intent);
            dialog.notifyDataSetChanged();
        }
    }

    /**
     * Holder for the weak dialog and menu references shared by the async callbacks of one
     * prepareMenu call.
     */
    private class MenuRefs {
        WeakReference<ListMoreDialog.MenuDataSource> dialogRef = null;
        WeakReference<Menu> menuRef = null;

        public MenuRefs(ListMoreDialog.MenuDataSource dialog, Menu menu) {
            this.dialogRef = new WeakReference<>(dialog);
            this.menuRef = new WeakReference<>(menu);
        }
    }

}
