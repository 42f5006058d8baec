/*
 * Runs the owner side of a multi-room listening party. start() shows the owner and the current
 * members, then schedules a fee check of the play queue on the instruction handler. That check
 * posts the allowed songs to the main handler, which enters party mode and starts playback. Party
 * callbacks arrive through MultiRoomCallback and are turned into Messages, so all view work
 * happens in MessageHandler. Effect setters edit the EffectManager that enterPartyMode creates,
 * and stopSession undoes party mode by restoring the saved queue and play mode. Once finishParty
 * sets finished, both handlers drop all further work.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.android.app.eq.fragment.multiroom.EffectHelper.DjTypeEffect;
import com.zaltatro.android.app.eq.fragment.multiroom.EffectHelper.EffectHolder;
import com.zaltatro.android.app.eq.fragment.multiroom.EffectHelper.EffectItem;
import com.zaltatro.android.app.eq.fragment.multiroom.EffectHelper.EffectManager;
import com.zaltatro.android.app.eq.fragment.multiroom.EffectHelper.FlashEffect;
import com.zaltatro.android.app.eq.fragment.multiroom.EffectHelper.VolumeEffect;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.WrapperSlot;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MultiRoomOwnerPresenter implements MultiRoomContract2.ContractPresenter, MultiRoomCallback {
    // messages for the main thread handler
    private static final int MSG_JOIN = 1;
    /**
     * A self-rescheduling tick; the handler and onPlaybackStateChanged remove pending copies
     * before sending a new one.
     */
    private static final int MSG_PROGRESS = 3;
    private static final int MSG_CREATE = 4;
    private static final int MSG_QUIT = 5;
    private static final int MSG_PARTY_STATUS_CHANGE = 6;
    private static final int MSG_KICK_OFF_PARTY = 7;
    private static final int MSG_NET_CHANGE = 8;
    private static final int MSG_SHOW_COVER = 9;
    private static final int MSG_PLAYQUEUE_SETUP = 10;
    private static final int MSG_PLAYQUEUE_SETUP_FAILURE = 11;

    // instructions for the background handler
    private static final int MSG_LOAD_COVER = 2;
    /**
     * Shares the value 3 with MSG_PROGRESS; the two never meet because each code goes to a
     * different handler.
     */
    private static final int MSG_PLAYQUEUE_CHECK_FEE = 3;

    /**
     * Null outside party mode: enterPartyMode creates it and exitPartyMode clears it, so every
     * effect setter checks it first. Slot 0 is cast to VolumeEffect, slot 1 to DjTypeEffect and
     * slot 2 to FlashEffect.
     */
    private EffectManager effects;
    /**
     * Set by the constructor and replaced by arg1 of a successful MSG_CREATE.
     */
    private long partyId;
    private MultiRoomContract2.ContractView view;
    /**
     * Built in start(); MSG_JOIN and MSG_QUIT compare incoming ids with its flags to skip the
     * owner's own events.
     */
    private EffectItem owner;
    /**
     * Member entries shown by the view, or null when none are listed; addMembers inserts new
     * entries at the front and refreshMembers trims the list past four entries.
     */
    private List<EffectItem> members;
    /**
     * Target chosen by seekToPercent and held until commitSeek sends it.
     */
    private long seekPosition;
    private Handler handler;
    private InstructionHandler instructionHandler;
    /**
     * The last positive duration that reportProgress saw; seekToPercent scales it to a position.
     */
    private long duration;
    /**
     * The owner plus the listed clients, recomputed by every refreshMembers call.
     */
    private int memberCount;
    /**
     * Elapsed realtime at construction; finishParty subtracts it to get the session length.
     */
    private long startTime;
    /**
     * Once true, both handlers return before acting on any message or instruction.
     */
    private boolean finished;
    /**
     * Created in enterPartyMode; exitPartyMode calls applyAll on it and then broadcasts a refresh.
     */
    private EffectHolder djFlash;
    /**
     * Set by enterPartyMode; exitPartyMode does nothing while it is false.
     */
    private boolean sessionActive;
    /**
     * The play mode saved before party mode forces mode 1, and restored on exit.
     */
    private int playMode;
    /**
     * A negative value makes reportProgress read the live position from the playback service.
     */
    private long cachedPosition = -1;

    /**
     * Both handlers hold the presenter through a WeakReference, so messages still queued do not
     * keep it alive.
     */
    public MultiRoomOwnerPresenter(MultiRoomContract2.ContractView view, long partyId) {
        this.view = view;
        this.partyId = partyId;
        instructionHandler = new InstructionHandler(this);
        handler = new MessageHandler(this);
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onUserJoined(long id, int i, String data) {
        if (DebugLog.isDebug) {
            DebugLog.log("MultiRoomOwnerPresenter", "onCreate: partyid=" + id + ", ret=" + i + ", data=" + data);
        }
        // The long id is narrowed to int to fit arg1; MSG_CREATE stores it as partyId when i is 0.
        Message.obtain(handler, MSG_CREATE, (int) id, i, data).sendToTarget();
    }

    @Override
    public void onMessage(long id, int i, String data) {
        if (DebugLog.isDebug) {
            DebugLog.log("MultiRoomOwnerPresenter", "onJoin: clientid=" + id + ", ret=" + i + ", data=" + data);
        }
        // arg1 carries the client id, which MSG_JOIN compares with the owner's flags before
        // refreshing members.
        Message.obtain(handler, MSG_JOIN, (int) id, i, data).sendToTarget();
    }

    @Override
    public void onUserLeft(long id, int i, String data) {
        if (DebugLog.isDebug) {
            DebugLog.log("MultiRoomOwnerPresenter", "onQuit: clientid=" + id + ", ret=" + i + ", data=" + data);
        }
        // Only successful quits (i == 0) reach the handler; any other result is just logged.
        if (i == 0) {
            Message.obtain(handler, MSG_QUIT, (int) id, 0).sendToTarget();
        }
    }

    @Override
    public void onFlagsChanged(boolean isDelete, boolean quit, boolean online) {
        if (DebugLog.isDebug) {
            DebugLog.log("MultiRoomOwnerPresenter", "onPartyStatusChang: " +
                    "isDelete=" + isDelete + ", masterQuitParty=" + quit + ", masterOnline=" + online);
        }
        // Only isDelete and online are passed on, and the handler acts on isDelete alone; quit is
        // only logged.
        Message.obtain(handler, MSG_PARTY_STATUS_CHANGE, isDelete ? 1 : 0, online ? 1 : 0).sendToTarget();
    }


    @Override
    public void onError(long id, int type, String reason) {
        DebugLog.log("MultiRoomOwnerPresenter", "onError: type=" + type + ", reason=" + reason);
        // Only type 2 is forwarded; the handler shows a fixed message and does not use reason.
        if (type == 2) {
            Message.obtain(handler, MSG_KICK_OFF_PARTY, reason).sendToTarget();
        }
    }

    @Override
    public void onSongUpdated(int operate, long id1, long id2, String song1, String song2) {
        DebugLog.log("MultiRoomOwnerPresenter", "onInfo: type=" + operate + ", arg1=" + id1 + ", arg2=" + id2 + ", data=" + song1 + ", data=" + song2);
        // 7 and 8 become connected and disconnected toasts. 9 forwards id1 as the failure code and
        // song2 as its text. Other values are only logged.
        if (operate == 7) {
            Message.obtain(handler, MSG_NET_CHANGE, 1, 0).sendToTarget();
        } else if (operate == 8) {
            Message.obtain(handler, MSG_NET_CHANGE, 0, 0).sendToTarget();
        } else if (operate == 9) {
            Message.obtain(handler, MSG_PLAYQUEUE_SETUP_FAILURE, (int) id1, 0, song2).sendToTarget();
        }
    }

    @Override
    public void onProgress(long client, int progress) {
        DebugLog.log("MultiRoomOwnerPresenter", "onClientSiteUpdata: clientid=" + client + ", site=" + progress);
    }

    @Override
    public void updateShareInfo(String shareInfo, boolean bindFarer) {
        // Removing pending loads first means only the latest shareInfo is decoded; bindFarer
        // travels as arg1 through to setCoverBitmap.
        instructionHandler.removeInstructions(MSG_LOAD_COVER);
        instructionHandler.obtainInstruction(MSG_LOAD_COVER, bindFarer ? 1 : 0, 0, shareInfo).send();
    }

    @Override
    public void setVolume(int volume) {
        if (effects == null) {
            if (DebugLog.isDebug) DebugLog.log("MultiRoomOwnerPresenter", "setVolume: mEffect must not be null");
            return;
        }
        // Volume is pushed with applyValue, while the flash and DJ setters go through
        // effects.updateEffect.
        VolumeEffect volumeEffect = (VolumeEffect) effects.getEffect(0);
        volumeEffect.setValue(volume);
        volumeEffect.applyValue();
    }

    @Override
    public void refreshVolume() {
        if (effects == null) {
            return;
        }
        VolumeEffect volumeEffect = (VolumeEffect) effects.getEffect(0);
        effects.updateEffect(volumeEffect);
    }

    @Override
    public void setFlashOpen(boolean open) {
        if (effects == null) {
            if (DebugLog.isDebug) DebugLog.log("MultiRoomOwnerPresenter", "openFlash: mEffect must not be null");
            return;
        }
        FlashEffect flashEffect = (FlashEffect) effects.getEffect(2);
        flashEffect.setOpen(open);
        effects.updateEffect(flashEffect);
    }

    @Override
    public void setFlashStyle(int index) {
        if (effects == null) {
            if (DebugLog.isDebug) DebugLog.log("MultiRoomOwnerPresenter", "setFlashStyle: mEffect must not be null");
            return;
        }
        FlashEffect flashEffect = (FlashEffect) effects.getEffect(2);
        flashEffect.setStyle(index);
        effects.updateEffect(flashEffect);
    }

    @Override
    public void setDjOpen(boolean open) {
        if (effects == null) {
            if (DebugLog.isDebug) DebugLog.log("MultiRoomOwnerPresenter", "openDJ: mEffect must not be null");
            return;
        }
        DjTypeEffect flashEffect = (DjTypeEffect) effects.getEffect(1);
        flashEffect.setOpen(open);
        effects.updateEffect(flashEffect);
    }

    @Override
    public void setDjStyle(int index) {
        if (effects == null) {
            if (DebugLog.isDebug) DebugLog.log("MultiRoomOwnerPresenter", "setDJStyle: mEffect must not be null");
            return;
        }
        DjTypeEffect flashEffect = (DjTypeEffect) effects.getEffect(1);
        flashEffect.setStyle(index);
        effects.updateEffect(flashEffect);
    }

    @Override
    public void applyEffects() {
        if (effects == null) return;
        // Sends the manager's combined value with code 1; enterPartyMode calls this right after
        // creating a fresh manager.
        PlaybackServiceUtil.sendListenPartyMsg(1, effects.getCombinedValue(), null);
    }

    @Override
    public void playPrevious() {
        if (!PlaybackServiceUtil.isInitialized()) {
            return;
        }
        if (PlaybackServiceUtil.isQueueEmpty()) {
            ToastUtils.show(KGApplication.getContext(), R.string.queue_empty_tip);
            return;
        }
        // play() follows the skip, so a paused player also starts on the new track.
        PlaybackServiceUtil.playPrev(120);
        PlaybackServiceUtil.play();
    }

    @Override
    public void togglePlayback() {
        if (!PlaybackServiceUtil.isInitialized()) {
            return;
        }
        // The loading check comes before the empty-queue check, so a loading song shows the
        // loading tip even if the queue is empty.
        if (PlaybackServiceUtil.isInLoadingMode()) {
            ToastUtils.show(KGApplication.getContext(), R.string.song_loading_tip);
        } else if (PlaybackServiceUtil.isQueueEmpty()) {
            ToastUtils.show(KGApplication.getContext(), R.string.queue_empty_tip);
        } else {
            if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause();
            } else {
                PlaybackServiceUtil.play();
            }
        }
    }

    @Override
    public void playNext() {
        if (!PlaybackServiceUtil.isInitialized()) {
            return;
        }
        if (PlaybackServiceUtil.isQueueEmpty()) {
            ToastUtils.show(KGApplication.getContext(), R.string.queue_empty_tip);
            return;
        }
        PlaybackServiceUtil.playNext(121);
        PlaybackServiceUtil.play();
    }

    @Override
    public void seekToPercent(int percent) {
        // For example, percent 25 with duration 200000 gives value 0.25 and seekPosition 50000.
        // The view shows this time, but nothing seeks until commitSeek.
        float value = percent / 100f;
        seekPosition = (long) ((double) (duration * value));
        view.updateCurrentTime(seekPosition);
    }

    @Override
    public void commitSeek() {
        if (!PlaybackServiceUtil.isInitialized()) {
            return;
        }
        // Commits the last seekToPercent result, narrowed to int.
        PlaybackServiceUtil.seekTo((int) seekPosition);
    }

    @Override
    public void stopSession() {
        // Leaves the party on the service first; exitPartyMode then clears the party queue and
        // restores the saved one.
        PlaybackServiceUtil.quitListenParty();
        exitPartyMode();
    }

    @Override
    public void release() {
        // Stops the tick chain so the bar is not redrawn after the reset.
        handler.removeMessages(MSG_PROGRESS);
        view.resetPlayBar();
        view.onSongChanged();
    }

    /**
     * Skipped when nothing is playing or outside party mode, because the volume comes from effect
     * slot 0. The accompaniment and EQ styles are sent as names only when they are switched on and
     * non-zero; otherwise null is sent.
     */
    private void reportPlayEvent(KGMusicWrapper playing) {
        if (playing == null) return;
        if (effects == null) return;

        VolumeEffect volumeEffect = (VolumeEffect) effects.getEffect(0);
        int acc = PlaybackServiceUtil.isAccOpen() ? PlaybackServiceUtil.getAccStyle() : 0;
        String accStyle = acc != 0 ? EqBroadcaster.getAccStyleName(acc) : null;
        int effect = PlaybackServiceUtil.isEffectOpen() ? PlaybackServiceUtil.getEqEffectMode() : 0;
        String effectStyle = effect != 0 ? EqBroadcaster.getEffectStyleName(effect) : null;

        StatisticsReporter.report(
                new EasyTraceTask(EqTraceEvents.EVENT_15899)
                        .setIvar1(String.valueOf(playing.getMixId()))
                        .setIvarr2(String.valueOf(memberCount))
                        .setIvar3(String.valueOf(volumeEffect.getVolume()))
                        .setSvar1(accStyle)
                        .setSvar2(effectStyle)
        );
    }

    @Override
    public void onPlayChanged() {
        // Re-applies the party volume on every track change before reporting.
        if (effects != null) {
            VolumeEffect volumeEffect = (VolumeEffect) effects.getEffect(0);
            volumeEffect.applyValue();
        }

        KGMusicWrapper playing = PlaybackServiceUtil.getCurKGMusicWrapper();
        reportPlayEvent(playing);
    }

    @Override
    public void onPause() {
        handler.removeMessages(MSG_PROGRESS);
        view.resetPlayBar();
        view.updatePlayButton(false);
    }

    @Override
    public void checkQueue() {
        KGMusicWrapper[] wrappers = PlaybackServiceUtil.getQueueWrapper();
        // A null queue and an empty queue both count as empty. Then state 1 is shown and a party
        // queue is requested; otherwise state 2 is shown.
        boolean isEmpty = wrappers == null || wrappers.length == 0;
        if (isEmpty) {
            view.onPlaybackStateChanged(1);
            PlaybackServiceUtil.requestPartyQueue(0, null, null);
        } else {
            view.onPlaybackStateChanged(2);
        }
    }

    @Override
    public void startProgressTimer() {
        // Starts the tick chain; the handler keeps rescheduling it only while playing.
        handler.sendEmptyMessage(MSG_PROGRESS);
    }

    @Override
    public void onPlaybackStateChanged() {
        boolean playing = PlaybackServiceUtil.isPlaying();
        view.updatePlayButton(playing);

        // Removing before sending keeps a single tick chain after a play/pause change and restarts
        // it when playback resumes.
        handler.removeMessages(MSG_PROGRESS);
        handler.sendEmptyMessage(MSG_PROGRESS);
    }

    @Override
    public EffectItem getOwner() {
        return owner;
    }

    /**
     * Returns whether the list changed; a null or empty array returns false and leaves the list
     * alone. The first call builds one entry per id, in order. Later calls match each id against
     * getFlags() and insert only unknown ids, in their order, at the front. Example: members [A],
     * ids {B, A, C} give [B, C, A] and true. Ids repeated within one call are not checked against
     * each other.
     */
    private boolean addMembers(long[] addMembers) {
        if (addMembers == null || addMembers.length == 0)
            return false;
        boolean changed;
        if (members == null) {
            int size = addMembers.length;
            members = new ArrayList<>(size);
            for (long client : addMembers) {
                EffectItem songInfo = MultiRoomUtil.buildSongInfo(client, false);
                members.add(songInfo);
            }
            changed = true;
        } else {
            List<EffectItem> example = new ArrayList<>();
            for (long client : addMembers) {
                boolean found = false;
                for (EffectItem member : members) {
                    if (client == member.getFlags()) {
                        found = true;
                        break;
                    }
                }
                if (found) continue;
                EffectItem songInfo = MultiRoomUtil.buildSongInfo(client, false);
                example.add(songInfo);
            }

            // add to header
            if (!example.isEmpty()) {
                members.addAll(0, example);
                changed = true;
            } else {
                changed = false;
            }
        }
        return changed;
    }

    /**
     * Treats the given ids as the full roster. A null or empty array clears members and returns
     * true only if members was non-null. Otherwise, matched entries are kept in id order and new
     * entries for unmatched ids are appended after them. Example: members [A, B, C], ids {C, D}
     * give [C, D] and true.
     */
    private boolean removeMembers(long[] removeMembers) {
        boolean changed;
        if (removeMembers == null || removeMembers.length == 0) {
            if (members != null) {
                members = null;
                changed = true;
            } else {
                changed = false;
            }
            return changed;
        }

        // With no current list there is nothing to match, so nothing changes even for new ids.
        if (members == null) return false;

        int beforeSize = members.size();
        List<EffectItem> survivor = new ArrayList<>();
        List<EffectItem> example = new ArrayList<>();
        for (long client : removeMembers) {
            EffectItem item = null;
            for (EffectItem member : members) {
                if (client == member.getFlags()) {
                    item = member;
                    break;
                }
            }
            if (item != null) {
                survivor.add(item);
            } else {
                item = MultiRoomUtil.buildSongInfo(client, false);
                example.add(item);
            }
        }

        members = survivor;
        if (!example.isEmpty()) {
            members.addAll(example);
            changed = true;
        } else {
            int afterSize = members.size();
            // With no new entries, change is judged by size alone, so a reorder with the same
            // count returns false.
            changed = afterSize != beforeSize;
        }

        return changed;
    }

    @Override
    public void start() {
        String id = MultiRoomUtil.padNumber(partyId, 6);
        view.setPartyName(id);

        // Mode 4 is also the owner's mode below, and it is sent again through
        // updateListenPartyClient.
        PlaybackServiceUtil.setListenPartyMode(4);
        long userid = UserPrefs.getValidUserId();
        // The owner entry pairs the user id with the service's client for that id and is marked
        // true, unlike members, which are built with false.
        owner = new MultiRoomSongInfo(userid, PlaybackServiceUtil.getListenPartyClient(userid), true);
        String nickname = UserPrefs.getNickname();
        // Falls back to the stored user name when the profile nickname is empty.
        if (TextUtils.isEmpty(nickname))
            nickname = PreferenceManager2.getInstance().getUserName();
        owner.setTitle(nickname);
        String avatar = UserPrefs.getUserAvatarUrl();
        owner.setImageUrl(avatar);
        owner.setMode(4);
        view.showCoverImage(owner);

        StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.EVENT_15902).setIvar1(id));

        // The normalized mode is sent with final argument 0, then the raw mode with 1, in this
        // order.
        PlaybackServiceUtil.updateListenPartyClient(EffectHelper.normalizeIndex(owner.getMode()), 0, 0);
        PlaybackServiceUtil.updateListenPartyClient(owner.getMode(), 0, 1);
        // Merges the current members first; scheduleInstruction then starts the fee check that
        // ends in MSG_PLAYQUEUE_SETUP and playback.
        refreshMembers(true);
        scheduleInstruction();
    }

    /**
     * Called from MSG_PLAYQUEUE_SETUP. It resets broadcast effects, creates fresh djFlash and
     * effects, and pushes their combined value. It then saves the current play mode and queue
     * before resetting playback and forcing play mode 1. exitPartyMode undoes these steps using
     * the saved values.
     */
    private void enterPartyMode() {
        sessionActive = true;
        EqBroadcaster.resetEffects();
        djFlash = new EffectHolder();
        effects = new EffectManager();
        applyEffects();
        playMode = PlaybackServiceUtil.getPlayModeValue();
        PlaybackServiceUtil.resetPlayback();
        PlaybackServiceUtil.savePlayQueue(true);
        PlaybackServiceUtil.setIsKuqunMode(false);
        PlaybackServiceUtil.setPlayMode(1, false);
    }

    private void exitPartyMode() {
        if (!sessionActive) {
            return;
        }
        EqBroadcaster.resetEffects();
        effects = null;
        // Applies the held DJ/flash state, then broadcasts so other listeners reload it.
        if (djFlash != null) {
            djFlash.applyAll();
            djFlash = null;
            Intent intent = new Intent("com.zaltatro.android.dj_flash_refresh");
            BroadcastHelper.sendBroadcast(intent);
        }
        // Clears the party queue before restoring the saved one, then restores the saved play
        // mode.
        PlaybackServiceUtil.clearQueue();
        PlaybackServiceUtil.recoverPlayQueue();
        PlaybackServiceUtil.setPlayMode(playMode, false);
    }

    private void scheduleInstruction() {
        Instruction.obtain(instructionHandler, MSG_PLAYQUEUE_CHECK_FEE).send();
    }

    /**
     * Maps up to 40 queued wrappers to fee query items carrying hash, name, mix id, query module
     * and, when a song is present, album id. An empty or null queue returns null, which is passed
     * as-is to queryFees.
     */
    private List<FeeResult> buildQueueItems() {
        KGMusicWrapper[] queueWrapper = PlaybackServiceUtil.getQueueWrapper();
        if (queueWrapper == null || queueWrapper.length == 0) {
            return null;
        } else {
            List<FeeResult> queueItems = new ArrayList<>();
            for (KGMusicWrapper wrapper : queueWrapper) {
                // Checked before adding, so the 41st wrapper ends the loop.
                if (queueItems.size() == 40) break;
                PlayQueueItem item = new PlayQueueItem();
                item.setHash(wrapper.getHashValue());
                item.setName(wrapper.getDisplayName());
                if (wrapper.getSong() != null)
                    item.setAlbumId(wrapper.getSong().getAlbumId());
                item.setMixId(wrapper.getMixId());
                item.setModule(FeeListUtils.QUERY_MODULE);
                queueItems.add(item);
            }
            return queueItems;
        }
    }


    /**
     * Returns the delay to the next whole second. For example, position 2350 gives 1000 - 350 =
     * 650. A position of -1 gives 1000 - (-1) = 1001, because Java's remainder keeps the sign.
     */
    private long reportProgress() {
        long position = cachedPosition >= 0 ? cachedPosition : PlaybackServiceUtil.getCurrentPosition();
        // delay until the next full second
        long next = 1000 - position % 1000;
        long _duration = PlaybackServiceUtil.getDuration();
        // The field changes only when the service reports a positive duration that differs from
        // the stored one.
        if (_duration <= 0 || duration == _duration) {
        } else {
            duration = _duration;
        }
        // Skips the bar update when the position is negative or either duration is non-positive;
        // the returned delay is still used.
        if (position < 0 || duration <= 0 || _duration <= 0) {
        } else {
            long secondPos = PlaybackServiceUtil.getBufferedDuration();
            view.updatePlayBar(position, secondPos, _duration);
        }
        return next;
    }

    @Override
    public void finishParty() {
        // Set first, so both handlers stop before the report is sent.
        this.finished = true;
        // Elapsed milliseconds, reported in whole seconds; for example 125400 becomes 125.
        long duration = SystemClock.elapsedRealtime() - startTime;
        String id = MultiRoomUtil.padNumber(partyId, 6);
        StatisticsReporter.report(
                new EasyTraceTask(EqTraceEvents.EVENT_16282)
                        .setIvar1(String.valueOf(duration / 1000))
                        .setSvar1("主控端")
                        .setSvar2(id)
                        .setAbsSvar3(String.valueOf(owner.getId()))
        );
    }

    /**
     * Fallback cover used when decoding fails. It decodes the default album drawable, adds a white
     * border sized from the queue-icon dimensions, recycles the decoded source and returns
     * addBorder's result.
     */
    private Bitmap createDefaultCover() {
        Context context = KGCommonApplication.getContext();
        Bitmap defaultCover = BitmapUtils.decodeResource(context.getResources(), com.zaltatro.common.R.drawable.widget1_default_album);
        int size = context.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.player_queue_list_icon_size);
        int border = context.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.player_queue_list_icon_border_size);
        Bitmap output = BitmapUtil.addBorder(defaultCover, size, size, border, Color.WHITE);
        if (defaultCover != null) defaultCover.recycle();
        return output;
    }

    private void refreshMembers(boolean add) {
        // One for the owner plus one per listed client; for example, 3 clients give 4.
        memberCount = 1;

        long[] clients = PlaybackServiceUtil.getListenPartyClients(0, 0);
        memberCount += clients == null ? 0 : clients.length;
        view.setCountText(memberCount);

        long[] clients1 = PlaybackServiceUtil.getListenPartyMembers();
        // Join events pass true and merge through addMembers; quit events pass false and rebuild
        // through removeMembers.
        boolean update = add ? addMembers(clients1) : removeMembers(clients1);
        boolean truncated = false;
        // Trimming runs only on a change and removes the entries found after index 4, marking the
        // list as truncated for the view.
        if (update && members != null && members.size() > 4) {
            List<EffectItem> subList = members.subList(4, members.size());
            members.removeAll(subList);
            truncated = true;
        }
        // The view is told only when the list changed.
        if (update) {
            view.setMembers(members, truncated);
        }
    }

    /**
     * Adds a hash field to FeeResult so buildQueueItems can send each track's hash in the fee
     * query.
     */
    private static class PlayQueueItem extends FeeResult {
        public String hash;

        public void setHash(String hash) {
            this.hash = hash;
        }
    }

    /**
     * Built in the presenter's constructor with the no-arg Handler constructor, so it runs on that
     * thread's looper. It drops every message once the presenter is collected or finished.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<MultiRoomOwnerPresenter> presenter;

        public MessageHandler(MultiRoomOwnerPresenter presenter) {
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            MultiRoomOwnerPresenter presenter = this.presenter.get();
            if (presenter == null) return;
            if (presenter.finished) return;
            switch (msg.what) {
                case MSG_JOIN: {
                    int flags = msg.arg1;
                    int ret = msg.arg2;
                    if (ret == 0) {
                        // Events for the owner's own flags are ignored, so the owner never enters
                        // members.
                        if (flags == presenter.owner.getFlags()) {
                            return;
                        }
                        presenter.refreshMembers(true);
                    }
                    break;
                }
                case MSG_CREATE: {
                    int ret = msg.arg2;
                    String data = (String) msg.obj;
                    if (ret == 0) {
                        // The int arg1 becomes the new partyId and is shown through padNumber with
                        // width 6.
                        presenter.partyId = msg.arg1;
                        // show party id
                        String id = MultiRoomUtil.padNumber(msg.arg1, 6);
                        presenter.view.setPartyName(id);
                    } else if (ret == 3) {
                        presenter.view.onMessage("服务断开， 请检查网络", false);
                    } else if (ret == 4) {
                        presenter.view.onMessage(data, false);
                    } else {
                        presenter.view.showDisbandDialog("派对已结束", data);
                    }
                    break;
                }
                case MSG_QUIT: {
                    int flags = msg.arg1;
                    if (flags == presenter.owner.getFlags()) {
                        return;
                    }
                    presenter.refreshMembers(false);
                    break;
                }
                // Each tick reports progress, clears pending ticks and reschedules only while
                // playing. A pause ends the chain until onPlaybackStateChanged or
                // startProgressTimer starts it again.
                case MSG_PROGRESS:
                    if (PlaybackServiceUtil.isInitialized()) {
                        long next = presenter.reportProgress();
                        removeMessages(MSG_PROGRESS);
                        boolean playing = PlaybackServiceUtil.isPlaying();
                        if (playing) sendEmptyMessageDelayed(MSG_PROGRESS, next);
                    }
                    break;
                case MSG_PLAYQUEUE_SETUP: {
                    // Party mode starts before playSongs, so the user's queue and play mode are
                    // saved before the party songs replace them.
                    presenter.enterPartyMode();
                    List<KGSong> songs = (List<KGSong>) msg.obj;
                    Initiator initiator = Initiator.create(presenter.view.getPageKey());
                    List<KGMusicWrapper> wrappers = WrapperSlot.createWrappers(songs, initiator);
                    presenter.view.onPlaylistLoaded(wrappers);
                    // An empty list still gives the view an empty wrapper list but starts no
                    // playback.
                    if (!songs.isEmpty()) {
                        KGSong[] tracks = songs.toArray(new KGSong[0]);
                        Context context = KGCommonApplication.getContext();
                        PlaybackServiceUtil.playSongs(context, tracks, 0, -3, initiator, presenter.view.getMusicFeesDelegate2());
                    }
                    break;
                }
                case MSG_PARTY_STATUS_CHANGE: {
                    boolean delete = msg.arg1 == 1;
                    // Only a deleted party opens the dialog; the online flag in arg2 is not used.
                    if (delete) {
                        presenter.view.showDisbandDialog("派对已结束", "派对已被关闭");
                    }
                    break;
                }
                case MSG_KICK_OFF_PARTY:
                    presenter.view.onMessage("此帐号在其他设备加入派对,被迫退出派对！", true);
                    break;
                case MSG_NET_CHANGE:
                    boolean connected = msg.arg1 == 1;
                    if (connected) {
                        ToastUtils.showText(KGCommonApplication.getContext(), "服务已连接");
                    } else {
                        ToastUtils.showText(KGCommonApplication.getContext(), "服务已断开，请检查网络");
                    }
                    break;
                case MSG_SHOW_COVER: {
                    boolean setFreeTrial = msg.arg1 == 1;
                    Bitmap bitmap = (Bitmap) msg.obj;
                    presenter.view.setCoverBitmap(bitmap, setFreeTrial);
                    break;
                }
                case MSG_PLAYQUEUE_SETUP_FAILURE: {
                    int ret = msg.arg1;
                    String data = (String) msg.obj;
                    // Codes 60028 and 60033 both open the disband dialog with the server text;
                    // other codes are ignored.
                    if (ret == 60028) {
                        presenter.view.showDisbandDialog("派对已结束", data);
                    } else if (ret == 60033) {
                        presenter.view.showDisbandDialog("派对已结束", data);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Runs super.handleInstruction first, then applies the same collected and finished guards as
     * MessageHandler.
     */
    private static class InstructionHandler extends com.zaltatro.common.instruction.InstructionHandler {
        private final WeakReference<MultiRoomOwnerPresenter> presenter;

        public InstructionHandler(MultiRoomOwnerPresenter presenter) {
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            super.handleInstruction(instruction);
            MultiRoomOwnerPresenter presenter = this.presenter.get();
            if (presenter == null) return;
            if (presenter.finished) return;
            switch (instruction.what) {
                case MSG_LOAD_COVER: {
                    String path = (String) instruction.obj;
                    Bitmap bitmap = null;
                    // An empty path skips decoding; a null or unusable bitmap is replaced by the
                    // default cover before it returns to the main handler.
                    if (!TextUtils.isEmpty(path)) {
                        bitmap = BitmapUtils.decodeBitmap((String) instruction.obj, 240, 240, true);
                    }
                    if (bitmap == null || !BitmapUtils.isAvailable(bitmap)) {
                        bitmap = presenter.createDefaultCover();
                    }
                    Message.obtain(presenter.handler, MSG_SHOW_COVER, instruction.arg1, 0, bitmap).sendToTarget();
                    break;
                }
                case MSG_PLAYQUEUE_CHECK_FEE: {
                    List<FeeResult> item = presenter.buildQueueItems();
                    // Queries fees for the items buildQueueItems produced, which may be null when
                    // the queue is empty.
                    FeeResponse response = new FeeListUtils().queryFees(item, "special_local_query", "play");
                    List<KGSong> freeTrial = new ArrayList<>();
                    // Only status 1 with non-empty data is scanned; in every other case an empty
                    // list is posted, so setup still runs with no songs.
                    if (response != null && response.getStatus() == 1 && response.getData() != null && response.getData().size() > 0) {
                        for (SongInfo2 songInfo : response.getData()) {
                            // Blocked songs and songs with status 0 are skipped and logged before
                            // the free check.
                            if (MusicFeeUtils.isBlocked(songInfo.getPrivilege())) {
                                if (DebugLog.isDebug)
                                    DebugLog.log("MultiRoomOwnerPresenter", "MSG_PLAYQUEUE_CHECK_FEE forbidden for song=" + songInfo.getHash());
                                continue;
                            }
                            if (songInfo.getStatus() == 0) {
                                if (DebugLog.isDebug)
                                    DebugLog.log("MultiRoomOwnerPresenter", "MSG_PLAYQUEUE_CHECK_FEE not found for song=" +
                                            songInfo.getHash() + ", name=" + songInfo.getName());
                                continue;
                            }
                            boolean limit = MusicFeeUtils.isFree(songInfo);
                            // The cap is checked before the free test, so at most 40 songs are
                            // kept and a full list ends the loop even on a non-free song.
                            if (freeTrial.size() >= 40) {
                                if (DebugLog.isDebug)
                                    DebugLog.log("MultiRoomOwnerPresenter", "MSG_PLAYQUEUE_CHECK_FEE freesong size max");
                                break;
                            }
                            if (limit) {
                                KGSong song = MusicFeeUtils.toKGSong(songInfo, "", 0);
                                freeTrial.add(song);
                            }
                        }
                    }
                    // Always posted, even when empty, so each check leads to exactly one
                    // MSG_PLAYQUEUE_SETUP.
                    Message.obtain(presenter.handler, MSG_PLAYQUEUE_SETUP, freeTrial).sendToTarget();
                    break;
                }
            }
        }
    }
}
