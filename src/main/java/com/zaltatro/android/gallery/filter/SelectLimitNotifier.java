/*
 * Shows a toast for the selection count limits, putting the count into the text, e.g. a maximum of
 * 9 gives "最多选择9张照片".
 */
package com.zaltatro.android.gallery.filter;

import android.app.Activity;

import com.zaltatro.android.gallery.helpers.ToastHelper;

/**
 * 选择限制通知器
 *
 */
public class SelectLimitNotifier implements SelectLimitCallback {

    @Override
    public void showMaxLimit(Activity activity, int count) {
        ToastHelper.showToast(activity, "最多选择" + count + "张照片");
    }

    @Override
    public void showMinLimit(Activity activity, int count) {
        ToastHelper.showToast(activity, "至少选择" + count + "张照片");
    }
}
