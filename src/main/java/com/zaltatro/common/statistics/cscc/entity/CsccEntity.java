package com.zaltatro.common.statistics.cscc.entity;

import com.zaltatro.svapm.core.statistics.cscc.CsccCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One business statistics record: the source id that names the report (10055 the listening-book
 * funnel, 20028 a push click) and its fields. StatisticsManager queues it for the statistics
 * address; the callback, when given, hears whether it was taken.
 */
public class CsccEntity {
    private final int source;
    private final CsccCallback callback;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final boolean enabled;

    /**
     * Fields with an empty name or a null value are left out; the others are sent as text.
     * enabled marks a record that is sent even while there is no network (it waits in the queue);
     * one that is not enabled is dropped then.
     */
    public CsccEntity(int source, CsccCallback callback, Map<String, ?> params, boolean enabled) {
        this.source = source;
        this.callback = callback;
        this.enabled = enabled;
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getKey() != null && !e.getKey().isEmpty() && e.getValue() != null) {
                    fields.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
    }

    public int getSource() {
        return source;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Tells the callback the outcome: null when the record was queued, else why it was not. */
    public void report(String error) {
        if (callback != null) {
            callback.onResult(error);
        }
    }
}
