/*
 * Builds and shows a skinned confirm dialog from one inflated layout, with an optional title and
 * message, a positive and a negative button, and an optional caller view. showDefaultDialog and
 * showDialogWithCancelable pass a null negative label to showDialog, and showDialog calls
 * buildDialog with no extra view and no highlight, so every entry point ends in buildDialog. Click
 * results go to a DialogClickListener, and the dialog is returned whether or not it could be
 * shown.
 */
package com.zaltatro.android.share.ccvideo.export;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.SystemUtils;

/**
 * Dialog生成辅助类，方便生成自定义风格的Dialog
 *
 */
public class DialogHelper {

	public static Dialog showDialog(Context context, CharSequence title,
			CharSequence msg, CharSequence positiveText,
			CharSequence negativeText, boolean canCancel,
			final DialogClickListener listener) {
		return buildDialog(context, null, title, msg, positiveText, negativeText,
				canCancel, false, listener);
	}

	/**
	 * @param clickListener 按下positive和negative的时候回调；如果不提供该回调，
	 *                      则按下positive的时候隐藏dialog，按下negative的时候隐藏dialog
	 */
	public static Dialog buildDialog(Context context, final View view,
			CharSequence title,
			CharSequence msg, CharSequence positiveText,
			CharSequence negativeText,
			boolean canCancel, boolean msgIsHighLight,
			final DialogClickListener clickListener) {

		final Dialog dialog = new Dialog(context, R.style.Fanxing_Custom_Dialog);

		View v = LayoutInflater.from(context)
				.inflate(R.layout.dk_dialog_layout, null);

		SkinManager2.updateSkin(v);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.fx_dialog_show_fade);
		Window p = dialog.getWindow();

		p.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = p.getAttributes();


		// Width is 80% of the first value from SystemUtils.getScreenSize, truncated: 1080 gives
		// 864. Height follows the content.
		lp.width = (int) (SystemUtils.getScreenSize(context)[0] * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		p.setAttributes(lp);

		dialog.setContentView(v);
		// canCancel governs both the back key and touches outside the window.
		dialog.setCancelable(canCancel);
		dialog.setCanceledOnTouchOutside(canCancel);

		// These lookups work only after setContentView, and only if the layout uses these platform
		// ids; button3 serves as the negative button.
		TextView titleView = (TextView) dialog.findViewById(android.R.id.title);
		TextView msgView = (TextView) dialog.findViewById(android.R.id.message);
		Button positiveBtn = (Button) dialog.findViewById(android.R.id.button1);
		Button negativeBtn = (Button) dialog.findViewById(android.R.id.button3);

		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		if (TextUtils.isEmpty(msg)) {
			msgView.setVisibility(View.GONE);
		} else {
			msgView.setText(msg);
		}
		// msgIsHighLight recolours only the positive button text, using the skin headline colour;
		// the message view is left as it is.
		if (msgIsHighLight) {
			positiveBtn.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
		}
		positiveBtn.setText(positiveText);
		// With a listener, a positive click leaves closing to the listener; without one, the
		// dialog is cancelled.
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			public void handleClick(View v) {
				if (clickListener != null) {
					clickListener.onPositiveClick(dialog);
				} else {
					dialog.cancel();
				}

			}

			@Override
			public void onClick(View v) {
				// Any failure in click tracking is discarded so that the click is still handled.
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {
				}
				handleClick(v);
			}
		});
		negativeBtn.setText(negativeText);
		negativeBtn.setOnClickListener(new View.OnClickListener() {

			public void handleClick(View v) {
				// The negative button cancels first and then notifies the listener, so the
				// listener receives an already cancelled dialog.
				dialog.cancel();
				if (clickListener != null) {
					clickListener.onNegativeClick(dialog);
				}
			}

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {
				}
				handleClick(v);
			}
		});

		// With both labels empty the whole button bar is hidden; with only the negative label
		// empty, just its button and the divider are hidden.
		if (TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText)) {
			dialog.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(negativeText)) {
			dialog.findViewById(R.id.button_divider).setVisibility(View.GONE);
			negativeBtn.setVisibility(View.GONE);
		}

		if (view != null) {
			FrameLayout fl = (FrameLayout) dialog.findViewById(R.id.dialog_content);

			fl.addView(view, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}

		// The dialog is shown only for an Activity context that is not finishing, and exceptions
		// from show are swallowed; in every other case the caller gets the dialog unshown.
		if (context instanceof Activity
				&& !((Activity) context).isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}

		return dialog;
	}

	public static Dialog showDefaultDialog(Context context, CharSequence title,
                                           CharSequence msg, CharSequence positiveText,
                                           DialogClickListener listener) {
		return showDialogWithCancelable(context, title, msg, positiveText, true,
				listener);
	}

	public static Dialog showDialogWithCancelable(Context context,
			CharSequence title, CharSequence msg, CharSequence positiveText,
			boolean canCancelOnKneyEvents, DialogClickListener listener) {

		return showDialog(context, title, msg, positiveText, null, canCancelOnKneyEvents, listener);
	}

	public interface DialogClickListener {
		void onPositiveClick(DialogInterface dialog);
		void onNegativeClick(DialogInterface dialog);
	}

}
