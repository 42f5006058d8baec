/*
 * Shows hot search words as tappable tags in a flow layout of at most two lines, and reports which
 * words were shown once layout has measured them. A SearchHotPresenter is bound through
 * bindPresenter or setPresenter, which attaches this view. loadData then asks it to load, and
 * results arrive through showHotWords or hide. Taps on a tag reach the
 * OnHistoryItemOperateListener only while the network is connected. Detaching from the window
 * cancels a pending exposure report and detaches the presenter.
 */
package com.zaltatro.android.netmusic.search.history;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.search.hintword.SearchHotBean;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.netmusic.search.widget.ExpandFlowLayout;
import com.zaltatro.android.netmusic.search.widget.HotItemLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.List;

/**
 * 搜索页的热搜推荐
 */
public class SearchHotRecommenView extends FrameLayout implements View.OnClickListener, SearchHotView {
    /**
     * Rebuilt on each exposure report.
     */
    private StringBuilder keywordsBuilder;

    private SearchHotPresenter presenter;

    /** 热门搜索流式标签布局 */
    private ExpandFlowLayout flowLayout;
    private OnHistoryItemOperateListener historyItemListener;
    /**
     * The pending exposure report. It is cleared when it runs, so a non-null value means a report
     * is still due.
     */
    private Runnable exposureRunnable;

    public SearchHotRecommenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHotRecommenView(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.am7, this);
        TextView tvHotHead = findViewById(R.id.hoi);
        tvHotHead.getPaint().setFakeBoldText(true);
        flowLayout = (ExpandFlowLayout) findViewById(R.id.hoj);
        // Limits the tags to two lines; the exposure report counts only the children that the
        // layout measured.
        flowLayout.setMaxLines(2);
    }

    @Override
    public void bindPresenter(Object presenter) {
        setPresenter((SearchHotPresenter) presenter);
    }

    /**
     * Attaches this view at once, so the presenter can deliver results from then on.
     */
    public void setPresenter(SearchHotPresenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    public void setOnHistoryItemOperateListener(OnHistoryItemOperateListener listener) {
        this.historyItemListener = listener;
    }

    /**
     * A presenter must have been bound first.
     */
    public void loadData() {
        presenter.loadHotWords();
    }

    private void renderHotWords(final List<SearchHotBean> hotWords) {
        // A null or empty list hides the whole view.
        if (hotWords == null || hotWords.size() == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            if (flowLayout!=null){
                flowLayout.removeAllViews();
            }
            for (int i = 0, size = hotWords.size(); i < size; i++) {
                addHotItem(hotWords.get(i), i);
            }
            // Cancels an earlier report that has not run yet, so only the latest list is reported.
            if (exposureRunnable != null) {
                flowLayout.removeCallbacks(exposureRunnable);
            }
            // Posted so that it runs after layout, when the measured child count shows how many
            // tags fit in the two lines.
            exposureRunnable = new Runnable() {
                @Override
                public void run() {
                    // Cleared first so that onAttachedToWindow does not re-post a report that has
                    // already run.
                    exposureRunnable = null;
                    int children = flowLayout.getMeasuredChildCount();
                    reportExposure(hotWords, children);
                }
            };
            flowLayout.post(exposureRunnable);
        }
    }

    private void reportExposure(List<SearchHotBean> data, int lines) {
        keywordsBuilder = new StringBuilder();
        EasyTraceTask easyTraceTask = new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SEARCH_HOT_RECOMMEND_EXPOSE);
        easyTraceTask.setSvar1("电台-热搜推荐");
        int size = data.size();
        // Caps the measured count at the list size, e.g. 5 tags measured for 3 words reports 3.
        if (lines >= size) {
            lines = size;
        }
        for (int index = 0; index < lines; index++) {
            SearchHotBean searchHotBean = data.get(index);
            int count = index + 1;
            // Each word adds an entry "word:搜索:position" followed by '#', e.g. words A and B give
            // "A:搜索:1#B:搜索:2#".
            keywordsBuilder.append(searchHotBean.getKeyword()).append(":").append("搜索").append(":").append(count);
            if (size > 0) {
                keywordsBuilder.append("#");
            }

        }
        // The trailing '#' is cut off, so the example becomes "A:搜索:1#B:搜索:2". Nothing is set when
        // no word was reported.
        if (keywordsBuilder.length() > 0) {
            easyTraceTask.setAbsSvar3(keywordsBuilder.substring(0, keywordsBuilder.length() - 1));
        }
        SearchTraceReporter.traceEvent(easyTraceTask);
    }

    /**
     * 添加热门搜索词
     */
    private void addHotItem(SearchHotBean item, int position) {
        HotItemLayout itemLayout = new HotItemLayout(getContext(), item, position);
        itemLayout.setOnClickListener(itemClickListener);
        updateHotIcon(itemLayout, item.getHot());
        flowLayout.addView(itemLayout);
    }

    /**
     * 更新热门搜索词条目的热搜icon
     */
    private void updateHotIcon(HotItemLayout itemLayout, int hot) {
        // Only a hot value of exactly 3 shows the icon; any other value hides it.
        if (hot == 3) {
            itemLayout.setSearchHotIvVisible(true);
        } else {
            itemLayout.setSearchHotIvVisible(false);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Data collection failures are swallowed, so the tap is still handled.
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable ignored) {
            }
            if (DisplayUtils.isNetworkConnected(getContext())) {
                // The tag is read as a Pair of position and word. A missing tag or listener ends
                // the tap quietly.
                Pair<Integer, SearchHotBean> pair = (Pair<Integer, SearchHotBean>) v.getTag();
                if (pair == null || historyItemListener == null) {
                    return;
                }
                historyItemListener.onHotItemClick(pair.first, pair.second);
            }
        }
    };

    @Override
    public void onClick(View v) {
    }

    /**
     * 刷新item的皮肤
     */
    public void refreshItems() {
        if (flowLayout != null) {
            // Only HotItemLayout children are re-skinned.
            for (int count = 0; count < flowLayout.getChildCount(); count++) {
                View childAt = flowLayout.getChildAt(count);
                if (childAt instanceof HotItemLayout) {
                    ((HotItemLayout) childAt).refreshSkin();
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-posts a report that was still pending when the view left the window, so it runs once
        // the view is laid out again.
        if (flowLayout != null && exposureRunnable != null) {
            flowLayout.removeCallbacks(exposureRunnable);
            flowLayout.post(exposureRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (exposureRunnable != null) {
            // flowLayout, a child, is detached first, so its removeCallbacks would miss the queue.
            removeCallbacks(exposureRunnable);
        }
        if (presenter != null) {
            // Lets the presenter cancel its load once the view is off screen.
            presenter.detachView();
        }
    }

    @Override
    public void showHotWords(List<SearchHotBean> list) {
        renderHotWords(list);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    public interface OnHistoryItemOperateListener {
        /**
         * 热门搜索item点击
         */
        void onHotItemClick(int itemPos, SearchHotBean item);
    }
}
