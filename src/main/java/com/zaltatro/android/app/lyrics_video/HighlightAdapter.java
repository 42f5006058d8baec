/*
 * Shows text rows in a RecyclerView, paints the first occurrence of a keyword in each row blue,
 * and passes the clicked row's plain text to a listener. setData replaces both the keyword and the
 * rows and redraws every row. The item count is zero while no list is set.
 */
package com.zaltatro.android.app.lyrics_video;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.useraccount.utils.SongClickListener;

import java.util.List;

public class HighlightAdapter extends RecyclerView.Adapter<HighlightAdapter.HighlightViewHolder> {
    private List<CharSequence> items;
    private SongClickListener<String> clickListener;
    private String keyword;
    /**
     * White means unset here: rows keep their layout text color unless this holds some other
     * color.
     */
    private int highlightColor = Color.WHITE;

    @Override
    public HighlightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public static class HighlightViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public HighlightViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(com.tencent.talvarix.R.id.text);
        }
    }

    @Override
    public void onBindViewHolder(HighlightViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public HighlightViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new HighlightViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.zd, parent, false));
    }

    public void bindItem(HighlightViewHolder holder, int position) {
        final String text = items.get(position).toString();
        if (highlightColor != Color.WHITE) {
            holder.textView.setTextColor(highlightColor);
        }
        // Only the first match is colored. For the text "hello world" and the keyword "world",
        // start is 6 and end is 11, so the span covers exactly those five characters.
        if (items != null && position < items.size() && text.contains(keyword)) {
            int start = text.indexOf(keyword);
            int end = start + keyword.length();
            SpannableString spannable = new SpannableString(text);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#0090FF")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.textView.setText(spannable);
        } else {
            holder.textView.setText(text);
        }
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks. It receives the string without the span.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // click statistics must never block the click itself
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (clickListener != null) {
                    clickListener.onClick(text);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setClickListener(SongClickListener<String> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * keyword must be non-null before any row binds, because String.contains and indexOf throw on
     * a null argument.
     */
    public void setData(String keyword, List<CharSequence> items) {
        this.keyword = keyword;
        this.items = items;
        notifyDataSetChanged();
    }


}
