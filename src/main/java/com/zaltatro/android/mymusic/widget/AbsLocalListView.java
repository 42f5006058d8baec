/*
 * Sets up a partially drawn list with no dividers and one footer container, created in either
 * constructor with its height taken from the ajx dimension. Later footer add and remove calls are
 * sent into that container instead of the list, so all caller footers share it.
 * setFooterSpaceHeight changes only the container's reserved height.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.zaltatro.android.remix.R;

public abstract class AbsLocalListView extends PartialDrawListView {

    private Context context;
    private ListHeaderContainer footerHelper;
    private ListAdapter listAdapter;

    public AbsLocalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AbsLocalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
            this.context.getResources().getDimensionPixelSize(
                R.dimen.ajx);
        this.footerHelper = new ListHeaderContainer(this.context, this);
        this.footerHelper.initLayout();
        this.footerHelper.setHeaderHeight(dimensionPixelSize);
        // Added through super so the overridden addFooterView, which forwards into footerHelper,
        // is bypassed for the container itself; false keeps it from being selectable.
        super.addFooterView(this.footerHelper.getLayout(), null, false);
    }

    @Override
    public void addFooterView(View paramView) {
        this.footerHelper.addContentView(paramView);
    }

    /**
     * Both overloads behave the same: the extra data and the selectable flag are ignored, and the
     * view is placed inside the container.
     */
    @Override
    public void addFooterView(View paramView, Object paramObject, boolean paramBoolean) {
        this.footerHelper.addContentView(paramView);
    }

    @Override
    public boolean removeFooterView(View paramView) {
        return this.footerHelper.removeContentView(paramView);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.listAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void setFooterSpaceHeight(int paramInt) {
        this.footerHelper.setHeaderHeight(paramInt);
    }
}
