/*
 * Shows a list of title strings, one row each, in the dwx text view of the b0f layout. getView
 * reuses a row when its tag is a TitleViewHolder and otherwise inflates a new one. A null title is
 * shown as empty text and logged when debug logging is on.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGAdapter;

/**
 * 搜索推荐标题列表适配器
 */
public class SearchRecAdapter extends AbstractKGAdapter<String> {
    
    private Context context;
    private LayoutInflater inflater;

    public SearchRecAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        TitleViewHolder holder = null;
        // A recycled view whose tag is anything else is not reused; a fresh row is inflated
        // instead.
        if (view != null && view.getTag() instanceof TitleViewHolder) {
            holder = (TitleViewHolder) view.getTag();
        }

        if (holder == null) {
            view = inflater.inflate(R.layout.b0f, container, false);
            holder = new TitleViewHolder(view);
        }

        String title = getItem(position);
        if (title == null) {
            if (DebugLog.enabled) {
                DebugLog.d("KGDEV", "SearchRecAdapter got null rec title");
            }

            // Setting an empty string, rather than skipping setText, replaces text left over from
            // a recycled row.
            title = "";
        }

        holder.titleView.setText(title);
        return view;
    }

    private class TitleViewHolder {
        public TextView titleView;

        public TitleViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.dwx);
            // The holder stores itself as the row's tag, which getView checks to decide whether
            // the row can be reused.
            view.setTag(this);
        }
    }
    
}
