package com.zaltatro.common.useraccount.utils;

/** Told one number as work goes on: a progress percentage or a state. */
public interface StateCallback {
    void onCallback(int value);
}
