package com.zaltatro.fanxing.fxstream.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreamConfigManagerTest {

    @Test
    public void streamSettingsComeFromTheConfigFileAndFallBackWhereItLacksOrCannotParseAValue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "config_check");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        String lines = "useH265:false\n\nno colon here\ngetLineReconnectPlaySetting:5#x#7\n"
                + "getLineRetryTimeoutOfRound:12s\ngetMinLagHold: 9 \nsmartBufferParams:1#2:3\n"
                + "getStuckPingNetValue:fast\nisReportStuckInfo:yes\n";
        try (FileOutputStream out = new FileOutputStream(new File(dir, "fastreamconfig"))) {
            out.write(lines.getBytes("UTF-8"));
        }

        StreamDataSource.SourceInfo2 config = new StreamConfigManager(app);
        // the file is read in the background; until then every getter gives its default
        for (int i = 0; i < 500 && config.isBreakEnabled(); i++) {
            Thread.sleep(10);
        }

        assertFalse(config.isBreakEnabled());
        // an entry that is no number becomes 6
        assertArrayEquals(new int[]{5, 6, 7}, config.getNativeIds());
        // "12s" is no number: the default of the line retry timeout
        assertEquals(12000, config.getPublicCount());
        assertEquals(9, config.getReturnCount());
        // only the first two colon-separated parts count
        assertArrayEquals(new String[]{"1", "2"}, config.getFinallyTags());
        assertEquals(130f, config.getRatio(), 0f);
        // any text but "true" reads as false, whatever the default
        assertFalse(config.isSwitchEnabled());
        assertFalse(config.isThrowsEnabled());
        // keys the file lacks keep their defaults
        assertEquals("vivo x30#V1938CT", config.getCatchInfo());
        assertTrue(config.isFinalEnabled());
        assertEquals(10, config.getForCount());
    }
}
