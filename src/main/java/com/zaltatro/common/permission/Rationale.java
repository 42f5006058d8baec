package com.zaltatro.common.permission;

import android.content.Context;

/** Tells the user why the permissions are wanted, then goes on or stops through the executor. */
public interface Rationale<T> {

    void showRationale(Context context, T data, RequestExecutor executor);
}
