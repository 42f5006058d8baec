package com.zaltatro.fanxing.widget.ptr;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.fanxing.widget.ptr.custom.AdFrameLoadingLayout;
import com.zaltatro.fanxing.widget.ptr.extra.FxPullToRefreshBase;

/**
 * The live home's pull-to-refresh list: a ListView under a header that carries an activity's
 * banner ({@link AdFrameLoadingLayout}). The header's text follows the pull: pull to refresh,
 * release to refresh, refreshing; pulled on to the banner it shows the banner's tips.
 */
public class AdPullToRefreshListView extends FxPullToRefreshBase<ListView> {

    private AbsListView.OnScrollListener scrollListener;

    public AdPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createHeaderLayout(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.fx_ad_ptr_header, this, false);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        // The list's scroll events go through this view to the listener that the page sets later.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        return listView;
    }

    /** The list is at its top: no row above the first, which sits at the list's top edge. */
    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    /** The header with the activity's banner. */
    public AdFrameLoadingLayout getAdHeaderLayout() {
        return (AdFrameLoadingLayout) getHeaderLayout();
    }

    /** The page's listener: it hears the list's scrolling from then on. */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    private void showHeaderText(CharSequence text) {
        TextView textView = (TextView) getHeaderLayout().findViewById(R.id.avj);
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    protected void onReset() {
        showHeaderText(getContext().getString(R.string.fx_ptr_pull_to_refresh));
    }

    @Override
    protected void onPullToRefresh() {
        showHeaderText(getContext().getString(R.string.fx_ptr_pull_to_refresh));
    }

    @Override
    protected void onReleaseToRefresh() {
        showHeaderText(getContext().getString(R.string.fx_ptr_release_to_refresh));
    }

    @Override
    protected void onRefreshing(boolean pullToEnd) {
        showHeaderText(getContext().getString(R.string.fx_ptr_refreshing));
    }

    @Override
    protected void onPullToEnd() {
        String tips = getAdHeaderLayout().getPullToEndTips();
        showHeaderText(TextUtils.isEmpty(tips) ? getContext().getString(R.string.fx_ptr_release_to_refresh) : tips);
    }

    @Override
    protected void onReleaseToEnd() {
        String tips = getAdHeaderLayout().getReleaseToEndTips();
        showHeaderText(TextUtils.isEmpty(tips) ? getContext().getString(R.string.fx_ptr_release_to_refresh) : tips);
    }
}
