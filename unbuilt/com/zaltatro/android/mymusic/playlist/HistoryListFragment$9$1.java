/*
 * Dialog listener created by HistoryListFragment$9. A positive click makes the outer
 * HistoryListFragment refresh, while negative and option clicks do nothing.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.common.dialog8.DialogOption;

class HistoryListFragment$9$1 implements com.zaltatro.common.dialog8.DialogClickListener {
    final HistoryListFragment$9 this$1;

    HistoryListFragment$9$1(HistoryListFragment$9 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onPositiveClick() {
        // this$1 is the enclosing listener and this$0 is its fragment.
        this$1.this$0.onRefresh();
    }

    @Override
    public void onNegativeClick() {

    }

    @Override
    public void onOptionClick(DialogOption dialogOption) {

    }
}
