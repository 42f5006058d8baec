/*
 * Binds posts from followed users into cards with an avatar, name, date, follow button, title,
 * expandable description, cover with song overlay, topic tag, and share, comment and like
 * controls. Avatar, follow, cover, comment, share and like taps go through the shared
 * clickListener. It reads the bound entity back from each view's R.id.bs tag and dispatches by
 * view id to the FollowActionListener or to openDetail. Like changes come back in through
 * updateVideoInfo and playVideo, which mutate the entities returned by f(). playVideo then
 * requests a "LIKE" payload refresh that partialBind handles without rebinding the whole card.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.a.a.c_2;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.square.content.AlbumContentAggregatedBaseFragment;
import com.zaltatro.android.albumsquare.square.content.AlbumContentDetailMainFragment;
import com.zaltatro.android.albumsquare.square.content.AlbumContentFollowFragment;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumEntityEvent;
import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;
import com.zaltatro.android.albumsquare.square.util.AlbumSquareUtil;
import com.zaltatro.android.albumsquare.square.view.LikeAnimationView;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentTextEvents;
import com.zaltatro.android.app.common.comment.widget.CommentExpandableTextView;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 专辑广场
 * <p>
 * 关注的人的作品
 */
public class AlbumFollowAdapter extends AlbumContentAdapter {

    private AlbumContentFollowFragment fragment;
    private String sourceKey;
    private FollowActionListener listener;
    /**
     * Fraction of the screen width applied to the cover, the song name and the cover container.
     */
    private final float widthRatio = (float) 0.46;
    private int itemWidth;

    public AlbumFollowAdapter(AlbumContentFollowFragment fragment, String sourceKey) {
        super(R.layout.cb);
        this.fragment = fragment;
        this.sourceKey = sourceKey;
        // Computed once at construction: on a 1080-pixel-wide screen this is (int)(1080 * 0.46) =
        // 496, truncated from 496.8.
        itemWidth = (int) (DisplayUtil.getScreenWidth(this.fragment.getContext()) * widthRatio);
    }

