/*
 * Small popup that lets the user switch earback on or off and set its volume, forwarding both
 * changes to EarbackManager. The seek bar starts from VolumeController's record volume and saves a
 * new value only when a user drag ends. The switch enables the volume row or dims it. refreshState
 * re-reads the enabled setting from the manager and resets seekChanged.
 */
package com.zaltatro.segue.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.framework.service.ktv.VolumeController;
import com.zaltatro.ktv.android.common.widget.KtvSwitchView;
import com.zaltatro.segue.lead.EarbackManager;

public class EarbackPopup extends PopupWindow implements SeekBar.OnSeekBarChangeListener, KtvSwitchView.OnCheckChangeListener {
	/**
	 * Inflated by createContentView; a subclass supplying another layout must keep the view ids
	 * that initViews looks up.
	 */
	protected View rootView;
    private View earbackLayout;
    private KGSeekBar volumeSeekBar;
    private KtvSwitchView switchView;
    private EarbackManager settings;
    /**
     * Set by any user-driven seek-bar change and cleared only by refreshState, so callers can tell
     * whether the volume was dragged since the last refresh.
     */
    public boolean seekChanged = false;
    /**
     * Whether the latest progress change came from the user; overwritten on every change.
     */
    private boolean userSeeking;
    private View settingsRoot;
    
	public EarbackPopup(Context context, EarbackManager settings, int selectedStyle) {
		super(context);
        rootView = createContentView(context);
        setContentView(rootView);
        this.settings = settings;
        initViews(rootView);
        // A transparent background together with focusable and outside-touchable lets touches
        // outside close the popup without drawing a frame.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // Fixed size of 210 by 82 dp, converted to pixels for the current display.
        setWidth(DisplayUtil.dip2px(KGCommonApplication.getContext(), 210));
        setHeight(DisplayUtil.dip2px(KGCommonApplication.getContext(), 82));
	}

	protected View createContentView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.ktv_record_dialog_earback, null);
	}
	
    private void initViews(View rootView) {
        switchView = (KtvSwitchView) rootView.findViewById(R.id.ktv_record_earback_switch);
        volumeSeekBar = (KGSeekBar) rootView.findViewById(R.id.ktv_record_earback_seek);
        settingsRoot = rootView.findViewById(R.id.ktv_record_setting_root);
        earbackLayout = rootView.findViewById(R.id.ktv_record_earback_layout);
        
        switchView.setCheckBgColor(Color.parseColor("#FFE032"));
        // A 17 dp white square with an 8.5 dp corner radius, half its side, so the thumb draws as
        // a circle.
        GradientDrawable thumbDrawable = new GradientDrawable();
		thumbDrawable.setColor(Color.WHITE);
		thumbDrawable.setSize(DisplayUtils.dipToPx(KGCommonApplication.getContext(), 17), DisplayUtils.dipToPx(KGCommonApplication.getContext(), 17));
		thumbDrawable.setCornerRadius(DisplayUtils.dipToPx(KGCommonApplication.getContext(), 8.5f));
        // Only the first drawable of the returned array is used, as the progress track.
        Drawable[] dra = DisplayUtil.createSeekBarDrawables(Color.parseColor("#FFE032"), Color.parseColor("#1B1A1E"), -1, DisplayUtil.dip2px(KGCommonApplication.getContext(), 5), DisplayUtil.dip2px(KGCommonApplication.getContext(), 2.5f));
        volumeSeekBar.setThumb(thumbDrawable);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        volumeSeekBar.setProgressDrawable(dra[0]);
        // The 0 to 100 range matches the percent passed to setEarbackVolume.
        volumeSeekBar.setMax(100);
        volumeSeekBar.setThumbOffset(0);
        // The starting position comes from VolumeController, not from EarbackManager.
        volumeSeekBar.setProgress(VolumeController.getInstance().getRecordVolumePercent());
        volumeSeekBar.setContentDescription("耳返音量");
        settingsRoot.setBackgroundDrawable(DisplayUtil.createRoundRectDrawable(Color.parseColor("#3B393F"), DisplayUtil.dip2px(KGCommonApplication.getContext(), 5)));
        switchView.setOnCheckChangeListener(this);
    }
    
    public void refreshState() {
        seekChanged = false;
        // Enabled state gives a checked switch, an active seek bar and full opacity; disabled
        // state dims the row to half opacity and blocks seeking.
        if (settings.getEarbackEnabled()) {
            switchView.setChecked(true);
            volumeSeekBar.setEnabled(true);
            earbackLayout.setAlpha(1f);
        } else {
            switchView.setChecked(false);
            volumeSeekBar.setEnabled(false);
            earbackLayout.setAlpha(0.5f);
        }
    }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// A later programmatic setProgress resets this to false, so a drag followed by such a call
		// is not saved when tracking stops.
		userSeeking = fromUser;
        if (fromUser) {
            seekChanged = true;
        }
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Saves only the final position of a user drag; releasing at 65 calls
		// setEarbackVolume(65).
		if (userSeeking) {
            int percent = seekBar.getProgress();
            settings.setEarbackVolume(percent);
        }
	}

	@Override
	public void onSwitchCheck(boolean isCheck) {
		if (isCheck) { // 开启耳返
            // Turning on calls toggleEarback before restoreEarbackVolume; the view changes match
            // refreshState's enabled branch.
            settings.toggleEarback();
            settings.restoreEarbackVolume();
            earbackLayout.setAlpha(1f);
            volumeSeekBar.setEnabled(true);
        } else {
            settings.disableEarback();
            earbackLayout.setAlpha(0.5f);
            volumeSeekBar.setEnabled(false);
        }
	}

	@Override
	public boolean needFilter(boolean isCheck) {
		//机型不支持蓝牙耳返时,禁止打开耳返开关
        if (isCheck && settings.shouldUseSoftEarback() && settings.isHardEarbackEnabled()) {
            ToastUtils.showToast(KGCommonApplication.getContext(), "该机型不支持蓝牙耳返");
            return true;
        }
		return false;
	}
	
	
}
