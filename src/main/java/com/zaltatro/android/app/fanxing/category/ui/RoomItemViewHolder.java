/*
 * Binds one HomeRoom to a card in the live-square grid. The card shows a cover image, a nickname
 * with an optional singer-level icon, a title, tags, the live-song avatar status, the PK state and
 * bottom-right text, and then the card's spacing is set. bindNickName and bindLabel share
 * titleView and newStarName: canShowNewLabelString decides which view gets the nickname, and the
 * other view is either filled with the label or hidden. Since holders are reused, each step resets
 * the visibility or drawables it may have set for an earlier room. listConfig sets the cover ratio
 * and the top padding; when it is null, both the cover and the margins are skipped. The span and
 * grouping come from the owning HomeListAdapter2.
 */
package com.zaltatro.android.app.fanxing.category.ui;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.category.b.a.RoomLayoutUtil;
import com.zaltatro.android.app.fanxing.category.entity.HomeListConfig;
import com.zaltatro.android.app.fanxing.support.CoverImageLoader;
import com.zaltatro.common.R;
import com.zaltatro.fanxing.category.entity.HomeRoom;
import com.zaltatro.fanxing.category.entity.RoomScale;
import com.zaltatro.fanxing.livehall.adapter.LabelBinder;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.livehall.logic.datahelper.PkStateHelper;
import com.zaltatro.fanxing.pro.imp.SingerExtEntity;
import com.zaltatro.fanxing.util.CloudImageHelper;
import com.zaltatro.fanxing.util.LevelUtil;
import com.zaltatro.fanxing.util.LivingSongStatusBinder;

/**
 * 直播广场直播间item view holder
 */
public class RoomItemViewHolder extends RecyclerView.ViewHolder {

    private ItemViews holder;
    private HomeListConfig listConfig;
    private HomeListAdapter2 adapter;

    public RoomItemViewHolder(View itemView, HomeListAdapter2 adapter, HomeListConfig listConfig) {
        super(itemView);
        this.adapter = adapter;
        this.listConfig = listConfig;
        holder = new ItemViews(itemView);
    }

    public void bind(HomeRoom room, int position) {
        loadCover(room, position);
        bindNickName(room);
        bindTags(room);
        bindLabel(room);
        bindAvatar(room);
        bindPkState(room);
        bindBottomRight(room);
        // This runs after the other steps, once the rest of the card has been bound.
        RoomLayoutUtil.hideView(holder.tagView, room.roomId, position);
        applyItemDecoration(room, position);
    }

    private void applyItemDecoration(HomeRoom homeRoom, int position) {
        if (listConfig == null) {
            return;
        }
        // The room's index comes from the adapter's own room list, so it can differ from the
        // adapter position passed in.
        int roomIndex = adapter.findRoomPosition(homeRoom);
        boolean calcTopPadding;
        // When the config flag is off, the rooms at index 0 and 1 get no top padding; for example,
        // index 1 gives false and index 4 gives true.
        if (listConfig.isShowTopRoomHolderPadding()) {
            calcTopPadding = true;
        } else {
            calcTopPadding = (roomIndex != 0 && roomIndex != 1);
        }
        // The first item in a group never gets top padding, whatever the config says.
        final boolean topPadding = calcTopPadding && !adapter.isFirstInGroup(position);
        // The last argument is true for even span indexes, e.g. span 0 gives true and span 1 gives
        // false.
        RoomLayoutUtil.applyMargins(itemView, topPadding, adapter.getSpanIndex(position) % 2 == 0);
    }

    private void loadCover(HomeRoom room, int position) {
        if (listConfig == null) {
            return;
        }
        RoomScale scale;
        // With display type 1 the cover is always 16:9; any other type uses the room's own scale.
        if (listConfig.getDisplayType() == 1) {
            //永远都返回16:9的图
            scale = new RoomScale(16, 9);
        } else {
            scale = room.scale;
        }
        int[] size = RoomLayoutUtil.layoutCover(itemView, holder.imageContainer, holder.coverImage, scale);
        // The two sizes returned by layoutCover are passed as the requested width and height of
        // the cover image.
        String bannerUrl = CloudImageHelper.resizeRoomCover(room.getImgPath(), size[0], size[1]);
        CoverImageLoader.loadImage(KGApplication.getContext(), bannerUrl, holder.coverImage);
    }

