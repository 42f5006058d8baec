/*
 * Reports unexpected-download statistics for files held by the download holder type. Callers fill
 * a StatsEvent, add file ids through addFileId, and pass the event to report, which submits a
 * single StatisticsEvent carrying the flags, extras and a comma-joined id list.
 */
package com.zaltatro.common.datacollect.report;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.ArrayList;
import java.util.List;

public class StatsReporter {
    
    public static class StatsEvent {
        
        public int type = -1;
        
        public boolean enabled = true;
        
        public boolean fromCache = false;
        
        public boolean fromNetwork = false;
        
        public String extra1 = null;
        
        public String extra2 = null;

        /**
         * Created lazily, so it stays null until a download-type id is added.
         */
        private List<Long> fileIds = null;
        
        public void addFileId(int holderType, long id) {
            // Ids from any other holder type are dropped silently.
            if (holderType == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue()) {
                if (fileIds == null)
                    fileIds = new ArrayList<Long>(2);
                fileIds.add(id);
            }
        }
    }

    private static final EasyTraceEvent UNEXPECTED_DOWNLOAD_EVENT = new EasyTraceEvent(12579, "NP意外下载", "统计", "NP意外下载成功量");

    public static void report(StatsEvent event) {
        // An event with no download file ids is never submitted.
        if (event.fileIds == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for(Long id : event.fileIds){
            // Every id gets a trailing comma, so ids 7 and 9 become "7,9,".
            builder.append(id).append(',');
        }
        StatisticsEvent statsEvent = new StatisticsEvent(KGCommonApplication.getContext(), UNEXPECTED_DOWNLOAD_EVENT);
        statsEvent.setIvar1("" + event.type);
        statsEvent.setIvarr2("" + event.enabled);
        statsEvent.setIvar3("" + event.fromCache);
        statsEvent.setIvar4("" + event.fromNetwork);
        statsEvent.setIvar5("" + builder.toString());
        // Null extras are concatenated as the text "null", not as an empty string.
        statsEvent.setSvar1("" + event.extra1);
        statsEvent.setSvar2("" + event.extra2);
        StatisticsReporter.submit(statsEvent);
    }
}
