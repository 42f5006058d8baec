package com.zaltatro.android.splash.commission.view;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.remix.R;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash maker's video strip labels the start and end of the chosen part of the video. */
@RunWith(RobolectricTestRunner.class)
public class VideoSegmentViewTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void anEightSecondVideoIsLabelledFromNoughtToEightSecondsInAHalfHourZone() throws Exception {
        MediaActivity main = AppLaunch.start();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // as the make screen's layout builds it and its controller fills it for an 8 s video
        VideoSegmentView strip = new VideoSegmentView(main, null);
        strip.setAudioLength(8000);
        strip.setFrameCount(10);
        strip.refreshLayout();

        assertEquals("00:00", ((TextView) strip.findViewById(R.id.mcy)).getText().toString());
        assertEquals("00:08", ((TextView) strip.findViewById(R.id.md0)).getText().toString());
    }
}
