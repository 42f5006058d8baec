/*
 * Feeds a RecyclerView that shows followed users as a header tile, a capped run of entries and an
 * optional look-more tile. setFollowData converts each RoomUser into a DynamicItem in sourceList.
 * arrangeList then splits those items into entries whose shareCount is 1 and the rest, and builds
 * displayList from them. setStatusManager merges star data into a statusManager shared by all
 * adapter instances and writes it onto the same item objects. Binding picks header, entry or
 * look-more by position and by the extra field. It also runs a per-position pulse animation on
 * qualifying entries and routes clicks to a room, a singer page or a user profile.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.friend.FriendNavigator;
import com.zaltatro.android.msgcenter.helper.MsgAvatarUtils;
import com.zaltatro.android.musiccircle.bean.MusicZoneFollowListHeadBean;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.DynamicItem;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.request.StarVipApi.StarVipResult;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGAuthImageView;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FollowListAdapter extends RecyclerView.Adapter<FollowListAdapter.ViewHolder> {
  private Context context;
  private DelegateFragment fragment;
  /**
   * Static, so every adapter instance reads and merges into the same status object, and records
   * merged by earlier calls stay in it.
   */
  private static StarVipResult statusManager;
  private final int viewTypeHeader = 0;
  private final int viewTypeItem = 1;
  /**
   * What the RecyclerView shows: index 0 is an empty header placeholder, then the chosen entries,
   * then possibly a look-more item whose extra is set.
   */
  private ArrayList<DynamicItem> displayList;
  /**
   * All converted follow entries, sorted in place by DynamicItem's own ordering. displayList holds
   * the same objects, so changes that applyStatus makes here appear after a notify.
   */
  private ArrayList<DynamicItem> sourceList;
  private ArrayList<DynamicItem> otherList;
  private ArrayList<DynamicItem> specialList;
  /**
   * Pulse animators keyed by adapter position, not by user, so after the list is rearranged a
   * position keeps its animator for whichever entry lands there.
   */
  private HashMap<Integer, ValueAnimator> animators;
  /**
   * Cap on the entries placed after the header and before the look-more item. Zero or less turns
   * the cap off and lists everyone.
   */
  private int maxSpecialCount;
  private int followCount;

  public int getFollowCount() {
    return followCount;
  }

  /**
   * Cancels every cached pulse animator and empties the cache, so the next bind of a qualifying
   * entry builds a new animator.
   */
  public void cancelAnimators() {
    if (this.animators != null && !this.animators.isEmpty()) {
      Iterator iterator = this.animators.values().iterator();

      while (iterator.hasNext()) {
        ValueAnimator v = (ValueAnimator) iterator.next();
        if (v != null) {
          v.cancel();
        }
      }
    }

    this.animators.clear();
  }

  /**
   * All lists start empty, so getItemCount is zero until setFollowData runs. The cap defaults to 7
   * and is replaced by the configured value when one is present, with 7 passed to parseInt as its
   * fallback.
   */
  public FollowListAdapter(DelegateFragment fragment) {
    this.displayList = new ArrayList();
    this.sourceList = new ArrayList();
    this.otherList = new ArrayList();
    this.specialList = new ArrayList();
    this.animators = new HashMap();
    this.maxSpecialCount = 7;
    this.followCount = 0;
    this.fragment = fragment;
    this.context = fragment.getContext();
    String configValue = ConfigManager.getInstance().getConfig(ConfigKeys.FOLLOW_LIST_SPECIAL_MAX_COUNT);
    if (configValue != null && !configValue.isEmpty()) {
      this.maxSpecialCount = StringUtils.parseInt(configValue, 7);
    }

  }

  /**
   * Only notifies and does not rebuild displayList, so it suits changes made to item objects that
   * are already in it.
   */
  public void refresh() {
    this.notifyDataSetChanged();
  }

  /**
   * Returns the live list that each arrangeList call clears and refills, not a copy.
   */
  public List<DynamicItem> getSpecialList() {
    return this.specialList;
  }


  /**
   * arrangeList sorts sourceList in place and refills specialList and otherList as side effects.
   * Callers still have to notify the adapter afterwards.
   */
  public void rebuildDisplayList() {
    this.displayList.clear();
    ArrayList arranged = this.arrangeList(this.sourceList);
    this.displayList.addAll(arranged);
  }

  public ArrayList<DynamicItem> getDisplayList() {
    return this.displayList;
  }

  /**
   * A null or empty source gives an empty list with no header, so nothing is shown. Entries whose
   * shareCount is 1 keep the source order; the rest are reordered newest first. Example with a cap
   * of 7, 3 special entries and 10 others: the header plus 3 special entries makes 4 rows, the 4
   * free slots take the 4 newest others, and because 13 exceeds 7 a look-more item is appended,
   * giving 9 rows.
   */
  public ArrayList<DynamicItem> arrangeList(ArrayList<DynamicItem> source) {
    if (source != null && source.size() > 0) {
      Collections.sort(source);
      ArrayList other = new ArrayList();
      ArrayList tempSpecial = new ArrayList();
      ArrayList result = new ArrayList();

      for (int i = 0; i < source.size(); i++) {
        DynamicItem v = source.get(i);
        // shareCount holds the live status, which the follow list keeps in songCount.
        if (v.getShareCount() == 1) {
          tempSpecial.add(v);
        } else {
          other.add(v);
        }
      }

      this.specialList.clear();
      this.specialList.addAll(tempSpecial);

      // Long.compare with o2 first sorts in descending order, so the largest createTime (the last
      // active time set by toFollowBean) comes first.
      Collections.sort(other, new Comparator<DynamicItem>() {
        private int compareByCreateTime(DynamicItem o1, DynamicItem o2) {
          return Long.compare(o2.getCreateTime(), o1.getCreateTime());
        }

        @Override
        public int compare(DynamicItem o1, DynamicItem o2) {
          return this.compareByCreateTime(o1, o2);
        }
      });
      this.otherList.clear();
      this.otherList.addAll(other);

      MusicZoneFollowListHeadBean.getInstance().getUrl();
      // 第一项为头部占位
      result.add(new DynamicItem());
      // result already holds the header, so the free-slot count is maxSpecialCount + 1 minus its
      // size. When there are at least as many special entries as the cap, no other entries are
      // added.
      if (maxSpecialCount > 0) {
        for (int i = 0; i < specialList.size() && i < maxSpecialCount; i++) {
          result.add(specialList.get(i));
        }

        // 如果特别关注的数量没有达到最大上限
        if (result.size() < maxSpecialCount + 1) {
          int size = maxSpecialCount + 1 - result.size();
          for (int i = 0; i < otherList.size() && i < size; i++) {
            result.add(otherList.get(i));
          }
        }

        // The look-more item is added whenever the two lists together hold more entries than the
        // cap, even when the cut falls among the special entries.
        int totalCnt = specialList.size() + otherList.size();
        if (totalCnt > maxSpecialCount) {
          DynamicItem dynamicItem = new DynamicItem();
          int extra = 0;
          // A non-null extra is what marks this item as look-more in bindHolder; items built by
          // toFollowBean never call setExtra.
          dynamicItem.setExtra(extra);
          result.add(dynamicItem);
        }
      } else {
        result.addAll(specialList);
        result.addAll(otherList);
      }
      return result;
    }

    return new ArrayList();
  }

  /**
   * A null result or a null user list leaves the current data untouched. Status data is written
   * only by setStatusManager, so items loaded here keep toFollowBean's values until the next
   * setStatusManager call.
   */
  public void setFollowData(FriendListResult result) {
    if (result != null && result.getUsers() != null) {
      this.sourceList.clear();
      List dynamicListV2 = result.getUsers();
      Iterator iterator = dynamicListV2.iterator();

      while (iterator.hasNext()) {
        RoomUser o = (RoomUser) iterator.next();
        DynamicItem mData = this.toFollowBean(o);
        this.sourceList.add(mData);
      }

      Collections.sort(this.sourceList);
      this.rebuildDisplayList();
      this.notifyDataSetChanged();
    }
  }

  /**
   * The first non-null value becomes the shared object, and later calls merge into it instead of
   * replacing it. All source items are then updated and the list is redrawn.
   */
  public void setStatusManager(StarVipResult statusManagerV2) {
    if (this.statusManager == null) {
      this.statusManager = statusManagerV2;
    } else {
      this.statusManager.merge(statusManagerV2);
    }

    this.applyStatus();
    notifyDataSetChanged();
  }

  /**
   * Only items with a positive ownerId that has a record are touched. For those, type, weight,
   * checked and status are overwritten; bindStatus and the click handler in bindItem read them
   * later, using weight as the star id and checked as the star flag.
   */
  private void applyStatus() {
    if (this.statusManager != null) {
      Iterator iterator = this.sourceList.iterator();

      while (iterator.hasNext()) {
        DynamicItem mData2 = (DynamicItem) iterator.next();
        if (mData2.getOwnerId() > 0 && this.statusManager.hasRecord(mData2.getOwnerId())) {
          mData2.setType(this.statusManager.getStarStatus(mData2.getOwnerId()));
          mData2.setWeight(this.statusManager.getStarId(mData2.getOwnerId()));
          mData2.setChecked(this.statusManager.isStar(mData2.getOwnerId()));
          mData2.setStatus(this.statusManager.getBizStatus(mData2.getOwnerId()));
        }
      }
    }

  }

  /**
   * Packs a RoomUser into DynamicItem's generic fields, and later code depends on this mapping.
   * Title holds the avatar URL, comment the signature, createTime the last active time, likeCount
   * the room role, shareCount the song count, ownerId the numeric user id and sourceType the
   * level. Several setters run twice and the later call wins, so favoriteCount ends as the song
   * count, and weight starts as the listen count.
   */
  public DynamicItem toFollowBean(RoomUser model) {
    DynamicItem result = new DynamicItem();
    result.setCreateTime(model.getLastActiveTime());
    result.setTitle(model.getAvatarUrl());
    result.setRank(model.getGender());
    result.setViewCount(model.getFollowStatus());
    result.setDownloadCount(model.getCount());
    result.setLikeCount(model.getRoomRole());
    result.setReplyCount(model.getFansCount());
    result.setLink(model.getSortKey());
    result.setComment(model.getSignature());
    result.setFavoriteCount(model.getFollowerCount());
    result.setShareCount(model.getSongCount());
    result.setAuthor(model.getNickName());
    result.setOwnerId(model.getUserIdNum());
    result.setSourceType(model.getLevel());

    result.setLikeCount(model.getRoomRole());
    result.setReplyCount(model.getFansCount());
    result.setChecked(false);
    result.setWeight(model.getListenCount());

    result.setViewCount(model.getFollowStatus());

    result.setShareCount(model.getSongCount());
    result.setFavoriteCount(model.getSongCount());
    
    result.setStatus(model.getChatStatus());
    result.setType(model.getIdentity());

    result.setOffsetX(model.getUnreadCount());
    result.setOffsetY(model.getMessageType());
    result.setOffsetZ(model.getGuardLevel());
    result.setSelectedIndex(model.getPositionIndex());
    result.setPosition(model.getFlags());
    result.setSortOrder(model.getRanking());
    result.setSvipLevel(model.getSvipLevel());
    result.setSvipScore(model.getSvipScore());
    // The tag is set only for a non-empty remark name; otherwise the item keeps whatever
    // DynamicItem holds by default.
    if (!TextUtils.isEmpty(model.getRemarkName())) {
      result.setTag(model.getRemarkName());
    }
    result.setLevel(model.getVisibility());
    return result;
  }

  @Override
  public int getItemCount() {
    return displayList.size();
  }

  @Override
  public void onBindViewHolder(ViewHolder viewHolder, int i) {
    bindHolder(viewHolder, i);
  }

  /**
   * Only position 0 is a header. Entries and the look-more item share the item type and its
   * layout.
   */
  @Override
  public int getItemViewType(int pos) {
    if (pos == 0) {
      return viewTypeHeader;
    }
    return viewTypeItem;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return createHolder(viewGroup, i);
  }

  /**
   * Each type inflates its own layout, and the ViewHolder constructor looks up only the views of
   * that type, leaving the other type's fields null.
   */
  public ViewHolder createHolder(ViewGroup viewGroup, int type) {
    View view;
    ViewHolder viewHolder;
    if (type == viewTypeHeader) {
      view = LayoutInflater.from(context).inflate(R.layout.cpl, null);
      viewHolder = new ViewHolder(view, viewTypeHeader);
    } else {
      view = LayoutInflater.from(context).inflate(R.layout.cpk, null);
      viewHolder = new ViewHolder(view, viewTypeItem);
    }
    return viewHolder;
  }

  /**
   * Out-of-range positions are ignored. Position 0 is always the header because arrangeList puts
   * its placeholder first.
   */
  public void bindHolder(ViewHolder vh, int position) {
    if (this.displayList == null || position < 0 || position >= this.displayList.size()) {
      return;
    }

    if (position == 0) {
      this.bindHeader(vh);
    } else if ((this.displayList.get(position)).getExtra() == null) {
      this.bindItem(position, vh);
    } else {
      this.bindLookMore(vh);
    }
  }

  /**
   * Shows the four-avatar grid only when the head bean reports four URLs; otherwise it shows the
   * single placeholder avatar.
   */
  private void bindHeader(final ViewHolder holder) {
    if (holder != null) {

      MusicZoneFollowListHeadBean mModel = MusicZoneFollowListHeadBean.getInstance();
      if (MusicZoneFollowListHeadBean.getInstance().hasFourUrl()) {
        holder.showAvatarGrid(mModel.avatarUrl1, mModel.avatarUrl2, mModel.avatarUrl3, mModel.avatarUrl4);
      } else {
        holder.showSingleHeader();
      }

      // 头部点击进入添加关注页
      holder.headerContainer.setOnClickListener(new View.OnClickListener() {
        // Called directly from onClick below: it reports the click, then opens the add-friend page
        // from the hosting fragment.
        public void onNoDoubleClick(View v) {
          StatisticsReporter.trace(new EasyTraceTask(EasyTraceKeys.CLICK_FOLLOW_LIST_MORE).
              setFo("我的-动态tab").
              setSvar1("关注列表-关注更多"));
          NavigationUtils.startAddFriendFragment(fragment);
        }

        @Override
        public void onClick(View v) {
          try {
            DataCollector.getInstance().trackClick(v);
          } catch (Throwable e) {
            // 数据采集失败不影响点击
          }
          onNoDoubleClick(v);
        }
      });
    }
  }

  /**
   * Uses the comment field, which toFollowBean fills from the RoomUser signature, as the id passed
   * when entering the room.
   */
  private void openUserInfo(DynamicItem model) {
    String userId = model.getComment();
    RoomEnterUtil.enterPcRoom(this.fragment.getActivity(), userId, Source.TING_USER_INFO_FOLLOW);
  }

  /**
   * Reuses an item-type holder, so every decoration an entry may have shown (name, ring, pulse
   * circle, auth badge) is hidden before the look-more image and text are set.
   */
  private void bindLookMore(ViewHolder holder) {
    if (holder != null) {

      Glide.with(this.fragment).load(com.zaltatro.common.R.drawable.mine_follow_look_more)
          .placeholder(com.zaltatro.common.R.drawable.mine_follow_look_more).crossFade().into(holder.itemAvatar);

      holder.nameText.setVisibility(View.GONE);
      // 关注动效
      holder.ringView.setVisibility(View.GONE);
      holder.pulseCircle.setVisibility(View.GONE);
      holder.authAvatar.setVisibility(View.GONE);

      holder.actionText.setText("查看全部");  // 查看全部

      holder.followButton.setOnClickListener(new View.OnClickListener() {
        public void onNoDoubleClick(View v) {
          FriendNavigator.getInstance().openFriendTabWithFilter(1, 0);
        }

        @Override
        public void onClick(View v) {
          try {
            DataCollector.getInstance().trackClick(v);
          } catch (Throwable e) {
            // 数据采集失败不影响点击
          }
          onNoDoubleClick(v);
        }
      });
    }
  }

  /**
   * A null statusManager leaves the auth badge as it was last bound. Because && binds tighter than
   * ||, star holds when the user is a star with a positive star id, or when isTypeOne is true.
   * level applies only when neither star nor starVip holds and weight is positive. The fourth
   * badge flag passed is always false.
   */
  public void bindStatus(ViewHolder holder, DynamicItem model, StarVipResult statusManager) {
    if (statusManager != null) {
      boolean star = statusManager.isStar(model.getOwnerId()) && statusManager.getStarId(model.getOwnerId()) > 0 || model.isTypeOne();
      boolean starVip = statusManager.isTmeStar(model.getOwnerId()) || model.isLevelOne();
      boolean user = model.hasPosition();
      boolean live = statusManager.isActor(model.getOwnerId()) || model.getSortOrder() == 1;
      boolean level = !star && !starVip && model.getWeight() > 0;
      if (holder.authAvatar != null) {
        holder.authAvatar.applyAuth(star, starVip, user, false, level, live);
      }
    }
  }

  /**
   * The guard rejects position 0, so the header placeholder is never bound as an entry.
   */
  private void bindItem(int position, ViewHolder holder) {
    if (holder != null && displayList != null && position > 0 && position < displayList.size()) {
      DynamicItem model = displayList.get(position);
      if (model != null) {
        String avatarUrl = MsgAvatarUtils.getAvatarUrl(model.getTitle());
        Glide.with(this.fragment).load(avatarUrl)
            .placeholder(R.drawable.e72).crossFade().into(holder.itemAvatar);

        if (!TextUtils.isEmpty(model.getRemark())) {
          holder.actionText.setText(model.getRemark());
        } else {
          holder.actionText.setText(model.getDefaultTitle());
        }
        holder.authAvatar.setVisibility(View.VISIBLE);
        bindStatus(holder, model, statusManager);

        // likeCount holds the star flag, shareCount the live status, and weight may hold the star
        // id from applyStatus.
        if ((model.getLikeCount() == 1 || model.getWeight() > 0) && model.getShareCount() == 1) {
          holder.nameText.setVisibility(View.VISIBLE);
          // 关注动效
          holder.pulseCircle.setVisibility(View.VISIBLE);
          holder.ringView.setVisibility(View.VISIBLE);
          final float baseSizeDp = 60.0F;
          final float maxExpandDp = 6.0F;

          final int baseSize = DisplayUtil.dip2px(context, baseSizeDp);  // 60dp 转为像素
          final float maxExpandPx = DisplayUtil.dip2px(context, maxExpandDp);  // 最多放大 6dp

          // Reusing the cached animator keeps one animator per position across rebinds, instead of
          // creating another each time.
          if (animators.containsKey(position)) {
            holder.pulseAnimator = animators.get(position);
          } else {
            holder.pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
            animators.put(position, holder.pulseAnimator);
          }
          if (holder.pulseAnimator != null) {
            holder.pulseAnimator.setDuration(1000);
            holder.pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
            holder.pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);

            // Clearing old listeners first makes the animator drive only the holder bound now;
            // otherwise an earlier holder's listener would keep resizing that holder's views.
            holder.pulseAnimator.removeAllUpdateListeners();
            holder.pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
              @Override
              public void onAnimationUpdate(ValueAnimator animation) {
                // At value 0.5 the stroke alpha is (int)(255 * 0.5) = 127, and the size is
                // baseSize plus half of maxExpandPx, which is 63dp in pixels. At 1 the ring is
                // fully transparent and 66dp.
                float value = (float)animation.getAnimatedValue();

                // 描边透明度随动画渐变
                holder.innerRingDrawable.setStroke(2, Color.argb((int) (255 * (1 - value)), 255, 91, 91));  // FF5B5B

                // 尺寸随动画从基础大小逐渐扩大
                int currentSize = (int) (baseSize + maxExpandPx * value);
                ViewGroup.LayoutParams layoutParams = holder.ringView.getLayoutParams();
                layoutParams.width = currentSize;
                layoutParams.height = currentSize;

                holder.innerRingDrawable.setSize(currentSize, currentSize);  // 动态修改drawable尺寸

                holder.ringView.setLayoutParams(layoutParams);
                holder.ringView.setBackground(holder.innerRingDrawable);  // 重新设置drawable触发更新
                holder.ringView.requestLayout();
              }
            });
            holder.pulseAnimator.start();
          }
        } else {
          // Hiding these is needed because a recycled holder may still show the ring from an
          // earlier entry.
          holder.nameText.setVisibility(View.GONE);
          // 关注动效
          holder.ringView.setVisibility(View.GONE);
          holder.pulseCircle.setVisibility(View.GONE);
        }

        holder.followButton.setOnClickListener(new View.OnClickListener() {
          // The room check uses likeCount alone, so an entry whose ring showed only because of a
          // positive weight falls through to the singer or profile branch. checked and weight come
          // from applyStatus, which supplies the singer page's star id.
          public void onNoDoubleClick(View v) {
            if (model.getLikeCount() == 1 && model.getShareCount() == 1) {
              openUserInfo(model);
            } else if (model.isChecked()) {
              Bundle bundle = new Bundle();
              bundle.putString("singer_search", model.getDefaultTitle());
              bundle.putInt("singer_id_search", model.getWeight());
              fragment.startFragment(SingerDetailFragment.class, bundle);
            } else {
              NavigationUtils.openUserProfileTab(fragment, model.getOwnerId(), 18, model.getSourceType(), "关注列表");
            }
          }

          @Override
          public void onClick(View v) {
            try {
              DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
              // 数据采集失败不影响点击
            }
            onNoDoubleClick(v);
          }
        });
      }
    }
  }

  /**
   * Non-static, so it uses the adapter's context and fragment. Item holders build two oval
   * drawables at 60dp: a fixed red 2px ring on pulseCircle, and an initially transparent ring on
   * ringView that bindItem's animator fades and grows.
   */
  class ViewHolder extends RecyclerView.ViewHolder {
    // header
    public RelativeLayout headerContainer;
    public CircleImageView placeholderAvatar;
    public CircleImageView avatar1;
    public CircleImageView avatar2;
    public CircleImageView avatar3;
    public CircleImageView avatar4;
    public LinearLayout topAvatarRow;
    public LinearLayout bottomAvatarRow;
    // item
    public CircleImageView itemAvatar;
    public TextView nameText;
    public TextView actionText;
    public RelativeLayout followButton;
    public KGAuthImageView authAvatar;
    public int viewType;
    public View pulseCircle;
    public View ringView;
    // 动画
    public android.animation.ValueAnimator pulseAnimator;
    // 静态圆环
    public GradientDrawable outerRingDrawable;
    // 动画圆环，描边透明度和尺寸随动画变化
    public GradientDrawable innerRingDrawable;

    // 初始化时创建两个 Drawable
    public ViewHolder(View view, int viewType) {
      super(view);
      this.viewType = viewType;

      // Type 1 is the item type and 0 the header type; the fields of the other type stay null.
      if (viewType == 1 && view != null) {
        this.itemAvatar = view.findViewById(R.id.ffy);
        this.nameText = view.findViewById(R.id.bt7);
        this.actionText = view.findViewById(R.id.cic);
        this.followButton = view.findViewById(R.id.a0p);
        this.ringView = view.findViewById(R.id.mkj);
        this.pulseCircle = view.findViewById(R.id.mkk);
        this.authAvatar = view.findViewById(R.id.b8k);

        // 静态圆环：2px 红色描边
        outerRingDrawable = new GradientDrawable();
        outerRingDrawable.setShape(GradientDrawable.OVAL);
        outerRingDrawable.setStroke(2, Color.parseColor("#FF5B5B"));
        float baseSizeDp = 60.0F;
        int baseSize = DisplayUtil.dip2px(context, baseSizeDp);
        outerRingDrawable.setSize(baseSize, baseSize);

        pulseCircle.setBackground(outerRingDrawable);


        // 动画圆环：初始为透明描边
        innerRingDrawable = new GradientDrawable();
        innerRingDrawable.setShape(GradientDrawable.OVAL);
        // Alpha 00 keeps this ring invisible until the animator sets its stroke.
        innerRingDrawable.setStroke(2, Color.parseColor("#00FF5B5B"));
        innerRingDrawable.setSize(baseSize, baseSize);

        ringView.setBackground(innerRingDrawable);
      } else if (viewType == 0 && view != null) {
        bindViews(view);
      }
    }

    public void bindViews(View view) {
      headerContainer = view.findViewById(R.id.a0p);
      placeholderAvatar = view.findViewById(R.id.ffy);
      avatar1 = view.findViewById(R.id.mkc);
      avatar2 = view.findViewById(R.id.mkd);
      avatar3 = view.findViewById(R.id.mke);
      avatar4 = view.findViewById(R.id.mkn);
      topAvatarRow = view.findViewById(R.id.mkl);
      bottomAvatarRow = view.findViewById(R.id.mkm);
    }

    public void showSingleHeader() {
      placeholderAvatar.setVisibility(View.VISIBLE);
      topAvatarRow.setVisibility(View.GONE);
      bottomAvatarRow.setVisibility(View.GONE);
    }

    /**
     * A null URL skips that slot's load, so the slot keeps whatever image it already had.
     */
    public void showAvatarGrid(String avatarUrl1, String avatarUrl2, String avatarUrl3, String avatarUrl4) {
      placeholderAvatar.setVisibility(View.GONE);
      topAvatarRow.setVisibility(View.VISIBLE);
      bottomAvatarRow.setVisibility(View.VISIBLE);

      if (avatarUrl1 != null) {
        Glide.with(fragment).load(avatarUrl1)
            .placeholder(R.drawable.e72).crossFade().into(avatar1);
      }
      if (avatarUrl2 != null) {
        Glide.with(fragment).load(avatarUrl2)
            .placeholder(R.drawable.e72).crossFade().into(avatar2);
      }
      if (avatarUrl3 != null) {
        Glide.with(fragment).load(avatarUrl3)
            .placeholder(R.drawable.e72).crossFade().into(avatar3);
      }
      if (avatarUrl4 != null) {
        Glide.with(fragment).load(avatarUrl4)
            .placeholder(R.drawable.e72).crossFade().into(avatar4);
      }
    }
  }
}
