/*
 * Drives the chapter list of an audiobook detail page: it reacts to app broadcasts, turns row taps
 * and popup-menu picks into playback, favorite, delete, share, download, playlist and comment
 * actions, and starts playback of the whole list. A row tap sets needRefresh, and the next
 * metachanged broadcast uses and clears it to choose between a full redraw and relocating the
 * list. Play-next picks are queued in pendingPlayIndices and drained on the main thread when the
 * handler gets message 1 after the insert animation ends. registerReceiver and unregisterReceiver
 * must be paired, and the second also drops pending handler messages.
 */
package com.zaltatro.android.audiobook.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;

import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGSongDao;
import com.zaltatro.framework.service.PlayInfoFactory;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;

import java.util.ArrayList;
import java.util.List;

public class ChapterListController extends DetailLifecycleDelegate {

    /**
     * Adapter positions queued by the play-next menu action, kept in tap order; several taps
     * before the message arrives are all played, then the list is cleared.
     */
    private List<Integer> pendingPlayIndices;
    /**
     * Main-looper handler that turns message 1 into play-next calls; unregisterReceiver drops its
     * pending messages.
     */
    private Handler playHandler;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();

            if (DebugLog.enabled) {
                DebugLog.log("ChapterListOperation", "onReceive:" + action);
            }

