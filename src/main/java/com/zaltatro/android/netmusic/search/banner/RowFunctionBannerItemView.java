/*
 * Binds a function-type search banner row from a SongInfo3 item. On click it hands the item's link
 * URL to NavigationUtils, along with a trace path built from the current search. The display text
 * puts a category label before the title, and the text holder then fits the title lines to that
 * text. Click reporting records the play action before sending the banner click event.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.label.ItemTypeLabel;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;

public class RowFunctionBannerItemView extends RowBannerItemView<SongInfo3> {

    public RowFunctionBannerItemView(Context context, SearchMainFragment fragment, SearchPageContract delegate, SongInfo3 data, int pos) {
        super(context, fragment, delegate, data, pos);
    }

    @Override
    protected void bindImageHolder(UserFollowViewHolder holder) {
        bindViews(holder.followText, holder.nameText, holder.avatarImage);
        // The image layout also shows the more icon.
        holder.moreIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindTextHolder(UserRankViewHolder holder) {
        bindViews(holder.followText, holder.nameText, holder.avatarImage);
        setTitleLines(holder.followText, holder.followText.getText().toString(), holder.nameText);
    }

    private void bindViews(TextView followText, TextView nameText, ImageView avatar) {
        Glide.with(getContext()).load(BannerUtils.getSubtitle(getContext(), item)).placeholder(BannerUtils.getBannerIconRes(item)).into(avatar);
        // The title is the category label from BannerUtils followed directly by the item title.
        followText.setText(BannerUtils.getCategoryLabel(item) + item.getTitle());
        nameText.setText(item.getSubtitle());
    }

    @Override
    protected void reportBannerClick() {
        // The play action is reported first, then the banner click event with the search text,
        // keyword and source tab.
        reportPlayAction(item.getTitle());
        SearchReportHelper.traceBannerClick(delegate,
                EasyTraceKeys.SEARCH_BANNER_CLICK,
                getBannerClickDescStr(),
                fragment.searchText, fragment.getSearchKeyword(),
                getBannerFromSearchTab());
    }

    @Override
    protected void openDetail() {
        Bundle data = new Bundle();
        data.putString("listen_book_fo", buildTraceDesc(item));
        // The cast requires the host activity to be a MediaActivity, and the Bundle carries the
        // trace path under listen_book_fo.
        NavigationUtils.handleMixesUrl((MediaActivity) fragment.getActivity(), item.getLinkUrl(), false, data);
    }

    /**
     * Segments are appended in a fixed order: a search marker, the search text, the tab name for
     * the delegate's search type, the banner source tab, then three fixed labels. How they are
     * joined is left to SourcePathTracer.
     */
    private String buildTraceDesc(SongInfo3 item) {
        String keyword = fragment.searchText;
        String resultTabName = SearchTraceTask.describeSearchType(delegate.getSearchType());
        String category = "功能";
        String ogid = "电台听书";
        return SourcePathTracer.obtain()
                .append("搜索")
                .append(keyword)
                .append(resultTabName)
                .append(getBannerFromSearchTab())
                .append("拦截")
                .append(category)
                .append(ogid)
                .build();
    }

    @Override
    public String getBannerExposeDescStr() {
        // Both descriptions add the sanitized item tag after the title, so the form is type label,
        // title and tag separated by colons.
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(item.getTitle()) + ":" + sanitizeDesc(item.getTag());
    }

    @Override
    public String getBannerClickDescStr() {
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(item.getTitle()) + ":" + sanitizeDesc(item.getTag());
    }
}
