package com.zaltatro.android.mymusic.playlist.addmusictoplaylist;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/** The hint on an empty playlist's "add songs" picture: it shows, pulsing, until songs are added. */
public class AddMusicTipHelper {

    public static void showTip(View tip) {
        if (tip == null) {
            return;
        }
        tip.setVisibility(View.VISIBLE);
        AlphaAnimation pulse = new AlphaAnimation(1.0f, 0.4f);
        pulse.setDuration(800L);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        tip.startAnimation(pulse);
    }

    public static void hideTip(View tip) {
        if (tip == null) {
            return;
        }
        tip.clearAnimation();
        tip.setVisibility(View.GONE);
    }
}
