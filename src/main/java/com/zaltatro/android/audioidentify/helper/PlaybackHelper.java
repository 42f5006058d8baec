/*
 * Puts a recognized song into the play queue directly after the current track and starts playback
 * from it, on a background thread. When AudioAdUtils.isPlayerIdle() is true and neither channel
 * music nor kuqun is playing, the existing queue is copied, earlier copies of the song are removed
 * and the current track is found again. Otherwise the new queue holds just the song. The queue
 * tracker is reset before the rebuilt array goes to playAll. isConfigSet separately tells whether
 * the audio identify config string is non-empty.
 */
package com.zaltatro.android.audioidentify.helper;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.player.queue.PlayQueueTracker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.audioad.util.AudioAdUtils;
import com.zaltatro.framework.service.WrapperSlot;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PlaybackHelper {

    /**
     * Play a song after current in queue.
     */
    public static void playAfterQueue(KGSong song, long pageKey, AbsBaseActivity activity) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The null check runs inside the task, so a null song does nothing and raises no
                // error to the caller.
                if (song == null) {
                    return;
                }

                List<KGMusicWrapper> queue = new ArrayList<>();
                // Starts at -1 so that the increment below gives index 0 when no current track is
                // found.
                int insertPos = -1;

                if (AudioAdUtils.isPlayerIdle() && !PlaybackServiceUtil.isPlayChannelMusic()
                        && !PlaybackServiceUtil.isKuqunPlaying()) {
                    KGMusicWrapper[] queueWrappers = PlaybackServiceUtil.getQueueWrapper();
                    if (queueWrappers != null) {
                        Collections.addAll(queue, queueWrappers);
                    }

                    // The current track is taken from the unfiltered copy, before any duplicates
                    // are removed.
                    int playPos = PlaybackServiceUtil.getPlayPos();
                    KGMusicWrapper currentPlaying = null;
                    if (playPos >= 0 && playPos < queue.size()) {
                        currentPlaying = queue.get(playPos);
                    }

                    String targetName = song.getDisplayName();
                    long targetHash = song.getSongId();

                    // Duplicates are removed only when the song has a display name; with a null
                    // name the queue is kept as is.
                    if (targetName != null) {
                        Iterator<KGMusicWrapper> it = queue.iterator();
                        while (it.hasNext()) {
                            KGMusicWrapper wrapper = it.next();
                            // Null and special entries are never removed.
                            if (wrapper == null || wrapper.isSpecialItem()) {
                                continue;
                            }

                            long wrapperHash = 0;
                            if (wrapper.getMusic() != null) {
                                wrapperHash = wrapper.getMusic().getSongId();
                            }

                            // Entries are matched by song id when both ids are positive, and
                            // otherwise by display name, where the wrapper's own name stands in
                            // when its music name is empty. Example: a target id of 0 makes every
                            // entry compare by name.
                            if (wrapperHash > 0 && targetHash > 0) {
                                if (wrapperHash == targetHash) {
                                    it.remove();
                                }
                            } else {
                                String wrapperName = null;
                                if (wrapper.getMusic() != null) {
                                    wrapperName = wrapper.getMusic().getDisplayName();
                                }
                                if (TextUtils.isEmpty(wrapperName)) {
                                    wrapperName = wrapper.getDisplayName();
                                }
                                if (targetName.equals(wrapperName)) {
                                    it.remove();
                                }
                            }
                        }
                    }

                    // The current track is searched for again because removals ahead of it shift
                    // its index; it is matched by hashCode, and both sides need a local or net
                    // source. If no entry matches, insertPos stays -1.
                    if (currentPlaying != null) {
                        for (int i = 0; i < queue.size(); i++) {
                            KGMusicWrapper w = queue.get(i);
                            if (w != null
                                    && (currentPlaying.hasLocalSource() || currentPlaying.hasNetSource())
                                    && (w.hasLocalSource() || w.hasNetSource())
                                    && currentPlaying.hashCode() == w.hashCode()) {
                                insertPos = i;
                                break;
                            }
                        }
                    }
                }
                // Example: current track found at index 2 gives insertPos 3, right after it; not
                // found gives 0, the front of the queue.
                insertPos += 1;

                Initiator initiator = Initiator.create(pageKey);
                queue.add(insertPos, WrapperSlot.createWrapper(song, initiator));

                KGMusicWrapper[] newQueue = queue.toArray(
                        new KGMusicWrapper[queue.size()]
                );

                PlayQueueTracker.getInstance().reset();

                // Playback starts at insertPos, which is the newly inserted song.
                PlaybackServiceUtil.playAll(
                        activity,
                        newQueue,
                        insertPos,
                        -3,
                        false,
                        activity.getMusicFeesDelegate()
                );
            }
        });
    }

    /**
     * True when the audio identify config value is neither null nor empty.
     */
    public static boolean isConfigSet() {
        String configKey = ConfigManager.getInstance().getString(AppConstants.AUDIO_IDENTIFY_CONFIG);
        return !TextUtils.isEmpty(configKey);
    }
}
