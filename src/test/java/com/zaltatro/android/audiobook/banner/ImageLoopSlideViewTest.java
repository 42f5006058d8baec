package com.zaltatro.android.audiobook.banner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltatro.android.audiobook.banner2.VipAdItem;
import com.zaltatro.android.audiobook.entity.AudioBookVipAdData;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The audiobook banner that slides through its ads in an endless loop. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoopSlideViewTest {

    /** With two ads, the pages on both sides of the shown one are ready, the left one included. */
    @Test
    public void withTwoAdsBothNeighbouringPagesShowTheirAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLoopSlideView banner = new ImageLoopSlideView(activity, null);
        activity.setContentView(banner);
        banner.setBannerAdapter(new SimpleBannerLayout());
        List<BannerItem> items = new ArrayList<>();
        for (String title : new String[]{"first", "second"}) {
            AudioBookVipAdData.AudioAdData ad = new Gson().fromJson("{\"title\":\"" + title + "\"}",
                    AudioBookVipAdData.AudioAdData.class);
            items.add(new VipAdItem(ad, null));
        }
        banner.setDataList(items);
        banner.refreshData();
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 1080, 400);

        ViewPager pager = banner.findViewById(R.id.iwp);
        assertEquals(1, pager.getCurrentItem());
        // Pages 0, 1 and 2 are in the pager: "first" on both sides of "second".
        assertEquals(3, pager.getChildCount());
        int first = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.iwm);
            if ("first".contentEquals(title.getText())) {
                first++;
            }
        }
        assertEquals(2, first);
    }
}
