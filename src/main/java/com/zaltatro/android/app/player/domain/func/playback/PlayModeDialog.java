/*
 * Shows a dialog with three play-mode items and marks the one stored in PlayModeSetting. On a tap
 * it records a trace, broadcasts a switch-playmode command with the chosen code and closes. The
 * codes are fixed: 1 for the sequence item, 3 for shuffle and 2 for repeat. playMode tracks the
 * selection, and setPlayMode clears the old item's state before marking the new one. Only shuffle
 * and repeat get white text and a tinted icon when selected.
 */
package com.zaltatro.android.app.player.domain.func.playback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

public class PlayModeDialog extends BaseDialog implements View.OnClickListener {
	/**
	 * Code of the currently marked item, 1, 2 or 3; any other value marks nothing.
	 */
	int playMode;
	KGTransTextView sequenceView;
	KGTransTextView shuffleView;
	KGTransTextView repeatView;
	View dismissView;
	ImageView coverImage;
	View backgroundView;
	Context context;

	public PlayModeDialog(Context context) {
		super(context);
		this.context = context;
		setContentView(R.layout.c7f);
		setAnimationStyle(com.zaltatro.common.R.style.PlayerQueueListAnimation);

		// Clears window dimming, so the content behind the dialog stays undimmed while it is open.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Tapping this view only dismisses the dialog and changes no mode.
		dismissView = findViewById(R.id.cqt);
		sequenceView = (KGTransTextView) findViewById(R.id.cs8);
		shuffleView = (KGTransTextView) findViewById(R.id.cs9);
		repeatView = (KGTransTextView) findViewById(R.id.cs_);
		coverImage = (ImageView) findViewById(R.id.cre);
		backgroundView = findViewById(R.id.crf);

		sequenceView.setOnClickListener(this);
		shuffleView.setOnClickListener(this);
		repeatView.setOnClickListener(this);
		dismissView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					DataCollector.getInstance().collectClick(view);
				} catch (Throwable th) {
				}
				dismissClick(view);
			}

			public void dismissClick(View v) {
				dismiss();
			}

		});

		// Items rest at 60% opacity and become fully opaque while pressed.
		setItemAlpha(sequenceView);
		setItemAlpha(shuffleView);
		setItemAlpha(repeatView);
		// This must run after the views are found, since applyMode touches them.
		loadSavedMode();
	}

	private void setItemAlpha(KGTransTextView kgTransTextView) {
		kgTransTextView.setNormalAlpha(0.6f);
		kgTransTextView.setPressedAlpha(1.0f);
	}

	private void loadSavedMode() {
		playMode = PlayModeSetting.getInstance().getPlayMode();
		applyMode(playMode);
	}

	/**
	 * Marks one item as pressed, focusable and selected. Mode 1 gets no white style, which
	 * clearSelectedStyle relies on.
	 */
	private void applyMode(int mode) {
		if (mode == 1) {
			sequenceView.setPressed(true);
			sequenceView.setFocusable(true);
			sequenceView.setSelected(true);
		} else if (mode == 3) {
			shuffleView.setPressed(true);
			shuffleView.setFocusable(true);
			shuffleView.setSelected(true);
			applySelectedStyle(shuffleView);
		} else if (mode == 2) {
			repeatView.setPressed(true);
			repeatView.setFocusable(true);
			repeatView.setSelected(true);
			applySelectedStyle(repeatView);
		}
	}

	public void setPlayMode(int mode) {
		// The old playMode's item is cleared before the field is overwritten. Going from 3 to 2,
		// shuffle loses its state and tint, then playMode becomes 2 and repeat is marked. Swapping
		// the steps would clear the new item instead.
		if (playMode == 1) {
			sequenceView.setPressed(false);
			sequenceView.setFocusable(false);
			sequenceView.setSelected(false);
		} else if (playMode == 3) {
			shuffleView.setPressed(false);
			shuffleView.setFocusable(false);
			shuffleView.setSelected(false);
			clearSelectedStyle(shuffleView);
		} else if (playMode == 2) {
			repeatView.setPressed(false);
			repeatView.setFocusable(false);
			repeatView.setSelected(false);
			clearSelectedStyle(repeatView);
		}
		playMode = mode;
		applyMode(mode);
	}

	@Override
	protected void onDismissed() {

	}

	@Override
	protected void onPrepareShow() {
		// Makes the dismiss area visible each time before the dialog is shown.
		PlayerUtils.showViews(dismissView);
	}

	@Override
	public void onClick(View v) {
		try {
			DataCollector.getInstance().collectClick(v);
		} catch (Throwable th) {
		}
		onItemClick(v);
	}

	@Override
	protected void fillActions(ArrayList<ActionItem> actions) {

	}

	public void onItemClick(View v) {
		// These defaults cover taps from any other view: the label is the c77 string and the
		// broadcast carries -1.
		String mode = getContext().getString(R.string.c77);
		int radioMode = -1;
		switch (v.getId()) {
		case R.id.cs8:
			radioMode = 1;
			mode = getContext().getString(R.string.c77);
			break;
		case R.id.cs9:
			radioMode = 3;
			mode = getContext().getString(R.string.c78);
			break;
		case R.id.cs_:
			radioMode = 2;
			mode = getContext().getString(R.string.c79);
			break;
		default:
			break;
		}
		// The trace records the chosen item's label string, not its code.
		BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceKeys.PLAYER_PLAY_MODE_SWITCH).setSvar1(mode));

		// The dialog does not change its own marks here. It sends the code in the PlayMode extra
		// and closes, and setPlayMode must be called to update the marks.
		Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.switch_playmode");
		intent.putExtra("PlayMode", radioMode);
		BroadcastHelper.sendBroadcast(intent);
		dismiss();

	}

	public void setBackgroundColor(int color) {
		backgroundView.setBackgroundColor(color);
	}

	public void setCover(Bitmap btm) {
		coverImage.setImageBitmap(btm);
	}

	private void applySelectedStyle(KGTransTextView view) {
		view.setTextColor(Color.WHITE);

        // drawables[0] is the left compound drawable, and the item must have one or this throws.
        // mutate keeps the tint from reaching other views that share the same drawable state.
        Drawable[] drawables = view.getCompoundDrawables();
        SkinManager2.getInstance();
        ColorFilter colorFilter = SkinManager2.createColorFilter(Color.WHITE);
        drawables[0].mutate().setColorFilter(colorFilter);
	}

	private void clearSelectedStyle(KGTransTextView view) {
		// The sequence item never gets the white style, so its text colours are the layout default.
		view.setTextColor(sequenceView.getTextColors());
		Drawable[] drawables = view.getCompoundDrawables();
		// Removing the filter restores the untinted icon.
		drawables[0].mutate().setColorFilter(null);
	}

}
