package com.zaltatro.common.youngmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    /** A child who used up yesterday's time may play again the next day. */
    @Test
    public void aNewDayStartsTheDailyCountAgain() {
        ConfigManager.getInstance().putInt("young_mode_limit_minutes", 40);
        UserPrefs.setKey113Value("parent");
        YoungModePrefs prefs = YoungModePrefs.getInstance();
        prefs.setTimeLength(TimeUnit.MINUTES.toMillis(40));
        prefs.removeCached("2000-01-01");
        // the night limit is waived, so that the time of day doesn't matter
        YoungModeManager.enableNightMode();
        // the shared pool is busy, as it is while the app starts
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < Runtime.getRuntime().availableProcessors() + 2; i++) {
            BackgroundExecutor.getInstance().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        try {
            assertFalse(YoungModeManager.shouldShowDialog());
        } finally {
            busy.countDown();
        }
    }
}
