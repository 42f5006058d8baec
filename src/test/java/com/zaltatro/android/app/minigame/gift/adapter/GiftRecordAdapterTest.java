package com.zaltatro.android.app.minigame.gift.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltatro.android.app.minigame.achievement.api.GameReceiveGiftRecordEntity;
import com.zaltatro.android.app.minigame.gift.widget.SinglelGiftBoxView;
import com.zaltatro.android.remix.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The received gifts listed in the gift box. */
@RunWith(RobolectricTestRunner.class)
public class GiftRecordAdapterTest {

    @Test
    public void aLargeAmountIsShownInTenThousands() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SinglelGiftBoxView box = new SinglelGiftBoxView(activity);
        Gson gson = new Gson();
        box.setReceiveGiftListData(Arrays.asList(
                gson.fromJson("{\"user_name\":\"甲\",\"gift_name\":\"玫瑰\",\"gift_amount\":1234567}",
                        GameReceiveGiftRecordEntity.DataBean.RecordListBean.class),
                gson.fromJson("{\"user_name\":\"乙\",\"gift_name\":\"玫瑰\",\"gift_amount\":3}",
                        GameReceiveGiftRecordEntity.DataBean.RecordListBean.class)));

        ListView list = box.findViewById(R.id.l6s);
        View row = list.getAdapter().getView(0, null, list);

        assertEquals(" x123.4万", ((TextView) row.findViewById(R.id.kx2)).getText().toString());
    }
}
