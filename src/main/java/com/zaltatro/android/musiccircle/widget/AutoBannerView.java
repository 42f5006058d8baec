/*
 * Endless, optionally self-advancing banner pager whose pages come from the subclass's
 * createItemView. With two or more pages the adapter reports Integer.MAX_VALUE pages and folds
 * each pager position back with position % count, while loopOffset shifts every public
 * setCurrentItem call into the middle of that range. Auto-scroll is a loop between a Handler and
 * the page listener: a delayed message moves one page forward, and when that scroll settles to
 * idle the listener queues the next message; a drag removes the pending one. An optional
 * BannerViewIndicator mirrors the selected real index.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;

public abstract class AutoBannerView extends ViewPager {

    private AutoBannerViewAdapter adapter = null;
    /**
     * Added by both setCurrentItem overrides; for 3 pages it is 3000, so item 0 becomes pager
     * position 3000, and 3000 % 3 is 0.
     */
    private int loopOffset = 0;
    private long intervalMillis = 0; // 默认滚动间隔为0
    private Handler handler = null;
    private boolean autoScrolling = false;
    /**
     * This is the only message kind this view posts; removeMessages with it cancels a pending
     * auto-scroll step.
     */
    private final int scrollMessageWhat = 100;
    private BannerViewIndicator indicator = null;

    public AutoBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public void setBannerViewIndicator(BannerViewIndicator indicator) {
        this.indicator = indicator;
        refreshIndicator();
    }

    /**
     * Hides the dots for fewer than two pages, where the pager does not loop; it works whether the
     * indicator or the page count is set first.
     */
    private void refreshIndicator() {
        if (this.indicator != null && this.adapter != null) {
            this.indicator.setCount(this.adapter.count);
            if (this.adapter.count < 2) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initListeners() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                scrollToNext();
                return false;
            }
        });

        addOnPageChangeListener(new OnPageChangeListener() {
            public void onPageSelected(int position) {
                // Tracking failures are swallowed so they never block the indicator update that
                // follows.
                try {
                    DataCollector.getInstance().track(this);
                } catch (Throwable e) {
                }
                onIndicatorPageChanged(position);
            }

            public void onIndicatorPageChanged(int position) {
                if (adapter != null) {
                    if (indicator != null) {
                        // Pager positions keep growing, so with 3 pages position 3001 maps back to
                        // real page 1.
                        indicator.setSelected(position % adapter.count);
                    }
                    onPageIndexChanged(position % adapter.count);
                }
            }

            public void onPageScrollStateChanged(int state) {
                // Reaching idle after any scroll, automatic or by hand, queues the next step; this
                // is what keeps the loop going after each scrollToNext.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (autoScrolling && intervalMillis > 1000 && handler != null) {
                        handler.removeMessages(scrollMessageWhat);
                        handler.sendMessageDelayed(obtainScrollMessage(), intervalMillis);
                    }
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (handler != null) {
                        handler.removeMessages(scrollMessageWhat);
                    }
                }
            }

            public void onPageScrolled(int i, float v, int i1) {
            }
        });
    }

    private Message obtainScrollMessage() {
        Message msg = Message.obtain();
        msg.what = scrollMessageWhat;
        return msg;
    }

    private void createAdapter() {
        adapter = new AutoBannerViewAdapter();
        setAdapter(adapter);
    }

    /**
     * Replaces the adapter on every call, dropping pages built for the old count. For a count of 0
     * no item is selected; for 1, getCount is 1 and the pager clamps position 1000 to its single
     * page.
     */
    public void setViewCount(int count) {
        createAdapter();
        // start far from page 0 so the endless pager can also be swiped backwards
        loopOffset = count * 1000;
        adapter.count = count;
        adapter.notifyDataSetChanged();

        if (count > 0) {
            setCurrentItem(0, false);
        }

        refreshIndicator();
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item + loopOffset);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item + loopOffset, smoothScroll);
    }

    /**
     * Calls super to skip loopOffset, because getCurrentItem already holds the shifted position.
     */
    public void scrollToNext() {
        super.setCurrentItem(getCurrentItem() + 1, true);
    }

    public void setAutoScrolling(boolean autoScrolling) {
        configureAutoScroll(autoScrolling, intervalMillis);
    }

    /**
     * Auto-scroll runs only when enabled and intervalMillis is above 1000; an interval of 1000 or
     * less just cancels any pending step.
     */
    public void configureAutoScroll(boolean autoScrolling, long intervalMillis) {
        this.autoScrolling = autoScrolling;
        this.intervalMillis = intervalMillis;
        rescheduleScroll();
    }

    private void rescheduleScroll() {
        if (handler == null) {
            return;
        }

        if (autoScrolling && intervalMillis > 1000) {
            handler.removeMessages(scrollMessageWhat);
            handler.sendMessageDelayed(obtainScrollMessage(), intervalMillis);
        } else {
            handler.removeMessages(scrollMessageWhat);
        }
    }

    /**
     * Also drops the Handler, after which rescheduleScroll and the idle listener find it null and
     * do nothing, so auto-scroll cannot restart on this instance.
     */
    public void stopAutoScroll () {
        autoScrolling = false;
        if (handler != null) {
            handler.removeMessages(scrollMessageWhat);
            handler = null;
        }
    }

    /**
     * Receives the real page index, 0 to count - 1, not the pager position; the adapter adds the
     * returned view to the container.
     */
    public abstract View createItemView(ViewGroup container, int position);

    /**
     * Hook for subclasses, given the real index of each newly selected page.
     */
    protected void onPageIndexChanged(int index) {

    }

    public class AutoBannerViewAdapter extends PagerAdapter {

        private int count = 0;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return instantiateItemView(container, position);
        }

        @Override
        public int getCount() {
            // Zero pages or a single page are reported as they are; two or more report
            // Integer.MAX_VALUE so the pager can keep moving forward.
            return count < 2 ? count : Integer.MAX_VALUE;
        }

        public View instantiateItemView(ViewGroup container, int position) {
            int realPosition = toRealPosition(position);
            View itemView = createItemView(container, realPosition);
            container.addView(itemView);

            if (DebugLog.isDebug) {
                DebugLog.log("log.test.view.count.in.autobannerview", ""
                        + container.getChildCount());
            }
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Only reached when getCount is above 0, so count is never 0 here and the modulo cannot
         * divide by zero.
         */
        public int toRealPosition(int position) {
			return position % count;
		}

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

}
