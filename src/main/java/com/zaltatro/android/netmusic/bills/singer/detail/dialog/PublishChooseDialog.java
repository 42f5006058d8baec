/*
 * A bottom-anchored dialog offering the user several ways to publish content, such as songs, posts
 * with pictures, or videos. Each tap is tracked, then routed by view id. Some routes check the
 * network, access rights or login first and return early, which leaves the dialog open; otherwise
 * the dialog dismisses itself. Showing the dialog starts a slide-up entrance animation, dismissing
 * it cancels that animation, and updateSkin tints the arrow drawable that initViews creates.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.protocol2.PostingConfManager;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.SendImageView;
import com.zaltatro.android.netmusic.discovery.video.MyVideoMainFragment;
import com.zaltatro.android.netmusic.discovery.video.SelectVideoFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * 发布歌曲、图文、视频的选择弹窗
 */
public class PublishChooseDialog extends BaseDialog implements View.OnClickListener, SkinAware {
	private TextView cancelText;
	private Animation animation;
	private long userId;
	private Drawable arrowDrawable;
	private View topView;
	private View songView;
	private View pictureView;
	private View videoView;
	private View musicView;
	/**
	 * Entrance animation timing, in milliseconds: 400 ms of movement after a 200 ms delay.
	 */
	private int animDuration = 400;
	private int animStartOffset = 200;
	private DelegateFragment fragment;

	public PublishChooseDialog(DelegateFragment fragment) {
		super(fragment.getContext(), R.style.ay);
		this.fragment = fragment;
		initViews();
	}

	private void initViews() {
		topView = getLayout().findViewById(R.id.j7k);
		songView = getLayout().findViewById(R.id.j7l);
		pictureView = getLayout().findViewById(R.id.j7n);
		videoView = getLayout().findViewById(R.id.j7p);
		musicView = getLayout().findViewById(R.id.j7r);
		cancelText = (TextView) getLayout().findViewById(R.id.j7j);
		SendImageView songIcon = (SendImageView) getLayout().findViewById(R.id.j7m);
		SendImageView pictureIcon = (SendImageView) getLayout().findViewById(R.id.j7o);
		SendImageView videoIcon = (SendImageView) getLayout().findViewById(R.id.j7q);

		songView.setOnClickListener(this);
		pictureView.setOnClickListener(this);
		videoView.setOnClickListener(this);
		musicView.setOnClickListener(this);
		cancelText.setOnClickListener(this);

		// The cancel text starts out invisible. It is still wired to the click listener.
		cancelText.setVisibility(View.INVISIBLE);

		songIcon.setCanNotChange(true);
		pictureIcon.setCanNotChange(true);
		videoIcon.setCanNotChange(true);

		// mutate gives this dialog its own drawable state, so the colour filter from updateSkin
		// does not tint other users of the same resource.
		arrowDrawable = getContext().getResources().getDrawable(R.drawable.cmu).mutate();
		// setCompoundDrawables draws using the drawable's bounds, so they are set here: 4dp wide
		// by 7.2dp high.
		arrowDrawable.setBounds(0, 0, DisplayUtil.dip2px(getContext(), 4), DisplayUtil.dip2px(getContext(), 7.2f));
		cancelText.setCompoundDrawables(null, null, arrowDrawable, null);

		// This must come after arrowDrawable is assigned, since updateSkin applies a filter to it.
		updateSkin();
	}

	@Override
	protected int onCreateLayout() {
		return R.layout.b_5;
	}

	@Override
	protected void configWindow(Context ctx) {
		super.configWindow(ctx);
		WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		// The window takes the full display width and wraps its height, and bottom gravity pins it
		// to the lower edge.
		int width = windowManager.getDefaultDisplay().getWidth();

		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = width;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		window.setGravity(Gravity.BOTTOM);
	}

	@Override
	protected Bitmap getBackgroundBitmap(Bitmap screenshot, int x, int y, int width, int height) {
		// The scale is the dialog height divided by the screen height. Example: a 600px-high
		// dialog on a 1920px-high screen gives 0.3125.
		float scale = (float) height / DisplayUtils.getScreenSize(getContext())[1];
		return BitmapUtil.scale(screenshot, scale, 1, 1);
	}

