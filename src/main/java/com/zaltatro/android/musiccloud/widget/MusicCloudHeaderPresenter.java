/*
 * Drives the header panel of the music cloud page. It sizes the root from the status bar height
 * plus a dimension, wires the child views, and shows backup status and quota text and bar from
 * MusicCloudManager. A CoverBlurSplitter loads skin-tinted cover bitmaps and calls back onLoading
 * and onLoaded, which put them on the cover image, an outside background view and the fragment's
 * title bar. Three ScrollFadeControllers take the offset from onSlideOffset and give the alphas
 * used on those bitmaps. The constructor registers the presenter on EventBus, so release() must be
 * called to unregister it; clicks are tracked, then routed by view id.
 */
package com.zaltatro.android.musiccloud.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.common.widget.fade.effect.CoverFadeEffect;
import com.zaltatro.android.common.widget.fade.effect.TitleFadeEffect;
import com.zaltatro.android.musiccloud.MusicCloudChangedEvent;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.ui.MusicCloudBackupSettingFragment;
import com.zaltatro.android.musiccloud.ui.batch.CloudUploadHelper;
import com.zaltatro.android.musiccloud.ui.batch.CoverBlurSplitter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinCustomProgressBar;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

public class MusicCloudHeaderPresenter implements View.OnClickListener, CoverBlurSplitter.Callback {

	private View rootView;

	private Context context;

	private ImageView coverImage;

	private TextView titleText;

	private TextView sizeText;

	private View enlargeEntry;

	/**
	 * Root view height in pixels: the a_m dimension plus the status bar height.
	 */
	private int panelHeight;

	private int statusBarHeight;

	/**
	 * Taken from dimension a_o; added to panelHeight by getTotalHeight and given to the cover
	 * loader as its bottom weight.
	 */
	private int extraHeight;

	/**
	 * Equals panelHeight minus statusBarHeight, which is the a_m dimension alone.
	 */
	private int contentWidth;

	private View backgroundView;

	private View leftContainer;

	private View breakSizeInfo;

	private DelegateFragment fragment;

	private View backupEntry;

	private ImageView statusIcon;

	private TextView statusText;

	private SkinCustomProgressBar uploadProgress;

	private View bottomEntry;

	private CoverBlurSplitter coverLoader;

	/**
	 * Fades the cover area as the page scrolls.
	 */
	private ScrollFadeController topSlideHelper = new ScrollFadeController();

	/**
	 * Its alpha is applied to the title bar background set in onLoaded.
	 */
	private ScrollFadeController titleSlideHelper = new ScrollFadeController();

	/**
	 * Its alpha is applied to the bottom bitmap on the background view, only for fading skins with
	 * key 103 enabled.
	 */
	private ScrollFadeController backgroundSlideHelper = new ScrollFadeController();

	/**
	 * Sent as the fo field of every header statistics report; it stays null until setSourcePage is
	 * called.
	 */
	public String sourcePage;

	private View hintView;

	private LinearLayout uploadPanel;

	private ImageView arrowIcon;

	private ImageView dotIndicator;

	public void setSourcePage(String sourcePage) {
		this.sourcePage = sourcePage;
	}

	public MusicCloudHeaderPresenter(View rootView, DelegateFragment fragment) {
		this.rootView = rootView;
		context = rootView.getContext();
		this.fragment = fragment;
		// computeDimensions must run first, because bindViews and initCoverLoader both read
		// panelHeight, statusBarHeight and extraHeight.
		this.computeDimensions();
		this.bindViews();
		this.initCoverLoader();
	}

	private void initCoverLoader() {
		coverLoader = new CoverBlurSplitter(this.context, this);
		// The splitter weights are the panel's pixel heights: top is panelHeight, bottom is
		// extraHeight and middle is the status bar height.
		coverLoader.setTopWeight(panelHeight);
		coverLoader.setBottomWeight(extraHeight);
		coverLoader.setMiddleWeight(statusBarHeight);
		// This first call to applyColors starts the initial cover load.
		applyColors();
	}

