/*
 * Callback that receives the page fragment now shown and the previous position.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.ktv.android.dynamic.KtvSwipeBaseFragment;

public interface FragmentPageListener {
    void onPageSelected(KtvSwipeBaseFragment currFragment, int prePos);
}
