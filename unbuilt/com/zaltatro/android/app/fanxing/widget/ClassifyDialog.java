/*
 * Shows a tag and category picker in a fragment dialog: a four-column grid fed by a
 * ClassifyTagAdapter. The adapter receives three fixed sort tags and the given categories,
 * preceded by a fixed entry for all categories. Items of view type 1 span the whole row, and the
 * rest take one column each. show refreshes the adapter before displaying and then reports the
 * show to DataCollector. The tag listener and selected tag pass straight through to the adapter.
 */
package com.zaltatro.android.app.fanxing.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.fanxing.api.ClassifyItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类标签弹窗
 */
public class ClassifyDialog extends BaseFragmentDialog {

    private RecyclerView recyclerView;
    private ClassifyTagAdapter adapter;

    public ClassifyDialog(Context context, List<ClassifyItem> items) {
        super(context);
        initDialog();
        View view = LayoutInflater.from(context).inflate(R.layout.aua, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.i7p);
        adapter = new ClassifyTagAdapter(context, createCategories(items), createTags());
        recyclerView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 fills all four columns; every other type takes one, so up to four
                // fit on a row.
                return adapter.getItemViewType(position) == 1 ? 4 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        setBodyView(view);
    }

    private List<ClassifyTagAdapter.TagItem> createTags() {
        List<ClassifyTagAdapter.TagItem> tags = new ArrayList<>();
        // Fixed sort tags, each a title paired with a numeric value.
        tags.add(new ClassifyTagAdapter.TagItem("综合", 5));
        tags.add(new ClassifyTagAdapter.TagItem("热门", 7));
        tags.add(new ClassifyTagAdapter.TagItem("最新", 1));
        return tags;
    }

    private List<ClassifyItem> createCategories(List<ClassifyItem> items) {
        List<ClassifyItem> categories = new ArrayList<>();
        ClassifyItem all = new ClassifyItem();
        all.type = 0;
        all.id = 91;
        all.name = "全部";
        categories.add(all);
        // With null items the list holds only the fixed "全部" entry.
        if (items != null) {
            categories.addAll(items);
        }
        return categories;
    }

    public void showWithRefresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Calls super.show, not show, because show calls back into this method; calling this
        // method directly therefore skips the tracking.
        super.show();
    }

    public void setTagListener(ClassifyTagAdapter.TagSelectListener listener) {
        if (adapter != null) {
            adapter.setTagSelectListener(listener);
        }
    }

    public String getSelectedTag() {
        if (adapter != null) {
            return adapter.getSelectedTag();
        }
        // An empty string is returned only when there is no adapter.
        return "";
    }

    @Override
    protected View createTitleView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.aub, null);
    }


    @Override
    public void show() {
        showWithRefresh();
        try {
            // Any error from tracking is swallowed, so the dialog is shown regardless.
            DataCollector.getInstance().trackShow(this);
        } catch (Throwable e) {
        }
    }
}
