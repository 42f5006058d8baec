/*
 * Hands the building of each search-result row to a KSongViewBuilder, which gets the position, the
 * recycled view and the item at that position. The data list and getItem come from
 * AbstractKGAdapter. The builder is made once in the constructor and receives the fragment and the
 * same action listener passed in here.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.adapter2.KSongViewBuilder;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.entity.ItemList;
import com.zaltatro.framework.netmusic.entity.PageResponse;

public class SearchResultAdapter2 extends AbstractKGAdapter<ItemList> {

    public interface ItemActionListener {
        void onItemAction(View v, PageResponse.FeedItem item, int position);
    }

    private Context context;
    private ListView listView;
    private SearchMainFragment fragment;
    private ItemActionListener clickCallback;
    private boolean selectMode = false;

    private KSongViewBuilder itemRenderer;

    public SearchResultAdapter2(SearchMainFragment fragment, ListView listView,
            ItemActionListener clickCallback) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.listView = listView;
        this.clickCallback = clickCallback;

        // One builder serves every row for the adapter's lifetime.
        itemRenderer = new KSongViewBuilder(fragment, this.clickCallback);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem is AbstractKGAdapter's lookup into its data list, so position must lie within
        // that list.
        return renderItem(position, convertView, getItem(position));
    }

    public View renderItem(int position, View convertView, ItemList item) {

        // Whatever view the builder returns is used as the row, whether it reuses convertView or
        // makes a new one.
        return itemRenderer.getView(position, convertView, item);
    }
}
