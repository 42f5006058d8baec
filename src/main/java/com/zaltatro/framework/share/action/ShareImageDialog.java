/*
 * Shows the saved share picture in a full-screen dialog. The window is stretched to match its
 * parent with no decor padding, a dimmed FrameLayout fills it, and Glide loads the image from
 * CommentShareHelper.getSharePicPath() into a centered ImageView. Tapping the image calls
 * dismiss(), which reports to DataCollector before closing through dismissDirectly.
 */
package com.zaltatro.framework.share.action;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.comment.data.CommentShareHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtils;

public class ShareImageDialog extends BaseDialog {

	private FrameLayout rootLayout;

	public ShareImageDialog(Context context) {
		super(context, R.style.ay);
		// The window is configured before setContentView, so the full-size attributes are set
		// before any content is added.
		configureWindow(context);
		rootLayout = new FrameLayout(getContext());
		setContentView(rootLayout);
		setupContent();
	}

	protected void configureWindow(Context context) {
		Window w = getWindow();
		w.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);
		w.setGravity(Gravity.CENTER);
	}

	private void setupContent() {
		// Black with the 0.66 alpha factor fills the whole window behind the picture.
		rootLayout.setBackgroundColor(SkinColorUtils.withAlpha(Color.BLACK, 0.66f));
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Fixed 290 dp width; the height wraps the loaded picture.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtils.dipToPx(290.0f), FrameLayout.LayoutParams.WRAP_CONTENT);
		ImageView imageView = new ImageView(getContext());
		rootLayout.addView(imageView);
		params.gravity = Gravity.CENTER;
		imageView.setLayoutParams(params);

		Glide.with(getContext())
				.load(CommentShareHelper.getSharePicPath())
				.into(imageView);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A tracking failure is swallowed so the click still closes the dialog.
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable thr) {

				}
				dismissDialog(v);
			}

			public void dismissDialog(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Closes without the tracking call that dismiss() adds.
	 */
	public void dismissDirectly() {
		super.dismiss();
	}

	@Override
	public void dismiss() {
		try {
			// Throwable is caught so tracking can never stop the dialog from closing.
			DataCollector.getInstance().trackDismiss(this);
		} catch (Throwable thr) {

		}
		dismissDirectly();
	}
}
