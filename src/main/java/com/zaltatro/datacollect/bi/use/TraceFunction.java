package com.zaltatro.datacollect.bi.use;

/**
 * What a trace event is about: its type id (a), category (r), behaviour (b) and feature type (ft).
 */
public class TraceFunction {
    public final int typeId;
    public final String category;
    public final String behavior;
    public final String featureType;

    public TraceFunction(int typeId, String category, String behavior, String featureType) {
        this.typeId = typeId;
        this.category = category;
        this.behavior = behavior;
        this.featureType = featureType;
    }
}
