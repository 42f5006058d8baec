/*
 * Binds a generic search banner row from a SongInfo3 item and routes its click by item type. Type
 * 1 opens a web page for the item URL, 10 hands the URL to MusicFeeDispatcher, and 12 enters a
 * live room. Both holder kinds share bindViews, and only the text holder then fits the title
 * lines, which must come after because it reads the text bindViews just set. Clicks are reported
 * only for those three types, each with the same event and a play action named by the item title.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.netmusic.entity.ListResponse;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.label.ItemTypeLabel;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class RowDefaultBannerItemView extends RowBannerItemView<SongInfo3> {

    public RowDefaultBannerItemView(Context context, SearchMainFragment fragment, SearchPageContract delegate, SongInfo3 data, int pos) {
        super(context, fragment, delegate, data, pos);
    }

    @Override
    protected void bindImageHolder(UserFollowViewHolder holder) {
        // The image layout also shows the more icon.
        bindViews(holder.followText, holder.nameText, holder.avatarImage);
        holder.moreIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindTextHolder(UserRankViewHolder holder) {
        bindViews(holder.followText, holder.nameText, holder.avatarImage);
        setTitleLines(holder.followText, holder.followText.getText().toString(), holder.nameText);
    }

    private void bindViews(TextView followText, TextView nameText, ImageView avatar) {
        // The image is loaded from what BannerUtils.getSubtitle returns for the item, with a
        // type-based icon from getBannerIconRes as the placeholder.
        Glide.with(getContext()).load(BannerUtils.getSubtitle(getContext(), item)).placeholder(BannerUtils.getBannerIconRes(item)).into(avatar);
        followText.setText(item.getTitle());
        nameText.setText(item.getSubtitle());
    }

    @Override
    protected void reportBannerClick() {
        // The three cases are identical, and any other type reports nothing.
        switch (item.getType()) {
            case 1:
                SearchReportHelper.traceBannerClick(delegate,
                        EasyTraceKeys.SEARCH_BANNER_CLICK,
                        getBannerClickDescStr(),
                        fragment.searchText,
                        fragment.getSearchKeyword(),
                        getBannerFromSearchTab());
                reportPlayAction(item.getTitle());
                break;
            case 12:
                SearchReportHelper.traceBannerClick(delegate,
                        EasyTraceKeys.SEARCH_BANNER_CLICK,
                        getBannerClickDescStr(),
                        fragment.searchText,
                        fragment.getSearchKeyword(),
                        getBannerFromSearchTab());
                reportPlayAction(item.getTitle());
                break;
            case 10:
                SearchReportHelper.traceBannerClick(delegate,
                        EasyTraceKeys.SEARCH_BANNER_CLICK,
                        getBannerClickDescStr(),
                        fragment.searchText,
                        fragment.getSearchKeyword(),
                        getBannerFromSearchTab());
                reportPlayAction(item.getTitle());
                break;
        }
    }

    @Override
    protected void openDetail() {
        switch (item.getType()) {
            case 10:
                // Passes the item URL along with fixed arguments; the rest of the handling belongs
                // to MusicFeeDispatcher.
                MusicFeeDispatcher.dispatch(fragment.getContext(), 1, "", -1, false, item.getUrl(), "", "");
                break;
            case 1:
                Bundle data = new Bundle();
                data.putString("web_url", item.getUrl());
                data.putBoolean("extra_from_search_banner", true);
                // isCacheLoaded is true only while startFragment runs and is reset right after it
                // returns. scrollY is set to 1002 before the web page starts, and the custom
                // identifier goes into the search fragment's own arguments.
                fragment.isCacheLoaded = true;
                fragment.scrollY = 1002;
                fragment.getArguments().putString(
                        "key_custom_identifier",
                        getSearchSource() + item.getTitle());
                fragment.startFragment(KGFelxoWebFragment.class, data);
                fragment.isCacheLoaded = false;
                break;
            case 12:
                openLiveRoom(item.getPageItem());
                break;
        }
    }

    /**
     * Opens the live container page first, then enters the room by room id and user id with a
     * fixed source and the PC room type. The ids are read from liveRoomItem without a null check,
     * so type 12 items need a page item.
     */
    private void openLiveRoom(ListResponse.PageItem liveRoomItem) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag_new_instance", true);
        bundle.putString("source", "fx_click_ting_play_bubble");
        fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
        LiveRoomEnterBuilder.obtain().setRoomId(liveRoomItem.getRoomId()).setKugouId(liveRoomItem.getKugouId()).setSource(Source.KAN_FROM_TING_SEARCH_PLAYING_ANCHOR)
                .setLiveRoomType(LiveRoomType.PC)
                .enter(fragment.getContext());
    }

    /**
     * The exposure and click descriptions match: the type label, a colon, then the sanitized
     * title.
     */
    @Override
    public String getBannerExposeDescStr() {
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(item.getTitle());
    }

    @Override
    public String getBannerClickDescStr() {
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(item.getTitle());
    }
}
