/*
 * Binds a HomeRoom to a simpler room card: title and nickname text, cover, up to two category
 * tags, a room-id view, and then the card's spacing. The cover always uses the room's own scale
 * and is loaded without checking listConfig. listConfig only decides whether applyItemDecoration
 * runs, and that method uses the same adapter-based top-padding and column rule as
 * RoomItemViewHolder.
 */
package com.zaltatro.android.app.fanxing.category.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.category.b.a.RoomLayoutUtil;
import com.zaltatro.android.app.fanxing.category.entity.HomeListConfig;
import com.zaltatro.android.app.fanxing.support.CoverImageLoader;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.fanxing.category.entity.HomeRoom;
import com.zaltatro.fanxing.util.CloudImageHelper;

public class RoomViewHolder extends RecyclerView.ViewHolder {
    private TextView labelView;    // 直播间标题
    private TextView nickNameView;    // 昵称
    private TextView tagView;  // 分区标签
    private TextView secondTagView; // 新版二级分类标签
    private KGCornerImageView coverImage; // 封面图
    private HomeListConfig listConfig;
    private HomeListAdapter2 adapter;

    // 直播间id
    private TextView roomIdView;


    public RoomViewHolder(HomeListAdapter2 adapter, View itemView, HomeListConfig listConfig) {
        super(itemView);
        this.adapter = adapter;
        this.listConfig = listConfig;
        bindViews();
    }

    private void bindViews() {
        // 标题，昵称，封面图，分区标签
        labelView = findView(R.id.fx0);
        nickNameView = findView(R.id.fx1);
        tagView = findView(R.id.fwy);
        secondTagView = findView(R.id.fwz);
        coverImage = findView(R.id.fww);

        // 直播间id
        roomIdView = findView(R.id.fx2);
    }

    private <T extends View> T findView(int id) {
        return itemView.findViewById(id);
    }

    /**
     * A null room returns at once and leaves the card showing the previous room.
     */
    public void bind(HomeRoom homeRoom, int position) {
        if (homeRoom == null) {
            return;
        }
        // The adapter position is stored on the item view as an Integer tag.
        itemView.setTag(Integer.valueOf(position));
        // The tags are hidden before bindTags, so a reused card whose room has no tags shows none.
        hideTags();
        bindTexts(homeRoom);
        loadCover(homeRoom);
        bindTags(homeRoom);
        // 直播间id
        RoomLayoutUtil.hideView(roomIdView, homeRoom.getRoomId(), position);
        applyItemDecoration(homeRoom, position);

    }

    private void applyItemDecoration(HomeRoom homeRoom, int position) {
        if (listConfig == null) {
            return;
        }
        // When the config flag is off, rooms at index 0 and 1 get no top padding, and the first
        // item in a group never gets it.
        int roomIndex = adapter.findRoomPosition(homeRoom);
        boolean calcTopPadding;
        if (listConfig.isShowTopRoomHolderPadding()) {
            calcTopPadding = true;
        } else {
            calcTopPadding = (roomIndex != 0 && roomIndex != 1);
        }
        final boolean topPadding = calcTopPadding && !adapter.isFirstInGroup(position);
        // The last argument is true for even span indexes, such as 0 and 2.
        RoomLayoutUtil.applyMargins(itemView, topPadding, adapter.getSpanIndex(position) % 2 == 0);
    }

    private void hideTags() {
        tagView.setVisibility(View.GONE);
        secondTagView.setVisibility(View.GONE);
    }

    private void bindTags(HomeRoom room) {

        // A null or empty tag list keeps both tags hidden, as hideTags left them.
        if (room.tags == null || room.tags.isEmpty()) {
            return;
        }
        RoomLayoutUtil.bindTags(room.tags, tagView, secondTagView);
    }

    private void loadCover(HomeRoom roomData) {
        //封面
        int[] size = RoomLayoutUtil.layoutCover(itemView, null, coverImage, roomData.scale);
        String bannerUrl = CloudImageHelper.resizeRoomCover(roomData.getImgPath(), size[0], size[1]);
        CoverImageLoader.loadImage(KGApplication.getContext(), bannerUrl, coverImage);
    }

    private void bindTexts(HomeRoom homeRoom) {
        // Null text is shown as empty by TextView, so a missing label or nickname clears the view.
        labelView.setText(homeRoom.label);
        nickNameView.setText(homeRoom.getNickName());
    }

}
