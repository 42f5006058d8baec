/*
 * Runs the guest side of a multi-room party: it joins a host's party, follows the host's song,
 * volume, cover and mode updates, and restores the user's own playback on leaving. Party callbacks
 * only package their arguments into Messages for UiHandler, so all view and state changes happen
 * on the looper of the thread that built this presenter. Song switches are passed on from
 * UiHandler to WorkHandler as Instructions. start() must run before showRoomName or any handled
 * message, because both read localRoom. Both handlers hold the presenter weakly and drop every
 * message once release() has set detached.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;

public class MultiRoomGuestPresenter implements MultiRoomContract4.View2, MultiRoomCallback {
    /**
     * Room name from showRoomName; it is parsed as the host id to join, then passed to
     * showSongInfo and to both statistics reports.
     */
    private String hostName;
    /**
     * The page this presenter drives; the type name is as declared.
     */
    private MultiRoomContract4.Presenter view;
    /**
     * True from the first successful join until setSharing(true); it makes enterRoom save the
     * user's queue only once and decides whether failures reach the page or only a toast.
     */
    private boolean inParty;
    /**
     * The service play mode saved on entering, written back on leaving.
     */
    private int playMode;
    /**
     * Set by release(); both handlers check it before acting, so late callbacks cannot touch a
     * released page.
     */
    private boolean detached;
    private String source;
    private UiHandler uiHandler;
    private WorkHandler workHandler;
    /**
     * Latest host song from an update with what 1; null until the first one arrives.
     */
    private MultiRoomSongInfo currentRoom;
    /**
     * This user's own info built in start(); its flags value is compared with incoming client ids
     * to tell this user's events from other members', and its mode holds the current play mode.
     */
    private MultiRoomSongInfo localRoom;
    /**
     * Effect snapshot taken on entering; applyAll restores it on leaving, and it is then cleared
     * so it is applied only once.
     */
    private EffectHelper.EffectHolder sharedPlaylist;
    /**
     * Elapsed realtime at entering, used to report the stay length on leaving.
     */
    private long startTime;
    /**
     * Last positive duration seen; progress is reported only once one has been seen.
     */
    private long lastDuration;
    /**
     * Exists only while in the party; cover masks and the volume reapply in showLoading are
     * skipped while it is null.
     */
    private EffectHelper.EffectManager songListHolder;

    /**
     * True while the join dialog is up and no result has come; the dialog's dismiss listener reads
     * it to tell a user cancel from a dismissal caused by the result.
     */
    private boolean joining;
    /**
     * Member count shown by setProgress: set outright by what 3 updates, raised by other members'
     * successful joins and lowered by their leaves.
     */
    private int joinedCount;
    /**
     * A negative value makes updateProgress read the live player position.
     */
    private long fixedPosition = -1;


    public MultiRoomGuestPresenter(MultiRoomContract4.Presenter view, String source) {
        this.view = view;
        workHandler = new WorkHandler(this);
        uiHandler = new UiHandler(this);
        this.source = source;
    }


    /**
     * Join result for a client; other members' joins arrive here too, so the id travels with the
     * data.
     */
    @Override
    public void onMessage(long id, int ec, String data) {
        if (DebugLog.DEBUG) {
            DebugLog.log("MultiRoomGuestPresenter", "onJoin: clientid=" + id + ", ret=" + ec + ", data=" + data);
        }
        // 加入完成
        data = id + "#:#" + data;
        // The id is joined to the data with "#:#" so one obj carries both, e.g. id 42 and data
        // "ok" give "42#:#ok"; the result code rides in arg2.
        Message.obtain(uiHandler, MSG_JOINED, 0, ec, data).sendToTarget();
    }

    private static final int MSG_JOINED = 4;

    /**
     * Only successful leaves (ec 0) reach the handler.
     */
    @Override
    public void onUserLeft(long id, int ec, String data) {
        if (DebugLog.DEBUG) {
            DebugLog.log("MultiRoomGuestPresenter", "onQuit: clientid=" + id + ", ret="
                    + ec + ", data=" + data);
        }
        // 退出完成
        if (ec == 0)
            Message.obtain(uiHandler, MSG_LEFT, 0, 0, id).sendToTarget();
    }

    private static final int MSG_LEFT = 5;

    @Override
    public void onUserJoined(long id, int ec, String data) {

    }

    /**
     * One message per call, in priority order: hasParty, then clientQuit, then the master flag
     * chooses between the last two codes.
     */
    @Override
    public void onFlagsChanged(boolean hasParty, boolean clientQuit, boolean masterQuit) {
        if (DebugLog.DEBUG) {
            DebugLog.log("MultiRoomGuestPresenter", "onPartyStatusChang: isDelete=" + hasParty
                    + ", masterQuitParty=" + clientQuit + ", masterOnline=" + masterQuit);
        }
        if (hasParty) {
            // 派对不存在
            Message.obtain(uiHandler, MSG_FLAGS_CHANGED, HAS_PARTYID, 0).sendToTarget();
        } else if (clientQuit) {
            // 派对结束
            Message.obtain(uiHandler, MSG_FLAGS_CHANGED, CLIENT_QUIT, 0).sendToTarget();
        } else {
            Message.obtain(uiHandler, MSG_FLAGS_CHANGED,
                    masterQuit ? MASTER_ONLINE : MASTER_OFFLINE, 0).sendToTarget();
        }
    }

    private static final int MSG_FLAGS_CHANGED = 6;

    private static final int HAS_PARTYID = 1;
    private static final int CLIENT_QUIT = 2;
    private static final int MASTER_ONLINE = 3;
    private static final int MASTER_OFFLINE = 4;

    /**
     * Only type 2 is forwarded; it becomes message 13, which puts a fixed title on the page.
     */
    @Override
    public void onError(long id, int ec, String msg) {
        DebugLog.log("MultiRoomGuestPresenter", "onError: type=" + ec + ", reason=" + msg);
        if (ec == 2) {
            Message.obtain(uiHandler, 13, msg).sendToTarget();
        }
    }

    /**
     * Dispatches on what; every value other than 1 through 5, 7, 8 and 9 posts nothing.
     */
    @Override
    public void onSongUpdated(int what, long id, long site, String name, String pic) {
        if (DebugLog.DEBUG) {
            DebugLog.log("MultiRoomGuestPresenter", "onInfo: type=" + what + ", arg1=" + id + ", arg2="
                    + site + ", data=" + name + ", data2=" + pic);
        }
        if (what == 1) {
            // The song id goes in as the info id, with flags 0.
            MultiRoomSongInfo info = new MultiRoomSongInfo(id, 0, true);
            info.setTitle(name);
            info.setImageUrl(pic);
            Message.obtain(uiHandler, MSG_SONG_UPDATED, info).sendToTarget();
        } else if (what == 2) {
            // 音量更新
            Message.obtain(uiHandler, MSG_VOLUME_UPDATED, (int) id, 0).sendToTarget();
        } else if (what == 3) {
            // The id is cast to int, so only its low 32 bits reach the handler.
            Message.obtain(uiHandler, MSG_DURATION_UPDATED, (int) id, 0).sendToTarget();
        } else if (what == 4) {
            if (id == 1) {
                Message.obtain(uiHandler, MSG_SET_COVER, site).sendToTarget();
            }
        } else if (what == 10) {
            int state = id < 3 ? -1 : id == 3 ? 0 : 1;
        } else if (what == 5) {
            // A nonzero site becomes the ready flag; the pic argument becomes the data shown as
            // the song's display text.
            Message.obtain(uiHandler, MSG_FILE_ADDED, new JoinInfo(id, name, pic, site != 0)).sendToTarget();
        } else if (what == 7) {
            Message.obtain(uiHandler, 14, 1, 0).sendToTarget();
        } else if (what == 8) {
            Message.obtain(uiHandler, 14, 0, 0).sendToTarget();
        } else if (what == 9) {
            Message.obtain(uiHandler, MSG_SCREEN_SHOTS, (int) id, 0, pic).sendToTarget();
        }
    }

    private static final int MSG_SONG_UPDATED = 9;
    private static final int MSG_VOLUME_UPDATED = 10;
    private static final int MSG_DURATION_UPDATED = 11;
    private static final int MSG_SET_COVER = 12;
    private static final int MSG_FILE_ADDED = 15;
    private static final int MSG_SCREEN_SHOTS = 16;

    @Override
    public void onProgress(long id, int site) {
        if (DebugLog.DEBUG) {
            DebugLog.log("MultiRoomGuestPresenter", "onClientSiteUpdata: clientid=" + id
                    + ", site=" + site);
        }

        // The client id rides in obj and the mode in arg2; the handler ignores ids other than this
        // user's.
        Message.obtain(uiHandler, MSG_CLIENT_SITE_UPDATED, 0, site, id).sendToTarget();

    }

    private static final int MSG_CLIENT_SITE_UPDATED = 7;

    /**
     * A name that is not a number only prints the stack trace: no dialog, no join, joining stays
     * false, though hostName is still stored.
     */
    @Override
    public void showRoomName(String name) {
        hostName = name;

        try {
            long hostId = Long.parseLong(hostName);
            // Set before the dialog appears so that a dismissal during the join is read as a
            // cancel.
            joining = true;
            view.showDialog(true, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The join handler clears joining before closing the dialog, so a close caused
                    // by a result returns here and does not quit the party.
                    if (!joining) {
                        return;
                    }
                    joining = false;
                    PlaybackServiceUtil.quitParty();
                    if (DebugLog.DEBUG) {
                        DebugLog.log("MultiRoomGuestPresenter", "join cancel");
                    }
                }
            });
            PlaybackServiceUtil.joinParty(localRoom.getId(), localRoom.getFlags(), localRoom.getTitle(), hostId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unchanged modes do nothing; otherwise the mode is stored on localRoom before the equalizer
     * is applied, so the page reads the new value from localRoom.
     */
    public void setPlayMode(int playMode, boolean fromUser) {
        int localMode = localRoom.getMode();
        if (playMode == localMode) {
            return;
        }
        localRoom.setMode(playMode);
        MultiRoomUtil.applyEqualizer(playMode);
    }

    @Override
    public MultiRoomSongInfo getSongInfo() {
        return currentRoom;
    }

    /**
     * Removing first leaves one pending tick, and posting restarts the progress loop at once.
     */
    @Override
    public void showNetworkError() {
        boolean isPlaying = PlaybackServiceUtil.isPlaying();
        view.setPlaying(isPlaying);
        uiHandler.removeMessages(UiHandler.MSG_UPDATE_PROGRESS);
        uiHandler.sendEmptyMessage(UiHandler.MSG_UPDATE_PROGRESS);
    }


    /**
     * Stops progress ticks and shows the service's display name as the warning.
     */
    @Override
    public void refreshList() {
        uiHandler.removeMessages(UiHandler.MSG_UPDATE_PROGRESS);
        view.onSearchRequested();
        view.showWarning(PlaybackServiceUtil.getDisplayName());
    }

    @Override
    public void showLoading() {
        // Also reapplies the volume effect at index 0, only while in the party.
        refreshList();
        if (songListHolder != null) {
            ((EffectHelper.VolumeEffect) songListHolder.getEffect(0)).applyValue();
        }
    }


    /**
     * Stops ticks, clears the warning and shows the not-playing state.
     */
    @Override
    public void dismissLoading() {
        uiHandler.removeMessages(UiHandler.MSG_UPDATE_PROGRESS);
        view.onSearchRequested();
        view.showWarning("");
        view.setPlaying(false);
    }

    @Override
    public void showSearchResult() {
        KGMusicWrapper[] wrappers = PlaybackServiceUtil.getQueueWrapper();
        boolean empty = wrappers == null || wrappers.length == 0;
        // The warning is cleared only when the queue is null or empty.
        if (empty) {
            view.showWarning("");
        }
    }

    @Override
    public void showErrorTip() {
        uiHandler.sendEmptyMessage(UiHandler.MSG_UPDATE_PROGRESS);
    }

    /**
     * Leaving works only for true; the order matters: effects are restored and the refresh
     * broadcast is sent only if a snapshot exists, then the party is quit, the party queue
     * cleared, the saved queue recovered and the saved play mode written back.
     */
    @Override
    public void setSharing(boolean sharing) {
        if (sharing) {
            EqBroadcaster.reset();
            songListHolder = null;
            if (sharedPlaylist != null) {
                sharedPlaylist.applyAll();
                sharedPlaylist = null;
                Intent intent = new Intent("com.zaltatro.android.dj_flash_refresh");
                BroadcastHelper.send(intent);
            }
            inParty = false;
            PlaybackServiceUtil.quitParty();
            PlaybackServiceUtil.clearQueue();
            PlaybackServiceUtil.recoverPlayQueue();
            PlaybackServiceUtil.setPlayMode(playMode, false);
            long now = SystemClock.elapsedRealtime();
            // Milliseconds stayed; e.g. 125400 becomes "125" after the division by 1000 below.
            long second = now - startTime;
            StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.EVENT_PARTY_QUIT)
                    .setIvar1(String.valueOf(second / 1000))
                    .setSvar1("被控端")
                    .setSvar2(hostName)
                    .setAbsSvar3(String.valueOf(localRoom.getId())));
        }
    }

    /**
     * Builds localRoom from the user id and its party token; an empty nickname falls back to the
     * stored user name.
     */
    @Override
    public void start() {
        long user_id = UserPrefs.getValidUserId();

        localRoom = new MultiRoomSongInfo(user_id, PlaybackServiceUtil.getPartyToken(user_id), false);

        String localName = UserPrefs.getNickname();

        if (TextUtils.isEmpty(localName)) {
            localName = PreferenceManager2.getInstance().getUserName();
        }

        localRoom.setTitle(localName);
        localRoom.setImageUrl(UserPrefs.getUserAvatarUrl());
    }


    /**
     * Only the first entry saves state, so a later ec 0 result while already in the party just
     * shows the song info again.
     */
    private void enterRoom() {

        if (!inParty) {
            EqBroadcaster.reset();
            // This is the presenter's own mode (localRoom and equalizer), separate from the
            // service play mode set below.
            setPlayMode(4, false);
            startTime = SystemClock.elapsedRealtime();
            // 初始化数据，准备恢复
            sharedPlaylist = new EffectHelper.EffectHolder();
            songListHolder = new EffectHelper.EffectManager();
            // Read before setPlayMode(1) so the saved value is the user's own mode, and the queue
            // is saved before anything replaces it.
            playMode = PlaybackServiceUtil.getPlayModeValue();
            PlaybackServiceUtil.stopCurrent();
            PlaybackServiceUtil.savePlayQueue(true);
            PlaybackServiceUtil.setIsKuqunMode(false);
            PlaybackServiceUtil.setPlayMode(1, false);
        }
        inParty = true;
        view.showSongInfo(hostName, localRoom);
    }


    @Override
    public void release() {
        detached = true;
    }


    // ================================以下为Handler========================================

    private static class UiHandler extends Handler {
        /**
         * Differs from every other what value this handler uses (4 to 16).
         */
        private final static int MSG_UPDATE_PROGRESS = 3;

        private final WeakReference<MultiRoomGuestPresenter> presenterRef;

        public UiHandler(MultiRoomGuestPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the presenter is collected or released.
            MultiRoomGuestPresenter presenter = presenterRef.get();
            DebugLog.log("MultiRoomGuestPresenter", "ui what=" + msg.what);
            if (presenter == null) {
                return;
            }
            if (presenter.detached) {
                return;
            }
            switch (msg.what) {
                case MSG_CLIENT_SITE_UPDATED:
                    long clientId = (long) msg.obj;
                    int site = msg.arg2;
                    // Mode updates for other clients are ignored.
                    if (presenter.localRoom.getFlags() != clientId) {
                        return;
                    }
                    presenter.setPlayMode(site, false);
                    presenter.view.setMode(presenter.localRoom.getMode());
                    break;
                // Nothing runs until the player is initialised; the next tick is queued only while
                // playing, so pausing ends the loop until another post restarts it.
                case UiHandler.MSG_UPDATE_PROGRESS:
                    if (!PlaybackServiceUtil.isInitialized()) {
                        return;
                    }
                    // The delay lands on the next whole second, e.g. position 2350 gives 650 ms.
                    long delay = presenter.updateProgress();
                    removeMessages(UiHandler.MSG_UPDATE_PROGRESS);
                    boolean isPlaying = PlaybackServiceUtil.isPlaying();
                    if (isPlaying) {
                        sendEmptyMessageDelayed(UiHandler.MSG_UPDATE_PROGRESS, delay);
                    }
                    break;
                case MSG_JOINED:
                    String data = (String) msg.obj;
                    long ec = msg.arg2;
                    long clientid = 0;
                    String unionidStr = null;
                    String message = null;
                    // 加入完成
                    if (!TextUtils.isEmpty(data)) {
                        // Only exactly two nonempty parts yield an id and message; anything else
                        // leaves the id 0, which is handled as this user's own result.
                        String[] array = data.split("#:#");
                        if (array.length == 2 && !TextUtils.isEmpty(array[0]) && !TextUtils.isEmpty(array[1])) {
                            try {
                                unionidStr = array[0];
                                message = array[1];
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                message = null;
                            }
                        }
                    }
                    if (unionidStr != null) {
                        clientid = Long.parseLong(unionidStr);
                    }
                    // Another member's result only updates the count, and only on success.
                    if (clientid != 0 && clientid != presenter.localRoom.getFlags()) {

                        if (ec == 0) {
                            presenter.joinedCount++;
                            presenter.view.setProgress(presenter.joinedCount);
                        }
                        break;
                    }
                    // A result for this user after a cancel, while not in the party, is ignored.
                    if (!presenter.joining && !presenter.inParty) {
                        return;
                    }
                    presenter.joining = false;
                    // Cleared before closing the dialog so its dismiss listener does not quit the
                    // party.
                    presenter.view.showDialog(false, null);

                    if (ec == 0) {
                        presenter.enterRoom();
                    } else if (ec == 5) {
                        ToastUtils.show(KGCommonApplication.getContext(), "不能加入自己创建的派对");
                    } else if (ec == 3) {
                        ToastUtils.show(KGCommonApplication.getContext(), "加入派对失败，请检查网络");
                    } else if (ec == 4) {
                        // While already in the party this result goes to setLoading(true);
                        // otherwise it is a toast.
                        if (presenter.inParty) {
                            presenter.view.setLoading(true);
                        } else {
                            ToastUtils.show(KGCommonApplication.getContext(), "加入派对失败");
                        }
                    } else if (ec == 60033 || ec == 60034) {
                        ToastUtils.show(KGCommonApplication.getContext(), message);
                    } else if (ec == 60010) {
                        ToastUtils.show(KGCommonApplication.getContext(), "不能加入自己创建的派对");
                    } else if (ec >= 60001) {
                        if (presenter.inParty) {
                            if (ec == 60028) {
                                presenter.view.shareTo("派对已结束", message);
                            } else {
                                presenter.view.setLoading(true);
                            }
                            break;
                        }
                        // This code replaces the server text with a fixed message.
                        if (ec == 60009) {
                            message = "派对不存在";
                        }
                        ToastUtils.show(KGCommonApplication.getContext(), message);
                    }

                    break;
                case MSG_LEFT:
                    long userId = (long) msg.obj;
                    // This user's own leave does not change the count.
                    if (userId == presenter.localRoom.getFlags()) {
                        return;
                    }
                    presenter.joinedCount--;
                    presenter.view.setProgress(presenter.joinedCount);
                    break;
                case MSG_FLAGS_CHANGED:
                    if (msg.arg1 == HAS_PARTYID) {
                        // 派对不存在
                        if (presenter.inParty) {
                            presenter.view.setLoading(true);
                        }
                    } else if (msg.arg1 == CLIENT_QUIT) {
                        // 派对结束
                        if (presenter.inParty) {
                            presenter.view.setLoading(false);
                        }
                    } else if (msg.arg1 == MASTER_ONLINE) {

                    } else {
                        ToastUtils.show(KGCommonApplication.getContext(), "DJ掉线了～");
                        boolean playing = PlaybackServiceUtil.isPlaying();
                    }

                    break;
                case MSG_SONG_UPDATED:
                    // Each update replaces the stored song and sends a join report with the host
                    // name, song id and source.
                    presenter.currentRoom = (MultiRoomSongInfo) msg.obj;
                    presenter.view.showSongList(presenter.currentRoom);
                    StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.EVENT_PARTY_JOIN)
                            .setIvar1(presenter.hostName)
                            .setIvarr2(String.valueOf(presenter.currentRoom.getId()))
                            .setSvar1(presenter.source));
                    break;

                case MSG_VOLUME_UPDATED:
                    int percent = msg.arg1;
                    presenter.view.setVolume(percent);
                    break;
                case MSG_DURATION_UPDATED:
                    int duration = msg.arg1;
                    // Overwrites the count, so earlier join and leave adjustments are replaced.
                    presenter.joinedCount = duration;
                    presenter.view.setProgress(duration);
                    break;

                case MSG_SET_COVER:
                    // Masks apply only while in the party; refreshPlayState then updates whether
                    // playing is enabled.
                    if (presenter.songListHolder != null) {
                        long mask = (long) msg.obj;
                        presenter.songListHolder.applyMask(mask);
                        presenter.refreshPlayState();
                    }
                    break;
                case 13:
                    presenter.view.showTitle("此帐号在其他设备加入派对,被迫退出派对！");
                    break;
                case 14:
                    if (msg.arg1 == 1) {
                        ToastUtils.show(KGCommonApplication.getContext(), "服务已连接");
                    } else {
                        ToastUtils.show(KGCommonApplication.getContext(), "服务已断开，请检查网络");
                    }
                    break;
                // MSG_FILE_ADDED: a song id of 0 with a null, empty or "null" name clears the
                // warning and every track instead of switching songs.
                case 15:
                    JoinInfo joinInfo = (JoinInfo) msg.obj;
                    if (joinInfo.clientId == 0 && (joinInfo.name == null
                            || TextUtils.isEmpty(joinInfo.name)
                            || joinInfo.name.equals("null"))) {
                        presenter.view.showWarning("");
                        PlaybackServiceUtil.removeAllTrack();
                        break;
                    }
                    presenter.view.showWarning(joinInfo.data);
                    // The song switch is done by WorkHandler.
                    Instruction.obtain(presenter.workHandler, 2, joinInfo).send();
                    break;
                // MSG_SCREEN_SHOTS: only two codes open the ended dialog with the text; any other
                // code is dropped.
                case 16:
                    int code = msg.arg1;
                    String data2 = (String) msg.obj;
                    if (code == 60028) {
                        presenter.view.shareTo("派对已结束", data2);
                    } else if (code == 60033) {
                        presenter.view.shareTo("派对已结束", data2);
                    }

                    break;
            }

        }
    }


    /**
     * Carries out the host's song switches passed on from UiHandler, with the same weak-reference
     * and detached checks.
     */
    private static class WorkHandler extends InstructionHandler {

        private final WeakReference<MultiRoomGuestPresenter> presenterRef;

        public WorkHandler(MultiRoomGuestPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleInstruction(Instruction insn) {
            super.handleInstruction(insn);
            DebugLog.log("MultiRoomGuestPresenter", "work what=" + insn.what);
            MultiRoomGuestPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            if (presenter.detached) {
                return;
            }
            // Searches the queue for an entry matching both song id and name; a match replays the
            // current queue from that index, otherwise the queue is cleared and a one-song queue
            // is built.
            if (insn.what == 2) {
                JoinInfo joinInfo = (JoinInfo) insn.obj;
                KGMusicWrapper[] wrappers = PlaybackServiceUtil.getQueueWrapper();
                KGMusicWrapper founded = null;
                int founded_position = -1;
                if (wrappers != null) {
                    for (int i = 0; i < wrappers.length; i++) {
                        KGMusicWrapper wrapper = wrappers[i];
                        if (wrapper.getSongId() == joinInfo.clientId && joinInfo.name.equals(wrapper.getSongName())) {
                            founded = wrapper;
                            founded_position = i;
                            break;
                        }
                    }
                }

                if (founded != null) {
                    PlaybackServiceUtil.playAll(KGApplication.getContext(), PlaybackServiceUtil.getQueueSongs(), founded_position, -2, true, presenter.view.getPageHost());
                } else {
                    KGMusic music = new KGMusic();
                    music.setSongName(joinInfo.name);
                    music.setSongId(joinInfo.clientId);
                    music.setDisplayName(joinInfo.data);
                    playSingleSong(music);
                }
            }

        }


        /**
         * The single song is played with an Initiator built from the page key.
         */
        private void playSingleSong(KGMusic music) {
            MultiRoomGuestPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            PlaybackServiceUtil.clearQueue();
            Initiator initiator = Initiator.from(presenter.view.getPageKey());
            PlaybackServiceUtil.playAll(KGCommonApplication.getContext(), new KGMusic[]{music}, 0, -3, initiator, presenter.view.getPageHost());

        }
    }

    /**
     * Enables the page's controls from the service's play-enabled state.
     */
    private void refreshPlayState() {
        boolean played = PlaybackServiceUtil.isPlayEnabled();
        view.setEnabled(played);
    }

    /**
     * Carries a host song from the party callback to WorkHandler: the song id, its name, display
     * text and ready flag.
     */
    private static class JoinInfo {
        public long clientId;
        public String name;
        public String data;
        public boolean ready;

        public JoinInfo(long clientId, String name, String data, boolean ready) {
            this.clientId = clientId;
            this.name = name;
            this.data = data;
            this.ready = ready;
        }
    }

    /**
     * Reports position, buffered amount and duration, and returns the delay to the next tick;
     * nothing is reported while position is negative or either duration is not positive.
     */
    private long updateProgress() {
        long position = fixedPosition < 0 ? PlaybackServiceUtil.getCurrentPosition() : fixedPosition;
        long delay = 1000 - (position % 1000);
        long duration = PlaybackServiceUtil.getDuration();

        if (duration > 0 && lastDuration != duration) {
            lastDuration = duration;
        }

        if (position >= 0 && lastDuration > 0 && duration > 0) {
            long bufferPercent = PlaybackServiceUtil.getBufferedDuration();
            view.reportProgress(position, bufferPercent, duration);
        }
        return delay;
    }

}
