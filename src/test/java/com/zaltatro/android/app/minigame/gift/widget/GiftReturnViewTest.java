package com.zaltatro.android.app.minigame.gift.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltatro.android.app.minigame.achievement.api.GameGiftContributionRankEntity;
import com.zaltatro.android.remix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gift box's return page, which lists who gave the user gifts. */
@RunWith(RobolectricTestRunner.class)
public class GiftReturnViewTest {

    /** A giver's gifts worth 250000 coins read 25万 (ten-thousands), not a tenth of that. */
    @Test
    public void aGiverOfAQuarterMillionCoinsReadsTwentyFiveWan() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GiftReturnView page = new GiftReturnView(activity);
        GameGiftContributionRankEntity rank = new Gson().fromJson("{\"errcode\":0,\"data\":{\"rank_list\":"
                + "[{\"kugouid\":7,\"user_name\":\"Ann\",\"user_img\":\"\",\"gift_coins\":250000,\"rank\":1}]}}",
                GameGiftContributionRankEntity.class);

        page.setReceiveGiftListData(rank.getData().getRank_list());

        ListView list = (ListView) page.findViewById(R.id.l25);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("礼物价值:25万乐币", ((TextView) row.findViewById(R.id.l21)).getText().toString());
    }
}
