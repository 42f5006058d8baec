/*
 * A LinearLayout that acts as a checkbox: two child icons show the checked or unchecked state, and
 * a tap flips the state and notifies an optional CheckedChangeListener. Child views are looked up
 * only once inflation finishes, so setChecked must not run before onFinishInflate. Touch taps are
 * handled in onTouchEvent, while the click listener covers clicks that arrive without a touch,
 * such as performClick.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class CmtExcrlntLayout extends LinearLayout {
	private ImageView checkedIcon, uncheckedIcon;
	private TextView labelView;
	/**
	 * Starts false, and onFinishInflate applies it so the icons are correct before any tap.
	 */
	private boolean checked = false;
	
	public CmtExcrlntLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CmtExcrlntLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViews();
	}
	
	private void findViews() {
		checkedIcon = (ImageView) findViewById(R.id.jax);
		uncheckedIcon = (ImageView) findViewById(R.id.jaw);
		labelView = (TextView) findViewById(R.id.jay);
		
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					DataCollector.getInstance().trackClick(arg0);
				} catch (Throwable t) {
				}

				// Reading checked after setChecked hands the new value to the listener.
				setChecked(!checked);
				
				if (checkedListener != null) {
					checkedListener.onCheckedChanged(checked);
				}
			}	
		});

		setChecked(checked);
	}

	public interface CheckedChangeListener {
		public void onCheckedChanged(boolean checked);
	}
	private CheckedChangeListener checkedListener = null;
	
	public void setOnCheckedChangeListener(CheckedChangeListener listener) {
		checkedListener = listener;
	}
	
	/**
	 * When called from code, it updates the icons but does not notify the listener.
	 */
	public void setChecked(boolean checked) {
		if (checked) {
			checkedIcon.setVisibility(View.VISIBLE);
			uncheckedIcon.setVisibility(View.GONE);
		} else {
			checkedIcon.setVisibility(View.GONE);
			uncheckedIcon.setVisibility(View.VISIBLE);
		}
		
		this.checked = checked;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		if (MotionEvent.ACTION_UP == action) {
			// Super gets a cancel instead, which clears its pressed state and pending tap callbacks.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			// Super only received a cancel, so it never performs the click, and the click listener
			// does not toggle the state a second time for the same tap.
			this.setChecked(!this.checked);
			if (checkedListener != null) {
				checkedListener.onCheckedChanged(this.checked);
			}

			return true;
		}

		return super.onTouchEvent(event);
	}


}
