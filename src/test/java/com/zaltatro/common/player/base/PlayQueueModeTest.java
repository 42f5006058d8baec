package com.zaltatro.common.player.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Each play mode picking the next song of the queue that the player manager creates. */
public class PlayQueueModeTest {

    private static ExtendedPlayQueue<KGMusicWrapper> queueOf(String... hashes) {
        KGMusicWrapper[] wrappers = new KGMusicWrapper[hashes.length];
        for (int i = 0; i < hashes.length; i++) {
            KGMusic music = new KGMusic("test");
            music.setHashValue(hashes[i]);
            wrappers[i] = new KGMusicWrapper(music, "test");
        }
        ExtendedPlayQueue<KGMusicWrapper> queue = new ExtendedPlayQueue<>();
        queue.replaceAll(wrappers, false);
        return queue;
    }

    @Test
    public void repeatAllGoesInOrderAndWrapsAround() {
        ExtendedPlayQueue<KGMusicWrapper> queue = queueOf("a", "b", "c");
        final int[] cycles = {0};
        queue.setCycleListener((from, to) -> cycles[0]++);
        queue.setPlayMode(PlayMode.REPEAT_ALL.getValue());
        assertEquals(1, queue.getNextIndex());
        queue.setCurrentIndex(2);
        assertEquals(0, queue.getNextIndex());
        assertEquals(1, queue.getPreviousIndex());
        queue.setCurrentIndex(queue.getNextIndex());
        assertEquals(1, cycles[0]);
        assertEquals("a", queue.getList().get(queue.getCurrentIndex()).getHashValue());
    }

    @Test
    public void repeatOneStaysOnTheSong() {
        ExtendedPlayQueue<KGMusicWrapper> queue = queueOf("a", "b", "c");
        queue.setPlayMode(PlayMode.REPEAT_SINGLE.getValue());
        queue.setCurrentIndex(1);
        assertEquals(1, queue.getNextIndex());
        assertEquals(1, queue.getPreviousIndex());
    }

    @Test
    public void randomNeverRepeatsTheCurrentSongAndReachesAllOthers() {
        ExtendedPlayQueue<KGMusicWrapper> queue = queueOf("a", "b", "c", "d");
        queue.setPlayMode(PlayMode.RANDOM.getValue());
        queue.setCurrentIndex(2);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            int next = queue.getNextIndex();
            assertNotEquals(2, next);
            seen.add(next);
        }
        assertEquals(3, seen.size());
    }

    @Test
    public void removingTheCurrentSongKeepsAValidIndexAndEmptyQueueHasNone() {
        ExtendedPlayQueue<KGMusicWrapper> queue = queueOf("a", "b");
        queue.setCurrentIndex(1);
        queue.removeAt(1);
        assertEquals(0, queue.getCurrentIndex());
        queue.removeAt(0);
        assertEquals(PlayQueue.NONE, queue.getNextIndex());
    }

    @Test
    public void hookerAnswersInsteadOfTheQueueUntilRemoved() {
        ExtendedPlayQueue<KGMusicWrapper> queue = queueOf("a", "b", "c");
        queue.setHooker(new ExtendedPlayQueue.Hooker() {
            public int getCurrentIndex() { return 2; }
            public int getNextIndex() { throw new IllegalStateException("radio down"); }
            public int getCount() { return 9; }
            public int getPlayMode() { return 3; }
            public int getSize() { return 9; }
            public int getPreviousIndex() { return 1; }
            public int getDefaultIndex() { return PlayQueue.INVALID_PLAY_INDEX; }
            public void onHookerError(Exception e) { }
        });
        assertEquals(2, queue.getCurrentIndex());
        assertEquals(PlayQueue.INVALID_PLAY_INDEX, queue.getNextIndex());
        queue.setHooker(null);
        assertTrue(queue.getNextIndex() >= 0);
        assertEquals(3, queue.getSize());
    }
}
