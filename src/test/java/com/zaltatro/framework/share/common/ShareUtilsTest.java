package com.zaltatro.framework.share.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.share.entity.ShareSong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A song shared from a list leaves through the share sheet with its name and its page link. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    @Test
    public void sharedSongReachesShareSheetWithNameAndLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareSong song = new ShareSong();
        song.trackName = "Night Song";
        song.artistName = "Singer";
        song.hashValue = "ABC123";
        song.mixId = 42;

        ShareUtils.shareSong(activity, Initiator.create(1L), song);

        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Singer - Night Song "));
        assertTrue(text, text.contains("hash=ABC123") && text.contains("mixsongid=42") && text.contains("chl=other"));
    }
}
