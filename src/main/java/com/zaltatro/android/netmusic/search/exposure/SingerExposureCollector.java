/*
 * Reports singer-tab exposure on its own, through an InstructionHandler. When scrolling settles,
 * reportExposure estimates the first position and row count from a fixed available height and 70
 * dp rows, then posts instruction type 1 carrying those two numbers and the list's current
 * adapter. The handler's callback walks that range, appends "id:rank," for each SearchItemData
 * whose id is not yet in reportedIds, trims the last comma and sends one SEARCH_SINGER_EXPOSURE
 * event. setSource sets the type and name used in that event and starts a fresh id list.
 */
package com.zaltatro.android.netmusic.search.exposure;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.entity.SearchItemData;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.KeywordTraceTask;

import java.util.ArrayList;

public class SingerExposureCollector implements AbsListView.OnScrollListener {

    private int scrollState = 0;

    /**
     * 状态栏高度
     */
    private int statusBarHeight;

    /**
     * 页面可用的宽度
     */
    private int availableWidth;

    /**
     * 可见的item数量
     */
    private int visibleCount;

    /**
     * 可见item的第一个postion
     */
    private int firstPosition;
    /**
     * 每个item的高度
     */
    private int itemHeight;
    private int screenWidth;
    /**
     * rightMargin, bottomMargin and leftMargin are read once in initDimens and subtracted from the
     * screen height to form availableWidth.
     */
    private int rightMargin;
    private int bottomMargin;
    private int leftMargin;
    private String sourceType;
    private String sourceName;
    /**
     * Built in the constructor around listener, which does the walking and sending.
     */
    private InstructionHandler handler;
    private StringBuilder builder;
    private ListView listView;
    private final int type = 1;
    /**
     * Singer ids reported since the last setSource, checked and filled by appendSingerItem.
     */
    private ArrayList<Integer> reportedIds;
    /**
     * Handles instruction type 1 only. data is the adapter, arg1 is the first visible position
     * and arg2 is the visible row count.
     */
    private InstructionHandler.Callback listener = new InstructionHandler.Callback() {
        @Override
        public boolean handle(Instruction instruction) {
            if (instruction.type != 1)
                return false;
            ListAdapter adapter = (ListAdapter) instruction.data;
            // Cleared before the adapter check, so an entry left from an earlier instruction is
            // never sent.
            builder.delete(0, builder.length());
            if (adapter == null)
                return false;
            int start = instruction.arg1;
            int length = instruction.arg2;
            // From the top of the list one extra row is walked. Example: arg1 0 and arg2 9 walk
            // positions 0 to 9.
            if (start == 0)
                length++;
            int count = adapter.getCount();
            for (int i = 0; i < length; i++) {
                // Positions past the adapter's end are skipped; the rank passed on is the 0-based
                // position, not position + 1.
                if (start + i < count)
                    SingerExposureCollector.this.appendSingerItem(adapter.getItem(start + i), builder, start + i);
            }
            String res = builder.toString();
            if (!TextUtils.isEmpty(res)) {
                String results = res.substring(0, res.length() - 1);
                KeywordTraceTask task = new KeywordTraceTask(KGApplication.getContext(),
                        EasyTraceKeys.SEARCH_SINGER_EXPOSURE);
                // The joined entries go in the album id field, and the source is sourceType
                // followed by "/歌手".
                task.setAlbumId(results);
                task.setKeyword(sourceName);
                task.setSource(sourceType + "/歌手");
                SearchTraceReporter.traceEvent(task);
            }
            // True once the type and adapter checks pass, even if no entry was added.
            return true;
        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            reportExposure();
        }
    }

    /**
     * firstTitle becomes the source type and secondTitle the source name; setSource runs last and
     * replaces the builder made above.
     */
    public SingerExposureCollector(ListView listView, String firstTitle, String secondTitle) {
        builder = new StringBuilder();
        this.statusBarHeight = 0;
        this.listView = listView;
        this.handler = new InstructionHandler("SearchSpecialExposureCollector", listener);
        initDimens();
        setSource(firstTitle, secondTitle);
    }

    private void initDimens() {
        leftMargin = KGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.eh);
        rightMargin = KGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.oh);
        screenWidth = DisplayUtil.getScreenWidth(KGCommonApplication.getContext());
        bottomMargin = KGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.a67);
        statusBarHeight = 0;
        if (DisplayUtils.getSdkInt() >= 19) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(KGApplication.getContext());
        }
        itemHeight = DisplayUtil.dp2px(KGCommonApplication.getContext(), 70.0F);

        availableWidth = KGCommonApplication.getContext().getResources().getDisplayMetrics().heightPixels
                - (statusBarHeight + rightMargin + bottomMargin + leftMargin);
    }

    public void stopExposure() {
        this.handler.removeCallbacksAndInstructions(null);
    }

    public void setSource(String type, String name) {
        this.sourceType = type;
        this.sourceName = name;
        this.reportedIds = new ArrayList(30);
        builder = new StringBuilder();
    }

    public void reportExposure() {
        computeVisibleRange();
        // The adapter is read now and handed to the callback together with the range.
        this. handler.obtainInstruction(1, firstPosition, visibleCount, listView.getAdapter()).send();
    }

    /**
     * 计算当前可见item信息
     */
    private void computeVisibleRange() {

        View topmostView = listView.getChildAt(0);
        // With no child laid out, visibleCount and firstPosition keep their previous values, which
        // reportExposure then posts again.
        if (topmostView == null)
            return;

        int top = listView.getFirstVisiblePosition();

        // Lower edge of the first visible row. Example: limit 1650, row 210 and top -50 give 160;
        // the loop stops at 8 and the increment after it makes 9.
        int visibleTop = topmostView.getTop() + itemHeight;
        int remainHeight = availableWidth;
        visibleCount = 0;
        while ((remainHeight > visibleCount * itemHeight + visibleTop)) {
            visibleCount++;
        }
        visibleCount++;
        this.firstPosition = top;

        DebugLog.log("SearchSingerExposureCollector", "visibleCount:" + visibleCount
                + " firstPosition:" + firstPosition);
    }

    private void appendSingerItem(Object item, StringBuilder builder, int rank) {
        if ((item != null) && (item instanceof SearchItemData)) {
            SearchItemData singer = (SearchItemData) item;
            // Ids are checked with contains on the list, so each singer is reported once per
            // source.
            if (!this.reportedIds.contains(singer.getId())) {
                if (DebugLog.isEnabled())
                    DebugLog.logInfo("SearchSingerExposureCollector", "Singer type:" + this.sourceType + ", add Singer item:" + singer.getName());
                this.reportedIds.add(singer.getId());
                builder.append(singer.getId());
                builder.append(":");
                builder.append(rank);
                builder.append(",");
            }
        }
    }
}
