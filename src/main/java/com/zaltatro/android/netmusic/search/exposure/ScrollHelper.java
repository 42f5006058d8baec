package com.zaltatro.android.netmusic.search.exposure;

import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.entity.MessageItem;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.KeywordTraceTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports which users of the user search tab came into view ("userId:rank,..."), each once per
 * search, when the list settles and when a page of rows arrives.
 */
public class ScrollHelper extends ListScrollReporter {

    public static final EasyTraceEvent USER_SEARCH_EXPOSURE = new EasyTraceEvent(59404, "USER_SEARCH_EXPOSURE");

    public ScrollHelper(ListView listView, AbstractKGAdapter adapter, String keyword) {
        super(listView, adapter, keyword);
    }

    /** A new search: its page path and words, with nothing reported yet. */
    public void bindKeyword(String pagePath, String keyword) {
        reset(pagePath, keyword);
    }

    /** Rows were added: the ones now in view are reported. */
    public void reset() {
        reportVisibleItems();
    }

    @Override
    void reportItems(String items, String suffix) {
        KeywordTraceTask task = new KeywordTraceTask(KGApplication.getContext(), USER_SEARCH_EXPOSURE);
        task.setSource(getKeyword());
        task.setAbsSvar3(items);
        task.setKeyword(suffix);
        SearchTraceReporter.traceEvent(task);
    }

    @Override
    public int getItemHeight() {
        return DisplayUtils.dp2px(72.0F);
    }

    @Override
    public void collectItem(Object obj, StringBuilder sb, List<SearchHintItem> list,
                            ArrayList<String> reportedIds, ArrayList<String> reportedTitles, int pos) {
        if (!(obj instanceof MessageItem)) {
            return;
        }
        String id = String.valueOf(((MessageItem) obj).getId());
        if (reportedIds.contains(id)) {
            return;
        }
        reportedIds.add(id);
        sb.append(id).append(":").append(pos).append(",");
    }

    @Override
    void uploadItems(ArrayList<SearchHintItem> items, String suffix) {
    }

    @Override
    public String getLogTag() {
        return "UserSearchScrollHelper";
    }
}