    public void setListener(FollowActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void a(c_2 holder, Object o) {
        bindEntity(holder, (AlbumContentEntity) o);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Every bind, with or without payloads, goes through partialBind.
        partialBind((c_2) holder, position, payloads);
    }

    protected void bindEntity(c_2 holder, final AlbumContentEntity entity) {
        // getAdapterPosition supplies the position stored on the like button and later passed to
        // onLikeClicked.
        bindItemViews(holder, entity, holder.getAdapterPosition());
    }

    private void bindItemViews(c_2 holder, final AlbumContentEntity entity, int
            packagePosition) {
        if (holder == null || entity == null) {
            return;
        }
        //开启图集
        ConstraintLayout container = holder.a(R.id.cm3);
        // Tapping the card body opens the detail page with comments hidden, then calls
        // onContentClicked. When DisplayUtils.isAvailable is false, only a toast is shown.
        container.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (!DisplayUtils.isAvailable(KGCommonApplication.getContext())) {
                    ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                    return;
                }
                openDetail(entity, false);
                if (listener != null) {
                    listener.onContentClicked(entity);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        //头像
        ImageView userIcon = holder.a(R.id.evy);
        Glide.with(fragment)
                .load(entity.header)
                .placeholder(R.drawable.fgz)
                .into(userIcon);
        userIcon.setOnClickListener(clickListener);
        // The entity travels on the R.id.bs tag so the shared clickListener can recover which post
        // was tapped. The same tag is set on every view that listener handles.
        userIcon.setTag(R.id.bs, entity);

        //昵称
        TextView nickName = holder.a(R.id.evz);
        if (!TextUtils.isEmpty(entity.nickname)) {
            nickName.setText(entity.nickname);
        } else {
            nickName.setText("");
        }

        //发布日期
        TextView dateText = holder.a(R.id.ew0);
        dateText.setText(MusicZoneUtils.formatTime(entity.getAddTimestamp()));
        //关注按钮
        TextView followBtn = holder.a(R.id.ew1);
        boolean isFollow = entity.getIsFollow() == 1;
        updateFollowButton(followBtn, isFollow);
        followBtn.setTag(R.id.bs, entity);
        // Only an unfollowed author gets a click handler. The explicit null removes a handler left
        // by an earlier bind of this recycled view, so an already followed button does nothing.
        if (entity.getIsFollow() != 1) {
            followBtn.setOnClickListener(clickListener);
        } else {
            followBtn.setOnClickListener(null);
        }

        //title
        TextView title = holder.a(R.id.ew2);
        title.setText(entity.title);

        //描述
        CommentExpandableTextView desc = holder.a(R.id.ew3);
        desc.setMaxLines(2);
        // Collapsed to two lines, with the description trimmed before display.
        desc.setContent(entity.getShortdesc().trim());
        desc.setTextSize(14);
        desc.setMoreTextSize(15);
        desc.getContentView().setLineSpacing(0, 1.2f);
        desc.setOnContentClickListener(new CommentExpandableTextView.OnContentClickListener() {
            public void handleClick(View view) {
                StatisticsReporter.trace(EasyTraceKeys.DESC_CLICK);
                openDetail(entity, false);
            }

            @Override
            public void onExpand() {
                StatisticsReporter.trace(EasyTraceKeys.DESC_CLICK);
                openDetail(entity, false);
            }

            // The link, shrink, span and long-click callbacks are empty, so those gestures do
            // nothing here.
            @Override
            public void onLinkClick(View view, String str) {

            }

            @Override
            public void onShrink() {

            }

            @Override
            public void onSpanClick(CommentTextEvents.CommentSpanEvent commentSpanEvent) {

            }

            @Override
            public void onContentLongClick(View view) {

            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable e) {
                }
                handleClick(view);
            }
        });

        //歌曲名
        TextView songName = holder.a(R.id.ew7);
        FrameLayout.LayoutParams textLP = (FrameLayout.LayoutParams) songName
                .getLayoutParams();
        // The song name overlay is given the card width.
        textLP.width = itemWidth;

        //封面
        ImageView cover_pic = holder.a(R.id.ew5);
        cover_pic.setVisibility(View.VISIBLE);
        cover_pic.setTag(R.id.bs, entity);
        cover_pic.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) cover_pic
                .getLayoutParams();
        coverLayoutParams.width = itemWidth;
        // Height follows the cover ratio but is clamped between square and 3:4. With width 496:
        // ratio 0.5 gives 661 (496 / 0.75), ratio 0.8 gives 620, and ratio 1.5 or a null ratio
        // gives 496. A ratio string that is not a number makes Float.parseFloat throw.
        if (entity.getCoverRatio() != null) {
            float ratio = Float.parseFloat(entity.getCoverRatio());
            if (ratio <= 0.75f) {
                coverLayoutParams.height = (int) (coverLayoutParams.width / 0.75f);
            } else if (ratio >= 1) {
                coverLayoutParams.height = coverLayoutParams.width / 1;
            } else {
                coverLayoutParams.height = (int) ((float) coverLayoutParams.width /
                        ratio);
            }
        } else {
            coverLayoutParams.height = coverLayoutParams.width;
        }
        cover_pic.setLayoutParams(coverLayoutParams);

        TextView countOfImgTxt = holder.a(R.id.ew8);
        countOfImgTxt.setText(String.format(fragment.getContext()
                .getResources().getString(R.string.g7), entity.getImgNum()));
        // The image count, song name and filter overlay are hidden on every bind and shown only in
        // the load callback below, so they do not sit over the placeholder.
        countOfImgTxt.setVisibility(View.GONE);

        songName.setVisibility(View.GONE);
        FrameLayout filter = holder.a(R.id.ew6);
        filter.setVisibility(View.GONE);
        // The cover is decoded at the card's computed size and center-cropped. A custom
        // ImageViewTarget lets the overlays be revealed in the ready callback.
        Glide.with(fragment)
                .load(entity.cover)
                .placeholder(R.drawable.y)
                .override(coverLayoutParams.width, coverLayoutParams
                        .height)
                .dontAnimate()
                .centerCrop()
                .priority(Priority.IMMEDIATE)
                .into(new com.bumptech.glide.request.target.ImageViewTarget(cover_pic) {

                    @Override
                    protected void setResource(Object result) {
                        // Routes through setDrawable, which puts the drawable straight on
                        // cover_pic.
                        this.setDrawable(((com.bumptech.glide.load.resource.drawable.GlideDrawable) result));
                    }

                    @Override
                    public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                        this.onResourceLoaded(((com.bumptech.glide.load.resource.drawable.GlideDrawable) resource), animation);
                    }

                    public void onResourceLoaded(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        // The superclass call installs the image first; only then are the overlays
                        // made visible.
                        super.onResourceReady(resource, glideAnimation);
                        filter.setVisibility(View.VISIBLE);
                        countOfImgTxt.setVisibility(View.VISIBLE);
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        // The song line appears only when song_name is non-empty. A singer is
                        // appended as "song - singer", so "A" and "B" give "A - B". The whole text
                        // is highlighted in white. Without a song name the view stays hidden.
                        if (!TextUtils.isEmpty(entity.song_name)) {
                            String musicInfo = entity.song_name;
                            if (!TextUtils.isEmpty(entity.getSingerName())) {
                                musicInfo = musicInfo.concat(" - ").concat(entity
                                        .getSingerName());
                            }
                            builder.append(AlbumSquareUtil.highlightText(musicInfo,
                                    musicInfo, Color.WHITE, 0, 0));
                            songName.setText(builder);
                            songName.setVisibility(View.VISIBLE);
                        }
                    }

                    protected void setDrawable(com.bumptech.glide.load.resource.drawable.GlideDrawable resource) {
                        cover_pic.setImageDrawable(resource);
                    }
                });

