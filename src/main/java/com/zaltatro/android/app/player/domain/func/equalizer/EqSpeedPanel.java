/*
 * Lazily inflates, from a ViewStub, a panel where the user turns an equalizer effect and a speed
 * effect on or off, picks their modes from radio groups, drags a playback-speed seek bar and, in
 * bluetooth flash mode, picks a flash colour. Switch and radio listeners write each choice to
 * PlaybackServiceUtil, and syncSpeedProgress and refreshSwitches read the stored state back when
 * EventBus events arrive. Showing and hiding animate the header between a small anchor rectangle
 * and a computed full-size target rectangle. The cover image appears only once the enter animation
 * has ended and Glide has delivered the image. Effect changes are gated by the current song's
 * cached or freshly queried audio policy, and a disabling policy turns the switches off and posts
 * PolicyBlockEvent, which hides the panel.
 */
package com.zaltatro.android.app.player.domain.func.equalizer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.app.eq.EqSupport;
import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.android.app.eq.audiopolicy.AudioPolicyManager;
import com.zaltatro.android.app.eq.audiopolicy.PolicyEntity;
import com.zaltatro.android.app.eq.entity.EqResult;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.android.app.eq.fragment.EqWebPageFragment;
import com.zaltatro.android.app.eq.protocol.EqDataLoader;
import com.zaltatro.android.app.eq.util.EqFlags;
import com.zaltatro.android.app.eq.util.EqItemStore;
import com.zaltatro.android.app.eq.widget.ColorPickerBar;
import com.zaltatro.android.app.eq.widget.SVBar;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.domain.PlayerDomainBase;
import com.zaltatro.android.app.player.event.EqChangeEvent;
import com.zaltatro.android.app.player.event.LongAudioEvent;
import com.zaltatro.android.app.player.event.PanelShowEvent;
import com.zaltatro.android.app.player.event.PlayerRefreshEvent;
import com.zaltatro.android.app.player.event.PolicyBlockEvent;
import com.zaltatro.android.app.player.event.SpeedProgressEvent;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.recommend.RecommendEvent;
import com.zaltatro.android.app.player.sv.PlaybackSpeedController;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.SpeedDiffStepSeekBar;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.framework.common.utils.DataCallback;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 均衡器面板
 */
public class EqSpeedPanel extends PlayerDomainBase implements View.OnClickListener {

    /**
     * Only stores the stub and host fragment; no view exists until the first showPanel call runs
     * initPanel.
     */
    public EqSpeedPanel(DelegateFragment df, ViewStub stub) {
        this.stub = stub;
        fragment = df;
    }

    /**
     * A ViewStub can be inflated only once, so a null panel is used throughout to mean the stub
     * has not been inflated yet.
     */
    private ViewStub stub = null;
    private LinearLayout panel = null;
    private LinearLayout headerLayout = null;
    private SpeedDiffStepSeekBar speedSeekBar = null;
    private TextView speedText = null;
    private ImageButton closeButton = null;

    /**
     * Created on the first showPanel; a message with what == 1 makes it call hidePanel.
     */
    private Handler handler = null;

    DelegateFragment fragment = null;

    /**
     * Set in initPanel to EQ support plus API level 21 or higher; updateAnchorRect uses it to
     * choose the long-audio panel height.
     */
    private boolean hasEq;
    private View longAudioView;
    /**
     * Pixel values are computed once, from 2.5dp and 3dp; initPanel passes smallMarginPx to
     * adjustBottomMargin for the header.
     */
    private static final int smallMarginPx = DisplayUtils.dipToPx(KGApplication.getContext(), 2.5f),
            largeMarginPx = DisplayUtils.dipToPx(KGApplication.getContext(), 3f);
    private Switch eqSwitch, speedSwitch;
    /**
     * Package-private so SpeedSwitchListener can read, check and clear the speed mode selection.
     */
    RadioGroup speedModeGroup;
    private RadioGroup eqModeGroup;
    private TextView titleText, subtitleText;
    private ImageView flashImage;
    private View panelContent, resetView;
    private ColorPickerBar colorPicker;
    private SVBar colorSvBar;
    private ImageView activeIcon;
    private LinearLayout activeLayout;
    private KGCornerImageView coverImage;
    /**
     * Set by the Glide callback; together with pendingShow it decides when showCoverIfReady may
     * reveal the cover.
     */
    private boolean coverLoaded;
    /**
     * 面板进入动画结束后才允许显示封面
     */
    private boolean pendingShow;

