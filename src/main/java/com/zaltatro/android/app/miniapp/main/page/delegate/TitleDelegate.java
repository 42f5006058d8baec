/*
 * Controls the mini app title bar: it finds its views, tints its icons, applies colors from the
 * config and lays out the content area for each display mode. bindViews fills every view field, so
 * it must run before any other method. One click listener is shared by the back, share, close and
 * more views. There are two tint paths. setFrontColor applies an opaque color and a fixed capsule
 * alpha of 51. setNavigationStyle scales the color and the capsule alpha by opacities between 0
 * and 1.
 */
package com.zaltatro.android.app.miniapp.main.page.delegate;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.miniapp.engine.config.BaseConfig;
import com.zaltatro.android.app.miniapp.utils.ColorUtils2;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;

import java.util.Locale;

public class TitleDelegate {
	private View navBar;
	private TextView titleText;
	private ImageView backIcon;
	private ViewGroup contentContainer;
	private ImageView shareIcon;
	private ImageView closeIcon;
	private ImageView loadingIcon;
	private View moreButton;
	private View statusBarView;
	private View titleContainer;
	private View loadingContainer;
	private ImageView capsuleBackground;
	/**
	 * A single listener receives clicks from four views, so it must tell them apart by the clicked
	 * view.
	 */
	private View.OnClickListener clickListener;

