/*
 * Renders a search banner for a playlist and, in openDetail, opens its detail page. Both layouts
 * bind cover art, a title of category label plus name, and the description. The image layout also
 * shows a more icon, and the text layout adjusts the title lines afterwards. openDetail fills a
 * bundle from the item's list, user, special and count fields and starts SpecialDetailFragment.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.label.ItemTypeLabel;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class RowSpecialBannerItemView extends RowBannerItemView<SongInfo3> {
    public RowSpecialBannerItemView(Context context, SearchMainFragment searchMainFragment, SearchPageContract searchPageContract, SongInfo3 songInfo3, int index) {
        super(context, searchMainFragment, searchPageContract, songInfo3, index);
    }

    @Override
    protected void bindImageHolder(UserFollowViewHolder userFollowViewHolder) {
        bindSpecialViews(userFollowViewHolder.followText, userFollowViewHolder.nameText, userFollowViewHolder.avatarImage);
        // Only the image layout turns on moreIcon.
        userFollowViewHolder.moreIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindTextHolder(UserRankViewHolder userRankViewHolder) {
        bindSpecialViews(userRankViewHolder.followText, userRankViewHolder.nameText, userRankViewHolder.avatarImage);
        // Runs after binding, because it reads the title text that bindSpecialViews has just set.
        setTitleLines(userRankViewHolder.followText, userRankViewHolder.followText.getText().toString(), userRankViewHolder.nameText);
    }

    private void bindSpecialViews(TextView titleView, TextView descView, ImageView coverView) {
        Glide.with(getContext()).load(BannerUtils.getSubtitle(getContext(), this.item)).placeholder(BannerUtils.getBannerIconRes(this.item)).into(coverView);
        // The category label and the name are joined with no separator.
        titleView.setText(BannerUtils.getCategoryLabel(this.item) + this.item.getName());
        descView.setText(this.item.getDescription());
    }

    @Override
    protected void reportBannerClick() {
        // Falls back to the playlist name when the item name is null or empty.
        reportPlayAction(!TextUtils.isEmpty(this.item.getName()) ? this.item.getName() : this.item.getPlaylistName());
        SearchReportHelper.reportClick(this.delegate, EasyTraceKeys.BANNER_CLICK, getBannerClickDescStr(), this.fragment.searchText, this.fragment.getSearchKeyword(), getBannerFromSearchTab());
    }

    @Override
    protected void openDetail() {
        Bundle bundle = new Bundle();
        // The detail page gets the playlist name as both title_key and playlist_name, plus fixed
        // values of 19 for activity_index_key, 3 for source_type and 2 for list_type.
        bundle.putInt("activity_index_key", 19);
        bundle.putString("title_key", this.item.getPlaylistName());
        bundle.putInt("list_id", this.item.getListId());
        bundle.putString("playlist_name", this.item.getPlaylistName());
        bundle.putInt("source_type", 3);
        bundle.putLong("list_user_id", this.item.getListUserId());
        bundle.putInt("specialid", this.item.getSpecialId());
        bundle.putInt("list_type", 2);
        bundle.putInt("play_count", this.item.getPlayCount());
        // collect_count is filled from the item's rating.
        bundle.putInt("collect_count", this.item.getRating());
        bundle.putString("global_collection_id", this.item.getGlobalCollectionId());
        bundle.putString("extra_image_url", this.item.getExtraImageUrl());
        // The identifier goes into the search fragment's own arguments as the search source
        // followed by the item name.
        this.fragment.getArguments().putString("key_custom_identifier", getSearchSource() + this.item.getName());
        // isCacheLoaded is true only around the startFragment call and is reset right after it,
        // while scrollY is set to 1001 and left at that value.
        this.fragment.isCacheLoaded = true;
        this.fragment.scrollY = 1001;
        this.fragment.startFragment(SpecialDetailFragment.class, bundle);
        this.fragment.isCacheLoaded = false;
    }

    @Override
    public String getBannerClickDescStr() {
        // Click and exposure text share one format: type label, colon, sanitized name.
        return ItemTypeLabel.describe(this.item) + ":" + sanitizeDesc(this.item.getName());
    }

    @Override
    public String getBannerExposeDescStr() {
        return ItemTypeLabel.describe(this.item) + ":" + sanitizeDesc(this.item.getName());
    }
}
