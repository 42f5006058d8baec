package com.zaltatro.common.ad;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One reducer made of several: each event goes to the reducer registered for its class (or the
 * nearest registered superclass); an event that none is registered for leaves the state as it is.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ReducerBuilder implements Reducer {

    private final Map<Class<?>, Reducer> reducers = new LinkedHashMap<>();

    private ReducerBuilder() {
    }

    public static ReducerBuilder create() {
        return new ReducerBuilder();
    }

    public ReducerBuilder register(Class<?> eventType, Reducer reducer) {
        reducers.put(eventType, reducer);
        return this;
    }

    @Override
    public Object reduce(Object event, Object state) {
        if (event == null) {
            return state;
        }
        for (Class<?> type = event.getClass(); type != null; type = type.getSuperclass()) {
            Reducer reducer = reducers.get(type);
            if (reducer != null) {
                return reducer.reduce(event, state);
            }
        }
        return state;
    }
}