	TitleDelegate(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * The casts need the ids to resolve to the matching widget types. A missing id leaves a null
	 * field, which later calls dereference.
	 */
	void bindViews(View rootView) {
		navBar = rootView.findViewById(R.id.kt0);
		statusBarView = rootView.findViewById(R.id.kto);
		titleContainer = rootView.findViewById(R.id.ktw);
		titleText = (TextView) rootView.findViewById(R.id.kty);
		backIcon = (ImageView) rootView.findViewById(R.id.ktx);
		loadingIcon = (ImageView) rootView.findViewById(R.id.ktz);
		contentContainer = (ViewGroup) rootView.findViewById(R.id.ktr);
		shareIcon = (ImageView) rootView.findViewById(R.id.ktv);
		closeIcon = (ImageView) rootView.findViewById(R.id.kts);
		moreButton = rootView.findViewById(R.id.ktq);
		loadingContainer = rootView.findViewById(R.id.ktt);
		capsuleBackground = (ImageView) rootView.findViewById(R.id.ktu);

		// 设置title图标资源
		Resources resources = rootView.getContext().getResources();
		// The loading icon starts tinted with the black_20 color, and the back icon with color az.
		// The share and close bitmaps stay untinted until setFrontColor or setNavigationStyle
		// runs.
		loadingIcon.getDrawable().setColorFilter(SkinManager2.getColorFilter(resources.getColor(com.zaltatro.common.R.color.black_20)));
		Bitmap backIconBitmap = BitmapFactory.decodeResource(resources, R.drawable.fm8);
		backIcon.setImageBitmap(backIconBitmap);
		backIcon.getDrawable().setColorFilter(SkinManager2.getColorFilter(resources.getColor(R.color.az)));
		Bitmap shareIconBitmap = BitmapFactory.decodeResource(resources, R.drawable.d5z);
		shareIcon.setImageBitmap(shareIconBitmap);
		Bitmap closeIconBitmap = BitmapFactory.decodeResource(resources, R.drawable.d62);
		closeIcon.setImageBitmap(closeIconBitmap);
		shareIcon.setBackgroundResource(R.drawable.skin_list_selector);
		closeIcon.setBackgroundResource(R.drawable.skin_list_selector);
		//添加点击事件
		backIcon.setOnClickListener(this.clickListener);
		shareIcon.setOnClickListener(this.clickListener);
		closeIcon.setOnClickListener(this.clickListener);
		moreButton.setOnClickListener(this.clickListener);
	}

	public void showBackIcon() {
		backIcon.setVisibility(View.VISIBLE);
	}

	public void showMoreButton() {
		moreButton.setVisibility(android.view.View.VISIBLE);
	}

	public void hideMoreButton() {
		moreButton.setVisibility(android.view.View.GONE);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setNavBarColor(int color) {
		navBar.setBackgroundColor(color);
	}

	public void setFrontColor(int color) {
		if (DebugLog.e) {
			DebugLog.d("TitleDev", "setFrontColor");
		}
		titleText.setTextColor(color);
		// A fresh bitmap is decoded for the back icon on each call, so the tint is applied to a
		// new drawable.
		Bitmap backIcon = BitmapFactory.decodeResource(this.backIcon.getResources(), R.drawable.fm8);
		this.backIcon.setImageBitmap(backIcon);
		this.backIcon.getDrawable().setColorFilter(SkinManager2.getColorFilter(color));
		shareIcon.getDrawable().setColorFilter(SkinManager2.getColorFilter(color));
		closeIcon.getDrawable().setColorFilter(SkinManager2.getColorFilter(color));
		capsuleBackground.setBackgroundColor(color);
		// 51 out of 255 is about 20 percent opacity.
		capsuleBackground.getBackground().setAlpha(51);
		loadingIcon.getDrawable().setColorFilter(SkinManager2.getColorFilter(color));
		// The share icon's parent must be a LinearLayout for this cast.
		LinearLayout capsuleContainer = (LinearLayout) shareIcon.getParent();
		// Only an exact white matches. Example: 0xFFFFFFFF picks the ahe background and azz
		// selectors, while 0xFFFEFEFE falls to the else branch.
		if(color == ColorUtils2.parseColor("#ffffff")) {
			capsuleContainer.setBackground(capsuleContainer.getContext().getResources().getDrawable(R.drawable.ahe));
			shareIcon.setBackgroundResource(R.drawable.azz);
			closeIcon.setBackgroundResource(R.drawable.azz);
		} else {
			capsuleContainer.setBackground(capsuleContainer.getContext().getResources().getDrawable(R.drawable.ahf));
			shareIcon.setBackgroundResource(R.drawable.skin_list_selector);
			closeIcon.setBackgroundResource(R.drawable.skin_list_selector);
		}
		capsuleContainer.getBackground().setAlpha(51);
	}

	/**
	 * 是否显示loading动画
	 *
	 * @param show 是否展示loading
	 */
	void setLoadingAnimation(boolean show) {
		Drawable loadingDrawable = loadingIcon.getDrawable();
		// Only an AnimationDrawable is started or stopped, but the visibility changes either way.
		if (loadingDrawable instanceof AnimationDrawable) {
			if (show) {
				((AnimationDrawable) loadingDrawable).start();
			} else {
				((AnimationDrawable) loadingDrawable).stop();
			}
		}
		loadingIcon.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	void applyConfig(BaseConfig config) {
		if (config != null) {
			// The "custom" style clears the bar to color 0, which is fully transparent, and hides
			// the title.
			if ("custom".equals(config.getNavigationStyle())) {
				setNavBarColor(0);
				titleContainer.setVisibility(android.view.View.GONE);
				navBar.setClickable(false);
			} else {
				// An unparsable background color falls back to white.
				setNavBarColor(ColorUtils2.parseColor(config.getNavigationBarBackgroundColor(), Color.WHITE));
				setTitle(config.getNavigationBarTitleText());
				titleContainer.setVisibility(android.view.View.VISIBLE);
				navBar.setClickable(true);
			}
			// A text style of "white" gives a white front color; any other value, null included,
			// gives black.
			setFrontColor(ColorUtils2.parseColor("white".equals(config.getNavigationBarTextStyle()) ? "#ffffff" : "#000000", Color.WHITE));
		} else {
			// A null config gives a transparent bar with a black front color.
			setNavBarColor(0);
			setFrontColor(ColorUtils2.parseColor("#000000"));
		}
	}

	void setLoadingVisibility(int visibility) {
		loadingContainer.setVisibility(visibility);
	}

	void stopLoading() {
		Drawable loadingDrawable = loadingIcon.getDrawable();
		if (loadingDrawable instanceof AnimationDrawable) {
			((AnimationDrawable) loadingDrawable).stop();
		}
		hideLoading();
	}

	/**
	 * 显示全局加载Loading
	 */
	public void showLoading() {
		loadingIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏全局Loading
	 */
	public void hideLoading() {
		loadingIcon.setVisibility(View.GONE);
	}

	/**
	 * 隐藏返回箭头
	 */
	void hideBackIcon() {
		backIcon.setVisibility(View.GONE);
	}

	/**
	 * 显示隐藏内容区域
	 *
	 * @param show 显示或隐藏
	 */
	void setContentVisible(boolean show) {
		contentContainer.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	void adjustTitleMargin() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
		// Needs RelativeLayout params on the title text; only the left margin is replaced.
		layoutParams.leftMargin = titleText.getContext().getResources().getDimensionPixelSize(R.dimen.all);
		titleText.setLayoutParams(layoutParams);
	}

	/**
	 * 根据不同展示模式调整页面
	 */
	void applyTitleMode(Window window, View container, int displayMode) {
		// The container must sit in a RelativeLayout. A BELOW rule with anchor 0 removes the
		// anchor, so the content starts at the top of the parent.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
		switch (displayMode) {
			// 普通模式
			case 2:
				titleText.setVisibility(View.VISIBLE);
				layoutParams.addRule(RelativeLayout.BELOW, 0);
				statusBarView.setVisibility(View.GONE);
				break;
			// 内容位于标题栏下方
			case 3:
				titleText.setVisibility(View.VISIBLE);
				layoutParams.addRule(RelativeLayout.BELOW, R.id.kte);
				statusBarView.setVisibility(View.GONE);
				break;
			// 游戏模式
			case 1:
				titleText.setVisibility(View.GONE);
				loadingIcon.setVisibility(View.GONE);
				layoutParams.addRule(RelativeLayout.BELOW, 0);
				StatusBarUtils.setLightMode(window, false);
				// From KitKat on, the content is pushed down by the status bar height, and the
				// placeholder view is sized to match. Modes other than 1 to 4 change nothing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					int statusBarHeight = DisplayUtils.getStatusBarHeight();
					layoutParams.topMargin = statusBarHeight;
					statusBarView.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams statusBarParams = statusBarView.getLayoutParams();
					statusBarParams.height = statusBarHeight;
					statusBarView.setLayoutParams(statusBarParams);
				}
				break;
			// 全屏游戏模式
			case 4:
				titleText.setVisibility(View.VISIBLE);
				layoutParams.addRule(RelativeLayout.BELOW, 0);
				statusBarView.setVisibility(View.GONE);
				statusBarView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				break;
		}
	}

	/**
	 * Opacities are scaled by 255 and truncated. Example: 0.5 gives alpha 127.
	 */
	public void setNavigationStyle(String navStyle, double animateOpacity, double capsuleBackgroundOpacity) {
		if(DebugLog.e) {
			DebugLog.i("TitleDev", String.format(Locale.getDefault(), "setTopNavigationBarStyle: style: %s, outlineAlpha: %f, capsuleBgAlpha: %f", navStyle, animateOpacity, capsuleBackgroundOpacity));
		}
		int alphaColor;
		// Any style other than "white" or "black" throws before any view is changed.
		if ("white".equals(navStyle)) {
			alphaColor = Color.argb((int) (animateOpacity * 255), 255, 255, 255);
			Color.argb((int) (capsuleBackgroundOpacity * 255), 0, 0, 0);
		} else if ("black".equals(navStyle)) {
			alphaColor = Color.argb((int) (animateOpacity * 255), 0, 0, 0);
			Color.argb((int) (capsuleBackgroundOpacity * 255), 255, 255, 255);
		} else {
			throw new IllegalStateException("Only support black or white");
		}
		titleText.setTextColor(alphaColor);
		Bitmap backIcon = BitmapFactory.decodeResource(this.backIcon.getResources(), R.drawable.fm8);
		this.backIcon.setImageBitmap(backIcon);
		this.backIcon.getDrawable().setColorFilter(SkinManager2.getSkinColorFilter(alphaColor));
		shareIcon.getDrawable().setColorFilter(SkinManager2.getSkinColorFilter(alphaColor));
		closeIcon.getDrawable().setColorFilter(SkinManager2.getSkinColorFilter(alphaColor));
		capsuleBackground.setBackgroundColor(alphaColor);
		// The capsule alpha comes from capsuleBackgroundOpacity, while the icons and text use
		// animateOpacity.
		capsuleBackground.getBackground().setAlpha((int) (capsuleBackgroundOpacity * 255));
		loadingIcon.getDrawable().setColorFilter(SkinManager2.getSkinColorFilter(alphaColor));
		LinearLayout capsuleContainer = (LinearLayout) shareIcon.getParent();
		if("white".equals(navStyle)) {
			capsuleContainer.setBackground(capsuleContainer.getContext().getResources().getDrawable(R.drawable.ahe));
			shareIcon.setBackgroundResource(R.drawable.azz);
			closeIcon.setBackgroundResource(R.drawable.azz);
		} else if("black".equals(navStyle)) {
			capsuleContainer.setBackground(capsuleContainer.getContext().getResources().getDrawable(R.drawable.ahf));
			shareIcon.setBackgroundResource(R.drawable.skin_list_selector);
			closeIcon.setBackgroundResource(R.drawable.skin_list_selector);
		}
		// The capsule container's alpha follows the same capsule opacity as the capsule
		// background.
		capsuleContainer.getBackground().setAlpha((int) (capsuleBackgroundOpacity * 255));
	}
}
