/*
 * Forwards function-menu events to its CommentBarDelegate: item clicks go to onPopupItemClick, and
 * dismissal turns fragment sliding back on after onViewClick disabled it when opening the menu.
 */
package com.zaltatro.android.app.player.comment.diversion;

import android.view.View;

import com.zaltatro.android.app.common.comment.entity.CommentPopupMessageItem;
import com.zaltatro.android.app.common.comment.widget.CommentTopFuncView;

class FuncViewCallback implements CommentTopFuncView.FuncViewListener {
    final CommentBarDelegate owner;

    FuncViewCallback(CommentBarDelegate delegate) {
        owner = delegate;
    }

    @Override
    public void onItemClicked(View view, CommentPopupMessageItem item) {
        owner.onPopupItemClick(item);
    }

    @Override
    public void onDismissed() {
        owner.fragment.getDelegate().setFragmentSlidingEnabled(owner.fragment, true);
    }
}
