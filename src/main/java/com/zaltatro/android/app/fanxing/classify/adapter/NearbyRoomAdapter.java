package com.zaltatro.android.app.fanxing.classify.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.classify.convert.TimeAgoFormatter;
import com.zaltatro.android.app.fanxing.support.CoverImageLoader;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.musiccircle.widget.DrawableSpan;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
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
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.fanxing.util.ImageUrlUtil;
import com.zaltatro.fanxing.util.LevelUtil;
import com.zaltatro.fanxing.util.LivingSongStatusBinder;
import com.zaltatro.fanxing.util.HostConfig;
import com.zaltatro.glide.CircleTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyRoomAdapter extends RecyclerView.Adapter<NearbyRoomAdapter.RoomViewHolder> {
    private List<RoomInfo> rooms;
    private OnRoomClickListener listener;
    private final Map<Integer, PKStateEntity> pkStates = new HashMap<>();
    private int topMarginLimit;
    private boolean useNewStyle = true;
    private boolean showTagLabels = true;
    private Context context;
    int itemPadding;
    int itemSpacing;
    int tallItemHeight;
    int itemWidth;
    private int spanCount = 2;

    /**
     * inAdv picks the new or old layout for this adapter's whole life; nothing else changes it.
     */
    public NearbyRoomAdapter(Context context, boolean inAdv) {
        this.context = context;
        this.useNewStyle = inAdv;
    }

    /** The columns of the list the rooms are laid out in; the room covers share its width. */
    public void setSpanCount(int spanCount) {
        this.spanCount = Math.max(1, spanCount);
        itemWidth = 0;
    }

    public void setShowTagLabels(boolean show) {
        showTagLabels = show;
    }

    /**
     * When there are no more pages, a RoomInfoLastPage item is appended after the rooms; it maps
     * to view type 4 and binds to nothing.
     */
    public void appendRooms(List<RoomInfo> newRooms, boolean hasMorePage) {
        if (rooms == null)
            rooms = new ArrayList<>();
        int oldCount = rooms.size();
        rooms.addAll(newRooms);
        if (!hasMorePage) {
            rooms.add(new RoomInfoLastPage());
        }
        notifyItemRangeInserted(oldCount, rooms.size() - oldCount);
    }

    public void insertRooms(int position, List<RoomInfo> newRooms) {
        if (rooms == null)
            rooms = new ArrayList<>();
        // An out-of-range position appends at the end instead of throwing. A full refresh follows
        // because the positions of later items shift.
        if (position >= 0 && position <= rooms.size()) {
            rooms.addAll(position, newRooms);
        } else {
            rooms.addAll(newRooms);
        }
        notifyDataSetChanged();
    }

    public List<RoomInfo> getRooms() {
        return rooms;
    }

    /**
     * No refresh when no list was ever created.
     */
    public void clearRooms() {
        if (rooms != null) {
            rooms.clear();
            notifyDataSetChanged();
        }
    }

    public boolean isRoomListEmpty() {
        if (rooms == null) {
            return true;
        }
        return rooms.isEmpty();
    }

    public void setOnRoomClickListener(OnRoomClickListener l) {
        listener = l;
    }

    /**
     * Both ends are inclusive. A negative start is clamped to 0, the walk stops at the list end,
     * and only live rooms (itemType 1) are collected.
     */
    public List<Integer> getRoomIdsInRange(int start, int end) {
        List<Integer> ids = new ArrayList<>();
        if (rooms != null && !rooms.isEmpty()) {
            for (int i = start; i <= end; i++) {
                if (i < 0) {
                    i = 0;
                } else if (i >= rooms.size())
                    return ids;
                RoomInfo room = rooms.get(i);
                if (room != null && room.itemType == 1) {
                    ids.add(room.roomId);
                }
            }
        }
        return ids;
    }

    /**
     * pkStates is keyed by roomId, so the argument is looked up as a room id.
     */
    public boolean isPkAt(int position) {
        PKStateEntity pkState = pkStates.get(position);
        return pkState != null && pkState.isPK();
    }

    public boolean isRedAt(int position) {
        PKStateEntity pkState = pkStates.get(position);
        return pkState != null && pkState.isRed();
    }

    /**
     * Returns the live map; changes made through it affect binding directly.
     */
    public Map<Integer, PKStateEntity> getPkStates() {
        return pkStates;
    }

    /**
     * A null or empty list clears every state without a refresh. Otherwise states are merged by
     * roomId, and older entries are kept.
     */
    public void updatePkStates(List<PKStateEntity> states) {
        if (states == null || states.isEmpty()) {
            pkStates.clear();
            return;
        }

        for (int i = 0; i < states.size(); i++) {
            PKStateEntity state = states.get(i);
            pkStates.put(state.roomId, state);
        }
        // Only old style refreshes here; in new style, updated states appear on the next bind of
        // each item.
        if (!useNewStyle) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRoomHolder(parent, viewType);
    }

    public RoomViewHolder createRoomHolder(ViewGroup parent, int viewType) {
        if (viewType == 4) {
            // The last-page placeholder is padded at the bottom by the player bar offset.
            int bottomBarOffset = PlayerUtils.getBottomBarOffset(KGApplication.getContext(), false, false, true);
            View placeholderView = LayoutInflater.from(context).inflate(com.zaltatro.android.remix.R.layout.th, null);
            placeholderView.setPadding(0, 0, 0, bottomBarOffset);
            return new PlaceholderViewHolder(placeholderView);
        } else if (useNewStyle) {
            View view = LayoutInflater.from(context).inflate(com.zaltatro.android.remix.R.layout.um, null);
            RoomViewHolder roomViewHolder = new RoomViewHolder(view, useNewStyle);
            sizeItem(roomViewHolder.coverContainer, viewType);
            return roomViewHolder;
        } else {
            View view = LayoutInflater.from(context).inflate(com.zaltatro.android.remix.R.layout.ul, null);
            RoomViewHolder roomViewHolder = new RoomViewHolder(view, false);
            sizeCover(parent, roomViewHolder.coverContainer);
            return roomViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RoomViewHolder viewHolder, int position) {
        bindRoom(viewHolder, position);
    }

    public void bindRoom(RoomViewHolder viewHolder, final int position) {
        final RoomInfo room = rooms.get(position);
        if (room == null) {
            return;
        }
        // 最后一页显示
        if (viewHolder != null && viewHolder instanceof PlaceholderViewHolder) {
            return;
        }
        if (useNewStyle) {
            if (room.itemType == 1) {
                viewHolder.liveBadge.setVisibility(View.VISIBLE);
                PreloadManager.getInstance().getPlayerControl().getLayoutIndex(room.roomId);
                PkStateHelper.bindPkState(pkStates.get(Integer.valueOf(room.roomId)), viewHolder.redPacketIcon);
                PKStateEntity pkState = pkStates.get(room.roomId);
                viewHolder.pkIcon.setVisibility(pkState != null && pkState.isPK() ? View.VISIBLE : View.GONE);
                LabelBinder.bindLabels(viewHolder.redPacketIcon, viewHolder.pkIcon, room.tags);
            } else {
                viewHolder.liveBadge.setVisibility(View.GONE);
                viewHolder.pkIcon.setVisibility(View.GONE);
                viewHolder.redPacketIcon.setVisibility(View.GONE);
            }

            final Typeface numberTypeface = AkrobatFont.getInstance().getTypeface();
            // position and room are captured at bind time. This holds because the mutators either
            // append after existing items or call notifyDataSetChanged, which rebinds everything.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                        // 统计失败不影响点击
                    }

                    if (listener != null) {
                        listener.onRoomClick(position, room);
                    }

                }
            });

            ViewGroup.LayoutParams layoutParams = viewHolder.cardContainer.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                // Recycled holders can move across the limit, so the margin is reset to 0 as well
                // as set to 5dp.
                boolean needTopMargin = position < topMarginLimit;
                ((FrameLayout.LayoutParams) layoutParams).topMargin = needTopMargin ? DisplayUtils.dpToPx(5) : 0;
            }
            // Live rooms (itemType 1) take imgPath; other items take listCover. Title and avatar
            // below follow the same split (label/title, userLogo/img).
            String imageUrl = room.itemType == 1 ? toCoverUrl(ImageUrlUtil.resolve(room.getImgPath())) : toCoverUrl(ImageUrlUtil.resolve(room.listCover));
            CoverImageLoader.load(viewHolder.itemView.getContext(), imageUrl, viewHolder.coverImage);

            boolean needShowDistance = true;
            if (showTagLabels) {
                // bindDistance returns false only in new style for rooms beyond the nearby
                // distance. In that case the second label is shown instead; it is also true when
                // distance is negative and nothing is drawn.
                needShowDistance = bindDistance(viewHolder.distanceContainer, viewHolder.distanceIcon, viewHolder.distanceText, room);
                if (needShowDistance) {
                    viewHolder.newLabelSecond.setVisibility(View.GONE);
                } else {
                    if (room.itemType == 1) {
                        viewHolder.newLabelSecond.setVisibility(View.VISIBLE);
                        viewHolder.newLabelSecond.setBackgroundResource(com.zaltatro.common.R.drawable.fa_pub_list_label_second);
                        ViewGroup.LayoutParams lp1 = viewHolder.newLabelSecond.getLayoutParams();
                        // Live rooms use the second-label background pulled 7dp left; other rooms
                        // use the first-label background with no offset. Both get the same dark
                        // multiply tint.
                        lp1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ((RelativeLayout.LayoutParams) lp1).leftMargin = DisplayUtil.dipToPixels(context, -7);
                        viewHolder.newLabelSecond.setLayoutParams(lp1);
                        viewHolder.newLabelSecond.getBackground().setColorFilter(Color.parseColor("#48000000"), PorterDuff.Mode.MULTIPLY);
                    } else {
                        viewHolder.newLabelSecond.setVisibility(View.VISIBLE);
                        viewHolder.newLabelSecond.setBackgroundResource(com.zaltatro.common.R.drawable.fa_pub_list_label_first);
                        ViewGroup.LayoutParams lp1 = viewHolder.newLabelSecond.getLayoutParams();
                        lp1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ((RelativeLayout.LayoutParams) lp1).leftMargin = 0;
                        viewHolder.newLabelSecond.setLayoutParams(lp1);
                        viewHolder.newLabelSecond.getBackground().setColorFilter(Color.parseColor("#48000000"), PorterDuff.Mode.MULTIPLY);
                    }
                }
            } else {
                viewHolder.newLabelSecond.setVisibility(View.GONE);
                viewHolder.distanceContainer.setVisibility(View.GONE);
            }

            if (numberTypeface != null) {
                viewHolder.distanceText.setTypeface(numberTypeface);
            }
            TextView starNameLabel = viewHolder.starNameLabel;
            String userName = room.getNickName();
            if (TextUtils.isEmpty(userName)) {
                userName = "";
            }

            if (starNameLabel != null) {
                starNameLabel.setVisibility(View.VISIBLE);
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(userName);
                // The span covers index 0 to 1, so the drawable replaces the "-" and the following
                // space keeps a gap after it. It is only added for a non-empty name.
                if (!TextUtils.isEmpty(userName) && room.isOfficialSinger == 1) {
                    SpannableString spannableString = new SpannableString("- ");
                    Drawable drawable = context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.bun);
                    spannableString.setSpan(new DrawableSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.append(spannableString);
                }
                starNameLabel.setText(sb);
            }

            viewHolder.statusIcon.setVisibility(View.GONE);

            String title = room.itemType == 1 ? room.label : room.title;
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            viewHolder.titleText.setText(title);
            String avatarImg = room.itemType == 1 ? room.userLogo : room.img;
            avatarImg = ImageUrlUtil.resolve(avatarImg);
            avatarImg = toCoverUrl(avatarImg);
            com.bumptech.glide.Glide.with(context)
                    .load(avatarImg)
                    .placeholder(com.zaltatro.common.R.drawable.skin_img_navigation_logout_gray_default)
                    .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransformation(context)})
                    .into(viewHolder.avatarImage);
        } else {
            PreloadManager.getInstance().getPlayerControl().getLayoutIndex(room.roomId);
            Typeface numberTypeface = AkrobatFont.getInstance().getTypeface();
            if (numberTypeface != null)
                viewHolder.personCountText.setTypeface(numberTypeface);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                        // 统计失败不影响点击
                    }
                    if (listener != null) {
                        listener.onRoomClick(position, room);
                    }
                }
            });


            ViewGroup.LayoutParams layoutParams = viewHolder.cardContainer.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                boolean needTopMargin = position < topMarginLimit;
                ((FrameLayout.LayoutParams) layoutParams).topMargin = needTopMargin ? DisplayUtils.dpToPx(5) : 0;
            }

            String imageUrl = toCoverUrl(ImageUrlUtil.resolve(room.getImgPath()));
            CoverImageLoader.load(viewHolder.itemView.getContext(), imageUrl, viewHolder.coverImage);

            // Old style resets every overlay to GONE first because holders are recycled, then
            // re-shows only what this room's data asks for.
            viewHolder.liveBadge.setVisibility(View.GONE);
            viewHolder.recentDaysText.setVisibility(View.GONE);
            viewHolder.subLabel.setVisibility(View.GONE);
            viewHolder.levelView.setVisible(View.GONE);

            viewHolder.newLabelFirst.setVisibility(View.GONE);
            viewHolder.firstTagRequest = null;
            viewHolder.newLabelSecond.setVisibility(View.GONE);
            viewHolder.secondTagRequest = null;
            viewHolder.activityPicView.setVisibility(View.GONE);

            if (room.canShowNewLabel()) {
                List<FAMusicTagEntity> tags = room.tags;
                // Reads tags.get(0) without a size check, so canShowNewLabel() returning true must
                // imply at least one tag.
                viewHolder.bindFirstTag(tags.get(0));
                if (tags.size() > 1) {
                    viewHolder.bindSecondTag(tags.get(1));
                }
            } else {
                loadActivityPic(viewHolder.activityPicView, room.activityPic);
                if (TextUtils.isEmpty(room.activityPic)) {
                    if (FollowManager.getInstance().isFollowed(room.getRoomId())) {
                        viewHolder.liveBadge.setVisibility(View.VISIBLE);
                    } else if (room.liveRecent > 0 && room.liveRecent <= 7) {
                        viewHolder.recentDaysText.setVisibility(View.VISIBLE);
                        viewHolder.recentDaysText.setText(String.format("第 %d 天开播", room.liveRecent));
                    }
                }
            }

            bindDistance(viewHolder.distanceContainer, viewHolder.distanceIcon, viewHolder.distanceText, room);

            if (numberTypeface != null)
                viewHolder.distanceText.setTypeface(numberTypeface);

            // Cleared on every bind so a recycled holder never keeps another room's "开播" time; it
            // is only refilled for status 0 with a positive last online time.
            viewHolder.personCountText.setText("");
            viewHolder.badgeView.setVisibility(View.GONE);

            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) viewHolder.cardContainer.getLayoutParams();
            flp.bottomMargin = DisplayUtils.dpToPx(7);

            TextView starNameLabel = room.canShowNewLabelString() ? viewHolder.starNameLabel : viewHolder.titleText;
            String userName = room.getNickName();
            if (TextUtils.isEmpty(userName)) {
                userName = "";
            }
            if (starNameLabel != null) {
                starNameLabel.setVisibility(View.VISIBLE);
                // The name goes to starNameLabel only when canShowNewLabelString() is true;
                // otherwise titleText carries the name and starNameLabel is hidden further down,
                // so the two branches below must stay in step with this choice.
                if (!TextUtils.isEmpty(userName) && room.isOfficialSinger == 1) {
                    SingerExtEntity extMode = room.singerExt;
                    // -2 means no icon at all. LevelUtil may return -1, which is drawn as the
                    // generic singer label instead of a level icon.
                    int singerIconRes = -2;
                    if (extMode != null && extMode.isSinger()) {
                        // Always true inside this branch, which already checked isOfficialSinger
                        // == 1.
                        boolean isSuperStar = room.isOfficialSinger == 1;
                        singerIconRes = LevelUtil.getLevelIcon(isSuperStar, extMode.getLevel());
                    }
                    if (singerIconRes == -2) {
                        starNameLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        starNameLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, singerIconRes == -1 ? com.zaltatro.common.R.drawable.fa_pub_list_label_singer_new : singerIconRes, 0);
                        // Padding is in raw pixels, not dp.
                        starNameLabel.setCompoundDrawablePadding(8);
                    }
                } else {
                    starNameLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                starNameLabel.setText(userName);
            }

            // When canShowNewLabelString() is true, titleText shows the room label and
            // starNameLabel shows the name. Otherwise titleText already holds the name from above,
            // and only starNameLabel is hidden.
            if (room.canShowNewLabelString()) {
                TextView titleText = viewHolder.titleText;
                titleText.setText(room.label);
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                viewHolder.starNameLabel.setVisibility(View.GONE);
            }

            PkStateHelper.bindPkState(pkStates.get(Integer.valueOf(room.roomId)), viewHolder.redPacketIcon);
            PKStateEntity pkState = pkStates.get(room.roomId);
            viewHolder.pkIcon.setVisibility(pkState != null && pkState.isPK() ? View.VISIBLE : View.GONE);

            LivingSongStatusBinder.bindLivingStatus(room, viewHolder.levelView);
            LabelBinder.bindLabels(viewHolder.redPacketIcon, viewHolder.pkIcon, room.tags);

            viewHolder.statusIcon.setVisibility(View.GONE);
            if (room.getStatus() == 0) {
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                if (room.getLastOnlineTime() > 0) {
                    long currentLong = System.currentTimeMillis();
                    // lastOnlineTime is in seconds, hence the * 1000L. The value passed on is
                    // elapsed milliseconds; for example, going online one hour ago gives
                    // 3,600,000.
                    long showTimeLong = currentLong - room.getLastOnlineTime() * 1000L;
                    String showTime = TimeAgoFormatter.formatTimeAgo(showTimeLong);
                    showTime += "开播";
                    viewHolder.personCountText.setText(showTime);
                }
            }
        }
    }

    /**
     * Hides all three distance views first, so a recycled holder never shows a stale distance.
     * Negative distance leaves them hidden.
     */
    private boolean bindDistance(View distanceContainer, ImageView distanceIcon, TextView distanceText, RoomInfo room) {
        boolean needShowDistance = true;
        distanceContainer.setVisibility(View.GONE);
        distanceIcon.setVisibility(View.GONE);
        distanceText.setVisibility(View.GONE);
        if (room.distance >= 0) {
            distanceContainer.setVisibility(View.VISIBLE);
            distanceIcon.setVisibility(View.VISIBLE);
            distanceText.setVisibility(View.VISIBLE);
            String distance = useNewStyle ? "" : "火星";
            // Under 1 shows "1km内". Up to the nearby limit, trailing zeros and a bare dot are
            // stripped: 3.0 becomes "3km", 2.50 becomes "2.5km". Beyond the limit, new style shows
            // ">Nkm" and old style shows the city, or "火星" when the city is blank.
            if (room.distance < 1) {
                distance = "1km内";
            } else if (room.distance <= HostConfig.getNearbyDistance()) {
                String distanceStr = String.valueOf(room.distance);
                if (distanceStr.indexOf(".") > 0) {
                    distanceStr = distanceStr.replaceAll("0+?$", "");
                    distanceStr = distanceStr.replaceAll("[.]$", "");
                }
                distance = distanceStr + "km";
            } else {
                if (useNewStyle) {
                    distance = ">" + HostConfig.getNearbyDistance() + "km";
                    needShowDistance = false;
                } else {
                    if (TextUtils.isEmpty(room.getCityName())
                            || StringUtils.isBlank(room.getCityName())) {
                        distance = "火星";
                    } else {
                        distance = room.getCityName();
                    }
                }
            }
            if (TextUtils.isEmpty(distance)) {
                distanceContainer.setVisibility(View.GONE);
            }
            distanceText.setText(distance);
        }
        return needShowDistance;
    }

    /**
     * Square cover of half the parent width after removing 40dp. For example, a 1080px parent at
     * density 3 gives (1080 - 120) / 2 = 480.
     */
    private void sizeCover(View parent, View coverContainer) {
        int width = DisplayUtil.dipToPixels(context, 40);
        int coverWidth = (int) ((parent.getWidth() - width) / 2.0f);
        ViewGroup.LayoutParams lp = coverContainer.getLayoutParams();
        lp.width = coverWidth;
        lp.height = coverWidth;
    }

    /**
     * Width is computed once per adapter, with 0 as the "not yet computed" mark. For example, a
     * 1080px screen at density 2 gives padding 30 and spacing 9, so item width (1080 - 60 - 18) /
     * 2 = 501 and tall height 668.
     */
    private void sizeItem(View coverContainer, int viewType) {
        if (itemWidth == 0) {
            itemPadding = DisplayUtil.dipToPixels(context, 15);
            itemSpacing = DisplayUtil.dipToPixels(context, 4.5f);
            itemWidth = (DisplayUtil.getScreenWidth(context) - (itemPadding * 2) - (itemSpacing * 2)) / spanCount;
            tallItemHeight = itemWidth * 4 / 3;
        }
        int coverWidth = itemWidth;
        int itemHeight = 0;
        switch (viewType) {
            case 0:
            case 1:
                itemHeight = coverWidth;
                break;
            case 2:
            case 3:
                itemHeight = tallItemHeight;
                break;
            // Any other type leaves height 0.
            default:
                break;
        }
        ViewGroup.LayoutParams lp = coverContainer.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemHeight;
    }

    /**
     * get size of list
     */
    @Override
    public int getItemCount() {
        // No list yet counts as zero items.
        return rooms != null ? rooms.size() : 0;
    }

    // 偶数位与奇数位按房间类型各分两种视图类型,4 为最后一页
    @Override
    public int getItemViewType(int position) {
        if (rooms == null || rooms.isEmpty()) {
            // With no data this falls back to the default type 0.
            return super.getItemViewType(position);
        }

        RoomInfo info = rooms.get(position);
        if (info != null && info instanceof RoomInfoLastPage) {
            return 4;
        }

        // Types 0/1 are live rooms and are sized square; 2/3 are other items and are sized 4:3
        // tall in sizeItem.
        if (position % 2 == 0) {
            return info.itemType == 1 ? 0 : 2;
        } else {
            return info.itemType == 1 ? 1 : 3;
        }
    }

    public boolean isLastPage(int position) {
        return getItemViewType(position) == 4;
    }

    /**
     * Room cover paths are resized to 320x320 and avatar URLs to 640x640; empty or other URLs pass
     * through unchanged.
     */
    private String toCoverUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("/v2/fxroomcover/")) {
                url = CloudImageHelper.replaceRoomCoverSize(url, "320x320");
            } else if (CloudImageHelper.isUserLogoUrl(url)) {
                url = CloudImageHelper.replaceAvatarSize(url, "640x640");
            }
        }
        return url;
    }

    /**
     * An empty picture hides the view so a recycled holder does not keep the previous image.
     */
    private void loadActivityPic(ImageView view, String pic) {
        if (TextUtils.isEmpty(pic)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            String imgPath = ImageUrlUtil.resolve(pic);
            com.bumptech.glide.Glide.with(context)
                    .load(imgPath)
                    .placeholder(com.zaltatro.android.remix.R.drawable.bvt)
                    .into(view);
        }
    }

    /**
     * Inclusive range; out-of-range indexes are skipped. Keys are RoomInfo objects, and only live
     * rooms are included.
     */
    public HashMap<RoomInfo, Integer> getRoomIndexMap(int start, int end) {
        HashMap<RoomInfo, Integer> indexMap = new HashMap<>();
        for (int i = start; i <= end; i++) {
            if (i >= 0 && i < getItemCount()) {
                RoomInfo room = rooms.get(i);
                if (room != null && room.itemType == 1) {
                    indexMap.put(room, i);
                }
            }
        }
        return indexMap;
    }

    /**
     * 监听器
     */
    public interface OnRoomClickListener {
        void onRoomClick(int position, RoomInfo room);
    }

    public void setTopMarginLimit(int i) {
        topMarginLimit = i;
    }

    /**
     * Built with the old-style lookup, so ids missing from the placeholder layout stay null;
     * bindRoom returns before using them.
     */
    public static class PlaceholderViewHolder extends RoomViewHolder {

        public PlaceholderViewHolder(View itemView) {
            super(itemView, false);
        }
    }

    public static class RoomViewHolder extends RecyclerView.ViewHolder {
        public boolean newStyle;
        public View cardContainer;

        private View coverContainer;
        private ImageView coverImage;
        public View badgeView;

        private TextView liveBadge;
        private TextView recentDaysText;
        private ImageView activityPicView;

        private ImageView avatarImage;

        private View distanceContainer;
        private ImageView distanceIcon;
        private TextView distanceText;
        public TextView titleText;
        private ImageViewCompat statusIcon;
        public ImageView redPacketIcon;
        public ImageView pkIcon;
        private TextView starNameLabel;
        private TextView newLabelSecond;
        private Object firstTagRequest;
        private Object secondTagRequest;
        public View childContainer;

        private TextView subLabel;
        private TextView newLabelFirst;
        public LivingSongStatusBinder.SongStatusHolder levelView;
        private TextView personCountText;

        /**
         * Views are looked up per style. Fields found only in one layout (avatarImage in new
         * style; personCountText, levelView, recentDaysText, subLabel, newLabelFirst,
         * activityPicView in old style) stay null in the other, so each bind branch may only touch
         * its own style's fields.
         */
        public RoomViewHolder(View v, boolean adv) {
            super(v);
            newStyle = adv;
            if (adv) {
                coverContainer = v.findViewById(com.zaltatro.common.R.id.rl_img);// 增加宽高
                coverImage = (ImageView) v.findViewById(com.zaltatro.common.R.id.img);// 图片
                badgeView = v.findViewById(com.zaltatro.android.remix.R.id.g0o);
                // 是否开播的浮层处理
                liveBadge = (TextView) v.findViewById(com.zaltatro.android.remix.R.id.g0t);
                avatarImage = (ImageView) v.findViewById(com.zaltatro.android.remix.R.id.g0u);

                distanceContainer = v.findViewById(com.zaltatro.android.remix.R.id.g0q);
                distanceIcon = (ImageView) v.findViewById(com.zaltatro.android.remix.R.id.g0r);
                distanceText = (TextView) v.findViewById(com.zaltatro.android.remix.R.id.g0s);

                titleText = (TextView) v.findViewById(com.zaltatro.android.remix.R.id.g0w);
                statusIcon = (ImageViewCompat) v.findViewById(com.zaltatro.android.remix.R.id.g0p);

                redPacketIcon = (ImageView) v.findViewById(com.zaltatro.common.R.id.fx_cmd_red_packet_icon);
                pkIcon = (ImageView) v.findViewById(com.zaltatro.android.remix.R.id.fxi);

                starNameLabel = (TextView) v.findViewById(com.zaltatro.android.remix.R.id.g0v);
                cardContainer = v.findViewById(com.zaltatro.android.remix.R.id.fxf);

                newLabelSecond = (TextView) v.findViewById(com.zaltatro.common.R.id.fx_live_list_item_label_new_sec);
            } else {
                coverContainer = v.findViewById(com.zaltatro.common.R.id.rl_img);// 增加宽高
                coverImage = (ImageView) v.findViewById(com.zaltatro.common.R.id.img);
                badgeView = v.findViewById(com.zaltatro.android.remix.R.id.g0o);
                childContainer = v.findViewById(com.zaltatro.common.R.id.rl_child);
                // 是否开播的浮层处理
                liveBadge = (TextView) v.findViewById(com.zaltatro.common.R.id.fx_live_list_item_focus);
                recentDaysText = (TextView) v.findViewById(com.zaltatro.android.remix.R.id.g0m);
                subLabel = (TextView) v.findViewById(com.zaltatro.android.remix.R.id.g0l);
                activityPicView = (ImageView) v.findViewById(com.zaltatro.android.remix.R.id.g0n);
                distanceContainer = v.findViewById(com.zaltatro.android.remix.R.id.g0q);
                distanceIcon = (ImageView) v.findViewById(com.zaltatro.android.remix.R.id.g0r);
                distanceText = (TextView) v.findViewById(com.zaltatro.android.remix.R.id.g0s);
                titleText = (TextView) v.findViewById(com.tencent.talvarix.R.id.title);
                personCountText = (TextView) v.findViewById(com.zaltatro.common.R.id.tv_person);
                statusIcon = (ImageViewCompat) v.findViewById(com.zaltatro.android.remix.R.id.g0p);
                redPacketIcon = (ImageView) v.findViewById(com.zaltatro.common.R.id.fx_cmd_red_packet_icon);

                pkIcon = (ImageView) v.findViewById(com.zaltatro.android.remix.R.id.fxi);
                newLabelSecond = (TextView) v.findViewById(com.zaltatro.common.R.id.fx_live_list_item_label_new_sec);
                newLabelFirst = (TextView) v.findViewById(com.zaltatro.common.R.id.fx_live_list_item_label_new);
                starNameLabel = (TextView) v.findViewById(com.zaltatro.common.R.id.fx_new_label_star_name);

                cardContainer = v.findViewById(com.zaltatro.android.remix.R.id.fxf);
                levelView = new LivingSongStatusBinder.SongStatusHolder(v);
            }
        }

        /**
         * A text tag is tinted with the tag's first-label color. Otherwise the image at tagUrl
         * becomes the background.
         */
        public void bindFirstTag(FAMusicTagEntity tag) {
            if (tag == null || newLabelFirst == null) {
                return;
            }
            final Object request = tag;
            firstTagRequest = request;
            if (tag.canShowTag()) {
                String color = tag.getSafeColor(true);
                newLabelFirst.setBackgroundResource(com.zaltatro.common.R.drawable.fa_pub_list_label_first);
                newLabelFirst.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                newLabelFirst.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
                newLabelFirst.setText(tag.tagName);
                newLabelFirst.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(tag.tagUrl)) {
                com.bumptech.glide.Glide.with(newLabelFirst.getContext())
                        .load(ImageUrlUtil.resolve(tag.tagUrl))
                        .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                    com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                if (resource != null && request == firstTagRequest) {
                                    int width = resource.getIntrinsicWidth();
                                    // Intrinsic width is divided by 3 and then treated as dp; for
                                    // example, 90 gives 30dp, which is 90px at density 3. Text is
                                    // cleared so only the image shows.
                                    newLabelFirst.getLayoutParams().width = DisplayUtils.dpToPx(KGApplication.getContext(), width / 3);
                                    newLabelFirst.setBackgroundDrawable(resource);
                                    newLabelFirst.setVisibility(View.VISIBLE);
                                    newLabelFirst.setText("");
                                }
                            }
                        });
            }
        }

        /**
         * Same as bindFirstTag, but for the second label with the second-label color.
         */
        public void bindSecondTag(FAMusicTagEntity tag) {
            if (tag == null || newLabelSecond == null) {
                return;
            }
            final Object request = tag;
            secondTagRequest = request;
            if (tag.canShowTag()) {
                String color = tag.getSafeColor(false);
                newLabelSecond.setBackgroundResource(com.zaltatro.common.R.drawable.fa_pub_list_label_second);
                ViewGroup.LayoutParams lp = newLabelSecond.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                newLabelSecond.setLayoutParams(lp);
                newLabelSecond.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
                newLabelSecond.setText(tag.tagName);
                newLabelSecond.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(tag.tagUrl)) {
                com.bumptech.glide.Glide.with(newLabelSecond.getContext())
                        .load(ImageUrlUtil.resolve(tag.tagUrl))
                        .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                    com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                if (resource != null && request == secondTagRequest) {
                                    int width = resource.getIntrinsicWidth();
                                    newLabelSecond.getLayoutParams().width = DisplayUtils.dpToPx(KGApplication.getContext(), width / 3);
                                    newLabelSecond.setBackgroundDrawable(resource);
                                    newLabelSecond.setVisibility(View.VISIBLE);
                                    newLabelSecond.setText("");
                                }
                            }
                        });
            }
        }
    }
}
