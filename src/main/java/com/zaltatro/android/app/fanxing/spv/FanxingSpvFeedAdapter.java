/*
 * Turns a list of FanxingRoomItem entries into feed rows and fills in each row's cover, counts,
 * description, tag, follow button, an optional banner on row 0 and an optional inline block on row
 * 1. bindView reads state that the rest of the adapter keeps: dark mode, the playing entry, the
 * pending follow id, the tinted icons and the sizes computed in configure. Several setters call
 * notifyDataSetChanged so that this state reaches visible rows. Rows flagged for animation play a
 * fade-and-grow animation that the animating and animationDone flags guard, with a timed fallback
 * behind it. onHighlightChanged passes the host list's highlight changes on to the owning fragment
 * and clears the extras on the previously highlighted row.
 */
package com.zaltatro.android.app.fanxing.spv;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.api.RecommendRoomHelper;
import com.zaltatro.android.app.fanxing.entity.BannerEntity;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.app.fanxing.spv.cache.RecommendRoomManager;
import com.zaltatro.android.app.fanxing.view.MVNameAndFollowView;
import com.zaltatro.android.app.fanxing.view.VideoFeedListView;
import com.zaltatro.android.app.fanxing.view.ViewWrapper;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.fanxing.allinone.base.common.utils.AppContext;
import com.zaltatro.android.app.player.comment.views.StateImageView;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.app.player.view.PlayerViewUtil;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MvTagEntity;
import com.zaltatro.android.common.entity.MvUserEntity;
import com.zaltatro.android.netmusic.bills.special.superior.action.PlaylistCache;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.discovery.flow.widget.FunctionTextView;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MVListVideoFrame;
import com.zaltatro.android.netmusic.discovery.flow.zone.utils.FlowZoneUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.FrameAnimationView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FanxingSpvFeedAdapter extends BaseAdapter implements VideoFeedListView.OnHighlightChangeListener,
        SkinAware {
    /**
     * getItemViewType returns this value for most rows and viewTypeSpecial (1) for entries flagged
     * useSpecialView or forceSpecialView.
     */
    private int viewTypeNormal = 0;
    private int viewTypeSpecial = 1;
    private ArrayList<FanxingRoomItem> items = new ArrayList<>();
    private List<BannerEntity> bannerList = new ArrayList<>();
    /**
     * Static, so every adapter instance shares it, and each configure call on any instance
     * overwrites it for all of them.
     */
    private static int itemWidth = -1;
    private int itemHeight = -1;
    /**
     * A single params object that configure creates and every row's cover frame shares. bindView
     * sets its margins again on each bind.
     */
    private LinearLayout.LayoutParams itemLayoutParams = null;
    private View.OnClickListener itemClickListener;
    private int horizontalMargin;
    private DelegateFragment fragment;
    /**
     * Play time saved by pauseAnimator on API levels below 19, where the animator is cancelled
     * instead of paused. resumeAnimator seeks back to it.
     */
    private long pausedPlayTime;
    private ObjectAnimator pulseAnimator;
    private View animatingView;
    /**
     * A user or owner id whose row shows the followed state once. bindView resets it to 0 right
     * after showing it, so only the first matching bind uses it.
     */
    private long pendingFollowId;
    /**
     * The row view highlighted last. onHighlightChanged hides its extras when the highlight moves
     * to another entry.
     */
    private View lastPlayingView;
    /**
     * Only the row whose entry equals this one can show the follow button.
     */
    private FanxingRoomItem playingEntry;
    private Drawable commentIcon;
    private Drawable likeIcon;
    private boolean ignoreClicks;
    private boolean followEnabled = true;
    private boolean forceBackground;
    private boolean showInlineItems = false;
    private boolean showTags;
    private boolean exposureReported;
    /**
     * When true, bindView ignores convertView and inflates a new row on every call.
     */
    private boolean noRecycle;
    /**
     * Set while a collapse animation runs, so that at most one runs at a time across the adapter.
     * animationDone tells the timed fallback whether the end or cancel callback has already run.
     */
    private boolean animating;
    private boolean animationDone;
    private boolean darkMode;

    /**
     * Public, mutable and shared by all instances. It starts at 12000.
     */
    public static int durationLimit = 12 * 1000;

    /**
     * initDrawables runs while darkMode is still false, so the icons start out tinted and
     * semi-transparent. configure(false) computes the row sizes and leaves view recycling on.
     */
    public FanxingSpvFeedAdapter(DelegateFragment fragment, boolean showInlineItems, boolean showTags) {
        this.fragment = fragment;
        initDrawables();
        this.showInlineItems = showInlineItems;
        this.showTags = showTags;
        configure(false);
    }

    /**
     * Nothing is rebound here. The new value shows on the next bind.
     */
    public void setShowTags(boolean showTags) {
        this.showTags = showTags;
    }

    /**
     * Icons are rebuilt only when the flag is set to true, which gives them full opacity and no
     * skin tint. Rows pick up the change on their next bind.
     */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        if (darkMode) {
            initDrawables();
        }
    }

    /**
     * 判断是否开启关注
     */
    public void setFollowEnabled(boolean followEnabled) {
        this.followEnabled = followEnabled;
    }

    /**
     * A position at or past the end appends. A negative position changes nothing. Example: with 3
     * items, position 5 adds at index 3 and position -1 is ignored.
     */
    public void insertItem(RecommendRoomHelper.RoomInfo2 info, int position) {
        if (position >= items.size()) {
            items.add(RecommendRoomHelper.toFanxingEntity(info));
            notifyDataSetChanged();
        } else if (position >= 0) {
            items.add(position, RecommendRoomHelper.toFanxingEntity(info));
            notifyDataSetChanged();
        }
    }

    /**
     * mutate() gives each drawable its own state, so the alpha and color filter set here don't
     * leak into other users of the same resource. 0xb3 is 179 of 255, so outside dark mode the
     * icons are partly transparent and tinted with the BASIC_WIDGET skin color.
     */
    private void initDrawables() {
        commentIcon = KGApplication.getContext().getResources().getDrawable(R.drawable.f3s).mutate();
        commentIcon.setBounds(0, 0, commentIcon.getMinimumWidth(), commentIcon.getMinimumHeight());
        commentIcon.setAlpha(darkMode ? 0xff : 0xb3);

        likeIcon = KGApplication.getContext().getResources().getDrawable(R.drawable.eqj).mutate();
        likeIcon.setBounds(0, 0, likeIcon.getMinimumWidth(), likeIcon.getMinimumHeight());
        likeIcon.setAlpha(darkMode ? 0xff : 0xb3);

        int skinColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        if (!darkMode) {
            commentIcon.setColorFilter(SkinManager2.getInstance().getColorFilter(skinColor));
            likeIcon.setColorFilter(SkinManager2.getInstance().getColorFilter(skinColor));
        }
    }

    @Override
    public void updateSkin() {
        int skinColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        likeIcon = KGApplication.getContext().getResources().getDrawable(R.drawable.eqj).mutate();
        likeIcon.setBounds(0, 0, likeIcon.getMinimumWidth(), likeIcon.getMinimumHeight());
        likeIcon.setAlpha(darkMode ? 0xff : 0xb3);
        if (!darkMode) {
            commentIcon.setColorFilter(SkinManager2.getInstance().getColorFilter(skinColor));
            likeIcon.setColorFilter(SkinManager2.getColorFilter(skinColor));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getEntry(i);
    }

    /**
     * Returns null for an out-of-range index instead of throwing. bindView and onHighlightChanged
     * depend on this.
     */
    public FanxingRoomItem getEntry(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The size check sends positions past the end to the normal type.
        if (items.size() > position) {
            if (items.get(position).useSpecialView) return viewTypeSpecial;
            if (items.get(position).forceSpecialView) return viewTypeSpecial;
        }
        return viewTypeNormal;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        return bindView(i, convertView, viewGroup);
    }

    /**
     * Reuses the ViewHolder stored in the row's tag unless a new row is inflated. It then binds
     * the entry at index i and returns the row. If no entry exists at i, the row comes back
     * unbound.
     */
    public View bindView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View convertView = view;

        // A row is inflated when there is nothing to recycle or when noRecycle is set.
        if (view == null || noRecycle) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.au0, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (isBackgroundForced()) {
            convertView.setBackgroundColor(SkinUtils.isDefaultSkin() ? 0xffffffff : 0x000000);
        }

        // This runs after the forced background, so dark mode wins over it.
        if (darkMode) {
            convertView.setBackgroundColor(0xff000000);
        }

        final FanxingRoomItem entry = getEntry(i);
        if (entry != null) {
            final NewMvFrameLayout coverFrame = holder.coverFrame;
            // 10dp top margin plus the side margin from configure. Because the params object is
            // shared, this call sets the margins for every row.
            itemLayoutParams.setMargins(horizontalMargin, DisplayUtils.dip2px(10.0f), horizontalMargin, 0);
            coverFrame.setLayoutParams(itemLayoutParams);

            // str is kept so that the content description further down can reuse the same text.
            String str = formatCountOrHint(entry.getPlayCount(), entry.isNewVideo());
            holder.titleView.setText(str);
            int commentCount = entry.getCommentCount();
            // A count of zero or less shows a text label instead of a number.
            holder.commentCountView.setText(commentCount > 0 ? formatCount(commentCount) : "评论");
            holder.playCountView.setText(String.valueOf(entry.getShareCount()));
            // Clears any selected state left over from a recycled row.
            holder.commentCountView.setSelect(false);
            holder.commentCountView.setCompoundDrawables(commentIcon, null, null, null);
            holder.commentCountView.setContentDescription("评论" + formatCount(commentCount));

            int likeCount = entry.getLikeCount();
            // Likes use CountFormatter while comments use formatCount. Zero shows a text label.
            holder.likeCountView.setText(likeCount > 0 ? CountFormatter.format(likeCount) : "赞");
            holder.likeCountView.setActivated(entry.isLiked());
            holder.likeStateIcon.setActivated(entry.isLiked());
            holder.statusContainer.setContentDescription("赞" + CountFormatter.format(likeCount));

            holder.likeButton.setImageDrawable(likeIcon);

            String durationStr = StringUtils.formatDuration(new StringBuilder(), (int) entry.getDuration());
            holder.durationView.setText(durationStr);
            holder.descView.setText(entry.getDescription());
            // Locale.CHINA pins the formatting locale for the accessibility text.
            holder.descView.setContentDescription(
                    String.format(Locale.CHINA, "%s 播放量%s 时长%s", entry.getTitle(), str, durationStr));

            coverFrame.setPosition(i);
            //画面展示
            ViewGroup.LayoutParams lp = holder.coverImage.getLayoutParams();
            // The cover takes the 16:9 size from configure.
            lp.width = itemWidth;
            lp.height = itemHeight;
            holder.coverImage.setLayoutParams(lp);
            // Binding the load to the fragment ties it to the fragment's lifecycle. Loading into a
            // recycled ImageView replaces the request that view had before.
            com.bumptech.glide.Glide.with(fragment)
                    .load(entry.getCoverUrl())
                    .asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                    .placeholder(R.drawable.f3l)
                    .into(holder.coverImage);

            if (entry.isOwnerEntry) {
                holder.cornerTag.setVisibility(View.GONE);
            } else {
                holder.cornerTag.setVisibility(View.VISIBLE);
            }
            // Taken together with the check above, the corner tag shows only for entries that are
            // not owner entries, and only when showInlineItems is set.
            if (!showInlineItems) {
                holder.cornerTag.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams descLayoutParams = holder.descView.getLayoutParams();
            if (holder.cornerTag.getVisibility() == View.VISIBLE) {
                if (descLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) descLayoutParams).leftMargin = DisplayUtils.dip2px(55.0f);
                }
            } else {
                if (descLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) descLayoutParams).leftMargin = DisplayUtils.dip2px(11.0f);
                }
            }

            // The inline block appears only at position 1. The ViewStub is inflated on first use
            // and the holder field is swapped to the inflated view, so later binds of this row
            // skip inflation and can toggle its visibility.
            if (showInlineItems && i == 1) {
                if (holder.mvContainer instanceof ViewStub) {
                    holder.mvContainer = ((ViewStub) holder.mvContainer).inflate();
                }
                holder.mvContainer.setVisibility(View.VISIBLE);
            } else {
                holder.mvContainer.setVisibility(View.GONE);
            }

            // Only the first tag is shown. The description is set again as a span whose first line
            // is indented by the tag text width plus 30dp, so the text starts after the tag.
            // Example: a tag measuring 60px with 30dp = 90px gives a 150px indent on the first
            // line and none on the lines after it.
            if (showTags && CollectionUtils.isNotEmpty(entry.getTags()) && !darkMode) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setText(entry.getTags().get(0).tagName);
                holder.tagView.setTag(entry);
                holder.tagView.setOnClickListener(itemClickListener);
                if (holder.tagView.getPaint() != null
                        && !TextUtils.isEmpty(entry.getTags().get(0).tagName)) {
                    float width = holder.tagView.getPaint().measureText(entry.getTags().get(0).tagName)
                            + DisplayUtils.dip2px(30.0f);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(entry.getDescription());
                    ssb.setSpan(new LeadingMarginSpan.Standard((int) width, 0), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.descView.setText(ssb);
                }
            } else {
                holder.tagView.setVisibility(View.GONE);
            }

            // The banner is shown only on row 0, and only if some banner has an image URL and jump
            // info. The stub is swapped for its inflated view as with mvContainer.
            if (i == 0 && findBannerEntry() != null) {
                BannerEntity bannerEntity = findBannerEntry();
                if (holder.bannerView instanceof ViewStub) {
                    holder.bannerView = ((ViewStub) holder.bannerView).inflate();
                }
                com.bumptech.glide.Glide.with(fragment)
                        .load(bannerEntity.getImageUrl())
                        .placeholder(R.drawable.cvo)
                        .into((ImageView) holder.bannerView);
                holder.bannerView.setTag(bannerEntity);
                holder.bannerView.setOnClickListener(bannerClickListener);
                holder.bannerView.setVisibility(View.VISIBLE);
                // The exposure statistic is sent once per adapter, however often row 0 is bound.
                reportExposureOnce();
            } else {
                holder.bannerView.setVisibility(View.GONE);
            }

            // Each clickable part carries the entry as its tag and shares itemClickListener, so
            // that listener has to tell rows apart by tag and parts by view. The listener must be
            // set before binding for these parts to get it.
            holder.descView.setTag(entry);
            holder.descView.setOnClickListener(itemClickListener);
            holder.commentCountView.setTag(entry);
            holder.commentCountView.setOnClickListener(itemClickListener);
            holder.statusContainer.setTag(entry);
            holder.statusContainer.setOnClickListener(itemClickListener);
            holder.playIcon.setTag(entry);
            holder.playIcon.setOnClickListener(itemClickListener);
            holder.playIcon.setContentDescription("播放");
            holder.coverImage.setTag(entry);
            holder.coverImage.setOnClickListener(itemClickListener);
            holder.likeButton.setTag(entry);
            holder.likeButton.setOnClickListener(itemClickListener);
            holder.likeButton.setContentDescription("更多");
            holder.shareIcon.setTag(entry);
            holder.shareIcon.setOnClickListener(itemClickListener);
            holder.contentLayout.setTag(entry);
            holder.contentLayout.setOnClickListener(itemClickListener);

            // A video frame may be stored on the cover frame under this tag. If there is one, it
            // is refreshed after the rebind.
            Object tag = coverFrame.getTag(R.id.dtm);
            if (tag instanceof MVListVideoFrame) {
                ((MVListVideoFrame) tag).updateVideoView();
            }

            holder.nameFollowView.bind(fragment, entry, itemClickListener);

            // The follow button can show only on the playing entry while follow is enabled. Owner
            // entries match pendingFollowId against the entry id. Other entries need exactly one
            // singer and match against that singer's user id. Example: with pendingFollowId = 42
            // and a playing entry whose single singer has id 42, showFollowed runs and the id
            // drops to 0, so the next bind falls back to the isFollowed check.
            if (entry.isOwnerEntry) {
                if (!entry.equals(playingEntry) || !followEnabled) {
                    holder.nameFollowView.setFollowBtnVisiable(false);
                } else {
                    if (pendingFollowId == entry.getId()) {
                        //记得重置为0
                        holder.nameFollowView.showFollowed();
                        pendingFollowId = 0;
                    } else if (!entry.isFollowed) {
                        holder.nameFollowView.setFollowBtnVisiable(true);
                    } else {
                        holder.nameFollowView.setFollowBtnVisiable(false);
                    }
                }
            } else {
                ArrayList<MvUserEntity> users = entry.getSingers();
                if (users == null || users.size() != 1
                        || !entry.equals(playingEntry) || !followEnabled) {
                    holder.nameFollowView.setFollowBtnVisiable(false);
                } else {
                    if (pendingFollowId == users.get(0).getUserId()) {
                        holder.nameFollowView.showFollowed();
                        pendingFollowId = 0;
                    } else if (!entry.isFollowed) {
                        holder.nameFollowView.setFollowBtnVisiable(true);
                    } else {
                        holder.nameFollowView.setFollowBtnVisiable(false);
                    }
                }
            }

            // In dark mode, liked rows use skin colors for the icon and count and all other rows
            // use white.
            if (darkMode) {
                holder.nameFollowView.setTextColor(0xffffffff);
                holder.commentCountView.setTextColor(0xffffffff);
                holder.likeCountView.setCmtStateEnable(false);
                holder.likeStateIcon.setVersion(2);
                if (entry.isLiked()) {
                    holder.likeStateIcon.setColorFilter(AppContext.get().getColor(R.color.skin_common_widget));
                    holder.likeCountView.setTextColor(AppContext.get().getColor(R.color.skin_headline_text));
                } else {
                    holder.likeStateIcon.setColorFilter(0xffffffff);
                    holder.likeCountView.setTextColor(0xffffffff);
                }
            }

            // Recommended-room rows hide the normal counters, show the room's label and image, and
            // widen the description margin to 76dp. The stub is found only until it has been
            // inflated once, so contentView and the frame animation start happen only on that
            // first bind of the row.
            if (entry.isRecommendRoom()) {
                ViewStub vs = holder.rootView.findViewById(R.id.i6v);
                View contentView = null;
                if (vs != null) {
                    contentView = vs.inflate();
                }
                descLayoutParams = holder.descView.getLayoutParams();
                if (descLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) descLayoutParams).leftMargin = DisplayUtils.dip2px(76.0f);
                }
                FrameAnimationView fanxingLiveFrameAnimView = null;
                if (contentView != null) {
                    fanxingLiveFrameAnimView = contentView.findViewById(R.id.g1c);
                }
                if (fanxingLiveFrameAnimView != null) {
                    fanxingLiveFrameAnimView.setAutoRun(true);
                    fanxingLiveFrameAnimView.start();
                }
                PlayerViewUtil.setVisibility(View.GONE, holder.statusContainer, holder.commentCountView,
                        holder.titleView, holder.durationView);
                PlayerViewUtil.setVisibility(View.VISIBLE, holder.rootView.findViewById(R.id.g1b));
                holder.descView.setText(entry.getRecommendRoom().label);
                // This second load into the same ImageView replaces the cover request started
                // above.
                com.bumptech.glide.Glide.with(fragment)
                        .load(entry.getRecommendRoom().imgPath)
                        .asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                        .placeholder(R.drawable.f3l)
                        .into(holder.coverImage);
                // Called on every bind of a recommended-room row.
                RecommendRoomManager.reportExposure(entry.getRecommendRoom());

            } else {
                // Undoes the room layout a recycled row may still carry: the 11dp margin comes
                // back, the room block is hidden and the counters are shown again.
                descLayoutParams = holder.descView.getLayoutParams();
                if (descLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) descLayoutParams).leftMargin = DisplayUtils.dip2px(11.0f);
                }
                PlayerViewUtil.setVisibility(View.GONE, holder.rootView.findViewById(R.id.g1b));
                PlayerViewUtil.setVisibility(View.VISIBLE, holder.statusContainer, holder.commentCountView,
                        holder.titleView, holder.durationView);
            }
            // The entry id is stored under a fixed integer key. setTag(int, Object) throws for
            // keys that are not valid resource ids, and the catch keeps that from breaking the
            // bind.
            try {
                convertView.setTag(1879048189, entry.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Dark mode returns here, before the measure and animation step and before the height
            // reset below.
            if (darkMode) {
                return convertView;
            }

            if (!showInlineItems) {
                // Measuring with 0, 0 (unspecified) gives descView and rootView measured sizes,
                // which playCollapseAnimation reads.
                convertView.measure(0, 0);
                if (entry.isNeedAnimation()) {
                    playCollapseAnimation(convertView, holder, entry);
                } else if (holder.descView.getMeasuredHeight() > 0) {
                    holder.expandView.setVisibility(View.GONE);
                    holder.descView.getLineCount();
                }
            }
            // -2 is WRAP_CONTENT, so the row sizes to its content again on every bind.
            convertView.getLayoutParams().height = -2;
            convertView.requestLayout();
        }

        return convertView;
    }

    /**
     * Stores the list reference without rebinding. findBannerEntry accepts null here.
     */
    public void setBannerList(List<BannerEntity> bannerList) {
        this.bannerList = bannerList;
    }

    /**
     * The flag is set only here and never cleared, so the event is reported at most once per
     * adapter.
     */
    private void reportExposureOnce() {
        if (!exposureReported) {
            StatisticsReporter.report(EasyTraceKeys.SPV_BANNER_EXPOSE);
            exposureReported = true;
        }
    }

    //找到有效的banner广告
    private BannerEntity findBannerEntry() {
        if (bannerList == null || bannerList.size() == 0) return null;
        for (int i = 0; i < bannerList.size(); i++) {
            BannerEntity bannerEntity = bannerList.get(i);
            if (!TextUtils.isEmpty(bannerEntity.getImageUrl())
                    && bannerEntity.getJumpInfo() != null) {
                return bannerEntity;
            }
        }
        return null;
    }

    /**
     * Fades the row in while its height grows from 1px to its measured height, and briefly shows
     * expandView at 25dp before shrinking it. If another animation is running, it returns at once
     * and the entry keeps its needAnimation flag for a later bind.
     */
    private void playCollapseAnimation(final View convertView, final ViewHolder holder, FanxingRoomItem entry) {
        if (animating) return;
        animationDone = false;
        animating = true;
        DisplayUtils.getScreenSize(KGApplication.getContext());
        // Used only in the log line below.
        final int animationHeight = convertView.getHeight();
        int expandHeight = 0;
        // A description of exactly two lines adds 16dp. Example: a 400px measured root at density
        // 2 gives 400 + 32 = 432px.
        if (holder.descView.getLineCount() == 2) {
            expandHeight = DisplayUtils.dip2px(16.0f);
        }
        final int realheight = holder.rootView.getMeasuredHeight() + expandHeight;
        DebugLog.d("spv-animation", "collapse animationHeight = " + animationHeight + " realheight = " + realheight);

        final int finalHeight = realheight;
        // The stub is inflated once and the holder keeps the inflated view in its place.
        if (holder.expandView.getVisibility() == View.GONE && holder.expandView instanceof ViewStub) {
            holder.expandView = ((ViewStub) holder.expandView).inflate();
        }
        holder.expandView.setVisibility(View.VISIBLE);
        ViewWrapper wrapper0 = new ViewWrapper(holder.expandView);
        ViewWrapper wrapper1 = new ViewWrapper(convertView);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(convertView, "alpha", 0f, 1f);
        ObjectAnimator animator2 = ObjectAnimator.ofInt(wrapper1, "height", 1, finalHeight);
        // Holds expandView at 25dp for the first second. animator4 then shrinks it to 0 between
        // 1500ms and 2000ms, so the set ends at about 2000ms.
        ObjectAnimator animator3 = ObjectAnimator.ofInt(wrapper0, "height", DisplayUtils.dip2px(25.0f), DisplayUtils.dip2px(25.0f));
        ObjectAnimator animator4 = ObjectAnimator.ofInt(wrapper0, "height", DisplayUtils.dip2px(25.0f), 0);
        animatorAlpha.setDuration(1000);
        animator2.setDuration(1000);
        animator4.setDuration(500);
        animator4.setStartDelay(1500);
        animator3.setDuration(1000);

        AnimatorSet set = new AnimatorSet();

        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                DebugLog.d("spv-animation", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                DebugLog.d("spv-animation", "onAnimationEnd");
                // The end, cancel and fallback paths all clear both flags, hide expandView, clear
                // needAnimation and rebind. Clearing needAnimation keeps the rebind from starting
                // the animation again.
                animationDone = true;
                animating = false;
                holder.expandView.setVisibility(View.GONE);
                entry.setNeedAnimation(false);
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                DebugLog.d("spv-animation", "onAnimationCancel");
                animationDone = true;
                animating = false;
                holder.expandView.setVisibility(View.GONE);
                entry.setNeedAnimation(false);
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                DebugLog.d("spv-animation", "onAnimationRepeat");
            }
        });
        // Fallback 400ms after the set should end. It resets the state only if neither callback
        // has run.
        convertView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!animationDone) {
                    DebugLog.d("spv-animation", "animatou excepcition notifyDataSetChanged");
                    animating = false;
                    animationDone = true;
                    holder.expandView.setVisibility(View.GONE);
                    entry.setNeedAnimation(false);
                    notifyDataSetChanged();
                }
            }
        }, 2400);
        // All four animators start together. Their delays and durations set the timeline.
        set.playTogether(animatorAlpha, animator2, animator3, animator4);
        set.start();
    }

    public void setBackgroundForced(boolean force) {
        this.forceBackground = force;
    }

    public boolean isBackgroundForced() {
        return forceBackground;
    }

    /**
     * Counts of 10,000,000 or more are capped. Counts above 10000 are shown in tens of thousands
     * with one decimal, and anything else is shown as is. Example: 25,300 gives "2.5" plus the
     * unit, and exactly 10000 gives "10000". Without a locale argument, the decimal separator
     * follows the default locale.
     */
    private String formatCount(long count) {
        String formattedCount;
        if (count >= 10000000) {
            formattedCount = "999+" + "万";
        } else if (count > 10000) {
            formattedCount = String.format("%.1f", ((double) count) / 10000d) + "万";
        } else {
            formattedCount = String.valueOf(count);
        }
        return formattedCount;
    }

    /**
     * Same as formatCount, except that counts below 100 show a string-resource hint when the entry
     * is new or the count is 0. Example: 0 gives the hint, 50 with the new flag gives the hint,
     * and 50 without it gives "50".
     */
    private String formatCountOrHint(long count, boolean hasNewFlag) {
        String formattedCount;
        if (count >= 10000000) {
            formattedCount = "999+" + "万";
        } else if (count > 10000) {
            formattedCount = String.format("%.1f", ((double) count) / 10000d) + "万";
        } else if (count < 100 && (hasNewFlag || count == 0)) {
            formattedCount = fragment.getString(com.zaltatro.common.R.string.kg_kan_short_video_count_new_update);
        } else {
            formattedCount = String.valueOf(count);
        }
        return formattedCount;
    }

    /**
     * Returns the live list. Changes made through it skip notifyDataSetChanged.
     */
    public ArrayList<FanxingRoomItem> getItems() {
        return items;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Width comes from FlowZoneUtils and height is 9/16 of it with integer division. Example: 1080
     * gives 607. A new shared params object replaces the old one.
     */
    public void configure(boolean noRecycle) {
        this.noRecycle = noRecycle;
        itemWidth = FlowZoneUtils.getItemWidth();
        itemHeight = itemWidth * 9 / 16; //16:9比例
        itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        horizontalMargin = FlowZoneUtils.sideMargin;
    }

    /**
     * Does not notify. The caller must call notifyDataSetChanged.
     */
    public void clearItems() {
        items.clear();
    }

    public void addItem(FanxingRoomItem item) {
        items.add(item);
    }

    public boolean addItems(ArrayList<FanxingRoomItem> list) {
        return addItemsAt(-1, list);
    }

    /**
     * Removes no-interest videos from the caller's list in place before adding the rest. No
     * notification is sent.
     */
    public boolean addItemsAt(int index, ArrayList<FanxingRoomItem> list) {
        if (list == null || list.size() == 0) return false;
        for (Iterator<FanxingRoomItem> iter = list.iterator(); iter.hasNext(); ) {
            FanxingRoomItem item = iter.next();
            if (PlaylistCache.isNoInterestVideo(item.getVideoId())) {
                iter.remove();
            }
        }
        if (list.size() > 0) {
            // The index is used only when it lies between 0 and the current item count. Any
            // other index appends.
            if (index > -1 && index < items.size()) {
                items.addAll(index, list);
            } else {
                items.addAll(list);
            }
        } else {
            return true;
        }
        return false;
    }


    /**
     * Rebinds so that the follow button moves to the new playing row.
     */
    public void setPlayingEntry(FanxingRoomItem entry) {
        this.playingEntry = entry;
        notifyDataSetChanged();
    }

    // setPlayingEntry 会引起刷新，这里先单独设置值
    public void setCurrentEntry(FanxingRoomItem entry) {
        this.playingEntry = entry;
    }

    /**
     * Rebinds so that the matching row can show the followed state.
     */
    public void setPendingFollowId(long id) {
        this.pendingFollowId = id;
        notifyDataSetChanged();
    }

    public void setIgnoreClicks(boolean ignore) {
        this.ignoreClicks = ignore;
    }

    /**
     * Acts only after the animator has started running. API 19 and above pause it. Earlier levels
     * cancel it and save the play time for resumeAnimator.
     */
    public void pauseAnimator() {
        if (pulseAnimator == null) return;
        if (pulseAnimator.getCurrentPlayTime() > 0) {
            if (Build.VERSION.SDK_INT >= 19) {
                pulseAnimator.pause();
            } else {
                pulseAnimator.cancel();
                pausedPlayTime = pulseAnimator.getCurrentPlayTime();
            }
        }
    }

    /**
     * Resumes only when the animating view's tag matches position. On API levels below 19 it
     * starts again and then seeks to the saved play time.
     */
    public void resumeAnimator(long position) {
        if (pulseAnimator == null) return;
        if (animatingView.getTag(R.id.bu1) == null) return;
        if ((Long) animatingView.getTag(R.id.bu1) != position) return;
        if (Build.VERSION.SDK_INT >= 19) {
            if (pulseAnimator.isPaused()) {
                pulseAnimator.resume();
            } else {
                pulseAnimator.start();
            }
        } else {
            pulseAnimator.start();
            pulseAnimator.setCurrentPlayTime(pausedPlayTime);
        }
    }

    @Override
    public void onHighlightChanged(int position, View highlightedView) {
        FanxingRoomItem entry = null;
        if (position >= 0 && position < getCount()) {
            entry = getEntry(position);
        }
        if (fragment instanceof KanSpecialVideoFragment) {
            if (entry == null || !entry.equals(playingEntry)) {
                if (lastPlayingView != null) {
                    PlayerViewUtil.setVisibility(View.GONE, lastPlayingView.findViewById(R.id.gxr));
                    View followView = lastPlayingView.findViewById(R.id.i72);
                    if (followView instanceof MVNameAndFollowView) {
                        ((MVNameAndFollowView) followView).setFollowBtnVisiable(false);
                    }
                }
                lastPlayingView = highlightedView;
                ((KanSpecialVideoFragment) fragment).highlightVideo(position, entry);
            }
        }
    }

    /**
     * Caches the row's views once per inflated row. Fields that begin as ViewStubs are replaced by
     * their inflated views on first use, and because the holder lives in the row's tag the swap
     * carries over when the row is recycled.
     */
    private static class ViewHolder {
        private View rootView;
        private View expandView;
        private View mvContainer;
        private View bannerView;
        private NewMvFrameLayout coverFrame;
        private ImageView coverImage;
        private ImageView playIcon;
        private ImageView likeButton;
        private ImageView shareIcon;
        private TextView titleView;
        private TextView durationView;
        private TextView descView;
        private TextView playCountView;
        private StateTextView likeCountView;
        private StateImageView likeStateIcon;
        private FunctionTextView commentCountView;
        private MVNameAndFollowView nameFollowView;
        private View cornerTag;
        private View statusContainer;
        private TextView tagView;
        private RelativeLayout contentLayout;

        public ViewHolder(View view) {
            rootView = view;
            expandView = view.findViewById(R.id.i6q);
            mvContainer = view.findViewById(R.id.i6r);
            bannerView = view.findViewById(R.id.i7_);
            coverFrame = (NewMvFrameLayout) view.findViewById(R.id.i6s);
            coverImage = (ImageView) view.findViewById(R.id.i6t);
            playIcon = (ImageView) view.findViewById(R.id.i6y);
            likeButton = (ImageView) view.findViewById(R.id.i74);
            shareIcon = (ImageView) view.findViewById(R.id.i79);
            titleView = (TextView) view.findViewById(R.id.i6z);
            durationView = (TextView) view.findViewById(R.id.i70);
            descView = (TextView) view.findViewById(R.id.hgn);
            playCountView = (TextView) view.findViewById(R.id.i78);
            statusContainer = view.findViewById(R.id.i73);
            likeCountView = (StateTextView) view.findViewById(R.id.i77);
            likeStateIcon = (StateImageView) view.findViewById(R.id.i76);
            commentCountView = (FunctionTextView) view.findViewById(R.id.i75);
            nameFollowView = (MVNameAndFollowView) view.findViewById(R.id.i72);
            cornerTag = view.findViewById(R.id.i6u);
            tagView = (TextView) view.findViewById(R.id.i6x);
            contentLayout = (RelativeLayout) view.findViewById(R.id.i71);
        }
    }

    /**
     * onClick records the view with DataCollector and swallows any Throwable from it, so that a
     * failure there cannot stop the navigation in onBannerClick.
     */
    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        // Leaves without reporting when the tag is not a BannerEntity. Jump type 0 opens a web
        // fragment with the URL under "web_url", through the host fragment if there is one and
        // through FragmentLauncher otherwise. Other types go to DisplayUtils.openDownloadUrl. The
        // click statistic is sent even when there is no jump info or URL.
        public void onBannerClick(View view) {
            if (view.getTag() == null || !(view.getTag() instanceof BannerEntity)) {
                return;
            }
            BannerEntity entity = (BannerEntity) view.getTag();
            if (entity.getJumpInfo() != null) {
                String url = entity.getJumpInfo().getUrl();
                if (!TextUtils.isEmpty(url)) {
                    if (entity.getJumpInfo().getType() == 0) { //0为h5跳转
                        Bundle bundle = new Bundle();
                        bundle.putString("web_url", url);
                        try {
                            if (fragment != null) {
                                fragment.startFragment(KGFelxoWebFragment.class, bundle);
                            } else {
                                FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else {
                        DisplayUtils.openDownloadUrl(KGCommonApplication.getContext(), url);
                    }
                }
            }
            StatisticsReporter.report(EasyTraceKeys.SPV_BANNER_CLICK);
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().collect(v);
            } catch (Throwable e) {
            }
            onBannerClick(v);
        }
    };

}