	private void applyColors() {
		if (coverLoader == null) {
			return;
		}
		int color1, color2;
		// On custom, dark or gradient skins the cover uses the widget color and the gradient
		// color. Otherwise both colors are the widget color, giving a single-color cover.
		if (SkinUtils.isCustomSkin() || SkinUtils.isDarkSkin() || SkinUtils.isGradientSkin()) {
			color1 = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
			color2 = SkinManager2.getInstance().getColor(SkinColorType.GRADIENT_COLOR);
		} else {
			color1 = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
			color2 = color1;
		}
		coverLoader.loadCover(color1, color2);
	}

	private void bindViews() {
		// The root must already carry layout params, since the computed height is written into
		// them directly.
		ViewGroup.LayoutParams lp = rootView.getLayoutParams();
		lp.height = panelHeight;
		rootView.setLayoutParams(lp);
		coverImage = (ImageView) rootView.findViewById(R.id.i1c);
		titleText = (TextView) rootView.findViewById(R.id.i1s);
		sizeText = (TextView) rootView.findViewById(R.id.i1o);
		enlargeEntry = rootView.findViewById(com.zaltatro.common.R.id.music_cloud_enlarge_entry);
		enlargeEntry.setOnClickListener(this);
		breakSizeInfo = rootView.findViewById(R.id.i1n);
		bottomEntry = rootView.findViewById(R.id.i1t);
		bottomEntry.setOnClickListener(this);

		// These lookups must come before refresh(), which writes to the progress bar and status
		// views they find.
		this.initProgressBar();
		this.initStatusViews();
		this.initSlideHelpers();
		this.refresh();

		// Registration lets onEventMainThread receive MusicCloudChangedEvent; release() undoes it.
		EventBus.getDefault().register(this);
	}

	/**
	 * The background view can arrive after construction. The fade helper is given it here, and
	 * onLoaded draws the bottom bitmap on it.
	 */
	public void setBackgroundView(View backgroundView) {
		this.backgroundView = backgroundView;
		if (backgroundSlideHelper != null) {
			this.backgroundSlideHelper.setBackgroundView(this.backgroundView);
		}
	}

	private void initSlideHelpers() {
		View coverArea = rootView.findViewById(R.id.i1d);
		// All three helpers fade over panelHeight minus statusBarHeight, so with a 60 px status
		// bar and a_m of 200 px, panelHeight is 260 and the fade distance is 200.
		topSlideHelper.setFadeDistance(panelHeight - statusBarHeight);
		topSlideHelper.bindView(coverArea);
		topSlideHelper.addEffect(new CoverFadeEffect());

		titleSlideHelper.setFadeDistance(panelHeight - statusBarHeight);
		titleSlideHelper.addEffect(new TitleFadeEffect());
		// The title helper starts at an offset equal to the title bar height, before any scroll
		// offset arrives.
		titleSlideHelper.setScrollOffset(fragment.getTitleDelegate().getTitleHeight());

		backgroundSlideHelper = new ScrollFadeController();
		backgroundSlideHelper.setFadeDistance(panelHeight - statusBarHeight);
		backgroundSlideHelper.addEffect(new TitleFadeEffect());
	}

