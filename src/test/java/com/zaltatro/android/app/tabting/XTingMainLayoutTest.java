package com.zaltatro.android.app.tabting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The listen page's top layout, whose header folds away as the page's content scrolls up. */
@RunWith(RobolectricTestRunner.class)
public class XTingMainLayoutTest {

    /** Scrolled up from the top, the header folds away and its search button can be tapped. */
    @Test
    public void scrollingUpFoldsTheHeaderAway() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XTingMainLayout layout = new XTingMainLayout(activity);
        KtvScrollableLayout scrollable = layout.getScrollableLayout();
        scrollable.scrollTop();

        scrollable.scrollTo(0, 10000);

        assertTrue(scrollable.getCurY() > 0);
        View search = layout.getRootView().findViewById(R.id.jw1);
        assertEquals(View.VISIBLE, search.getVisibility());
        assertTrue(search.isClickable());
    }
}
