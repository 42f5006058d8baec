/*
 * Shows a full-screen, fade-animated dialog with an AI-read item's cover, title and intro over a
 * supplied or blurred background. The constructor sets up the window and views and binds data
 * once, and every show binds again after scrolling back to the top. Cover and background come
 * first from the bitmaps passed in. If the cover is not usable, a Glide load from the item's image
 * URL hands its result to applyCover, which blurs it into the background unless a usable
 * background was supplied. The intro's bottom padding and the fade edge are sized in runnables
 * posted to the background view, after the views are measured.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zaltatro.android.aiRead.detailpage.AIRadioDetail;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.dialog.CommonDialog;
import com.zaltatro.android.netmusic.bills.singer.view.FadeOverLinearLayout;
import com.zaltatro.android.netmusic.bills.special.superior.action.CoverBitmapUtil;
import com.zaltatro.android.netmusic.bills.special.superior.widget.DialogInfoTextView;
import com.zaltatro.android.netmusic.bills.special.superior.widget.LastLinePaddingTextView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGTransImageButton;

public class AiReadDetailDialog extends CommonDialog implements View.OnClickListener {
	private FadeOverLinearLayout fadeLayout;
	private ImageView coverImage;
	private LastLinePaddingTextView titleText;
	private KGTransImageButton closeButton;
	private View backgroundView;
	private DialogInfoTextView infoText;
	private ScrollView scrollView;
	private int windowWidth;
	private int position = -1;
	private boolean flag = false;
	/**
	 * Bound to the activity's main looper; dismiss clears everything queued on it.
	 */
	private Handler mainHandler;
	private DelegateFragment fragment;
	AIRadioDetail detailInfo;
	/**
	 * Both bitmaps come from the caller and may be null or recycled, so every use checks them
	 * before drawing.
	 */
	private Bitmap coverBitmap;
	private Bitmap backgroundBitmap;
	/**
	 * Read in initViews before bindData can change the intro's padding, so it holds the value from
	 * the layout.
	 */
	private int infoBasePaddingBottom;

	public AiReadDetailDialog(DelegateFragment fragment, AIRadioDetail detailInfo, Bitmap coverBitmap, Bitmap backgroundBitmap) {
		super(fragment.getContext(), com.zaltatro.common.R.style.PopMenuFullScreen);
		mainHandler = new Handler(fragment.getActivity().getMainLooper());
		this.fragment = fragment;
		this.detailInfo = detailInfo;
		this.coverBitmap = coverBitmap;
		this.backgroundBitmap = backgroundBitmap;
		initViews();
		// Color 0 is fully transparent, so the layout's own background view fills the window
		// rather than the theme's background.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	private void initViews() {
		// The content view must be set first so that the findViewById calls below find these
		// views.
		setContentView(com.zaltatro.android.remix.R.layout.a4l);
		initWindow();
		fadeLayout = findViewById(com.zaltatro.android.remix.R.id.gls);
		coverImage = findViewById(com.zaltatro.android.remix.R.id.glv);
		titleText = findViewById(com.zaltatro.android.remix.R.id.glw);
		closeButton = findViewById(com.zaltatro.android.remix.R.id.glr);
		backgroundView = findViewById(com.zaltatro.android.remix.R.id.glp);
		infoText = findViewById(com.zaltatro.android.remix.R.id.glx);
		infoBasePaddingBottom = infoText.getPaddingBottom();
		titleText.setMaxLinesRaw(2);
		// bindData runs before scrollView is looked up. This works only because bindData reads
		// scrollView inside runnables posted to backgroundView, and those run afterwards.
		bindData();
		scrollView = findViewById(com.zaltatro.android.remix.R.id.glt);
		// initWindow makes the status bar translucent, so padding the background view by the
		// status bar height keeps its content below the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//如果Build的版本大于等于4.4
			int statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());   //获取statusBar的高度
			backgroundView.setPadding(0,statusBarHeight,0,0);
		}
		closeButton.setOnClickListener(this);
	}

	private void initWindow() {
		// Index 0 of getScreenSize is used as the width, so the dialog spans the screen.
		windowWidth = DisplayUtils.getScreenSize(getContext())[0];
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = windowWidth;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
		window.setWindowAnimations(com.zaltatro.common.R.style.fx_dialog_show_fade);
	}

	private void bindData() {
		titleText.setText(detailInfo.getTitle());
		String info ="";
		// Text and width use different checks. StringUtils.isBlank chooses the placeholder text,
		// while TextUtils.isEmpty (null or zero length) chooses WRAP_CONTENT. So only a null or
		// empty intro makes the text only as wide as the placeholder.
		if(StringUtils.isBlank(detailInfo.getIntro())){
			info = "暂无专辑简介";
		}else {
			info = detailInfo.getIntro();
		}
		ViewGroup.LayoutParams layoutParams = infoText.getLayoutParams();
		layoutParams.width = TextUtils.isEmpty(detailInfo.getIntro()) ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
		infoText.setLayoutParams(layoutParams);
		infoText.setAutoText(info);
		// If the supplied cover is unusable, the image view keeps what it already had until
		// applyCover or a finished load sets it.
		if(coverBitmap!=null&&!coverBitmap.isRecycled()){
			coverImage.setImageBitmap(coverBitmap);
		}
		// With a usable supplied background, only the layout pass is needed. Otherwise applyCover
		// derives the background from the supplied cover or falls back to the defaults.
		if(backgroundBitmap!=null&&!backgroundBitmap.isRecycled()){
			BitmapDrawable drawable = new BitmapDrawable(backgroundBitmap);
			backgroundView.setBackgroundDrawable(drawable);
			adjustLayout();

		}else {
			applyCover(coverBitmap);
		}

		// Every bind with an unusable supplied cover starts a new load. The fetched bitmap is
		// shown but is not stored in coverBitmap.
		if(!BitmapUtils.isAvailable(coverBitmap)){
			loadCover(detailInfo, false);
		}

	}

	private void adjustLayout() {
		// Posted so that the scroll view and its child have been measured first; getHeight returns
		// 0 before layout.
		backgroundView.post(new Runnable() {
			public void run() {
				int contentHeight = AiReadDetailDialog.this.scrollView.getHeight();
				int paddingTop = DisplayUtil.dip2px(AiReadDetailDialog.this.getContext(), 70.0F);
				// Example: an 1800 px viewport gives a baseline of 150, so intro content that
				// scrolls gets 75 px added to its base bottom padding and a 150 px fade edge.
				// Content that fits gets a fade height of 0.
				int baseline = contentHeight / 12;
				// True only when the scroll view's first child is taller than the viewport, that
				// is, when the intro actually scrolls.
				boolean needMargin = AiReadDetailDialog.this.scrollView.getChildAt(0).getHeight() > AiReadDetailDialog.this.scrollView.getHeight();
				if (needMargin) {
					// Adds to the layout's original padding, so repeated runs of adjustLayout keep it stable.
					AiReadDetailDialog.this.infoText.setPadding(
							AiReadDetailDialog.this.infoText.getPaddingLeft(),
							AiReadDetailDialog.this.infoText.getPaddingTop(),
							AiReadDetailDialog.this.infoText.getPaddingRight(),
							AiReadDetailDialog.this.infoBasePaddingBottom + baseline / 2);
				}
				AiReadDetailDialog.this.fadeLayout
						.setContentHeight(contentHeight)
						.setFadeHeight(needMargin ? baseline : 0).apply();
			}

		});
	}

	private void loadCover (final	AIRadioDetail detail, final boolean animate) {
		backgroundView.post(new Runnable() {
			public void run() {
				String url =  DisplayUtils.getSizedImageUrl(getContext(), detail.getImageUrl(), 1, true);
				// Glide.with(fragment) ties the request to the fragment's lifecycle.
				// into(Integer.MIN_VALUE, Integer.MIN_VALUE) asks for the bitmap at its original
				// size, and the result is used only through the listener.
				com.bumptech.glide.Glide.with(fragment).load(url)
						.asBitmap()
						.listener(new com.bumptech.glide.request.RequestListener<String, Bitmap>() {
							@Override
							public boolean onException(Exception e, String s, com.bumptech.glide.request.target.Target<Bitmap> imageTarget, boolean b) {
								DebugLog.logException(e);
								// Returning false leaves failure handling to Glide; the views keep
								// what bindData set.
								return false;
							}

							@Override
							public boolean onResourceReady(Bitmap resource, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean fromMemoryCache, boolean isFirstResource) {
								// The fetched bitmap goes through applyCover, which keeps a usable
								// supplied background and blurs this bitmap only when none was
								// given.
								applyCover(resource);
								return false;
							}
						}).into(Integer.MIN_VALUE, Integer.MIN_VALUE);
			}
		});
	}

	/**
	 * With no supplied background, the background is blurred from this cover. A null or recycled
	 * input falls back to the defaults. adjustLayout runs on both paths.
	 */
	private void applyCover(Bitmap resource) {
		if (resource != null && !resource.isRecycled()) {
			coverImage.setImageBitmap(resource);
			Bitmap bitmap = backgroundBitmap;
			if (bitmap == null || bitmap.isRecycled()) {
				// The blur runs synchronously on the calling thread, and again on every call that
				// has no usable supplied background.
				bitmap = CoverBitmapUtil.blurBitmap(resource);
			}
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			backgroundView.setBackgroundDrawable(drawable);
		} else {
			setDefaultCover();
			setDefaultBackground();
		}
		adjustLayout();
	}

	private void setDefaultCover() {
		// The supplied cover is checked again here because it may have been recycled since
		// construction.
		if (BitmapUtils.isAvailable(coverBitmap)) {
			coverImage.setImageBitmap(coverBitmap);
		} else {
			coverImage.setImageResource(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon);
		}
	}

	private void setDefaultBackground() {
		if (BitmapUtils.isAvailable(backgroundBitmap)) {
			backgroundView.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		} else {
			backgroundView.setBackgroundResource(com.zaltatro.common.R.drawable.special_playlist_head_bg);
		}
	}


	public void showDialog() {
		// Order matters: the window is shown first, then the scroll resets to the top, then
		// bindData refreshes the text, the images and the posted layout pass.
		super.show();
		scrollView.scrollTo(0, 0);
		bindData();
	}

	public void onViewClicked(View view) {
		// Only the close button has this dialog as its click listener, so any other id is ignored.
		if (view.getId() == com.zaltatro.android.remix.R.id.glr) {
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// A null token removes every pending callback and message on the handler.
		mainHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		// Tracking failures, including Errors, are swallowed so that the click always reaches
		// onViewClicked.
		try {
			com.zaltatro.common.datacollect.DataCollector.getInstance().trackViewClick(v);
		} catch (Throwable t) {
		}
		this.onViewClicked(v);
	}

	@Override
	public void show() {
		// Every show, including a plain show() from a caller, goes through showDialog's scroll
		// reset and rebind before the show is tracked.
		this.showDialog();
		try {
			DataCollector.getInstance().trackDialogShow(this);
		} catch (Throwable t) {
		}
	}
}
