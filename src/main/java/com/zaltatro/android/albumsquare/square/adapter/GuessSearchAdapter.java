/*
 * Lists suggested search keywords, and each row shows the keyword text and an icon that appears
 * only for key type 1. Items come from setItems, and row taps report the row's current position
 * and its keyword to an optional ConversationClickListener.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.square.content.inter.ConversationClickListener;
import com.zaltatro.android.albumsquare.square.entity.AlbumGuessYouWantSearchEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

import java.util.List;

public class GuessSearchAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference as given; null counts as an empty list.
     */
    private List<AlbumGuessYouWantSearchEntity.DataBean> items;
    private ConversationClickListener<String> keywordClickListener;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always builds its holder through createHolder.
        bindHolder((GuessSearchViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @SuppressWarnings("WeakerAccess")
    public GuessSearchViewHolder createHolder(final ViewGroup parent, int viewType) {
        return new GuessSearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cf, parent, false));
    }

    @SuppressWarnings("WeakerAccess")
    public void bindHolder(GuessSearchViewHolder holder, int position) {
        final AlbumGuessYouWantSearchEntity.DataBean item = items.get(position);
        holder.bind(item);
    }

    /**
     * Stores the list only; the caller must notify the adapter for the rows to update.
     */
    public void setItems(List<AlbumGuessYouWantSearchEntity.DataBean> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setKeywordClickListener(ConversationClickListener<String> conversationClickListener) {
        this.keywordClickListener = conversationClickListener;
    }

    public class GuessSearchViewHolder extends RecyclerView.ViewHolder {

        private TextView keywordText;
        private ImageView typeIcon;


        public GuessSearchViewHolder(View itemView) {
            super(itemView);
            keywordText = itemView.findViewById(R.id.ewi);
            typeIcon = itemView.findViewById(R.id.ewj);
        }

        /**
         * The click listener is rebuilt on every bind so it captures the bound item. The position
         * is read at tap time, while the keyword comes from that captured item.
         */
        public void bind(final AlbumGuessYouWantSearchEntity.DataBean item) {
            keywordText.setText(item.getKeyword());
            typeIcon.setVisibility(item.getKey_type() == 1 ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    if (keywordClickListener != null) {
                        keywordClickListener.onItemClick(getAdapterPosition(), item.getKeyword());
                    }
                }
            });

        }

    }
}
