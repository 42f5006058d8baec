/*
 * Concatenates three list adapters into one ListView adapter: a playlist header, a tag body and a
 * comment footer. Positions are routed in that order, and each child sees its own local index.
 * View types are offset so that each child keeps a separate range. The body and footer adapters
 * are given callbacks that turn their change notifications into a notification of this merged
 * adapter. Nothing is shown while the header is empty.
 */
package com.zaltatro.android.netmusic.bills.special.superior.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.utils.AppUtils;

public class MergeAdapter extends BaseAdapter {
    private Context context;
    private SpecialListAdapter headerAdapter;
    private SpecialTagAdapter bodyAdapter;
    private SpecialCommentAdapter footerAdapter;

    public MergeAdapter(Context context, SpecialListAdapter headerAdapter, SpecialTagAdapter bodyAdapter,
                        SpecialCommentAdapter footerAdapter) {
        AppUtils.checkNotNull(headerAdapter);
        AppUtils.checkNotNull(bodyAdapter);
        AppUtils.checkNotNull(footerAdapter);

        this.headerAdapter = headerAdapter;
        this.bodyAdapter = bodyAdapter;
        this.footerAdapter = footerAdapter;
        this.context = context;

        // The callback refreshes the merged adapter and returns true, which asks the body adapter
        // to skip its own notification. The ListView observes only this adapter.
        bodyAdapter.setNotifyFilter(new SpecialTagAdapter.NotifyFilter() {
            @Override
            public boolean shouldSkipNotify() {
                notifyDataSetChanged();
                return true;
            }
        });

        // SpecialCommentAdapter skips its own BaseAdapter notification whenever this guard returns
        // true, so every footer change reaches the list through the merged adapter.
        footerAdapter.setNotifyGuard(new SpecialCommentAdapter.NotifyGuard() {
            @Override
            public boolean shouldSkipNotify() {
                notifyDataSetChanged();
                return true;
            }
        });

    }

    @Override
    public int getCount() {
        if (headerAdapter.getCount() == 0) { // headerAdapter没有内容时，不展示下面的列表
            return 0;
        }
        // Example: header 3, body 4 and footer 2 give 9 rows.
        return headerAdapter.getCount() + bodyAdapter.getCount() + getFooterCount();
    }

    private int getFooterCount() {
        return footerAdapter.getCount();
    }

    private int getBodyCount() {
        return bodyAdapter.getCount();
    }

    private int getHeaderCount() {
        return headerAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        // With header 3 and body 4, position 5 maps to body index 2 and position 8 maps to footer
        // index 1.
        if (position < getHeaderCount()) {
            return headerAdapter.getItem(position);
        }
        if (position >= getHeaderCount() && position < (getHeaderCount() + getBodyCount())) {
            return bodyAdapter.getItem(position - headerAdapter.getCount());
        }
        return footerAdapter.getItem(position - getHeaderCount() - getBodyCount());
    }

    @Override
    public long getItemId(int position) {
        if (position < getHeaderCount()) {
            return headerAdapter.getItemId(position);
        }
        if (position >= getHeaderCount() && position < (getHeaderCount() + getBodyCount())) {
            return bodyAdapter.getItemId(position - getHeaderCount());
        }

        return footerAdapter.getItemId(position - getHeaderCount() - getBodyCount());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < getHeaderCount()) {
            return headerAdapter.getView(position, convertView, parent);
        }
        if (position >= getHeaderCount() && position < (getHeaderCount() + getBodyCount())) {
            return bodyAdapter.getView(position - getHeaderCount(), convertView, parent);
        }

        return footerAdapter.getView(position - getHeaderCount() - getBodyCount(), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // The child type counts are summed, so the type ranges of the three children do not
        // overlap.
        return getHeaderViewTypeCount() + getBodyViewTypeCount() + getFooterViewTypeCount();
    }

    private int getHeaderViewTypeCount() {
        return headerAdapter.getViewTypeCount();
    }

    private int getBodyViewTypeCount() {
        return bodyAdapter.getViewTypeCount();
    }

    private int getFooterViewTypeCount() {
        return footerAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: the header has 2 types and the body has 3. Body type 1 becomes 3, and footer
        // type 0 becomes 5.
        if (position < headerAdapter.getCount()) {
            return headerAdapter.getItemViewType(position);
        }
        if (position >= getHeaderCount() && position < (getHeaderCount() + getBodyCount())) {
            return getHeaderViewTypeCount() + bodyAdapter.getItemViewType(position - getHeaderCount());
        }

        return getHeaderViewTypeCount() + getBodyViewTypeCount() +
                footerAdapter.getItemViewType(position - getHeaderCount() - getBodyCount());
    }

    /**
     * Every refresh first pushes the current network state into the header adapter, including
     * refreshes forwarded from the body and footer.
     */
    @Override
    public void notifyDataSetChanged() {
        if (headerAdapter != null) {
            headerAdapter.setNetworkAvailable(NetworkChecker.getNetworkState());
        }
        super.notifyDataSetChanged();
    }
}
