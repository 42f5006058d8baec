package com.zaltatro.android.app.player.shortvideo.ccplayview.v3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.shortvideo.fragment.SvCCPlayerFragment;
import com.zaltatro.android.common.delegate.DelegateActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The short video page's player, which asks before it plays over mobile data. */
@RunWith(RobolectricTestRunner.class)
public class SvCCPlayDelegateV2Test {

    /** Backing out of the mobile-data warning with the back key lets the next play ask again. */
    @Test
    public void theNextPlayAsksAgainAfterTheWarningIsLeftWithBack() {
        DelegateActivity activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        FragmentManager manager = activity.getSupportFragmentManager();
        SvCCPlayerFragment page = new SvCCPlayerFragment();
        manager.beginTransaction().add(android.R.id.content, page).commitNow();

        SvCCPlayDelegateV2 player = new SvCCPlayDelegateV2(page, 0);
        SvCCVideo video = new SvCCVideo();
        List<SvCCSegmentVideoInfo> segments = new ArrayList<>();
        segments.add(new SvCCSegmentVideoInfo());
        video.setVideoInfos(segments);
        player.setCCVideo(video, false);

        player.onAction();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(warning);
        warning.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        player.onAction();
        AlertDialog askedAgain = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(warning, askedAgain);
        askedAgain.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
