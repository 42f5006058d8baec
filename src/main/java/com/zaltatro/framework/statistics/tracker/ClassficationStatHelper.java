package com.zaltatro.framework.statistics.tracker;

import android.content.Context;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The failure statistics of a music library request (the categories, a category's playlists, the
 * guesses): the request's statistics (RequestHeaderBuilder), why it failed (ErrorType) and what
 * came with the failure (the exception's code and text, or the refused answer). send (report)
 * reports them as a REQUEST_ERROR trace: the error type, the content, the status code and the
 * request's duration.
 */
public class ClassficationStatHelper {
    private RequestHeaderBuilder statInfo;
    private int errorType;
    private String errorContent;

    public ClassficationStatHelper(Context context) {
        this.statInfo = new RequestHeaderBuilder(context);
    }

    public RequestHeaderBuilder getStatInfo() {
        return statInfo;
    }

    public RequestHeaderBuilder getHeaderBuilder() {
        return statInfo;
    }

    public void setStatInfo(RequestHeaderBuilder statInfo) {
        this.statInfo = statInfo;
    }

    public void setHeaderBuilder(RequestHeaderBuilder statInfo) {
        setStatInfo(statInfo);
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setErrorContent(String errorContent) {
        this.errorContent = errorContent;
    }

    public void setErrorDetail(String errorContent) {
        setErrorContent(errorContent);
    }

    public void send() {
        EasyTraceTask task = new EasyTraceTask(StatisticsKeys.REQUEST_ERROR);
        task.setSvar1(String.valueOf(errorType));
        task.setSvar2(errorContent);
        if (statInfo != null) {
            task.setFs(String.valueOf(statInfo.getStatusCode()));
            task.setSvar3(String.valueOf(statInfo.getDuration()));
        }
        StatisticsReporter.report(task);
    }

    public void report() {
        send();
    }
}
