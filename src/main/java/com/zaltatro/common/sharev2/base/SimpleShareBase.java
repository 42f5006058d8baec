package com.zaltatro.common.sharev2.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.share.ui.SimpleShareItemAdapter;

import java.util.List;

/**
 * A share whose panel lists its channels in one scrolling row (SimpleShareItemAdapter) instead of
 * the grid; everything else is ShareBase's.
 */
public abstract class SimpleShareBase extends ShareBase {

    protected SimpleShareItemAdapter itemAdapter;

    @Override
    protected View createContentView() {
        RecyclerView row = new RecyclerView(activity);
        row.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        List<ShareItem> items = createShareItems();
        itemAdapter = new SimpleShareItemAdapter(activity, items, new SimpleShareItemAdapter.OnSimpleItemClickListener() {
            @Override
            public void onItemClick(int index) {
                ShareItem item = itemAdapter.getItem(index);
                if (item != null) {
                    onShareItemClick(item);
                }
            }
        });
        row.setAdapter(itemAdapter);
        return row;
    }
}