	private void initStatusViews() {
		leftContainer = rootView.findViewById(R.id.i1e);
		backupEntry = rootView.findViewById(R.id.i1f);
		uploadPanel = (LinearLayout) rootView.findViewById(R.id.i1i);
		statusIcon = (ImageView) rootView.findViewById(R.id.i1g);
		statusText = (TextView) rootView.findViewById(R.id.i1h);
		hintView = rootView.findViewById(R.id.i1k);
		statusIcon = (ImageView) rootView.findViewById(R.id.i1g);
		arrowIcon = (ImageView) rootView.findViewById(R.id.i1l);
		// The arrow is tinted with color a63, the same color used for the upload panel background
		// and the progress fill.
		ColorFilter colorFilter = SkinManager2.getColorFilter(context.getResources().getColor(R.color.a63));
		arrowIcon.setColorFilter(colorFilter);

		hintView.setOnClickListener(this);
		uploadPanel.setOnClickListener(this);
		backupEntry.setOnClickListener(this);
		leftContainer.setOnClickListener(this);

		// The upload panel gets a rounded 13 dp background in color a63.
		GradientDrawable backgroundDrawable = new GradientDrawable();
		backgroundDrawable.setCornerRadius(DisplayUtil.dpToPx(context, 13.0f));
		backgroundDrawable.setColor(context.getResources().getColor(R.color.a63));
		uploadPanel.setBackground(backgroundDrawable);

		dotIndicator = (ImageView) rootView.findViewById(R.id.i1j);
		updateDotColor();
	}

	private void updateDotColor() {
		int dotColor;
		if (SkinUtils.isCustomSkin() || SkinUtils.isDarkSkin() || SkinUtils.isGradientSkin()) {
			// Fading-style skins use a fixed dot color; other skins follow the widget color.
			// refreshSkin calls this again when the skin changes.
			dotColor = Color.parseColor("#00BCFF");
		} else {
			dotColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
		}
		GradientDrawable dotBitmap = new GradientDrawable();
		dotBitmap.setShape(GradientDrawable.OVAL);
		dotBitmap.setColor(dotColor);
		if (dotIndicator != null) {
			dotIndicator.setBackground(dotBitmap);
		}
	}

	private void initProgressBar() {
		uploadProgress = (SkinCustomProgressBar) rootView.findViewById(R.id.i1m);
		uploadProgress.setCornerRadius(DisplayUtil.dpToPx(context, 3.0f));
		// Progress track is white_30alpha and the fill is a63, with 3 dp corners.
		int backgroundColor = context.getResources().getColor(com.zaltatro.common.R.color.white_30alpha);
		int progressColor = context.getResources().getColor(R.color.a63);
		uploadProgress.setBackgroundProgressColor(backgroundColor);
		uploadProgress.setProgressColor(progressColor);
	}

	private void computeDimensions() {
		statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
		// For example, a_m of 200 px and a status bar of 60 px give a panel of 260 px.
		panelHeight = context.getResources().getDimensionPixelOffset(R.dimen.a_m) + statusBarHeight;
		contentWidth = panelHeight - statusBarHeight;
		extraHeight = context.getResources().getDimensionPixelOffset(R.dimen.a_o);
	}

	public int getTotalHeight() {
		// Full header height including the extra area; for example, 260 + 40 = 300 px.
		return panelHeight + extraHeight;
	}

	public int getHalfHeight() {
		// Half of the a_m dimension, rounded down by integer division: 200 gives 100, and 201 also
		// gives 100.
		return (panelHeight - statusBarHeight) / 2;
	}

	public void refresh() {
		this.updateVisibility();
		this.updateProgress();
	}

	public void updateVisibility() {
		// Status views are shown only when the service is available and the entry is enabled.
		// Otherwise the container is made INVISIBLE, which keeps its layout space.
		if (MusicCloudManager.getInstance().isServiceAvailable()) {
			if (MusicCloudHelper.isEntryEnabled()) {
				showStatus();
				// A blocked setting shows the uploading state; any other case shows the done
				// state.
				if (MusicCloudManager.getInstance().isSettingBlocked()) {
					showUploadingState();
				} else {
					showDoneState();
				}
			} else {
				hideStatus();
			}
		} else {
			hideStatus();
		}
	}

	private void hideStatus() {
		leftContainer.setVisibility(View.INVISIBLE);
	}

