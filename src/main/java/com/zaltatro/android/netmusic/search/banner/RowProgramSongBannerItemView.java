/*
 * Renders a search banner row pointing to radio programs that contain the searched song, and opens
 * either one album or a program list when tapped. bindViews fills fixed header texts, highlights
 * the search text as the song name and shows the program count. The count line is hidden when the
 * count is zero or less. openDetail chooses by that same count: exactly one opens the first album
 * id directly, and any other count opens a list page for the search text. getProgramInfo must
 * return non-null for both binding and opening.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.aireadradio.SearchAIProgramListFragment;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.android.netmusic.search.widget.HighlightSkinTextView;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.label.ItemTypeLabel;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.regex.Pattern;

public class RowProgramSongBannerItemView extends RowBannerItemView<SongInfo3> {

    public RowProgramSongBannerItemView(Context context, SearchMainFragment fragment, SearchPageContract delegate, SongInfo3 song, int position) {
        super(context, fragment, delegate, song, position);
    }

    @Override
    protected void bindImageHolder(UserFollowViewHolder viewHolder) {
        bindViews(viewHolder.followText, viewHolder.nameText, viewHolder.subTitleText, viewHolder.descText, viewHolder.avatarImage);
        viewHolder.moreIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindTextHolder(UserRankViewHolder viewHolder) {
        // The text holder binds the same views but shows no more icon and makes no title-line
        // adjustment.
        bindViews(viewHolder.followText, viewHolder.nameText, viewHolder.subTitleText, viewHolder.descText, viewHolder.avatarImage);
    }

    private void bindViews(TextView followText, final HighlightSkinTextView ddNumText, final HighlightSkinTextView songNameText, HighlightSkinTextView programNumText, ImageView avatarImage) {
        Glide.with(this.getContext()).load(BannerUtils.getSubtitle(this.getContext(), item)).placeholder(BannerUtils.getBannerIconRes(item)).into(avatarImage);

        // All three lines are made visible first, so a recycled view that hid the count line shows
        // it again unless the count check below hides it.
        ddNumText.setVisibility(View.VISIBLE);
        songNameText.setVisibility(View.VISIBLE);
        programNumText.setVisibility(View.VISIBLE);
        followText.setText(item.getTitle());
        followText.setText("电台");
        ddNumText.setText("包含歌曲：");

        // Limits the highlighted song name to a width of 8 ems.
        songNameText.setMaxEms(8);
        // Pattern.quote makes the search text match literally, so "a.b" highlights only the exact
        // text "a.b".
        songNameText.setHighlightText(fragment.searchText, Pattern.quote(fragment.searchText));
        // With a count of 3 the text reads "有3个电台".
        String programCountText = "有" + item.getProgramInfo().getCount() + "个电台";
        // A count of zero or less hides the line, but its text is still set below.
        if (item.getProgramInfo().getCount() <= 0) {
            programNumText.setVisibility(View.GONE);
        }
        programNumText.setText(programCountText);
    }

    @Override
    protected void reportBannerClick() {
        reportPlayAction(item.getTitle());
        SearchReportHelper.reportClick(delegate,
                EasyTraceKeys.SEARCH_BANNER_CLICK,
                getBannerClickDescStr(),
                fragment.searchText,
                fragment.getSearchKeyword(),
                getBannerFromSearchTab());
    }

    @Override
    protected void openDetail() {
        // A count of exactly 1 opens the first album id directly, which requires the album id
        // array to have at least one entry.
        if (item.getProgramInfo().getCount() == 1) {
            AudioBookNavigator.openAlbumDetailWithReplaceSource(fragment, item.getProgramInfo().getAlbumIds()[0], (fragment.getSourcePath() + "/" + getSearchSource() + item.getTitle()));
        } else {
            Bundle bundle = new Bundle();
            // Every other count, including zero, opens the program list page with the search text
            // and the same source path.
            bundle.putString("keyword", fragment.searchText);
            bundle.putString("program_custom_source", fragment.getSourcePath() + "/" + getSearchSource() + item.getTitle());
            fragment.startFragment(SearchAIProgramListFragment.class, bundle);
        }
    }

    @Override
    public String getBannerClickDescStr() {
        // The click and exposure descriptions are the same string: the item type label and the
        // sanitized title.
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(item.getTitle());
    }

    @Override
    public String getBannerExposeDescStr() {
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(item.getTitle());
    }
}