	/**
	 * Any id without a branch, such as musicView's, falls straight through to dismiss. A return
	 * inside a branch skips the dismiss and keeps the dialog open; a return inside a helper such
	 * as openSelfPublish does not, so the dialog still closes.
	 */
	public void onViewClick(View view) {
		int i = view.getId();
		if (i == R.id.j7j) {
			openMyVideo();
		} else if (i == R.id.j7l) {
			openSelfPublish();
		} else if (i == R.id.j7n) {
			// With no network the method returns here, and the dialog stays open.
			if (!NetworkUtils.isNetworkAvailable(fragment.getContext())) {
				return;
			}
			if (!MusicStoreUtils.checkAccess(getContext())) {
				return;
			}
			//动态社区
			MusicCircleHelper.openNewDynamicPage(null);
			PostingConfManager.getInstance().requestPostingConf();
			reportStatistic("发布图文");
		} else if (i == R.id.j7p) {
			if (!NetworkUtils.isNetworkAvailable(fragment.getContext())) {
				return;
			}

			// A user who is not logged in is sent to the login page, and the dialog stays open.
			if (!UserPrefs.hasValidUser()) {
				NavigationUtils.startLoginFragment(KGCommonApplication.getContext(), "其他");
				return;
			}

			Bundle bundle = new Bundle();
			bundle.putInt("dynamic_entry_dynamic_type", 1);
			FragmentLauncher.startFragment(SelectVideoFragment.class, bundle);
			reportStatistic("发布视频");
		}
		dismiss();
	}

	/**
	 * 跳转到我的视频页面
	 */
	private void openMyVideo() {
		Bundle bundle = new Bundle();
		// The id comes from the current valid user, not from the userId field set through
		// setUserId.
		bundle.putLong("userid", UserPrefs.getValidUserId());
		bundle.putInt("dynamic_entry_dynamic_type", 1);
		fragment.startFragment(MyVideoMainFragment.class, bundle);
	}

	private void openSelfPublish() {
		if (!NetworkUtils.isNetworkAvailable(fragment.getContext())) {
			return;
		}
		NavigationUtils.openYinyurenFragment(fragment);
		reportStatistic("歌曲自助发行");
	}

	private void reportStatistic(String action) {
		// The event carries userId as its first value and the action label as its second; userId
		// is 0 unless setUserId was called.
		StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PUBLISH_CHOOSE_CLICK).setSvar1(String.valueOf(userId)).setSvar2(action));
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	private TranslateAnimation createTranslateAnimation() {
		// The layout starts 50dp below its resting place and overshoots slightly before settling.
		TranslateAnimation trans = new TranslateAnimation(0f, 0f, DisplayUtil.dip2px(getContext(), 50), 0f);
		trans.setInterpolator(new OvershootInterpolator());
		trans.setDuration(animDuration);
		trans.setStartOffset(animStartOffset);
		return trans;
	}

	@Override
	public void addOptionRow(DialogOption paramDialogOption) {
	}

	private void startEntranceAnimation() {
		animation = createTranslateAnimation();
		getLayout().setAnimation(animation);
		animation.start();
	}

	void cancelAnimation() {
		// The null check covers dismiss running before any show has created an animation.
		if (null != animation) {
			animation.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			DataCollector.getInstance().trackView(v);
		} catch (Throwable e) {
		}
		onViewClick(v);
	}

	public void showWithAnimation() {
		// super.show must run first so the layout is attached before the animation is set on it.
		// Calling showWithAnimation directly skips the dialog tracking that show adds.
		super.show();
		startEntranceAnimation();
	}

	@Override
	public void show() {
		showWithAnimation();

		try {
			DataCollector.getInstance().trackDialog(this);
		} catch (Throwable e) {
		}
	}

	@Override
	public void dismiss() {
		// The animation is cancelled first so it does not keep running after the window is gone.
		cancelAnimation();
		super.dismiss();
	}

	@Override
	public void updateSkin() {
		SkinManager2.getInstance();
		// The arrow is tinted with the skin's secondary text colour, so a skin change needs
		// another call here to recolour it.
		arrowDrawable.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT)));
	}
}