    /**
     * Writes the EQ switch state to the playback service and keeps the mode radio group consistent
     * with it.
     */
    private CompoundButton.OnCheckedChangeListener eqSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                DataCollector.getCheckTracker().trackChecked(buttonView, isChecked);
            } catch (Throwable t) {
            }
            // Programmatic setChecked calls from initPanel, refreshSwitches and the event handlers
            // echo through here; returning when the state already matches the service keeps them
            // from re-applying the effect.
            if (isChecked == PlaybackServiceUtil.isEqEffectEnabled()) return;
            if (isChecked) {
                int index = PlaybackServiceUtil.getEqEffectMode();
                // No radio is checked only when the switch was flipped directly; when a radio
                // click turns the switch on, the group already holds a checked id, so this trace
                // is not repeated.
                if (eqModeGroup.getCheckedRadioButtonId() == -1) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EqTraceEvents.EVENT_13830).setSvar1("")
                            .setSvar2(EqBroadcaster.getEqModeName(index)));
                }
                // For stored mode 0 the id is -1, findViewById returns null, and no radio gets
                // checked.
                int eqModeChecked = eqIndexToId(index);
                View modeView = eqModeGroup.findViewById(eqModeChecked);
                if (modeView != null && modeView instanceof RadioButton) {
                    RadioButton rb = (RadioButton) modeView;
                    if (!rb.isChecked()) {
                        // Checking the radio fires the group listener, which stores the same mode
                        // index; because the service is not yet enabled at this point, that
                        // listener skips its 14126 report.
                        rb.setChecked(true);
                    }
                }
            } else {
                BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EqTraceEvents.EVENT_13830).setSvar1(""));
                // clearCheck fires the group listener with -1; that id finds no view, so no mode
                // is written back.
                eqModeGroup.clearCheck();
            }
            boolean eqOpen = AudioEffectPreferences.getInstance().isViperEqOpen();
            // Only when the viper EQ is open, key 70 is 0 and the stored selection is -8: turning
            // on broadcasts selection 1, and turning off re-broadcasts -8.
            if (UserPrefs.getKey70Value() == 0 && eqOpen) {
                int selectId = AudioEffectPreferences.getInstance().getViperEqSelect();
                if (selectId == -8) {
                    if (isChecked) {
                        EqBroadcaster.broadcastEqSelect(1);
                    } else {
                        EqBroadcaster.broadcastEqSelect(selectId);
                    }
                }
            }
            // The effect is enabled only after the radio work above, which is why the radio
            // listener's report condition is false during this switch-driven check.
            PlaybackServiceUtil.setEqEffectEnabled(isChecked);
            updatePlayingSpeedText();
        }
    };
    /**
     * The speed switch logic lives in SpeedSwitchListener, which reaches back into this panel
     * through the passed reference.
     */
    private CompoundButton.OnCheckedChangeListener speedSwitchListener = new SpeedSwitchListener(EqSpeedPanel.this);
    /**
     * Every intermediate colour is pushed straight to the service so the flash follows the drag;
     * the selection listeners below only report statistics.
     */
    private ColorPickerBar.OnColorChangedListener colorChangeListener = new ColorPickerBar.OnColorChangedListener() {
        @Override
        public void onColorChanged(int color) {
            if (DebugLog.isDebug) {
                DebugLog.debug("jdoe", "onColorChanged: color");
            }
            PlaybackServiceUtil.setFlashColor(color);
        }
    };
    private ColorPickerBar.OnColorSelectedListener colorSelectListener = new ColorPickerBar.OnColorSelectedListener() {
        @Override
        public void onColorSelected(int color) {
            StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.EVENT_14631));
        }
    };
    private SVBar.OnColorSelectedListener svSelectListener = new SVBar.OnColorSelectedListener() {
        @Override
        public void onColorSelected(int color) {
            StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.EVENT_14632));
        }
    };
    /**
     * Acts only while colourful mode is on, that is, the picker is disabled and the activation
     * layout is activated; it turns that mode off and re-enables the picker.
     */
    private View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getClickTracker().trackClick(v);
            } catch (Throwable t) {
            }
            if (colorPicker != null && !colorPicker.isEnabled() && activeLayout.isActivated()) {
                setPanelActivated(false);
            }
        }
    };
    /**
     * Toggles colourful mode to the opposite of the clicked view's activation; only switching it
     * on is reported.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getClickTracker().trackClick(v);
            } catch (Throwable t) {
            }
            boolean activated = !v.isActivated();
            setPanelActivated(activated);
            if (activated) {
                StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.EVENT_14633));
            }
        }
    };
    /**
     * Last key passed to onLongAudioChanged, compared with the new key to detect moving into or
     * out of "LongAudio".
     */
    private String longAudioKey = "";
    private ValueAnimator enterAnimator = null;
    private ValueAnimator exitAnimator = null;
    /**
     * anchorRect is the small rectangle the header animates from and to, targetRect its full-size
     * bounds, and scale the ratio between them; all three are filled by updateAnchorRect.
     */
    private Rect anchorRect = new Rect();
    private Rect targetRect = new Rect();
    /**
     * Anchor top from the last computation, which lets a non-forced updateAnchorRect skip
     * recomputing when the anchor has not moved.
     */
    private int lastTop;
    private float scale;

    /**
     * Called only by showPanel while panel is null, because a second inflate of the same stub is
     * not possible.
     */
    private void initPanel(){
        if (stub == null) return;
        panel = (LinearLayout) stub.inflate();
        headerLayout = (LinearLayout) panel.findViewById(R.id.mm3);
        longAudioView = panel.findViewById(R.id.mm4);
        // Must run after headerLayout is assigned, because the cover view is looked up inside it.
        loadEqCover();
        // The margin is applied in a posted runnable, after layout, when the speed entry's
        // on-screen position is known.
        adjustBottomMargin(headerLayout, smallMarginPx);
        setLongAudioHidden(LongAudioUtils.isLongAudioPlaying());

        speedSeekBar = (SpeedDiffStepSeekBar) panel.findViewById(R.id.mmt);
        speedText = (TextView) panel.findViewById(R.id.fi7);
        closeButton = (ImageButton) panel.findViewById(R.id.mmu);


        // Consumes clicks inside the header so they do not fall through to the panel's own click
        // listener, which hides the panel.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    DataCollector.getClickTracker().trackClick(v);
                }catch (Throwable t){
                }
                // The close button's click shares the current song with the speed and effect
                // details; it does not hide the panel.
                sharePlayingSpeed();
            }
        });

        flashImage = (ImageView) panel.findViewById(R.id.mm7);
        titleText = (TextView) panel.findViewById(R.id.mm8);
        subtitleText = (TextView) panel.findViewById(R.id.mm9);
        panelContent = panel.findViewById(R.id.mm6);
        eqSwitch = (Switch) panel.findViewById(R.id.mmo);
        eqModeGroup = (RadioGroup) panel.findViewById(R.id.mmp);
        ((RadioButton) eqModeGroup.findViewById(R.id.mmq)).setText("");
        speedSwitch = (Switch) panel.findViewById(R.id.mm_);
        speedModeGroup = (RadioGroup) panel.findViewById(R.id.mma);
        resetView = panel.findViewById(R.id.mmd);
        colorPicker = (ColorPickerBar) panel.findViewById(R.id.mmi);
        colorSvBar = (SVBar) panel.findViewById(R.id.mmk);
        activeLayout = (LinearLayout) panel.findViewById(R.id.mme);
        activeIcon = (ImageView) panel.findViewById(R.id.mmf);

        boolean eqEnabled = PlaybackServiceUtil.isEqEffectEnabled();
        // The listener is attached before setChecked, but the call returns at once because the
        // state equals the service state.
        eqSwitch.setOnCheckedChangeListener(eqSwitchListener);
        eqSwitch.setChecked(eqEnabled);

        // -1 clears the group; the group listener is attached only afterwards, so this initial
        // selection writes nothing back.
        int eqModeChecked = eqEnabled ? eqIndexToId(PlaybackServiceUtil.getEqEffectMode()) : -1;
        eqModeGroup.check(eqModeChecked);
        eqModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try{
                    DataCollector.getCheckTracker().trackRadioChecked(group,checkedId);
                }catch(Throwable t){
                }
                // A group reports both the newly checked and the unchecked button; only the
                // checked one, with a real id, stores a mode.
                View modeView = group.findViewById(checkedId);
                if (modeView != null && modeView instanceof RadioButton) {
                    RadioButton rb = (RadioButton) modeView;
                    if (rb.isChecked()) {
                        int index = eqIdToIndex(checkedId);
                        PlaybackServiceUtil.setEqEffectMode(index);
                        // Reads as (switch on and effect enabled) or switch off, so the echo from
                        // eqSwitchListener checking the radio while the effect is still disabled
                        // is not reported.
                        if (eqSwitch.isChecked() && PlaybackServiceUtil.isEqEffectEnabled() || !eqSwitch.isChecked()) {
                            StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.EVENT_14126).setSvar1(
                                    EqBroadcaster.getEqModeName(index)));
                        }
                        if(!eqSwitch.isChecked()){
                            // Choosing a mode while the switch is off turns it on, which runs
                            // eqSwitchListener and enables the effect.
                            eqSwitch.setChecked(true);
                        }
                    }
                }
            }
        });

        boolean bluetoothMode = PlaybackServiceUtil.isBluetoothFlashMode();
        // Mode controls need EQ support on API level 21 or higher; otherwise they appear only in
        // bluetooth flash mode.
        hasEq = EqSupport.isSupported(fragment.getContext())
                && Build.VERSION.SDK_INT >= 21;
        panelContent.setVisibility(bluetoothMode || hasEq ? View.VISIBLE : View.GONE);
        resetView.setOnClickListener(resetClickListener);
        // Links the saturation/value bar to the colour picker before the listeners are set.
        colorPicker.addSVBar(colorSvBar);
        colorPicker.setOnColorChangedListener(colorChangeListener);
        colorPicker.setOnColorSelectedListener(colorSelectListener);
        colorSvBar.setOnColorSelectedListener(svSelectListener);
        activeLayout.setOnClickListener(shareClickListener);
        // Also sets the colourful state and reset button visibility, and forces an anchor
        // recomputation.
        applyBluetoothMode(bluetoothMode);

        boolean speedEnabled = PlaybackServiceUtil.isSpeedEffectEnabled();
        speedSwitch.setOnCheckedChangeListener(speedSwitchListener);
        speedSwitch.setChecked(speedEnabled);

        speedModeGroup.setVisibility(bluetoothMode || hasEq ? View.VISIBLE : View.GONE);
        // Same pattern as the EQ group: -1 when disabled, and the listener is attached after the
        // first check.
        int speedModeChecked = speedEnabled ? speedIndexToId(PlaybackServiceUtil.getSpeedEffectMode()) : -1;
        speedModeGroup.check(speedModeChecked);
        speedModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try{
                    DataCollector.getCheckTracker().trackRadioChecked(group,checkedId);
                }catch(Throwable t){
                }
                View modeView = group.findViewById(checkedId);
                if (modeView != null && modeView instanceof RadioButton) {
                    RadioButton rb = (RadioButton) modeView;
                    if (rb.isChecked()) {
                        int index = speedIdToIndex(checkedId);
                        PlaybackServiceUtil.setSpeedEffectMode(index);
                        if (speedSwitch.isChecked() && PlaybackServiceUtil.isSpeedEffectEnabled() || !speedSwitch.isChecked()) {
                            String modeTag = EqBroadcaster.getSpeedModeName(index);
                            // Bluetooth flash mode reports the mode change under 14629 instead of
                            // 14127.
                            if (!PlaybackServiceUtil.isBluetoothFlashMode()) {
                                StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.EVENT_14127).setSvar1(modeTag));
                            } else {
                                StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.EVENT_14629).setSvar1(modeTag));
                            }
                        }
                        if(!speedSwitch.isChecked()){
                            // As with EQ, picking a speed mode while the switch is off turns the
                            // switch on, which runs SpeedSwitchListener.
                            speedSwitch.setChecked(true);
                        }
                    }
                }
            }
        });

        // Needs speedSeekBar and speedText, so it runs after both are found.
        syncSpeedProgress();

        // Clicks on the panel background reach onClick, which hides the panel.
        panel.setOnClickListener(this);

        speedSeekBar.setOnSeekBarChangerListener2(new SpeedDiffStepSeekBar.SpeedSeekListener(){
            @Override
            public void onSpeedChanging(SeekBar seekBar, int fixedP) {
                // 播放速度不断改变
                if(DebugLog.isDebug){
                    DebugLog.debug("log.test","Got Seek Bar Fixed Progress = " + fixedP);
                }
                // The speed is applied continuously while dragging, so the text and the playback
                // speed follow the thumb.
                PlaybackSpeedController.getInstance().setSpeedProgress(fixedP);
                showSpeedText(PlaybackSpeedController.progressToFraction(fixedP));
            }

            @Override
            public void onSpeedChanged(SeekBar seekBar, int fixedP) {
                // 播放速度拖动完之后
                int[] frac = PlaybackSpeedController.progressToFraction(fixedP);
                if (frac != null && frac.length == 2) {
                    KGMusicWrapper curMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
                    BackgroundServiceUtil.trace(new StatisticsEvent(seekBar.getContext(), EasyTraceEvent.SPEED_SEEK_CHANGED)
                            .setSvar1(String.format("", ((float) frac[0]) / frac[1]))
                            .setSvar2(curMusic == null ? null : curMusic.getMusicHash()));
                }
            }
        });

        // 清除标志位
        if (EqFlags.isFlagSet(65536)) {
            // Flag 65536 is cleared once the panel has been inflated.
            EqFlags.clearFlag(65536);
        }
    }

    /**
     * 加载均衡封面图
     */
    private void loadEqCover() {
        coverImage = (KGCornerImageView) headerLayout.findViewById(R.id.mm5);
        coverImage.setBackgroundColor(Color.parseColor(""));

        // The item info is loaded on an IO thread; binding until fragment DESTROY drops the result
        // if the fragment is destroyed, and it is delivered on the main thread.
        Observable.create(new Observable.OnSubscribe<EqResult>() {
            @Override
            public void call(Subscriber<? super EqResult> subscriber) {
                subscriber.onNext(new EqDataLoader().loadItemInfo(2000));
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .compose(fragment.bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EqResult>() {
                    @Override
                    public void call(EqResult info) {
                        List<ViperItem> list = info.getItems();
                        // A cover is shown only when exactly one item with a non-empty image URL
                        // comes back; otherwise the cover view keeps its layout visibility and
                        // gets no click listener.
                        if (list != null && list.size() == 1) {
                            final ViperItem entry = list.get(0);
                            if (entry != null && !TextUtils.isEmpty(entry.getImageUrl())) {
                                Glide.with(panel.getContext())
                                        .load(entry.getImageUrl())
                                        .into(new SimpleTarget<GlideDrawable>() {
                                            @Override
                                            public void onResourceReady(GlideDrawable resource,
                                                            GlideAnimation<? super GlideDrawable> glideAnimation) {
                                                coverLoaded = true;
                                                coverImage.setImageDrawable(resource);
                                                // If the enter animation has already ended, the
                                                // cover is revealed now; otherwise the animation's
                                                // end callback reveals it.
                                                if (pendingShow) showCoverIfReady();
                                            }
                                        });

                                // Opens a web page fragment with the item's URL and title, without
                                // a title menu or playing bar.
                                coverImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try{
                                            DataCollector.getClickTracker().trackClick(v);
                                        }catch (Throwable t){
                                        }
                                        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(),
                                                EasyTraceEvent.EQ_BANNER_CLICK)
                                                .setSvar1(entry.getTitle()));

                                        Bundle bundle = new Bundle();
                                        bundle.putString("web_url", entry.getWebUrl());
                                        bundle.putString("web_title", entry.getTitle());

                                        bundle.putBoolean("felxo_fragment_has_title_menu", false);
                                        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
                                        bundle.putInt("kg_felxo_web_fragment_title_color", com.zaltatro.common.R.color.kg_eq_title);
                                        FragmentLauncher.startFragment(EqWebPageFragment.class, bundle);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * The visibility check makes this run at most once while the cover stays visible; it grows the
     * content area to 55dp with 10dp top padding.
     */
    private void showCoverIfReady() {
        if (coverLoaded && coverImage.getVisibility() != View.VISIBLE) {
            coverImage.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) panelContent.getLayoutParams();
            lp.height = DisplayUtils.dp(55);
            panelContent.setPadding(0, DisplayUtils.dp(10), 0, 0);
            panelContent.setLayoutParams(lp);
            // Forced because in long-audio mode updateAnchorRect adds 55dp to the target height
            // while the cover is visible.
            updateAnchorRect(true);
        }
    }

    /**
     * Activated means colourful flash mode: the icon shows, the service is told, and the picker is
     * disabled; resetClickListener relies on that disabled state.
     */
    private void setPanelActivated(boolean activated) {
        activeLayout.setActivated(activated);
        activeIcon.setVisibility(activated ? View.VISIBLE : View.GONE);
        PlaybackServiceUtil.setFlashColorful(activated);
        colorPicker.setEnabled(!activated);
    }

    /**
     * Builds the share entry for the current song; does nothing when no song is playing.
     */
    private void sharePlayingSpeed() {
        KGMusicWrapper wrapper;
        wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper != null) {

            ShareSong song = wrapper.isKGFile() ?
                    ShareSong.fromKGFile(wrapper.getKGFile(true)) :
                    ShareSong.fromKGMusic(wrapper.getKGMusic());
            // Defaults used when there is no speed text, no active effect, or no usable policy.
            song.shareSubtitle = "1.0";
            song.listenCount = 1;
            int[] playingSpeed = PlaybackSpeedController.getInstance().getSpeedFraction();

            String speedDesc = PlaybackSpeedController.getShareSpeedText(playingSpeed, null);
            boolean isEqActive = PlaybackServiceUtil.isEqEffectEnabled();
            boolean isSpeedActive = PlaybackServiceUtil.isSpeedEffectEnabled();
            if (!TextUtils.isEmpty(speedDesc) || isEqActive || isSpeedActive){
                PolicyEntity policyEntity = PlaybackServiceUtil.getCachedPolicy(wrapper.getHashValue(),
                        wrapper.getMixId(), wrapper.getAudioId(), wrapper.getDisplayName());
                // Effect details are filled in only from a cached policy that exists and does not
                // disable effects; with no cached policy the defaults stay, and nothing is
                // queried.
                if (policyEntity != null && policyEntity.isEffectDisabled() == false) {
                    song.shareSubtitle = !TextUtils.isEmpty(speedDesc) ? speedDesc : "1.0";
                    if(isEqActive){
                        // EQ and speed effect types are carried in the shareCount and
                        // downloadCount fields.
                        song.shareCount = EqItemStore.toShareEqType(PlaybackServiceUtil.getEqEffectMode());
                    }
                    if(isSpeedActive){
                        song.downloadCount = EqItemStore.toShareSpeedType(PlaybackServiceUtil.getSpeedEffectMode());
                    }
                }
            }
            song.isShared = true;

            BackgroundServiceUtil.trace(new StatisticsEvent(fragment.getContext(), EasyTraceEvent.SHARE_PLAYING_SPEED)
                    .setFo(!TextUtils.isEmpty(speedDesc) ? speedDesc : "1.0")
                    .setSvar1(song.hashValue));

            String name = song.artistName + " - " + song.trackName;
            // In long-audio mode the sharer text uses the variant that takes only the song name,
            // without the speed description.
            if (isLongAudio()) {
                song.sharer = KGApplication.getContext().getString(com.zaltatro.common.R.string.player_share_playing_speed_def, name);
            } else {
                speedDesc = !TextUtils.isEmpty(speedDesc) ? speedDesc : "";
                song.sharer = KGApplication.getContext().getString(com.zaltatro.common.R.string.player_share_playing_speed, speedDesc, name);
            }
            song.shareTitle = KGApplication.getContext().getString(com.zaltatro.common.R.string.player_share_playing_des);
            song.isHidden = true;
            // The share is attributed to the host fragment's page key.
            Initiator initiator = Initiator.fromPageKey(fragment.getPageKey());
            ShareUtils.shareSong(fragment.getActivity(), initiator, song);
        }
    }

    /**
     * 速度选择入口顶部到根视图底部的距离
     */
    private float getSpeedEntryBottom() {
        float entryEnd = 0;
        if (((PlayerFragment) fragment).getCtrlFuncView() != null) {
            Rect entryRect = new Rect();
            ((PlayerFragment) fragment).getCtrlFuncView().getSpeedEntryView().getGlobalVisibleRect(entryRect);
            Rect rootRect = new Rect();
            fragment.getView().getGlobalVisibleRect(rootRect);
            entryEnd = rootRect.bottom - entryRect.top;
        }
        return entryEnd;
    }

    /**
     * 调整面板底部间距
     */
    public void adjustBottomMargin(final View target, final int marginBottom) {
        // Posted so global rectangles are measured after layout.
        fragment.getView().post(new Runnable() {
            @Override
            public void run() {
                if (((PlayerFragment) fragment).getCtrlFuncView() != null) {
                    float entryEnd = getSpeedEntryBottom();
                    ViewGroup.LayoutParams params = target.getLayoutParams();
                    if (params instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) params;
                        // For example an entryEnd of 300.0 with marginBottom 8 gives a bottom
                        // margin of 308, placing the header just above the speed entry.
                        int bottomMargin = (int) entryEnd + marginBottom;
                        // Layout params are reapplied only when the margin changes, avoiding a
                        // needless relayout.
                        if (lp.bottomMargin != bottomMargin) {
                            lp.bottomMargin = bottomMargin;
                            target.setLayoutParams(params);
                        }
                    }
                }
            }
        });
    }

    /**
     * A no-op before inflation; otherwise moves the seek bar and text to the controller's current
     * speed fraction.
     */
    public void syncSpeedProgress(){
        if(speedSeekBar == null){
            return;
        }
        int[] systemFrac = PlaybackSpeedController.getInstance().getSpeedFraction();
        speedSeekBar.setProgress(
                PlaybackSpeedController.fractionToProgress(systemFrac));
        showSpeedText(systemFrac);
    }

    /**
     * Re-applies stored service state to every control; switch listeners return early because the
     * states already match, and each group listener fires only when the checked id actually
     * changes.
     */
    private void refreshSwitches() {
        boolean checked = PlaybackServiceUtil.isEqEffectEnabled();
        eqSwitch.setChecked(checked);
        boolean speedChecked = PlaybackServiceUtil.isSpeedEffectEnabled();
        speedSwitch.setChecked(speedChecked);

        int eqModeChecked = checked ? eqIndexToId(PlaybackServiceUtil.getEqEffectMode()) : -1;
        eqModeGroup.check(eqModeChecked);
        int speedModeChecked = speedChecked ? speedIndexToId(PlaybackServiceUtil.getSpeedEffectMode()) : -1;
        speedModeGroup.check(speedModeChecked);

        boolean bluetoothMode = PlaybackServiceUtil.isBluetoothFlashMode();
        boolean eqSupported = EqSupport.isSupported(fragment.getContext())
            && Build.VERSION.SDK_INT >= 21;
        // Re-reads the bluetooth flag to refresh the icon, colour state and anchor rectangle.
        applyBluetoothMode(PlaybackServiceUtil.isBluetoothFlashMode());
        panelContent.setVisibility(bluetoothMode || eqSupported ? View.VISIBLE : View.GONE);
        speedModeGroup.setVisibility(bluetoothMode || eqSupported ? View.VISIBLE : View.GONE);

        updatePlayingSpeedText();
    }

    /**
     * Requires an inflated panel because it reads both switches; the speed switch takes priority
     * over the EQ switch for the entry text.
     */
    final void updatePlayingSpeedText() {
        boolean checkedEq = eqSwitch.isChecked();
        if (speedSwitch.isChecked()) {
            ((PlayerFragment) fragment).getCtrlFuncView().setPlayingSpeedText("");
        } else if (checkedEq) {
            ((PlayerFragment) fragment).getCtrlFuncView().setPlayingSpeedText("");
        } else {
            // With both switches off, the current speed fraction is posted as a SpeedProgressEvent
            // instead of setting the text directly.
            EventBus.getDefault().post(new SpeedProgressEvent(PlaybackSpeedController.getInstance().getSpeedFraction()));
        }
    }

    /**
     * Swaps the flash icon and texts, and shows the reset button only in bluetooth mode.
     */
    private void applyBluetoothMode(boolean bluetoothMode) {
        flashImage.setImageResource(bluetoothMode ? com.zaltatro.common.R.drawable.svg_viper_bluetooth_flashlight :
                com.zaltatro.common.R.drawable.svg_viper_icon_flashlight);
        titleText.setText(bluetoothMode ? "" : "");
        subtitleText.setText(bluetoothMode ? "": "");
        // Unlike setPanelActivated, this only reflects the stored colourful state and colour in
        // the UI and does not write them to the service.
        if (bluetoothMode) {
            boolean dj = AudioEffectPreferences.getInstance().isViperDjBluetoothColorful();
            colorPicker.setColor(PlaybackServiceUtil.getFlashColor());
            activeLayout.setActivated(dj);
            activeIcon.setVisibility(dj ? View.VISIBLE : View.GONE);
            colorPicker.setEnabled(!dj);
        }
        resetView.setVisibility(bluetoothMode ? View.VISIBLE : View.GONE);
        // Forced because the target height depends on bluetooth mode, 360dp against 290dp or 191dp
        // in long-audio mode.
        updateAnchorRect(true);
    }

    /**
     * 更新速度文本
     */
    public void showSpeedText(int[] frac){
        // Null until initPanel runs; the local variable below shadows this field, so the field is
        // reached through this.
        if(speedText == null){
            return;
        }

        String speedText = PlaybackSpeedController.getSpeedText(frac);
        if(TextUtils.isEmpty(speedText)) {
            this.speedText.setText("");
        } else {
            this.speedText.setText(speedText + "");
        }
    }

    /**
     * The clicked view is ignored; any reset click hides the panel.
     */
    public void onResetClick(View v) {
        hidePanel();
    }

    /**
     * Hides with an animation, then reports the active modes and posts events; the caller must
     * ensure the panel has been inflated, as headerLayout is animated.
     */
    public void hidePanel() {
        animateOut(headerLayout, new DataCallback2<Void, Void>() {
            // Runs when the exit animation ends or is cancelled, undoing what showPanel did:
            // sliding and controls re-enabled, panel gone, no longer an ignored view.
            @Override
            public void onResult(Void input) {
                if (panel != null) {
                    fragment.getDelegate().setFragmentSlidingEnabled(fragment, true);
                    panel.setVisibility(View.GONE);
                    if (fragment != null 
                    		&& fragment instanceof PlayerFragment) {
						fragment.removeIgnoredView(panel);
						((PlayerFragment) fragment).setControlsEnabled(true);
					}
                }
            }
        });
        boolean eqModeAvailable = PlaybackServiceUtil.isEqEffectEnabled();
        boolean speedModeAvailable = PlaybackServiceUtil.isSpeedEffectEnabled();

        // Mode names are reported only for effects that are on; otherwise the empty string is
        // sent.
        String speedEffect = "";
        if (speedModeAvailable) {
            speedEffect = EqBroadcaster.getSpeedModeName(PlaybackServiceUtil.getSpeedEffectMode());
        }
        String soundEffect = "";
        if (eqModeAvailable) {
            soundEffect = EqBroadcaster.getEqModeName(PlaybackServiceUtil.getEqEffectMode());
        }
        StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.EVENT_14151).setSvar1(speedEffect).setSvar2(soundEffect));
        if (PlaybackServiceUtil.isBluetoothFlashMode()) {
            StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.EVENT_14630).setSvar1(speedEffect));
        }

        // The speed fraction and LongAudioEvent(true) are posted, the second mirroring the
        // LongAudioEvent(false) posted by showPanel.
        EventBus.getDefault().post(new SpeedProgressEvent(PlaybackSpeedController.getInstance().getSpeedFraction()));
        EventBus.getDefault().post(new LongAudioEvent(true));
    }

    /**
     * Any speed change posted on the bus resyncs the seek bar and text.
     */
    public void onEventMainThread(SpeedProgressEvent event) {
        syncSpeedProgress();
    }


    /**
     * Applies an external effect request: checks permission, the disable-all case, the current
     * song and the cached policy, then shows the panel and selects the requested modes.
     */
    public void onEventMainThread(final EqChangeEvent event) {
        if (!PermissionHandler.hasStoragePermission(fragment.getContext())) {
            fragment.showToast("");
            return;
        }
        // Turning the switches off runs their listeners, which clear the groups and disable the
        // effects; without a panel only the entry text is reset.
        if(event.disableAll){
            if(panel == null){
                ((PlayerFragment) fragment).getCtrlFuncView().setPlayingSpeedText("");
                return ;
            }
            if (speedSwitch.isChecked()) speedSwitch.setChecked(false);
            if (eqSwitch.isChecked()) eqSwitch.setChecked(false);
            return;
        }
        final KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if(wrapper == null){
            ToastUtils.showResToast(KGApplication.getContext(),R.string.csc);
            return;
        }
        final PolicyEntity policyEntity = PlaybackServiceUtil.getCachedPolicy(
                wrapper.getHashValue(), wrapper.getMixId(), wrapper.getAudioId(), wrapper.getDisplayName());
        // A cached disabling policy stops the request; the toast text depends on where the request
        // came from.
        if (policyEntity != null && policyEntity.isEffectDisabled()) {
            if("".equals(event.from)){
                ToastUtils.showToast(KGApplication.getContext(),"\u5f53\u524d\u6b4c\u66f2\u6682\u4e0d\u652f\u6301\u4e00\u952eDJ\u95ea\u706f");
                return;
            }
            ToastUtils.showToast(KGApplication.getContext(),"\u5f53\u524d\u6b4c\u66f2\u6682\u4e0d\u652f\u6301\u6548\u679c\u64cd\u4f5c");
            return;
        }

        // Opens the panel when hidden; when already visible only the bluetooth UI is refreshed.
        if (panel == null || panel.getVisibility() != View.VISIBLE) {
            showPanel(event.from);
        } else if(PlaybackServiceUtil.isBluetoothFlashMode()) {
            applyBluetoothMode(true);
        }
        // showPanel can return early (no song, unsupported DLNA, group mode), leaving the panel
        // uninflated.
        if (panel == null) return;
        // Mode 0 means no EQ change was requested; for example eqMode 3 with stored mode 1 checks
        // R.id.mms, whose listener stores 3 and turns the switch on.
        if (event.eqMode != 0) {
            if (event.eqMode != PlaybackServiceUtil.getEqEffectMode()) {
                eqModeGroup.check(eqIndexToId(event.eqMode));
            } else {
                // The requested mode is already stored, so only the switch needs turning on.
                eqSwitch.setChecked(true);
            }
        }
        // For example speedMode 2 with stored mode 2 only checks the switch, running
        // SpeedSwitchListener's enable path.
        if (event.speedMode != 0) {
            if (event.speedMode != PlaybackServiceUtil.getSpeedEffectMode()) {
                speedModeGroup.check(speedIndexToId(event.speedMode));
            } else {
                speedSwitch.setChecked(true);
            }
        }
        if(policyEntity == null){//没缓存就去拉一次
            // Queried only when nothing is cached, so the request above proceeds optimistically
            // and is reverted if the policy turns out to disable effects.
            PlaybackServiceUtil.queryAudioPolicy(
                    wrapper.getHashValue(), wrapper.getMixId(), wrapper.getDisplayName(), wrapper.getAudioId(), new AudioPolicyManager.PolicyCallback() {
                        @Override
                        public void onPolicyResult(final PolicyEntity policyEntity) {
                            fragment.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The song may have changed during the query; a result for
                                    // another song is ignored.
                                    final KGMusicWrapper currentWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                                    if(currentWrapper == null){
                                        return;
                                    }
                                    if(currentWrapper.isSameSong(wrapper) == false){
                                        return;
                                    }
                                    if (policyEntity != null && policyEntity.isEffectDisabled()) {
                                        ((PlayerFragment) fragment).getCtrlFuncView().setEffectEnabled(false);//对外的禁用音效
                                        if("".equals(event.from)){
                                            ToastUtils.showToast(KGApplication.getContext(),"\u5f53\u524d\u6b4c\u66f2\u6682\u4e0d\u652f\u6301\u4e00\u952eDJ\u95ea\u706f");
                                        }else {
                                            ToastUtils.showToast(KGApplication.getContext(),"\u5f53\u524d\u6b4c\u66f2\u6682\u4e0d\u652f\u6301\u6548\u679c\u64cd\u4f5c");
                                        }
                                        // PolicyBlockEvent makes
                                        // onEventMainThread(PolicyBlockEvent) hide a visible
                                        // panel; the switches are then turned off, disabling both
                                        // effects.
                                        EventBus.getDefault().post(new PolicyBlockEvent());
                                        ((PlayerFragment) fragment).getCtrlFuncView().setPlayingSpeedText("");
                                        if (speedSwitch.isChecked()) speedSwitch.setChecked(false);
                                        if (eqSwitch.isChecked()) eqSwitch.setChecked(false);

                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Hides only a visible panel, so an uninflated or hidden panel is left untouched.
     */
    public void onEventMainThread(PolicyBlockEvent event) {
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            hidePanel();
        }
    }

    /**
     * id 到 index 转换
     */
    private int eqIdToIndex(int id) {
        switch (id) {
            case R.id.mmq:
                return 2;
            case R.id.mmr:
                return 1;
            case R.id.mms:
                return 3;
            case R.id.e0j:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * index 到 id 转换
     */
    private int eqIndexToId(int index) {
        switch (index) {
            case 3:
                return R.id.mms;
            case 2:
                return R.id.mmq;
            case 1:
                return R.id.mmr;
            case 4:
                return R.id.e0j;
            case 0:
            default:
                return -1;
        }
    }

    /**
     * id 到 index 转换
     */
    private int speedIdToIndex(int id) {
        switch (id) {
            case R.id.mmb:
                return 1;
            case R.id.mmc:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * index 到 id 转换
     */
    final int speedIndexToId(int index) {
        switch (index) {
            case 2:
                return R.id.mmc;
            case 1:
                return R.id.mmb;
            default:
                return -1;
        }
    }

    /**
     * Ignored until initPanel has found the switches.
     */
    public  void onEventMainThread(PlayerRefreshEvent event){
        if(eqSwitch != null && speedSwitch != null){
            refreshSwitches();
        }
    }

    /**
     * Opens the panel for the current song, inflating it on first use; from is reported as the
     * source of the request.
     */
    public void showPanel(String from) {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if(wrapper == null){
            ToastUtils.showResToast(KGApplication.getContext(),R.string.csc);
            return;
        }
        //DLNA模式暂时不弹出
        if (PlaybackServiceUtil.isUsingDLNAPlayer() && !PlaybackServiceUtil.isDlnaEffectSupported()){
            com.zaltatro.fanxing.core.util.ToastUtils.showWithDuration(fragment.getActivity(),""
                    , 17);
            return;
        }

        //酷群模式不弹出
        if(!PlaybackServiceUtil.isKuqunMode() && !PlaybackServiceUtil.isKuqunPlaying()) {
            EventBus.getDefault().post(new RecommendEvent(261));
            EventBus.getDefault().post(new PanelShowEvent(true));
            // First show inflates; later shows refresh the bluetooth UI, as the mode may have
            // changed while hidden.
            if (panel == null) {
                initPanel();
            } else if(PlaybackServiceUtil.isBluetoothFlashMode()) {
                applyBluetoothMode(true);
            }

            if (fragment != null && fragment instanceof PlayerFragment) {
                syncSpeedProgress();
                ((PlayerFragment) fragment).setControlsEnabled(false);
            }

            // Fragment sliding stays disabled while the panel is up; hidePanel's end callback
            // re-enables it.
            fragment.getDelegate().setFragmentSlidingEnabled(fragment, false);

            panel.setVisibility(View.VISIBLE);


            if (fragment != null && fragment instanceof PlayerFragment) {
                fragment.addIgnoredView(panel);
            }

            StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.EQ_PANEL_SHOW)
                    .setSvar1(from));

            // The enter animation's end sets pendingShow and reveals a loaded cover.
            animateIn(headerLayout);
            EventBus.getDefault().post(new LongAudioEvent(false));
            // Created once and reused by later shows.
            if (handler == null) {
                handler = new SafeHandler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1:
                                hidePanel();
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * The simple class name serves as the panel tag.
     */
    protected String getPanelTag() {
        return getClass().getSimpleName();
    }

    /**
     * Background clicks land here because initPanel registers this object; header clicks are
     * consumed earlier.
     */
    @Override
    public void onClick(View view) {
        try{
            DataCollector.getClickTracker().trackClick(view);
        }catch (Throwable t){
        }
        onResetClick(view);
    }

    /**
     * Acts only on a move into or out of "LongAudio", compared ignoring case: e.g. previous
     * "LongAudio" and current "Song" hides a visible panel and calls setLongAudioHidden(false).
     */
    public void onLongAudioChanged(String currentKey) {
        boolean longAudio = "LongAudio".equalsIgnoreCase(currentKey);
        if (longAudio || "LongAudio".equalsIgnoreCase(longAudioKey)) {
            // A visible panel is hidden because its anchor and animation depend on long-audio
            // mode.
            if (PlayerUtils.isVisible(panel)) hidePanel();
            setLongAudioHidden(longAudio);
        }
        // Always stored, so the next call compares against the latest key.
        longAudioKey = currentKey;
    }

    /**
     * true shows longAudioView and false hides it; isLongAudio reads that visibility back.
     */
    private void setLongAudioHidden(boolean hidden) {
        if (hidden) {
            PlayerUtils.showViews(new View[]{longAudioView});
        } else {
            PlayerUtils.hideViews(new View[]{longAudioView});
        }
    }

    /**
     * Long-audio mode is inferred from this view's visibility, so every long-audio branch (anchor,
     * target height, animations, share text) follows setLongAudioHidden.
     */
    public boolean isLongAudio() {
        return PlayerUtils.isVisible(longAudioView);
    }

    public void animateOut(View containerView, final DataCallback2 callback) {
        // Cleared before the exit animation so a late Glide load cannot reveal the cover on a
        // closing or closed panel.
        pendingShow = false;
        AnimatorSet animatorSet = buildExitAnimator(containerView);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onResult(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                callback.onResult(null);
            }
        });
        animatorSet.start();
    }

    /**
     * 构建退出动画
     */
    private AnimatorSet buildExitAnimator(View view) {
        pendingShow = false;
        AnimatorSet animatorSet = new AnimatorSet();
        //长音频
        if (isLongAudio()) {
            // Long audio: moves from target back to the expanded anchor while shrinking from 1 to
            // scale.
            animatorSet
                    .play(ObjectAnimator.ofFloat(view, View.X, targetRect.left, anchorRect.left))
                    .with(ObjectAnimator.ofFloat(view, View.Y, targetRect.top,
                            anchorRect.top))
                    .with(ObjectAnimator.ofFloat(view,View.SCALE_X,1f,scale))
                    .with(ObjectAnimator.ofFloat(view,View.SCALE_Y,1f,scale));

        } else {
            //短音频
            animatorSet
                    .play(ObjectAnimator.ofFloat(view, View.SCALE_X, 1, scale))
                    .with(ObjectAnimator.ofFloat(view, View.SCALE_Y, 1, scale));
        }
        // Enter and exit both last 200 ms with a decelerating interpolator.
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        return animatorSet;
    }

    /**
     * Long audio anchors to the speed entry view; otherwise to the ljp view of the fragment.
     */
    private View getAnchorView(){
        return isLongAudio() ? ((PlayerFragment) fragment).getCtrlFuncView().getSpeedEntryView() :
                ((PlayerFragment) fragment).getView().findViewById(R.id.ljp);
    }

    /**
     * Fills anchorRect, targetRect and scale; forced calls always recompute, non-forced ones keep
     * the previous target and scale when the anchor top has not moved.
     */
    private void updateAnchorRect(boolean force) {
        getAnchorView().getGlobalVisibleRect(anchorRect);
        if (!force && anchorRect.top == lastTop) return;
        lastTop = anchorRect.top;

        int screenWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
        // The panel spans the screen width minus 29dp per side; with 1080px and 3px per dp this
        // gives 906px at x = 87.
        int length = screenWidth - DisplayUtils.dp(29) * 2;
        boolean bluetoothMode = PlaybackServiceUtil.isBluetoothFlashMode();
        // Long audio: 360dp in bluetooth mode, else 290dp with EQ or 191dp without, plus 55dp for
        // a visible cover; short audio is 91dp.
        int y = isLongAudio() ? (bluetoothMode ? DisplayUtils.dp(360) :
                (hasEq ? DisplayUtils.dp(290) : DisplayUtils.dp(191)))
                + (coverImage.getVisibility() == View.VISIBLE ? DisplayUtils.dp(55) : 0)
                : DisplayUtils.dp(91);
        int x = (screenWidth - length) / 2;

        // The target's bottom edge sits on the anchor's top edge.
        targetRect.set(x, anchorRect.top - y, length + x, anchorRect.top);

        // The anchor is widened or heightened to the target's aspect ratio; e.g. anchor 200x100
        // and target 906x273 gives scale 100/273 ≈ 0.366, a scaled width ≈ 332, an offset ≈ 66 and
        // left/right ≈ 34/365.
        if((float) targetRect.width() / targetRect.height() > (float) anchorRect.width() / anchorRect.height()) { // 横向铺满
            scale = (float) anchorRect.height() / targetRect.height();
            float offset = (scale * targetRect.width() - anchorRect.width()) / 2;
            anchorRect.left -= offset;
            anchorRect.right += offset;
        } else { // 纵向铺满
            // A relatively taller target is scaled by width and the anchor grows vertically by the
            // same rule.
            scale = (float) anchorRect.width() / targetRect.width();
            float offset = (scale * targetRect.height() - anchorRect.height()) / 2;
            anchorRect.top -= offset;
            anchorRect.bottom += offset;
        }
    }

    /**
     * 面板进入动画
     */
    public void animateIn(View containerView) {
        AnimatorSet animatorSet = buildEnterAnimator(containerView);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pendingShow = true;
                showCoverIfReady();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * 构建进入动画
     */
    private AnimatorSet buildEnterAnimator(View view) {
        // Non-forced, so an unmoved anchor reuses the last target and scale.
        updateAnchorRect(false);
        view.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        //长音频
        if (isLongAudio()) {
            // A top-left pivot lets the X/Y animation and the scale line up with the expanded
            // anchor's corner.
            view.setPivotX(0);
            view.setPivotY(0);
            animatorSet
                    .play(ObjectAnimator.ofFloat(view, View.X, anchorRect.left, targetRect.left))
                    .with(ObjectAnimator.ofFloat(view, View.Y, anchorRect.top,
                            targetRect.top))
                    .with(ObjectAnimator.ofFloat(view,View.SCALE_X,scale,1))
                    .with(ObjectAnimator.ofFloat(view,View.SCALE_Y,scale,1));

        } else {
            //短音频
            view.setPivotX(Math.abs(targetRect.width())/2);
            view.setPivotY(targetRect.height());
            animatorSet
                    .play(ObjectAnimator.ofFloat(view, View.X, targetRect.left, targetRect.left))
                    .with(ObjectAnimator.ofFloat(view, View.Y, targetRect.top, targetRect.top))
                    .with(ObjectAnimator.ofFloat(view, View.SCALE_X, scale,1))
                    .with(ObjectAnimator.ofFloat(view, View.SCALE_Y, scale,1));
        }

        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        return animatorSet;
    }

    /**
     * Rechecks the policy for a visible panel by querying, not from cache; on a disabling result
     * for the same song it disables the entry, toasts and posts PolicyBlockEvent, which hides the
     * panel, without touching the switches.
     */
    public void checkPolicyEffect() {
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            final KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            if(wrapper == null){
                return;
            }
            PlaybackServiceUtil.queryAudioPolicy(
                    wrapper.getHashValue(), wrapper.getMixId(), wrapper.getDisplayName(), wrapper.getAudioId(), new AudioPolicyManager.PolicyCallback() {
                        @Override
                        public void onPolicyResult(final PolicyEntity policyEntity) {
                            fragment.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final KGMusicWrapper currentWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                                    if(currentWrapper == null){
                                        return;
                                    }
                                    // The song may have changed while the query was running; a
                                    // stale result is dropped.
                                    if(currentWrapper.isSameSong(wrapper) == false){
                                        return;
                                    }
                                    if (policyEntity != null && policyEntity.isEffectDisabled()) {
                                        ((PlayerFragment) fragment).getCtrlFuncView().setEffectEnabled(false);//对外的禁用音效
                                        ToastUtils.showToast(KGApplication.getContext(),"\u5f53\u524d\u6b4c\u66f2\u6682\u4e0d\u652f\u6301\u6548\u679c\u64cd\u4f5c");
                                        EventBus.getDefault().post(new PolicyBlockEvent());
                                    }
                                }
                            });
                        }
                    });
        }
    }

}
