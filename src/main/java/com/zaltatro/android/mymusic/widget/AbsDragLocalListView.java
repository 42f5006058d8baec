/*
 * Sets up a draggable list that has no dividers and one fixed footer container, built in the
 * constructor and sized from the ajx dimension. Every footer add or remove call is redirected into
 * that container, so caller footers sit inside it rather than becoming separate list footers.
 * setFooterSpaceHeight resizes the space the container reserves.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.zaltatro.android.app.draglistview.ObservableDragListView;
import com.zaltatro.android.remix.R;

public abstract class AbsDragLocalListView extends ObservableDragListView {
    private Context context;
    private ListHeaderContainer footerHelper;
    private ListAdapter listAdapter;

    public AbsDragLocalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context paramContext) {
        this.context = paramContext;
        setupListView();
    }

    private void setupListView() {
        setDivider(null);
        setDividerHeight(0);
        setupFooter();
    }

    private void setupFooter() {
        int dimensionPixelSize =
            context.getResources().getDimensionPixelSize(R.dimen.ajx);
        footerHelper = new ListHeaderContainer(context, this);
        footerHelper.initLayout();
        footerHelper.setHeaderHeight(dimensionPixelSize);
        // The container is registered through super, skipping the overrides below; they would
        // otherwise pass the container to itself, since footerHelper is already assigned. The
        // false flag makes it non-selectable.
        super.addFooterView(footerHelper.getLayout(), null, false);
    }

    @Override
    public void addFooterView(View paramView) {
        footerHelper.addContentView(paramView);
    }

    /**
     * The data object and the selectable flag are dropped, and the view goes into the container
     * like the one-argument form.
     */
    @Override
    public void addFooterView(View paramView, Object paramObject, boolean paramBoolean) {
        footerHelper.addContentView(paramView);
    }

    @Override
    public boolean removeFooterView(View paramView) {
        return footerHelper.removeContentView(paramView);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        listAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void setFooterSpaceHeight(int paramInt) {
        footerHelper.setHeaderHeight(paramInt);
    }
}
