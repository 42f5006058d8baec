/*
 * Builds and shows dialogs: a two-button frame that wraps a caller-supplied content view, a
 * centered-text dialog built on that frame, and a mobile-data warning whose buttons report numeric
 * codes. The frame builders show zero, one or two buttons depending on which labels are non-empty,
 * set the window to 80% of screen width, and return the shown Dialog, or null if anything throws.
 * The data warning is gated by two preferences; when either gate turns it off, the listener gets
 * code -1 with a null dialog straight away and no UI appears. showTrafficDialogWithFinish maps
 * those codes to continue playing, open a data plan, or close and finish the host screen. Every
 * button click first passes through the click collector, and any failure there is ignored.
 */
package com.zaltatro.fanxing.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SystemUtils;

/**
 * 弹窗UI构建工具
 */
public class DialogUtils {

	/**
	 * When this listener is given, neither button dismisses the dialog itself, so the
	 * implementation must call dismiss.
	 */
	public static interface DialogClickListener {
		void onOKClick(Dialog dialog);

		void onCancelClick(Dialog dialog);
	}

	/**
	 * Lets one object take both button clicks and the show event; only showNoSkinDialog registers
	 * the show part.
	 */
	public static interface DialogShowClickListener extends DialogInterface.OnShowListener, DialogClickListener {
	}

