package com.zaltatro.android.app.tabting.holder;

import android.view.View;

import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The listen tab's recommend row (key "d", view type 6 of TabtingListAdapter): shows the
 * title of the row's model in the header that BaseTingHolder finds.
 */
public class RecommendHolder extends BaseTingHolder {

    public RecommendHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
    }

    @Override
    public void bind(Object data, int position) {
        if (titleView != null && data instanceof TabModel) {
            titleView.setText(((TabModel) data).getTitle());
        }
    }
}
