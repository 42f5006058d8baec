/*
 * Starts playback of a radio channel. It first checks connectivity, then queues a load on an
 * InstructionHandler, usually after a fly-to-play animation. When the load runs, it builds or
 * reuses a Channel, restores the last played song from recent-play storage, saves the channel and
 * requests more songs from the network. The songs go to a PlayCallback. The play parameters live
 * in fields written by play or playAfterAnimation and read later under lock by fetchSongs. Only
 * instruction id 100 does any work.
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
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.ChannelDao;
import com.zaltatro.framework.database.radio.RadioRecentPlayDao;
import com.zaltatro.framework.netmusic.channel.entity.ChannelSongsResult;
import com.zaltatro.framework.netmusic.channel.protocol.ChannelSongsProtocol;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * A caller must supply a non-null callback, or every play request returns early without queuing
 * anything.
 */
public class ChannelPlayHelper {

    public static int INVALID_TOKEN = -1;
    // 下载完数据的回调
    protected PlayCallback callback = null;
    // 下载数据的Handler
    private PlayInstructionHandler instructionHandler = null;
    // 以下供下载的子线程（获取数据）读取用的
    protected Context context;
    protected String defaultName;
    /**
     * The channel id and type used when no current channel is set; fetchSongs copies them into a
     * newly built Channel.
     */
    protected int fmId, fmType;
    private int instructionId;
    protected String pendingName;
    /**
     * A one-element array that serves only as a monitor; fetchSongs holds it for its whole run.
     */
    protected char[] lock = new char[1];

    public interface PlayCallback {
        public void onSongsLoaded(KGSong songs[], int categoryId, int sourceType, Channel channel);
    }

    /**
     * Reset to INVALID_TOKEN on each new play request.
     */
    private int pendingState = INVALID_TOKEN;
    private Channel currentChannel;
    private AbsFrameworkFragment fragment;

