/*
 * A single-method callback that fills a LoadMoreHolder for the given list position.
 */
package com.zaltatro.android.app.navigation.cctab;

import com.zaltatro.android.app.navigation.cctab.view.LoadMoreHolder;

/***
 *item的绑定接口
 */
public interface ItemBinder {

    void bindView(LoadMoreHolder holder, int position);
}
