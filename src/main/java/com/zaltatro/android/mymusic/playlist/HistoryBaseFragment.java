/*
 * Base class for history list pages. Subclasses supply the title, page type, list view and refresh
 * action. The base manages the empty view and builds a footer that holds a hidden count label and
 * a button with a rounded border. initFooterView attaches that footer below a ListView or
 * KGRecyclerView, so the subclass's getListView must already return the list. The border is built
 * from the current skin color and rebuilt on every skin change.
 */
package com.zaltatro.android.mymusic.playlist;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.netmusic.bills.singer.main.widget.KGTransLinearLayout;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtils;

public abstract class HistoryBaseFragment extends com.zaltatro.android.common.delegate.DelegateFragment {
    /**
     * footerView and emptyView stay null until initFooterView or setEmptyVisibility runs.
     */
    protected View emptyView, footerView;
    protected KGTransLinearLayout footerButton;
    protected TextView countView;
    protected LinearLayout footerWrapper;

    public abstract String getHistoryTitle();

    public abstract int getPageType();

    public abstract View getListView();

    public abstract void onRefresh();

    /**
     * Default hooks do nothing. Subclasses override them to react to count changes or view
     * readiness.
     */
    public void onItemCountChanged(int count) {}

    public void onViewReady() {}

    public void setEmptyVisibility(int visibility) {
        // The empty view is looked up lazily and cached once found. If the lookup returns null, it
        // is tried again on the next call.
        if (emptyView == null) {
            emptyView = findViewById(com.zaltatro.android.remix.R.id.asa);
        }
        if (emptyView != null) {
            emptyView.setVisibility(visibility);
        }
        // Showing the empty view also hides the location view, when a location delegate exists.
        // Hiding the empty view leaves the location view alone.
        if (visibility == View.VISIBLE && getLocationViewDeleagate() != null) {
            getLocationViewDeleagate().hideLocationView();
        }
    }

    public void initFooterView() {
        // Inflated with no parent. The wrapper built below sets the layout params that fit each
        // list type.
        footerView = LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.aey, null);
        footerView.setEnabled(false);
        countView = (TextView) footerView.findViewById(com.zaltatro.android.remix.R.id.a7k);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        // The count label starts hidden, and its text size is fixed at 12dp.
        countView.setVisibility(View.GONE);
        footerButton = (KGTransLinearLayout) footerView.findViewById(com.zaltatro.android.remix.R.id.h7q);
        footerButton.setNormalAlpha(0.6f);
        footerButton.setPressedAlpha(0.3f);
        // Needs footerButton to be assigned first, or updateFooterBackground does nothing.
        updateFooterBackground();

        footerButton.setOnClickListener(new HistoryBaseFragment$1(this));
        View  view = getListView();
        // With no list view the footer is built but never attached, and footerWrapper stays null.
        if (view == null) {
            return;
        }
        footerWrapper = new LinearLayout(getContext());
        // ListView footers need AbsListView.LayoutParams. Passing false to addFooterView makes the
        // footer row non-selectable.
        if (view instanceof ListView) {
            footerWrapper.setOrientation(LinearLayout.VERTICAL);
            footerWrapper.setLayoutParams(new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT,
                    android.widget.AbsListView.LayoutParams.WRAP_CONTENT));
            footerWrapper.setGravity(Gravity.CENTER_VERTICAL);
            footerWrapper.addView(footerView);
            ((ListView) (view)).addFooterView(footerWrapper,null,false);
        } else if (view instanceof com.zaltatro.common.widget.recyclerview.KGRecyclerView) {
            footerWrapper.setOrientation(LinearLayout.VERTICAL);
            footerWrapper.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
            footerWrapper.setGravity(Gravity.CENTER_VERTICAL);
            footerWrapper.addView(footerView);
            ((com.zaltatro.common.widget.recyclerview.KGRecyclerView) (view)).addFooterView(footerWrapper);
        }
    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Rebuilds the border so its stroke takes the new skin's BASIC_WIDGET color.
        updateFooterBackground();
    }

    protected void updateFooterBackground() {
        if (footerButton != null) {
            footerButton.setBackgroundDrawable(createFooterBackground());
        }
    }

    /**
     * Builds a new GradientDrawable on each call. Its stroke is DisplayUtils.c(1.0f) wide in the
     * skin's BASIC_WIDGET color at alpha 0.5, and its corner radius is DisplayUtils.c(17.0f).
     */
    private Drawable createFooterBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(DisplayUtils.c(1.0f), SkinColorUtils
                .withAlpha(SkinManager2.getInstance()
                        .getColor(SkinColorType.BASIC_WIDGET), 0.5f));
        drawable.setCornerRadius(DisplayUtils.c(17.0f));
        return drawable;
    }
}
