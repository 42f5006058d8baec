package com.zaltatro.segue.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zaltatro.framework.lyric.LyricData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyricDataUtilTest {

    /** A capitalised credit line at the start is cut off, so the sung lines are left. */
    @Test
    public void aCapitalisedCreditLineIsCutFromTheLyric() {
        LyricData lyric = new LyricData();
        lyric.setWords(new String[][]{{"Producer: ", "Tom Lee"}, {"Hello ", "my friend"}, {"Sing ", "it again"}});
        lyric.setStartTimes(new long[]{0L, 5000L, 9000L});
        lyric.setDurations(new long[]{5000L, 4000L, 3000L});

        LyricData sung = LyricDataUtil.stripCreditLines(lyric);

        assertEquals(2, sung.getWords().length);
        assertArrayEquals(new String[]{"Hello ", "my friend"}, sung.getWords()[0]);
        assertArrayEquals(new long[]{5000L, 9000L}, sung.getStartTimes());
    }
}