	/**
	 * 弹出带自定义样式的框
	 */
	public static Dialog showCustomDialog(final Context context, View v, String okText, String cancelText,
			final DialogClickListener listener) {
		try {
			final Dialog dialog = new Dialog(context, R.style.fx_custom_dialog_style);
			View dialogLayoutView = LayoutInflater.from(context).inflate(R.layout.fx_custom_dialog_layout, null, false);
			// The current skin is applied to the freshly inflated tree before the content view is
			// added.
			SkinManager2.updateSkin(dialogLayoutView);
			LinearLayout contentView = (LinearLayout) dialogLayoutView.findViewById(R.id.fx_custom_dialog_content);
			// The container is emptied so only the caller's view remains; a view that already has
			// a parent makes addView throw, and the method then returns null.
			contentView.removeAllViews();
			contentView.addView(v);
			Button leftBtn = (Button) dialogLayoutView.findViewById(R.id.fx_custom_dialog_left_btn);
			Button rightBtn = (Button) dialogLayoutView.findViewById(R.id.fx_custom_dialog_right_btn);

			if (!TextUtils.isEmpty(cancelText)) {
				leftBtn.setVisibility(View.VISIBLE);
				leftBtn.setText(cancelText);
				leftBtn.setContentDescription(cancelText);
			} else {
				leftBtn.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(okText)) {
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setText(okText);
				rightBtn.setContentDescription(okText);
			} else {
				rightBtn.setVisibility(View.GONE);
			}

			// With only the OK label set, the divider is hidden and the right button gets the
			// single-row background; with only the cancel label the layout is left unchanged.
			if (!TextUtils.isEmpty(okText) && TextUtils.isEmpty(cancelText)) {// 只能单个按钮时，按钮的颜色变成一样的
				dialogLayoutView.findViewById(R.id.vertical_div).setVisibility(View.GONE);
				rightBtn.setBackgroundResource(R.drawable.dialog_optionrow_bg);
			}
			// Without a listener, both buttons only dismiss.
			if (listener != null) {
				leftBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Analytics runs first and any Throwable it raises is swallowed, so
							// the click always reaches the callback.
							com.zaltatro.common.datacollect.DataCollector.getClickCollector().collect(v);
						} catch (Throwable e) {
						}
						listener.onCancelClick(dialog);
					}
				});
				rightBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							com.zaltatro.common.datacollect.DataCollector.getClickCollector().collect(v);
						} catch (Throwable e) {
						}
						listener.onOKClick(dialog);
					}
				});
			} else {
				leftBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							com.zaltatro.common.datacollect.DataCollector.getClickCollector().collect(v);
						} catch (Throwable e) {
						}
						dialog.dismiss();
					}
				});
				rightBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							com.zaltatro.common.datacollect.DataCollector.getClickCollector().collect(v);
						} catch (Throwable e) {
						}
						dialog.dismiss();
					}
				});
			}

			dialog.setContentView(dialogLayoutView);
			dialog.setCanceledOnTouchOutside(true);

			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// The width is 80% of the first value from getScreenSize, truncated by the cast, e.g.
			// 1080 gives 864.
			params.width = (int) (0.8 * com.zaltatro.common.utils.SystemUtils.getScreenSize(context)[0]);
			dialog.getWindow().setAttributes(params);
			dialog.show();
			return dialog;
		} catch (Exception e) {
			// Any exception while building or showing is logged and returned as null, so callers
			// must check for null.
			DebugLog.printException(e);
			return null;
		}
	}

	/**
	 * 弹出带自定义样式的框（不换肤）
	 */
	public static Dialog showNoSkinDialog(final Context context, View v, String okText, String cancelText,
			final DialogClickListener listener) {
		try {
			final Dialog dialog = new Dialog(context, R.style.fx_custom_dialog_style);
			// Works like showCustomDialog but uses the no-skin layout, skips the skin update and
			// sets no content descriptions on the buttons.
			View dialogLayoutView = LayoutInflater.from(context).inflate(R.layout.fx_custom_no_skin_dialog_layout, null, false);
			LinearLayout contentView = (LinearLayout) dialogLayoutView.findViewById(R.id.fx_custom_dialog_content);
			contentView.removeAllViews();
			contentView.addView(v);
			Button leftBtn = (Button) dialogLayoutView.findViewById(R.id.fx_custom_dialog_left_btn);
			Button rightBtn = (Button) dialogLayoutView.findViewById(R.id.fx_custom_dialog_right_btn);
			if (!TextUtils.isEmpty(cancelText)) {
				leftBtn.setVisibility(View.VISIBLE);
				leftBtn.setText(cancelText);
			} else {
				leftBtn.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(okText)) {
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setText(okText);
			} else {
				rightBtn.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(okText) && TextUtils.isEmpty(cancelText)) {// 只能单个按钮时，按钮的颜色变成一样的
				dialogLayoutView.findViewById(R.id.vertical_div).setVisibility(View.GONE);
				rightBtn.setBackgroundResource(R.drawable.dialog_optionrow_bg);
			}
			if (listener != null) {
				leftBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							com.zaltatro.common.datacollect.DataCollector.getClickCollector().collect(v);
						} catch (Throwable e) {
						}
						listener.onCancelClick(dialog);
					}
				});
				rightBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							com.zaltatro.common.datacollect.DataCollector.getClickCollector().collect(v);
						} catch (Throwable e) {
						}
						listener.onOKClick(dialog);
					}
				});
			} else {
				leftBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							com.zaltatro.common.datacollect.DataCollector.getClickCollector().collect(v);
						} catch (Throwable e) {
						}
						dialog.dismiss();
					}
				});
				rightBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							com.zaltatro.common.datacollect.DataCollector.getClickCollector().collect(v);
						} catch (Throwable e) {
						}
						dialog.dismiss();
					}
				});
			}
			dialog.setContentView(dialogLayoutView);
			dialog.setCanceledOnTouchOutside(true);
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = (int) (0.8 * com.zaltatro.common.utils.SystemUtils.getScreenSize(context)[0]);
			dialog.getWindow().setAttributes(params);
			// Registered before show() so the show callback fires for this display.
			if (listener instanceof DialogInterface.OnShowListener) {
				dialog.setOnShowListener((DialogInterface.OnShowListener) listener);
			}
			dialog.show();
			return dialog;
		} catch (Exception e) {
			DebugLog.printException(e);
			return null;
		}
	}

	public static Dialog showTextDialog(Context context, String msg, String okText, String cancelText, DialogClickListener listener) {
		// A null context returns null before anything is inflated.
		if (context == null)
			return null;

		View v = LayoutInflater.from(context).inflate(R.layout.fx_custom_dialog_text_content, null);

		TextView text = (TextView) v.findViewById(R.id.fx_custom_dialog_text);

		text.setGravity(Gravity.CENTER);

		text.setText(msg);
		// Buttons and listener behave exactly as in showCustomDialog.
		return showCustomDialog(context, v, okText, cancelText, listener);
	}

	/**
	 * 消耗流量确认提示框（针对非WIFI且开启非WIFI流量播放开关的确认对话框）
	 * 
	 * @param showKFlowBtn 是否显示开通免流按钮
	 * @param dismissCallback 点击继续播放后的回调
	 */
	public static Dialog showTrafficDialog(Context context, boolean showKFlowBtn, final DismissCallback dismissCallback) {
		// Passes canFinish as true, so the close button also finishes the host screen.
		return showTrafficDialogWithFinish(context, showKFlowBtn, true, dismissCallback);
	}

	public static interface DismissCallback {
		void onAccept();
	}

	public static Dialog showTrafficDialogWithFinish(final Context context, boolean showKFlowBtn, final boolean canFinish,
			final DismissCallback dismissCallback) {
		return showNetworkDialog(context, showKFlowBtn, new DialogButtonListener() {

			@Override
			public void onButtonClick(Dialog dialog, int which) {
				// A null dialog means none was shown; only code -1 counts as permission to play,
				// and the callback then runs inside this same call.
				if (dialog == null) {
					if (which == -1) {// 直接播放
						dismissCallback.onAccept();
					}
					return;
				}
				// Continue dismisses and then calls back; code 1 leaves the dialog open while the
				// data-plan screen starts.
				if (which == 0) {// 继续播放
					dialog.dismiss();
					dismissCallback.onAccept();
				} else if (which == 1) {// 开通流量
					HookLauncher.startMonthlyTrafficActivity(context);
				} else if (which == 2) {// 关闭
					dialog.dismiss();
					if (canFinish) {
						// When the context's class name equals this fixed activity name, the top
						// framework fragment is finished instead of the activity; other Activity
						// contexts finish themselves, and other contexts are only dismissed.
						if (TextUtils.equals("com.zaltatro.android.app.MediaActivity", context.getClass().getName())) {
							AbsFrameworkFragment topFragment = com.zaltatro.common.base.FragmentLauncher.getTopFragment();
							if (topFragment != null)
								topFragment.finish();
						} else if (context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				} else {
					// Any other code only dismisses.
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 针对非WIFI且开启非WIFI提示开关时的确认对话框
	 * 
	 * @param showKFlowBtn 是否显示开通免流按钮
	 * @param listener 按钮点击回调
	 */
	private static Dialog showNetworkDialog(Context context, boolean showKFlowBtn, final DialogButtonListener listener) {

		boolean tipOnNoneWifi = com.zaltatro.common.prefs.PreferenceManager2.getInstance().isTipOnNonWifi();

		// A null context or the tip switch being off skips the dialog and reports -1 at once, so
		// playback goes on with no prompt.
		if (context == null || !tipOnNoneWifi) {
			listener.onButtonClick(null, -1);
			return null;
		}

		// The second gate is the notice flag that the checkbox below can switch off.
		if (!AudioEffectPreferences.getInstance().isMobileTrafficNotice()) {
			listener.onButtonClick(null, -1);
			return null;
		}

		final Dialog dialog = new Dialog(context, R.style.fx_custom_dialog_style);
		View dialogLayoutView = LayoutInflater.from(context).inflate(R.layout.fx_king_card_network_dialog_content, null, false);
		dialog.setContentView(dialogLayoutView);

		// Neither back nor outside touches close it, so one of the buttons has to be used.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		TextView tvTitle = (TextView) dialogLayoutView.findViewById(R.id.fx_network_dialog_title);
		TextView tvContent = (TextView) dialogLayoutView.findViewById(R.id.fx_network_dialog_content);
		TextView tvButton1 = (TextView) dialogLayoutView.findViewById(R.id.fx_network_dialog_button1);
		CheckBox cbNotip = (CheckBox) dialogLayoutView.findViewById(R.id.fx_flow_dialog_checkbox);
		View sepLine2 = dialogLayoutView.findViewById(R.id.fx_flow_dialog_line_2);
		TextView tvButton3 = (TextView) dialogLayoutView.findViewById(R.id.fx_network_dialog_button3);
		View ivClose = dialogLayoutView.findViewById(R.id.fx_network_dialog_close);

		tvTitle.setText("消耗流量提醒");
		tvContent.setText("当前非Wi-Fi环境，继续播放会被运营商收取流量费用");
		tvButton1.setText("继续播放");
		// The data-plan button and its separator show only when showKFlowBtn is true; its text is
		// set either way.
		if (!showKFlowBtn) {
			sepLine2.setVisibility(View.GONE);
			tvButton3.setVisibility(View.GONE);
		} else {
			sepLine2.setVisibility(View.VISIBLE);
			tvButton3.setVisibility(View.VISIBLE);
		}
		tvButton3.setText("开通免流量");
		cbNotip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					com.zaltatro.common.datacollect.DataCollector.getCheckedChangeCollector().collect(buttonView, isChecked);
				} catch (Throwable e) {
				}
				// The stored value is the inverse: checking the box sets the notice flag to false,
				// so the next call stops at the gate above with code -1 and shows nothing;
				// unchecking sets it back.
				AudioEffectPreferences.getInstance().setMobileTrafficNotice(!isChecked);
			}
		});
		// With a null listener, the two text buttons get no click handling.
		if (listener != null) {
			tvButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						com.zaltatro.common.datacollect.DataCollector.getClickCollector().collect(v);
					} catch (Throwable e) {
					}
					// The traffic-tip preference is cleared before code 0 is reported.
					PreferenceManager2.getInstance().setNeedTrafficTip(false);
					listener.onButtonClick(dialog, 0);
				}
			});
			tvButton3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						com.zaltatro.common.datacollect.DataCollector.getClickCollector().collect(v);
					} catch (Throwable e) {
					}
					listener.onButtonClick(dialog, 1);
				}
			});
		}
		// The close view is optional in the layout; when present, it reports code 2 through the
		// same listener.
		if (ivClose != null) {
			ivClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						com.zaltatro.common.datacollect.DataCollector.getClickCollector().collect(v);
					} catch (Throwable e) {
					}
					listener.onButtonClick(dialog, 2);
				}
			});
		}
		// Here the window and its attributes are null-checked before the same 80% width is
		// applied.
		if (dialog.getWindow() != null) {
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			if (lp != null) {
				lp.width = (int) (0.8 * SystemUtils.getScreenSize(context)[0]);
				dialog.getWindow().setAttributes(lp);
			}
		}
		dialog.show();
		return dialog;
	}

	/**
	 * 弹框按钮操作接口
	 * 
	 */
	public static interface DialogButtonListener {

		/**
		 * 按钮点击事件
		 * 
		 * @param which -1：默认（直接播放） 0：播放 1：开通免流 2：关闭
		 */
		void onButtonClick(Dialog dialog, int which);
	}

}
