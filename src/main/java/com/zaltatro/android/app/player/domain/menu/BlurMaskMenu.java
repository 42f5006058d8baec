/*
 * Mask menu shown over the player, with a blurred backdrop, whose buttons route to the lyric menu
 * panel; it is reached through a static shared instance. Clicks pass through data collection and a
 * 500 ms debounce before handleClick acts on them.
 */
package com.zaltatro.android.app.player.domain.menu;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.zaltatro.android.app.player.LyricMenuPanel;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.blur.BlurringView;

public class BlurMaskMenu implements View.OnClickListener {
private View menuView;
private BlurringView blurView;

private PlayerFragment playerFragment;
private Context context;
private long lastClickTime;

/**
 * Shared instance read through getInstance and hasInstance; release clears its references and then
 * the instance itself.
 */
private static volatile BlurMaskMenu instance;
public static BlurMaskMenu getInstance() {
	return instance;
}

public static boolean hasInstance() {
	return instance != null;
}
public static void release() {
    if (instance == null) {
        return;
    }
	instance.playerFragment = null;
	instance.context = null;
	instance = null;
}
/**
 * Sets the overlay color on the blur view and redraws it at once; the posted runnable adds a
 * second redraw later.
 */
public void setOverlayColor(int color) {
	blurView.setOverlayColor(color);
	// 延迟再刷新一次
	blurView.postDelayed(new Runnable() {
		@Override
		public void run() {
			blurView.invalidate();
		}
    }, 500);	
	blurView.invalidate();
}
/** Hides the mask menu, running the given animation. */
public void hide(Animation animation) {
	menuView.setVisibility(View.GONE);
	menuView.startAnimation(animation);
}
public boolean isShowing() {
	return PlayerUtils.isViewVisible(menuView); 
}
/**
 * Clicks less than 500 ms after the last accepted one are dropped without updating lastClickTime.
 * Example: after a click accepted at 1000 ms, a tap at 1300 ms is ignored and one at 1600 ms is
 * handled.
 */
public void handleClick(View view) {
	long elapsed = System.currentTimeMillis() - lastClickTime;
	if (elapsed < 500L) {
		return;
	}
	lastClickTime = System.currentTimeMillis();
	int id = view.getId();
	// Both handled IDs open the lyric settings panel, and only when that panel exists; other IDs
	// do nothing.
	if (id == R.id.cq3) {
		if (LyricMenuPanel.hasInstance()) {
			LyricMenuPanel.getInstance().openLyricSettingsPanel();
		}
	} else if (id == R.id.cq0) {
		// 关闭
		if (LyricMenuPanel.hasInstance()) {
			LyricMenuPanel.getInstance().openLyricSettingsPanel();
		}
	}
}
@Override
public void onClick(View v) {
	//数据收集回调
	try{
		DataCollector.getInstance().collectClick(v);					
	}catch (Throwable e) {
	}
	handleClick(v);		
}
}
