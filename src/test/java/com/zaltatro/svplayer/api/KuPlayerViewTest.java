package com.zaltatro.svplayer.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatro.svplayer.media.common.SourceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class KuPlayerViewTest {

    @Test
    public void aSourceStoppedAndStartedAgainPlays() {
        SourceInfo source = new SourceInfo();
        source.mSourcePath = "/sdcard/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source.mSourcePath), new ShadowMediaPlayer.MediaInfo(60000, 0));
        KuPlayerView view = new KuPlayerView(RuntimeEnvironment.getApplication());
        view.setDataSource(source, false);
        view.prepareAsync();
        view.startPlay(source);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());

        view.stopPlay(source);
        view.startPlay(source);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
    }
}
