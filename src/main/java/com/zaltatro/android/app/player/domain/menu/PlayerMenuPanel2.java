/*
 * Panel for shifting lyric timing, inflated into the player fragment's view stub and reached
 * through a static shared instance. show registers the panel with the fragment, blurs the player
 * display behind it and asks for an overlay color through a player event; hide undoes the
 * registration. Taps are debounced and traced, then move lyrics 500 ms later or earlier, reset the
 * offset, or open the lyric font panel. Each timing change ends in refreshLyric, which resets and
 * restarts the lyric display at the new position.
 */
package com.zaltatro.android.app.player.domain.menu;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.LyricMenuPanel;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.PlayerColorEvent;
import com.zaltatro.android.app.player.event.callback.BackgroundTask;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.widget.blur.BlurringView;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * 歌词偏移调整面板
 *
 */
public class PlayerMenuPanel2 implements View.OnClickListener {

	private View menuContainer, panelView;
	private BlurringView blurView;
	private View closeButton, optionButton, offsetEarlierButton, resetLyricButton, offsetLaterButton, dismissButton;
    private PlayerFragment playerFragment;
    private Context context;
    private long lastClickTime;

    /**
     * Built by getOrCreate from the first fragment passed in and reused after that, ignoring later
     * fragments, until release drops it.
     */
    private static volatile PlayerMenuPanel2 instance;

    public static PlayerMenuPanel2 getInstance() {
		return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static PlayerMenuPanel2 getOrCreate(PlayerFragment playerFragment) {
		if (instance == null) {
			instance = new PlayerMenuPanel2(playerFragment);
		}
        return instance;
    }

    /**
     * Clears the fragment and context references and then the instance, so the next getOrCreate
     * builds a new panel.
     */
    public static void release() {
        if (instance == null) {
            return;
        }
		instance.playerFragment = null;
		instance.context = null;
		instance = null;
    }

	private PlayerMenuPanel2(PlayerFragment playerFragment) {
		this.playerFragment = playerFragment;
        this.context = playerFragment.getContext();
		initViews();
	}

	private void initViews() {
		// The stub is inflated here, once per instance, and every view lookup below searches the
		// inflated panel.
		panelView = playerFragment.getThirdViewStub().inflate();
		menuContainer = findView(R.id.cov);
		closeButton = findView(R.id.cq3);
		optionButton = findView(R.id.cq2);
		offsetEarlierButton = findView(R.id.cq_);
		resetLyricButton = findView(R.id.cqc);
		offsetLaterButton = findView(R.id.cqa);
		dismissButton = findView(R.id.cq0);
		blurView = findView(R.id.cpz);

		// The container and the option button also take clicks, but their IDs match no branch in
		// handleClick, so taps on them are only traced and debounced.
		closeButton.setOnClickListener(this);
		optionButton.setOnClickListener(this);
		offsetEarlierButton.setOnClickListener(this);
		resetLyricButton.setOnClickListener(this);
		offsetLaterButton.setOnClickListener(this);
		dismissButton.setOnClickListener(this);
        menuContainer.setOnClickListener(this);
	}

	/**
	 * Sets the blur overlay color and redraws at once, with a second redraw posted 500 ms later.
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

	public void show(Animation animation) {
		// Registered with the fragment while showing; hide unregisters it, so show and hide are
		// meant to be called in pairs.
		playerFragment.registerIgnoredView(panelView);
		blurView.setBlurredView(playerFragment.getDisplayView());
		menuContainer.setVisibility(View.VISIBLE);
		menuContainer.startAnimation(animation);
		// The color arrives through a callback that needs at least two values, fails otherwise,
		// and uses only the first one as the overlay color.
		PlayerEventBus.post(new PlayerColorEvent(
				(short) 81,
				new BackgroundTask<Void>() {
					@Override
					public void onResult(Object... values) {
						if(values == null || values.length < 2){
							AppUtils.fail();
							return;
						}
						int overlayColor = (Integer) values[0];
						PlayerMenuPanel2.this.setOverlayColor(overlayColor);
					}
				}
		));
	}

	public void hide(Animation animation) {
		playerFragment.unregisterIgnoredView(panelView);
		menuContainer.setVisibility(View.GONE);
		menuContainer.startAnimation(animation);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int id) {
		// Returns null before the panel is inflated; the cast is unchecked, so a wrong type shows
		// up only at the caller.
		return panelView != null ? (T) panelView.findViewById(id) : null;
	}

	public boolean isShowing() {
		return PlayerUtils.isViewVisible(menuContainer); 
	}
	
	public void handleClick(View view) {
		// Taps less than 500 ms after the last accepted tap are ignored, and every accepted tap is
		// traced by view ID before dispatch.
		long elapsed = System.currentTimeMillis() - lastClickTime;
		if (elapsed < 500L) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		int id = view.getId();
		com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask.traceClick(view.getId());
		if (id == R.id.cq3) {
			if (LyricMenuPanel.hasInstance()) {
				LyricMenuPanel.getInstance().openLyricFontPanel();
			}
		} else if (id == R.id.cq_) {
			lyricEarlier();
		} else if (id == R.id.cqc) {
			resetLyric();
		} else if (id == R.id.cqa) {
			lyricLater();
		} else if (id == R.id.cq0) {
			// 关闭
			if (LyricMenuPanel.hasInstance()) {
				LyricMenuPanel.getInstance().openLyricFontPanel();
			}
		}
	}

	/**
	 * Each adjustment does nothing unless the fragment allows lyric changes; this one passes +500
	 * ms to the delay, while lyricEarlier passes -500 ms.
	 */
	private void lyricLater() {
		if (!playerFragment.canAdjustLyric()) {
			return;
		}
        AvatarIpcFacade.setAvatarDelay(500L);
		refreshLyric();
	}

	/**
	 * Shared by all three adjustments: it refreshes the avatar and marks it not ready, resets the
	 * lyric state and refresh loop, then moves the lyric view to the avatar time plus its length.
	 */
	private void refreshLyric() {
		AvatarIpcFacade.refreshAvatar();
		AvatarIpcFacade.setAvatarReady(false);

		LyricManager.getInstance().reset();
		PlaybackServiceUtil.resetLyricRowIndex();
		LyricRefreshHandle.getInstance().stopRefresh();
		LyricRefreshHandle.getInstance().startRefresh();

		playerFragment.refreshLyricPosition(AvatarIpcFacade.getAvatarTime() + AvatarIpcFacade
				.getAvatarLength());
	}

	private void lyricEarlier() {
		if (!playerFragment.canAdjustLyric()) {
			return;
		}
		AvatarIpcFacade.setAvatarDelay(-500L);
		refreshLyric();
	}

	/**
	 * Traces the reset event, then calls saveAvatar before the shared refresh.
	 */
	private void resetLyric() {
		if (!playerFragment.canAdjustLyric()) {
			return;
		}

		BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
				EasyTraceEvent.LYRIC_OFFSET_RESET));

        AvatarIpcFacade.saveAvatar();
		refreshLyric();
	}

	@Override
	public void onClick(View v) {
		//数据收集回调
		try{
			// Collection errors are swallowed so that the panel's own click handling still runs.
			DataCollector.getInstance().collectClick(v);					
		}catch (Throwable e) {
		}
		handleClick(v);		
	}

}
