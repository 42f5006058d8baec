package com.zaltatro.android.netmusic.search.exposure;

import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.entity.PageResponse;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.KeywordTraceTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports which sung works of the K-song search tab came into view ("opusId:rank,..."), each
 * once per search, when the list settles and when new rows arrive.
 */
public class KSongExposureHelper extends ListScrollReporter {

    public static final EasyTraceEvent KSONG_SEARCH_EXPOSURE = new EasyTraceEvent(59403, "KSONG_SEARCH_EXPOSURE");

    public KSongExposureHelper(ListView listView, AbstractKGAdapter adapter, String keyword) {
        super(listView, adapter, keyword);
    }

    /** New rows were added: the ones now in view are reported. */
    public void onDataChanged() {
        reportVisibleItems();
    }

    @Override
    void reportItems(String items, String suffix) {
        KeywordTraceTask task = new KeywordTraceTask(KGApplication.getContext(), KSONG_SEARCH_EXPOSURE);
        task.setSource(getKeyword());
        task.setAbsSvar3(items);
        task.setKeyword(suffix);
        SearchTraceReporter.traceEvent(task);
    }

    @Override
    public int getItemHeight() {
        return DisplayUtils.dp2px(64.0F);
    }

    @Override
    public void collectItem(Object obj, StringBuilder sb, List<SearchHintItem> list,
                            ArrayList<String> reportedIds, ArrayList<String> reportedTitles, int pos) {
        if (!(obj instanceof PageResponse.FeedItem)) {
            return;
        }
        String id = String.valueOf(((PageResponse.FeedItem) obj).endTime());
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
        return "KSongExposureHelper";
    }
}
