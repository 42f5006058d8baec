/*
 * Handles a tap on CommentTipPopup: it tracks the click, with tracking failures swallowed, then
 * dismisses the popup and hands TipClickTask to a background executor to persist that the tip was
 * clicked.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.view.View;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.BackgroundExecutor;

class TipClickListener implements View.OnClickListener {

    final CommentTipPopup popup;

    TipClickListener(CommentTipPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    public void handleClick(View v) {
        popup.dismiss();
        BackgroundExecutor.getInstance().execute(new TipClickTask(this));
    }
}
