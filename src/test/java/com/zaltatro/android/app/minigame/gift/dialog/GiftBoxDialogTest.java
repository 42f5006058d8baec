package com.zaltatro.android.app.minigame.gift.dialog;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.minigame.achievement.api.GameReceiveGiftRecordEntity;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gift box, which shows the gifts the user received. */
@RunWith(RobolectricTestRunner.class)
public class GiftBoxDialogTest {

    /** A box with no records opens on its pages instead of failing on a first record that isn't there. */
    @Test
    public void aBoxWithNoRecordsOpensItsPages() throws Exception {
        MediaActivity main = AppLaunch.start();
        GiftBoxDialog box = new GiftBoxDialog(main, false);

        box.setRecords(new ArrayList<GameReceiveGiftRecordEntity.DataBean.RecordListBean>(), 0);

        assertEquals(2, ((ViewPager) box.findViewById(R.id.l1x)).getAdapter().getCount());
    }
}
