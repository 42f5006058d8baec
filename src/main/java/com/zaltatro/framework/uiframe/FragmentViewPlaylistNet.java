/*
 * Fragment container view for a playlist screen: it inflates its layout, sets a fixed title on a
 * coloured bar, sizes the header image and gives it the stock image under the default skin. Size
 * and skin changes rebuild a skin background from the view's window position and saved height,
 * until onFragmentReady removes children and background and sets detached, which makes later
 * background updates no-ops.
 */
package com.zaltatro.framework.uiframe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ReusableFragment;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.base.uiframe.FragmentViewNormal;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class FragmentViewPlaylistNet extends FragmentViewNormal implements SkinAware {
	private int height = 0;

	FragmentViewPlaylistNet(Context context, FragmentConfig config, Bundle data) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.kg_special_detail_animation_view, this, true);
		ViewGroup content = (ViewGroup) super.findViewById(com.tencent.talvarix.R.id.content);

		View titleBar = super.findViewById(com.zaltatro.android.remix.R.id.yz);
		((TextView)titleBar.findViewById(com.zaltatro.android.remix.R.id.zo)).setText("歌单");
		titleBar.setBackgroundResource(com.zaltatro.android.remix.R.color.a44);

		ImageView imgBg = (ImageView) this.findViewById(R.id.my_cloud_music_bg_img);

		ViewGroup.LayoutParams layoutParams = imgBg.getLayoutParams();
		// Header height is the fixed header dimension plus the immersive offset, e.g. 200 px plus
		// a 60 px offset gives 260 px.
		layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.kg_special_header_height_without_title) + DisplayUtils.getImmersiveOffset(KGCommonApplication.getContext());
		imgBg.setLayoutParams(layoutParams);

		// With a custom skin the stock image is not set, so the image view keeps whatever the
		// layout gave it.
		if(!SkinUtils.isCustomSkin()) {
			imgBg.setImageResource(R.drawable.special_playlist_head_bg);
		}

		DisplayUtils.adjustTitleBar(titleBar, context, content);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Saved before the rebuild because updateBackground passes this height to the drawable.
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
		// On SDK below 19, y loses the status bar height when it is at least that height, e.g. 170
		// with a 50 px bar gives 120.
		if (DisplayUtils.getSdkVersion() < 19) {
			if (loc[1] >= headerHeight) {
				loc[1] -= headerHeight;
			}
		}

		com.zaltatro.common.skinpro.drawable.SkinBackgroundDrawable backgroudDrawable = new com.zaltatro.common.skinpro.drawable.SkinBackgroundDrawable(loc, height);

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
		// Always reached on the first call; later calls clear again only when the fragment is not
		// a ReusableFragment.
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
