package com.zaltatro.framework.statistics.easytrace.task;

/** The part of the app a song trace comes from, sent as its source type. */
public enum EasyTraceSource {
    SEARCH("搜索"),
    SEARCH_RESULT("搜索结果");

    private final String label;

    EasyTraceSource(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
