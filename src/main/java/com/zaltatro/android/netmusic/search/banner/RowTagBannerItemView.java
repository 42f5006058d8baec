/*
 * Renders a search banner for a music tag and, in openDetail, opens one of three pages chosen by
 * the tag type and the web URL. Both layouts bind cover art, the plain item name as the title, and
 * the description. The image layout also shows a more icon, and the text layout adjusts the title
 * lines afterwards. Every page start writes the search identifier into the search fragment's
 * arguments, sets scrollY to 1000 and keeps isCacheLoaded true only during startFragment.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.flexowebview.KGImmersionWebFragment;
import com.zaltatro.android.netmusic.bills.TagDetailFragment;
import com.zaltatro.android.netmusic.bills.tag.SpecialTagFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.label.ItemTypeLabel;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class RowTagBannerItemView extends RowBannerItemView<SongInfo3> {
    public RowTagBannerItemView(Context context, SearchMainFragment searchMainFragment, SearchPageContract searchPageContract, SongInfo3 songInfo3, int index) {
        super(context, searchMainFragment, searchPageContract, songInfo3, index);
    }

    @Override
    protected void bindImageHolder(UserFollowViewHolder userFollowViewHolder) {
        bindTagViews(userFollowViewHolder.followText, userFollowViewHolder.nameText, userFollowViewHolder.avatarImage);
        // Only the image layout turns on moreIcon.
        userFollowViewHolder.moreIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindTextHolder(UserRankViewHolder userRankViewHolder) {
        bindTagViews(userRankViewHolder.followText, userRankViewHolder.nameText, userRankViewHolder.avatarImage);
        // Runs after binding, because it reads the title text that bindTagViews has just set.
        setTitleLines(userRankViewHolder.followText, userRankViewHolder.followText.getText().toString(), userRankViewHolder.nameText);
    }

    private void bindTagViews(TextView titleView, TextView descView, ImageView coverView) {
        Glide.with(getContext()).load(BannerUtils.getSubtitle(getContext(), this.item)).placeholder(BannerUtils.getBannerIconRes(this.item)).into(coverView);
        // Unlike the other banner rows in this package, the title has no category label in front.
        titleView.setText(this.item.getName());
        descView.setText(this.item.getDescription());
    }

    @Override
    protected void reportBannerClick() {
        // Falls back to the title when the item name is null or empty.
        reportPlayAction(!TextUtils.isEmpty(this.item.getName()) ? this.item.getName() : this.item.getTitle());
        SearchReportHelper.reportClick(this.delegate, EasyTraceKeys.BANNER_CLICK, getBannerClickDescStr(), this.fragment.searchText, this.fragment.getSearchKeyword(), getBannerFromSearchTab());
    }

    @Override
    protected void openDetail() {
        // Tag type 1 with a non-empty web URL opens the web page and returns, and type 1 without
        // one opens SpecialTagFragment. Type 0 opens TagDetailFragment, and any other type does
        // nothing.
        if (this.item.getTagType() == 1) {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(this.item.getWebUrl())) {
                // The web page gets the URL, the item title as its page title, and is_tag_page set
                // to true.
                bundle.putString("web_url", this.item.getWebUrl());
                bundle.putString("web_title", this.item.getTitle());
                bundle.putBoolean("is_tag_page", true);
                this.fragment.getArguments().putString("key_custom_identifier", getSearchSource() + this.item.getName());
                this.fragment.isCacheLoaded = true;
                this.fragment.scrollY = 1000;
                this.fragment.startFragment(KGImmersionWebFragment.class, bundle);
                this.fragment.isCacheLoaded = false;
                return;
            }
            // pid carries the tag id and name carries the title.
            bundle.putInt("pid", this.item.getTagId());
            bundle.putString("name", this.item.getTitle());
            this.fragment.getArguments().putString("key_custom_identifier", getSearchSource() + this.item.getName());
            this.fragment.isCacheLoaded = true;
            this.fragment.scrollY = 1000;
            this.fragment.startFragment(SpecialTagFragment.class, bundle);
            this.fragment.isCacheLoaded = false;
        } else if (this.item.getTagType() == 0) {
            Bundle bundle2 = new Bundle();
            // The tag detail page takes the title and tag id plus the item's banner URL, song tag,
            // special id and album tag.
            bundle2.putString("title_key", this.item.getTitle());
            bundle2.putInt("current_tag_id", this.item.getTagId());
            bundle2.putString("current_banner_url", this.item.getBannerUrl());
            bundle2.putInt("current_song_tag", this.item.getSongTag());
            // current_special_tag is filled from the item's special id.
            bundle2.putInt("current_special_tag", this.item.getSpecialId());
            bundle2.putInt("current_album_tag", this.item.getAlbumTag());
            this.fragment.getArguments().putString("key_custom_identifier", getSearchSource() + this.item.getName());
            this.fragment.isCacheLoaded = true;
            this.fragment.scrollY = 1000;
            this.fragment.startFragment(TagDetailFragment.class, bundle2);
            this.fragment.isCacheLoaded = false;
        }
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
