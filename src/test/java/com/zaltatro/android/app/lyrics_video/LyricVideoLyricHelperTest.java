package com.zaltatro.android.app.lyrics_video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A lyric video reads the song's lyric file and finds the line that plays at each moment. */
public class LyricVideoLyricHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LyricVideoLyricHelper load(String text) throws Exception {
        File file = folder.newFile("song.lrc");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        LyricVideoLyricHelper helper = new LyricVideoLyricHelper(null);
        helper.loadLyric(file.getPath());
        return helper;
    }

    @Test
    public void lineTimedLyricGivesTheLinePlaying() throws Exception {
        LyricVideoLyricHelper helper = load("[ti:Night]\n[offset:500]\n[00:07.00]third\n[00:00.00]first\n[00:03.00]second\n");

        assertArrayEquals(new long[]{500, 3500, 7500}, helper.getLyricData().getRowBeginTimes());
        assertEquals(1, helper.findLineAt(4000));
        assertArrayEquals(new String[]{"second"}, helper.getLineText(1));
        assertEquals(4000, helper.getLineDuration(1));
    }

    @Test
    public void lastLineIsShownAndFirstLineLastsUntilTheNext() throws Exception {
        LyricVideoLyricHelper helper = load("[00:00.00]first\n[00:03.00]second\n[00:07.00]third\n");

        assertEquals(2, helper.findLineAt(8000));
        assertEquals(2, helper.findLineAhead(8000));
        assertEquals(3000, helper.getLineDuration(0));
    }

    @Test
    public void wordTimedLyricKeepsItsWordsAndTimes() throws Exception {
        LyricVideoLyricHelper helper = load("[1000,2000]<0,500,0>He<500,1500,0>llo\n[3000,1000]<0,1000,0>you\n");

        assertEquals(2, helper.getLyricData().getLyricType());
        assertArrayEquals(new String[]{"He", "llo"}, helper.getLineText(0));
        assertArrayEquals(new long[]{0, 500}, helper.getLyricData().getWordStartTimes()[0]);
        assertArrayEquals(new long[]{2000, 1000}, helper.getLyricData().getRowDelayTimes());
    }

    @Test
    public void missingOrEmptyFileGivesNoLyric() throws Exception {
        LyricVideoLyricHelper helper = new LyricVideoLyricHelper(null);
        helper.loadLyric(new File(folder.getRoot(), "none.lrc").getPath());
        assertNull(helper.getLyricData());
        assertEquals(-1, helper.findLineAt(1000));

        assertNull(load("[ti:only tags]\n").getLyricData());
    }
}