	private void showStatus() {
		leftContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Uploading and done states are mirror images: this one hides the upload panel fully (GONE)
	 * and shows the hint view, while the done state does the reverse.
	 */
	private void showUploadingState() {
		uploadPanel.setVisibility(View.GONE);
		statusText.setText(context.getResources().getString(R.string.avv));
		statusIcon.setImageResource(R.drawable.eor);
		hintView.setVisibility(View.VISIBLE);

	}

	private void showDoneState() {
		uploadPanel.setVisibility(View.VISIBLE);
		statusText.setText(context.getResources().getString(R.string.avu));
		statusIcon.setImageResource(R.drawable.eoq);
		hintView.setVisibility(View.GONE);
	}

	public void updateProgress() {
		long total = MusicCloudManager.getInstance().getSelectedStorageSize();
		long free = MusicCloudManager.getInstance().getRemainingQuota();
		// The text shows the remaining quota over the selected storage size, both formatted by
		// MusicCloudHelper.
		String msg = String.format(context.getResources().getString(com.zaltatro.common.R.string.kg_musiccloud_size),
				MusicCloudHelper.formatSize(free) + "/" + MusicCloudHelper.formatSize(total));
		if (breakSizeInfo != null) {
			// Visibility is restored on every update, undoing hideIndicators.
			breakSizeInfo.setVisibility(View.VISIBLE);
		}
		if (sizeText != null) {
			sizeText.setText(msg);
		}
		// The percentage is computed in float and truncated. For example, a remaining quota of 1
		// against a total of 3 gives 33. A total of 0 or less gives 0, so the division never runs.
		int percent = total > 0 ? (int) (100f * free / total) : 0;

		if (uploadProgress != null) {
			uploadProgress.setVisibility(View.VISIBLE);
			uploadProgress.setProgress(percent);
		}
	}

	public int getContentWidth() {
		return contentWidth;
	}

	/**
	 * Expects one of View.VISIBLE, INVISIBLE or GONE.
	 */
	public void setEnlargeEntryVisibility(int visibility) {
		if (enlargeEntry != null) {
			enlargeEntry.setVisibility(visibility);
		}
	}

	/**
	 * A change event refreshes only the status views, not the quota text or bar.
	 */
	public void onEventMainThread(MusicCloudChangedEvent event) {
		if (event != null) {
			updateVisibility();
		}
	}

	@Override
	public void onLoaded(CoverBlurSplitter.CoverBitmaps result) {
		if (BitmapUtils.isValid(result.bottomBitmap)) {
			if (this.backgroundView != null) {
				Drawable drawable = new BitmapDrawable(result.bottomBitmap);
				// The alpha is read once at load time. For example, a helper alpha of 0.5 gives
				// 127 out of 255.
				if (SkinUtils.isFadeEnabled() && PreferenceManager2.getInstance().isKey103Enabled()) {
					// 淡入淡出皮肤，需要根据滑动百分比设置透明度
					int alpha = (int) (255 * backgroundSlideHelper.getAlpha());
					drawable.setAlpha(alpha);
				}
				backgroundView.setBackgroundDrawable(drawable);
			}
		} else {
			if (backgroundView != null) {
				backgroundView.setBackgroundDrawable(null);
			}
		}
		if (BitmapUtils.isValid(result.blurredBitmap)) {
			coverImage.setImageDrawable(new BitmapDrawable(result.blurredBitmap));
		}

		if (BitmapUtils.isValid(result.topBitmap)) {
			Drawable d = new BitmapDrawable(result.topBitmap);
			// 渐变作用于title
			int alpha = (int) (255 * titleSlideHelper.getAlpha());
			d.setAlpha(alpha);
			fragment.getTitleDelegate().setTitleBackground(d);
		}
	}

	@Override
	public void onLoading(CoverBlurSplitter.CoverBitmaps result) {
		if (BitmapUtils.isValid(result.blurredBitmap)) {
			if (coverImage != null) {
				coverImage.setImageDrawable(new BitmapDrawable(result.blurredBitmap));
			}
		}
	}

	private void openBackupSetting() {
		fragment.startFragment(MusicCloudBackupSettingFragment.class, null);
	}

	/**
	 * Builds one EasyTrace event with ft, fo and svar1 and reports it at once.
	 */
	private void reportStat(String ft,String fo,String var1){
		EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.TRACE_KEY);
		easyTraceTask.setFt(ft);
		easyTraceTask.setFo(fo);
		easyTraceTask.setSvar1(var1);
		StatisticsReporter.report(easyTraceTask);
	}

