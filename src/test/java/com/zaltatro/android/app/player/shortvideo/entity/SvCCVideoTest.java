package com.zaltatro.android.app.player.shortvideo.entity;

import static org.junit.Assert.assertEquals;

import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A song's short videos, each covering a stretch of the song, as the player follows the song. */
@RunWith(RobolectricTestRunner.class)
public class SvCCVideoTest {

    /** Between two clips the song is at no clip, so the player keeps the one it shows, not the last. */
    @Test
    public void aPositionBetweenClipsIsAtNoClip() {
        List<SvCCSegmentVideoInfo> clips = new ArrayList<>();
        float[][] spans = {{0, 10}, {20, 30}, {40, 50}};
        for (float[] span : spans) {
            SvCCSegmentVideoInfo clip = new SvCCSegmentVideoInfo();
            clip.s_time = span[0];
            clip.e_time = span[1];
            clips.add(clip);
        }
        SvCCVideo video = new SvCCVideo();
        video.setVideoInfos(clips);

        assertEquals(1, video.getIndexAndPos(25_000)[0]);
        assertEquals(-1, video.getIndexAndPos(15_000)[0]);
        assertEquals(2, video.getIndexAndPos(55_000)[0]);
    }
}
