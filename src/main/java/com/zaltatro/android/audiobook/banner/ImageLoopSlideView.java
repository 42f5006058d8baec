/*
 * Shows a looping, auto-advancing banner of BannerItem pages with a dot indicator.
 * setBannerAdapter supplies the container, pager, indicator and page layout. setDataList followed
 * by refreshData installs an adapter that repeats two or more items 500 times, rebuilds the dots
 * and starts a handler that advances one page every delay ms. Page-change listeners map pager
 * positions to data indices for the dots and the exposure reports. On idle they jump the pager
 * back to an equivalent low position before scheduling the next slide. Touch dispatch tracks
 * horizontal drags, reports their start and end, and decides whether the parent may intercept.
 */
package com.zaltatro.android.audiobook.banner;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.audiobook.banner2.DiscoveryBannerItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.oneshot.OneShotController;
import com.zaltatro.android.splash.oneshot.anim.crop.AnimTargetHolder;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ImageLoopSlideView extends FrameLayout {
    /**
     * Dot diameter in pixels, 5 dp by default. dotSpace starts equal to it, so dots are spaced by
     * their own size unless the setters change either value before initDots runs.
     */
    protected int dotSize = DisplayUtil.dip2px(KGCommonApplication.getContext(), 5.0F);
    protected int dotSpace = dotSize;
    /**
     * Auto-slide interval in milliseconds, read each time a run is posted.
     */
    private int delay = 5 * 1000;
    private Context context;
    private List<BannerItem> dataList = new ArrayList<>();
    private Rect visibleRect = new Rect();
    /**
     * Last data index reported by the exposure listener, so selecting another page with the same
     * index does not report it again. The starting value of -1 lets the first selection through.
     */
    int lastPosition = -1;

    private ViewPager viewPager;

    /**
     * Inflated page views keyed by data index and reused by instantiateItem. The cache is cleared
     * whenever the data list is replaced.
     */
    private SparseArray<View> viewCache = new SparseArray<>();

    protected LinearLayout dotContainer;

    /**
     * Data size captured by setDataWithRefresh. setDataList alone does not update it, so it can
     * lag behind dataList until a refresh.
     */
    protected int itemCount;

    /**
     * Created by startAutoSlide only when there are at least two items. While it is null,
     * startRunning and stopRunning do nothing.
     */
    private Handler handler;
    private ViewPager.OnPageChangeListener loopListener;

    /**
     * Lets the first selected page be reported even when the pager does not yet have any visible
     * area on screen.
     */
    private boolean firstExposure = true;//是否第一次曝光

    /**
     * Advances the pager one page per run. It reposts itself only in the splash-item case below;
     * otherwise the loop listener posts the next run when scrolling settles to idle.
     */
    private Runnable autoSlideRunnable = new Runnable() {
        @Override
        public void run() {
            if (itemCount <= 1)
                return;

            int nextItem = viewPager.getCurrentItem() + 1;
            if (DebugLog.isDebug)
                DebugLog.debug("gehu.ImageLoopSlideView", "nextItem:" + nextItem + ":this:" + this);

            // With 3 items, nextItem 4 gives 4 % 3 == 1, so this check runs each time the pager is
            // about to land on the page equivalent to position 1.
            if (OneShotController.hasInstance() && nextItem % dataList.size() == 1) {
                //轮播的第一张是开屏广播时，不轮播，直接取消开屏广播item,重新设置数据
                OneShotAdEntity entity = OneShotController.getInstance().getAdEntity();
                if (entity != null && entity.isRadioBanner() && hasSplashAnimItem()) {
                    // A copy without the splash item is installed, and refreshData rebuilds the
                    // adapter, dots and handler from it, so the slide to nextItem is skipped.
                    List<BannerItem> newDataList = removeAnimItem(dataList);
                    stopRunning();
                    setDataList(newDataList);
                    refreshData();
                    return;
                }
            }
            viewPager.setCurrentItem(nextItem,true);
            // The runnable reposts itself directly only while a splash item is present and the
            // pager's mFirstLayout flag reads true.
            if (hasSplashAnimItem() && isFirstLayoutDone()) {
                startRunning();
            }
        }
    };

    /**
     * When true, every intercept check asks the parent not to intercept, which keeps gestures
     * inside the banner.
     */
    private boolean disallowInterceptTouch = true;
    //是否拦截滑动事件，true则拦截，父view无法收到onTouch事件，false则分发事件
    private boolean interceptFlag = false;

    public ImageLoopSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageLoopSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private BannerLayoutBase bannerLayout;

    /**
     * Requires bannerLayout to be set and is called from setBannerAdapter. The container is
     * inflated straight into this view, then the pager and indicator are looked up from it.
     */
    private void initViews() {
        bannerLayout.createView(this, LayoutInflater.from(context));
        viewPager = bannerLayout.getViewPager();
        viewPager.setPageMargin(DisplayUtil.dip2px(context, 6.0F));//设置两个图间的间距
        // Below API 17, the pager gets 20 px of side padding and its layout margins are zeroed.
        if (DisplayUtils.getSdkInt() < 17) {
            viewPager.setPadding(20, 0, 20, 0);//设置页面内容左右间距
            FrameLayout.LayoutParams lp = (LayoutParams) viewPager.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }
        // Keeps two pages alive on each side. startAutoSlide lowers this to 1 when there are fewer
        // than 3 items.
        viewPager.setOffscreenPageLimit(2);

        // Exposure listener. It stays for the life of the pager, unlike loopListener, which is
        // replaced on every data refresh.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            protected void handlePageSelected(int realPosition) {
                if (DebugLog.isDebug)
                    DebugLog.print("gehu.ImageLoopSlideView", "onPageSelected-index:" + realPosition + "||" + viewPager.getVisibility());

                // itemCount must be non-zero here because it is the divisor. With 3 items,
                // position 4 gives index 1 and position 6 gives index 0.
                realPosition = realPosition % itemCount;
                if (lastPosition != realPosition) {
                    // An index is reported only when the pager has some visible area on screen,
                    // except for the very first one.
                    if (viewPager.getGlobalVisibleRect(visibleRect) || firstExposure) {
                        notifyItemExpose(realPosition, dataList.get(realPosition));
                        firstExposure = false;
                    }
                    lastPosition = realPosition;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tracking failures are swallowed so they never stop the selection from being
                // handled.
                try {
                    DataCollector.getInstance().trackPageSelected(this);
                } catch (Throwable throwable) {
                }
                handlePageSelected(position);
            }
        });
        dotContainer = bannerLayout.getIndicator();
    }

    public void setDotSize(int dotSize) {
        this.dotSize = dotSize;
    }

    public void setDotSpace(int dotSpace) {
        this.dotSpace = dotSpace;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Has effect only after setBannerAdapter has created the pager. A null listener is ignored.
     */
    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (viewPager != null && listener != null) {
            //add or remove，防止事件多次callback
            viewPager.removeOnPageChangeListener(listener);
            viewPager.addOnPageChangeListener(listener);
        }
    }

    /**
     * Returns null until data is shown. The index is checked against dataList's own size because
     * itemCount may be stale after setDataList.
     */
    public BannerItem getCurrentItemData() {
        if (viewPager == null || itemCount <= 0 || dataList == null)
            return null;

        int realPosition = viewPager.getCurrentItem() % itemCount;
        if (realPosition < 0 || realPosition >= dataList.size())
            return null;
        return dataList.get(realPosition);
    }

    /**
     * With two or more items the pager starts at position 1, which leaves position 0 on its left
     * to swipe back to.
     */
    private void setViewPager(List<BannerItem> data) {
        viewPager.setAdapter(new ImagePagerAdapter());
        if (itemCount <= 1)
            viewPager.setCurrentItem(0);
        else
            viewPager.setCurrentItem(1);

        // The previous loop listener is removed first, so repeated refreshes do not stack
        // listeners.
        viewPager.removeOnPageChangeListener(loopListener);
        loopListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                if (DebugLog.isDebug)
                    DebugLog.debug("gehu.ImageLoopSlideView", "onPageScrollStateChanged:" + itemCount);
                if (DebugLog.isDebug) {
                    DebugLog.debug("lusonTest", "onPageScrollStateChanged state:" + stateName(state));
                }
                switch (state) {
                    // When scrolling settles, the pager jumps without animation to a low
                    // equivalent position. With 3 items, 0 becomes 3, and 4 or 7 (both % 3 == 1)
                    // become 1. The next auto slide is then scheduled.
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (itemCount > 1) {
                            if (viewPager.getCurrentItem() == 0) {
                                viewPager.setCurrentItem(itemCount, false);
                                if (DebugLog.isDebug)
                                    DebugLog.debug("gehu.ImageLoopSlideView", "当前是0,置换成:" + itemCount);
                            } else if (viewPager.getCurrentItem() % itemCount == 1) {
                                viewPager.setCurrentItem(1, false);
                                if (DebugLog.isDebug)
                                    DebugLog.debug("gehu.ImageLoopSlideView", "当前是" + viewPager.getCurrentItem() + ",置换成1");
                            }
                        } else {
                            // With one or zero items, the pager is pinned at position 0.
                            viewPager.setCurrentItem(0, false);
                        }
                        startRunning();
                        break;
                    // Dragging and settling cancel the pending auto slide so it cannot move the
                    // page under the finger. Idle restarts it.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        stopRunning();
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        stopRunning();
                        break;
                    default:
                        break;
                }
            }

            private String stateName(int state) {
                String stateName = "unknow";
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        stateName = "SCROLL_STATE_IDLE";
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        stateName = "SCROLL_STATE_DRAGGING";
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        stateName = "SCROLL_STATE_SETTLING";
                        break;
                }
                return stateName;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1,
                                       int arg2) {
                if (DebugLog.isDebug)
                    DebugLog.debug("gehu.ImageLoopSlideView", "onPageScrolled:" + arg0);
                // Reports the current drag state on every scroll frame, in addition to the
                // change-only reports from dispatchTouchEvent.
                if (slideTouchListener != null)
                    slideTouchListener.onSlideTouch(isSlideTouching);
            }

            protected void handlePageSelected(int position) {
                if (DebugLog.isDebug)
                    DebugLog.debug("gehu.ImageLoopSlideView", "onPageSelected:" + position);
                // Edge positions are mapped to their equivalents before the dots are updated: 0
                // becomes itemCount, and itemCount + 1 becomes 1.
                if (position == 0) {
                    position = itemCount;
                } else {
                    if (position == itemCount + 1) {
                        position = 1;
                    }
                }
                updateDots(position);
                if (DebugLog.isDebug)
                    DebugLog.debug("lusonTest", "onPageSelected position:" + position);
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    DataCollector.getInstance().trackPageSelected(this);
                } catch (Throwable throwable) {
                }
                handlePageSelected(position);
            }

        };
        viewPager.addOnPageChangeListener(loopListener);
    }

    /**
     * Highlights dot (realPosition - 1) % itemCount and resets the rest. With 3 items, position 1
     * lights dot 0, position 3 lights dot 2 and position 5 lights dot 1.
     */
    protected void updateDots(int realPosition) {
        for (int i = 0; i < dotContainer.getChildCount(); i++) {
            if (i == ((realPosition - 1) % itemCount)) {
                dotContainer.getChildAt(i).setBackgroundResource(R.drawable.cah);
            } else {
                dotContainer.getChildAt(i).setBackgroundResource(R.drawable.cag);
            }
        }
    }

    /**
     * Posts one more run after delay ms. Does nothing before startAutoSlide has created the
     * handler, or after destroy.
     */
    public void startRunning() {
        if (handler != null) {
            handler.postDelayed(autoSlideRunnable, delay);
        }
        if (DebugLog.isDebug)
            DebugLog.print("gehu.ImageLoopSlideView", "startRunning:" + autoSlideRunnable);
    }

    public void stopRunning() {
        if (handler != null) {
            // The null token removes every pending callback and message on this handler, not only
            // autoSlideRunnable.
            handler.removeCallbacksAndMessages(null);
        }
        if (DebugLog.isDebug)
            DebugLog.print("gehu.ImageLoopSlideView", "stopRunning:" + autoSlideRunnable);
    }

    public void destroy() {
        stopRunning();
        // Dropping the handler turns later startRunning and stopRunning calls into no-ops until a
        // refresh creates a new one.
        handler = null;
        if (DebugLog.isDebug)
            DebugLog.print("gehu.ImageLoopSlideView", "destory:" + autoSlideRunnable);
    }

    /**
     * Only replaces the list and drops cached views. refreshData or setDataWithRefresh must follow
     * to update itemCount, the adapter and the dots.
     */
    public void setDataList(List<BannerItem> data) {
        dataList = data;
        viewCache.clear();
        if (DebugLog.isDebug)
            DebugLog.print("gehu.ImageLoopSlideView", "setDataList:" + dataList.size());
    }

    /**
     * 检查是否只有一个数据项，如果有则主动触发曝光
     */
    public void checkSingleItemExpose() {
        // notifyItemExpose reports index 0 to the item as position itemCount.
        if (CollectionUtils.isNotEmpty(dataList) && dataList.size() == 1) {
            notifyItemExpose(0, dataList.get(0));
        }
    }

    public void refreshData() {
        setDataWithRefresh(true);
    }

    /**
     * Rebuilds the adapter, loop listener and dots from dataList, and refresh also restarts the
     * auto slide. A null list leaves everything unchanged.
     */
    public void setDataWithRefresh(boolean refresh) {
        if (dataList != null) {
            itemCount = dataList.size();
            setViewPager(dataList);
            initDots();
            if (refresh) {
                startAutoSlide();
            }
        } else {
            if (DebugLog.isDebug)
                DebugLog.debug("gehu.ImageLoopSlideView", "数据为空");
        }
    }

    /**
     * Adds one dot per item, each with half of dotSpace as margin on every side, so neighbours end
     * up dotSpace apart; for example, a 10 px space gives 5 px margins. The first dot starts
     * highlighted.
     */
    protected void initDots() {
        dotContainer.removeAllViews();
        for (int i = 0; i < itemCount; i++) {
            View view = new View(context);
            view.setBackgroundResource(R.drawable.cag);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.leftMargin = dotSpace / 2;
            params.rightMargin = dotSpace / 2;
            params.topMargin = dotSpace / 2;
            params.bottomMargin = dotSpace / 2;
            dotContainer.addView(view, params);
        }
        if (dotContainer.getChildCount() > 0)
            dotContainer.getChildAt(0).setBackgroundResource(R.drawable.cah);
    }

    /**
     * Pages repeat the data so the pager can keep moving right. A page's data index is its
     * position modulo the real count.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private final int loopMultiplier = 500;

        @Override
        public int getCount() {
            // Fewer than two items are shown once, without repetition; 3 items give 1500 pages.
            return getRealCount() < 2 ? getRealCount() : getRealCount() * loopMultiplier;
        }

        private int getRealCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void finishUpdate(ViewGroup view) {
            // If the pager reaches the very last page, it is sent back to 0, which the loop
            // listener's idle branch maps to itemCount when it next runs.
            if (viewPager.getCurrentItem() == getCount() - 1) {
                setCurrentItemSafely(0);
            }
        }

        private void setCurrentItemSafely(int position) {
            try {
                // An IllegalStateException from the pager is logged here instead of propagating
                // out of the adapter callback.
                viewPager.setCurrentItem(position, false);
            } catch (IllegalStateException e) {
                DebugLog.error(e);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getCount is 0 for empty data, so the pager does not ask for pages, and the divisor
            // is non-zero here.
            int realPosition = position % getRealCount();
            if (DebugLog.isDebug)
                DebugLog.debug("gehu.ImageLoopSlideView", "instantiateItem:" + position + "  realPosition:" + realPosition);
            // One cached view per data index is reused while no other page is showing it.
            View item = viewCache.get(realPosition);
            if (item == null) {
                item = LayoutInflater.from(context).inflate(bannerLayout.getLayoutId(), container, false);
                viewCache.put(realPosition, item);
            }

            // A cached view may still be shown by another page. A view can have only one
            // parent, so that page keeps it and this page gets its own view.
            if (item.getParent() != null) {
                item = LayoutInflater.from(context).inflate(bannerLayout.getLayoutId(), container, false);
            }

            // Binding happens on every instantiation, cached or not, so the view always shows the
            // item at this index.
            dataList.get(realPosition).bind(item, bannerLayout);
            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. It stays in viewCache and becomes reusable once it has no
            // parent.
            container.removeView((View) object);
        }

    }

    /**
     * Cancels the pending run on the old handler. For two or more items, it replaces that handler
     * with a fresh one and schedules the first run.
     */
    private void startAutoSlide() {
        if (handler != null) {
            handler.removeCallbacks(autoSlideRunnable);
        }
        if (itemCount >= 2) {
            handler = new SafeHandler();
            handler.postDelayed(autoSlideRunnable, delay);
        }

        // With fewer than 3 items, one page kept on each side is enough.
        if (itemCount < 3) {
            viewPager.setOffscreenPageLimit(1);
        }
    }

    /**
     * Reads ViewPager's private mFirstLayout flag by reflection and returns its value. A missing
     * or inaccessible field gives false.
     */
    private boolean isFirstLayoutDone() {
        try {
            Class c = viewPager.getClass();
            Field f = c.getDeclaredField("mFirstLayout");
            f.setAccessible(true);
            Boolean flag = (Boolean) f.get(viewPager);
            return flag.booleanValue();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    //是否有开屏广告item
    private boolean hasSplashAnimItem() {
        // Scans the whole current list and returns true at the first matching item.
        for (BannerItem bannerItem : dataList) {
            if (bannerItem instanceof DiscoveryBannerItem) {
                DiscoveryBannerItem animItem = (DiscoveryBannerItem) bannerItem;
                // An item counts as the splash item when its wrapped item's data is an
                // AnimTargetHolder.
                if (animItem.getItem() != null &&
                        animItem.getItem().getData() instanceof AnimTargetHolder) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works on a copy, so the given list is unchanged, and only the first matching item is
     * removed.
     */
    private List<BannerItem> removeAnimItem(List<BannerItem> bannerItemList) {
        ArrayList<BannerItem> newDataList = new ArrayList<>(bannerItemList);
        BannerItem transformItem = null;
        for (BannerItem bannerItem : bannerItemList) {
            if (bannerItem instanceof DiscoveryBannerItem) {
                DiscoveryBannerItem animItem = (DiscoveryBannerItem) bannerItem;
                if (animItem.getItem() != null &&
                        animItem.getItem().getData() instanceof AnimTargetHolder) {
                    transformItem = animItem;
                    break;
                }
            }
        }
        newDataList.remove(transformItem);
        return newDataList;
    }

    /**
     * Must be called with a non-null layout before any data is set, because initViews calls the
     * layout directly. Existing children are removed, so a second call replaces the old container.
     */
    public void setBannerAdapter(BannerLayoutBase bannerLayout) {
        this.bannerLayout = bannerLayout;
        if (bannerLayout != null) {
            removeAllViews();
        }
        initViews();
    }

    private OnSlideTouchListener slideTouchListener;
    private boolean isSlideTouching;
    private boolean wasSlideTouching;
    private int downX;
    private int downY;

    public void setSlideTouchListener(OnSlideTouchListener slideTouchListener) {
        this.slideTouchListener = slideTouchListener;
    }

    /**
     * Sets the flag that onInterceptTouchEvent reads on every intercept check.
     */
    public void setDisallowInterceptTouchEventTag(boolean tag) {
        disallowInterceptTouch = tag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (disallowInterceptTouch) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);//屏蔽事件向上传递
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // DOWN, UP and CANCEL reset the drag origin and clear the slide flag; MOVE decides who
        // gets the gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                isSlideTouching = false;
                break;
            case MotionEvent.ACTION_DOWN:
                //纠正父类拦截
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                isSlideTouching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) ev.getX() - downX;
                int dy = (int) ev.getY() - downY;
                // Float division marks a horizontal slide when horizontal travel beats vertical:
                // dx 30 and dy 10 give 3. dy 0 with non-zero dx gives infinity and counts, while
                // both 0 gives NaN and does not. Once set, the flag stays until UP or CANCEL.
                if (Math.abs(dx * 1.0f) / Math.abs(dy) > 1 && !isSlideTouching) {
                    isSlideTouching = true;
                }
                // Before a horizontal slide is seen, any movement passes interceptFlag (which
                // starts false) to the parent, so the parent may take the gesture. A slide, or no
                // movement, keeps the parent out.
                if (!isSlideTouching && (Math.abs(dx) != 0 || Math.abs(dy) != 0)) { //此条件排除MOVE时两者都为0的情况
                    getParent().requestDisallowInterceptTouchEvent(interceptFlag);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                isSlideTouching = false;
                break;
        }

        // The listener hears only changes of the flag, e.g. true once a horizontal slide starts
        // and false on release.
        if (wasSlideTouching != isSlideTouching) {
            notifySlideTouch(isSlideTouching);
        }
        wasSlideTouching = isSlideTouching;

        return super.dispatchTouchEvent(ev);
    }

    private void notifySlideTouch(boolean flag) {
        if (slideTouchListener != null)
            slideTouchListener.onSlideTouch(flag);

        if (DebugLog.isDebug)
            DebugLog.print("gehu.ImageLoopSlideView", "onSlideTouch:" + flag);
    }

    /**
     * Index 0 is reported as itemCount, so items receive 1..itemCount. With 3 items, index 0
     * reports 3 and index 2 reports 2.
     */
    private void notifyItemExpose(int realIndex, BannerItem bannerItem) {
        if (realIndex == 0) {
            realIndex = itemCount;
        }
        if (bannerItem != null)
            bannerItem.onPosition(realIndex);
        if (DebugLog.isDebug)
            DebugLog.print("gehu.ImageLoopSlideView", "onItemExpose:" + realIndex);
    }

    /**
     * touching is true while a horizontal drag is in progress. It is sent on each change and on
     * each pager scroll frame.
     */
    public interface OnSlideTouchListener {
        void onSlideTouch(boolean touching);
    }
}
