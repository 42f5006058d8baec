/*
 * Shows a full-screen popup with a horizontal skin list and two rows of step controls, each a
 * group of tappable labels plus a seek bar, all reading and writing state held by
 * SoclipPortraitManager. The constructor inflates the layout, and bindViews wires the listeners
 * and syncs both rows from the manager's current skin level and cut variant. A label tap or a seek
 * bar release goes through applySpeed or applyPitch, which re-sync a row only when the manager's
 * setter returns true. showAtLocation scales the container up from the anchor's centre, and
 * dismiss scales it back down before the real dismissal, while the ready flag gates outside-click
 * dismissal during the show animation.
 */
package com.zaltatro.android.app.player.domain.soclip.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.domain.soclip.SoclipPortraitManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.soclip.SoclipSkinData;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * Serves as the click listener for all seven step labels; each click is logged and then routed
 * through handleClick.
 */
public class SoclipSkinPopup extends PopupWindow implements View.OnClickListener {

  private TextView speedQuarterText;

  private TextView speedHalfText;

  private TextView speedOneText;

  private TextView speedOneHalfText;

  private TextView pitchLowText;

  private TextView pitchMidText;

  private TextView pitchHighText;

  private SeekBar speedSeekBar;

  private SeekBar pitchSeekBar;

  private RecyclerView skinList;

  /**
   * Backing list for skinAdapter, taken from the manager in bindViews; getItemCount treats a null
   * list as zero items.
   */
  private ArrayList<SoclipSkinData> skinData;

  private View contentView;

  /**
   * Area scaled by the show and dismiss animations; its own clicks count as outside clicks.
   */
  private ViewGroup scaleContainer;

  /**
   * Inner panel that showAtLocation moves vertically relative to the anchor.
   */
  private ViewGroup panelView;

  // false while the show animation is running; blocks outside-click dismissal
  private boolean ready = true;

  /**
   * The window is full-screen, focusable and outside-touchable with no background drawable, so the
   * visible panel's place is set later in showAtLocation, not by the window size.
   */
  public SoclipSkinPopup(Context context) {
    super(context);
    contentView = LayoutInflater.from(context).inflate(R.layout.chx, null);
    setContentView(contentView);

    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    setOutsideTouchable(true);
    setFocusable(true);
    setBackgroundDrawable(null);
    // bindViews needs skinAdapter, which is a field initializer and so is built before this
    // constructor body runs.
    bindViews(contentView);
  }

