/*
 * Builds and sends analytics events for the playlist posting screens. Most methods create an
 * EasyTraceTask from getTraceEvent, whose page name depends on whether fromSource is
 * FROM_POST_REVIEW. They fill in a title, string or numeric variables and the fragment's source
 * path, then hand the task to StatisticsReporter.report. trackPostResult uses success or failure
 * events from StatEventFactory instead, while trackEditorSource and trackPostFinish use their own
 * event objects. Every method that takes a fragment reads its source path, so that fragment must
 * not be null.
 */
package com.zaltatro.android.mymusic.playlist.postguide.helper;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * 统计
 */
public class PostGuideStatistics {

    /**
     * Maps FROM_POST_REVIEW to the page title used for that source; every other value, including
     * null, yields an empty string.
     */
    public static String getFromTitle(String fromSource) {
        if ("FROM_POST_REVIEW".equals(fromSource)) {
            return "歌单投稿完成页";
        }
        return "";
    }

    /**
     * Returns the EasyTraceKeys.POST_GUIDE_EVENT object itself, not a copy, and overwrites its
     * page name on each call, so the page name in a report is the one set by the most recent call.
     */
    public static EasyTraceEvent getTraceEvent(String fromSource) {
        EasyTraceEvent event = EasyTraceKeys.POST_GUIDE_EVENT;
        if ("FROM_POST_REVIEW".equals(fromSource)) {
            event.setPageName("歌单投稿完成页");
        } else {
            event.setPageName("");
        }
        return event;
    }

    /**
     * The event kind follows success; the pid is reported as its decimal string, so 12345 becomes
     * "12345".
     */
    public static void trackPostResult(DelegateFragment fragment, String fromSource, long pid, boolean success) {
        String title = "";
        if ("FROM_POST_REVIEW".equals(fromSource)) {
            title = "";
        } else {
            title = "";
        }

        if (success) {
            StatisticsReporter.report(StatEventFactory.createSuccessEvent(title, fragment.getSourcePath(), String.valueOf(pid)));
        } else {
            StatisticsReporter.report(StatEventFactory.createFailureEvent(title, fragment.getSourcePath(), String.valueOf(pid)));
        }
    }

    /**
     * The event argument becomes the task's ft value, the field that the other methods fill with a
     * fixed title.
     */
    public static void trackEvent(DelegateFragment fragment, String fromSource, String event) {
        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), getTraceEvent(fromSource)).setFt(event)
                .setFo(fragment.getSourcePath()));
    }

    /**
     * Always reports under the FROM_POST_REVIEW page name, whatever screen calls it;
     * trackVisitCircle does the same.
     */
    public static void trackViewMyPosts(DelegateFragment fragment) {
        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), getTraceEvent("FROM_POST_REVIEW"))
                .setFt("查看已投稿的歌单").setFo(fragment.getSourcePath()));
    }

    public static void trackVisitCircle(DelegateFragment fragment) {
        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), getTraceEvent("FROM_POST_REVIEW"))
                .setFt("访问歌单达人圈子").setFo(fragment.getSourcePath()));
    }

    /**
     * btnType goes to svar1 and requestCount to ivar1 as a string, so a count of 3 is sent as "3".
     */
    public static void trackPostAction(DelegateFragment fragment, String fromSource, String btnType, int requestCount) {
        EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(), getTraceEvent(fromSource));
        task.setFt("").setSvar1(btnType).setIvar1(String.valueOf(requestCount)).setFo(fragment.getSourcePath());
        StatisticsReporter.report(task);
    }

    /**
     * Same shape as trackPostAction, but the long pid goes to ivarr2 and listId to ivar3 in place
     * of a count.
     */
    public static void trackPostActionWithId(DelegateFragment fragment, String fromSource, String btnType, long pid, int listId) {
        EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(), getTraceEvent(fromSource));
        task.setFt("").setSvar1(btnType).setIvarr2(String.valueOf(pid)).setIvar3(String.valueOf(listId)).setFo(fragment.getSourcePath());
        StatisticsReporter.report(task);
    }

    public static void trackPostStep(DelegateFragment fragment, String fromSource, String title, String svar) {
        EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(), getTraceEvent(fromSource));
        task.setFt(title).setSvar1(svar).setFo(fragment.getSourcePath());
        StatisticsReporter.report(task);
    }

    /**
     * 优秀歌单模范生
     */
    public static void trackExcellentPlaylistPick(DelegateFragment fragment, String fromSource, String globalCollectionId, int showCount) {
        EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(), getTraceEvent(fromSource));
        task.setFt("优秀歌单模范生").setSvar1("")
                .setGlobalCollectionId(globalCollectionId).setIvar3(String.valueOf(showCount)).setFo(fragment.getSourcePath());
        StatisticsReporter.report(task);
    }

    /**
     * type is passed to ivar1 unchanged, while the int position is converted to a string for
     * ivar3.
     */
    public static void trackPostDetail(DelegateFragment fragment, String fromSource, String fileType, String type, int position) {
        EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(), getTraceEvent(fromSource));
        task.setFt("").setSvar1(fileType).setIvar1(type).setIvar3(String.valueOf(position)).setFo(fragment.getSourcePath());
        StatisticsReporter.report(task);
    }

    public static void trackPostSource(DelegateFragment fragment, String fromSource, String type) {
        EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(), getTraceEvent(fromSource));
        task.setFt("").setSvar1(type).setFo(fragment.getSourcePath());
        StatisticsReporter.report(task);
    }

    /**
     * Unlike the other methods, this takes no fragment: the caller supplies the fo value directly,
     * and the event is EasyTraceKeys.EDITOR_SOURCE_EVENT rather than the shared event from
     * getTraceEvent.
     */
    public static void trackEditorSource(String fromSource, String fo) {
        String fromTitle = "";
        if ("".equals(fromSource)) {
            fromTitle = "";
        } else if ("FROM_POST_EDIT".equals(fromSource)) {
            fromTitle = "";
        } else if ("FROM_POST_REVIEW".equals(fromSource)) {
            fromTitle = "";
        } else if ("FROM_H5".equals(fromSource)) {
            fromTitle = "";
        }

        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.EDITOR_SOURCE_EVENT)
                .setFt(fromTitle).setFo(fo));
    }


    /**
     * Builds a fresh event instead of calling getTraceEvent, so setting its page name here leaves
     * the shared event untouched; it also uses fragment.getContext() rather than the application
     * context.
     */
    public static void trackPostFinish(DelegateFragment fragment, String fromSource, String type) {
        EasyTraceEvent event = new EasyTraceEvent(12086,
                "",
                "",
                "");
        if ("FROM_POST_REVIEW".equals(fromSource)) {
            event.setPageName("歌单投稿完成页");
        } else {
            event.setPageName("");
        }
        EasyTraceTask task = new EasyTraceTask(fragment.getContext(), event);
        task.setSvar1(type).setFo(fragment.getSourcePath());
        StatisticsReporter.report(task);
    }
}
