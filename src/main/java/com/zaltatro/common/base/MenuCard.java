package com.zaltatro.common.base;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.uiframe.FragmentStackView;

import java.util.List;

/**
 * The main screen's card: the stack of pages in the middle, with a side menu at each side that the
 * user slides in (items 0 and 2; the pages are item 1). Pages say whether they allow the menus and
 * which ones.
 */
public class MenuCard extends FrameLayout {

    public static final int ITEM_LEFT_MENU = 0;
    public static final int ITEM_CONTENT = 1;
    public static final int ITEM_RIGHT_MENU = 2;
    /** Sliding modes: which menus the page in front allows. */
    public static final int SLIDING_LEFT = 0;
    public static final int SLIDING_RIGHT = 1;
    public static final int SLIDING_BOTH = 2;
    private static final float MENU_WIDTH = 0.8f;

    /** Hears the card move between the menus and the pages. */
    public interface OnMenuPageChangeListener {
        default void onPageScrolled(MenuCard menu, int index, float offset, int offsetPixels) {
        }

        default void onPageSelected(MenuCard menu, int index, int offsetPixels) {
        }

        /** The card came to rest on the item. */
        default void onPageSelectedAfterAnimation(MenuCard menu, int index, int offset) {
        }

        default void onPageScrollStateChanged(MenuCard menu, int state) {
        }
    }

    /**
     * Told how far the pages have moved: position 1 with the pages in place, up to 2 with a menu fully
     * open.
     */
    public interface MenuTransformer {
        void transformPage(View page, float position);
    }

    /** The pager under the card: it slides only as far as the page in front allows. */
    private static class MenuPager extends ViewPager {
        boolean slidingEnabled;
        boolean disallowIntercept;

        MenuPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return slidingEnabled && !disallowIntercept && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return slidingEnabled && super.onTouchEvent(ev);
        }
    }

    private final MenuPager pager;
    private final FrameLayout leftMenu;
    private final FrameLayout rightMenu;
    private final FragmentStackView content;
    private final ImageView indicator;
    /** The layer laid over the pages by the frame's additional UI (bars and panels), once added. */
    private View additionalContent;
    private OnMenuPageChangeListener listener;
    private MenuTransformer transformer;
    private int scrollState;
    private int slidingMode = SLIDING_BOTH;
    private int viewMode;

    public MenuCard(Context context) {
        super(context);
        leftMenu = new FrameLayout(context);
        leftMenu.setId(R.id.comm_left_menu);
        rightMenu = new FrameLayout(context);
        rightMenu.setId(R.id.comm_right_menu);
        content = new FragmentStackView(context);
        final View[] items = {leftMenu, content, rightMenu};
        pager = new MenuPager(context);
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (items[position].getParent() == null) {
                    container.addView(items[position]);
                }
                return items[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public float getPageWidth(int position) {
                return position == ITEM_CONTENT ? 1f : MENU_WIDTH;
            }
        });
        // The pages are in the view tree from the start, before the pager's first layout: the
        // activity attaches its fragments to the content page as soon as it starts.
        for (View item : items) {
            pager.addView(item);
        }
        pager.setCurrentItem(ITEM_CONTENT, false);
        pager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                float offset = position + positionOffset - ITEM_CONTENT;
                if (transformer != null) {
                    transformer.transformPage(content, 1 + Math.min(1f, Math.abs(offset)));
                }
                if (listener != null) {
                    listener.onPageScrolled(MenuCard.this, position, offset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position, boolean smoothScroll) {
                if (!isItemAllowed(position)) {
                    pager.setCurrentItem(ITEM_CONTENT, false);
                    return;
                }
                if (listener != null) {
                    listener.onPageSelected(MenuCard.this, position, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (listener != null) {
                    listener.onPageScrollStateChanged(MenuCard.this, state);
                }
            }

            @Override
            public void onPageSettled(int position) {
                if (listener != null) {
                    listener.onPageSelectedAfterAnimation(MenuCard.this, position, position);
                }
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new ImageView(context);
        indicator.setVisibility(GONE);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private boolean isItemAllowed(int item) {
        if (item == ITEM_CONTENT) {
            return true;
        }
        if (!pager.slidingEnabled && item != pager.getCurrentItem()) {
            return true;
        }
        return slidingMode == SLIDING_BOTH
                || (item == ITEM_LEFT_MENU && slidingMode == SLIDING_LEFT)
                || (item == ITEM_RIGHT_MENU && slidingMode == SLIDING_RIGHT);
    }

    /** The stack of pages. */
    public View getContent() {
        return content;
    }

    /**
     * The first view added over the pages besides the pager and its indicator (the additional
     * UI's layout); null before one is added.
     */
    public View getAdditionalContent() {
        return additionalContent;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The first one: the frame's additional UI is added while the activity is created, before
        // any bar shown later.
        if (additionalContent == null && child != pager && child != indicator) {
            additionalContent = child;
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == additionalContent) {
            additionalContent = null;
        }
    }

    public View getLeftMenu() {
        return leftMenu;
    }

    public View getRightMenu() {
        return rightMenu;
    }

    public void setOnPageChangeListener(OnMenuPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCustomTransformer(MenuTransformer transformer) {
        this.transformer = transformer;
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public int getScrollState() {
        return scrollState;
    }

    public void switchToItem(int item, boolean smoothScroll) {
        pager.setCurrentItem(item, smoothScroll);
    }

    public void closeDrawer(boolean smoothScroll) {
        switchToItem(ITEM_CONTENT, smoothScroll);
    }

    /** The user may slide the menus in. */
    public void setSlidingEnabled(boolean enabled) {
        pager.slidingEnabled = enabled;
        indicator.setVisibility(enabled && indicator.getDrawable() != null ? VISIBLE : GONE);
    }

    public void setSlidingMode(int mode) {
        slidingMode = mode;
    }

    /** The pages' own views keep their touches: the card doesn't take them to slide. */
    public void setDisallowIntercept(boolean disallow) {
        pager.disallowIntercept = disallow;
    }

    public void setIgnoredViews(List<View> views) {
        pager.setIgnoredViews(views);
    }

    /** The mark that tells the user a menu can be slid in. */
    public void setIndicatorDrawable(int resId) {
        indicator.setImageResource(resId);
        indicator.setVisibility(pager.slidingEnabled ? VISIBLE : GONE);
    }

    /** 1: the compact layout of the menus. */
    public void setViewMode(int mode) {
        viewMode = mode;
    }

    public boolean isCompactMode() {
        return viewMode == 1;
    }

    /** The area of the menu shown, empty when the pages show. */
    public void getMenuRect(Rect rect) {
        int item = pager.getCurrentItem();
        if (item == ITEM_CONTENT || !(item == ITEM_LEFT_MENU ? leftMenu : rightMenu).getGlobalVisibleRect(rect)) {
            rect.setEmpty();
        }
    }
}
