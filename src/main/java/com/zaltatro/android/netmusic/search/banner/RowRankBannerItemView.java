/*
 * Renders a search banner for a ranking list and, in openDetail, opens that list's song page. Both
 * layouts share bindRankViews for cover art, title and description. The image layout also shows a
 * more icon, and the text layout adjusts the title lines after binding. openDetail starts
 * RankingSongListFragment with the rank name and id.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongListFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.label.ItemTypeLabel;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class RowRankBannerItemView extends RowBannerItemView<SongInfo3> {
    public RowRankBannerItemView(Context context, SearchMainFragment searchMainFragment, SearchPageContract searchPageContract, SongInfo3 songInfo3, int index) {
        super(context, searchMainFragment, searchPageContract, songInfo3, index);
    }

    @Override
    protected void bindImageHolder(UserFollowViewHolder userFollowViewHolder) {
        bindRankViews(userFollowViewHolder.followText, userFollowViewHolder.nameText, userFollowViewHolder.avatarImage);
        // Only the image layout turns on moreIcon.
        userFollowViewHolder.moreIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindTextHolder(UserRankViewHolder userRankViewHolder) {
        bindRankViews(userRankViewHolder.followText, userRankViewHolder.nameText, userRankViewHolder.avatarImage);
        // Runs after binding, because it reads the title text that bindRankViews has just set.
        setTitleLines(userRankViewHolder.followText, userRankViewHolder.followText.getText().toString(), userRankViewHolder.nameText);
    }

    private void bindRankViews(TextView titleView, TextView descView, ImageView coverView) {
        Glide.with(getContext()).load(BannerUtils.getSubtitle(getContext(), this.item)).placeholder(BannerUtils.getBannerIconRes(this.item)).into(coverView);
        // The title is the category label followed directly by the item name, with no separator.
        titleView.setText(BannerUtils.getCategoryLabel(this.item) + this.item.getName());
        descView.setText(this.item.getDescription());
    }

    @Override
    protected void reportBannerClick() {
        reportPlayAction(this.item.getName());
        SearchReportHelper.reportClick(this.delegate, EasyTraceKeys.BANNER_CLICK, getBannerClickDescStr(), this.fragment.searchText, this.fragment.getSearchKeyword(), getBannerFromSearchTab());
    }

    @Override
    protected void openDetail() {
        openRankingList(this.item);
    }

    private void openRankingList(SongInfo3 songInfo3) {
        Bundle bundle = new Bundle();
        // The ranking page receives the rank name, the rank id and a fixed depend_type of 7.
        bundle.putString("rank_name", songInfo3.getName());
        bundle.putInt("rank_id", songInfo3.getRankId());
        bundle.putInt("depend_type", 7);
        // The identifier, made of the search source followed by the item name, is written into the
        // search fragment's own arguments rather than the new page's bundle, before that page
        // starts.
        this.fragment.getArguments().putString("key_custom_identifier", getSearchSource() + this.item.getName());
        this.fragment.startFragment(RankingSongListFragment.class, bundle);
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
