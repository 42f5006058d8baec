/*
 * Decides, for the song now playing, whether an accompaniment is available, and when it is, posts
 * player event 25 after a delay. A load request is guarded by the loading flag and a 100 ms
 * main-thread post. An AsyncTask then moves from cheap checks (same song as the last fetch, a hash
 * stored on the song or on its database row) to a network request that needs connectivity and a
 * permission answer. A fetched hash is written back to the database row with its fetch time, and
 * entries older than 30 minutes count as expired. On success, onPostExecute may send a one-off
 * trace report and schedules message 1 a second later.
 */
package com.zaltatro.android.app.player.domain.accompaniment;

import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.event.callback.BackgroundTask;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.AccompanimentInfo;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.service.accompany.AccompanimentRequest;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class AccompanimentManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AccompanimentManager instance;
    /**
     * 30 minutes, or 1,800,000 ms, used as the divisor in the expiry tests below.
     */
    private final long expiryMillis = 30 * 60 * 1000L;
    /**
     * True from the moment a load is scheduled until the task finishes or is cancelled. While it
     * is set, further load calls return early, unless a call with keep and async both false resets
     * it.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Hash of the last song whose accompaniment was fetched over the network. It is set only after
     * a successful fetch.
     */
    private String lastSongHash;
    private boolean permitted = false;    // 是否允许联网获取伴奏
    private volatile boolean autoRefresh;
    /**
     * The most recent task, kept so that a new load can cancel it.
     */
    private AsyncTask<Void, Void, Boolean> task;
    private DelayHandler handler = new DelayHandler();

    private AccompanimentManager() {
    }

    public static AccompanimentManager getInstance() {
        if (instance == null) {
            synchronized (AccompanimentManager.class) {
                if (instance == null)
                    instance = new AccompanimentManager();
            }
        }
        return instance;
    }


    public void loadAccompaniment(final View tabMusic, final View tabKaraoke,
                                  final View tabKaraokeNew, final boolean keep) {
        // Delegates with async false, so a call with keep false hides the tabs and resets loading.
        loadAccompaniment(tabMusic, tabKaraoke, tabKaraokeNew, keep, false);
    }

    public void loadAccompaniment(final View tabMusic, final View tabKaraoke,
                                  final View tabKaraokeNew, final boolean keep, boolean async) {
        // tabMusic is the only tab checked for null; the other two are passed on as given.
        if (tabMusic == null) {
            return;
        }
        // A load with keep and async both false hides all three tabs and clears loading, so it
        // goes ahead even if an earlier load is still flagged.
        if (!keep && !async) {
            PlayerUtils.hideViews(tabMusic, tabKaraoke,
                    tabKaraokeNew);
            loading.set(false);
        }
        // The previous task is cancelled before the loading check. cancel(true) may interrupt its
        // thread, and onCancelled then clears loading.
        if (task != null && !task.isCancelled())
            task.cancel(true);

        if (loading.get())
            return;

        loading.set(true);
        // The fetch starts 100 ms later on the main thread, where AsyncTask has to be created and
        // executed. keep is passed on as showPremiumTabOnly.
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                fetchAccompaniment(keep);
            }
        }, 100);
    }

    /**
     * doInBackground returns true when an accompaniment is known to exist and false otherwise.
     * With showPremiumTabOnly set, it never reaches the network.
     */
    private void fetchAccompaniment(final boolean showPremiumTabOnly) {
        task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    KGSong song = PlaybackServiceUtil.getCurKGSong();
                    if (song == null) {
                        return false;
                    }
                    // Expiry uses integer division. 45 minutes since the update gives 2,700,000 /
                    // 1,800,000 = 1, which is expired; 29 minutes gives 0, which is still fresh.
                    // An update time of zero makes any current clock value expired.
                    final String newHash = song.getHashValue();
                    // 伴奏信息超过半小时视为过期
                    boolean isExpired = (System.currentTimeMillis() - song
                            .getAccompanyUpdateTime())
                            / expiryMillis >= 1L;

                    // 检查相同的歌曲是否拉伴奏
                    if (!TextUtils.isEmpty(lastSongHash)
                            && lastSongHash
                            .equals(newHash) && !isExpired) {
                        // The same song as the last network fetch, within 30 minutes, reports
                        // success without checking anything else.
                        return true;
                    }

                    // The database row for this audio id and hash, needed later to store a fetched
                    // hash.
                    final KGMusic music = KGMusicDao.getMusic(song.getAudioId(), newHash);
                    if (!TextUtils.isEmpty(song.getAccompanyHash())
                            && !isExpired) {
                        return true;
                    }
                    //本地是否有伴奏
                    if (music == null) {
                        // With no database row there is nowhere to store a fetched hash, so the
                        // task gives up before any network use.
                        return false;
                    }

                    boolean musicIsExpired = (System
                            .currentTimeMillis()
                            - music.getAccompanyUpdateTime())
                            / expiryMillis >= 1L;
                    if (!TextUtils.isEmpty(music.getAccompanyHash())
                            && !musicIsExpired) {
                        return true;
                    }

                    // Callers passing keep stop here, so only locally known accompaniments count
                    // for them.
                    if (showPremiumTabOnly) {
                        return false;
                    }

                    // 联网获取伴奏
                    if (!NetworkUtils.isNetworkConnected(KGApplication.getContext()) || isCancelled()) {
                        return false;
                    }

                    // 询问是否允许联网获取
                    PlayerEventBus.post(new PlayerEvent(
                            (short) 24,
                            new BackgroundTask<Void>(new Void[0]) {
                                @Override
                                public void onResult(Object... params) {
                                    // The answer must arrive as exactly one Boolean, which becomes
                                    // the permitted flag.
                                    AppUtils.assertNotNull(params);
                                    AppUtils.assertEquals(params.length, 1);
                                    AccompanimentManager.this.permitted = (Boolean) params[0];
                                }
                            }));
                    // permitted is read as it stands right after event 24 is posted. The flag
                    // starts false and is changed only by that callback.
                    if (!permitted) {
                        return false;
                    }

                    // Asks the server for an accompaniment by hash, display name, user id, an
                    // empty string argument, audio id and mix id. A null result or an empty hash
                    // counts as none.
                    AccompanimentInfo data = new AccompanimentRequest()
                            .request(song.getHashValue(), song.getDisplayName(),
                                    com.zaltatro.common.utils.CurrentUserIdProvider.getUserId(), "",
                                    song.getAudioId(), song.getMixId());
                    if (data == null
                            || TextUtils.isEmpty(data.getHash())) {
                        return false;
                    }

                    // A cancel that arrived during the request stops the task before anything is
                    // written.
                    if (isCancelled()) {
                        return false;
                    }

                    // On success, remember the song, then store the hash, the fetch time and the
                    // id on the row (0 if the id does not parse) and persist it.
                    lastSongHash = song.getHashValue();
                    music.setAccompanimentHash(data.getHash());
                    music.setAccompanyUpdateTime(System.currentTimeMillis());
                    music.setAccompanyId(CommonUtil.parseIntOrDefault(
                            data.getId(), 0));
                    KGMusicDao
                            .updateMusicAccompaniment(music);
                } catch (Exception e) {
                    DebugLog.logException(e);
                    return false;
                } finally {
                    // Runs on every exit from the try, including the early true and false returns,
                    // so loading is cleared once the background work ends.
                    loading.set(false);
                }
                return true;
            }

            @Override
            protected void onCancelled() {
                // Needed because onPostExecute is skipped for a cancelled task; the finally block
                // above may already have cleared the flag.
                loading.set(false);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Blur level 3 turns every result into false, so neither the trace report nor
                // event 25 happens.
                result = (PlayerSettings.blurLevel == 3) ? false
                        : result;
                if (result && autoRefresh) {
                    // autoRefresh is one-shot: the first successful load after it is set uses it
                    // up.
                    autoRefresh = false;
                    DelegateFragment del = PlayerSettings
                            .getFragment();
                    if (del instanceof PlayerFragment) {
                        StatisticsReporter.report(new EasyTraceTask(
                                KGCommonApplication.getContext(),
                                EasyTraceEvent.ACCOMPANIMENT_LOADED)
                                .setScidAlbumid(String.valueOf(PlaybackServiceUtil.getCurrentAudioId()))
                                .setIvarr2(
                                        ((PlayerFragment) del)
                                                .isInMusicTab() ? "在前置页面"
                                                : "不在前置页面")
                                .setSh(PlaybackServiceUtil.getHashvalue()));
                    }
                }
                // Clearing message 1 before rescheduling collapses back-to-back successes into one
                // event, sent a second after the last one.
                handler.removeMessages(1);
                if (result) {
                    handler.sendEmptyMessageDelayed(
                            1,
                            1000);
                }
            }
        }.execute();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * Drops queued messages 1 and 25 from the handler, so a scheduled post of event 25 is
     * abandoned.
     */
    public void cancelPending() {
        handler.removeMessages(1);
        handler.removeMessages(25);
    }

    /**
     * Static, so it holds no reference to the manager. Only message 1 is handled, and the blur
     * level is checked again on delivery because it can change during the one-second delay.
     */
    private static class DelayHandler extends SafeHandler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (PlayerSettings.blurLevel != 3)
                        PlayerEventBus.post(new PlayerPresenter.PlayerEvent(
                                (short) 25));
                    break;
            }
        }
    }
}
