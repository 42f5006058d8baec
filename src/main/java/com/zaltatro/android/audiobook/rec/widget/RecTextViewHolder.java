/*
 * Shows a single title line for a grid-tags item, with its top and bottom margins set for each
 * item.
 */
package com.zaltatro.android.audiobook.rec.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.audiobook.AudioBookItemHolder;
import com.zaltatro.android.audiobook.GridTagsItem;
import com.zaltatro.android.audiobook.TypedItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtil;

public class RecTextViewHolder extends AudioBookItemHolder {

    private GridTagsItem data;
    public TextView titleView;

    @Override
    public void refresh(Object item, int index) {
        bindRecText((TypedItem) item, index);
    }

    public RecTextViewHolder(View itemView, DelegateFragment delegateFragment) {
        super(itemView, delegateFragment);
        titleView = (TextView) this.findViewById(R.id.gma);


    }

    public void bindRecText(TypedItem item, int index) {
        super.refresh(item, index);
        // The item must be a GridTagsItem and must not be null, since its fields are read without
        // a check.
        this.data = (GridTagsItem) item;
        titleView.setText(data.getValue());
        // The title's parent must be a LinearLayout for this cast. The bottom margin in dp comes
        // from getRowCount and the top margin from getColumnCount; e.g. a row count of 8 gives an
        // 8 dp bottom margin.
        LinearLayout.LayoutParams titleViewParams = (LinearLayout.LayoutParams) this.titleView.getLayoutParams();
        titleViewParams.bottomMargin = DisplayUtil.dp2px(KGCommonApplication.getContext(), this.data.getRowCount());
        titleViewParams.topMargin = DisplayUtil.dp2px(KGCommonApplication.getContext(), this.data.getColumnCount());
        this.titleView.setLayoutParams(titleViewParams);
    }
}
