/*
 * Inflates its layout and configures a fixed-line lyric view. The highlight color comes from
 * PlayerSettings and the text size from the lyric preference, with 3 dp spacing, a stroke and a
 * default message. Click, long-click and slide handling are all off. The constructor registers the
 * view with the LyricManager singleton, so release must be called to unregister it.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric4.FixLineLyricView;

/**
 * 奔跑专属播放器底部功能栏
 */
public class BottomRunModeFuncView extends RelativeLayout {

	private FixLineLyricView lyricView;

	public BottomRunModeFuncView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BottomRunModeFuncView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(getContext()).inflate(R.layout.c69, this, true);
		initLyricView();
	}

	private void initLyricView() {
		lyricView = (FixLineLyricView) findViewById(R.id.lfl);

		lyricView.setTextHighLightColor(PlayerSettings.gradientColors[2]);
		lyricView.setBreakFactor(0.65f);
		lyricView.setTextColor(Color.WHITE);
		float textSize = AudioEffectPreferences.getInstance().getLyricTextSize(16.0f);
		// The preference is in dip, with 16 as fallback; it is converted to pixels and truncated
		// to int.
		lyricView.setTextSize((int) PlayerUtils.dipToPixels(getContext(), textSize));
		lyricView.setCellRowMargin(DisplayUtil.dip2px(getContext(), 3f));
		lyricView.setCellLineSpacing(DisplayUtil.dip2px(getContext(), 3f));
		lyricView.setSubLyricMarginTop(DisplayUtil.dip2px(getContext(), 3f));
		lyricView.setScaleHighLightWord(AudioEffectPreferences.getInstance().isSetLyricScale());
		lyricView.setStroke(true);
		lyricView.setStrokeStyle(Color.parseColor("#33000000"));
		lyricView.setPressColor(getResources().getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));
		lyricView.setDefaultMsg(getResources().getString(R.string.bqd));
		lyricView.setDefaultMessageStyle(Color.WHITE);
		lyricView.setDisableTouchEvent(false);
		lyricView.setCanSlide(false);
		lyricView.setCellLongClickEnable(false);
		lyricView.setCellClickEnable(false);
		// Registration lets the manager drive this view; it stays registered until release is
		// called.
		LyricManager.getInstance().addLyricView(lyricView);
	}

	public void setDefaultMsg(String msg) {
		lyricView.setDefaultMsg(msg);
	}

	public void release() {
		// Pairs with the registration in initLyricView; without this call the view stays
		// registered with the manager.
		lyricView.release();
		LyricManager.getInstance().removeLyricView(lyricView);
	}
}
