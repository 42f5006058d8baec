package com.zaltatro.android.netmusic.delegate;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.app.tabting.TabListView;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailSubFragment;
import com.zaltatro.android.remix.R;

/**
 * The list of one tab of the singer page and the states around it: it puts a list, a loading
 * view, an empty text and a retry text into the tab's page and shows one of them at a time.
 */
public class SingerDetailListAdapter {
    private final TabListView listView;
    private final View loadingView;
    private final TextView emptyView;
    private final TextView refreshView;

    public SingerDetailListAdapter(SingerDetailSubFragment fragment) {
        Context context = fragment.getContext();
        FrameLayout frame = new FrameLayout(context);
        listView = new TabListView(context);
        frame.addView(listView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        frame.addView(loadingView, centered());
        emptyView = new TextView(context);
        emptyView.setText(R.string.netmusic_singer_tab_empty);
        frame.addView(emptyView, centered());
        refreshView = new TextView(context);
        refreshView.setText(R.string.netmusic_singer_tab_retry);
        frame.addView(refreshView, centered());
        View root = fragment.getView();
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(frame, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        showLoading();
    }

    private static FrameLayout.LayoutParams centered() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    public ListView getListView() {
        return listView;
    }

    /** The retry text shown after a failed first page; the tab sets what a tap on it does. */
    public View getRefreshView() {
        return refreshView;
    }

    public void post(Runnable runnable) {
        listView.post(runnable);
    }

    public void showContent() {
        show(listView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showError() {
        show(refreshView);
    }

    private void show(View shown) {
        listView.setVisibility(shown == listView ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(shown == loadingView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(shown == emptyView ? View.VISIBLE : View.GONE);
        refreshView.setVisibility(shown == refreshView ? View.VISIBLE : View.GONE);
    }
}
