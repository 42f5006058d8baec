package com.zaltatro.framework.share.action;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Shares a custom content (a page with its title, text, picture and link) from the page that
 * started it (initiator), through the share sheet, and counts the share with its trace.
 */
public class CustomShareAction {
    private final ShareCustomContent content;
    private final EasyTraceTask trace;

    public CustomShareAction(ShareCustomContent content, EasyTraceTask trace) {
        this.content = content;
        this.trace = trace;
    }

    public void share(Context context, Initiator initiator) {
        if (context == null || content == null) {
            return;
        }
        if (trace != null) {
            StatisticsReporter.onEvent(trace);
        }
        String link = TextUtils.isEmpty(content.getTargetUrl()) ? content.getLink() : content.getTargetUrl();
        ShareUtils.shareCustom(context, content.getTitle(), content.getContent(), content.getImagePath(), link);
    }
}
