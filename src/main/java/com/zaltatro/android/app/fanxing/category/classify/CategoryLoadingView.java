/*
 * Show and hide contract for the category list loading placeholder.
 */
package com.zaltatro.android.app.fanxing.category.classify;

public interface CategoryLoadingView{

    void showLoading();

    void hideLoading();

}
