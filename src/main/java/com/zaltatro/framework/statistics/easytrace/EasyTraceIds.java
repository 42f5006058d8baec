package com.zaltatro.framework.statistics.easytrace;

/**
 * Trace event keys of the comment screens. Each constant's name is its event name; ids are
 * numbered in name order.
 */
public class EasyTraceIds {
    public static final EasyTraceEvent COMMENT_PUBLISH = new EasyTraceEvent(58001, "COMMENT_PUBLISH");
    public static final EasyTraceEvent COPY_COMMENT = new EasyTraceEvent(58002, "COPY_COMMENT");
    public static final EasyTraceEvent GOD_REPLY_CLICK = new EasyTraceEvent(58003, "GOD_REPLY_CLICK");
    public static final EasyTraceEvent LOCAL_COMMENT_OP = new EasyTraceEvent(58004, "LOCAL_COMMENT_OP");
    public static final EasyTraceEvent MENU_CLICK = new EasyTraceEvent(58005, "MENU_CLICK");
    public static final EasyTraceEvent POPUP_MENU_CLICK = new EasyTraceEvent(58006, "POPUP_MENU_CLICK");
}
