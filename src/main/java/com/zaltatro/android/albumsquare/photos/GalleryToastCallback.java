/*
 * Turns the picker's selection limits into toast messages saying the current template needs at
 * least, or at most, the given number of photos. The number is formatted with the device's default
 * locale.
 */
package com.zaltatro.android.albumsquare.photos;

import android.app.Activity;

import com.zaltatro.android.gallery.filter.SelectLimitCallback;
import com.zaltatro.common.utils.ToastUtils;

import java.util.Locale;

public class GalleryToastCallback implements SelectLimitCallback {

    @Override
    public void showMinLimit(Activity activity, int limit) {
        ToastUtils.showMessage(activity, String.format(Locale.getDefault(), "当前模板至少选择%d张照片", limit));
    }

    @Override
    public void showMaxLimit(Activity activity, int limit) {
        ToastUtils.showMessage(activity, String.format(Locale.getDefault(), "当前模板最多选择%d张照片", limit));
    }
}
