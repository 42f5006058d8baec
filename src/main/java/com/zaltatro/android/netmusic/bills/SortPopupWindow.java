/*
 * Shows a small drop-down with two sort choices and reports the chosen one to an
 * OnSortSelectedListener. The constructor inflates the layout, binds both buttons to this object
 * as click and touch listener, and sets a fixed width and outside-touch dismissal.
 * showWithTabIndex marks the current choice, then shows the window through the overridden
 * showAsDropDown, which swaps the anchor button's icon; dismiss swaps it back. Each click or touch
 * is first passed to DataCollector, and a failure there is ignored. The static fixAnchorScrollBug
 * works on any PopupWindow and is independent of the instance state.
 */
package com.zaltatro.android.netmusic.bills;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class SortPopupWindow extends PopupWindow implements
		View.OnClickListener, View.OnTouchListener {
	private Context context;
	private TextView firstText;
	private TextView secondText;
	private View firstIndicator;
	private View secondIndicator;
	private View firstButton;
	private View secondButton;
	private SortPopupWindow.OnSortSelectedListener listener;
	private ImageButton anchorButton;

	public SortPopupWindow(Context context,
			SortPopupWindow.OnSortSelectedListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		View view = LayoutInflater.from(context).inflate(R.layout.ci5, null);
		setContentView(view);
		bindViews(view);

		// The background is a BitmapDrawable with no bitmap, set together with setOutsideTouchable
		// so a tap outside the window can dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		// The width is fixed at 110dp converted to pixels, while the height follows the content.
		setWidth(DisplayUtils.dip2px(context, 110.0F));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.g4);
		update();
	}

	public void setAnchorButton(ImageButton anchorButton) {
		this.anchorButton = anchorButton;
	}

	/**
	 * Only below API 14, this swaps PopupWindow's private scroll listener, through reflection, for
	 * a wrapper that forwards a scroll only while the anchor held in the private mAnchor weak
	 * reference is still set and not cleared. Any reflection failure is logged and leaves the
	 * popup as it was.
	 */
	public static void fixAnchorScrollBug(final PopupWindow popup) {
		if (Build.VERSION.SDK_INT < 14) {
			try {
				Class<PopupWindow> clazz = PopupWindow.class;
				final Field fieldAnchor = clazz.getDeclaredField("mAnchor");
				fieldAnchor.setAccessible(true);
				final Field fieldScrollListener = clazz
						.getDeclaredField("mOnScrollChangedListener");
				fieldScrollListener.setAccessible(true);
				// The original listener is captured once, but mAnchor is read again on each scroll
				// event, so the wrapper always checks the current anchor.
				final ViewTreeObserver.OnScrollChangedListener originalScrollChangedListener = (ViewTreeObserver.OnScrollChangedListener) fieldScrollListener
						.get(popup);

				// only forward scroll events while the anchor view is still alive
				ViewTreeObserver.OnScrollChangedListener newListener = new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						try {
							WeakReference<View> mAnchor = (WeakReference<View>) fieldAnchor
									.get(popup);
							if (mAnchor == null || mAnchor.get() == null) {
								return;
							}
							originalScrollChangedListener.onScrollChanged();
						} catch (IllegalAccessException e) {
							DebugLog.e(e);
						}
					}
				};
				fieldScrollListener.set(popup, newListener);
			} catch (Exception e) {
				DebugLog.e(e);
			}
		}
	}

	/** 绑定界面元素 */
	private void bindViews(View view) {
		firstIndicator = view.findViewById(R.id.qg);
		secondIndicator = view.findViewById(R.id.qh);
		firstText = (TextView) view.findViewById(R.id.dnz);
		secondText = (TextView) view.findViewById(R.id.do0);

		firstButton = view.findViewById(R.id.awy);
		secondButton = view.findViewById(R.id.ax0);

		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);

		firstButton.setOnTouchListener(this);
		secondButton.setOnTouchListener(this);
	}

	/**
	 * Index 1 highlights the second row and index 2 the first, in the skin's widget color with
	 * that row's indicator visible. Any other index leaves the colors and indicators from the
	 * previous show. These values match the types that handleClick reports.
	 */
	public void showWithTabIndex(View v, int index) {
		if (index == 1) {
			secondText.setTextColor(SkinManager2.getInstance().getColor(
					SkinColorType.COMMON_WIDGET));
			firstText.setTextColor(SkinManager2.getInstance().getColorVariant(
					SkinColorType.PRIMARY_TEXT));

			secondIndicator.setVisibility(View.VISIBLE);
			firstIndicator.setVisibility(View.INVISIBLE);
		} else if (index == 2) {
			firstText.setTextColor(SkinManager2.getInstance().getColor(
					SkinColorType.COMMON_WIDGET));
			secondText.setTextColor(SkinManager2.getInstance().getColorVariant(
					SkinColorType.PRIMARY_TEXT));

			firstIndicator.setVisibility(View.VISIBLE);
			secondIndicator.setVisibility(View.INVISIBLE);
		}

		showAsDropDown(v);
	}

	@Override
	public void showAsDropDown(View anchor) {
		// Focus is turned on for each show and turned off again in dismiss.
		setFocusable(true);
		int width = anchor.getWidth();
		if (anchorButton != null) {
			anchorButton.setImageResource(R.drawable.fao);
		}
		// The x offset is -(50dp - anchorWidth/2). With density 2 and an 80px anchor this is -(100
		// - 40) = -60, so the popup starts 60px left of the anchor's left edge. It is also raised
		// by 7dp.
		showAsDropDown(anchor,
				(DisplayUtils.dip2px(context, 50.0F) - width / 2) * -1, -DisplayUtils.dip2px(context, 7.0F));
	}

	@Override
	public void dismiss() {
		// The anchor button icon is restored only when setAnchorButton has been called.
		setFocusable(false);
		if (anchorButton != null) {
			anchorButton.setImageResource(R.drawable.fan);
		}
		super.dismiss();
	}

	/**
	 * The first button reports type 2 and the second reports type 1. Any other id reports nothing.
	 * In every case the window is then dismissed.
	 */
	public void handleClick(View v) {
		switch (v.getId()) {
		case R.id.awy:
			listener.onSortSelected(2);
			break;
		case R.id.ax0:
			listener.onSortSelected(1);
			break;
		}
		dismiss();
	}

	/**
	 * Returns false so the touch is not consumed and the button's click still fires.
	 */
	public boolean handleTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		default:
			break;
		}

		return false;
	}

	/**
	 * In this class, handleClick passes only 1 or 2 as the type.
	 */
	public interface OnSortSelectedListener {
		void onSortSelected(int type);
	}

	@Override
	public void onClick(View v) {
		// The tracking call is wrapped so that a failure in data collection cannot stop the click
		// from being handled.
		try {
			DataCollector.getInstance().trackClick(v);
		} catch (Throwable e) {
		}
		handleClick(v);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			DataCollector.getInstance().trackTouch(v, event);
		} catch (Throwable e) {
		}
		return handleTouch(v, event);
	}

}