        RelativeLayout relativeLayout = holder.a(R.id.ew4);
        // The cover container takes exactly the cover's width and height.
        ConstraintLayout.LayoutParams relativeLayoutParams =
                (ConstraintLayout.LayoutParams) relativeLayout.getLayoutParams();
        relativeLayoutParams.width = itemWidth;
        relativeLayoutParams.height = coverLayoutParams.height;
        relativeLayout.setLayoutParams(relativeLayoutParams);

        //话题名
        TextView conversation = holder.a(R.id.evv);
        // An empty topic name hides the tag, though it still gets the click handler below.
        if (!TextUtils.isEmpty(entity.getTopicName())) {
            conversation.setText(entity.getTopicName());
            conversation.setVisibility(View.VISIBLE);
        } else {
            conversation.setText("");
            conversation.setVisibility(View.GONE);
        }
        conversation.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (!DisplayUtils.isAvailable(KGCommonApplication.getContext())) {
                    ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                    return;
                }
                // Opens the aggregated topic page with the topic id as a string and the source
                // label "关注页". When DisplayUtils.isAvailable is false, a toast is shown instead.
                AlbumContentAggregatedBaseFragment.launchWithTrace(fragment, 6, String.valueOf(entity.getTopicId()), entity.getTopicName
                        (), "关注页");
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        //分享按钮
        ImageView shareImage = holder.a(R.id.ew_);
        shareImage.setTag(R.id.bs, entity);
        shareImage.setOnClickListener(clickListener);

        //评论按钮
        TextView commentCount = holder.a(R.id.ewb);
        ImageView commentImage = holder.a(R.id.ewa);
        // The comment count and icon both carry the entity and share one branch in clickListener.
        commentCount.setTag(R.id.bs, entity);
        commentImage.setTag(R.id.bs, entity);
        commentCount.setOnClickListener(clickListener);
        commentImage.setOnClickListener(clickListener);
        commentCount.setText(CountFormatter.formatCount
                (entity.comment_num));

        //点赞按钮
        LikeAnimationView likeImg = holder.a(R.id.ewc);
        // Full binds use setLikeWithoutAnimation, while the payload path in partialBind uses
        // setLike.
        likeImg.setLikeWithoutAnimation(entity.is_like == 1);
        likeImg.setTag(R.id.bs, entity);
        // The bind-time adapter position rides on R.id.b2 and is unboxed as the int argument of
        // onLikeClicked.
        likeImg.setTag(R.id.b2, packagePosition);
        likeImg.setOnClickListener(clickListener);

