/*
 * Binds a list of KanVideoEntity records to a two-column grid of cards. Each entry becomes either
 * a short-video card or a live-room card, chosen by isLiveType through getItemType.
 * initLayoutParams computes the sizes once from the screen width, and every later bind reuses
 * them. Live cards also read a per-room PK state map, filled by updatePkStates, to show a
 * red-packet icon, and they store exposure data in the item view's tag. Every click is first
 * passed to DataCollector for tracking and then forwarded to VideoClickListener.
 */
package com.zaltatro.android.app.tabting.recommend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.tabting.recommend.ExposureReporter;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.pro.imp.BaseRoomItem;
import com.zaltatro.fanxing.pro.imp.SingerExtEntity;
import com.zaltatro.fanxing.tingtab.KanVideoEntity;
import com.zaltatro.fanxing.util.CloudImageHelper;
import com.zaltatro.fanxing.util.GuardTagUtil;
import com.zaltatro.fanxing.util.ImageUrlUtil;
import com.zaltatro.fanxing.util.LevelUtil;
import com.zaltatro.fanxing.util.LivingSongStatusBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendVideoAdapter extends KGRecyclerView.Adapter {
    /**
     * getVideos returns this list itself, so callers change it in place. Nothing here calls
     * notifyDataSetChanged after the list changes; the only notifications come from
     * updatePkStates.
     */
    private List<KanVideoEntity> videos = new ArrayList<>();
    /**
     * Keyed by room id. isRoomRed reads it whenever a live card is bound, so a change only shows
     * after a refresh or a rebind.
     */
    private final Map<Integer, PKStateEntity> pkStates = new HashMap<>();

    private RelativeLayout.LayoutParams coverParams;
    private RecyclerView.LayoutParams coverLayoutParams;
    private RecyclerView.LayoutParams itemLayoutParams;
    private LayoutInflater inflater;
    private Context context;
    private int columnSpacing;//列间隔
    private int rowSpacing;//行间隔
    /**
     * Static, so every adapter instance shares this value, and each constructor call overwrites it
     * through initLayoutParams.
     */
    private static int itemMargin = 0;
    /**
     * Half of the row width that remains after the outer and column spacing. It is the side of the
     * square live cover and the base width of a live card.
     */
    private int itemWidth;
    private VideoClickListener listener;

    public RecommendVideoAdapter(Context context, VideoClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        initLayoutParams();
    }

    /**
     * Returns the map itself, not a copy. Entries the caller adds or removes change what isRoomRed
     * reports, but nothing is redrawn until the adapter is notified.
     */
    public Map<Integer, PKStateEntity> getPkStates() {
        return pkStates;
    }

    /**
     * Returns false when the room has no entry. The int key is boxed to Integer for the lookup.
     */
    public boolean isRoomRed(int roomId) {
        PKStateEntity entity = pkStates.get(roomId);
        return entity != null && entity.isRed();
    }

    /**
     * Entries merge by roomId, and a later duplicate in the list replaces an earlier one. A null
     * or empty list clears every state and triggers a refresh.
     */
    public void updatePkStates(List<PKStateEntity> list) {
        // Non-empty input merges into the map and removes nothing. For example, with {5: A}
        // stored, updating with [B for room 7] gives {5: A, 7: B}. Only an empty or null list
        // drops the stale entries.
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                PKStateEntity pk = list.get(i);
                this.pkStates.put(pk.roomId, pk);
            }
            notifyDataSetChanged();
        } else {
            this.pkStates.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Worked example: on a 1080 px screen with rowSpacing 30 and columnSpacing 20, itemWidth =
     * (1080 - 60 - 20) / 2 = 500. At density 3, coverWidth = 540 - 24 = 516 and coverHeight = 516
     * * 4 / 3 + 150 = 838. Calling this again recomputes every field, which affects only later
     * binds.
     */
    public void initLayoutParams() {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        rowSpacing = DisplayUtils.getDimensionPixelSize(context, com.zaltatro.android.remix.R.dimen.recommend_item_spacing);
        columnSpacing = DisplayUtils.getDimensionPixelSize(context, R.dimen.kg_new_x_ui_in_margin);
        itemMargin = DisplayUtils.dipToPx(context, 2.0F);

        // Video cards are half the screen wide minus 8dp. The height is a 3:4 portrait cover plus
        // 50dp for the text rows under it.
        int coverWidth = (int) (screenWidth / 2d) - DisplayUtils.dipToPx(context, 8.0F);
        int coverHeight = (int) (coverWidth * 4d / 3d) + DisplayUtils.dipToPx(context, 50.0F);

        // Only bindVideoItem uses these params. It copies them for each item view, with itemMargin
        // on both sides.
        coverLayoutParams = new RecyclerView.LayoutParams(coverWidth, coverHeight);
        coverLayoutParams.leftMargin = itemMargin;
        coverLayoutParams.rightMargin = itemMargin;

        // Template for live cards. bindLiveItem copies it on every bind before setting the margins
        // and width for that position.
        itemLayoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int itemWidth = screenWidth - rowSpacing * 2;
        itemWidth -= (columnSpacing);
        this.itemWidth = itemWidth / 2;

        // The cover frame is a square whose side is itemWidth. Both card types set it on
        // coverLayout.
        int coverVideoHeight = this.itemWidth;
        coverParams = new RelativeLayout.LayoutParams(coverVideoHeight, coverVideoHeight);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // A single layout serves both item types and viewType is ignored. A holder that last
        // showed a video card can therefore be bound as a live card, and the reverse. This is why
        // both bind methods first reset the optional views.
        return new VideoViewHolder(inflater.inflate(R.layout.fx_video_list_item, parent, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // Type -1, returned for a position outside the list, binds nothing and leaves the recycled
        // view as it was.
        if (getItemType(position) == 0) {
            bindVideoItem((VideoViewHolder) holder, position);
        } else if (getItemType(position) == 1) {
            bindLiveItem((VideoViewHolder) holder, position);
        }
    }

    @Override
    public int getItemType(int position) {
        if (position >= 0 && position < videos.size()) {
            // Out-of-range positions fall through to -1.
            return videos.get(position).isLiveType() ? 1 : 0;//0是视频 1是直播间
        }
        return -1;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    public List<KanVideoEntity> getVideos() {
        return videos;
    }

    public void clearVideos() {
        videos.clear();
    }

    private void bindVideoItem(final VideoViewHolder holder, final int position) {
        if (position < 0 || position >= videos.size()) {
            return;
        }
        // A null entry is skipped, so its view keeps whatever the recycled holder showed before.
        final KanVideoEntity video = videos.get(position);
        if (holder == null || video == null) {
            return;
        }
        holder.coverLayout.setLayoutParams(coverParams);
        // The size token in the full URL is rewritten to 373x497, which is close to the 3:4 cover
        // ratio.
        String svGif = ImageUrlUtil.toFullUrl(video.svGif());
        svGif = CloudImageHelper.replaceVideoImageSize(svGif, "373x497");
        com.bumptech.glide.Glide.with(context)
                .load(svGif)
                .placeholder(R.drawable.fx_listen_short_video_default_img)
                .into(holder.cover);
        // These decorations belong to live cards, so they are hidden here in case this holder last
        // showed a live card.
        holder.liveTagView.setVisibility(View.GONE);
        holder.focusTagView.setVisibility(View.GONE);
        holder.statusHolder.setVisible(View.GONE);
        holder.hideRecommendSong();
        holder.guardTagView.setVisibility(View.GONE);
        holder.firstLabel.setVisibility(View.GONE);
        holder.secondLabel.setVisibility(View.GONE);
        // Clearing the stored tag URLs makes any tag image load still in flight from an earlier
        // bind ignore its result, because the callbacks compare against these fields.
        holder.firstTagUrl = null;
        holder.secondTagUrl = null;
        holder.starNameView.setVisibility(View.GONE);
        holder.redPacketIcon.setVisibility(View.GONE);
        holder.titleView.setText(video.svTitle());
        // View counts are abbreviated by formatCount, for example 12345 becomes 1.2万.
        holder.popularityView.setText(formatCount(video.svViews()));
        holder.popularityView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.fx_hear_page_video_icon_play_20x20), null, null, null);
        bindPerformStatus(video, holder.statusHolder);
        // The listener captures the position at bind time. If the list shifts without a rebind,
        // clicks report the old position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (listener != null) {
                    listener.onItemClick(video, position);
                }
            }

            @Override
            public void onClick(View v) {
                // A tracking failure of any kind, even an Error, is swallowed so the click still
                // reaches the listener.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    //统计失败不影响点击
                }
                handleClick(v);
            }
        });
        // Each item view gets its own copy, so later changes to one view's params do not affect
        // the others.
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams((ViewGroup.MarginLayoutParams) coverLayoutParams));
    }

    private void bindLiveItem(final VideoViewHolder holder, final int position) {
        if (position < 0 || position >= videos.size() || holder == null) {
            return;
        }
        // As in the video path, a null entry leaves the recycled view untouched.
        final KanVideoEntity video = videos.get(position);
        if (video == null) {
            return;
        }
        holder.coverLayout.setLayoutParams(coverParams);
        holder.hideRecommendSong();
        holder.liveTagView.setVisibility(View.GONE);
        holder.focusTagView.setVisibility(View.GONE);
        holder.statusHolder.setVisible(View.GONE);
        holder.guardTagView.setVisibility(View.GONE);
        holder.firstLabel.setVisibility(View.GONE);
        holder.secondLabel.setVisibility(View.GONE);
        holder.firstTagUrl = null;
        holder.secondTagUrl = null;
        holder.starNameView.setVisibility(View.GONE);
        // The icon shows only when the PK state for this room exists and reports red. Otherwise it
        // is hidden, which also clears any icon left by a recycled holder.
        holder.redPacketIcon.setVisibility(isRoomRed(video.getRoomId()) ? View.VISIBLE : View.GONE);
        // Song-recommend live cards show album art and the song overlay instead of the room cover
        // and the tag, guard and name logic below.
        if (video.isRecommendSong()) {
            holder.bindRecommendSong(video.musicName, video.albumImg, video.singNum, video.starNickName, video.extraDescription);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (listener != null) {
                        listener.onSongClick(video, position);
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                        //统计失败不影响点击
                    }
                    handleClick(v);
                }
            });
            // The song variant of the exposure info also carries the music name, album id and user
            // id. The plain live branch below uses the shorter constructor.
            holder.itemView.setTag(new ExposureReporter.ExposureInfo(video.liveRoomId(), video.getBusiness(), video.getSource(),
                    position, video.getTags(), video.getLabel(), video.musicName, video.albumId, video.getUserId()));
        } else {
            // The room cover is requested at itemWidth by itemWidth pixels to match the square
            // coverParams.
            com.bumptech.glide.Glide.with(context)
                    .load(CloudImageHelper.resizeRoomCover(video.liveImgPath(), this.itemWidth, this.itemWidth))
                    .placeholder(com.zaltatro.android.remix.R.drawable.fx_live_room_default_cover)
                    .into(holder.cover);
            // Only the first two tags are shown. The second label is bound only when at least two
            // tags exist.
            if (video.canShowNewLabel()) {
                List<FAMusicTagEntity> tags = video.getTags();
                holder.bindFirstTag(tags.get(0));
                if (tags.size() > 1) {
                    holder.bindSecondTag(tags.get(1));
                }
            } else {
                // Priority: a guard tag, if applyGuardTag sets one, then the follow tag for
                // followed rooms, otherwise no tag.
                if (GuardTagUtil.applyGuardTag(video.getGuard(), video.getLittleGuard(), holder.guardTagView, 0)) {
                    holder.guardTagView.setVisibility(View.VISIBLE);
                } else if (video.isFollowed()) {//关注相关逻辑
                    GuardTagUtil.setTagGravity(holder.guardTagView, -1);
                    holder.guardTagView.setText("关注中");
                    holder.guardTagView.setBackgroundResource(com.zaltatro.android.remix.R.drawable.fx_follow_tag_bg);
                    holder.guardTagView.setVisibility(View.VISIBLE);
                } else {
                    holder.guardTagView.setVisibility(View.GONE);
                }
            }

            // With the new label string, the nickname goes to the separate star-name view and the
            // title shows the label. Otherwise the nickname is written into the title view and the
            // star-name view stays hidden.
            TextView starNameView = video.canShowNewLabelString() ? holder.starNameView : holder.titleView;

            // A null nickname becomes empty, so setText below never shows text from an earlier
            // bind.
            String nickName = video.getNickName();
            if (TextUtils.isEmpty(nickName)) {
                nickName = "";
            }

            if (starNameView != null) {
                starNameView.setVisibility(View.VISIBLE);

                // A level icon is shown only for an official singer who has a nickname and whose
                // SingerExtEntity says isSinger. In every other case, any compound drawable from a
                // recycled view is cleared.
                if (!TextUtils.isEmpty(nickName) && video.liveOfficialSinger()) {
                    SingerExtEntity ext = video.getSingerExt();
                    if (ext != null && ext.isSinger()) {
                        int res = LevelUtil.getLevelIcon(true, ext.getLevel());
                        // LevelUtil result: -2 means no icon, -1 falls back to the generic singer
                        // badge, and any other value is used as the drawable resource.
                        if (res == -2) {
                            starNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        } else {
                            int idx = com.zaltatro.common.R.drawable.fa_pub_list_label_singer_new;
                            int resource = res == -1 ? idx : res;
                            starNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
                            // Padding is in raw pixels, not dp.
                            starNameView.setCompoundDrawablePadding(8);
                        }
                    } else {
                        starNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    starNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                starNameView.setText(nickName);
            }

            if (video.canShowNewLabelString()) {
                holder.titleView.setText(video.getLabel());
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.starNameView.setVisibility(View.GONE);
            }
            // Live cards show no view count. The text is cleared because a recycled video card may
            // have set one.
            holder.popularityView.setText("");
            if (listener != null) {
                // Called every time a plain live card is bound, including rebinds while scrolling,
                // so the listener may see the same entry many times. Song-recommend cards do not
                // trigger it.
                listener.onItemBound(video);
            }
            bindPerformStatus(video, holder.statusHolder);
            // Both live branches call onSongClick. onItemClick is reached only from video cards.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (listener != null) {
                        listener.onSongClick(video, position);
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                        //统计失败不影响点击
                    }
                    handleClick(v);
                }
            });
            holder.itemView.setTag(new ExposureReporter.ExposureInfo(video.liveRoomId(), video.getBusiness(), video.getSource(), position,
                    video.getTags(), video.getLabel(), video.getUserId()));
        }

        // Copied before being changed, so views bound earlier keep their own params object. The
        // field then holds the newest copy, and the next bind copies it again.
        this.itemLayoutParams = new RecyclerView.LayoutParams(this.itemLayoutParams);
        // Only the first row (positions 0 and 1) gets the top spacing.
        this.itemLayoutParams.topMargin = (position == 0 || position == 1) ? rowSpacing : 0;
        // Column is decided by parity: even positions are left cells, odd are right. With
        // itemWidth 500 and columnSpacing 20, a left cell is 500 px wide, and a right cell is 520
        // px wide with a 4dp left margin.
        this.itemLayoutParams.leftMargin = (position % 2) == 0 ? 0 : DisplayUtils.dipToPxNoContext(4.0F);
        this.itemLayoutParams.rightMargin = 0;
        this.itemLayoutParams.width = ((position % 2) == 0) ? itemWidth : itemWidth + columnSpacing;
        holder.itemView.setLayoutParams(this.itemLayoutParams);
    }

    /**
     * Shows a status line only when the object is a BaseRoomItem. The checks are tried in order:
     * dancing first, then instrument or band with an instrument name, then a non-instrument room
     * with a song name. If none matches, the container stays hidden.
     */
    public void bindPerformStatus(Object object, final LivingSongStatusBinder.SongStatusHolder holder) {
        if (holder == null || object == null || holder.getContainer() == null) {
            return;
        }
        // Hidden first so a recycled holder does not keep an earlier status when nothing matches
        // below.
        holder.getContainer().setVisibility(View.GONE);
        if (object instanceof BaseRoomItem) {
            BaseRoomItem item = (BaseRoomItem) object;
            if (item.isDanceStatus()) {// 是否热舞中
                holder.getContainer().setVisibility(View.VISIBLE);
                String text = "热舞中";
                holder.getSongNameText().setText(text);
                holder.getSongNameIcon().setImageResource(com.zaltatro.android.remix.R.drawable.fx_dance_status_icon);
            } else if (((item.getIsInstrument() == 1) || item.isBand == 1) && !TextUtils.isEmpty(item.getInstrumentName())) {//乐器
                holder.getContainer().setVisibility(View.VISIBLE);
                // Singing with a song name gives "<instrument>表演:<song>". Otherwise the text is
                // "<instrument>表演中".
                if ((item.getIsSing() == 1) && !TextUtils.isEmpty(item.getSongName())) {
                    holder.getSongNameText().setText((TextUtils.isEmpty(item.getInstrumentName()) ? "" : item.getInstrumentName()) + "表演:" +
                            item.getSongName());
                } else {
                    holder.getSongNameText().setText(TextUtils.isEmpty(item.getInstrumentName()) ? "表演中" : (item.getInstrumentName() + "表演中"));
                }
                // Glide loads the instrument icon with the container's context, and the singing
                // icon is the placeholder until the image arrives.
                com.bumptech.glide.Glide.with(holder.getContainer().getContext())
                        .load(item.getInstrumentUrl())
                        .placeholder(com.zaltatro.android.remix.R.drawable.fx_singing_status_icon)
                        .into(holder.getSongNameIcon());
            } else if (!((item.getIsInstrument() == 1) || item.isBand == 1) && !TextUtils.isEmpty(item.getSongName())) {//唱歌
                holder.getContainer().setVisibility(View.VISIBLE);
                // When getIsSing is 1, the singing prefix and icon are used; any other value
                // selects the playing prefix and icon.
                holder.getSongNameText().setText((item.getIsSing() == 1 ? "在唱: " : "在播: ") + item.getSongName());
                holder.getSongNameIcon().setImageResource(item.getIsSing() == 1
                        ? com.zaltatro.android.remix.R.drawable.fx_singing_status_icon
                        : com.zaltatro.android.remix.R.drawable.fx_playing_status_icon);
            }
        } else {
            holder.getContainer().setVisibility(View.GONE);
        }
    }


    /**
     * The thresholds are strict. For example, 10000 stays "10000", 12345 becomes "1.2万", 10000001
     * becomes "1.0千万", and 25000000 becomes "2.5千万". Negative counts print as plain digits.
     * String.format uses the default locale, so the decimal separator follows the device.
     */
    private String formatCount(int count) {
        String num = "";
        if (count > 10000000) {
            double value = count;
            num = String.format("%.1f", value / 10000000d) + "千万";
        } else if (count > 10000) {
            double value = count;
            num = String.format("%.1f", value / 10000d) + "万";
        } else {
            num += count;
        }
        return num;
    }

    public void release() {

    }

    /**
     * onItemBound fires on each plain live-card bind, onItemClick on video-card clicks, and
     * onSongClick on clicks on either kind of live card.
     */
    public interface VideoClickListener {
        void onItemBound(KanVideoEntity video);

        void onItemClick(KanVideoEntity video, int position);

        void onSongClick(KanVideoEntity video, int position);
    }

    static class VideoViewHolder extends KGRecyclerView.ViewHolder {
        ImageView cover;//封面
        TextView liveTagView;//直播时的标签
        TextView titleView;//标题
        TextView popularityView;//人气
        ImageView focusTagView;//关注标签
        TextView guardTagView;//守护标签
        public View firstCollection;
        private View songRecommendLayout;
        private TextView songNameView;
        private ImageView playAnimView;
        private View songRecommendBg;

        private TextView starNameView;
        private TextView firstLabel;
        private TextView secondLabel;
        /**
         * URL of the latest image-tag request for the first label. The async callback compares
         * against it so a recycled holder drops images meant for an earlier item. Each bind resets
         * it to null.
         */
        private String firstTagUrl;
        private String secondTagUrl;

        public ImageView redPacketIcon;//是否有红包

        /**
         * Wraps the status container, text and icon inside this item view for bindPerformStatus.
         */
        public LivingSongStatusBinder.SongStatusHolder statusHolder;

        private View coverLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.fx_video_cover);
            liveTagView = (TextView) itemView.findViewById(R.id.fx_video_live_tag);
            titleView = (TextView) itemView.findViewById(R.id.fx_video_title);
            popularityView = (TextView) itemView.findViewById(R.id.fx_video_popularity);
            focusTagView = (ImageView) itemView.findViewById(R.id.fx_video_my_focus_tag);
            guardTagView = (TextView) itemView.findViewById(R.id.fx_video_guard_tag);
            secondLabel = (TextView) itemView.findViewById(R.id.fx_live_list_item_label_new_sec);
            firstLabel = (TextView) itemView.findViewById(R.id.fx_live_list_item_label_new);

            starNameView = (TextView) itemView.findViewById(R.id.fx_new_label_star_name);

            redPacketIcon = (ImageView) itemView.findViewById(R.id.fx_cmd_red_packet_icon);

            statusHolder = new LivingSongStatusBinder.SongStatusHolder(itemView);
            songRecommendLayout = itemView.findViewById(R.id.fx_song_recommend_layout);
            songNameView = (TextView) itemView.findViewById(R.id.fx_song_recommend_song_name);
            playAnimView = (ImageView) itemView.findViewById(R.id.fx_song_recommend_play_anim);
            songRecommendBg = itemView.findViewById(R.id.fx_song_recommend_bg);
            firstCollection = itemView.findViewById(R.id.fx_first_collection);
            coverLayout = itemView.findViewById(R.id.fx_video_cover_layout);
        }

        //歌曲推荐
        private void bindRecommendSong(String songName, String albumImg, int singNum, String singName, String extraDescription) {
            if (firstCollection != null) {
                firstCollection.setVisibility(View.VISIBLE);
            }
            if (songRecommendLayout != null) {
                songRecommendLayout.setVisibility(View.VISIBLE);
            }
            if (songRecommendBg != null) {
                songRecommendBg.setVisibility(View.VISIBLE);
            }
            if (songNameView != null) {
                songNameView.setText(songName);
            }
            if (popularityView != null) {
                popularityView.setText("");
            }
            if (starNameView != null && !TextUtils.isEmpty(extraDescription)) {
                starNameView.setVisibility(View.VISIBLE);
                starNameView.setText(extraDescription);
                starNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            if (titleView != null) {
                titleView.setText(singName + "正在唱");
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            if (cover != null) {
                // If the album image URL contains the {size} token, 400 is put in its place. Other
                // URLs, and null, are passed to Glide unchanged.
                if (!TextUtils.isEmpty(albumImg) && albumImg.contains("{size}")) {
                    albumImg = albumImg.replace("{size}", String.valueOf(400));
                }
                com.bumptech.glide.Glide.with(cover.getContext())
                        .load(albumImg)
                        .placeholder(R.color.fx_black_15)
                        .into(cover);
            }
            if (playAnimView != null) {
                playAnimView.setVisibility(View.VISIBLE);
                // startAnim casts the view's drawable to AnimationDrawable, so the layout must
                // give playAnimView an animation-list drawable or the cast throws
                // ClassCastException.
                startAnim();
            }

        }

        private void startAnim() {
            if (playAnimView != null) {
                AnimationDrawable pageDrawable = (AnimationDrawable) playAnimView.getDrawable();
                pageDrawable.start();
            }
        }

        private void stopAnim() {
            if (playAnimView != null) {
                AnimationDrawable pageDrawable = (AnimationDrawable) playAnimView.getDrawable();
                pageDrawable.stop();
            }
        }

        /**
         * Stops the animation before hiding it, so a recycled holder does not keep animating while
         * invisible.
         */
        private void hideRecommendSong() {
            if (playAnimView != null) {
                stopAnim();
                playAnimView.setVisibility(View.GONE);
            }
            if (songRecommendLayout != null) {
                songRecommendLayout.setVisibility(View.GONE);
            }
            if (songRecommendBg != null) {
                songRecommendBg.setVisibility(View.GONE);
            }
        }

        /**
         * There are two modes. A text tag gets a background tinted with the tag colour by
         * MULTIPLY. An image tag is loaded asynchronously and becomes the background.
         * Color.parseColor throws IllegalArgumentException if the colour string cannot be parsed.
         * If neither mode applies, the label stays as the caller left it.
         */
        public void bindFirstTag(FAMusicTagEntity firstTag) {
            if (firstTag == null || firstLabel == null) {
                return;
            }
            if (firstTag.canShowTag()) {
                String tagColor = firstTag.getSafeColor(true);
                firstLabel.setBackgroundResource(R.drawable.fa_pub_list_label_first);
                // Width goes back to WRAP_CONTENT because image mode may have fixed a width on
                // this recycled view.
                firstLabel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                firstLabel.getBackground().setColorFilter(Color.parseColor(tagColor), PorterDuff.Mode.MULTIPLY);
                firstLabel.setText(firstTag.tagName);
                firstLabel.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(firstTag.tagUrl)) {
                final String tagUrl = firstTag.tagUrl;
                // The URL is recorded before the load starts, so the callback can tell whether
                // this holder was rebound in the meantime.
                firstTagUrl = tagUrl;
                com.bumptech.glide.Glide.with(firstLabel.getContext()).load(ImageUrlUtil.toFullUrl(firstTag.tagUrl))
                        .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                    com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                // Drops the image when this holder was reset or given a different
                                // tag URL before the load finished.
                                if (resource != null && tagUrl.equals(firstTagUrl)) {
                                    int w = resource.getIntrinsicWidth();
                                    // Width is the intrinsic pixel width divided by 3 with integer
                                    // division, then treated as dp. For example, 100 px gives 33,
                                    // so the label is 33dp wide.
                                    firstLabel.getLayoutParams().width = DisplayUtils.dipToPx(KGApplication.getContext(), (float) (w / 3));
                                    firstLabel.setBackgroundDrawable(resource);
                                    firstLabel.setVisibility(View.VISIBLE);
                                    // Text is cleared so a name from an earlier text-mode bind
                                    // does not draw over the image.
                                    firstLabel.setText("");
                                }
                            }
                        });
            }
        }

        /**
         * Same two modes as bindFirstTag, but it uses the second-label background, asks
         * getSafeColor for the false variant, and tracks secondTagUrl.
         */
        public void bindSecondTag(FAMusicTagEntity tagEntity) {
            if (tagEntity == null || secondLabel == null) {
                return;
            }
            if (tagEntity.canShowTag()) {
                String tagColor = tagEntity.getSafeColor(false);
                secondLabel.setBackgroundResource(R.drawable.fa_pub_list_label_second);
                ViewGroup.LayoutParams layoutParams = secondLabel.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The width change is applied through setLayoutParams, which asks the view to lay
                // itself out again.
                secondLabel.setLayoutParams(layoutParams);
                secondLabel.getBackground().setColorFilter(Color.parseColor(tagColor), PorterDuff.Mode.MULTIPLY);
                secondLabel.setText(tagEntity.tagName);
                secondLabel.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(tagEntity.tagUrl)) {
                final String tagUrl = tagEntity.tagUrl;
                secondTagUrl = tagUrl;
                com.bumptech.glide.Glide.with(secondLabel.getContext()).load(ImageUrlUtil.toFullUrl(tagEntity.tagUrl))
                        .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                    com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                // Stale results are dropped exactly as for the first label.
                                if (resource != null && tagUrl.equals(secondTagUrl)) {
                                    int w = resource.getIntrinsicWidth();
                                    secondLabel.getLayoutParams().width = DisplayUtils.dipToPx(KGApplication.getContext(), (float) (w / 3));
                                    secondLabel.setBackgroundDrawable(resource);
                                    secondLabel.setVisibility(View.VISIBLE);
                                    secondLabel.setText("");
                                }
                            }
                        });
            }
        }
    }
}
