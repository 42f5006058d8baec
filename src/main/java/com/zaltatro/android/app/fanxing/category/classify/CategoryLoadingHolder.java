/*
 * Shows a skeleton placeholder over a category room list while it loads. setView must run first to
 * bind the loading container and the pull-to-refresh list. showLoading then builds the placeholder
 * once, lazily, and reuses it; hideLoading hides both parts. The placeholder is an 8-item,
 * two-column grid whose square covers and paddings are sized so that two columns fill the screen
 * width.
 */
package com.zaltatro.android.app.fanxing.category.classify;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.delegate.BaseDelegate;
import com.zaltatro.android.app.fanxing.widget.shapeloading.ShapeLoadingHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.widget.PullToRefreshRecyclerView;

public class CategoryLoadingHolder extends BaseDelegate implements CategoryLoadingView{

    /**
     * Built on the first showLoading call that has a list, then reused; null until then.
     */
    private ShapeLoadingHelper shapeLoading;

    private View loadingView;

    private PullToRefreshRecyclerView recyclerView;

    public CategoryLoadingHolder(Activity activity){
        super(activity);
    }

    @Override
    public void setView(View view) {
        super.setView(view);
        loadingView = view.findViewById(R.id.fx_loading_view);
        recyclerView = (PullToRefreshRecyclerView) view.findViewById(com.zaltatro.android.remix.R.id.fx9);
    }

    /**
     * Does nothing before setView has found the list, because the placeholder builder is attached
     * to it.
     */
    @Override
    public void showLoading() {
        if (recyclerView == null) return;
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
        if (shapeLoading == null){
            shapeLoading = initLoadingView();
        }
        shapeLoading.show();
    }

    @Override
    public void hideLoading() {
        // Can be called before setView or before any showLoading, since each part is null-checked.
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        if (shapeLoading != null) shapeLoading.hide();
    }

    /**
     * Stores the index under the same tag key on both the root view and the loading view, skipping
     * whichever is not bound.
     */
    public void setItemTag(int index){
        if (view != null){
            view.setTag(805306114, index);
        }
        if (loadingView != null){
            loadingView.setTag(805306114, index);
        }
    }

    /**
     * Cover side = (screen width − 39dp) / 2. The horizontal paddings below also sum to 39dp (15 +
     * 4.5 per item, mirrored), so two columns span the screen. For example, on a 1080px screen at
     * density 3, 39dp = 117px, so the side is (1080 − 117) / 2 = 481px.
     */
    private ShapeLoadingHelper initLoadingView() {
        final int width = (DisplayUtils.getScreenWidth(KGApplication.getContext()) - DisplayUtil.dip2px(KGApplication.getContext(), 39.0F)) / 2;
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
        final int holderLeft = DisplayUtils.dip2px(15f);
        final int holderTop = DisplayUtils.dip2px(5f);
        final int holderRight = DisplayUtils.dip2px(4.5f);
        final ShapeLoadingHelper.ShapeLoadingBuilder builder = new ShapeLoadingHelper.ShapeLoadingBuilder(recyclerView);
        builder.setLayoutRes(com.zaltatro.android.remix.R.layout.akj)
                .setItemCount(8)
                .setSpanCount(2)
                .setRenderer(new ShapeLoadingHelper.ShapeLoadingItemRenderer() {
                    @Override
                    public void render(View itemView, int index) {
                        if (itemView == null) return;
                        View cover = itemView.findViewById(com.zaltatro.android.remix.R.id.hmi);
                        if (cover != null) {
                            cover.setLayoutParams(layoutParams);
                        }
                        // Even indexes (0, 2, 4, 6) form the left column, with an outer 15dp on
                        // the left and an inner 4.5dp on the right; odd indexes mirror this.
                        boolean isLeft = (index + 1) % 2 == 1;
                        // Only the first row (indexes 0 and 1) gets the 5dp top gap.
                        boolean isTop = index == 0 || index == 1;
                        int left = isLeft ? holderLeft : holderRight;
                        int top = isTop ? holderTop : 0;
                        int right = isLeft ? holderRight : holderLeft;
                        itemView.setPadding(left, top, right, 0);
                    }
                }).setRowCount(3);
        return builder.build();
    }

    /**
     * Returns the interface's simple name rather than this class's name.
     */
    @Override
    public String getTag() {
        return CategoryLoadingView.class.getSimpleName();
    }
}
