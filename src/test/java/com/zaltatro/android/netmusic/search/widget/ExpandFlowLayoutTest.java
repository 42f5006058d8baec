package com.zaltatro.android.netmusic.search.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The flow of search history words wraps them into rows as tall as each row's own words. */
@RunWith(RobolectricTestRunner.class)
public class ExpandFlowLayoutTest {
    @Test
    public void aShortSecondRowLeavesNoBlankSpaceBelowIt() {
        ExpandFlowLayout flow = new ExpandFlowLayout(RuntimeEnvironment.getApplication(), null);
        View tall = word(60, 50);
        View shortWord = word(60, 10);
        flow.addView(tall);
        flow.addView(shortWord);

        flow.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());

        assertEquals(shortWord.getTop() + 10, flow.getMeasuredHeight());
    }

    private static View word(int width, int height) {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return view;
    }
}
