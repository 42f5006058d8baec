package com.zaltatro.android.aiRead;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.aiRead.playbar.PlayBarHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * A screen of the long-audio part that the playing bar overlaps at the bottom: its list gets room below its last
 * row so that the row can scroll out from under the bar, and the screen hears its list scroll.
 */
public class BaseLongAudioBarFragment extends DelegateFragment {
    private View barFooter;

    /** The screen has a title bar (built by initDelegates). */
    protected void initNavigationBar() {
        enableTitleDelegate();
    }

    protected int getPlayBarHeight() {
        return getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_playing_bar_height);
    }

    /** Pads the list at the bottom by the bar's height; the padding scrolls with the rows. */
    public void enablePlayListenPartBarDelegate(View list) {
        PlayBarHelper.attach(this, list);
    }

    /** Adds, once, an empty footer of the bar's height below the list's rows. */
    public void ensurePlayListenPartBarFooter(ListView list) {
        if (list == null || barFooter != null) {
            return;
        }
        barFooter = new View(list.getContext());
        barFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getPlayBarHeight()));
        list.addFooterView(barFooter, null, false);
    }

    /**
     * Sets the list's scroll listener: the given one (an AbsListView or a RecyclerView listener, or null for none).
     */
    public void setOnScrollListener(final Object listener, View list) {
        if (list instanceof AbsListView) {
            ((AbsListView) list).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (listener instanceof AbsListView.OnScrollListener) {
                        ((AbsListView.OnScrollListener) listener).onScrollStateChanged(view, scrollState);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (listener instanceof AbsListView.OnScrollListener) {
                        ((AbsListView.OnScrollListener) listener).onScroll(view, firstVisibleItem, visibleItemCount,
                                totalItemCount);
                    }
                }
            });
        } else if (list instanceof RecyclerView) {
            ((RecyclerView) list).setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (listener instanceof RecyclerView.OnScrollListener) {
                        ((RecyclerView.OnScrollListener) listener).onScrollStateChanged(recyclerView, newState);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (listener instanceof RecyclerView.OnScrollListener) {
                        ((RecyclerView.OnScrollListener) listener).onScrolled(recyclerView, dx, dy);
                    }
                }
            });
        }
    }
}
