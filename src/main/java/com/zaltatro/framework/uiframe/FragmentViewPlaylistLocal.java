/*
 * Fragment container view for a playlist screen that inflates its layout, titles the bar by list
 * category and, for lists with a nonzero song count, picks a header image from skin settings,
 * playlist identity or a cached bitmap. It rebuilds a skin background from its window position and
 * saved height on every size or skin change, until onFragmentReady clears its children and
 * background and marks it detached.
 */
package com.zaltatro.framework.uiframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ReusableFragment;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.base.uiframe.FragmentViewNormal;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

@SuppressLint("ViewConstructor")
public class FragmentViewPlaylistLocal extends FragmentViewNormal implements SkinAware {
	private int height = 0;

	View titleBar = null;
	
	FragmentViewPlaylistLocal(Context context, FragmentConfig config, Bundle data) {
		super(context);
		int categoryId = 0;
		int numOfSongs = 0;
		int playlist_id = 0;
		int source_type = 0;
		String playlist_name="";
		// Without a bundle every value keeps its initial default; with one, a missing numOfSongs
		// reads as -1 rather than 0, so the header setup below still runs, and a missing
		// playlist_name becomes an empty string.
		if(data!=null){
			numOfSongs = data.getInt("numOfSongs", -1);
			categoryId  = data.getInt("list_type");
			playlist_id = data.getInt("playlist_id", 0);
			source_type = data.getInt("source_type", 0);
			playlist_name = data.getString("playlist_name", "");
		}
		if (context instanceof MediaActivity) {
			((MediaActivity) context).getLayoutInflater().inflate(R.layout.my_cloud_music_animation_local, this, true);
		} else {
			LayoutInflater.from(context).inflate(R.layout.my_cloud_music_animation_local, this, true);
		}
		
		ViewGroup content = (ViewGroup) super.findViewById(com.tencent.talvarix.R.id.content);
		titleBar = super.findViewById(com.zaltatro.android.remix.R.id.yz);
		((TextView)titleBar.findViewById(com.zaltatro.android.remix.R.id.zo)).setText(categoryId == 0 ? "自建歌单":"收藏歌单");

		// Only a song count of exactly 0 skips the title bar colour and header image, leaving both
		// as inflated.
		if(numOfSongs!=0){
			titleBar.setBackgroundResource(com.zaltatro.android.remix.R.color.a44);
		ImageView imgBg = (ImageView) this.findViewById(R.id.my_cloud_music_bg_img);
			SpecialHeaderBitmapLoader.HeaderBitmaps cachedItemInfo = MyCloudMusicListFragment.getCachedItemInfo(playlist_id);
			// Branch order matters: a custom skin with header images switched off clears the
			// image; otherwise, on the default skin, category 0 with source type 0 and the
			// matching name gets a solid colour; otherwise a cached header bitmap for playlist_id
			// is used; failing all of these, the stock playlist header drawable.
			if(SkinUtils.isCustomSkin()&&!PreferenceManager2.getInstance().isSkinHeaderImageEnabled()){
				imgBg.setImageDrawable(null);
			}else if(!SkinUtils.isCustomSkin()&&source_type == 0 && categoryId == 0&&playlist_name.equals("我喜欢")) {
				ColorDrawable drawable = new ColorDrawable(this.getContext().getResources().getColor(R.color.special_my_fav_head_bg));
				imgBg.setImageDrawable(drawable);
			} else if (cachedItemInfo != null) {
				Bitmap bt = cachedItemInfo.topBitmap;
				BitmapDrawable d = new BitmapDrawable(context.getResources(), bt);
				imgBg.setImageDrawable(d);
			} else {
				imgBg.setImageResource(R.drawable.special_playlist_head_bg);
			}
		}
		DisplayUtils.adjustTitleBar(titleBar, context, content);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Saved before the rebuild because updateBackground hands this height to the drawable.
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
		// with a 50 px bar becomes 120.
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
		// Reached on the first call, and on later ones only for a fragment that is not a
		// ReusableFragment; once set, updateBackground stops doing anything.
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
