package com.zaltatro.datacollect.base;

public interface Filter<T> {
    /**
     * @return
     * true: 接受该条数据
     * false: 舍弃该条数据
     */
    public boolean accept(T action);

    /**
     * Like accept, but also given an interval in milliseconds.
     */
    public boolean acceptWithin(T action, long intervalMillis);
}
