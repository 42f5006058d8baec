package com.zaltatro.android.skin.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.prefs.PreferenceManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeHelperTest {

    private static ThemeItem theme(boolean vip, boolean musicPackage) {
        ThemeItem item = new ThemeItem();
        item.setVipTheme(vip);
        item.setMusicPackageTheme(musicPackage);
        return item;
    }

    @Test
    public void paidThemesNeedTheirPrivilege() {
        ThemeHelper helper = new ThemeHelper(RuntimeEnvironment.getApplication());
        ThemeItem free = theme(false, false);
        ThemeItem vip = theme(true, false);
        ThemeItem musicPackage = theme(false, true);

        assertTrue(helper.canApply(free, false));
        assertFalse("signed out", helper.canApply(vip, true));
        assertFalse("signed out", helper.applyOrDownload(musicPackage));

        PreferenceManager2.getInstance().putBoolean("loggedIn", true);
        assertFalse("no VIP", helper.canApply(vip, true));
        assertFalse("no music package", helper.canApply(musicPackage, true));

        CommonStats.getInstance().put(25, 1);
        assertTrue(helper.canApply(vip, false));
        assertFalse("VIP is no music package", helper.canApply(musicPackage, false));
    }
}
