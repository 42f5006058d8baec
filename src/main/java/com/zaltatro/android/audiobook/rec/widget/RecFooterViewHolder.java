/*
 * Binds a footer row in a recycler list. The item supplies the title text, whether the clickable
 * view is shown, and the top and bottom margins in dp. refresh casts the generic item and hands it
 * to bindFooter, which also calls the parent refresh. A click on the clickable view is logged and
 * then opens the similar-program page, but only when the owning fragment is a
 * SimilarProgramFragment.
 */
package com.zaltatro.android.audiobook.rec.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.audiobook.ProgramHeaderItem;
import com.zaltatro.android.audiobook.detail.SimilarProgramFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class RecFooterViewHolder extends KGRecyclerView.ViewHolder {

    public TextView titleView;
    public View clickView;
    private View container;
    private DelegateFragment fragment;
    private ProgramHeaderItem data;

    public RecFooterViewHolder(View itemView, DelegateFragment delegateFragment) {
        super(itemView);
        // The fragment is fixed for the life of the holder; the click handler checks its type
        // again on each click.
        fragment = delegateFragment;
        titleView = (TextView) itemView.findViewById(R.id.d53);
        clickView = itemView.findViewById(R.id.d4g);
        container = itemView.findViewById(com.zaltatro.common.R.id.content_layout);
    }

    @Override
    public void refresh(Object item, int index) {
        bindFooter((ProgramHeaderItem) item, index);
    }

    public void bindFooter(ProgramHeaderItem data, int index) {
        super.refresh(data, index);
        this.data = data;
        titleView.setText(this.data.getData());
        // Visibility follows the item's flag on every bind, so a reused holder never keeps the
        // previous item's state; GONE, unlike INVISIBLE, also frees the view's space in the
        // layout.
        if (this.data.isShowClickView()) {
            this.showClickView();
        } else {
            this.hideClickView();
        }
        // The container's parent must be a LinearLayout or this cast throws. Margins come from the
        // item in dp and are converted to pixels, e.g. 12 dp becomes 36 px at a density of 3.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.container.getLayoutParams();
        layoutParams.bottomMargin = DisplayUtil.dp2px(KGCommonApplication.getContext(), this.data.getBottomMargin());
        layoutParams.topMargin = DisplayUtil.dp2px(KGCommonApplication.getContext(), this.data.getTopMargin());
        this.container.setLayoutParams(layoutParams);
        // Each bind installs a new listener that replaces the old one, so a recycled holder does
        // not keep an earlier handler.
        this.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging errors are swallowed so they cannot stop the click from being handled.
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                }
                onFooterClick(v);
            }
            public void onFooterClick(View view) {
                if(fragment instanceof SimilarProgramFragment) {
                    ((SimilarProgramFragment) fragment).openSimilarPage();
                }
            }
        });
    }

    private void showClickView() {
        this.clickView.setVisibility(View.VISIBLE);
    }

    private void hideClickView() {
        this.clickView.setVisibility(View.GONE);
    }
}
