/*
 * Feeds a RecyclerView grid of live-room cards from two accumulated RoomInfo lists, a first tier
 * that is always shown and a second tier that stays hidden behind a "more" row while hasMore is
 * true. appendRooms and clearRooms change the lists and the hasMore flag, and getItemCount and
 * getItemViewType read them to choose between room cards (types 0 and 1), the "more" row (type 2)
 * and RoomInfoLastPage sentinel rows (type 3). bindItem maps an adapter position back into the two
 * lists and fills a recycled RoomViewHolder. A separate PK-state map, filled by updatePkStates and
 * keyed by room id, drives the PK and red-packet icons during binding.
 */
package com.zaltatro.android.app.fanxing.classify.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.classify.convert.TimeAgoFormatter;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.android.app.fanxing.support.CoverImageLoader;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ImageViewCompat;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;
import com.zaltatro.fanxing.livehall.adapter.LabelBinder;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.livehall.logic.datahelper.PkStateHelper;
import com.zaltatro.fanxing.livelist.FollowManager;
import com.zaltatro.fanxing.pro.imp.SingerExtEntity;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfoLastPage;
import com.zaltatro.fanxing.util.CloudImageHelper;
import com.zaltatro.fanxing.util.ImageUrlUtil;
import com.zaltatro.fanxing.util.LevelUtil;
import com.zaltatro.fanxing.util.LivingSongStatusBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.BaseHolder> {
    /**
     * Rooms shown first; when hasMore is true, only these are counted, followed by the "more" row.
     */
    private List<RoomInfo> firstPageRooms;
    /**
     * Rooms revealed after the "more" row is clicked; bound at positions from
     * firstPageRooms.size() onward.
     */
    private List<RoomInfo> secondPageRooms;
    /**
     * Keyed by room id, as updatePkStates stores entity.roomId; bindItem looks entries up with
     * roomInfo.roomId.
     */
    private final Map<Integer, PKStateEntity> pkStateMap = new HashMap<>();
    /**
     * While true, getItemCount stops after the first tier plus one "more" row, and the second tier
     * is hidden.
     */
    private boolean hasMore;
    private OnRoomClickListener itemClickListener;
    /**
     * Used for inflating rows, converting dp to px and starting Glide loads.
     */
    private Context context;

    public RoomListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the adapter's own list rather than a copy, so a caller that changes it also changes
     * the adapter without a refresh.
     */
    public List<RoomInfo> getFirstPageRooms() {
        return firstPageRooms;
    }

    public List<RoomInfo> getSecondPageRooms() {
        return secondPageRooms;
    }

    /**
     * Builds a new list on each call, first tier then second, and never returns null; any
     * RoomInfoLastPage sentinels are included.
     */
    public List<RoomInfo> getAllRooms() {
        List<RoomInfo> allRooms = new ArrayList<>();
        if (firstPageRooms != null) {
            allRooms.addAll(firstPageRooms);
        }
        if (secondPageRooms != null) {
            allRooms.addAll(secondPageRooms);
        }
        return allRooms;
    }

    /**
     * Both lists are created on first use and then only grow. hasMore turns on once when both
     * accumulated tiers are non-empty and this call brings first-tier rooms. When singleTier is
     * false the secondPageRooms argument is read directly, so it must not be null then; a sentinel
     * goes after the second tier if it brought rooms, otherwise after the first.
     */
    public void appendRooms(List<RoomInfo> firstPageRooms, List<RoomInfo> secondPageRooms, boolean singleTier) {
        if (this.firstPageRooms == null) {
            this.firstPageRooms = new ArrayList<>();
        }
        if (this.secondPageRooms == null) {
            this.secondPageRooms = new ArrayList<>();
        }
        if (firstPageRooms != null) {
            this.firstPageRooms.addAll(firstPageRooms);
        }
        if (secondPageRooms != null) {
            this.secondPageRooms.addAll(secondPageRooms);
        }
        // The last two checks read the arguments, not the fields, so a call that only adds
        // second-tier rooms never turns hasMore on.
        if (!hasMore && !this.secondPageRooms.isEmpty() && !this.firstPageRooms.isEmpty() && firstPageRooms != null && firstPageRooms.size() > 0) {
            hasMore = true;
        }
        if (!singleTier) {
            if (secondPageRooms.isEmpty()) {
                this.firstPageRooms.add(new RoomInfoLastPage());
            } else {
                this.secondPageRooms.add(new RoomInfoLastPage());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the existing list objects instead of dropping them, and hides the second tier again
     * by resetting hasMore.
     */
    public void clearRooms() {
        if (firstPageRooms != null) {
            firstPageRooms.clear();
        }
        if (secondPageRooms != null) {
            secondPageRooms.clear();
        }
        hasMore = false;
        notifyDataSetChanged();
    }

    /**
     * A list that holds only a RoomInfoLastPage sentinel still counts as not empty.
     */
    public boolean isRoomListEmpty() {
        return getAllRooms().isEmpty();
    }

    public void setItemClickListener(OnRoomClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Reads only the first tier, from start to end inclusive. A negative index is moved to 0 and
     * the loop continues from there, and the first index past the end returns what has been
     * gathered. Example: start -2, end 3, three rooms gives ids at 0, 1 and 2; with two rooms the
     * loop returns at index 2 with two ids.
     */
    public List<Integer> getRoomIds(int start, int end) {
        List<Integer> list = new ArrayList<>();
        if (firstPageRooms != null && !firstPageRooms.isEmpty()) {
            for (int i = start; i <= end; i++) {
                if (i < 0) {
                    i = 0;
                } else if (i >= firstPageRooms.size()) {
                    return list;
                }
                RoomInfo roomInfo = firstPageRooms.get(i);
                if (roomInfo != null) {
                    list.add(roomInfo.roomId);
                }
            }
        }
        return list;
    }

    /**
     * Returns false when no entry exists for the given key or the entry is not in PK.
     */
    public boolean isPk(int position) {
        PKStateEntity entity = pkStateMap.get(position);
        return entity != null && entity.isPK();
    }

    public boolean isRed(int position) {
        PKStateEntity entity = pkStateMap.get(position);
        return entity != null && entity.isRed();
    }

    public Map<Integer, PKStateEntity> getPkStates() {
        return pkStateMap;
    }

    /**
     * A non-empty list merges into the map, replacing entries with the same room id, and refreshes
     * the list. A null or empty list clears every state but does not refresh, so cards keep their
     * icons until the next bind.
     */
    public void updatePkStates(List<PKStateEntity> list) {
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                PKStateEntity entity = list.get(i);
                pkStateMap.put(entity.roomId, entity);
            }
            notifyDataSetChanged();
        } else {
            pkStateMap.clear();
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        BaseHolder holder;
        if (viewType == 3) {
            int bottomOffset = PlayerUtils.getBottomBarOffset(KGApplication.getContext(), false, false, true);
            final View view = LayoutInflater.from(context).inflate(com.zaltatro.android.remix.R.layout.th, null);
            view.setPadding(0, 0, 0, bottomOffset);
            holder = new LastPageHolder(view);
        } else if (viewType == 2) {
            int bottomOffset = PlayerUtils.getBottomBarOffset(KGApplication.getContext(), false, false, true);
            final View view = LayoutInflater.from(context).inflate(com.zaltatro.android.remix.R.layout.v6, null);
            view.setVisibility(View.VISIBLE);
            view.setPadding(0, 0, 0, bottomOffset);
            holder = new MoreHolder(view);
        } else {
            final View view = LayoutInflater.from(context).inflate(com.zaltatro.android.remix.R.layout.ul, null);
            holder = new RoomViewHolder(view);
            // Sizes the cover from the parent width at creation time; holders are reused, so the
            // size is not recomputed on bind.
            adjustCoverSize(parent, ((RoomViewHolder) holder).imageContainer);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Public so other code can bind a holder outside onBindViewHolder; it reads the lists and
     * hasMore as they stand at call time.
     */
    public void bindItem(final BaseHolder baseHolder, final int position) {
        if (baseHolder != null && baseHolder instanceof LastPageHolder) {
            return;
        }
        // The "more" row reveals the second tier: clearing hasMore makes getItemCount include it
        // and getItemViewType stop returning 2.
        if (baseHolder instanceof MoreHolder) {
            ((MoreHolder) baseHolder).itemView.setOnClickListener(new View.OnClickListener() {
                public void resetHasMore(View v) {
                    hasMore = false;
                    notifyDataSetChanged();
                }

                @Override
                public void onClick(final View v) {
                    // Click tracking is wrapped so a failure there never stops the click from
                    // being handled.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable t) {
                    }
                    resetHasMore(v);
                }
            });
            return;
        }

        // Position to list mapping: with 10 first-tier rooms, position 12 reads secondPageRooms
        // index 2. While hasMore is true, the last position is the "more" row, so room positions
        // stay inside the first tier.
        List<RoomInfo> firstPageRooms = this.firstPageRooms;
        int firstPageCount = firstPageRooms != null ? firstPageRooms.size() : 0;

        final RoomInfo roomInfo = position < firstPageCount ? this.firstPageRooms.get(position) :
                secondPageRooms.get(position - firstPageCount);
        if (roomInfo == null) {
            return;
        }
        // invoke prepare sdk room
        PreloadManager.getInstance().getPlayerControl().getLayoutIndex(roomInfo.roomId);
        RoomViewHolder roomHolder = (RoomViewHolder) baseHolder;
        Typeface tf = AkrobatFont.getInstance().getTypeface();
        if (tf != null) {
            roomHolder.nameView.setTypeface(tf);
        }
        // The position and RoomInfo are captured when the row is bound, so the listener receives
        // those values even if the lists change before the click.
        roomHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onRoomItemClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onRoomClick(position, roomInfo);
                }
            }

            @Override
            public void onClick(final View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                onRoomItemClick(v);
            }
        });
        // 第一行额外留出顶部间距
        ViewGroup.LayoutParams lp = roomHolder.frameView.getLayoutParams();
        // Set on every bind, including the 0 for other rows, because a recycled holder may carry
        // the margin from positions 0 or 1.
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).topMargin = position < 2 ? DisplayUtils.dipToPx(5.0F) : 0;
        }

        String imgUrl = ImageUrlUtil.format(roomInfo.getImgPath());
        imgUrl = fixImageUrl(imgUrl);

        CoverImageLoader.loadCover(roomHolder.itemView.getContext(), imgUrl, roomHolder.coverImage);

        // Every optional label, tag and image is hidden and both tag URLs are cleared before
        // binding, so a recycled holder shows nothing left over from its previous room and pending
        // tag loads are ignored.
        roomHolder.focusLabel.setVisibility(View.GONE);
        roomHolder.recentLiveLabel.setVisibility(View.GONE);
        roomHolder.topTagLabel.setVisibility(View.GONE);
        //status icon and song
        roomHolder.statusHolder.setVisible(View.GONE);
        roomHolder.firstTagView.setVisibility(View.GONE);
        roomHolder.firstTagUrl = null;
        roomHolder.secondTagView.setVisibility(View.GONE);
        roomHolder.secondTagUrl = null;
        roomHolder.activityImage.setVisibility(View.GONE);
        // The tag path shows the first tag and, when present, the second; the activity picture and
        // follow or recent-live labels are shown only on the other path.
        if (roomInfo.canShowNewLabel()) {
            List<FAMusicTagEntity> tags = roomInfo.tags;
            FAMusicTagEntity firstTagEntity = tags.get(0);
            roomHolder.bindFirstTag(firstTagEntity);
            if (tags.size() > 1) {
                FAMusicTagEntity secondTagEntity = tags.get(1);
                roomHolder.bindSecondTag(secondTagEntity);
            }
        } else {
            loadActivityPic(roomHolder.activityImage, roomInfo.activityPic);
            // The follow label wins over the recent-live label; neither shows when an activity
            // picture is set. Example: liveRecent 3 on an unfollowed room shows "第 3 天开播"; 0 or 8
            // shows neither.
            if (TextUtils.isEmpty(roomInfo.activityPic)) {
                if (FollowManager.getInstance().isFollowed(roomInfo.getRoomId())) {
                    roomHolder.focusLabel.setVisibility(View.VISIBLE);
                } else if (roomInfo.liveRecent > 0 && roomInfo.liveRecent <= 7) {
                    roomHolder.recentLiveLabel.setVisibility(View.VISIBLE);
                    roomHolder.recentLiveLabel.setText(String.format("第 %d 天开播", roomInfo.liveRecent));
                }
            }
        }
        roomHolder.rankContainer.setVisibility(View.GONE);
        LivingSongStatusBinder.bindLivingStatus(roomInfo, roomHolder.statusHolder);
        TextView titleLabel;
        // With the new label string, the nickname moves to starNameView and titleView later shows
        // roomInfo.label; otherwise the nickname goes in titleView and starNameView is hidden.
        if (roomInfo.canShowNewLabelString()) {
            titleLabel = roomHolder.starNameView;
        } else {
            titleLabel = roomHolder.titleView;
        }
        String nickName = roomInfo.getNickName();
        if (TextUtils.isEmpty(nickName)) {
            nickName = "";
        }
        if (titleLabel != null) {
            titleLabel.setVisibility(View.VISIBLE);
            // The level icon is considered only for a non-empty nickname of an official singer.
            boolean hasOfficialIcon = !TextUtils.isEmpty(nickName) && roomInfo.isOfficialSinger == 1;
            if (hasOfficialIcon) {
                SingerExtEntity singerExt = roomInfo.singerExt;
                // -2 means no icon: it stays so when singerExt is null or not a singer, and then
                // any drawable from a previous bind is removed. A returned -1 selects the generic
                // singer drawable; any other value is used as the resource id.
                int levelIconId = -2;
                if (singerExt != null && singerExt.isSinger()) {
                    levelIconId = LevelUtil.getLevelIcon(roomInfo.isOfficialSinger == 1, singerExt.getLevel());
                }
                if (levelIconId == -2) {
                    titleLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    int resId = levelIconId == -1 ? com.zaltatro.common.R.drawable.fa_pub_list_label_singer_new : levelIconId;//歌手等级
                    titleLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
                    // Padding is in pixels, not dp.
                    titleLabel.setCompoundDrawablePadding(8);
                }
            } else {
                titleLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            titleLabel.setText(nickName);
        }
        // Runs after the nickname block so titleView ends with the label text and no drawable,
        // even if the nickname path had set an icon on it.
        if (roomInfo.canShowNewLabelString()) {
            titleLabel = roomHolder.titleView;
            String singerName = roomInfo.label;
            titleLabel.setText(singerName);
            titleLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            roomHolder.starNameView.setVisibility(View.GONE);
        }
        // Both icons are driven by the entry stored under this room's id; a room with no entry
        // gets the state PkStateHelper binds for null, and pkIcon is hidden.
        PkStateHelper.bindPkState(pkStateMap.get(roomInfo.roomId), roomHolder.redPacketIcon);
        PKStateEntity entity = pkStateMap.get(roomInfo.roomId);
        roomHolder.pkIcon.setVisibility(entity != null && entity.isPK() ? View.VISIBLE : View.GONE);
        // Runs last, so any visibility it sets on these two icons is what remains.
        LabelBinder.bindLabels(roomHolder.redPacketIcon, roomHolder.pkIcon, roomInfo.tags);

        // 关播
        roomHolder.statusIcon.setVisibility(View.GONE);
        // Status 0 shows the status icon and, when a last online time is known, an elapsed-time
        // caption; every other path clears nameView so a recycled holder keeps no old caption.
        if (roomInfo.getStatus() == 0) {
            roomHolder.statusIcon.setVisibility(View.VISIBLE);
            if (roomInfo.getLastOnlineTime() > 0L) {
                // 秒转毫秒
                long interval = System.currentTimeMillis() - roomInfo.getLastOnlineTime() * 1000L;
                String timeAgo = TimeAgoFormatter.formatTimeAgo(interval) + "开播";
                roomHolder.nameView.setText(timeAgo);
            } else {
                roomHolder.nameView.setText("");
            }
        } else {
            roomHolder.nameView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        List<RoomInfo> firstPageRooms = this.firstPageRooms;
        int firstPageCount = firstPageRooms != null ? firstPageRooms.size() : 0;
        List<RoomInfo> secondPageRooms = this.secondPageRooms;
        int secondPageCount = secondPageRooms != null ? secondPageRooms.size() : 0;
        if (hasMore) {
            return firstPageCount + 1;
        }
        return firstPageCount + secondPageCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasMore) {
            int firstPageCount = firstPageRooms.size();
            if (position == firstPageCount) {
                return 2;
            }
        } else if (!hasMore) {
            List<RoomInfo> allRoom = getAllRooms();
            if (allRoom != null) {
                if (!allRoom.isEmpty() && position >= 0 && position < allRoom.size()) {
                    RoomInfo roomInfo = allRoom.get(position);
                    if (roomInfo != null && roomInfo instanceof RoomInfoLastPage) {
                        return 3;
                    }
                }
            }
        }
        return position % 2;
    }

    /**
     * True for the "more" row and for sentinel rows.
     */
    public boolean isFooterPosition(int position) {
        int viewType = getItemViewType(position);
        return viewType == 2 || viewType == 3;
    }

    public static class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }
    }

    public static class LastPageHolder extends BaseHolder {
        public LastPageHolder(View itemView) {
            super(itemView);
        }
    }

    public static class MoreHolder extends BaseHolder {
        public MoreHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds every view of a room card; bindItem resets and refills them on each bind, and the two
     * tag URL fields let late image loads detect that the holder has moved on.
     */
    public static class RoomViewHolder extends BaseHolder {
        public TextView titleView;
        public View childContainer;
        public View frameView;
        public View badgeContainer;
        private View imageContainer;
        private ImageView coverImage;
        private TextView focusLabel;
        private TextView recentLiveLabel;
        private TextView topTagLabel;
        private ImageView activityImage;
        private View rankContainer;
        private ImageView rankIcon;
        private TextView rankLabel;
        private TextView nameView;
        private ImageViewCompat statusIcon;
        public ImageView redPacketIcon;
        public ImageView pkIcon;
        public LivingSongStatusBinder.SongStatusHolder statusHolder;
        private TextView secondTagView;
        private TextView firstTagView;
        /**
         * Most recent first-tag image URL; the load callback compares against it to drop results
         * meant for an earlier bind.
         */
        private String firstTagUrl;
        private String secondTagUrl;
        private TextView starNameView;

        public RoomViewHolder(View itemView) {
            super(itemView);
            imageContainer = itemView.findViewById(com.zaltatro.common.R.id.rl_img);
            coverImage = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.img);
            badgeContainer = itemView.findViewById(com.zaltatro.android.remix.R.id.g0o);
            childContainer = itemView.findViewById(com.zaltatro.common.R.id.rl_child);
            focusLabel = (TextView) itemView.findViewById(com.zaltatro.common.R.id.fx_live_list_item_focus);
            topTagLabel = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.g0l);
            activityImage = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.g0n);
            recentLiveLabel = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.g0m);
            rankContainer = itemView.findViewById(com.zaltatro.android.remix.R.id.g0q);
            rankIcon = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.g0r);
            rankLabel = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.g0s);
            titleView = (TextView) itemView.findViewById(com.tencent.talvarix.R.id.title);
            nameView = (TextView) itemView.findViewById(com.zaltatro.common.R.id.tv_person);
            statusIcon = (ImageViewCompat) itemView.findViewById(com.zaltatro.android.remix.R.id.g0p);
            redPacketIcon = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.fx_cmd_red_packet_icon);
            pkIcon = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.fxi);
            secondTagView = (TextView) itemView.findViewById(com.zaltatro.common.R.id.fx_live_list_item_label_new_sec);
            firstTagView = (TextView) itemView.findViewById(com.zaltatro.common.R.id.fx_live_list_item_label_new);
            starNameView = (TextView) itemView.findViewById(com.zaltatro.common.R.id.fx_new_label_star_name);
            frameView = itemView.findViewById(com.zaltatro.android.remix.R.id.fxf);
            statusHolder = new LivingSongStatusBinder.SongStatusHolder(itemView);
        }

        /**
         * Either tints the stock label background with the tag's color and shows its name, or
         * loads the tag image as the whole background. With neither a showable tag nor a tag URL,
         * the view stays hidden.
         */
        public void bindFirstTag(final FAMusicTagEntity firstTagEntity) {
            if (firstTagEntity == null || firstTagView == null) {
                return;
            }
            if (firstTagEntity.canShowTag()) {
                String color = firstTagEntity.getSafeColor(true);
                firstTagView.setBackgroundResource(com.zaltatro.common.R.drawable.fa_pub_list_label_first);
                // Resets any fixed width left by an earlier image tag on this recycled view.
                firstTagView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                firstTagView.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
                firstTagView.setText(firstTagEntity.tagName);
                firstTagView.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(firstTagEntity.tagUrl)) {
                final String tagImgUrl = ImageUrlUtil.format(firstTagEntity.tagUrl);
                // Stored before the load starts, so the callback can check that this request is
                // still the latest for the holder.
                firstTagUrl = tagImgUrl;
                com.bumptech.glide.Glide.with(firstTagView.getContext()).load(tagImgUrl).into(new com.bumptech.glide.request.target.SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                        applyTagDrawable((com.bumptech.glide.load.resource.drawable.GlideDrawable) resource, animation);
                    }

                    public void applyTagDrawable(com.bumptech.glide.load.resource.drawable.GlideDrawable glideDrawable,
                            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        // Compares references, not contents: bindItem clears the field and each
                        // new bind stores a new string, so a result for an earlier bind is
                        // skipped.
                        if (glideDrawable == null || tagImgUrl != firstTagUrl) {
                            return;
                        }
                        int intrinsicWidth = glideDrawable.getIntrinsicWidth();
                        // The image's intrinsic width divided by 3 is treated as dp. Example: 120
                        // px intrinsic gives 40 dp, about 120 px again on a density-3 screen.
                        firstTagView.getLayoutParams().width = DisplayUtils.dipToPx(KGApplication.getContext(), intrinsicWidth / 3);
                        firstTagView.setBackgroundDrawable(glideDrawable);
                        firstTagView.setVisibility(View.VISIBLE);
                        // Cleared so only the image shows, without text over it.
                        firstTagView.setText("");
                    }
                });
            }
        }

        /**
         * Same scheme as bindFirstTag, using the second-tag background, color choice and URL
         * field.
         */
        public void bindSecondTag(final FAMusicTagEntity secondTagEntity) {
            if (secondTagEntity == null || secondTagView == null) {
                return;
            }
            if (secondTagEntity.canShowTag()) {
                String color = secondTagEntity.getSafeColor(false);
                secondTagView.setBackgroundResource(com.zaltatro.common.R.drawable.fa_pub_list_label_second);
                ViewGroup.LayoutParams params = secondTagView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // setLayoutParams also requests a new layout, which the first-tag path does not do
                // after changing its width.
                secondTagView.setLayoutParams(params);
                secondTagView.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
                secondTagView.setText(secondTagEntity.tagName);
                secondTagView.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(secondTagEntity.tagUrl)) {
                final String tagImgUrl = ImageUrlUtil.format(secondTagEntity.tagUrl);
                secondTagUrl = tagImgUrl;
                com.bumptech.glide.Glide.with(secondTagView.getContext()).load(tagImgUrl).into(new com.bumptech.glide.request.target.SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                        applyTagDrawable((com.bumptech.glide.load.resource.drawable.GlideDrawable) resource, animation);
                    }

                    public void applyTagDrawable(com.bumptech.glide.load.resource.drawable.GlideDrawable glideDrawable,
                            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        // Skips a drawable whose request was replaced by a later bind, as in
                        // bindFirstTag.
                        if (glideDrawable == null || tagImgUrl != secondTagUrl) {
                            return;
                        }
                        int intrinsicWidth = glideDrawable.getIntrinsicWidth();
                        secondTagView.getLayoutParams().width = DisplayUtils.dipToPx(KGApplication.getContext(), intrinsicWidth / 3);
                        secondTagView.setBackgroundDrawable(glideDrawable);
                        secondTagView.setVisibility(View.VISIBLE);
                        secondTagView.setText("");
                    }
                });
            }
        }
    }

    /**
     * 调整封面图的宽高，确保是正方形
     */
    private void adjustCoverSize(View itemView, View targetView) {
        // Example: a 1080 px parent with 39 dp near 117 px at density 3 gives (1080 - 117) / 2 =
        // 481 px per side.
        final int justifyValue = DisplayUtil.dipToPx(context, 39f);
        final int width = (int) ((itemView.getWidth() - justifyValue) / 2f);
        final ViewGroup.LayoutParams lp = targetView.getLayoutParams();
        lp.width = width;
        lp.height = width;
    }

    /**
     * 按类型替换房间封面和用户头像url中的尺寸
     */
    private String fixImageUrl(String url) {
        // Room-cover URLs get the 320x320 size and user-avatar URLs 640x640; any other or empty
        // URL is returned unchanged.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("/v2/fxroomcover/")) {
                url = CloudImageHelper.replaceRoomCoverSize(url, "320x320");
            } else if (CloudImageHelper.isUserLogoUrl(url)) {
                url = CloudImageHelper.replaceAvatarSize(url, "640x640");
            }
        }
        return url;
    }

    private void loadActivityPic(ImageView iv, String url) {
        // An empty URL hides the view; otherwise the view shows a placeholder until Glide finishes
        // loading the formatted URL.
        if (TextUtils.isEmpty(url)) {
            iv.setVisibility(View.GONE);
        } else {
            iv.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(context).load(ImageUrlUtil.format(url)).placeholder(com.zaltatro.android.remix.R.drawable.bvt).into(iv);
        }
    }

    /**
     * Maps each RoomInfo in start to end inclusive to its adapter position over the combined list.
     * Positions outside the item count and the "more" row are skipped, so with hasMore only
     * first-tier indexes are read. Sentinel rows (type 3) are not excluded and can appear in the
     * map.
     */
    public HashMap<RoomInfo, Integer> getRoomPositionMap(int start, int end) {
        HashMap<RoomInfo, Integer> map = new HashMap<>();
        List<RoomInfo> list = getAllRooms();
        for (int i = start; i <= end; i++) {
            if (i >= 0 && i < getItemCount() && getItemViewType(i) != 2) {
                RoomInfo roomInfo = list.get(i);
                if (roomInfo != null) {
                    map.put(roomInfo, i);
                }
            }
        }
        return map;
    }

    /**
     * Receives the adapter position and the RoomInfo captured when the clicked row was bound.
     */
    public static interface OnRoomClickListener {
        public void onRoomClick(int i, RoomInfo roomInfo);
    }
}
