/*
 * Fragment container view that inflates a title area with a two-tab strip and paints a skin
 * background matched to its own position in the window. Size changes and skin changes both rebuild
 * that background through updateBackground, which reads the height saved in onSizeChanged.
 * onFragmentReady then removes all children and the background and sets detached, after which
 * updateBackground returns without doing anything.
 */
package com.zaltatro.framework.uiframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ReusableFragment;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.base.uiframe.FragmentViewNormal;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class FragmentViewFavAndAsset extends FragmentViewNormal implements SkinAware {
	private int height = 0;

	View titleView = null;

	FragmentViewFavAndAsset(Context context, FragmentConfig config, Bundle data) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.agu, this, true);
		ViewGroup content = (ViewGroup) super.findViewById(com.tencent.talvarix.R.id.content);
		View titleLayout = super.findViewById(R.id.yz);
		View titleBar = super.findViewById(R.id.fb2);

		titleBar.setVisibility(View.GONE);
		DisplayUtils.adjustTitleBar(titleLayout, context, content);

		final SwipeTabView titleTab = (SwipeTabView) super.findViewById(com.zaltatro.common.R.id.title_bar_tab_view);
		titleTab.setHideIndicator(true);
		titleTab.setBottomLineVisible(false);
		titleTab.setVisibility(View.VISIBLE);
		// Two tab titles are set, and item 0 is selected so the first tab is current when the view
		// appears.
		List<Object> titles = new ArrayList<Object>();
		titles.add("我的收藏");
		titles.add("已购音乐");
		titleTab.setTabArray(titles);
		titleTab.setCurrentItem(0);
		titleTab.setBackgroundColor(0);
		titleTab.setTabStyle(R.color.a44, R.drawable.a2a, 0x10);
		titleTab.setTabMode(0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Stored before the rebuild because updateBackground passes this field to the drawable; a
		// skin update before any layout still sees 0.
		height = h;
		updateBackground();
	}

	@Override
	public void updateSkin() {
		updateBackground();
	}
	
	private void updateBackground() {
		if (detached)
			return;
		int[] loc = new int[2];
		int headerHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
		this.getLocationInWindow(loc);
		// Below SDK 19 the status bar height is taken off y only when y is at least that height,
		// e.g. y 170 with a 50 px bar gives 120, while y 30 stays 30.
		if (DisplayUtils.getSdkVersion() < 19) {
			if (loc[1] >= headerHeight) {
				loc[1] -= headerHeight;
			}
		}

		com.zaltatro.common.skinpro.drawable.SkinBackgroundDrawable backgroudDrawable = new com.zaltatro.common.skinpro.drawable.SkinBackgroundDrawable(loc, height);

		// setBackground exists from API 16; older versions use setBackgroundDrawable for the same
		// result.
		if (android.os.Build.VERSION.SDK_INT >= 16) {  
	        this.setBackground(backgroudDrawable);  
		  } else {  
		      this.setBackgroundDrawable(backgroudDrawable);  
		  }
	}

	private boolean detached = false;

	@Override
	public void onFragmentReady(AbsFrameworkFragment fragment, boolean animated) {
		super.onFragmentReady(fragment, animated);
		// 已清空过且是 ReusableFragment 时不再处理，否则清空内容和背景
		if (detached && fragment instanceof ReusableFragment)
			return;
		// The first call always gets here because detached starts false; later calls clear again
		// only for a fragment that is not a ReusableFragment.
		detached = true;
		this.removeAllViews();
		if (android.os.Build.VERSION.SDK_INT >= 16) {  
	        this.setBackground(null);  
		  } else {  
		      this.setBackgroundDrawable(null);  
		  }
	}

	@Override
	public boolean hasCustomBackground() {
		return true;
	}
}
