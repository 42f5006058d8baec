/*
 * Holds one collector's settings: its key, the factory, aggregator and filter that handle its
 * records, and whether it is reported or sent immediately. It also keeps a sent flag that can be
 * changed later. The fields are package-private, so code in the same package can read them
 * directly.
 */
package com.zaltatro.datacollect.base;

public class CollectorConfig {
    boolean reportable = true;
    boolean immediate = false;
    /**
     * The constructor never sets this, so it stays false until setSent is called.
     */
    boolean sent = false;
    String key;
    RecordFactory factory;
    Aggregator parser;
    Filter filter;

    public CollectorConfig(String key, final RecordFactory factory, Aggregator parser,
                           Filter filter, boolean reportable, boolean immediate) {
        this.key = key;
        this.factory = factory;
        this.parser = parser;
        this.filter = filter;
        this.reportable = reportable;
        this.immediate = immediate;
    }

    public boolean getSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }



    //是否需要立即发送
    public boolean isImmediate() {
        return immediate;
    }

    //是否需要上报
    public boolean isReportable() {
        return reportable;
    }


    public RecordFactory getFactory() {
        return factory;
    }

    public Aggregator getParser() {
        return parser;
    }

    public Filter getFilter() {
        return filter;
    }
}