    private void bindNickName(HomeRoom room) {
        //昵称
        String nickname;
        // When canShowNewLabelString is true, the nickname goes in newStarName and bindLabel puts
        // the room label in titleView; otherwise titleView holds the nickname.
        TextView nameView = room.canShowNewLabelString() ? holder.newStarName : holder.titleView;
        nickname = room.getNickName();
        // A null nickname is turned into an empty string, and an empty nickname then skips the
        // icon branch.
        nickname = TextUtils.isEmpty(nickname) ? "" : nickname;
        if (nameView != null) {
            nameView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(nickname) && room.isOfficialSinger()) {
                // -2 means no icon. It stays -2 unless the room has singer data that reports
                // isSinger.
                int drawableResId = -2;
                SingerExtEntity singerExtEntity = room.getSingerExt();
                if (singerExtEntity != null && singerExtEntity.isSinger()) {
                    drawableResId = LevelUtil.getLevelIcon(room.isOfficialSinger(), singerExtEntity.getLevel());
                }
                // When -2 comes back, any icon left from an earlier bind is cleared; -1 becomes
                // the generic singer label; any other value is used as the drawable itself.
                if (drawableResId == -2) {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);//清除复用控件上的图标
                } else {
                    //加等级图标
                    nameView.setCompoundDrawablesWithIntrinsicBounds
                            (0, 0, drawableResId == -1 ? R.drawable.fa_pub_list_label_singer_new : drawableResId, 0);
                    // The padding is given in pixels, as the Android API expects.
                    nameView.setCompoundDrawablePadding(8);
                }
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);//清除复用控件上的图标
            }

            nameView.setText(nickname);
        }
    }

    private void bindLabel(HomeRoom room) {
        //直播名
        if (room.canShowNewLabelString()) {
            holder.titleView.setText(room.label);
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);//清除复用控件上的图标
        } else {
            // When the label layout is not used, newStarName is hidden so that the nickname shows
            // only in titleView.
            holder.newStarName.setVisibility(View.GONE);
        }
    }

    private void bindTags(HomeRoom room) {
        //新标签
        holder.newLabel.setVisibility(View.GONE);
        holder.newSecLabel.setVisibility(View.GONE);
        if (room.canShowNewLabel()) {
            RoomLayoutUtil.bindTags(room.tags, holder.newLabel, holder.newSecLabel);
        }
    }

    private void bindAvatar(HomeRoom room) {
        LivingSongStatusBinder.bindLivingStatus(room, holder.avatarHolder);
    }

    private void bindPkState(HomeRoom room) {
        PKStateEntity pkStateEntity = room.getPkStateEntity();

        //PK状态处理
        PkStateHelper.bindPkState(pkStateEntity, holder.redPacketIcon);
        // The PK icon is shown only when the entity exists and reports isPK.
        holder.pkIcon.setVisibility((pkStateEntity != null && pkStateEntity.isPK()) ? View.VISIBLE : View.GONE);

        //各项标志
        LabelBinder.bindLabels(holder.redPacketIcon, holder.pkIcon, room.tags);
    }

    private void bindBottomRight(HomeRoom room) {
        // Both null and empty text hide the view.
        if (TextUtils.isEmpty(room.bottomRightText)) {
            holder.bottomRightText.setVisibility(View.GONE);
        } else {
            holder.bottomRightText.setVisibility(View.VISIBLE);
            holder.bottomRightText.setText(room.bottomRightText);
        }
    }

    /**
     * Holds the child views, looked up once per holder. The IDs come from more than one R class,
     * so the card layout must define every one of them.
     */
    private class ItemViews {
        public View container;
        private View imageContainer, rootView;
        private ImageView coverImage;
        public TextView titleView, tagView;
        private TextView newSecLabel, newLabel, newStarName, bottomRightText;
        public ImageView redPacketIcon, pkIcon;
        public LivingSongStatusBinder.SongStatusHolder avatarHolder;

        private ItemViews(View rootView) {
            this.rootView = rootView;
            container = rootView.findViewById(com.zaltatro.android.remix.R.id.fxf);
            imageContainer = rootView.findViewById(R.id.rl_img);
            coverImage = rootView.findViewById(R.id.img);
            titleView = rootView.findViewById(com.tencent.talvarix.R.id.title);
            redPacketIcon = rootView.findViewById(R.id.fx_cmd_red_packet_icon);
            pkIcon = rootView.findViewById(com.zaltatro.android.remix.R.id.fxi);
            newSecLabel = rootView.findViewById(R.id.fx_live_list_item_label_new_sec); // 二级标签
            newLabel = rootView.findViewById(R.id.fx_live_list_item_label_new); // 一级标签
            newStarName = rootView.findViewById(R.id.fx_new_label_star_name);  // 昵称名
            // 底部右边的文字
            bottomRightText = rootView.findViewById(com.zaltatro.android.remix.R.id.fxk);
            tagView = rootView.findViewById(com.zaltatro.android.remix.R.id.fxl);

            // The avatar status views are found by SongStatusHolder from the same root view.
            avatarHolder = new LivingSongStatusBinder.SongStatusHolder(rootView);
        }
    }
}
