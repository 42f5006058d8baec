/*
 * Renders a search banner row for an audiobook program album and opens that album's detail page
 * when tapped. Both holders bind the cover, the category-labelled title and the intro. The image
 * holder adds the more icon, and the text holder then adjusts the title lines. Click and exposure
 * descriptions both end with the album id. The detail page receives a search source path built
 * from the title.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.label.ItemTypeLabel;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class RowProgramBannerItemView extends RowBannerItemView<SongInfo3> {

    public RowProgramBannerItemView(Context context, SearchMainFragment fragment, SearchPageContract delegate, SongInfo3 song, int position) {
        super(context, fragment, delegate, song, position);
    }

    @Override
    protected void bindImageHolder(UserFollowViewHolder viewHolder) {
        bindViews(viewHolder.followText, viewHolder.nameText, viewHolder.avatarImage);
        viewHolder.moreIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindTextHolder(UserRankViewHolder viewHolder) {
        bindViews(viewHolder.followText, viewHolder.nameText, viewHolder.avatarImage);
        // setTitleLines reads the title that bindViews has just set, so it must come second.
        setTitleLines(viewHolder.followText, viewHolder.followText.getText().toString(), viewHolder.nameText);
    }

    private void bindViews(TextView followText, TextView ddNumText, ImageView avatarImage) {
        Glide.with(this.getContext()).load(BannerUtils.getSubtitle(this.getContext(), item)).placeholder(BannerUtils.getBannerIconRes(item)).into(avatarImage);
        // The second line shows the album intro, not a description field.
        ddNumText.setText(item.getIntro());
        followText.setText(BannerUtils.getCategoryLabel(item) + item.getTitle());
    }

    @Override
    public String getBannerClickDescStr() {
        // The title is sanitized and the album id appended, for example "label:Title:42"; the
        // exposure string is identical.
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(item.getTitle()) + ":" + item.getAlbumId();
    }

    @Override
    public String getBannerExposeDescStr() {
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(item.getTitle()) + ":" + item.getAlbumId();
    }


    @Override
    protected void reportBannerClick() {
        // The play action is reported with the album name, while the descriptions use the title.
        reportPlayAction(item.getAlbumName());
        SearchReportHelper.reportClick(delegate,
                EasyTraceKeys.SEARCH_BANNER_CLICK,
                getBannerClickDescStr(),
                fragment.searchText,
                fragment.getSearchKeyword(),
                getBannerFromSearchTab());
    }

    @Override
    protected void openDetail() {
        // The source path joins the fragment's source path, the search source and the title, for
        // example "Search/TabTitle".
        AudioBookNavigator.startAlbumDetailReplaceSource(item.getAlbumId(), item.getAlbumName(), (fragment.getSourcePath() + "/" + getSearchSource() + item.getTitle()));
    }
}
