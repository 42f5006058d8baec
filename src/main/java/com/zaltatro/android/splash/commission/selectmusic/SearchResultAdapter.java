/*
 * Shows a list of text results, coloring the first occurrence of the current keyword in each, and
 * passes the tapped string to a listener. updateResults replaces the keyword and the rows together
 * and then redraws. Each bind goes through onBoundViewHolder to SearchResultHolder.refresh and
 * then bindTitle, which sets the text, the colors and a fresh click listener.
 */
package com.zaltatro.android.splash.commission.selectmusic;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.useraccount.utils.RequestItem;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.List;

public class SearchResultAdapter extends AbstractKGRecyclerAdapter<CharSequence> {
    private String keyword;
    /**
     * -1 means no color has been set, and the title's text color is then left as it is. Opaque
     * white (0xFFFFFFFF) is also -1, so passing white leaves the color unchanged too.
     */
    private int highlightColor = -1;
    private RequestItem<String> itemClickListener;

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    /**
     * The keyword is stored before notifyDataSetChanged, so every row rebinds against the new
     * keyword.
     */
    public void updateResults(String keyword, List<CharSequence> results) {
        clearData();
        this.keyword = keyword;
        addData(results);
        notifyDataSetChanged();
    }

    public SearchResultHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.z5, parent, false);
        return new SearchResultHolder(itemView);

    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int i) {
        if (holder != null) {
            holder.refresh(getItem(i), i);
        }
    }

    public class SearchResultHolder extends KGRecyclerView.ViewHolder {
        
        TextView titleView;
        int textColor;

        @Override
        public void refresh(Object data, int position) {
            bindTitle((CharSequence) data, position);
        }
        
        public SearchResultHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(com.tencent.talvarix.R.id.text);
            // The headline color is read once per holder, so existing holders keep the color that
            // was current when they were created.
            textColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        }

        public void bindTitle(CharSequence title, int position) {
            super.refresh(title, position);
            if (title == null) {
                return;
            }
            final String text = title.toString();
            // highlightColor tints the whole title, while the matched keyword gets the headline
            // color from textColor.
            if (highlightColor != -1) {
                titleView.setTextColor(highlightColor);
            }
            // keyword must be non-null before any bind, because contains(null) throws a
            // NullPointerException. Only the first match is colored: in "love song" with the
            // keyword "song", the span covers indices 5 to 9.
            if (text.contains(keyword)) {
                int startIndex = text.indexOf(keyword);
                int endIndex = startIndex + keyword.length();
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(new ForegroundColorSpan(textColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(spannableString);
            } else {
                titleView.setText(text);
            }
            // A new listener is set on every bind and captures this row's text, so a recycled view
            // reports its current string.
            itemView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onResult(text);
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });
        }
    }

    public void setItemClickListener(RequestItem<String> listener) {
        this.itemClickListener = listener;
    }

}
