/*
 * Shows a full-screen, fade-animated dialog with a long-audio album's title, book intro and cover
 * over a supplied or blurred background. Binding runs once, from the constructor; each show only
 * scrolls back to the top. setBackgroundBitmap and setCoverBitmap change the fields that later
 * fallbacks read, not what is already drawn. If the supplied cover is unusable, a Glide load of
 * the album cover URL hands its result to applyCover, which blurs it into the background unless a
 * usable background was supplied. The intro's bottom padding and the fade edge are sized in a
 * runnable posted to the background view.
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

import com.zaltatro.android.audiobook.entity.AlbumPlayInfo;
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

public class LongAudioDetailDialog extends CommonDialog implements View.OnClickListener {
	private FadeOverLinearLayout fadeLayout;
	private ImageView coverImage;
	private LastLinePaddingTextView titleText;
	private KGTransImageButton closeButton;
	private View backgroundView;
	private DialogInfoTextView infoText;
	private ScrollView scrollView;
	private int windowWidth;
	private int position = -1;
	/**
	 * Set once adjustLayout has added the extra bottom padding, and never cleared afterwards.
	 */
	private boolean flag = false;
	/**
	 * Bound to the activity's main looper; dismiss clears everything queued on it.
	 */
	private Handler mainHandler;
	private DelegateFragment fragment;
	AlbumPlayInfo detailInfo;
	/**
	 * Set by the constructor and by the setters. applyCover and the default setters read them
	 * again, and each read checks for null or recycled.
	 */
	private Bitmap coverBitmap;
	private Bitmap backgroundBitmap;

	public LongAudioDetailDialog(DelegateFragment fragment, AlbumPlayInfo detailInfo, Bitmap coverBitmap, Bitmap backgroundBitmap) {
		super(fragment.getContext(), com.zaltatro.common.R.style.PopMenuFullScreen);
		mainHandler = new Handler(fragment.getActivity().getMainLooper());
		this.fragment = fragment;
		this.detailInfo = detailInfo;
		this.coverBitmap = coverBitmap;
		this.backgroundBitmap = backgroundBitmap;
		initViews();
		// Color 0 is fully transparent, so the layout's own background view fills the window.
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
		titleText.setMaxLinesRaw(2);
		// bindData runs before scrollView is looked up. adjustLayout and loadCover read scrollView
		// only inside posted runnables, which run afterwards.
		bindData();
		scrollView = findViewById(com.zaltatro.android.remix.R.id.glt);
		// initWindow makes the status bar translucent, so the status bar height is added as top
		// padding to keep content below the bar.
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
		titleText.setText(detailInfo.getAlbumTitle());
		String info ="";
		// The placeholder is chosen by StringUtils.isBlank, but the width by TextUtils.isEmpty
		// (null or zero length). So only a null or empty intro gets WRAP_CONTENT.
		if(StringUtils.isBlank(detailInfo.getBookIntro())){
			info = "暂无专辑简介";
		}else {
			info = detailInfo.getBookIntro();
		}
		ViewGroup.LayoutParams layoutParams = infoText.getLayoutParams();
		layoutParams.width = TextUtils.isEmpty(detailInfo.getBookIntro()) ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
		infoText.setLayoutParams(layoutParams);
		infoText.setAutoText(info);
		if(coverBitmap!=null&&!coverBitmap.isRecycled()){
			coverImage.setImageBitmap(coverBitmap);
		}
		// With a usable supplied background, only the layout pass runs. Otherwise applyCover blurs
		// the supplied cover or falls back to the defaults.
		if(backgroundBitmap!=null&&!backgroundBitmap.isRecycled()){
			BitmapDrawable drawable = new BitmapDrawable(backgroundBitmap);
			backgroundView.setBackgroundDrawable(drawable);
			adjustLayout();

		}else {
			applyCover(coverBitmap);
		}

		// Because bindData runs only from the constructor, a dialog built without a usable cover
		// starts just one load. The fetched bitmap is shown but is not kept in coverBitmap.
		if(!BitmapUtils.isAvailable(coverBitmap)){
			loadCover(detailInfo, false);
		}

	}

	private void adjustLayout() {
		// Posted so that the scroll view and its child are measured first; getHeight returns 0
		// before layout.
		backgroundView.post(new Runnable() {
			public void run() {
				int contentHeight = LongAudioDetailDialog.this.scrollView.getHeight();
				int paddingTop = DisplayUtil.dip2px(LongAudioDetailDialog.this.getContext(), 70.0F);
				// Example: a 1200 px viewport gives a baseline of 100. The first time the intro
				// scrolls, 50 px is added to its bottom padding, and the fade edge is 100 px, or 0
				// when the intro fits.
				int baseline = contentHeight / 12;
				// True only when the scroll view's first child is taller than the viewport.
				boolean needMargin = LongAudioDetailDialog.this.scrollView.getChildAt(0).getHeight() > LongAudioDetailDialog.this.scrollView.getHeight();
				if (needMargin && !LongAudioDetailDialog.this.flag) {
					// Adds to the existing bottom padding only once, so repeated calls do not accumulate.
					LongAudioDetailDialog.this.flag = true;
					LongAudioDetailDialog.this.infoText.setPadding(
							LongAudioDetailDialog.this.infoText.getPaddingLeft(),
							LongAudioDetailDialog.this.infoText.getPaddingTop(),
							LongAudioDetailDialog.this.infoText.getPaddingRight(),
							LongAudioDetailDialog.this.infoText.getPaddingBottom() + baseline / 2);
				}
				LongAudioDetailDialog.this.fadeLayout
						.setContentHeight(contentHeight)
						.setFadeHeight(needMargin ? baseline : 0).apply();
			}

		});
	}

	private void loadCover (final	AlbumPlayInfo detail, final boolean animate) {
		backgroundView.post(new Runnable() {
			public void run() {
				String url =  DisplayUtils.getSizedImageUrl(getContext(), detail.getAlbumCover(), 1, true);
				// Glide.with(fragment) ties the request to the fragment's lifecycle.
				// into(Integer.MIN_VALUE, Integer.MIN_VALUE) asks for the original size, and the
				// result is used only through the listener.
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
								// supplied background.
								applyCover(resource);
								return false;
							}
						}).into(Integer.MIN_VALUE, Integer.MIN_VALUE);
			}
		});
	}

	private void applyCover(Bitmap resource) {
		// A usable bitmap becomes the cover, over the supplied background or, when none is usable,
		// a blur of this bitmap. Otherwise both views fall back to their defaults. adjustLayout
		// follows in both cases.
		if (resource != null && !resource.isRecycled()) {
			coverImage.setImageBitmap(resource);
			Bitmap bitmap = backgroundBitmap;
			if (bitmap == null || bitmap.isRecycled()) {
				// The blur runs synchronously on the calling thread.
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
		// Checked again because the setters may have replaced the bitmap, or it may have been
		// recycled.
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
		// Text and images stay as bound in the constructor or as changed by a finished load.
		super.show();
		scrollView.scrollTo(0, 0);
	}

	public void setBackgroundBitmap(Bitmap bitmap) {
		// Stored only; nothing is redrawn until applyCover or setDefaultBackground runs again.
		backgroundBitmap = bitmap;
	}

	public void setCoverBitmap(Bitmap bitmap) {
		coverBitmap = bitmap;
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
		try {
			// Tracking failures, including Errors, are swallowed so that the click always reaches
			// onViewClicked.
			com.zaltatro.common.datacollect.DataCollector.getInstance().trackViewClick(v);
		} catch (Throwable t) {
		}
		this.onViewClicked(v);
	}

	@Override
	public void show() {
		// Every show goes through showDialog's scroll reset before it is tracked.
		this.showDialog();
		try {
			DataCollector.getInstance().trackDialogShow(this);
		} catch (Throwable t) {
		}
	}
}
