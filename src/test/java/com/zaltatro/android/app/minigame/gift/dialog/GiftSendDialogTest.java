package com.zaltatro.android.app.minigame.gift.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zaltatro.android.app.minigame.gift.data.Gift;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The gift panel, filled with the gift list that the server sends. */
@RunWith(RobolectricTestRunner.class)
public class GiftSendDialogTest {

    @Test
    public void anEmptyGiftListShowsThePanel() {
        GiftSendDialog panel = panel();
        panel.setGifts(new ArrayList<Gift>());
        panel.showOrUpdate();
        ShadowLooper.idleMainLooper();

        assertTrue(panel.isShowing());
    }

    @Test
    public void theLongerOfTwoGiftListsShowsItsPageDots() {
        GiftSendDialog panel = panel();
        panel.setGifts(gifts(3));
        panel.setGifts(gifts(17));

        assertEquals(View.VISIBLE, panel.findViewById(R.id.kqs).getVisibility());
    }

    private static GiftSendDialog panel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new GiftSendDialog(activity, null, new Handler(Looper.getMainLooper()), null);
    }

    private static List<Gift> gifts(int count) {
        List<Gift> gifts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            gifts.add(new Gift());
        }
        return gifts;
    }
}