        //点赞数
        TextView likeCount = holder.a(R.id.ewd);
        likeCount.setText(CountFormatter.formatCount(entity
                .like_num));
    }

    public void partialBind(c_2 holder, int position, List<Object>
            payloads) {
        // An empty payload list falls back to a(holder, position). Only the first payload is
        // inspected, and any value other than "LIKE" leaves the card untouched.
        if (payloads.isEmpty()) {
            a(holder, position);
        } else if ("LIKE".equals(String.valueOf(payloads.get(0)))) {
            LikeAnimationView likeImg = holder.a(R.id.ewc);
            TextView likeCount = holder.a(R.id.ewd);
            // The entity comes from b(position - g()), undoing the g() offset that playVideo adds
            // to its notifyItemChanged position. A null entity or missing view aborts the update.
            AlbumContentEntity data = b(position - g());
            if (data == null || likeImg == null || likeCount == null) {
                return;
            }
            likeImg.setLike(data.is_like == 1);
            likeCount.setText(CountFormatter.formatCount
                    (data.like_num));
        }
    }

    private void updateFollowButton(TextView followBtn, boolean isFollow) {
        followBtn.setSelected(isFollow);
        // Selected state, label and color switch together: followed shows "已关注" in gray
        // 0xFFCBD1D7, otherwise "关注" in white.
        followBtn.setText(isFollow ? "已关注" : "关注");
        followBtn.setTextColor(isFollow ? 0xFFCBD1D7 : Color.WHITE);
    }

    @Override
    public void updateVideoInfo(final String aritcleId, final int position, final int
            isLike) {
        if (DebugLog.enabled) {
            DebugLog.log(a, "updateFollowState videoId = " + aritcleId + ", position " +
                    "= " + position + ", isLike = " + isLike);
        }

        // Positions arrive offset by g() and are shifted back before indexing. A null list or an
        // index at or past the end is ignored; for example, position 4 with g() returning 1 and
        // three entities gives index 3 and returns.
        if (f() == null || f().size() <= position - g()) {
            return;
        }
        int index = position - g();
        AlbumContentEntity entity = f().get(index);

        // The update applies only when the entity at that index still has the same article id, so
        // a position that now points at another post changes nothing.
        if (entity != null && aritcleId != null && aritcleId.equals(entity
                .article_id)) {
            // -1 marks a failed like and leaves the entity unchanged.
            if (isLike == -1) {
                if (DebugLog.enabled) {
                    DebugLog.log(a, "点赞失败");
                }
                return;
            }
            entity.is_like = isLike;
            // A like raises like_num by one, posts AlbumEntityEvent and traces success. Any other
            // value counts as an unlike: like_num drops by one only when above zero, and the event
            // is posted only when it dropped.
            if (isLike == 1) {
                entity.like_num++;
                EventBus.getDefault().post(new AlbumEntityEvent(entity));
                StatisticsReporter.traceTask(new EasyTraceTask(KGCommonApplication
                        .getContext(), EasyTraceKeys.LIKE_SUCCESS));
            } else {
                if (entity.like_num > 0) {
                    entity.like_num--;
                    EventBus.getDefault().post(new AlbumEntityEvent(entity));
                }
            }
        }
    }

    @Override
    public void playVideo(final AlbumVideoEntity video) {
        if (DebugLog.enabled) {
            DebugLog.log(a, "updateItem");
        }
        if (video == null) {
            return;
        }
        // The search and the notify both run on the main thread, alongside the adapter data.
        // Errors are dropped in the empty onError.
        rx.Observable.just("").subscribeOn(AndroidSchedulers.mainThread()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return findIndex((String) o);
            }

            public Integer findIndex(String channelUpdateEntity) {
                // The emitted string is unused. The scan compares video.getArticleId() with the
                // string form of each entity's id, copies like_num and is_like into the first
                // match and returns its index. It returns -1 when nothing matches or the video id
                // is null.
                for (int index = 0; index < f().size(); index++) {
                    AlbumContentEntity localEntity = f().get
                            (index);
                    if (video.getArticleId() != null && video.getArticleId().equals
                            (String.valueOf(localEntity.getArticleId()))) {
                        localEntity.like_num = video.like_num;
                        localEntity.is_like = video.is_like;
                        return index;
                    }
                }
                return -1;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                notifyLike((Integer) o);
            }

            public void notifyLike(Integer integer) {
                // Only a found entity triggers a refresh. The index is shifted by g() and sent
                // with the "LIKE" payload, so partialBind updates just the like views.
                if (integer >= 0) {
                    notifyItemChanged(integer + g(), "LIKE");
                }
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onError((Throwable) o);
            }

            public void onError(Throwable throwable) {

            }
        });
    }

    @Override
    public void onPlayStatusChanged(boolean isFollow, long videoUserId) {
        // Every entry in e whose userid matches gets is_follow set to 1 or 0, and the
        // follow-success trace fires once per matching entry.
        for (AlbumVideoEntity video : e) {
            if (video.userid == videoUserId) {
                video.is_follow = isFollow ? 1 : 0;
                if (isFollow) {
                    StatisticsReporter.trace(EasyTraceKeys.FOLLOW_SUCCESS);
                }
            }
        }
        // A full notifyDataSetChanged runs even when nothing matched.
        notifyDataSetChanged();
    }

    public void openDetail(AlbumContentEntity item, boolean showComment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("album_comment_data",
                item);
        // Packs the entity, the source key (defaulting to "首页入口" when sourceKey is empty), the
        // show-comment flag and a new ArrayList copy of f(), then starts the detail fragment from
        // the host fragment.
        bundle.putString("key_source", TextUtils.isEmpty(sourceKey) ? "首页入口" :
                sourceKey);
        bundle.putBoolean("album_comment_show",
                showComment);
        bundle.putParcelableArrayList("content_data", new ArrayList<>(f()));
        fragment.startFragment(AlbumContentDetailMainFragment.class, bundle);
    }

    /**
     * Shared by the avatar, follow, cover, comment, share and like views. Each branch reads the
     * entity from the R.id.bs tag.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void handleClick(View v) {
            // With no FollowActionListener set, every control here does nothing, including the
            // avatar and cover taps whose branches never call it.
            if (v == null || listener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.evy: {
                    StatisticsReporter.trace(EasyTraceKeys.AVATAR_CLICK);
                    // The avatar requires login. A logged-out tap opens login with the label "分享"
                    // instead of the user page.
                    if (!UserPrefs.isLoggedIn()) {
                        NavigationUtils.startLoginFragment(fragment.getContext(), "分享");
                        return;
                    }
                    AlbumSquareUtil.toUserInfoFragment(fragment, (AlbumContentEntity) v
                            .getTag(R.id.bs));
                }
                break;
                // Following checks DisplayUtils.isAvailable first, then login, and only then calls
                // onFollowClicked.
                case R.id.ew1: {
                    StatisticsReporter.trace(EasyTraceKeys.FOLLOW_CLICK);
                    if (!DisplayUtils.isAvailable(KGCommonApplication.getContext())) {
                        ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                        return;
                    }
                    if (!UserPrefs.isLoggedIn()) {
                        com.zaltatro.common.base.FragmentLauncher.startLogin(fragment, "其他");
                        return;
                    }
                    listener.onFollowClicked((AlbumContentEntity) v.getTag(R.id.bs));
                }
                break;
                case R.id.ew5: {
                    StatisticsReporter.trace(EasyTraceKeys.COVER_CLICK);
                    if (!DisplayUtils.isAvailable(KGCommonApplication.getContext())) {
                        ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                        return;
                    }
                    openDetail((AlbumContentEntity) v.getTag(R.id.bs), false);
                }
                break;
                // Comment taps skip the availability and login checks. They open the detail page
                // with comments shown, then notify the listener.
                case R.id.ewa:
                case R.id.ewb: {
                    StatisticsReporter.trace(EasyTraceKeys.COMMENT_CLICK);
                    openDetail((AlbumContentEntity) v.getTag(R.id.bs), true);
                    listener.onCommentClicked((AlbumContentEntity) v.getTag
                            (R.id.bs));
                }
                break;
                case R.id.ewc: {
                    StatisticsReporter.trace(EasyTraceKeys.LIKE_CLICK);
                    if (!DisplayUtils.isAvailable(KGCommonApplication.getContext())) {
                        ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                        return;
                    }
                    if (!UserPrefs.isLoggedIn()) {
                        com.zaltatro.common.base.FragmentLauncher.startLogin(fragment, "其他");
                        return;
                    }
                    // The position is the one written to R.id.b2 at bind time.
                    listener.onLikeClicked((AlbumContentEntity) v.getTag(R.id.bs),
                            (Integer) v.getTag(R.id.b2));
                    break;
                }
                case R.id.ew_:
                    // Sharing only traces the click and hands the entity to the listener.
                    StatisticsReporter.trace(EasyTraceKeys.SHARE_CLICK);
                    listener.onShareClicked((AlbumContentEntity) v.getTag
                            (R.id.bs));
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            try {
                // A failure while collecting click data is swallowed, so handleClick always runs.
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }
    };

    /**
     * Callbacks the host supplies through setListener, called by clickListener and the card body
     * after their own checks.
     */
    public interface FollowActionListener {
        void onContentClicked(AlbumContentEntity item);

        void onCommentClicked(AlbumContentEntity item);

        void onShareClicked(AlbumContentEntity item);

        void onLikeClicked(AlbumContentEntity item, int position);

        void onFollowClicked(AlbumContentEntity item);
    }
}
