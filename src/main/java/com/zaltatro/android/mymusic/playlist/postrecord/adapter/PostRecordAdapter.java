/*
 * Binds a RecyclerView list of PlaylistChoice rows of two kinds, a collapsible header and a
 * playlist item, chosen by each row's index field. Header clicks flip the row's checked flag,
 * rotate its arrow, and tell the OnItemActionListener. Item clicks open a detail page, show a
 * toast, or open a cloud record list, depending on the playlist's review state. The edit button
 * forwards to the listener. Each ItemHolder tags its cover with the adapter position. The scroll
 * listener from createScrollListener reads that tag to report each playlist's exposure once,
 * tracked in exposedPositions.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.postrecord.model.PlaylistChoice;
import com.zaltatro.android.mymusic.playlist.postrecord.model.PlaylistInfo;
import com.zaltatro.android.mymusic.playlist.postrecord.util.PostRecordHelper;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.interpolator.EaseInterpolator;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.KGTransButton;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class PostRecordAdapter extends AbstractKGRecyclerAdapter<PlaylistChoice> {
  /**
   * When true, items show spannableText (if non-empty) as the subtitle instead of the playlist
   * name.
   */
  private boolean useAbstract;
  private DelegateFragment fragment;
  private Context context;
  /**
   * Positions already counted as exposed. Entries are only ever added, so each position is
   * reported at most once for the adapter's lifetime, even if its data later changes.
   */
  private SparseBooleanArray exposedPositions = new SparseBooleanArray();
  public OnItemActionListener itemListener;
  /**
   * Attached to every item row container, which carries the row's PlaylistInfo as its tag.
   */
  private View.OnClickListener playlistClickListener = new View.OnClickListener() {
    void handlePlaylistClick(View v) {
      PlaylistInfo data = (PlaylistInfo) v.getTag();
      if (data == null) {
        return;
      }
      // Ignores repeat taps on the same view within 400 ms.
      ViewClickUtils.preventRepeatClick(v, 400);
      // Submittable playlists branch on review state: passed ones open the detail fragment, while
      // failed and pending ones only show a toast. Any other playlist opens the cloud record list.
      if (PostRecordHelper.isRecordSubmittable(data)) {
        if (data.isPassed()) {
          fragment.startFragment(SpecialDetailFragment.class, PlaylistActions.buildRecordListBundle(5, data));
        } else if (data.isFailed()) {
          fragment.showToast("\u6b4c\u5355\u672a\u5ba1\u6838\u901a\u8fc7\uff0c\u8bf7\u91cd\u65b0\u7f16\u8f91");
        } else {
          fragment.showToast("\u6b4c\u5355\u6b63\u5728\u5ba1\u6838\u4e2d\uff0c\u8bf7\u7a0d\u5019");
        }
      } else {
        PlaylistActions.openCloudRecordList(fragment, data);
      }
    }

    @Override
    public void onClick(View v) {
      // Click tracking is wrapped so that any Throwable it raises is swallowed and the navigation
      // below still runs.
      try {
        DataCollector.getInstance().trackClick(v);
      } catch (Throwable e) {
      }
      handlePlaylistClick(v);
    }
  };
  /**
   * Attached to the edit button, which is visible only on failed items and shares the row's
   * PlaylistInfo tag.
   */
  private View.OnClickListener actionClickListener = new View.OnClickListener() {
    void handleActionClick(View v) {
      PlaylistInfo data = (PlaylistInfo) v.getTag();
      if (data == null) {
        return;
      }
      ViewClickUtils.preventRepeatClick(v, 400);
      if (itemListener != null) {
        itemListener.onPlaylistAction(data);
      }
    };

    @Override
    public void onClick(View v) {
      try {
        DataCollector.getInstance().trackClick(v);
      } catch (Throwable e) {
      }
      handleActionClick(v);
    }
  };
  /**
   * Attached to header containers, whose tag is the PlaylistChoice itself rather than its
   * PlaylistInfo.
   */
  private View.OnClickListener songClickListener = new View.OnClickListener() {
    void handleSongClick(View v) {
      PlaylistChoice data = (PlaylistChoice) v.getTag();
      if (data == null) {
        return;
      }
      ViewClickUtils.preventRepeatClick(v, 400);
      // The flag is flipped on the data object before the listener is called, so onSongToggled
      // sees the new state.
      data.checked = !data.checked;
      if (itemListener != null) {
        itemListener.onSongToggled(data);
      }
      // The Boolean tag is written before the animated rotation, which does not update it. A later
      // non-animated bind then sees a matching tag and leaves the rotation alone.
      v.findViewById(R.id.gdv).setTag(Boolean.valueOf(data.checked));
      rotateArrow(v.findViewById(R.id.gdv), data.checked, true);
    };

    @Override
    public void onClick(View v) {
      try {
        DataCollector.getInstance().trackClick(v);
      } catch (Throwable e) {
      }
      handleSongClick(v);
    }
  };

  public PostRecordAdapter(DelegateFragment fragment) {
    this.fragment = fragment;
    this.context = fragment.getContext();
  }

  public void setUseAbstract(boolean abstract1) {
    useAbstract = abstract1;
  }

  @Override
  public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int type) {
    LayoutInflater layoutInflater = LayoutInflater.from(context);
    // View type 0 is the header layout and 1 is the item layout.
    if (type == 0) {
      return new HeaderHolder(layoutInflater.inflate(R.layout.b3e, viewGroup, false));
    } else if (type == 1) {
      return new ItemHolder(layoutInflater.inflate(R.layout.b3f, viewGroup, false));
    }
    return null;
  }

  @Override
  public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
    if (holder != null) {
      holder.refresh(getItem(position), position);
    }
  }

  /**
   * The view type is the row's own index field, so data must carry 0 or 1 there. Positions outside
   * the list give -1.
   */
  @Override
  public int getItemType(int pos) {
    if (pos >= 0 && pos < mDatas.size()) {
      return mDatas.get(pos).index;
    }
    return -1;
  }

  /**
   * Checked points the arrow at 0 degrees and unchecked at -90. The animated path turns from the
   * current angle over 320 ms. The static path uses the Boolean tag to skip rotation that is
   * already correct, and sets it on the first bind when no tag exists yet.
   */
  private void rotateArrow(View view, boolean checked, boolean animate) {
    if (view == null) {
      return;
    }
    if (animate) {
      ObjectAnimator animator;
      if (checked) {
        animator = ObjectAnimator.ofFloat(view, "rotation", new float[] { view.getRotation(), 0f });
      } else {
        animator = ObjectAnimator.ofFloat(view, "rotation", new float[] { view.getRotation(), -90f });
      }
      animator.setDuration(320L);
      animator.setInterpolator(new EaseInterpolator());
      animator.start();
    } else {
      if (view.getTag() == null) {
        view.setRotation(checked ? 0 : -90f);
        view.setTag(Boolean.valueOf(checked));
      } else if (view.getTag() instanceof Boolean && ((Boolean) view.getTag()).booleanValue() != checked) {
        view.setRotation(checked ? 0 : -90f);
        view.setTag(Boolean.valueOf(checked));
      }
    }
  }

  /**
   * Builds a fresh 1 dp outlined background with a 12.5 dp corner radius on every call, using the
   * current skin widget color.
   */
  private void applyStrokeDrawable(View view) {
    GradientDrawable corners = new GradientDrawable();
    corners.setStroke(DisplayUtils.dpToPx(1f), SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
    corners.setCornerRadius(DisplayUtils.dpToPx(12.5f));
    view.setBackground(corners);
  }

  /**
   * Reports exposure when scrolling settles to idle, and when onScrolled fires with dy of 0.
   * RecyclerView sends that after a layout pass changes the visible range, so items visible on
   * first display are counted without scrolling.
   */
  public RecyclerView.OnScrollListener createScrollListener() {
    return new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
        if (dy == 0) {
          reportExposure(recyclerView);
        }
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          reportExposure(recyclerView);
        }
      }
    };
  }

  // Reports each cover the first time more than half of it becomes visible.
  private void reportExposure(final RecyclerView recyclerView) {
    // Only attached children are examined, and only those containing a visible cover view, so
    // header rows are skipped.
    int count = recyclerView.getLayoutManager().getChildCount();
    int h = 0;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < count; i++) {
      View indicator = recyclerView.getLayoutManager().getChildAt(i).findViewById(R.id.cv_);
      if (indicator != null && indicator.getVisibility() == View.VISIBLE) {
        Object obj = indicator.getTag();
        if (h == 0) {
          // Every cover is measured against the height of the first visible cover found in this
          // pass.
          h = indicator.getMeasuredHeight();
        }
        if (obj instanceof Integer) {
          Rect r = new Rect();
          indicator.getLocalVisibleRect(r);
          int pos = (int) obj;
          PlaylistInfo info = getItem(pos).info;
          if (info == null) {
            continue;
          }
          // A cover counts when its left edge is not clipped and more than half of that height is
          // on screen. If h is 120, a visible height of 61 counts and 60 does not. The position is
          // marked even when it has no globalCollectionId, so it is never reported later either.
          if (r.left == 0 && (r.bottom - r.top) > (h / 2) && !exposedPositions.get(pos)) {
            exposedPositions.put(pos, true);
            if (!TextUtils.isEmpty(info.globalCollectionId)) {
              sb.append(info.globalCollectionId).append(":").append(pos).append(",");
            }
          }
        }
      }
    }
    if (sb.length() > 0) {
      // Drops the trailing comma, so two covers give "idA:3,idB:5".
      sb.deleteCharAt(sb.length() - 1);
      EasyTraceEvent easyTraceEvent = new EasyTraceEvent(12086, "\u6295\u7a3f\u8bb0\u5f55\u4e2d\u5fc3",
          "\u66dd\u5149", "\u6b4c\u5355");
      StatisticsReporter.report(new EasyTraceTask(easyTraceEvent)
          .setSvar1(sb.toString()).setFo(fragment.getSourcePath()));
    }
  }

  public void setItemListener(OnItemActionListener itemListener) {
    this.itemListener = itemListener;
  }

  public interface OnItemActionListener {
    void onPlaylistAction(PlaylistInfo data);

    void onSongToggled(PlaylistChoice data);
  }

  /**
   * Header rows show a title, a count and an expand arrow. Taps on the whole container toggle the
   * checked state.
   */
  private class HeaderHolder extends KGRecyclerView.ViewHolder {
    private RelativeLayout container;
    private TextView titleView;
    private TextView countView;
    private ImageView arrowView;

    @Override
    public void refresh(Object datas, int position) {
      bindHeader((PlaylistChoice) datas, position);
    }

    public HeaderHolder(View view) {
      super(view);
      container = (RelativeLayout) view.findViewById(R.id.gdu);
      titleView = (TextView) view.findViewById(R.id.gdw);
      countView = (TextView) view.findViewById(R.id.gdx);
      arrowView = (ImageView) view.findViewById(R.id.gdv);
      container.setOnClickListener(songClickListener);
    }

    /**
     * Returns before setting any tag when data or info is null, so the container keeps the tag
     * from its previous binding.
     */
    public void bindHeader(PlaylistChoice data, int position) {
      super.refresh(data, position);
      if (data == null || data.info == null) {
        return;
      }
      PlaylistInfo info = data.info;
      container.setTag(data);
      titleView.setText(info.name);
      countView.setText(String.valueOf(info.count));
      countView.setTypeface(AkrobatFont.getInstance().getTypeface());
      // Non-animated so recycled holders jump straight to the right angle.
      rotateArrow(arrowView, data.checked, false);
    }
  }

  /**
   * Item rows show cover, subtitle, status line, tag badge and a conditional edit button. Because
   * holders are recycled, every visibility and layout rule touched here is reset on each bind.
   */
  private class ItemHolder extends KGRecyclerView.ViewHolder {
    private RelativeLayout container;
    private KGCornerImageView coverView;
    private PlaylistTagView tagView;
    private LinearLayout statsLayout;
    private TextView subtitleView;
    private TextView statusView;
    private KGTransButton editButton;

    @Override
    public void refresh(Object datas, int position) {
      bindItem((PlaylistChoice) datas, position);
    }

    public ItemHolder(View view) {
      super(view);
      container = (RelativeLayout) view.findViewById(R.id.gdu);
      coverView = (KGCornerImageView) view.findViewById(R.id.cv_);
      tagView = (PlaylistTagView) view.findViewById(R.id.gdz);
      statsLayout = (LinearLayout) view.findViewById(R.id.ge0);
      subtitleView = (TextView) view.findViewById(R.id.ge1);
      statusView = (TextView) view.findViewById(R.id.ge3);
      editButton = (KGTransButton) view.findViewById(R.id.ivn);
      container.setOnClickListener(playlistClickListener);
      editButton.setOnClickListener(actionClickListener);
    }

    public void bindItem(PlaylistChoice data, int position) {
      super.refresh(data, position);
      if (data == null || data.info == null) {
        return;
      }
      PlaylistInfo info = data.info;
      container.setTag(info);
      editButton.setTag(info);
      // This position tag is what reportExposure reads to find the row's data and to de-duplicate
      // reports.
      coverView.setTag(Integer.valueOf(position));
      String picUrl = null;
      if (!TextUtils.isEmpty(info.picture)) {
        // Fills the size slot in the picture URL template with 120 before loading.
        picUrl = info.picture.replace("{size}", "120");
      }
      if (!TextUtils.isEmpty(picUrl)) {
        // Out-of-memory errors during the Glide request are caught, and the cover falls back to
        // the placeholder drawable.
        try {
          com.bumptech.glide.Glide.with(fragment).load(picUrl).placeholder(R.drawable.f07).error(
              R.drawable.f07).into(coverView);
        } catch (OutOfMemoryError e) {
          DebugLog.e(e);
          coverView.setImageResource(R.drawable.f07);
        }
      } else {
        try {
          com.bumptech.glide.Glide.with(fragment).load("").placeholder(R.drawable.f07).error(
              R.drawable.f07).crossFade().into(coverView);
        } catch (OutOfMemoryError e) {
          DebugLog.e(e);
          coverView.setImageResource(R.drawable.f07);
        }
      }
      if (!TextUtils.isEmpty(info.spannableText) && useAbstract) {
        subtitleView.setText(info.spannableText);
      } else {
        subtitleView.setText(info.name);
      }
      boolean allowSubmit = PostRecordHelper.isRecordSubmittable(info);
      // The gold badge is used only for passed items that are not also submittable, because the
      // blue badge is checked first.
      boolean isGold = info.featured == 1;
      if (info.isReviewing()) {
        statusView.setVisibility(View.VISIBLE);
        // Negative counts are clamped to 0 before display.
        statusView.setText(Math.max(0, info.count) + "\u9996");
        statusView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        if (allowSubmit) {
          tagView.setVisibility(View.VISIBLE);
          tagView.applySmallBlueStyle();
        } else {
          tagView.setVisibility(View.GONE);
        }
      } else if (info.isPassed()) {
        statusView.setVisibility(View.VISIBLE);
        statusView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        StringBuilder sb = new StringBuilder();
        sb.append(Math.max(0, info.count)).append("\u9996");
        // Play heat is appended after a separator only when positive, formatted by CountFormatter.
        if (info.heat > 0) {
          sb.append("\u3000").append(CountFormatter.formatCount(info.heat)).append("\u6b21\u64ad\u653e");
        }
        statusView.setText(sb);
        if (allowSubmit) {
          tagView.setVisibility(View.VISIBLE);
          tagView.applySmallBlueStyle();
        } else if (isGold) {
          tagView.setVisibility(View.VISIBLE);
          tagView.applySmallGoldStyle();
        } else {
          tagView.setVisibility(View.GONE);
        }
      } else if (info.isFailed()) {
        tagView.setVisibility(View.GONE);
        if (info.denyReasons != null && info.denyReasons.length > 0) {
          statusView.setVisibility(View.VISIBLE);
          // Shows the first deny reason, or a fixed default text when that reason is empty, in
          // red.
          statusView.setText(!TextUtils.isEmpty(info.denyReasons[0]) ?
              info.denyReasons[0] : "\u6b4c\u5355\u5c01\u9762\u6216\u4ecb\u7ecd\u5185\u5bb9\u6709\u8fdd\u89c4\uff0c\u5ba1\u6838\u4e0d\u901a\u8fc7");
          statusView.setTextColor(Color.parseColor("#FF3C3C"));
        } else {
          statusView.setVisibility(View.GONE);
        }
        if (allowSubmit) {
          tagView.setVisibility(View.VISIBLE);
          tagView.applySmallBlueStyle();
        } else {
          tagView.setVisibility(View.GONE);
        }
      }
      RelativeLayout.LayoutParams lp_rl = (RelativeLayout.LayoutParams) statsLayout.getLayoutParams();
      // Clears both position rules first, since a recycled holder may still carry the rule from a
      // failed item.
      lp_rl.addRule(RelativeLayout.LEFT_OF, 0);
      lp_rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
      // Failed items place the stats left of the outlined edit button with a 15 dp margin. All
      // other items align the stats to the parent's right edge with 25 dp and hide the button.
      if (info.isFailed()) {
        lp_rl.rightMargin = DisplayUtils.dpToPx(15);
        editButton.setVisibility(View.VISIBLE);
        applyStrokeDrawable(editButton);
        editButton.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        lp_rl.addRule(RelativeLayout.LEFT_OF, R.id.ivn);
      } else {
        lp_rl.rightMargin = DisplayUtils.dpToPx(25);
        lp_rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        editButton.setVisibility(View.GONE);
      }
      statsLayout.setLayoutParams(lp_rl);
    }
  }
}
