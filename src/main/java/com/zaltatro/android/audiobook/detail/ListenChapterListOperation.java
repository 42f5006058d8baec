/*
 * Drives a list of audio listens held by the fragment's ProgramListenAdapter: row taps, menu
 * actions on a row, and playback of the whole list starting at a chosen row. Both tap paths read
 * items through getAdapter, which asks the fragment on each call. They hand the listen array to
 * playChapter or playListens, which queue every listen with PlaybackServiceUtil.playAll and then
 * tell the fragment which song started. A tap sets the inherited hasLoaded flag so that the next
 * track-change broadcast redraws the list once. The insert menu action stores row positions in
 * pendingPositions, and the main-thread handler plays them after an animation ends.
 */
package com.zaltatro.android.audiobook.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;

import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.asset.MineProgramListenUpdateFragment;
import com.zaltatro.android.audiobook.asset.ProgramListenAdapter;
import com.zaltatro.android.audiobook.entity.KGAudioListen;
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
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGSongDao;
import com.zaltatro.framework.service.PlayInfoFactory;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListenChapterListOperation extends AudiobookBaseDelegate {
    /**
     * On a track-change broadcast the list is redrawn only if a click set hasLoaded. The flag is
     * cleared either way, so later track changes do not redraw the list. VIP state broadcasts go
     * to onVipStateChanged.
     */
    private BroadcastReceiver metaChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DebugLog.isDebug) {
                DebugLog.log("ChapterListOperation", "onReceive:" + action);
            }
            if ("com.zaltatro.android.music.metachanged".equals(action)) {
                if (getAdapter() != null && hasLoaded) {
                    getAdapter().notifyDataSetChanged();
                }
                hasLoaded = false;
            } else if ("com.zaltatro.android.action.vip_state_change".equals(intent.getAction())) {
                onVipStateChanged(intent);
            }
        }
    };
    /**
     * Row positions queued by the insert menu action and drained by handler message 1. Positions
     * added while an animation is still running pile up here until the next message clears them
     * all.
     */
    private List<Integer> pendingPositions = new ArrayList();

    /**
     * Runs on the main looper and ignores every message code except 1. For code 1 it builds one
     * Initiator from the page key and inserts the song of each pending row with insertPlay(...,
     * false, ...). It then clears the list, so each queued position is inserted once.
     */
    private Handler handler = new SafeHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Initiator initiator = Initiator.create(fragment.getPageKey());
                for (Iterator iterator = ListenChapterListOperation.this.pendingPositions.iterator(); iterator.hasNext(); ) {
                    int pendingPosition = ((Integer) iterator.next()).intValue();
                    PlaybackServiceUtil.insertPlay(KGCommonApplication.getContext(), (KGSong)ListenChapterListOperation.this.getAdapter().getItem(pendingPosition), false,
                            initiator, ListenChapterListOperation.this.getActivity().getMusicFeesDelegate());
                }
                ListenChapterListOperation.this.pendingPositions.clear();
            }
        }
    };


    /**
     * title is the inherited label that addToPlayList and addToFavorites receive as their source.
     */
    public ListenChapterListOperation(MineProgramListenUpdateFragment fragment) {
        super(fragment);
        title = "ListenChapterListOperation";
    }

    /**
     * Hands menuListener to whoever wires up the list, so that menu clicks, row clicks and
     * disabled checks come back to this class.
     */
    public RecyclerViewDelegate.Callback getMenuListener() {
        return this.menuListener;
    }

    /**
     * Queues the adapter's listens and starts at position; nothing happens when there is no
     * adapter or the array is empty. songs[position] is read before any check, so callers must
     * pass an index inside the array. The later clamp of negative values to 0 only changes which
     * song is reported to the fragment.
     */
    public void playChapter(int position, boolean markAsPlayed, boolean showPlayer) {
        KGAudioListen[] songs = getListens();
        if ((songs != null) && (songs.length > 0)) {
            KGSong[] data = new KGSong[1];
            data[0] = songs[position];
            // Only the starting song is traced, built from its hash and mix id.
            MusicTraceTask.trace(PlayInfoFactory.create(data[0].getHash(), "", data[0].getMixId()));

            // onItemClick passes markAsPlayed as true, so a tapped row is flagged as played before
            // playback starts.
            if ((markAsPlayed) && (songs.length > position) && (songs[position] != null)) {
                songs[position].setPlayed(true);
            }
            int length = songs.length;
            // Every listen in the queue gets the same playSource, not just the one being started.
            for (int index = 0; index < length; index++) {
                KGSong song = songs[index];
                song.playSource = 1021;
            }
            Initiator initiator = Initiator.create(fragment.getPageKey());
            PlaybackServiceUtil.playAll(getActivity(), songs, position, -3L,
                    initiator, getActivity().getMusicFeesDelegate(), showPlayer);

            if (position <= 0) {
                position = 0;
            }
            // The fragment is told about the started song only after the whole list has been
            // handed to the playback service.
            fragment.reportSongPlay(songs[position]);
            fragment.onSongChanged(songs[position]);
        }
    }

    /**
     * The footer row is always disabled. Any other row is enabled only when its item is non-null
     * and isKuqunSong() returns true.
     */
    protected boolean isItemDisabled(int position) {
        if (position == getAdapter().getFooterPosition()) {
            return true;
        }
        KGSong song = (KGSong) getAdapter().getItem(position);
        return (song == null) || (!song.isKuqunSong());
    }

    /**
     * onMenuClick dispatches on the menu item id for the row at position. onItemClick plays the
     * whole list from the tapped row and opens the player. isDisabled defers to isItemDisabled.
     */
    protected RecyclerViewDelegate.Callback menuListener = new RecyclerViewDelegate.Callback() {
        @Override
        public void onMenuClick(MenuItem menuItem, int position, View view) {
            // One Initiator and one kgSong serve every branch. Of the branches that use kgSong,
            // only the download one tests it for null.
            Initiator initiator = Initiator.create(fragment.getPageKey());
            KGSong kgSong = (KGSong) getAdapter().getItem(position);
            switch (menuItem.getItemId()) {
                // The song is registered with SearchPlayManager under the fragment's class name,
                // then added to the playlist with title as its source.
                case R.id.cyz:
                    List<KGSong> songs = new ArrayList<KGSong>();
                    songs.add(kgSong);
                    SearchPlayManager.getInstance().addItem(new SearchPlayManager.SearchPlayItem(fragment.getClass().getName(), KGMusic.fromSongs(songs)));

                    KGSystemUtil.addToPlayList(getActivity(), initiator, kgSong, -1L, title);
                    break;
                case R.id.cz8:
                    GoHotUtil.openGoHot(kgSong);
                    break;
                case R.id.cz2:
                    CommentHelper.openComment(fragment, kgSong.getHash(), kgSong.getDisplayName(), 3, null, "播放展开栏", kgSong);
                    break;
                // Sharing needs both a network connection and online mode. Each failed check shows
                // its own message and returns before the share object is built.
                case R.id.czr:
                    if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                        fragment.showToast(R.string.c2a);
                        return;
                    }
                    if (!EnvManager.isOnline()) {
                        DisplayUtils.showOfflineDialog(getActivity());
                        return;
                    }

                    ShareSong kgSong_ = ShareSong.fromKGSong(kgSong);
                    kgSong_.shareUrl = "14";
                    kgSong_.shareImageUrl = "1";
                    ShareUtils.share(getActivity(), initiator, kgSong_);
                    break;
                case R.id.cza:
                    ConfirmDialogHelper.showKGMusicConfirmDefault(((KGSong) getAdapter().getItem(position)).getKGMusic(), fragment);
                    break;
                // The position is stored now, and the insert waits until the animation calls back
                // and sends message 1. Three quick taps store three positions, and each is
                // inserted once.
                case R.id.czj:
                    pendingPositions.add(Integer.valueOf(position));
                    ActionSheetHelper.insertSongAnimation(getActivity(), view,
                            new ActionSheetHelper.ActionSheetCallback() {
                                @Override
                                public void onAnimationEnd() {
                                    handler.sendEmptyMessage(1);
                                }
                            }, false);
                    break;
                case R.id.cyx:
                    FavTagHelper.getInstance().addToFavorites(fragment.getPageKey(), kgSong.getKGMusic(), title, getActivity().getMusicFeesDelegate());
                    break;
                // Both ids lead to the same download, saved under the DownloadPaths folder. It is
                // traced as a single-song selection that carries the song's current selected flag.
                case R.id.cz4:
                case R.id.cz5:
                    if (kgSong != null) {
                        String saveDir = DownloadPaths.getPath("/mixes/down_c/default/");
                        DownloadTraceModel traceModel = new DownloadTraceModel();
                        traceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                        traceModel.setMediaType("单曲");
                        traceModel.setExtraInfo("下载弹窗");
                        traceModel.setItemType(1);
                        traceModel.setSelected(kgSong.isSelected());


                        fragment.downloadMusicWithSelector(kgSong,
                                saveDir, false, traceModel);
                    }
                    break;
                // Inserts with true as the third argument, where the handler's deferred insert
                // passes false.
                case com.zaltatro.common.R.id.pop_rightmenu_play:
                    PlaybackServiceUtil.insertPlay(KGCommonApplication.getContext(), (KGSong) getAdapter().getItem(position), true,
                            initiator, getActivity().getMusicFeesDelegate());
            }

        }

        @Override
        public void onItemClick(KGRecyclerView recyclerview, View v, int position, long id) {
            // Unlike the public onItemClick, this path skips the network and offline checks and
            // always asks for the player to open.
            playListens(getListens(), position, true);
        }

        @Override
        public void onPositionChanged(int position) {
        }

        @Override
        public boolean isDisabled(int position) {
            return ListenChapterListOperation.this.isItemDisabled(position);
        }
    };

    /**
     * Ignores the footer row and calls with no adapter. When the network is down, online mode is
     * off, or the isNoFlowPlay preference is set, it first runs guards. It returns on a null song,
     * pauses if the tapped song is already playing, and makes uncached songs pass network checks.
     * It then records selectedIndex and either starts the list from this row, pauses, or resumes.
     */
    public void onItemClick(int position, final View view, KGRecyclerView recyclerview) {
        if ((getAdapter() != null) && (position != getAdapter().getFooterPosition())) {

            final KGSong kgSong = (KGSong) getAdapter().getItem(position);

            boolean isNetworkAvailable = DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext());
            boolean isOnline = EnvManager.isOnline();
            boolean isNoFlowPlay = PreferenceManager2.getInstance().isNoFlowPlay();

            // With the network up, online mode on and isNoFlowPlay false, the tap skips every
            // guard and goes straight to playback.
            if ((!isNetworkAvailable) || (!isOnline) || (isNoFlowPlay)) {

                if (kgSong == null) {
                    return;
                }
                if ((PlaybackServiceUtil.comparePlaySongAndInputSong(kgSong)) && (PlaybackServiceUtil.isPlaying())) {
                    PlaybackServiceUtil.pause(7);
                    return;
                }
                boolean isKuqunSong = kgSong.isKuqunSong();

                // A cache type of -1 for a non-kuqun song sends the tap through three checks:
                // network, then online mode, then mobile-network confirmation. The first check
                // that fails shows its message and ends the tap.
                int localItemType = KGSongDao.getDownloadFileCacheType(kgSong,
                        DataChecks.getCurrentQuality(KGCommonApplication.getContext()));

                if ((localItemType == -1) && (!isKuqunSong)) {
                    if (!isNetworkAvailable) {
                        fragment.showToast(R.string.c2a);
                        return;
                    }
                    if (!isOnline) {
                        DisplayUtils.showOfflineDialog(getActivity());
                        return;
                    }
                    if (DisplayUtils.needMobileNetworkConfirm(getActivity())) {
                        DisplayUtils.showConfirmDialog(getActivity(), "继续播放");
                        return;
                    }
                }
            }
            selectedIndex = position;

            // A new list is started when the queue is empty or the tapped song is not the current
            // one. Otherwise the tap toggles pause and play of the current song.
            if ((PlaybackServiceUtil.isQueueEmpty())
                    || (!PlaybackServiceUtil.comparePlaySongAndInputSong(kgSong))) {
                // Adapter positions exclude header rows, so headerAreaCount is added. With one
                // header, row 3 is found at layout position 4. If that row is not laid out, the
                // tapped view is used for the animation instead.
                View iconView = recyclerview.getLinearLayoutManager().findViewByPosition(recyclerview.headerAreaCount() + position);
                if (iconView == null) {
                    iconView = view;
                }
                // Marks the row as played but leaves the player closed. The animation callback
                // that follows does nothing.
                playChapter(position, true, false);

                ActionSheetHelper.animateToPlayNoteFromLeft(getActivity(), iconView,
                        new ActionSheetHelper.ActionSheetCallback() {
                            @Override
                            public void onAnimationEnd() {

                            }
                        });
            } else if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause(7);
            } else {
                PlaybackServiceUtil.play();
            }
            // Set on every path that reaches here, including pause and resume, so the next
            // metachanged broadcast redraws the list exactly once.
            hasLoaded = true;
        }
    }

    /**
     * Returns null when the fragment has no adapter, which playChapter and playListens both test
     * for.
     */
    private KGAudioListen[] getListens() {
        return getAdapter() != null ? getAdapter().getListenArray() : null;
    }

    /**
     * An out-of-range playIndex is replaced by 0. With 3 listens, an index of 5 or -1 starts at
     * row 0. A null or empty array does nothing.
     */
    public void playListens(KGAudioListen[] listens, int playIndex, boolean needPlay) {
        // 根据点击下标播放音频
        if ((listens != null) && ((playIndex < 0) || (playIndex >= listens.length))) {
            playIndex = 0;
        }

        if ((listens != null) && (listens.length > 0)) {
            KGSong[] data = new KGSong[1];
            data[0] = listens[playIndex];
            MusicTraceTask.trace(PlayInfoFactory.create(data[0].getHash(), "", data[0].getMixId()));

            if ((listens.length > playIndex) && (listens[playIndex] != null)) {
                listens[playIndex].setPlayed(true);
            }
            int length = listens.length;
            for (int index = 0; index < length; index++) {
                KGSong song = listens[index];
                song.playSource = 1021;
            }
            Initiator initiator = Initiator.create(this.fragment.getPageKey());
            // Takes its context from the fragment rather than getActivity(), and always passes
            // true for the show-player argument.
            PlaybackServiceUtil.playAll(this.fragment.getContext(), listens, playIndex, -3L, initiator,
                    this.fragment.getContext().getMusicFeesDelegate(), true);

            if (needPlay) {
                // Posting makes the player open in a later message, after playAll and the fragment
                // callbacks below have run.
                new SafeHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.showPlayerFragment(true);
                    }
                });
            }
            this.fragment.reportSongPlay(listens[playIndex]);
            this.fragment.onSongChanged(listens[playIndex]);
        }
    }


    /**
     * Read from the fragment on every call rather than cached, so it reflects whichever adapter
     * the fragment holds at that moment.
     */
    private ProgramListenAdapter getAdapter() {
        return this.fragment.getAdapter();
    }

    private void onVipStateChanged(Intent intent) {
    }
}
