/*
 * Starts playback of a radio channel. playChannel checks online mode and the network, then either
 * asks for mobile-data confirmation or schedules a load on a ContentHandler, optionally after a
 * play-note animation on the tapped view. The handler routes instruction 100 to loadChannelSongs,
 * which, under the lock, builds or reuses a channel, restores or records its last-played song,
 * saves it to the channel table, requests more songs and hands the merged list to the
 * SongsLoadListener. The schedule methods share the fmId, fmType and instructionId fields with the
 * load, and each clears the handler's queue first so only the latest request is pending.
 */
package com.zaltatro.android.audiobook.asset.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.runmode.common.RunModeStarter;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.constant.KGSongConstants;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.netmusic.radio.event.RadioChannelEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.ChannelDao;
import com.zaltatro.framework.database.radio.RadioRecentPlayDao;
import com.zaltatro.framework.netmusic.channel.entity.ChannelSongsResult;
import com.zaltatro.framework.netmusic.channel.protocol.ChannelSongsProtocol;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ProgramNetContentGainer {
    /**
     * Sentinel for pendingInstruction; the schedule methods reset it to this value whenever they
     * clear the queue.
     */
    public static int NONE = -1;
    protected String defaultName;
    protected Context context;
    protected SongsLoadListener listener = null;
    protected int fmId;
    protected int fmType;
    private int instructionId;
    public static int DEFAULT_PAGE_SIZE = 4;
    private ContentHandler handler = null;
    /**
     * One-element array used only as the monitor for loadChannelSongs, so two loads never run
     * their bodies at the same time.
     */
    protected char[] lock = new char[1];
    private Channel channel;
    private String channelName;
    private AbsFrameworkFragment fragment;
    /**
     * Consumed by the next load: when non-empty it replaces defaultName as the channel's display
     * name, and it is then set back to null.
     */
    protected String pendingName;

    private int pendingInstruction = NONE;

    /**
     * The context is taken from the fragment's activity at construction time and kept for toasts,
     * network checks and the song request.
     */
    public ProgramNetContentGainer(AbsFrameworkFragment fragment, SongsLoadListener listener, String defaultName) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.defaultName = defaultName;
        this.listener = listener;
        this.handler = new ContentHandler("KgProgramNetContentGainer");
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * Removing with a null token drops every queued callback and instruction, so a scheduled load
     * that has not started will not run; a load already inside loadChannelSongs is not stopped.
     */
    public void cancel() {
        if (this.handler != null)
            this.handler.removeCallbacksAndInstructions(null);
    }

    /**
     * 点击播放电台（切换）
     */
    public boolean playChannel(final View anchorView, final int fmId, final int fmType,
                               final int instructionId, final ChannelListAdapter adapter) {
        // Checks run in this order: offline mode, no network, then mobile-network confirmation;
        // true is returned only when a load is scheduled directly.
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(fragment.getActivity());
            return false;
        } else if (!DisplayUtils.isNetworkAvailable(context)) {
            KGApplication.showMsg(context.getString(R.string.c2a));
            return false;
        } else if (DisplayUtils.needMobileNetworkConfirm(context)) {
            // Returns false even if the user later continues; continuing goes through
            // scheduleEmptyPlay, whose instruction has no adapter, so loadChannelSongs builds a
            // fresh Channel from fmId and fmType instead of using the set channel.
            DisplayUtils.showPlayConfirmDialog(
                    context,
                    "\u7ee7\u7eed\u64ad\u653e",
                    new View.OnClickListener() {
                        public void onContinue(View v) {
                            scheduleEmptyPlay(anchorView, fmId, fmType,
                                    instructionId);
                        }

                        @Override
                        public void onClick(View v) {
                            // Click tracking failures are swallowed so they can never stop
                            // playback from continuing.
                            try {
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable e) {
                            }
                            onContinue(v);
                        }
                    }
            );

            return false;
        } else {
            scheduleLoad(anchorView, fmId, fmType, instructionId, adapter);
            return true;
        }
    }

    /**
     * The ids are stored before the listener check, so they change even when no listener is set
     * and nothing is scheduled.
     */
    private void scheduleEmptyPlay(final View anchorView, final int fmId, final int fmType,
                                   final int instructionId) {
        this.fmId = fmId;
        this.fmType = fmType;
        this.instructionId = instructionId;

        if (listener == null)
            return;

        // Clearing first means a tap that arrives before an earlier one has fired replaces it
        // rather than queuing a second load.
        handler.removeCallbacksAndInstructions(null);
        pendingInstruction = NONE;
        if (anchorView != null) {
            // With an anchor view the instruction is sent only when the animation ends, and the
            // queue is cleared again there in case another request was queued during the
            // animation.
            ActionSheetHelper.animateToPlayNoteOffset(context, anchorView,
                    new ActionSheetHelper.ActionSheetCallback() {
                        @Override
                        public void onAnimationEnd() {
                            handler.removeCallbacksAndInstructions(null);
                            handler.sendEmptyInstruction(ProgramNetContentGainer.this.instructionId);
                        }
                    }
            );
        } else {
            // Without an anchor the empty instruction waits getDelay() milliseconds, 300 unless a
            // subclass overrides it.
            handler.sendEmptyInstructionDelayed(this.instructionId, getDelay());

        }
    }

    public void scheduleLoad(final View anchorView, final int fmId, final int fmType,
                             final int instructionId, final ChannelListAdapter adapter) {
        this.fmId = fmId;
        this.fmType = fmType;
        this.instructionId = instructionId;

        if (listener == null)
            return;

        this.handler.removeCallbacksAndInstructions(null);
        this.pendingInstruction = NONE;
        // The adapter rides in instruction.obj and reaches loadChannelSongs through handleResult;
        // only an instructionId of 100 leads to a load.
        final Instruction instruction = this.handler.obtainInstruction(this.instructionId);
        instruction.obj = adapter;
        if (anchorView != null) {
            ActionSheetHelper.animateToPlayNoteOffset(this.context, anchorView,
                    new ActionSheetHelper.ActionSheetCallback() {
                        @Override
                        public void onAnimationEnd() {
                            handler.removeCallbacksAndInstructions(null);
                            handler.sendInstruction(instruction);
                        }
                    }
            );
        } else {
            // This path uses a fixed 300 ms rather than getDelay(), so overriding getDelay does
            // not change it.
            this.handler.sendInstructionDelayed(instruction, 300L);

        }
    }

    /**
     * Looks up or builds the channel, fixes up its last-played song, saves it, fetches songs and
     * reports them; loading mode was switched on in handleResult and is cancelled here once the
     * request returns.
     */
    private void loadChannelSongs(final ChannelListAdapter adapter) {
        synchronized (this.lock) {
            KGSong lastSong = null;

            Channel channel = null;
            // The set channel is used only for adapter-driven loads; a null adapter always leads
            // to a freshly built channel.
            if (adapter != null && this.channel != null) {
                channel = this.channel;
            }
            // A non-empty pendingName wins over defaultName for this one load.
            String fmName = TextUtils.isEmpty(pendingName) ? this.defaultName : pendingName;
            pendingName = null;

            if (channel == null) {
                channel = new Channel();
                channel.setDetailText(fmName);
                channel.setCategoryId(this.fmId);
                channel.setSourceType(this.fmType);
                // A sort index of -1 makes recordChannelHistory skip this built channel, so it is
                // not saved through that path.
                channel.setSortIndex(-1);
                if (!TextUtils.isEmpty(channelName))
                    channel.setChannelName(channelName);
            } else {
                // 检测播放电台是否在最近播放中
                if (RadioRecentPlayDao.existsChannel(channel.getCategoryId(), channel.getSourceType())) {
                    lastSong = RadioRecentPlayDao.querySong(channel.getCategoryId(), channel.getSourceType(), fmName);
                    if (lastSong != null && channel.getSongs() != null) {
                        removeDuplicateSong(channel.getSongs(), lastSong);
                        channel.getSongs().add(0, lastSong);
                    }
                } else {
                    if (channel.getSongs() != null && channel.getSongs().size() > 0 &&
                            channel.getSongs().get(0) != null) {
                        lastSong = channel.getSongs().get(0);
                        channel.setDetailText(fmName);
                        lastSong.setSourceName(fmName);

                        RadioRecentPlayDao.insertSong(channel.getCategoryId(), channel.getSourceType(), lastSong);
                    }
                }
            }

            // Only adapter-driven loads of a channel whose name differs from the default channel
            // name are saved, with their first song, and announced with a RadioChannelEvent.
            if (adapter != null && this.channel != null
                    && !RunModeStarter.getDefaultChannelName().equals(this.channel.getChannelName())) {
                ChannelDao.getInstance().saveChannel(channel, true);
                if (channel.getSongList() != null && channel.getSongList().size() > 0)
                    ChannelDao.getInstance().saveChannelSong(channel.getCategoryId(), channel.getSourceType(),
                            channel.getCoverUrl(), channel.getSongList().get(0));
                EventBus.getDefault().post(new RadioChannelEvent(channel));
            }

            ArrayList<Channel> rchannels = new ArrayList<>();
            rchannels.add(channel);
            // One song fewer is requested when a last-played song is kept, e.g. 19 fetched plus
            // the 1 restored song instead of 20 fetched.
            ArrayList<ChannelSongsResult> m = new ChannelSongsProtocol(this.context)
                    .requestSongs(rchannels, (lastSong != null) ? 19 : 20, false, 105);
            // Runs whatever the result, undoing turnOnLoadingMode from handleResult.
            PlaybackServiceUtil.cancelLoadingMode();
            // On a null or empty result the failure toast is shown and the adapter's pending and
            // selected channels are cleared on the UI thread.
            if (m == null || m.size() <= 0) {
                KGApplication.showMsg(this.context.getString(com.zaltatro.common.R.string.kg_radio_play_fail));
                final Activity activity = this.fragment.getActivity();
                if (adapter != null && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.setPendingChannel(null);
                            adapter.setSelectedChannel(null);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                if (listener != null) {
                    // The last-played song is first removed from the fetched list so it is not
                    // repeated after the channel's existing songs.
                    removeDuplicateSong(m.get(0).getSongs(), lastSong);
                    ArrayList<KGSong> mergedSongs = channel.getSongs();
                    mergedSongs.addAll(m.get(0).getSongs());
                    // The channel's songs are then set to the result's song list, while the
                    // listener receives copies of the merged list from toSongArray.
                    channel.setSongs(m.get(0).getSongList());
                    listener.onSongsLoaded(toSongArray(mergedSongs), channel.getCategoryId(),
                            channel.getSourceType(), channel);

                    // The broadcast carries the channel's category id and source type as fm_id and
                    // fm_type.
                    BroadcastHelper.sendBroadcast(new Intent(
                            "com.zaltatro.android.action.radio_quick_play_change")
                            .putExtra("fm_id",
                                    channel.getCategoryId())
                            .putExtra("fm_type",
                                    channel.getSourceType()));
                }
            }
        }
    }

    /**
     * A song is removed only when it has a non-empty hash and name and both equal those of
     * destSong; null inputs leave the list unchanged.
     */
    protected void removeDuplicateSong(ArrayList<KGSong> songs, KGSong destSong) {
        if (songs != null && destSong != null) {
            for (int i = 0; i < songs.size(); i++) {
                KGSong song = songs.get(i);
                if (!TextUtils.isEmpty(song.getHashValue())) {
                    if (song.getHashValue().equals(destSong.getHashValue())) {
                        if (!TextUtils.isEmpty(song.getSongName())) {
                            if (song.getSongName().equals(destSong.getSongName())) {
                                songs.remove(i);
                                // Stepping back keeps the element that slid into this index from
                                // being skipped, e.g. with [A, A, B] and A as destSong both copies
                                // are removed.
                                i--;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Default delay in milliseconds for scheduleEmptyPlay; subclasses may override it.
     */
    protected long getDelay() {
        return 300;
    }

    /**
     * Only instruction 100 does anything; any other id reaches here and is ignored.
     */
    protected void handleResult(int what, Instruction instruction) {
        switch (what) {
            case 100:
                PlaybackServiceUtil.turnOnLoadingMode();
                loadChannelSongs((ChannelListAdapter) instruction.obj);
                break;
        }
    }

    /**
     * Each song is copied into the array; a null or empty list returns the shared EMPTY_ARRAY
     * constant rather than a new array.
     */
    protected KGSong[] toSongArray(ArrayList<KGSong> songs) {
        if (null == songs || songs.size() <= 0) {
            return KGSongConstants.EMPTY_ARRAY;
        }
        KGSong[] songArray = new KGSong[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            KGSong song = songs.get(i);
            songArray[i] = song.copy();
        }
        return songArray;

    }

    /**
     * Runs the base handling first, then hands the instruction's what and object to handleResult
     * of the outer instance.
     */
    private class ContentHandler extends InstructionHandler {
        public ContentHandler(String threadName) {
            super(threadName);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            super.handleInstruction(instruction);
            ProgramNetContentGainer.this.handleResult(instruction.what, instruction);
        }
    }

    /**
     * Receives the merged song copies, the channel's category id and source type, and the channel
     * itself.
     */
    public static interface SongsLoadListener {
        public void onSongsLoaded(KGSong[] songs, int fmId, int fmType, Channel fmName);
    }


}
