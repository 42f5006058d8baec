/*
 * Gives subclasses one square size for a three-column grid, derived from the screen width. It
 * applies that size to whatever views getCoverView and getLabelView return. Subclasses call
 * resizeViews from their own constructors once their views are found, and the stack listener calls
 * it again later.
 */
package com.zaltatro.android.app.tabting.feed.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.uiframe.FragmentStackManager;
import com.zaltatro.common.base.uiframe.FragmentStackView;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * 正方形封面的列表项，Fragment 栈变化时按屏幕宽度重新计算封面与标签的宽高
 */
public class SquareItemViewHolder extends KGRecyclerView.ViewHolder {
    protected DelegateFragment fragment;
    View rootView;

    public SquareItemViewHolder(final View rootView, final DelegateFragment dg) {
        super(rootView);
        fragment = dg;
        this.rootView = rootView;
        // Each holder registers its own listener with the global FragmentStackManager, and the
        // callback goes through the overridable resizeViews.
        FragmentStackManager.getInstance().addStackChangeListener(new FragmentStackView.FragmentStackListener() {
            @Override
            public void onStackChanged(int backHashCode, int activeHashCode) {
                resizeViews();
            }
        });
    }

    @Override
    public void refresh(Object extra, int position) {
    }

    protected void resizeViews() {
        View coverView = getCoverView();
        View labelView = getLabelView();
        // Both views must exist; the base getters return null, so a subclass that overrides
        // neither getter gets no resizing.
        if (coverView == null || labelView == null) {
            return;
        }

        ViewGroup.LayoutParams p_img;
        p_img = coverView.getLayoutParams();
        //3列
        int coverSize = computeCoverSize();
        p_img.height = coverSize;
        p_img.width = coverSize;
        coverView.setLayoutParams(p_img);
        ViewGroup.LayoutParams p_txt = labelView.getLayoutParams();
        p_txt.width = coverSize;
        labelView.setLayoutParams(p_txt);
    }

    protected int computeCoverSize() {
        // Screen width minus two outer margins and four gaps, split in three and truncated. For
        // example, a 1080 px screen with a 30 px margin and a 10 px gap gives 1080 - 60 - 40 =
        // 980, and 980 / 3 = 326.67, so 326 px.
        int spaceMargin = getDimenPixelOffset(R.dimen.ab9);
        float leftRightMargin = spaceMargin * 2;
        int paddingMargin = getDimenPixelOffset(com.zaltatro.common.R.dimen.kg_x_rec_play_list_space_margin) * 4;
        float space = DisplayUtil.getScreenSize(fragment.getContext())[0] - leftRightMargin - paddingMargin;
        float itemSpace = space / 3.0F;
        return (int) itemSpace;
    }

    protected Context getContext() {
        return fragment.getContext();
    }

    protected int getDimenPixelOffset(int resId) {
        return getContext().getResources().getDimensionPixelOffset(resId);
    }

    protected View getCoverView() {
        return null;
    }

    protected View getLabelView() {
        return null;
    }
}
