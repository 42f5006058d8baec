/*
 * Sends statistics for MVs. Each task holds a required initiator and an optional MV. run() calls
 * the subclass's report(), and execute runs a task at once on the calling thread. The position
 * task sends one MV-play report and an MV_POSITION trace event. The list task sends MV_LIST trace
 * events and an add report, either for a single MV or for a whole list.
 */
package com.zaltatro.android.mv.report;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.report.MusicReporter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.FavoriteTraceTask;

import java.util.List;

public class MvReportTasks {
    
    public static abstract class BaseReportTask {
        protected Initiator initiator;
        protected MV mv;
        
        protected BaseReportTask(Initiator initiator, MV mv) {
            // Fails fast on a null initiator; mv may be null, and each subclass checks it.
            if (initiator == null) throw new IllegalArgumentException("Initiator must not be null");
            this.initiator = initiator;
            this.mv = mv;
        }
        
        protected abstract void report();
        
        /**
         * Final, so subclasses can vary only report().
         */
        public final void run() {
            report();
        }
    }
    
    public static class MvPositionReportTask extends BaseReportTask {
        private String category;
        
        public MvPositionReportTask(Initiator initiator, MV mv, String category) {
            super(initiator, mv);
            this.category = category;
        }
        
        @Override
        protected void report() {
            // A null MV sends nothing.
            if (mv == null) return;
            MusicReporter.reportMv(initiator, mv);
            FavoriteTraceTask favoriteTraceTask = new FavoriteTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.MV_POSITION);
            // New-version MVs get a suffix on the source name; for example, a source "A" becomes
            // "A/运营位".
            String fo = mv.isNewVersion() ? mv.getSourceName() + "/运营位" : mv.getSourceName();
            favoriteTraceTask.setFo(fo);
            favoriteTraceTask.setIvar3(String.valueOf(mv.getStatus()));
            favoriteTraceTask.setSn(mv.getGenre());
            // A null or empty category is reported as "其他".
            favoriteTraceTask.setAbsSvar3(TextUtils.isEmpty(category) ? "其他" : category);
            StatisticsReporter.report(favoriteTraceTask);
        }
    }
    
    public static class MvListReportTask extends BaseReportTask {
        private String source;
        private List<MV> mvList;
        
        public MvListReportTask(Initiator initiator, MV mv, String source) {
            super(initiator, mv);
            this.source = source;
        }
        
        /**
         * Passes a null MV, so report() takes the list branch.
         */
        public MvListReportTask(Initiator initiator, List<MV> mvList, String source) {
            super(initiator, null);
            this.mvList = mvList;
            this.source = source;
        }
        
        @Override
        protected void report() {
            // A single MV takes precedence and is sent with a count of "1" in ivar1.
            if (mv != null) {
                FavoriteTraceTask favoriteTraceTask = new FavoriteTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.MV_LIST);
                favoriteTraceTask.setFo(mv.getSourceName());
                favoriteTraceTask.setIvar3(String.valueOf(mv.getStatus()));
                favoriteTraceTask.setAbsSvar3(source);
                favoriteTraceTask.setSn(mv.getGenre());
                favoriteTraceTask.setIvar1("1");
                StatisticsReporter.report(favoriteTraceTask);
                MusicReporter.reportMvAdd(initiator, mv);
            } else if (mvList != null) {
                // Sends one event per MV, but only the first carries the list size in ivar1. For
                // example, 3 MVs give three events, and only the first has "3". An empty list
                // sends no events but still calls reportMvList.
                int size = mvList.size();
                boolean first = true;
                for (MV m : mvList) {
                    FavoriteTraceTask favoriteTraceTask = new FavoriteTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.MV_LIST);
                    favoriteTraceTask.setFo(m.getSourceName());
                    favoriteTraceTask.setIvar3(String.valueOf(m.getStatus()));
                    favoriteTraceTask.setAbsSvar3(source);
                    favoriteTraceTask.setSn(m.getGenre());
                    if (first) {
                        favoriteTraceTask.setIvar1(String.valueOf(size));
                        first = false;
                    }
                    StatisticsReporter.report(favoriteTraceTask);
                }
                MusicReporter.reportMvList(initiator, mvList);
            }
        }
    }
    
    public static void execute(BaseReportTask task) {
        // Runs synchronously on the caller's thread.
        task.run();
    }
}
