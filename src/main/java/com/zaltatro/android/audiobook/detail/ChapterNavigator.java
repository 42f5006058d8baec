package com.zaltatro.android.audiobook.detail;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.audiobook.contract.AlbumContract;
import com.zaltatro.android.audiobook.contract.ViewContract;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.entity.OpusPageInfo;
import com.zaltatro.android.common.delegate.DelegateFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The page selector of an album's chapter list: it holds the pages the presenter built (see
 * {@code OpusPager.buildPages}), knows the chapter at the top of the list and can be expanded to
 * pick a page. The page tells it through {@link Callback} where to scroll and when it shows.
 */
public class ChapterNavigator implements ViewContract.ListCallback {

    public interface Callback {
        /** The view the list scrolls to when a page is picked. */
        View getScrollTarget();

        /** A page was picked, or the current chapter moved into another page. */
        void onPageInfo(OpusPageInfo pageInfo);

        /** The selector was expanded (true) or collapsed; view is the scroll target. */
        void onHighlight(boolean expanded, View view);
    }

    private final DelegateFragment fragment;
    private final Callback callback;
    private final List<OpusPageInfo> pages = new ArrayList<>();
    private AlbumContract.SongListView presenter;
    private View root;
    private boolean expanded;
    private boolean loading;
    private KGLongAudio currentItem;

    public ChapterNavigator(DelegateFragment fragment, Callback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public void setPresenter(AlbumContract.SongListView presenter) {
        this.presenter = presenter;
    }

    public void bindView(View view, Bundle savedInstanceState) {
        this.root = view;
    }

    @Override
    public void showList(List<OpusPageInfo> list) {
        pages.clear();
        if (list != null) {
            pages.addAll(list);
        }
        loading = false;
    }

    @Override
    public void updateList(List<OpusPageInfo> list) {
        showList(list);
    }

    @Override
    public void onResume2() {
        loading = false;
    }

    @Override
    public void showContent() {
        loading = false;
    }

    @Override
    public void showLoading() {
        loading = true;
    }

    public boolean isLoading() {
        return loading;
    }

    public List<OpusPageInfo> getPages() {
        return pages;
    }

    /** The chapter now at the top of the list (null when the list is empty). */
    public void setCurrentItem(KGLongAudio item) {
        this.currentItem = item;
    }

    public KGLongAudio getCurrentItem() {
        return currentItem;
    }

    /** Picks a page: the page hears of it and the list goes to its scroll target. */
    public void selectPage(OpusPageInfo page) {
        if (page == null || callback == null) {
            return;
        }
        callback.onPageInfo(page);
        setExpanded(false);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        if (callback != null) {
            callback.onHighlight(expanded, callback.getScrollTarget());
        }
    }
}
