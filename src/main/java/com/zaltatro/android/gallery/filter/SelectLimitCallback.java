package com.zaltatro.android.gallery.filter;

import android.app.Activity;

/**
 * 选择限制回调
 *
 */
public interface SelectLimitCallback {

    /**
     * 提示最小值
     *
     * @param activity
     * @param count
     */
    void showMinLimit(Activity activity, int count);

    /**
     * 提示最大值
     *
     * @param activity
     * @param count
     */
    void showMaxLimit(Activity activity, int count);

}
