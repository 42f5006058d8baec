/*
 * Binds a grid section header that shows a title and a count, and adjusts its vertical margins
 * when it sits in a staggered grid. bind casts the item to GridItem, tags the container with it so
 * code holding the container view can get the model back, fills both text views, and then sets top
 * and bottom margins according to the item type. Margins are changed only when the container's
 * layout params belong to StaggeredGridLayoutManager.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.GridItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.utils.DisplayUtil;

public class GridTitleHolder extends AudioBookBaseViewHolder {

    public TextView titleView;
    public TextView countView;

    private DelegateFragment fragment;
    private Context context;
    private GridItem model;
    private View container;

    public GridTitleHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        this.context = itemView.getContext();
        this.fragment = fragment;
        titleView = (TextView) findView(R.id.eob);
        countView = (TextView) findView(R.id.eoc);
        container = findView(R.id.dao);
    }

    @Override
    public void bind(RadioItem radioItem, int position) {
        super.bind(radioItem, position);
        model = (GridItem) radioItem;
        container.setTag(model);
        titleView.setText(model.getTitle());
        // The typeface is set on every bind, so a recycled view always shows the count in this
        // font.
        countView.setTypeface(AkrobatFont.getInstance().getTypeface());
        // Concatenating with an empty string turns the numeric count into its decimal text, for
        // example 42 becomes "42".
        countView.setText(model.getCount() + "");

        //如果是staggergrid 则设置上下边距
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        // In any other layout manager, the margins are left as the layout defined them.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams LayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            // Type 7 gets a 26dp top margin and type 6 gets 18dp, and both get 11dp at the bottom;
            // any other type keeps the margins already on the params, which for a recycled view
            // can be the ones set by an earlier bind.
            if (model.getType() == 7) {
                LayoutParams.bottomMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(), 11f);
                LayoutParams.topMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(), 26f);
            } else if (model.getType() == 6) {
                LayoutParams.bottomMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(), 11f);
                LayoutParams.topMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(), 18f);
            }
            // The params are set again so that the view picks up the margins changed on the same
            // object.
            container.setLayoutParams(LayoutParams);
        }
    }
}
