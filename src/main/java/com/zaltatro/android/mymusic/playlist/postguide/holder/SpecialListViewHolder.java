/*
 * Shows a post-guide card with a horizontal list of playlists from an ExcellentPlaylistItem, each
 * row a square cover with its name, plus a header action that opens the playlist discovery page.
 * bindData and bindItem both go to bindSpecialList, which gives the item's playlists to
 * SpecialAdapter. Each SpecialItemViewHolder stores its CollectionSummary in the view tag and
 * writes its adapter position into count. Scroll callbacks call reportVisibleItems, which uses
 * reportedIds so that each fully visible playlist id and its position are reported once per
 * holder. Tapping a row opens the playlist detail page and logs the pick with a one-based
 * position.
 */
package com.zaltatro.android.mymusic.playlist.postguide.holder;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.postguide.helper.PostGuideStatistics;
import com.zaltatro.android.mymusic.playlist.postguide.entity.ExcellentPlaylistItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.PostGuideItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.CollectionSummary;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.discovery.special.master.fragment.DiscoverySpecialFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.glide.ImageOverlayTransform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 优秀歌单
 */
public class SpecialListViewHolder extends PostGuideViewHolder {
    private LinearLayoutManager layoutManager;
    private SpecialAdapter adapter;

    /**
     * Set by the first onScrolled call that finds playlists, so that path triggers at most one
     * report; later reports come only when scrolling settles to idle.
     */
    private boolean hasReported = false;

    @Override
    public void bindData(Object obj, int pos) {
        ExcellentPlaylistItem item = (ExcellentPlaylistItem) obj;
        bindSpecialList(item, pos);
    }

    @Override
    public void bindItem(PostGuideItem item, int pos) {
        ExcellentPlaylistItem playlistItem = (ExcellentPlaylistItem) item;
        bindSpecialList(playlistItem, pos);
    }

    public SpecialListViewHolder(View itemView, DelegateFragment fragment, String sourceTag) {
        super(itemView, fragment, sourceTag);

        // Shows the header action, whose click is handled in onActionClick.
        setActionVisible(true);

        initViews();
    }

