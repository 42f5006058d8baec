/*
 * A linear layout built on the MVP base that inflates its content and exposes the more-button
 * view. Its visibility is gated by global PlayerSettings and RunModePlayerManager state.
 * setVisibility forces INVISIBLE whenever the run style, run mode, long audio, a nonzero
 * switchCount or blur level 3 applies, and only setSuperVisibility bypasses that. The nested
 * presenter shows or hides the bar in response to player and lifecycle events.
 */
package com.zaltatro.android.app.player.domain.func.view;

import com.zaltatro.android.app.player.sv.PlayStateHolder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.runmode.player.RunModePlayerManager;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BaseMvpLinearLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;

public class BottomFuncView extends BaseMvpLinearLayout implements MvpView {

	private PlayerMoreButtonView moreButtonView;

	public BottomFuncView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BottomFuncView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected View onCreateContentView(Context mContext) {
		// With this view as root, inflate attaches the layout to it and returns this view.
		return LayoutInflater.from(getContext()).inflate(R.layout.c68, this);
	}

	@Override
	protected void initViews(View view) {
		moreButtonView = (PlayerMoreButtonView) view.findViewById(R.id.lfk);
	}

	public PlayerMoreButtonView getPlayerMoreButtonView() {
		return moreButtonView;
	}

	@Override
	protected void onInit() {
		super.onInit();
		boolean shouldShow = !RunModePlayerManager.isRuningMode();
		if (PlayerSettings.switchCount != 0) {
			shouldShow = false;
		}
		// INVISIBLE rather than GONE keeps the bar's space in the layout. The call also passes
		// through the overridden setVisibility, which can still force INVISIBLE.
		this.setVisibility(shouldShow ? VISIBLE : INVISIBLE);
	}

	public void setSuperVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	@Override
	public void setVisibility(int visibility) {
		if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run
				|| RunModePlayerManager.isRuningMode() || PlayerSettings.isLongAudio()
				|| PlayerSettings.switchCount != 0 || PlayerSettings.blurLevel == 3) {
			setSuperVisibility(INVISIBLE);
		} else {
			setSuperVisibility(visibility);
		}
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected BasePresenter onCreatePresenter() {
		return createPresenter();
	}

	protected BottomFuncPresenter createPresenter() {
		return new BottomFuncPresenter(this);
	}

	public static class BottomFuncPresenter extends BasePresenter<BottomFuncView> {

		public BottomFuncPresenter(BottomFuncView host) {
			super(host);
		}

		public void onEventMainThread(final PlayerEvent event) {
			// Events that arrive with no attached view are ignored.
			if (getView2() == null) {
				return;
			}
			if (event.type == 51) {
				if (PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.Run
						&& !RunModePlayerManager.isRuningMode()) {
					PlayerUtils.showViews(new View[] { getView2() });
					// The alpha is reapplied on each such event, so the bar follows the current
					// overlay setting.
					getView2().setAlpha(PlayerSettings.getOverlayAlpha());
				} else {
					PlayerUtils.invisibleViews(getView2());
				}
			}
		}

		public void onEventMainThread(final PlayerPresenter.LifecycleEvent event) {
			if (getView2() == null) {
				return;
			}
			switch (event.getWhat()) {
			// Lifecycle codes 1 and 2 show the bar unless the Run style is active; code 3 always
			// hides it.
			case 1:
			case 2:
				if (PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.Run) {
					PlayerUtils.showViews(new View[] { getView2() });
				} else {
					PlayerUtils.invisibleViews(getView2());
				}
				break;
			case 3:
				PlayerUtils.invisibleViews(getView2());
				break;
			}
		}

	}

}
