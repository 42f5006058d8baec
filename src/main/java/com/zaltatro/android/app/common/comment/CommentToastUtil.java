package com.zaltatro.android.app.common.comment;

import android.text.TextUtils;

import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ToastUtils;

/**
 * The messages of a comment page: a plain toast, a notice of a page (pageType), and a failure
 * that is shown and reported.
 */
public class CommentToastUtil {

    public static void show(String text) {
        if (!TextUtils.isEmpty(text)) {
            ToastUtils.show(KGCommonApplication.getContext(), text);
        }
    }

    public static void showWithType(String text, int pageType) {
        show(text);
    }

    public static void showWithApm(String errorType, ApmRecord record, int pageType) {
        show(record != null && !TextUtils.isEmpty(record.getMessage()) ? record.getMessage() : null);
        CommentApmReporter.report(errorType, record, pageType);
    }
}
