/*
 * Builds or rebinds the row for a K-song search result, choosing between a single-song card and a
 * multi-song layout by how many items the ItemList holds. getView inflates the layout once, caches
 * its child views in a KSongViewHolder stored as the view's tag, and rebinds those cached views on
 * every call. A click on the single card is reported to DataCollector and then forwarded to the
 * ItemActionListener given at construction. With several items, the list and listener are handed
 * to AllSearchKSongLayout instead.
 */
package com.zaltatro.android.netmusic.search.adapter2;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter2;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.search.widget.AllSearchKSongLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.netmusic.entity.ItemList;
import com.zaltatro.framework.netmusic.entity.PageResponse;

public class KSongViewBuilder {
    private DelegateFragment fragment;
    private SearchResultAdapter2.ItemActionListener listener;

    public KSongViewBuilder(DelegateFragment fragment, SearchResultAdapter2.ItemActionListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * The position argument is not read. The listener is always called with 0, because the
     * single-card branch only ever shows items.get(0). Returns the same view that was passed in
     * when one is given, so callers can recycle rows.
     */
    public View getView(final int position, View convertView, ItemList itemList) {
        KSongViewHolder holder;

        // A fresh row is inflated and its child views are looked up only once. A recycled row gets
        // its holder back from the tag set here, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.cbw, null);
            holder = new KSongViewHolder();

            holder.container = convertView.findViewById(R.id.ltb);
            holder.songLayout = (AllSearchKSongLayout) convertView.findViewById(R.id.ltc);

            holder.cover = (ImageView) convertView.findViewById(R.id.dj_);
            holder.subtitle = (TextView) convertView.findViewById(R.id.gbt);
            holder.songName = (TextView) convertView.findViewById(com.zaltatro.common.R.id.tv_song_name);
            holder.duration = (TextView) convertView.findViewById(R.id.ept);

            convertView.setTag(holder);
        } else {
            holder = (KSongViewHolder)convertView.getTag();
        }

        // Exactly one item shows the card and hides the multi-song layout. Zero or several items
        // take the else branch, so an empty list reaches setKSongList with no items. Both branches
        // set both visibilities because a recycled row may still hold the other state.
        if (itemList.getItems().size() == 1) {
            holder.container.setVisibility(View.VISIBLE);
            holder.songLayout.setVisibility(View.GONE);
            final PageResponse.FeedItem feedItem = itemList.getItems().get(0);

            String songName = feedItem.getSongName().toString();
            String singerName = feedItem.getSingerName().toString();

            holder.subtitle.setText(Html.fromHtml(CountFormatter.recolorText(singerName, feedItem.getHighlightColor())));
            holder.songName.setText(Html.fromHtml(CountFormatter.recolorText(songName, feedItem.getHighlightColor())));
            // A listen count of 0 or below hides the count view. This keeps a recycled row from
            // showing the previous song's number.
            if(feedItem.getListenCount() > 0L) {
                holder.duration.setText(CountFormatter.formatCount(feedItem.getListenCount()));
                holder.duration.setVisibility(View.VISIBLE);
            } else {
                holder.duration.setVisibility(View.GONE);
            }

            //cover
            Glide.with(fragment).load(feedItem.getCoverUrl()).placeholder(R.drawable.e39).into(holder.cover);

            // convertView is reassigned above, so it is not effectively final. This final copy
            // lets the anonymous listener pass the row view to onItemAction.
            final View rootView = convertView;
            holder.container.setOnClickListener(new View.OnClickListener() {
                // Holds the real click action. onClick runs the tracking first and then calls
                // this, so the listener still fires if tracking throws.
                public void handleClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(rootView, feedItem, 0);
                    }
                }

                @Override
                public void onClick(View v) {
                    // click tracking must never break the click itself
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable e) {}
                    handleClick(v);
                }
            });
        } else {
            holder.container.setVisibility(View.GONE);
            holder.songLayout.setVisibility(View.VISIBLE);
            holder.songLayout.setOnKSongItemClickListener(listener);
            holder.songLayout.setKSongList(itemList.getItems());
        }

        return convertView;
    }

    private static class KSongViewHolder {
        View container;

        AllSearchKSongLayout songLayout;

        ImageView cover;
        TextView subtitle;
        TextView songName;
        TextView duration;
    }
}