    private void initViews() {
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        adapter = new SpecialAdapter();
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Left padding is itemSpacing and right padding is startMargin; the first row adds
        // endMargin of its own in bindSpecial.
        recyclerView.setPadding(itemSpacing, 0, startMargin, 0);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Waits until playlists are bound and non-empty, because reportVisibleItems
                // indexes into them.
                if (!hasReported && mItem != null && ((ExcellentPlaylistItem) mItem).playlists != null
                        && ((ExcellentPlaylistItem) mItem).playlists.size() > 0) {
                    hasReported = true;
                    reportVisibleItems();
                }
            }
        });
    }

    /**
     * Runs the base size computation, then copies width into height so covers are square; for
     * example, an itemWidth of 300px gives a 300x300 cover.
     */
    @Override
    protected void computeItemSize() {
        super.computeItemSize();
        // 横向为正方形
        itemHeight = itemWidth;
    }

    public void bindSpecialList(ExcellentPlaylistItem item, int pos) {
        // The code below reads this.mItem rather than the parameter, so the base bind must run
        // first.
        super.bindItem(item, pos);

        // A null item still reaches the base bind, then leaves the title and list as they were.
        if (item == null) {
            return;
        }

        setSubtitleVisible(false);

        titleView.setText(((ExcellentPlaylistItem) this.mItem).getTitle());

        if (adapter != null) {
            // bindSpecial later writes each row's position into the CollectionSummary objects the
            // adapter hands out, which reportVisibleItems and the click listener read back.
            adapter.setItems(((ExcellentPlaylistItem) this.mItem).playlists);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActionClick(View view) {
        super.onActionClick(view);

        // Writes the identifier into the host fragment's arguments before starting the next page.
        // The discovery page itself is started with null arguments.
        fragment.getArguments().putString("key_custom_identifier", PostGuideStatistics.getFromTitle(sourceTag));
        fragment.startFragment(DiscoverySpecialFragment.class, null);

        PostGuideStatistics.trackPostStep(fragment, sourceTag, "优秀歌单模范生", "查看更多");
    }

    /**
     * 优秀歌单
     */
    private class SpecialAdapter extends PostGuideAdapter {
        @Override
        public void bindItemView(RecyclerView.ViewHolder holder, int pos) {
            bindSpecialHolder((SpecialItemViewHolder) holder, pos);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return createSpecialHolder(parent, viewType);
        }

        public SpecialItemViewHolder createSpecialHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.b3h, parent, false);
            return new SpecialItemViewHolder(view);
        }

        public void bindSpecialHolder(SpecialItemViewHolder holder, int pos) {
            if (holder != null) {
                // The cast holds because setItems only receives the playlists list of
                // CollectionSummary in this file.
                CollectionSummary item = (CollectionSummary) getItem(pos);
                holder.bindSpecial(item, pos);
            }
        }
    }

    /**
     * Ids already reported. This set is never cleared in this class, so an id is reported at most
     * once per holder, even across rebinds.
     */
    private HashSet<String> reportedIds = new HashSet<String>();

    // 上报完全可见且尚未上报过的歌单
    private void reportVisibleItems() {
        // Uses only completely visible positions, so rows clipped at the edges wait for a later
        // pass. NO_POSITION, or first greater than last, means nothing is fully visible and
        // nothing is reported.
        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

        if (firstVisibleItem != RecyclerView.NO_POSITION && firstVisibleItem <= lastVisibleItem) {
            List<CollectionSummary> specials = ((ExcellentPlaylistItem) mItem).playlists;

            List<CollectionSummary> visibleItems = new ArrayList<>();
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                CollectionSummary special = specials.get(i);
                // Playlists with an empty id are skipped and are never marked as reported.
                if (TextUtils.isEmpty(special.collectionId)) {
                    continue;
                }

                if (!reportedIds.contains(special.collectionId)) {
                    reportedIds.add(special.collectionId);
                    visibleItems.add(special);
                }
            }

            // Builds id:count pairs joined by semicolons, where count is the adapter position set
            // in bindSpecial. For example, ids a at position 1 and b at position 2 give a:1;b:2.
            // Nothing is sent when every visible id was already reported.
            if (visibleItems.size() > 0) {
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < visibleItems.size(); i++) {
                    CollectionSummary visibleItem = visibleItems.get(i);
                    ids.append(visibleItem.collectionId).append(":").append(visibleItem.count);
                    if (i < visibleItems.size() - 1) {
                        ids.append(";");
                    }
                }

                PostGuideStatistics.trackPostFinish(fragment, sourceTag, ids.toString());
            }
        }
    }

    private final class SpecialItemViewHolder extends RecyclerView.ViewHolder {
        private KGCornerImageView cover;
        private TextView title;

        /**
         * Views are looked up and the click listener attached once, so bindSpecial only updates
         * sizes, padding, image and text.
         */
        public SpecialItemViewHolder(View itemView) {
            super(itemView);

            cover = (KGCornerImageView) findView(itemView, R.id.eku);
            title = (TextView) findView(itemView, R.id.ern);

            itemView.setOnClickListener(itemClickListener);
        }

        private void bindSpecial(CollectionSummary item, int pos) {
            if (item == null) {
                return;
            }

            // 记录位置，用于统计
            item.count = pos;

            // The whole summary goes into the tag so the click listener can read the id, the owner
            // id and the position.
            itemView.setTag(item);

            // The cover takes the square size from computeItemSize and the title matches the cover
            // width. The casts assume both views sit in a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cover.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            cover.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) title.getLayoutParams();
            params2.width = itemWidth;
            title.setLayoutParams(params2);

            // Only the first row gets left padding of endMargin. Other rows are reset to zero
            // because row views are recycled between positions.
            if (pos == 0) {
                itemView.setPadding(endMargin, 0, 0, 0);
            } else {
                itemView.setPadding(0, 0, 0, 0);
            }

            // A null or empty URL skips resizing and is passed to Glide unchanged.
            String coverUrl = item.cover;
            if (!TextUtils.isEmpty(coverUrl)) {
                coverUrl = DisplayUtils.getSizedImageUrl(context, coverUrl, 1, false);
            }

            // The transforms run in array order: the image is centre-cropped first, then the
            // overlay is drawn on it.
            ImageOverlayTransform overlayTransform = new ImageOverlayTransform(context)
                    .setOverlay(0.36f, Color.parseColor("#80000000"), 0);
            com.bumptech.glide.Glide.with(fragment)
                    .load(coverUrl)
                    .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                    .error(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                    .bitmapTransform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), overlayTransform})
                    .into(cover);
            if (TextUtils.isEmpty(item.collectionName)) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(item.collectionName);
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void viewOnClick(View view) {
            // Returns without a fragment, because both navigation and statistics need it.
            if (fragment == null) {
                return;
            }

            Object tag = view.getTag();
            if (tag instanceof CollectionSummary) {
                if (!MusicStoreUtils.checkNetwork(fragment.getContext())) {
                    return;
                }

                CollectionSummary special = (CollectionSummary) tag;
                // Detail-page arguments carry the playlist id and owner id from the tagged
                // summary; the numeric source and list type values are passed through as they
                // stand.
                Bundle bundle = new Bundle();
                bundle.putString("global_collection_id", special.collectionId);
                bundle.putInt("source_type", 3);
                bundle.putInt("list_type", 2);
                bundle.putLong("list_user_id", special.userId);
                bundle.putBoolean("flag_new_instance", true);

                // Set on the host fragment's arguments before the detail page starts, as in
                // onActionClick.
                fragment.getArguments().putString("key_custom_identifier", PostGuideStatistics.getFromTitle(sourceTag));
                fragment.startFragment(SpecialDetailFragment.class, bundle);

                // pos+1，用户统计位置从1开始
                PostGuideStatistics.trackExcellentPlaylistPick(fragment, sourceTag, special.collectionId, special.count + 1);
            }
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable e) {
            }
            viewOnClick(view);
        }
    };
}
