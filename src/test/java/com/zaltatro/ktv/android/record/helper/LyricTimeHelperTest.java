package com.zaltatro.ktv.android.record.helper;

import static org.junit.Assert.assertEquals;

import com.zaltatro.framework.lyric.LyricData;

import org.junit.Test;

import java.util.Arrays;

/** A word-timed lyric is cut into the 8-line parts that the leading-sing page offers. */
public class LyricTimeHelperTest {

    @Test
    public void oneWordLineFallsBackToItsDuration() {
        LyricData lyric = new LyricData();
        long[] starts = new long[8];
        long[] durations = new long[8];
        long[][] words = new long[8][];
        for (int i = 0; i < 8; i++) {
            starts[i] = i * 4000L;
            durations[i] = 3500L;
            words[i] = new long[]{0, 1000};
        }
        // The last line holds a single word.
        words[7] = new long[]{0};
        lyric.setStartTimes(starts);
        lyric.setDurations(durations);
        lyric.setWordStartTimes(words);

        assertEquals(Arrays.asList(0, 15999, 16000, 31500),
                LyricTimeHelper.buildSegments(lyric).get(0).getSegItem());
    }
}
