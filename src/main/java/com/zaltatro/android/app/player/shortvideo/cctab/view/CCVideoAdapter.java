package com.zaltatro.android.app.player.shortvideo.cctab.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCVideoV7ProtocolEntity;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.ccvideo.entity.AuthorInfo;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CCVideoAdapter extends RecyclerView.Adapter {

    // 数据源 - 用于显示的视频列表
    private List<SvCCVideo> videos = new ArrayList<>();

    /**
     * Full snapshot of the last accepted list, used for change detection and, through segmentIndex
     * and swapItems, for covers of entries beyond the visible cut.
     */
    private List<SvCCVideo> allVideos = new ArrayList<>(); // 完整的视频列表
    private boolean truncated = false; // 是否存在截断

    private Context context;
    /**
     * Row position in videos that gets the focused layout; every other row is drawn as a bare
     * cover.
     */
    private int focusIndex = 0;
    /**
     * Index into allVideos, not videos, read only when the focused truncated last row is bound.
     */
    private int segmentIndex = 0;
    private RecyclerView recyclerView;

    private HashMap<String, AuthorInfo> authorInfos = new HashMap<>();
    private ItemClickListener clickListener;
    private CcTabController positionProvider;

    /**
     * Holder of the focused truncated last row, captured during bind so swapItems can animate it
     * in place; it is cleared only when a list of six or fewer entries is accepted.
     */
    private CCVideoViewHolder pendingHolder;
    private AnimatorSet animatorSet;
    private ObjectAnimator translateAnimator;
    private ObjectAnimator alphaAnimator;
    /**
     * Vertical travel of the swap animation in pixels, converted from 105dp once at construction.
     */
    private int slideDistance;

    /**
     * Appended to cover-image tags so that, after the playing music changes, an identical URL
     * still counts as a new tag and the image reloads.
     */
    private long lastMusicId = -1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder comes from inflateHolder, so each view holder handed back here is a
        // CCVideoViewHolder.
        CCVideoViewHolder holder = (CCVideoViewHolder) viewHolder;
        bindHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Receives the adapter position that was bound when the row was clicked, not a position looked
     * up at click time.
     */
    interface ItemClickListener {
        void onItemClick(int index);
    }

    public CCVideoAdapter(Context context, RecyclerView recyclerView, List<SvCCVideo> videoEntities) {
        // Ids come from getItemId, which returns the position, so an id follows the slot rather
        // than the video in it.
        setHasStableIds(true);
        this.context = context;
        this.recyclerView = recyclerView;
        slideDistance = DisplayUtils.dipToPx(105);
        setVideos(videoEntities);
    }

    public void setPositionProvider(CcTabController provider) {
        this.positionProvider = provider;
    }

    /**
     * Compares element by element with reference identity, so a new list holding fresh objects
     * with equal content still counts as changed.
     */
    private boolean isListChanged(List<SvCCVideo> videoEntities) {
        int oldSize = allVideos.size();
        if (oldSize == 0 && videoEntities.size() > 0) {
            return true;
        }
        if (oldSize != videoEntities.size()) {
            return true;
        }
        for (int i = 0; i < oldSize; i++) {
            if (!(allVideos.get(i) == videoEntities.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns early on null or on an identical list; otherwise it clears both lists, refills
     * allVideos, and fills videos either fully or up to a cut point.
     */
    public void setVideos(List<SvCCVideo> videoEntities) {
        if (videoEntities == null) {
            return;
        }
        if (!isListChanged(videoEntities)) {
            return;
        }
        // isMusicChanged also records the current music id in lastMusicId, so it runs once for
        // each list accepted here.
        if (isMusicChanged()) {
            authorInfos.clear();
        }

        //先清空数据
        videos.clear();
        // An empty input stops here with both lists cleared and truncated left at its previous
        // value.
        allVideos.clear();
        if (videoEntities.size() == 0) {
            return;
        }

        //保存完整数据快照
        allVideos.addAll(videoEntities);

        // 检查是否需要截断
        final int MAX_SHOW_COUNT = 6;
        if (videoEntities.size() > MAX_SHOW_COUNT) {

            // 查找可播放的最后一个视频的索引
            int lastPlayableIndex = findLastPlayableIndex(videoEntities);
            // Example: with 10 entries and the last playable at index 8, truncateIndex is 8 and
            // rows 0 to 8 are shown; if the last playable is 3 or none (-1), truncateIndex is 6
            // and seven rows are shown.
            int truncateIndex = lastPlayableIndex < MAX_SHOW_COUNT ? MAX_SHOW_COUNT : lastPlayableIndex;
            truncated = true;
            // The bound check keeps the copy inside the input, although truncateIndex is at most
            // 11 and the list has more than six entries here.
            for (int i = 0; i < truncateIndex + 1; i++) {
                if (i < videoEntities.size()) {
                    videos.add(videoEntities.get(i));
                }
            }
        } else {
            truncated = false;
            pendingHolder = null;
            videos.addAll(videoEntities);
        }
    }

    /**
     * Reports true only when a current music wrapper exists and its id differs from the last one
     * seen; with no wrapper it returns false and keeps the old id.
     */
    private boolean isMusicChanged() {
        long musicId = -1;
        boolean musicChanged = false;

        KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (musicWrapper != null) {
            musicId = musicWrapper.getMusicId();
            if (musicId != lastMusicId) {
                musicChanged = true;
            }
            lastMusicId = musicId;
        }
        return musicChanged;
    }

    public boolean isTruncated() {
        return truncated;
    }

    // 检查视频是否可播放（DataType或Type为1）
    private boolean isPlayableVideo(SvCCVideo video) {
        // Checks the segment at the controller's current index; an index past the segment list, or
        // a segment whose data type and type are both -1, falls back to segment 0.
        if (video.mVideoInfos != null && video.mVideoInfos.size() != 0) {
            int index = getCurrentIndex();
            if (index >= video.mVideoInfos.size()) {
                int dataType = video.mVideoInfos.get(0).getDataType();
                int type = video.mVideoInfos.get(0).getType();
                return dataType == 1 || type == 1;
            } else {
                int dataType = video.mVideoInfos.get(index).getDataType();
                int type = video.mVideoInfos.get(index).getType();
                if (dataType == 1 || type == 1) {
                    return true;
                } else if (dataType == -1 && type == -1){ // 两者都为-1时，回退检查第一个分段
                    dataType = video.mVideoInfos.get(0).getDataType();
                    type = video.mVideoInfos.get(0).getType();
                    return dataType == 1 || type == 1;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Falls back to 0 when no controller has been attached, so segment lookups then use the first
     * segment.
     */
    private int getCurrentIndex() {
        int index = 0;
        if (this.positionProvider != null) {
            index = this.positionProvider.getCurrentVideoIndex();
        }

        return index;
    }

    // 查找可播放的最后一个视频的索引
    private int findLastPlayableIndex(List<SvCCVideo> videoEntities) {
        int lastPlayableIndex = -1;
        // Only the first 12 entries are scanned, so the returned index is at most 11 and is -1
        // when none of them is playable.
        int maxCheckCount = 12;
        int checkCount = videoEntities.size();
        checkCount = checkCount > maxCheckCount ? maxCheckCount : checkCount;
        for (int i = 0; i < checkCount; i++) {
            SvCCVideo video = videoEntities.get(i);
            if (isPlayableVideo(video)) {
                lastPlayableIndex = i;
            }
        }
        return lastPlayableIndex;
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public CCVideoViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout, whatever the view type.
        return new CCVideoViewHolder(LayoutInflater.from(context).inflate(R.layout.cjm, parent, false));
    }

    public void bindHolder(CCVideoViewHolder holder, int position) {
        // The size check alone already rejects every position on an empty list.
        if (position < 0 || position >= this.videos.size()) {
            return;
        }
        if (videos.size() <= 0) {
            return;
        }
        SvCCVideo video = videos.get(position);
        bindVideo(holder, video, position);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    private void bindVideo(CCVideoViewHolder holder, SvCCVideo video, int position) {
        if (holder == null || video == null) {
            return;
        }

        // 通用点击监听
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            public void onSegmentClicked(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public void onClick(View view) {
                // Any error from click tracking is swallowed so that the click still reaches the
                // item listener.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                onSegmentClicked(view);
            }
        });

        // 隐藏角标
        holder.labelView.setVisibility(View.INVISIBLE);

        // 非焦点状态：显示简单封面图，隐藏所有UI元素
        if (position != focusIndex) {
            String url = getCoverUrl(position, video);

            // The image is reloaded only when the URL plus music id differs from the tag, which
            // avoids flicker when the same row is rebound.
            if (!ViewUtils.isTagEqual(holder.secondaryCover, url + lastMusicId)) {
                holder.secondaryCover.setTag(url + lastMusicId);
                Glide.with(context).load(url).placeholder(R.drawable.fhk).into(holder.secondaryCover);
            }

            holder.infoLayout.setVisibility(View.GONE);
            holder.tagView.setVisibility(View.GONE);
            holder.overlayView.setVisibility(View.GONE);
            holder.stateLabel.setVisibility(View.GONE);

            if (position == this.videos.size() - 1 && truncated) {
                holder.stateLabel.setVisibility(View.VISIBLE);
                holder.overlayView.setVisibility(View.VISIBLE);
            }

            return;
        }

        // 焦点状态 - 处理不同类型的视图
        if (position == this.videos.size() - 1 && truncated) {// 截断后的最后一项，显示当前分段封面
            holder.secondaryCover.setVisibility(View.VISIBLE);
            // Stored so that a later swapItems can animate this exact holder.
            pendingHolder = holder;
            // segmentIndex must be a valid index into allVideos; this row shows that entry's
            // cover, not the cover of the row's own video.
            String url = getCoverUrl(segmentIndex, allVideos.get(segmentIndex));

            if (!ViewUtils.isTagEqual(holder.secondaryCover, url + lastMusicId)) {
                holder.secondaryCover.setTag(url + lastMusicId);
                Glide.with(context).load(url).placeholder(R.drawable.fhk).into(holder.secondaryCover);
            }

            // Preloads the following entry's cover into nextCover when one exists; otherwise
            // nextCover keeps whatever it last showed.
            if (segmentIndex + 1 < allVideos.size()) {
                String nextUrl = getCoverUrl(segmentIndex + 1, allVideos.get(segmentIndex + 1));
                Glide.with(context).load(nextUrl).placeholder(R.drawable.fhk).into(holder.nextCover);
            }

            holder.infoLayout.setVisibility(View.GONE);
            holder.tagView.setVisibility(View.VISIBLE);
            holder.overlayView.setVisibility(View.VISIBLE);
            holder.stateLabel.setVisibility(View.VISIBLE);
            holder.stateLabel.setBackground(null);
            return;
        }

        // Both covers used by the swap animation are hidden on ordinary focused rows, since those
        // rows are not animated.
        holder.primaryCover.setVisibility(View.GONE);
        holder.nextCover.setVisibility(View.GONE);
        String url = getCoverUrl(position, video);
        if (!ViewUtils.isTagEqual(holder.secondaryCover, url + lastMusicId)) {
            holder.secondaryCover.setTag(url + lastMusicId);
            Glide.with(context).load(url).placeholder(R.drawable.fhk).into(holder.secondaryCover);
        }

        // 根据视频类型处理特殊布局
        int dataType = -1;
        int subType = 0;
        // If the current index is past this video's segments, dataType stays -1 and the default
        // branch below is used.
        int currentIndex = getCurrentIndex();
        if (video.mVideoInfos != null && video.mVideoInfos.size() > currentIndex) {
            dataType = video.mVideoInfos.get(currentIndex).getDataType();
            subType = video.mVideoInfos.get(currentIndex).getSubtype();
        }
        SvCCVideoV7ProtocolEntity.DataBean.DirectorBean director = null;
        if (dataType == 1) {
            holder.infoLayout.setVisibility(View.VISIBLE);
            holder.tagView.setVisibility(View.VISIBLE);
            holder.overlayView.setVisibility(View.VISIBLE);
            holder.stateLabel.setVisibility(View.GONE);
            // Author data always comes from segment 0, even when dataType was read from another
            // segment.
            SvCCSegmentVideoInfo videoInfo = video.mVideoInfos.get(0);
            if (videoInfo != null) {
                director = videoInfo.getDirector();
            }

            if (director != null) {
                String str = !TextUtils.isEmpty(director.getNickname()) ? director.getNickname() : "";
                // Text is set only when it differs, and a null nickname is written as an empty
                // string.
                if (TextUtils.isEmpty(holder.nameView.getText()) || !holder.nameView.getText().equals(director.getNickname())) {
                    holder.nameView.setText(str);
                }
                // The avatar URL is kept as the tag so that rebinding the same author skips the
                // reload.
                if (holder.avatarView.getTag() == null || !holder.avatarView.getTag().toString().equals(director.getPic())) {
                    holder.avatarView.setTag(director.getPic());
                    Glide
                            .with(context)
                            .load(director.getPic())
                            .placeholder(R.drawable.euk)
                            .into(holder.avatarView);
                }
            } else {
                // With no author the whole info block is hidden and the avatar reset to the
                // placeholder drawable.
                holder.infoLayout.setVisibility(View.INVISIBLE);
                Glide
                        .with(context)
                        .load(R.drawable.euk)
                        .into(holder.avatarView);
                holder.nameView.setText("");
            }

            // Only subtype 68 shows the label here; the data type 2 and default branches leave it
            // hidden as set above.
            if (subType == 68) {
                holder.labelView.setVisibility(View.VISIBLE);
            } else {
                holder.labelView.setVisibility(View.INVISIBLE);
            }
            return;
        }

        // Same author handling as data type 1, but stateLabel visibility is left unchanged and the
        // label is not shown.
        if (dataType == 2) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.overlayView.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.VISIBLE);

            SvCCSegmentVideoInfo videoInfo = video.mVideoInfos.get(0);
            if (videoInfo != null) {
                director = videoInfo.getDirector();
            }

            if (director != null) {
                String str = !TextUtils.isEmpty(director.getNickname()) ? director.getNickname() : "";
                if (TextUtils.isEmpty(holder.nameView.getText()) || !holder.nameView.getText().equals(director.getNickname())) {
                    holder.nameView.setText(str);
                }

                if (holder.avatarView.getTag() == null || !holder.avatarView.getTag().toString().equals(director.getPic())) {
                    holder.avatarView.setTag(director.getPic());
                    Glide
                            .with(context)
                            .load(director.getPic())
                            .placeholder(R.drawable.euk)
                            .into(holder.avatarView);
                }
            } else {
                holder.infoLayout.setVisibility(View.INVISIBLE);
                Glide
                        .with(context)
                        .load(R.drawable.euk)
                        .into(holder.avatarView);
                holder.nameView.setText("");
            }
            return;
        }

        // 其他类型：显示默认出品信息
        holder.tagView.setVisibility(View.VISIBLE);
        holder.overlayView.setVisibility(View.VISIBLE);
        holder.infoLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(holder.nameView.getText()) || !holder.nameView.getText().equals("短酷出品")) {
            holder.nameView.setText("短酷出品");
        }

        if (holder.avatarView.getTag() == null || !holder.avatarView.getTag().toString().equals("短酷出品")) {
            holder.avatarView.setTag("短酷出品");
            Glide
                    .with(context)
                    .load(com.zaltatro.common.R.drawable.sv_dk_produce_logo)
                    .placeholder(R.drawable.euk)
                    .into(holder.avatarView);
        }
        holder.stateLabel.setVisibility(View.GONE);
    }

    /**
     * Returns an empty string for null or segment-less videos; otherwise it prefers segment 0's
     * play cover, then the current segment's, then the first non-empty one.
     */
    private String getCoverUrl(int position, SvCCVideo video) {
        if (video == null || video.mVideoInfos == null || video.mVideoInfos.size() == 0) {
            return "";
        }

        int videoSize = video.mVideoInfos.size();
        // 处理playCover为空的情况
        if (!TextUtils.isEmpty(video.mVideoInfos.get(0).getPlayCover())) {
            return video.mVideoInfos.get(0).getPlayCover();
        }
        int index = getCurrentIndex();
        if (index < videoSize && !TextUtils.isEmpty(video.mVideoInfos.get(index).getPlayCover())) {
            return video.mVideoInfos.get(index).getPlayCover();
        }
        for (int i = 0; i < videoSize; i++) {
            if (!TextUtils.isEmpty(video.mVideoInfos.get(i).getPlayCover())) {
                return video.mVideoInfos.get(i).getPlayCover();
            }
        }

        return "";
    }

    /**
     * Only stores the value; the caller must notify the adapter for rows to be redrawn.
     */
    public void setFocusIndex(int index) {
        focusIndex = index;
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    public void setSegmentIndex(int index) {
        segmentIndex = index;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public void swapItems(int oldIndex, int newIndex) {
        boolean isUp = (oldIndex < newIndex);
        if (pendingHolder != null) {
            CCVideoViewHolder holder = pendingHolder;

            String oldUrl = getCoverUrl(oldIndex, allVideos.get(oldIndex));
            // primaryCover gets the outgoing cover and is the view that slides away on top.
            if (holder.primaryCover.getTag() == null || !holder.primaryCover.getTag().toString().equals(oldUrl)) {
                holder.primaryCover.setTag(oldUrl);
                Glide.with(context).load(oldUrl).placeholder(R.drawable.fhk).into(holder.primaryCover);
            }

            String newUrl = getCoverUrl(newIndex, allVideos.get(newIndex));
            if (holder.secondaryCover.getTag() == null || !holder.secondaryCover.getTag().toString().equals(newUrl)) {
                holder.secondaryCover.setTag(newUrl);
                Glide.with(context).load(newUrl).placeholder(R.drawable.fhk).into(holder.secondaryCover);
            }

            // nextCover and secondaryCover both get the incoming cover, and the direction below
            // decides which one is visible under the sliding view.
            if (holder.nextCover.getTag() == null || !holder.nextCover.getTag().toString().equals(newUrl)) {
                holder.nextCover.setTag(newUrl);
                Glide.with(context).load(newUrl).placeholder(R.drawable.fhk).into(holder.nextCover);
            }

            // Example: oldIndex 7 and newIndex 8 give isUp true, so nextCover shows underneath and
            // the old cover slides upward.
            if (isUp) {
                holder.nextCover.setVisibility(View.VISIBLE);
                holder.secondaryCover.setVisibility(View.GONE);
            } else {
                holder.nextCover.setVisibility(View.GONE);
                holder.secondaryCover.setVisibility(View.VISIBLE);
            }
            holder.primaryCover.setVisibility(View.VISIBLE);
            animateSwap(holder.primaryCover, holder.secondaryCover, isUp);

        } else {
            notifyDataSetChanged();
        }
    }

    private void animateSwap(final View animatedView, final View view, boolean slideUp) {
        // A running swap is cancelled first, which runs its cancel cleanup before the new
        // animators replace the fields.
        cancelAnimation();

        // 移动动画
        translateAnimator = ObjectAnimator.ofFloat(animatedView, "translationY", 0, slideUp ? -slideDistance : slideDistance).setDuration(300);
        translateAnimator.setInterpolator(new DecelerateInterpolator());

        // 透明度动画
        alphaAnimator = ObjectAnimator.ofFloat(animatedView, "alpha", 1f, 0.2f).setDuration(300);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());

        // 同时开始移动动画
        animatorSet = new AnimatorSet();
        animatorSet.play(translateAnimator).with(alphaAnimator);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha is reset at start so a view left faded by an earlier run starts fully
                // opaque.
                animatedView.setAlpha(1.0f);
                animatedView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the sliding view is hidden and reset, secondaryCover is shown, and a
                // full refresh rebinds rows from the current focus and segment indexes.
                animatedView.setAlpha(1.0f);
                animatedView.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel applies the same cleanup; Android's AnimatorSet.cancel also calls
                // onAnimationEnd afterwards, so both callbacks run.
                animatedView.setAlpha(1.0f);
                animatedView.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);

                notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.start();
    }

    public void cancelAnimation() {
        // Only a running set is cancelled, so calling this with no swap in progress has no effect.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    @Override
    public long getItemId(int position) {
        return position; // 使用索引作为ID
    }

    /**
     * Caches the row's child views once at creation; the private fields are read directly by the
     * enclosing adapter.
     */
    class CCVideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView nextCover;

        private ImageView secondaryCover;

        private ImageView primaryCover;
        private final View overlayView;
        private LinearLayout infoLayout;
        private ImageView avatarView;
        private TextView nameView;

        private ImageView tagView;
        private TextView labelView;
        private RelativeLayout rootLayout;
        private TextView stateLabel;


        public CCVideoViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.m_c);
            nextCover = itemView.findViewById(R.id.m_d);
            secondaryCover = itemView.findViewById(R.id.m_e);
            primaryCover = itemView.findViewById(R.id.m_f);
            tagView = itemView.findViewById(R.id.m_i);
            overlayView = itemView.findViewById(R.id.m_g);
            infoLayout = itemView.findViewById(R.id.m_j);
            avatarView = itemView.findViewById(R.id.m_k);
            nameView = itemView.findViewById(R.id.m_l);
            labelView = itemView.findViewById(R.id.m_h);
            stateLabel = itemView.findViewById(R.id.m_m);
        }
    }

}
