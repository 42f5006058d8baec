package com.zaltatro.android.app.tabting.holder;

import android.view.View;

import com.zaltatro.android.app.tabting.adapter.TabtingListAdapter;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The listen tab's title row (view type 1): shows the title of the row's model.
 * HeaderFooterSpaceDecoration gives it no top offset when it is the first item.
 */
public class TitleHolder extends BaseTingHolder {

    public TitleHolder(View itemView, DelegateFragment fragment, TabtingListAdapter adapter) {
        super(itemView, fragment);
    }

    @Override
    public void bind(Object data, int position) {
        if (titleView != null && data instanceof TabModel) {
            titleView.setText(((TabModel) data).getTitle());
        }
    }
}