            // After a row tap (needRefresh true) the whole list is redrawn; otherwise the location
            // delegate is given the current songs to locate. The flag is reset even when no
            // adapter exists.
            if ("com.zaltatro.android.music.metachanged".equals(action)) {
                if (getAdapter() != null) {
                    if (needRefresh) {
                        getAdapter().notifyDataSetChanged();
                    } else {
                        fragment.getLocationViewDeleagate().locateSongList(getSongList());
                    }
                }
                needRefresh = false;

            } else if ("com.zaltatro.android.action.longaudio_listen_pos_change".equals(intent.getAction())) {
                // 听书收听进度
                fragment.refreshBookInfo();
            } else if ("com.zaltatro.android.action.vip_state_change".equals(intent.getAction())) {
                // The vip, local-audio, cache, clear-cache and program-download actions checked
                // here must also be added to the filter in registerReceiver, or they never arrive.
                handleVipStateChange(intent);
            } else if ("com.zaltatro.android.action.local_audio_change".equals(action)
                    || "com.zaltatro.android.action.cache_complete".equals(action)
                    || "com.zaltatro.android.clear_song_cache".equals(action)
                    || "com.zaltatro.android.action.download_program_complete".equals(action)) {
                handleLocalChange(intent);
            }

        }

    };

    public ChapterListController(DetailSubBaseFragment fragment) {
        super(fragment);

        pendingPlayIndices = new ArrayList<>();
        // Each index is resolved through the adapter only when the message is handled, so it
        // points at whatever item sits at that position then.
        playHandler = new SafeHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Initiator initiator = Initiator.a(ChapterListController.this.fragment.getPageKey());
                    for (Integer idx : pendingPlayIndices) {
                        PlaybackServiceUtil.playSong(KGCommonApplication.getContext(), getAdapter().getItem(idx), false, initiator, getActivity().getMusicFeesDelegate());
                    }
                    pendingPlayIndices.clear();
                }
            }
        };
        // Also passed as the tag for add-to-favorites and add-to-playlist calls.
        logTag = "ChapterListOperation";

    }

    private void handleVipStateChange(Intent intent) {
    }

    @Override
    public void registerReceiver(Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.action.vip_state_change");
        filter.addAction("com.zaltatro.android.action.local_audio_change");
        filter.addAction("com.zaltatro.android.action.download_program_complete");
        filter.addAction("com.zaltatro.android.action.cache_complete");
        filter.addAction("com.zaltatro.android.clear_song_cache");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.action.longaudio_listen_pos_change");
        BroadcastHelper.register(receiver, filter);
    }

    @Override
    public void unregisterReceiver() {
        // removeCallbacksAndMessages(null) drops every pending message, including a queued
        // play-next, but leaves pendingPlayIndices as it is.
        BroadcastHelper.unregister(receiver);
        if (playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public RecyclerViewDelegate.Callback getOperationListener() {
        return operationListener;
    }

    /**
     * Row callbacks handed out by getOperationListener.
     */
    protected RecyclerViewDelegate.Callback operationListener = new RecyclerViewDelegate.Callback() {

        @Override
        public void onItemSelected(int position) {

            // Outside edit mode a tap toggles the row's selection; in edit mode this method does
            // nothing.
            if (!fragment.getEditModeDelegate().isEditMode()) {
                getAdapter().toggleSelect(position);
                return;
            }

        }

        @Override
        public boolean isItemEnabled(int position) {
           // Rows whose song is paid are reported as disabled; see canPlaySong.
           return canPlaySong(position);
        }

        @Override
        public void onMenuItemSelected(MenuItem menuItem, final int position, View view) {

            final Initiator initiator = Initiator.a(fragment.getPageKey());
            KGSong song = (KGSong) getAdapter().getItem(position);

            switch (menuItem.getItemId()) {

                case com.zaltatro.common.R.id.pop_rightmenu_play:
                    PlaybackServiceUtil.insertPlay(KGCommonApplication.getContext(), song, true, initiator, getActivity().getMusicFeesDelegate());
                    break;
                // The position is queued before the animation starts, and message 1 is sent only
                // from onAnimationEnd, so playback follows the animation.
                case R.id.czj:
                    // 下一首播放
                    pendingPlayIndices.add(position);
                    ActionSheetHelper.insertSongAnimation(getActivity(), view, new ActionSheetHelper.ActionSheetCallback() {
                        @Override
                        public void onAnimationEnd() {
                            playHandler.sendEmptyMessage(1);
                        }
                    }, false);
                    break;
                case R.id.cyx:
                     FavTagHelper.getInstance().addToFav(fragment.getPageKey(), song.getMusic(), logTag, getActivity().getMusicFeesDelegate());
                    break;
                case R.id.cza:
                    // 删除
                    ConfirmDialogHelper.showKGMusicConfirmDefault(((KGSong) getAdapter().getItem(position)).getMusic(),fragment);
                    break;
                case R.id.czr:
                    // A missing connection and an offline app state each show their own message
                    // and stop the share.
                    if (!DisplayUtils.isNetworkConnected(KGCommonApplication.getContext())) {
                        fragment.showToast(R.string.c2a);
                        return;
                    }
                    if (!EnvManager.isOnline()) {
                        DisplayUtils.showOfflineTip(getActivity());
                        return;
                    }
                    ShareSong shareSong = ShareSong.fromKGSong(song);
                    shareSong.shareUrl = "14";
                    shareSong.shareImageUrl = "1";
                    ShareUtils.share(getActivity(), initiator, shareSong);
                    break;
                case R.id.cz4:
                case R.id.cz5:
                    // 下载
                    if (song != null) {
                        // The trace model marks this as a single-item download started from the
                        // popup before the fragment's selector takes over.
                        String geciPath = DownloadPaths.resolvePath("/mixes/down_c/default/");
                        DownloadTraceModel dmodel = new DownloadTraceModel();
                        dmodel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                        dmodel.setMediaType("单曲");
                        dmodel.setExtraInfo("下载弹窗");
                        dmodel.setItemType(1);
                        dmodel.setItemType(song.getSourceFlag());
                        fragment.downloadMusicWithSelector(song, geciPath, false, dmodel);

                    }

                    break;
                case R.id.cz8:
                    GoHotUtil.openGoHot(song);
                    break;
                case R.id.cyz:
                    //add the selected song to the bofang page!
                    List<KGSong> items = new ArrayList<>();
                    items.add(song);
                    SearchPlayManager.getInstance().add(new SearchPlayManager.SearchPlayItem(fragment.getClass().getName(), KGMusic.fromSongs(items)));
                    KGSystemUtil.addToPlayList(getActivity(), initiator, song, -1, logTag);
                    break;
                case R.id.cz2:
                    //评论
                    CommentHelper.showComment(fragment, song.getFileHash(),
                            song.getAlbumAudioId(), 3, null, "播放展开栏",
                            song);
                    break;
                default:
                    break;

            }
        }

        @Override
        public void onItemClick(KGRecyclerView recyclerView, View view, int idx, long id) {
            // The footer row is never treated as a chapter.
            if (getAdapter() != null && idx != getAdapter().getFooterPosition()) {
                KGSong freshdata = ((KGSong) getAdapter().getItem(idx));
                if (freshdata != null) {
                    DetailChapterListFragment listFragment = (DetailChapterListFragment) fragment;
                    // The click is reported before any network or playback check, so taps that are
                    // later blocked are still counted.
                    StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CHAPTER_CLICK).setIvar1("" + freshdata.getAudioId())
                            .setIvarr2("" + freshdata.getAlbumId())
                            .setFo(listFragment.getSourcePath());

                    StatisticsReporter.report(event);
                }

                // The extra checks run only when there is no connection, the app is offline, or
                // the auto-play block preference is on. Example: with no connection and a song
                // already cached at the current quality (cache type not -1), the checks pass and
                // playback goes ahead.
                boolean isOnline = DisplayUtils.isNetworkConnected(KGCommonApplication.getContext());
                boolean isNetUsable = EnvManager.isOnline();
                boolean isAutoBuyClosed = PreferenceManager2.getInstance().isAutoPlayBlocked();
                if (!isOnline || !isNetUsable || isAutoBuyClosed) {
                    if (freshdata == null) {
                        return;
                    }

                    // Tapping the song that is already playing pauses it and goes no further.
                    if (PlaybackServiceUtil.comparePlaySongAndInputSong(freshdata) && PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause(7);
                        return;
                    }

                    boolean isPaid = freshdata.isPaid();
                    // Only an uncached song that is not paid is blocked, with a message that
                    // matches the first failed condition.
                    if (KGSongDao.getDownloadFileCacheType(freshdata, DataChecks.getCurrentQuality(KGCommonApplication.getContext())) == -1 && !isPaid) {
                        if (!isOnline) {
                            fragment.showToast(R.string.c2a);
                            return;
                        }
                        if (!isNetUsable) {
                            DisplayUtils.showOfflineTip(getActivity());
                            return;
                        }
                        if (DisplayUtils.needMobileNetworkConfirm(getActivity())) {
                            DisplayUtils.showConfirmDialog(getActivity(), "继续播放");
                            return;
                        }
                    }
                }
                lastClickPosition = idx;
                // With an empty queue or a different song, the whole list starts playing from idx;
                // otherwise the current song toggles between pause and play.
                if (PlaybackServiceUtil.isQueueEmpty() || !PlaybackServiceUtil.comparePlaySongAndInputSong(freshdata)) {
                    // Header rows shift layout positions; for example, 2 headers and idx 5 give
                    // layout position 7. If that row is not laid out, the tapped view is animated
                    // instead.
                    int animaResId = recyclerView.headerAreaCount() + idx;
                    View actualView = recyclerView.getLinearLayoutManager().findViewByPosition(animaResId);
                    View ActionView = actualView != null ? actualView : view;
                    playChapter(idx, true, false);
                    ActionSheetHelper.animateToPlayNoteFromLeft(getActivity(), ActionView, new ActionSheetHelper.ActionSheetCallback() {
                        @Override
                        public void onAnimationEnd() {

                        }
                    });
                } else {
                    if (PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause(7);
                    } else {
                        PlaybackServiceUtil.play();
                    }
                }

                // The next metachanged broadcast will redraw the full list instead of relocating
                // it.
                needRefresh = true;
            }



        }
    };

    @Override
    public void onPlayAllClick(final View imgView) {
        // A null or empty list does nothing.
        if (!CollectionUtils.isNotEmpty(getSongList())) {
            return;
        }
        if (NetworkChecker.isAvailable()) {
            playChapterWithAnimation(0, imgView, true);
        } else {
            NetworkChecker.showNetworkError(1001);
        }
    }

    @Override
    public void onPlayAtPosition(int position) {
        if (!CollectionUtils.isNotEmpty(getSongList())) {
            return;
        }
        if (NetworkChecker.isAvailable()) {
            // A negative position is clamped to 0, and the player is told to start at once.
            playChapter(position < 0 ? 0 : position, false, true);
        } else {
            NetworkChecker.showNetworkError(1001);
        }
    }

    /**
     * Playback waits for the animation to end, then lastClickPosition is recorded and the adapter
     * is refreshed.
     */
    public void playChapterWithAnimation(final int pos, View imgView, final boolean playAllBoolean) {
        ActionSheetHelper.animateToPlayNote(getActivity(), imgView, new ActionSheetHelper.ActionSheetCallback() {
            @Override
            public void onAnimationEnd() {
                playChapter(pos, false, playAllBoolean);
                lastClickPosition = pos;
                refreshPlayingState();
            }
        });
    }

    /**
     * Hands the adapter's full array to the playback service, starting at position. position must
     * be within 0..length-1, because tracks[position] is read before any bounds test.
     */
    public void playChapter(int position, boolean isExport, boolean autostart) {
        KGSong[] tracks = getSongArray();
        if (tracks == null || tracks.length <= 0) {
            return;
        }
        KGSong[] songs = {tracks[position]};
        MusicTraceTask.trace(PlayInfoFactory.create(songs[0].getFileHash(), "",
                songs[0].getMediaId()));
        // Only a tap from the list (isExport) marks the chosen track as current.
        if (isExport && tracks.length > position && tracks[position] != null) {
            tracks[position].setCurrent(true);
        }
        int len = tracks.length;
        // Every track gets the same playSource before the array goes to the service.
        for (int i = 0; i < len; i++) {
            tracks[i].playSource = 1021;
        }
        Initiator initiator = Initiator.a(fragment.getPageKey());
        PlaybackServiceUtil.playAll(getActivity(), tracks, position, -3, initiator, getActivity().getMusicFeesDelegate(), autostart);
        fragment.onTabSelected2(tracks.length);
        // A negative position falls back to the first track for onSongSelected.
        int p = position > 0 ? position : 0;
        fragment.onSongSelected(tracks[p]);
    }

    private void refreshPlayingState() {
        fragment.notifyAdapterChanged();
    }

    /**
     * The footer is always enabled, a null item is enabled, and a paid song is disabled.
     */
    protected boolean canPlaySong(int idx) {
        if (idx == getAdapter().getFooterPosition()) {
            return true;
        }
        KGSong song = getAdapter().getItem(idx);

        return song == null || !song.isPaid();
    }

    /**
     * Returns null with no adapter; callers guard with CollectionUtils.isNotEmpty.
     */
    private List<KGSong> getSongList() {
        return getAdapter() != null ? getAdapter().getSongs() : null;
    }

    private KGSong[] getSongArray() {
        return getAdapter() != null ? getAdapter().toArray() : null;
    }

    /**
     * The fragment's data source must be a ChapterListAdapter, or this cast throws.
     */
    private ChapterListAdapter getAdapter() {
        return (ChapterListAdapter) fragment.getDataSource();
    }
}
