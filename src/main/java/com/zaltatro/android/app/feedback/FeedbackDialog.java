/*
 * Dialog that asks the user for feedback and records the answer as trace events. The constructor
 * turns off closing by an outside touch, looks up five reason checkboxes, sets two background
 * images and routes four clickable views through onClick. Each click is first reported to
 * DataCollector. handleClick then sends the matching trace event, shows a thanks toast for an
 * answer or a submit, and closes the dialog. Submitting encodes the checked boxes as
 * comma-separated 1-based codes looked up in the reasons table.
 */
package com.zaltatro.android.app.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.drawable.BitmapBackgroundDrawable;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.ui.BaseFeeDialog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class FeedbackDialog extends BaseFeeDialog implements View.OnClickListener {
	
	private CheckBox cbNoLocalMusic;
	private CheckBox cbNoSkin;
	private CheckBox cbCannotFindEntry;
	private CheckBox cbHardToUse;
	private CheckBox cbDislikeRecommend;
	
	/**
	 * Order defines the reason codes: the first label is code 1 and the last is code 5; a
	 * checkbox's text must equal one of these exactly to get a non-zero code.
	 */
	private String[] reasons = {"首页没有本地音乐", "没有皮肤", "找不到功能入口", "操作不习惯", "不喜欢首页推荐内容"};
	/**
	 * Filled in initViews in the same order as reasons, so the submit loop walks the boxes in code
	 * order.
	 */
	private CheckBox[] reasonBoxes = new CheckBox[5];

	public FeedbackDialog(Context context) {
		super(context, R.style.ew);
		setCanceledOnTouchOutside(false);
		initViews();
		bindListeners();
	}

	private void initViews() {
		cbNoLocalMusic = (CheckBox) findViewById(R.id.ig9);
		cbNoSkin = (CheckBox) findViewById(R.id.ig_);
		cbCannotFindEntry = (CheckBox) findViewById(R.id.iga);
		cbHardToUse = (CheckBox) findViewById(R.id.igb);
		cbDislikeRecommend = (CheckBox) findViewById(R.id.igc);
		reasonBoxes[0] = cbNoLocalMusic;
		reasonBoxes[1] = cbNoSkin;
		reasonBoxes[2] = cbCannotFindEntry;
		reasonBoxes[3] = cbHardToUse;
		reasonBoxes[4] = cbDislikeRecommend;

		View bottomBgLayout = findViewById(com.zaltatro.common.R.id.kg_dialog_bottom_bg);
		ImageView imgIcon = (ImageView) findViewById(R.id.b65);
		// A drawable that is not a BitmapDrawable makes the cast throw; the error is caught and
		// printed, so the dialog still opens with whatever backgrounds were set before the
		// failure.
		try {
			BitmapDrawable drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.skin_main_bg);
			Bitmap mainBg = null;
			if (drawable != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
				mainBg = drawable.getBitmap();
			}
			bottomBgLayout.setBackgroundDrawable(new BitmapBackgroundDrawable(mainBg));

			drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.err);
			Bitmap bg = null;
			// The icon falls back to the main background bitmap when its own bitmap is missing or
			// recycled.
			if (drawable != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
				bg = drawable.getBitmap();
			} else {
				bg = mainBg;
			}
			imgIcon.setImageDrawable(new BitmapBackgroundDrawable(bg));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void bindListeners() {
		findViewById(R.id.b66).setOnClickListener(this);
		findViewById(R.id.b67).setOnClickListener(this);
		findViewById(R.id.b64).setOnClickListener(this);
		findViewById(R.id.igd).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ay1;
	}

	@Override
	public void onClick(View v) {
        try{
            DataCollector.getInstance().onViewClick(v);
        }catch(Throwable t){}
		handleClick(v);
	}

	public void handleClick(View v) {
		int id = v.getId();
		if (id == R.id.b66) {
			BackgroundServiceUtil.trace(new EasyTraceTask(mContext, EasyTraceEvent.FEEDBACK_DIALOG_FIRST_ANSWER));
			ToastUtils.show(mContext, "感谢您的反馈");
		} else if (id == R.id.b67) {
			BackgroundServiceUtil.trace(new EasyTraceTask(mContext, EasyTraceEvent.FEEDBACK_DIALOG_SECOND_ANSWER));
			ToastUtils.show(mContext, "感谢您的反馈");
		} else if (id == R.id.b64) {
			BackgroundServiceUtil.trace(new EasyTraceTask(mContext, EasyTraceEvent.FEEDBACK_DIALOG_DISMISS));
		} else if (id == R.id.igd) {
			StringBuilder reasonCodesBuilder = new StringBuilder();
			boolean reasonChecked = false;
			// Example: with the second and fourth boxes checked and their labels matching reasons,
			// the builder holds "2,4," and the trailing comma is cut below to give "2,4".
			for (int i = 0; i < reasonBoxes.length; i++) {
				if (reasonBoxes[i].isChecked()) {
					reasonCodesBuilder.append(findReasonIndex(reasonBoxes[i].getText().toString()));
					reasonCodesBuilder.append(",");
					reasonChecked = true;
				}
			}
			// With nothing checked the dialog stays open after the prompt; this is the only click
			// path that returns before dismiss.
			if (!reasonChecked) {
				ToastUtils.show(mContext, "请选择原因");
				return;
			}
			String reasonCodes = reasonCodesBuilder.toString();
			if (reasonCodes.endsWith(",")) {
				reasonCodes = reasonCodes.substring(0, reasonCodes.length() - 1);
			}
			BackgroundServiceUtil.trace(EasyTraceTask.create(mContext, EasyTraceEvent.FEEDBACK_DIALOG_SUBMIT_REASONS, reasonCodes));
			ToastUtils.show(mContext, "感谢您的反馈");
		}
		// Reached for every other id, including ids not matched above, so each of those clicks
		// closes the dialog.
		this.dismiss();
	}
	
	// 1-based position of the reason text, 0 if it is not listed
	private int findReasonIndex(String text) {
		for (int i = 0; i < reasons.length; i++) {
			if (reasons[i].equals(text))
				return i + 1;
		}
		return 0;
	}
}
