/*
 * Presents a two-label switch with a sliding thumb; checked starts true. A tap flips the state and
 * animates with tips requested, while setHottest sets the state from code without tips and does
 * nothing if it is unchanged. The listener is told the new state before the slide starts. Label
 * colors swap when the slide ends, and again on updateSkin.
 */
package com.zaltatro.android.musiccircle.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.widget.CommonCornerFrameLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

public class DynamicRcmdSwitchView extends CommonCornerFrameLayout {

	public static interface SwitchChangeListener {
		public void onSwitchChanged(boolean checked, boolean showTips);
	}

	/**
	 * Converted to pixels once, when the class loads, and shared by all instances.
	 */
	private static final int thumbTravel = DisplayUtils.dip2px(36.0F);

	private View thumbView = null;
	private TextView leftLabel = null;
	private TextView rightLabel = null;

	/**
	 * true leaves the thumb at zero translation, with the right label in the primary color.
	 */
	private boolean checked = true;
	private ValueAnimator slideAnimator = null;
	private SwitchChangeListener listener = null;

	public DynamicRcmdSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DynamicRcmdSwitchView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

    @Override
    public void updateSkin() {
        super.updateSkin();
        updateTextColors();
    }

    private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.cnv, this, true);
		thumbView = findViewById(R.id.mgq);

		leftLabel = findViewById(R.id.e1r);
		rightLabel = findViewById(R.id.e0j);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().onViewClick(v);
				} catch (Throwable ignored) {}
				checked = !checked;
				animateSwitch(true);
			}
		});

		updateTextColors();
	}
	
	public void setHottest(boolean hottest){
		if(checked==hottest){
			return;
		}
		checked = hottest;
		animateSwitch(false);
	}

	/**
	 * The listener receives the already updated state, before any movement.
	 */
	private void animateSwitch(boolean showTips) {
		if (listener != null)
			listener.onSwitchChanged(checked, showTips);
		if (slideAnimator == null) {
			slideAnimator = ValueAnimator.ofFloat(0, 1);
			slideAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							// The value runs from 0 to 1 and is reversed when checked, so the
							// thumb slides from 36dp to 0 when checked and from 0 to 36dp when
							// unchecked; at the midpoint it sits at 18dp either way.
							float value = (float) animation.getAnimatedValue();
							if (checked)
								value = 1 - value;
							float dx = thumbTravel * value;
							thumbView.setTranslationX(dx);
						}
					});
			slideAnimator.setDuration(200);
		}
		slideAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				updateTextColors();
			}
		});
		// Cancelling also fires the end listeners, so the labels recolor at once; the new slide
		// then restarts from its full start position.
		if (slideAnimator.isRunning())
			slideAnimator.cancel();
		slideAnimator.start();
	}

	private void updateTextColors() {
		// Checked highlights the right label; unchecked highlights the left.
		if (checked) {
			leftLabel.setTextColor(SkinManager2.getInstance().getColor(
					SkinColorType.SECONDARY_TEXT));
			rightLabel.setTextColor(SkinManager2.getInstance().getColor(
					SkinColorType.PRIMARY_TEXT));
		} else {
			leftLabel.setTextColor(SkinManager2.getInstance().getColor(
					SkinColorType.PRIMARY_TEXT));
			rightLabel.setTextColor(SkinManager2.getInstance().getColor(
					SkinColorType.SECONDARY_TEXT));
		}
	}


}
