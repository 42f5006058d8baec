package com.zaltatro.common.youngmode;

import static org.junit.Assert.assertEquals;

import com.zaltatro.common.environment.CommonStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The young-mode switches are kept in the young-mode preferences and read back from them. */
@RunWith(RobolectricTestRunner.class)
public class YoungModePrefsTest {

    @Test
    public void theSwitchesAreKeptAndReadBack() {
        YoungModePrefs prefs = YoungModePrefs.getInstance();
        prefs.setIgnoreNight(1234L);
        prefs.setParentalPatternPwdCloud("4321");
        // forget the in-memory copy: the value now comes from the saved preferences
        CommonStats.getInstance().remove(151);
        assertEquals(1234L, prefs.getIgnoreNight());
        assertEquals("4321", prefs.getParentalPatternPwdCloud());

        prefs.resetIgnoreNight();
        assertEquals(0L, prefs.getIgnoreNight());
    }
}
