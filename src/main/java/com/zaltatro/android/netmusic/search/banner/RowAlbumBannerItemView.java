/*
 * Renders a search banner for an album-typed SongInfo3 and opens the album detail page when it is
 * tapped. The base class constructor picks a layout from the type code and calls back into
 * bindImageHolder or bindTextHolder, and both fill the title, singer line and picture through
 * bindAlbumInfo. On click the base class calls reportBannerClick, which records the search action
 * and sends a trace event, and then openDetail, which starts AlbumDetailFragment with the album
 * fields in a Bundle.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.label.ItemTypeLabel;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 专辑横幅，点击打开专辑详情页
 */
public class RowAlbumBannerItemView extends RowBannerItemView<SongInfo3> {

    public RowAlbumBannerItemView(Context context,
                                  SearchMainFragment fragment,
                                  SearchPageContract presenter,
                                  SongInfo3 object, int type) {
        super(context, fragment, presenter, object, type);
    }

    @Override
    protected void bindImageHolder(UserFollowViewHolder holder) {
        bindAlbumInfo(holder.subTitleText, holder.descText, holder.avatarImage);
        // The tag icon is shown only in the image layout; the text layout leaves it alone.
        holder.tagIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindTextHolder(UserRankViewHolder holder) {
        bindAlbumInfo(holder.subTitleText, holder.descText, holder.avatarImage);
        // This reads back the title that bindAlbumInfo just set, so the one-or-two-line choice is
        // measured on the category label plus title, not on the bare title.
        setTitleLines(holder.subTitleText, holder.subTitleText.getText().toString(), holder.descText);
    }


    private void bindAlbumInfo(TextView titleTxt, TextView descTxt, ImageView pictureIv) {
        // The image source comes from BannerUtils.getSubtitle, and the placeholder comes from the
        // item's icon resource until the load finishes.
        Glide.with(getContext())
                .load(BannerUtils.getSubtitle(getContext(), item))
                .placeholder(BannerUtils.getBannerIconRes(item))
                .into(pictureIv);
        descTxt.setText(item.getSingerName());
        titleTxt.setText(BannerUtils.getCategoryLabel(item) + item.getTitle());
    }

    @Override
    protected void reportBannerClick() {
        // The album name, not the banner title, is what goes into the search history or count.
        reportPlayAction(item.getAlbumName());
        SearchReportHelper.traceBannerClick(delegate, EasyTraceKeys.CLICK_ALBUM_BANNER, getBannerClickDescStr(), fragment.searchText, fragment.getSearchKeyword(), getBannerFromSearchTab());
    }

    @Override
    protected void openDetail() {
        Bundle data = new Bundle();
        data.putInt("albumid", item.getAlbumId());
        data.putString("singer", item.getSingerName());
        data.putString("mTitle", item.getAlbumName());
        data.putString("mTitleClass", item.getAlbumName());
        data.putInt("singerid", item.getSingerId());
        data.putString("imageurl", item.getCoverUrl());
        // This writes into the current search fragment's own arguments, so getArguments() must not
        // be null; the value is the getSearchSource path followed directly by the item title.
        fragment.getArguments().putString("key_custom_identifier",
                getSearchSource() + item.getTitle());
        fragment.startFragment(AlbumDetailFragment.class, data);
    }

    @Override
    public String getBannerClickDescStr() {
        // The click and exposure descriptions share one format, the type label, a colon, then the
        // sanitized title.
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(item.getTitle());
    }

    @Override
    public String getBannerExposeDescStr() {
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(item.getTitle());
    }
}