  private void bindViews(View contentView) {
    panelView = contentView.findViewById(R.id.m62);
    scaleContainer = contentView.findViewById(R.id.m61);
    scaleContainer.setOnClickListener(new View.OnClickListener() {
      // Dismisses through the manager rather than directly, and only while ready is true, so taps
      // during the show animation are ignored.
      public void onOutsideClick(View v) {
        if (ready) {
          SoclipPortraitManager.getInstance().dismissPopup();
        }
      }

      @Override
      public void onClick(View v) {
        // click tracking must never break the click itself
        try {
          DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {}
        onOutsideClick(v);
      }
    });
    speedQuarterText = contentView.findViewById(R.id.m65);
    speedHalfText = contentView.findViewById(R.id.m66);
    speedOneText = contentView.findViewById(R.id.m67);
    speedOneHalfText = contentView.findViewById(R.id.m68);
    pitchLowText = contentView.findViewById(R.id.m6_);
    pitchMidText = contentView.findViewById(R.id.m6a);
    pitchHighText = contentView.findViewById(R.id.m6b);
    speedQuarterText.setOnClickListener(this);
    speedHalfText.setOnClickListener(this);
    speedOneText.setOnClickListener(this);
    speedOneHalfText.setOnClickListener(this);
    pitchLowText.setOnClickListener(this);
    pitchMidText.setOnClickListener(this);
    pitchHighText.setOnClickListener(this);
    speedSeekBar = contentView.findViewById(R.id.m64);
    // Only the release position matters, because onProgressChanged does nothing.
    speedSeekBar.setMax(1000);
    speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // snap the released position to the nearest of the four speed steps
        int progress = seekBar.getProgress();
        // With max 1000 the cut points are 166, 500 and 833, halfway between the positions
        // updateSpeedSelection uses (0, 333, 666, 1000); for example, a release at 600 is below
        // 833 and applies 1f.
        if (progress < seekBar.getMax() / 6) {
          applySpeed(0.2f);
        } else if (progress < seekBar.getMax() / 2) {
          applySpeed(0.5f);
        } else if (progress < seekBar.getMax() * 5 / 6) {
          applySpeed(1f);
        } else {
          applySpeed(1.5f);
        }
      }
    });
    pitchSeekBar = contentView.findViewById(R.id.m69);
    pitchSeekBar.setMax(1000);
    pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // snap the released position to one of the three steps
        int progress = seekBar.getProgress();
        // With max 1000 the cut points are 333 and 666, so a release at 400 applies 0 and one at
        // 700 applies 1.
        if (progress < seekBar.getMax() / 3) {
          applyPitch(-1);
        } else if (progress < seekBar.getMax() * 2 / 3) {
          applyPitch(0);
        } else {
          applyPitch(1);
        }
      }
    });
    skinList = contentView.findViewById(R.id.m63);

    LinearLayoutManager layoutManager = new LinearLayoutManager(contentView.getContext());
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    skinList.setLayoutManager(layoutManager);
    // Adds 10 dp of space to the right of each item.
    skinList.addItemDecoration(new SkinItemDecoration(DisplayUtils.dipToPx(10.0f)));
    skinList.setAdapter(skinAdapter);
    skinData = SoclipPortraitManager.getInstance().getSkinList();
    // Scrolls so that the manager's current skin is in view when the popup opens.
    skinList.scrollToPosition(SoclipPortraitManager.getInstance().getSkinIndex());
    // Syncs both control rows from the manager before the popup is shown.
    updateSpeedSelection();
    updatePitchSelection();
  }

  /**
   * Clears all four labels, then selects the one whose value exactly equals the manager's skin
   * level and moves the seek bar to its step: 0, max/3, 2*max/3 or max. The check is a float ==,
   * so a level other than 0.2, 0.5, 1 or 1.5 leaves no label selected and the seek bar where it
   * was.
   */
  private void updateSpeedSelection() {
    speedQuarterText.setSelected(false);
    speedHalfText.setSelected(false);
    speedOneText.setSelected(false);
    speedOneHalfText.setSelected(false);

    float skinLevel = SoclipPortraitManager.getInstance().getSkinLevel();
    if (skinLevel == 0.2f) {
      speedQuarterText.setSelected(true);
      speedSeekBar.setProgress(0);
    } else if (skinLevel == 0.5f) {
      speedHalfText.setSelected(true);
      speedSeekBar.setProgress(speedSeekBar.getMax() / 3);
    } else if (skinLevel == 1f) {
      speedOneText.setSelected(true);
      speedSeekBar.setProgress(speedSeekBar.getMax() * 2 / 3);
    } else if (skinLevel == 1.5f) {
      speedOneHalfText.setSelected(true);
      speedSeekBar.setProgress(speedSeekBar.getMax());
    }
  }

  /**
   * Follows the same pattern for the cut variant: -1, 0 and 1 map to progress 0, 500 and 1000, and
   * any other value leaves all three labels unselected.
   */
  private void updatePitchSelection() {
    pitchLowText.setSelected(false);
    pitchMidText.setSelected(false);
    pitchHighText.setSelected(false);

    int type = SoclipPortraitManager.getInstance().getCutVariant();
    if (type == -1) {
      pitchLowText.setSelected(true);
      pitchSeekBar.setProgress(0);
    } else if (type == 0) {
      pitchMidText.setSelected(true);
      pitchSeekBar.setProgress(pitchSeekBar.getMax() / 2);
    } else if (type == 1) {
      pitchHighText.setSelected(true);
      pitchSeekBar.setProgress(pitchSeekBar.getMax());
    }
  }

  /**
   * The row is re-synced only when setSkinLevel returns true; otherwise the seek bar stays where
   * the user released it.
   */
  private void applySpeed(float speed) {
    if (SoclipPortraitManager.getInstance().setSkinLevel(speed)) {
      updateSpeedSelection();
    }
  }

  /**
   * Re-syncs only when setCutType returns true, as in applySpeed.
   */
  private void applyPitch(int type) {
    if (SoclipPortraitManager.getInstance().setCutType(type)) {
      updatePitchSelection();
    }
  }

  /**
   * Maps each of the seven labels by identity to its fixed value; any other view is ignored.
   */
  public void handleClick(View v) {
    if (v == speedQuarterText) {
      applySpeed(0.2f);
    } else if (v == speedHalfText) {
      applySpeed(0.5f);
    } else if (v == speedOneText) {
      applySpeed(1f);
    } else if (v == speedOneHalfText) {
      applySpeed(1.5f);
    } else if (v == pitchLowText) {
      applyPitch(-1);
    } else if (v == pitchMidText) {
      applyPitch(0);
    } else if (v == pitchHighText) {
      applyPitch(1);
    }
  }

  @Override
  public void dismiss() {
    ready = true;
    // Shrinks the container from full size to zero over 200 ms and only then calls PopupWindow's
    // dismiss, so the window stays up while the animation runs.
    ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        scaleContainer.setScaleX(value);
        scaleContainer.setScaleY(value);
      }
    });
    animator.setDuration(200);
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // The qualified super call reaches PopupWindow.dismiss and skips this override, so it does
        // not start another animation.
        SoclipSkinPopup.super.dismiss();
      }
    });
    animator.start();
  }

  @Override
  public void showAtLocation(final View parent, final int gravity, final int x, final int y) {
    super.showAtLocation(parent, gravity, x, y);
    // Stays hidden until the posted runnable runs after layout, when measured sizes and the
    // anchor's screen position can be read.
    scaleContainer.setVisibility(View.INVISIBLE);
    scaleContainer.post(new Runnable() {
      @Override
      public void run() {
        scaleContainer.setVisibility(View.VISIBLE);
        int pb = scaleContainer.getPaddingBottom();
        int screenHeight = DisplayUtils.getScreenHeight();
        int[] pos = new int[2];
        parent.getLocationOnScreen(pos);
        // The pivot sits at the anchor's on-screen centre, so the scale animation grows out of the
        // anchor.
        scaleContainer.setPivotX(pos[0] + parent.getMeasuredWidth() / 2);
        scaleContainer.setPivotY(pos[1] + parent.getMeasuredHeight() / 2);
        // keep the panel on screen when there is not enough room below the anchor
        if (screenHeight - pos[1] < panelView.getMeasuredHeight() + pb) {
          panelView.setY(screenHeight - panelView.getMeasuredHeight() - pb);
        } else {
          panelView.setY(pos[1] - DisplayUtils.dipToPx(8.0f));
        }

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            scaleContainer.setScaleX(value);
            scaleContainer.setScaleY(value);
          }
        });
        animator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            ready = true;
          }

          @Override
          public void onAnimationCancel(Animator animation) {
            ready = true;
          }
        });
        animator.setDuration(200);
        // Set just before start, so outside taps are ignored until the end or cancel callback
        // restores it.
        ready = false;
        animator.start();
      }
    });
  }

  /**
   * Binds skinData entries to SkinViewHolder rows; the row at the manager's skin index is
   * highlighted, and tapping a row changes the skin and rebinds every row.
   */
  private RecyclerView.Adapter skinAdapter = new RecyclerView.Adapter() {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View skinItem = LayoutInflater.from(contentView.getContext()).inflate(R.layout.chz, null);
      SkinViewHolder holder = new SkinViewHolder(skinItem);
      return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

      final SkinViewHolder skinViewHolder = (SkinViewHolder) holder;
      // This position is captured by the click listener below, so a tap acts on the skin bound
      // here.
      final int pos = skinViewHolder.getAdapterPosition();
      final SoclipSkinData skinData = SoclipSkinPopup.this.skinData.get(pos);
      // pay == 1 shows the tag badge; any other value hides it.
      if (skinData.pay == 1) {
        skinViewHolder.tag.setVisibility(View.VISIBLE);
      } else {
        skinViewHolder.tag.setVisibility(View.GONE);
      }
      String name = skinData.name;
      skinViewHolder.name.setText(name);
      com.bumptech.glide.Glide.with(contentView.getContext())
          .load(skinData.icon).asBitmap().placeholder(R.drawable.dq8).into(skinViewHolder.cover);
      // The current skin's cover is tinted a solid colour via SRC_IN and its item is selected;
      // other rows clear both, because recycled holders may still carry an earlier highlight.
      if (pos == SoclipPortraitManager.getInstance().getSkinIndex()) {
        int color = Color.parseColor("#00eeff");
        skinViewHolder.cover.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        skinViewHolder.itemView.setSelected(true);
      } else {
        skinViewHolder.cover.setColorFilter(null);
        skinViewHolder.itemView.setSelected(false);
      }
      skinViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        public void onSkinClick(View v) {
          SoclipPortraitManager.getInstance().setSkin(pos);
          // Rebinds every row so the highlight moves to the new index.
          notifyDataSetChanged();
          // A pay == 1 skin for a user who is not super VIP goes through useSkinRecord; otherwise
          // the ticker stops, and a pay == 0 skin is stored as the last free skin.
          if (skinData.pay == 1 && !UserPrefs.isSuperVip()) {
            SoclipPortraitManager.getInstance().useSkinRecord();
          } else {
            SoclipPortraitManager.getInstance().stopTicker();
            if (skinData.pay == 0) {
              SoclipPortraitManager.getInstance().setLastFreeSkin(pos);
            }
          }
        }

        @Override
        public void onClick(View v) {
          try {
            DataCollector.getInstance().trackClick(v);
          } catch (Throwable e) {}
          onSkinClick(v);
        }
      });
    }

    @Override
    public int getItemCount() {
      if (skinData != null) {
        return skinData.size();
      }
      return 0;
    }
  };

  private class SkinViewHolder extends RecyclerView.ViewHolder {
    ImageView cover;
    TextView name;
    ImageView tag;

    public SkinViewHolder(View itemView) {
      super(itemView);
      cover = itemView.findViewById(R.id.m6e);
      name = itemView.findViewById(R.id.m6g);
      tag = itemView.findViewById(R.id.m6f);
      name.setSelected(true);
    }
  }

  /**
   * Sets only right-hand spacing, so the first item has no left gap and the last item keeps a
   * trailing gap.
   */
  public class SkinItemDecoration extends RecyclerView.ItemDecoration {

    int spacing;

    public SkinItemDecoration(int spacing) {
      this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);
      outRect.left = 0;
      outRect.right = spacing;
    }
  }

  /**
   * Shared handler for the seven step labels: it logs the click, swallowing any tracking failure,
   * then dispatches through handleClick.
   */
  @Override
  public void onClick(View v) {
    try {
      DataCollector.getInstance().trackClick(v);
    } catch (Throwable e) {}
    handleClick(v);
  }
}
