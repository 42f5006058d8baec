package com.zaltatro.segue.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SongHelperTest {

    /** A lyric whose adjust was never stored plays with no offset instead of crashing. */
    @Test
    public void aLyricWithNoStoredAdjustHasNoOffset() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, SongHelper.getCachedAdjust(context, "lyric-without-adjust", 0));
    }
}
