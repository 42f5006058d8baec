package com.zaltatro.fanxing.shortvideo.player.ui;

import android.os.Bundle;

import com.zaltatro.fanxing.base.BaseActivity;
import com.zaltatro.fanxing.view.slidingmenu.CustomViewAbove;
import com.zaltatro.fanxing.view.slidingmenu.SlidingMenu;

/**
 * A page that the user swipes to the right to close. The intent extra ":slideStyle" 1 makes the
 * drag start anywhere on the page (the players' style), otherwise only at the left edge. Settling
 * off screen finishes the activity; settling back in place calls {@link #onRelease()}.
 */
public class SlidingBaseUIActivity extends BaseActivity {

    private SlidingMenu slidingMenu;
    private CustomViewAbove.OnPageChangeListener pageChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSlidingStyle();
    }

    /** Creates the sliding menu for the page's style; subclasses adjust the window first. */
    protected void setupSlidingStyle() {
        slidingMenu = createSlidingMenu();
        if (getIntent() != null && getIntent().getIntExtra(":slideStyle", 0) == 1) {
            slidingMenu.getViewAbove().setTouchAnywhere(true);
        }
        slidingMenu.setOnPageChangeListener(new CustomViewAbove.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
                if (position == -1) {
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    onRelease();
                }
            }
        });
    }

    protected SlidingMenu createSlidingMenu() {
        return new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (slidingMenu != null) {
            slidingMenu.attachToActivity(this);
        }
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setOnPageChangeListener(CustomViewAbove.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /** The page was dragged and let go, and it came back in place. */
    protected void onRelease() {
    }
}
