package com.zaltatro.android.app.msgchat.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltatro.android.app.msgchat.bean.CCVideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MV card of a private chat (msgtype 277) reads its video from the received message. */
@RunWith(RobolectricTestRunner.class)
public class CcVideoInfoParserTest {

    /** A received MV message without covers gives its song and singer, with no covers. */
    @Test
    public void messageWithoutCoversGivesItsSong() {
        CCVideoInfo video = new CcVideoInfoParser("{\"msgtype\":277,\"alert\":\"[MV]\",\"data\":"
                + "{\"mixId\":\"123\",\"lvidstr\":\"v1\",\"songName\":\"一首歌\",\"singer\":\"一位歌手\"}}").getVideoInfo();

        assertEquals("一首歌", video.songName);
        assertEquals("一位歌手", video.singer);
        assertTrue(video.covers.isEmpty());
    }
}