    public ChannelPlayHelper(AbsFrameworkFragment fragment, PlayCallback callback, String defaultName) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.defaultName = defaultName;
        this.callback = callback;
        // The handler's queue is what serializes loads; clearing it cancels a request that is
        // still waiting.
        instructionHandler = new PlayInstructionHandler("KgProgramNetContentGainer");
    }

    /**
     * Used as the channel name whenever pendingName is empty at fetch time.
     */
    public void setDefaultName(String name) {
        this.defaultName = name;
    }

    /**
     * Only used in fetchSongs when that load also carries an adapter; otherwise a fresh Channel is
     * built from fmId and fmType.
     */
    public void setChannel(Channel channel) {
        this.currentChannel = channel;
    }

    private String pendingTag;

    /**
     * Returns true only when the load is queued at once. It returns false when offline, when there
     * is no network, or when a mobile-data confirmation dialog is shown. In that last case a
     * confirmed tap continues through playAfterAnimation, which attaches no adapter.
     */
    public boolean tryPlay(final View anchorView, final int fmId, final int fmType, final int instructionId, final ChannelListAdapter2 adapter) {
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(fragment.getActivity());
            return false;
        }

        if (!DisplayUtils.isNetworkAvailable(context)) {
            KGApplication.showMsg(context.getString(R.string.c2a));
            return false;
        }
        // Play waits for the user on metered networks; the dialog's button runs the play path
        // later.
        if (DisplayUtils.needMobileNetworkConfirm(context)) {
            DisplayUtils.showPlayConfirmDialog(context, "继续播放", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                        //ignore.
                    }
                    continuePlay(v);
                }

                public void continuePlay(View v) {
                    playAfterAnimation(anchorView, fmId, fmType, instructionId);
                }

            });
            return false;
        }
        // Passes the adapter so that fetchSongs can use currentChannel and reset the adapter's
        // state on failure.
        play(anchorView, fmId, fmType, instructionId, adapter);
        return true;
    }

    /**
     * Like play, but it sends an empty instruction, so no adapter rides along with it. The delay
     * comes from the overridable getDelayMillis.
     */
    private void playAfterAnimation(View anchorView, int fmId, int fmType, int instructionId) {
        this.fmId = fmId;
        this.fmType = fmType;
        this.instructionId = instructionId;
        if (callback == null) {
            return;
        }
        // Dropping queued work first means only the newest request survives, so two quick taps
        // load one channel.
        instructionHandler.removeCallbacksAndInstructions(null);
        pendingState = INVALID_TOKEN;
        if (anchorView != null) {
            ActionSheetHelper.animateToPlayNoteOffset(context, anchorView, new ActionSheetHelper.ActionSheetCallback() {
                @Override
                public void onAnimationEnd() {
                    instructionHandler.removeCallbacksAndInstructions(null);
                    // The id is read from the field at animation end, so a later request that
                    // changes it during the animation wins.
                    instructionHandler.sendEmptyInstruction(ChannelPlayHelper.this.instructionId);
                }
            });
        } else {
            instructionHandler.sendEmptyInstructionDelayed(this.instructionId, getDelayMillis());
        }
    }

    public void play(final View anchorView, final int fmId, final int fmType, final int instructionId, final ChannelListAdapter2 adapter) {
        this.fmId = fmId;
        this.fmType = fmType;
        this.instructionId = instructionId;
        if (callback == null) {
            return;
        }
        // Cancels any load still waiting in the queue before this one is added.
        instructionHandler.removeCallbacksAndInstructions(null);
        pendingState = INVALID_TOKEN;

        // The instruction is obtained now, so its id and adapter are fixed at tap time, not at
        // animation end.
        final Instruction instruction = instructionHandler.obtainInstruction(this.instructionId);
        instruction.obj = adapter;
        // With an anchor view, the load waits for the animation to finish; without one, it fires
        // after a fixed 300 ms.
        if (anchorView != null) {
            ActionSheetHelper.animateToPlayNoteOffset(context, anchorView, new ActionSheetHelper.ActionSheetCallback() {
                @Override
                public void onAnimationEnd() {
                    // Clears anything queued while the animation ran before sending this
                    // instruction.
                    instructionHandler.removeCallbacksAndInstructions(null);
                    instructionHandler.sendInstruction(instruction);
                }
            });
        } else {
            instructionHandler.sendInstructionDelayed(instruction, 300L);
        }
    }

    /**
     * Runs inside the handler's instruction dispatch and does database and network work. Every
     * step sits inside the lock so that the shared fields stay consistent for the whole load.
     */
    private void fetchSongs(final ChannelListAdapter2 adapter) {
        KGSong firstSong = null;
        Channel channel;
        synchronized (lock) {
            // currentChannel is used only for adapter-driven loads; any other load builds a new
            // Channel.
            if (adapter != null && currentChannel != null) {
                channel = currentChannel;
            } else {
                channel = null;
            }
            // pendingName is consumed here, so it names only one load and later loads fall back to
            // defaultName.
            String name = (TextUtils.isEmpty(pendingName)) ? defaultName : pendingName;
            pendingName = null;
            if (channel == null) {
                channel = new Channel();
                channel.setDetailText(name);
                channel.setCategoryId(fmId);
                channel.setSourceType(fmType);
                // The new channel gets category and type from fmId and fmType and sortIndex -1.
                // pendingTag, if set, becomes its name.
                channel.setSortIndex(-1);
                if (!TextUtils.isEmpty(pendingTag)) {
                    channel.setChannelName(pendingTag);
                }
            } else {
                //判断是否在最近预览内
                if (RadioRecentPlayDao.existsChannel(channel.getCategoryId(), channel.getSourceType())) {
                    //获取最近一次播放的歌曲
                    firstSong = RadioRecentPlayDao.querySong(channel.getCategoryId(), channel.getSourceType(), name);
                    // A remembered last song is moved to the front: any matching copies are
                    // removed first, then it is inserted at index 0.
                    if (firstSong != null && channel.getSongs() != null) {
                        removeDuplicateSong(channel.getSongs(), firstSong);
                        channel.getSongs().add(0, firstSong);
                    }
                } else {
                    // When the channel has no recent-play record, its current first song is
                    // stamped with the name and saved as the recent song.
                    if (channel.getSongs() != null && channel.getSongs().size() > 0 && channel.getSongs().get(0) != null) {
                        firstSong = channel.getSongs().get(0);
                        channel.setDetailText(name);
                        firstSong.setSourceName(name);
                        RadioRecentPlayDao.insertSong(channel.getCategoryId(), channel.getSourceType(), firstSong);
                    }
                }
            }
            // Adapter loads are persisted and announced on the EventBus, except when the channel
            // has the run mode's default name.
            if (adapter != null && currentChannel != null
                    && !RunModeStarter.getDefaultChannelName().equals(currentChannel.getChannelName())) {
                ChannelDao.getInstance().saveChannel(channel, true);
                if (channel.getSongList() != null && channel.getSongList().size() > 0) {
                    ChannelDao.getInstance().saveChannelSong(channel.getCategoryId(), channel.getSourceType(), channel.getCoverUrl(), channel.getSongList().get(0));
                }
                EventBus.getDefault().post(new RadioChannelEvent(channel));
            }
            ArrayList<Channel> list = new ArrayList<Channel>();
            list.add(channel);
            // Asks for one song fewer when a first song is already held, so that, for example, 1
            // restored song plus 19 fetched gives 20.
            ArrayList<ChannelSongsResult> channelsResult = new ChannelSongsProtocol(context).requestSongs(list, firstSong != null ? 19 : 20, false, 105);
            // Ends the loading mode that onInstruction switched on, whether the request succeeded
            // or not.
            PlaybackServiceUtil.cancelLoadingMode();
            // On an empty or null result, a failure message is shown and the adapter's clicked and
            // pending channels are cleared on the UI thread, provided the fragment still has an
            // activity.
            if (channelsResult == null || channelsResult.size() <= 0) {
                KGApplication.showMsg(context.getString(com.zaltatro.common.R.string.kg_radio_play_fail));
                final Activity activity = fragment.getActivity();
                if (adapter != null && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setClickedChannel(null);
                            adapter.setPendingChannel(null);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                if (callback != null) {
                    //去掉重复歌曲
                    removeDuplicateSong(channelsResult.get(0).getSongs(), firstSong);
                    channel.getSongs().addAll(channelsResult.get(0).getSongs());
                    channel.setCoverUrl(channelsResult.get(0).getCoverUrl());
                    // The callback receives copies of the songs, so changes it makes do not reach
                    // the channel's list.
                    callback.onSongsLoaded(toSongArray(channel.getSongs()), channel.getCategoryId(), channel.getSourceType(), channel);
                    // Broadcasts the id and type of the channel now playing.
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.radio_quick_play_change").putExtra("fm_id", channel.getCategoryId()).putExtra("fm_type", channel.getSourceType()));
                }
            }
        }
    }

    /**
     * Removes every song whose hash and display name are both non-empty and equal to firstSong's;
     * a null list or null firstSong does nothing.
     */
    protected void removeDuplicateSong(ArrayList<KGSong> songs, KGSong firstSong) {
        if (songs != null && firstSong != null) {
            for (int i = 0; i < songs.size(); i++) {
                KGSong song = songs.get(i);
                if (!TextUtils.isEmpty(song.getHashValue()) && song.getHashValue().equals(firstSong.getHashValue()) &&
                        !TextUtils.isEmpty(song.getDisplayName()) && song.getDisplayName().equals(firstSong.getDisplayName())) {
                    songs.remove(i);
                    // The step back makes the loop re-check the element that shifted into the
                    // removed slot. For example, in [X, X] with both matching, both get removed.
                    i--;
                }
            }
        }
    }

    /**
     * Any other instruction id is ignored, so callers must send id 100 for a load to happen.
     */
    protected void onInstruction(int instructionId, Instruction message) {
        if (instructionId == 100) {
            PlaybackServiceUtil.turnOnLoadingMode();
            fetchSongs((ChannelListAdapter2) message.obj);
        }
    }

    /**
     * A null or empty list returns the shared empty-array constant instead of allocating a new
     * array.
     */
    protected KGSong[] toSongArray(ArrayList<KGSong> list) {
        if (list != null && list.size() > 0) {
            KGSong[] tracks = new KGSong[list.size()];
            for (int i = 0; i < list.size(); i++) {
                tracks[i] = list.get(i).copy();
            }
            return tracks;
        }
        return KGSongConstants.EMPTY_ARRAY;
    }

    /**
     * Routes each handled instruction to onInstruction, with its what field as the id, after the
     * base class has processed it.
     */
    private class PlayInstructionHandler extends InstructionHandler {

        public PlayInstructionHandler(String name) {
            super(name);
        }

        @Override
        public void handleInstruction(Instruction message) {
            super.handleInstruction(message);
            onInstruction(message.what, message);
        }

    }

    /**
     * Delay for the path without an anchor in playAfterAnimation; subclasses may override it, but
     * play keeps its own fixed 300 ms.
     */
    protected long getDelayMillis() {
        return 300L;
    }
}
