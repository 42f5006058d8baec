package com.zaltatro.android.app.fanxing.live.head;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The live hall's classify panel, shown with its first-show animation and hidden again. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyPanelTest {

    /** Hidden while its first animation runs, the panel shows its try and bottom buttons when it shows again. */
    @Test
    public void aPanelHiddenDuringItsFirstAnimationShowsItsButtonsLater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout panelView = new FrameLayout(activity);
        View tryButton = add(panelView, new FrameLayout(activity), R.id.hn1);
        add(panelView, new LinearLayout(activity), R.id.hn0);
        add(panelView, new View(activity), R.id.hn3);
        View bottom = add(panelView, new View(activity), R.id.hn4);
        ClassifyPanel panel = new ClassifyPanel(panelView, new View(activity), false, false);
        panel.initViews();

        panel.show(null);
        panel.hide();
        panel.show(null);

        assertEquals(View.VISIBLE, tryButton.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    private static View add(ViewGroup parent, View child, int id) {
        child.setId(id);
        parent.addView(child);
        return child;
    }
}