	/**
	 * Called on a skin change to reload the cover with the new colors and recolor the dot.
	 */
	public void refreshSkin() {
		applyColors();
		updateDotColor();
	}

	public void onSlideOffset(int scrollY) {
		// A negative offset is treated as fully scrolled. For example, with a fade distance of
		// 200, a scrollY of -5 sets both helpers to 200.
		if (scrollY >= 0) {
			topSlideHelper.setScrollOffset(scrollY);
			titleSlideHelper.setScrollOffset(scrollY);
		} else {
			topSlideHelper.setScrollOffset(panelHeight - statusBarHeight);
			titleSlideHelper.setScrollOffset(panelHeight - statusBarHeight);
		}
		if (SkinUtils.isFadeEnabled() && PreferenceManager2.getInstance().isKey103Enabled()) {
			// The background helper follows the same offset, only for fading skins with key
			// 103 enabled.
			backgroundSlideHelper.setScrollOffset(scrollY >= 0 ? scrollY : panelHeight - statusBarHeight);
		}
	}

	public void handleClick(View v) {
		int id = v.getId();
		// The four status views all lead to the backup settings page after two reports are made.
		if (id == R.id.i1e || id == R.id.i1f || id == R.id.i1i || id == R.id.i1k) {
			MusicCloudHelper.reportClick("首页常显开关");
			EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.TRACE_KEY);
			easyTraceTask.setFt("云盘头部");
			easyTraceTask.setFo(sourcePage);
			easyTraceTask.setSvar1("进入自动备份设置页");
			StatisticsReporter.report(easyTraceTask);
			fragment.startFragment(MusicCloudBackupSettingFragment.class, null);
		} else if (id == com.zaltatro.common.R.id.music_cloud_enlarge_entry) {
			// 云盘扩容点击打点
			reportStat("云盘头部", sourcePage, "扩容");
			// Checks run in order: with no network a toast is shown; if UserPrefs.isNetworkReady()
			// is false the login fragment opens instead; only when both pass is the upgrade dialog
			// shown.
			if (!DisplayUtils.isNetworkAvailable(context)) {
				fragment.showToast(R.string.c2a);
				return;
			}
			if (!UserPrefs.isNetworkReady()) {
				KGSystemUtil.startLoginFragment(context, false, "云盘头部");
				return;
			}
			CloudUploadHelper.getInstance().showUpgradeDialog(fragment, 1);
		} else if (id == R.id.i1t) {
			// 展示提示点击打点
			reportStat("云盘头部", sourcePage, "提示信息");
			openBackupSetting();
		}
	}

	/**
	 * INVISIBLE keeps the layout space; a later refresh or updateProgress makes these views
	 * visible again.
	 */
	public void hideIndicators() {
		if (breakSizeInfo != null) {
			breakSizeInfo.setVisibility(View.INVISIBLE);
		}
		if (leftContainer != null) {
			leftContainer.setVisibility(View.INVISIBLE);
		}
		if (uploadProgress != null) {
			uploadProgress.setVisibility(View.INVISIBLE);
		}

	}

	public void release() {
		// Must be called once the header is no longer used, or EventBus keeps a reference to this
		// presenter.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View view) {
		try {
			// Any error from DataCollector is swallowed so that the click is still routed.
			DataCollector.getInstance().trackClick(view);
		} catch (Throwable e) {
			// do nothing
		}
		handleClick(view);
	}
}
