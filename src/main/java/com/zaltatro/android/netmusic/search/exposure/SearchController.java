package com.zaltatro.android.netmusic.search.exposure;

import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.KeywordTraceTask;

import java.util.ArrayList;

/**
 * The exposure feedback of the MV result tab: which MVs were on screen, under which filter tag.
 */
public class SearchController extends AbstractExposureCollector {

    /** The MV page tells whether its tag bar or filter bar sits above the list. */
    public interface SearchControllerListener {
        boolean isTagBarShown();

        boolean isFilterBarShown();
    }

    private SearchControllerListener listener;
    private int headerHeight;
    private int filterType;
    private String filterName = "全部";
    private String keyword = "";

    public SearchController(ListView listView, AbstractKGAdapter adapter, String eventSource) {
        super(listView, adapter, eventSource);
    }

    public void setListener(SearchControllerListener listener) {
        this.listener = listener;
    }

    /** A new filter tag starts the dedup list again, so its MVs are reported under it. */
    public void onFilterChanged(int type, String name) {
        filterType = type;
        filterName = name;
        setSource(getSource(), keyword);
    }

    public String getFilterName() {
        return filterName;
    }

    public void onNewSearch(String source, String keyword) {
        this.keyword = keyword;
        setSource(source, keyword);
    }

    /** The rows on screen once a page has been bound. */
    public void onDataLoaded() {
        reportExposure();
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    /** The header counts only while a tag bar or a filter bar is shown above the list. */
    @Override
    protected int getHeaderHeight() {
        if (listener != null && !listener.isTagBarShown() && !listener.isFilterBarShown()) {
            return 0;
        }
        return headerHeight;
    }

    @Override
    public int getItemHeight() {
        return DisplayUtils.dp2px(80.0F);
    }

    @Override
    void reportEvent(String items, String sourceName) {
        KeywordTraceTask task = new KeywordTraceTask(KGApplication.getContext(), EasyTraceKeys.SEARCH_MV_EXPOSURE);
        task.setSource(getSource());
        task.setAbsSvar3(items);
        task.setKeyword(sourceName);
        task.setSvar1(filterName);
        task.setSvar2(String.valueOf(filterType));
        SearchTraceReporter.traceEvent(task);
    }

    @Override
    public void appendItem(Object item, StringBuilder builder, ArrayList<String> reportedItems, int rank) {
        if (item instanceof MV) {
            String hash = ((MV) item).getHash();
            // The key joins hash and filter, so the same MV is reported again under another tag.
            String key = hash + filterName;
            if (!reportedItems.contains(key)) {
                reportedItems.add(key);
                builder.append(hash);
                builder.append(":");
                builder.append(rank);
                builder.append(",");
            }
        }
    }

    @Override
    public String getTag() {
        return "SearchMvExposureCollector";
    }
}
