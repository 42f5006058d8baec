package com.zaltatro.ktv.level;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;

import rx.functions.Action1;

/** The error handler of a sing-module task whose failure needs no answer: it logs the error and keeps it from crashing the stream. */
public class EmptyCallback implements Action1<Throwable> {
    /** Whether the user is told that the sing module couldn't be opened. */
    private final boolean showToast;

    public EmptyCallback() {
        this(false);
    }

    public EmptyCallback(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    public void call(Throwable throwable) {
        DebugLog.e(throwable);
        if (showToast) {
            ToastUtils.show(KGCommonApplication.getContext(), R.string.ktv_module_unavailable);
        }
    }
}
