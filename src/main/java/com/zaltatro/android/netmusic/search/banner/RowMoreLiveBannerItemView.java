/*
 * Renders a search banner row for a live-streaming anchor, built from the first entry of the
 * item's anchor list. Taps go either to the anchor's live room or to the anchor's profile page.
 * The image holder shows the nickname, a room number highlighted against the search text, the
 * avatar and a status button. The text holder shows a single-line nickname and a live indicator.
 * Tapping the status button or the indicator reports the click with a live-status suffix and
 * enters the room. The base click path reports a profile click and opens the user info page. Every
 * method that reads the anchor list needs it to be non-empty, since get(0) throws otherwise.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.netmusic.entity.ListResponse;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.label.ItemTypeLabel;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class RowMoreLiveBannerItemView extends RowBannerItemView<SongInfo3> {

    public RowMoreLiveBannerItemView(Context context, SearchMainFragment fragment, SearchPageContract delegate, SongInfo3 song, int position, BannerItemListener listener) {
        // Unlike the other banner views here, this constructor also passes a BannerItemListener to
        // the base class.
        super(context, fragment, delegate, song, position, listener);
    }

    @Override
    protected void bindImageHolder(UserFollowViewHolder viewHolder) {
        viewHolder.moreIcon.setVisibility(View.GONE);
        // get(0) throws IndexOutOfBoundsException when the anchor list is empty.
        final ListResponse.PageItem pageItem = this.item.getAnchorList().get(0);
        viewHolder.followText.setText(BannerUtils.getCategoryLabel(item) + pageItem.getNickName());
        // The room label is highlighted against the search text, so room id 123 shows as "(房间号
        // 123)".
        viewHolder.nameText.setHighlightText("(房间号 " + pageItem.getRoomId() + ")", fragment.searchText);
        viewHolder.avatarImage.setOval(true);
        Glide.with(this.getContext()).load(pageItem.getAvatarUrl())
                .placeholder(R.drawable.e39)
                .into(viewHolder.avatarImage);

        // Status 1 shows the animated live label. Any other status shows a static room icon, and
        // the container is visible in both cases.
        if (pageItem.getStatus() == 1) {
            viewHolder.actionContainer.setVisibility(View.VISIBLE);
            viewHolder.functionView.setLiveAnimStatus("直播中");
        } else {
            viewHolder.actionContainer.setVisibility(View.VISIBLE);
            viewHolder.functionView.showIconStatus(R.drawable.ffh, "直播间");
        }
        if (eventListener != null) {
            // At bind time, the listener's onItemClick is called for this item whenever a listener
            // is set.
            eventListener.onItemClick(item);
        }

        // Taps on the status button bypass openDetail and go straight into the live room.
        viewHolder.functionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                    // click tracking must never break the click itself
                }
                onLiveItemClick(pageItem);
            }
        });
    }

    @Override
    protected void bindTextHolder(UserRankViewHolder viewHolder) {
        final ListResponse.PageItem pageItem = this.item.getAnchorList().get(0);
        viewHolder.followText.setText("主播：" + pageItem.getNickName());
        viewHolder.followText.setMaxLines(1);
        viewHolder.followText.setSingleLine(true);
        viewHolder.nameText.setVisibility(View.GONE);
        viewHolder.avatarImage.setOval(true);
        Glide.with(this.getContext()).load(pageItem.getAvatarUrl())
                .placeholder(R.drawable.e39)
                .into(viewHolder.avatarImage);


        viewHolder.singerLiveView.setVisibility(View.VISIBLE);
        // The indicator shows live only when the anchor's status is exactly 1.
        viewHolder.singerLiveView.setLiveStatus(pageItem.getStatus() == 1);

        if (eventListener != null) {
            eventListener.onItemClick(item);
        }

        viewHolder.singerLiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                    // click tracking must never break the click itself
                }
                onLiveItemClick(pageItem);
            }
        });
    }

    /**
     * The reported description ends with a status label taken from the item's own getLiveStatus
     * rather than the anchor entry, for example "label:nick:123:直播中".
     */
    private void onLiveItemClick(ListResponse.PageItem pageItem) {
        reportPlayAction(pageItem.getNickName());
        SearchReportHelper.reportClick(delegate,
                EasyTraceKeys.SEARCH_BANNER_CLICK,
                getBannerClickDescStr() + ":" + getLiveStatusText(this.item),
                fragment.searchText,
                fragment.getSearchKeyword(),
                getBannerFromSearchTab());
        if (eventListener != null) {
            // The listener's onItemExpose fires after the click is reported and before the live
            // room opens.
            eventListener.onItemExpose(item);
        }
        openLiveRoom(pageItem);
    }


    @Override
    protected void reportBannerClick() {
        reportPlayAction(item.getTitle());
        ListResponse.PageItem pageItem = this.item.getAnchorList().get(0);
        SearchReportHelper.reportClick(delegate,
                EasyTraceKeys.SEARCH_BANNER_CLICK,
                getBannerClickDescStr() + ":" + "个人中心",
                fragment.searchText,
                fragment.getSearchKeyword(),
                getBannerFromSearchTab());
    }

    @Override
    protected void openDetail() {
        ListResponse.PageItem pageItem = this.item.getAnchorList().get(0);
        // The banner's main click opens the anchor's user info page, not the live room.
        openLiveList(pageItem);
    }

    private void openLiveList(ListResponse.PageItem pageItem) {
        LiveListNavigator.showUserInfo(fragment.getContext(), pageItem.getKugouId());
    }

    /**
     * A live status of 1 maps to the live label; any other value maps to the room label.
     */
    private String getLiveStatusText(SongInfo3 songInfo3) {
        int roomStatus = songInfo3.getLiveStatus();
        if (roomStatus == 1) {
            return "直播中";
        }
        return "直播间";
    }


    private void openLiveRoom(ListResponse.PageItem pageItem) {
        Bundle args = new Bundle();
        args.putBoolean("flag_new_instance", true);
        args.putString("source", "fx_click_ting_play_bubble");
        // The host live fragment is started first, then the builder enters the room by room id and
        // user id with a search source and the PC room type.
        fragment.startFragmentFromRecent(KanLiveFragmentOut.class, args);
        LiveRoomEnterBuilder.obtain().setRoomId(pageItem.getRoomId())
                .setKugouId(pageItem.getKugouId())
                .setSource(Source.KAN_FROM_TING_SEARCH_PLAYING_ANCHOR)
                .setLiveRoomType(LiveRoomType.PC).enter(fragment.getContext());
    }

    @Override
    public String getBannerClickDescStr() {
        ListResponse.PageItem pageItem = this.item.getAnchorList().get(0);
        // Fields are joined with colons, for example "label:nick:123". The exposure string below
        // appends the raw status, as in "label:nick:123:1".
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(pageItem.getNickName()) + ":" + sanitizeDesc(pageItem.getRoomId());
    }

    @Override
    public String getBannerExposeDescStr() {
        ListResponse.PageItem pageItem = this.item.getAnchorList().get(0);
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(pageItem.getNickName()) + ":" + sanitizeDesc(pageItem.getRoomId()) + ":" + pageItem.getStatus();
    }
}
