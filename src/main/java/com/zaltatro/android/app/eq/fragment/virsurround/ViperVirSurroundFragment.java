/*
 * Drives the virtual-surround sound screen as the view side of a presenter contract: it inflates
 * the layout, wires click, switch and radio listeners, and hands each user action to the
 * presenter, which calls back setSwitchState, updateEffect, applySceneSetting, setSceneVisible and
 * the loading and count methods to redraw. The presenter is bound in onCreate and started in
 * onStart, so every listener assumes it is non-null. EventBus events are forwarded to the
 * presenter between onCreate and onDestroy. Programmatic updates to the switch and radio group
 * detach their listeners first so they are not treated as user input. A lazily built dialog
 * adjusts surround level and room size live.
 */
package com.zaltatro.android.app.eq.fragment.virsurround;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.android.app.eq.comment.EqCommentsListFragment;
import com.zaltatro.android.app.eq.entity.SoundScene;
import com.zaltatro.android.app.eq.event.EqChangedEvent;
import com.zaltatro.android.app.eq.util.EqItemStore;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.android.app.eq.util.LoadingHelper;
import com.zaltatro.android.app.eq.prefs.VirSurroundPrefs;
import com.zaltatro.android.app.eq.prefs.VirSurroundPrefsKey;
import com.zaltatro.android.app.eq.widget.AbsVirSurroundSceneView;
import com.zaltatro.android.app.eq.widget.CustomSceneView;
import com.zaltatro.android.app.eq.widget.NightSkySceneView;
import com.zaltatro.android.app.eq.widget.SeaSceneView;
import com.zaltatro.android.app.eq.widget.WindRainSceneView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.TagDetailFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

/**
 * Implements both CompoundButton and RadioGroup OnCheckedChangeListener, so two onCheckedChanged
 * overloads exist: the CompoundButton one serves enableSwitch and the RadioGroup one serves
 * soundModeGroup.
 */
@FragmentId(id = 362336138)
public class ViperVirSurroundFragment extends DelegateFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, VirSurroundContract.View2 {

    private View rootView;
    private KGLoadFailureCommonViewBase failureView;
    private XCommonLoadingLayout loadingLayout;
    /**
     * Token returned by showLoading and handed back to hideLoading and showView; it stays null
     * until showLoading has run.
     */
    private LoadInfo loadingToken;

    /**
     * Visible while the switch is off, covering the controls; a tap on it turns the switch on.
     */
    private View switchOverlay;
    private Switch enableSwitch;
    private TextView switchLabel;
    private View emptySceneView;
    private TextView sceneNameText;
    private RelativeLayout sceneContainer;
    private ImageView seaButton;
    private ImageView windRainButton;
    private ImageView nightSkyButton;
    private ImageView seaIcon;
    private ImageView nightSkyIcon;
    private ImageView windRainIcon;
    private SeaSceneView seaSceneView;
    private NightSkySceneView nightSkySceneView;
    private WindRainSceneView windRainSceneView;
    private CustomSceneView customSceneView;

    private TextView commentCountText, shareCountText;

    private RadioGroup soundModeGroup;

    /**
     * Built on the first showVolumeDialog call and reused after that; onDestroyView dismisses it
     * and clears it so the next view builds a fresh one.
     */
    private Dialog volumeDialog;
    private TextView effectVolumeText;
    private SeekBar effectSeekBar;
    private TextView musicVolumeText;
    private SeekBar musicVolumeSeekBar;

    /**
     * Reset each time the dialog opens and set by any progress change; on dismiss they decide
     * which volume trace events are sent.
     */
    private boolean musicVolumeChanged;
    private boolean effectVolumeChanged;

    /**
     * Package-private and replaceable through setPresenter or bindPresenter.
     */
    VirSurroundContract.Presenter presenter;

    /**
     * One callback shared by the three preset scene views; the custom scene view gets a wrapper
     * around it.
     */
    private AbsVirSurroundSceneView.Callback sceneCallback;
    private CustomSceneView.Callback customSceneCallback;

    /**
     * Goes through bindPresenter, so calling it after onCreate replaces the presenter created
     * there.
     */
    @Override
    public void setPresenter(VirSurroundContract.Presenter p) {
        bindPresenter(p);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers stay
        // live while only the view is destroyed; they touch only the presenter, never views.
        EventBus.getDefault().register(this);
        bindPresenter(new VirSurroundPresenter(this, this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params from the container are applied to the
        // root.
        rootView = inflater.inflate(R.layout.cv2, null);

        failureView = (KGLoadFailureCommonViewBase) rootView.findViewById(R.id.d5u);
        loadingLayout = (XCommonLoadingLayout) rootView.findViewById(R.id.c75);
        switchOverlay = rootView.findViewById(R.id.mol);
        enableSwitch = (Switch) rootView.findViewById(R.id.myy);
        switchLabel = (TextView) rootView.findViewById(R.id.mqj);
        emptySceneView = rootView.findViewById(R.id.myh);
        sceneNameText = (TextView) rootView.findViewById(R.id.mp2);
        sceneContainer = (RelativeLayout) rootView.findViewById(R.id.myf);
        seaButton = (ImageView) rootView.findViewById(R.id.mys);
        windRainButton = (ImageView) rootView.findViewById(R.id.myp);
        nightSkyButton = (ImageView) rootView.findViewById(R.id.mym);
        seaIcon = (ImageView) rootView.findViewById(R.id.myt);
        nightSkyIcon = (ImageView) rootView.findViewById(R.id.myn);
        windRainIcon = (ImageView) rootView.findViewById(R.id.myq);
        seaSceneView = (SeaSceneView) rootView.findViewById(R.id.myi);
        nightSkySceneView = (NightSkySceneView) rootView.findViewById(R.id.myj);
        windRainSceneView = (WindRainSceneView) rootView.findViewById(R.id.myk);
        customSceneView = (CustomSceneView) rootView.findViewById(R.id.myg);

        commentCountText = (TextView) rootView.findViewById(R.id.ijk);
        shareCountText = (TextView) rootView.findViewById(R.id.mz0);

        soundModeGroup = (RadioGroup) rootView.findViewById(R.id.moy);

        // The activated flag is ignored; the result is whatever presenter.toggleSound returns for
        // the sound id.
        sceneCallback = new AbsVirSurroundSceneView.Callback() {
            @Override
            public boolean toggleScene(String soundId, boolean activated) {
                return presenter.toggleSound(soundId);
            }
        };
        customSceneCallback = new CustomSceneView.Callback(sceneCallback, customSceneView);

        seaSceneView.setCallback(sceneCallback);
        nightSkySceneView.setCallback(sceneCallback);
        windRainSceneView.setCallback(sceneCallback);
        customSceneView.setCallback(customSceneCallback);

        failureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click-collection failures are swallowed so they can never stop the handler
                // below; the same pattern repeats in every listener.
                try {
                    DataCollector.clickCollector().collect(v);
                } catch (Throwable e) {
                }

                // Retry from the failure view reloads through the presenter.
                presenter.refresh();
            }
        });
        seaButton.setOnClickListener(this);
        windRainButton.setOnClickListener(this);
        nightSkyButton.setOnClickListener(this);
        // The switch listener stays attached, so this goes through onCheckedChanged and
        // onVirSwitchChanged exactly like a user toggle.
        switchOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.clickCollector().collect(v);
                } catch (Throwable e) {
                }

                // main switch
                enableSwitch.setChecked(true);
            }
        });
        rootView.findViewById(R.id.myz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.clickCollector().collect(v);
                } catch (Throwable e) {
                }

                // Turns the effect on first, running the normal switch path if it was off, then
                // opens the volume dialog.
                ensureSwitchOn();
                showVolumeDialog();
            }
        });
        rootView.findViewById(R.id.ku).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.clickCollector().collect(v);
                } catch (Throwable e) {
                }

                // Arguments for the comment list; the code-generator string is passed through
                // unchanged.
                Bundle argsCommonMenu = new Bundle();
                argsCommonMenu.putString("request_children_id", "A8");
                argsCommonMenu.putString("cmt_code_generator", "137f95631b6c93ca635718c0aaa86845");
                argsCommonMenu.putString("key_viper_from", "虚拟环境");
                startFragment(EqCommentsListFragment.class, argsCommonMenu);
            }
        });

        rootView.findViewById(com.zaltatro.common.R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.clickCollector().collect(v);
                } catch (Throwable e) {
                }

                // The share trace is reported before the share dialog opens.
                StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.SHARE_CLICK)
                        .setFo("环境").setSvar1("虚拟环境").setSvar2("A8"));

                EqItemStore.showShareDialog(Initiator.create(getPageKey()), getContext().getSupportFragmentManager(), "A8",
                        "虚拟环境", 1,
                        0, null, "虚拟环境", "环境");
            }
        });

        rootView.findViewById(R.id.lz).setOnClickListener(new LegacyOnClickListener(this));

        rootView.findViewById(R.id.myx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.clickCollector().collect(v);
                } catch (Throwable e) {
                }

                // Offline taps do nothing, not even the trace.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    return;
                }

                // 点击
                StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.BEDTIME_TAG_CLICK));

                //跳转到睡前标签页
                Bundle args = new Bundle();
                // Opens the tag detail page with a fixed title and a fixed tag id.
                args.putString("title_key", "睡前");
                args.putInt("current_tag_id", 149);
                FragmentLauncher.startFragment(TagDetailFragment.class, args);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Delegates are set up only once the activity exists.
        enableRxLifeDelegate();
        initDelegates();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, not only the first, so the presenter is started again each time
        // the fragment returns to view.
        presenter.start();
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(loadingLayout, loadingToken);
    }

    @Override
    public void showLoading() {
        loadingToken = LoadingHelper.showLoading(loadingLayout, failureView);
    }

    @Override
    public void showLoadFailed() {
        // Hides the loading indicator first so only the failure view is left.
        hideLoading();
        failureView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContent() {
        LoadingHelper.showView(loadingLayout, loadingToken, sceneContainer);
        // The root background is cleared once content is shown.
        rootView.setBackground(null);
    }

    /**
     * Reads the icon visibility set by setSceneVisible rather than the scene views; an id matching
     * none of the three scenes gives false.
     */
    public boolean isSceneShown(String sceneId) {
        if (seaSceneView.getSceneId().equals(sceneId)) {
            return seaIcon.getVisibility() == View.VISIBLE;
        } else if (windRainSceneView.getSceneId().equals(sceneId)) {
            return windRainIcon.getVisibility() == View.VISIBLE;
        } else if (nightSkySceneView.getSceneId().equals(sceneId)) {
            return nightSkyIcon.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    /**
     * setChecked runs only when the switch is off, so the listener fires only on a real change.
     */
    final void ensureSwitchOn() {
        if (!enableSwitch.isChecked()) {
            enableSwitch.setChecked(true);
        }
    }

    /**
     * Updates the scene views, then restores the mode radio button without triggering
     * onPresetChanged, then hides any open volume dialog.
     */
    public void applySceneSetting(boolean enabled, SoundScene soundScene, final boolean showDialog) {

        // A mode other than 0 or 1, or a preset id matching no scene, yields null and skips
        // applyScene.
        AbsVirSurroundSceneView targetView = selectSceneView(soundScene);
        if (targetView != null)
            targetView.applyScene(enabled, soundScene, showDialog);

        // radio group
        soundModeGroup.setOnCheckedChangeListener(null);
        // For a mode other than 0 or 1, getModeViewId returns 0.
        soundModeGroup.check(getModeViewId(soundScene));
        soundModeGroup.setOnCheckedChangeListener(this);

        if (volumeDialog != null && volumeDialog.isShowing()) {
            // hide rather than dismiss, so the dismiss listener does not send volume traces and
            // the dialog keeps its state for reuse.
            volumeDialog.hide();
        }
    }

    /**
     * Mode 1 shows the custom scene; mode 0 matches the scene id against the three preset views;
     * other modes change nothing and return null. Example: mode 0 with the sea id shows the sea
     * view, hides the other two, activates the sea button at full alpha 0xff and dims the other
     * two buttons to 0x99.
     */
    private AbsVirSurroundSceneView selectSceneView(SoundScene soundScene) {
        AbsVirSurroundSceneView selectScene = null;

        if (soundScene.getMode() == 1) {
            customSceneView.setVisibility(View.VISIBLE);
            // Custom mode does not touch the preset scene views or buttons.
            emptySceneView.setVisibility(View.GONE);
            selectScene = customSceneView;
        } else if (soundScene.getMode() == 0) {
            emptySceneView.setVisibility(View.VISIBLE);
            customSceneView.setVisibility(View.INVISIBLE);
            // In mode 0 the scene id must be non-null, since equals is called on it.
            String sceneId = soundScene.getSceneId();
            boolean seaSelected = sceneId.equals(seaSceneView.getSceneId());
            boolean nightSelected = sceneId.equals(nightSkySceneView.getSceneId());
            boolean windRainSelected = sceneId.equals(windRainSceneView.getSceneId());

            seaSceneView.setVisibility(seaSelected ? View.VISIBLE : View.GONE);
            nightSkySceneView.setVisibility(nightSelected ? View.VISIBLE : View.GONE);
            windRainSceneView.setVisibility(
                    windRainSelected ? View.VISIBLE : View.GONE);
            sceneNameText.setText(SoundScene.getSceneName(sceneId));
            seaButton.setActivated(seaSelected);
            windRainButton.setActivated(windRainSelected);
            nightSkyButton.setActivated(nightSelected);
            seaButton.setImageAlpha(seaSelected ? 0xff : 0x99);
            windRainButton.setImageAlpha(windRainSelected ? 0xff : 0x99);
            nightSkyButton.setImageAlpha(nightSelected ? 0xff : 0x99);

            // If several ids matched, sea wins, then night sky, then wind-rain.
            if (seaSelected)
                selectScene = seaSceneView;
            else if (nightSelected)
                selectScene = nightSkySceneView;
            else if (windRainSelected)
                selectScene = windRainSceneView;
        }
        return selectScene;
    }

    /**
     * An empty or null id is ignored. Showing an icon starts the animation on it; hiding clears
     * it. An id matching no scene loads the animation but changes nothing.
     */
    @Override
    public void setSceneVisible(String sceneId, boolean isVisible) {
        if (TextUtils.isEmpty(sceneId)) {
            return;
        }

        // A fresh animation instance is loaded on each call.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.a5);
        if (seaSceneView.getSceneId().equals(sceneId)) {
            seaIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);

            if (isVisible) {
                seaIcon.startAnimation(animation);
            } else {
                seaIcon.clearAnimation();
            }
        } else if (windRainSceneView.getSceneId().equals(sceneId)) {
            windRainIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);

            if (isVisible) {
                windRainIcon.startAnimation(animation);
            } else {
                windRainIcon.clearAnimation();
            }

        } else if (nightSkySceneView.getSceneId().equals(sceneId)) {
            nightSkyIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);

            if (isVisible) {
                nightSkyIcon.startAnimation(animation);
            } else {
                nightSkyIcon.clearAnimation();
            }
        }
    }

    /**
     * Clears both change flags each time it opens; the dialog and its listeners are built only on
     * first use.
     */
    private void showVolumeDialog() {
        musicVolumeChanged = false;
        effectVolumeChanged = false;
        if (volumeDialog == null) {
            volumeDialog = new Dialog(getContext(), R.style.d3);
            volumeDialog.setCanceledOnTouchOutside(true);
            volumeDialog.setContentView(R.layout.cv0);
            effectVolumeText = (TextView) volumeDialog.findViewById(R.id.mub);
            effectSeekBar = (SeekBar) volumeDialog.findViewById(R.id.my5);
            musicVolumeText = (TextView) volumeDialog.findViewById(R.id.my6);
            musicVolumeSeekBar = (SeekBar) volumeDialog.findViewById(R.id.my7);

            // Initial progress comes from the presenter only while building; later openings keep
            // the seek bars' own positions. The listeners are set after setProgress, so these
            // initial values neither set the flags nor call the presenter.
            int effectVolume = presenter.getSurroundLevel();
            int musicVolume = presenter.getRoomSize();
            effectVolumeText.setText("音效 " + effectVolume + "%");
            effectSeekBar.setProgress(effectVolume);
            musicVolumeText.setText("音乐 " + musicVolume + "%");
            musicVolumeSeekBar.setProgress(musicVolume);
            effectSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    effectVolumeChanged = true;
                    effectVolumeText.setText("音效 " + progress + "%");
                    // Called with false for every progress step and once more with true and the
                    // final value when the drag stops.
                    presenter.setSurroundLevel(progress, false);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    presenter.setSurroundLevel(effectSeekBar.getProgress(), true);
                }
            });
            musicVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    musicVolumeChanged = true;
                    musicVolumeText.setText("音乐 " + progress + "%");
                    // Same live-then-final pattern as the effect bar, for room size.
                    presenter.setRoomSize(progress, false);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    presenter.setRoomSize(musicVolumeSeekBar.getProgress(), true);
                }
            });
            volumeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Values reported on dismiss are read back from the presenter, not from the
                    // seek bars.
                    if (effectVolumeChanged) {
                        String volume = String.valueOf(presenter.getSurroundLevel());
                        StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.EFFECT_VOLUME_CHANGED)
                                .setIvar1(volume));
                    }
                    if (musicVolumeChanged) {
                        String volume = String.valueOf(presenter.getRoomSize());
                        StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.MUSIC_VOLUME_CHANGED)
                                .setIvar1(volume));
                    }
                }
            });

            Window window = volumeDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Bottom-left gravity with full width and zero decor padding makes the dialog a
            // full-width sheet; y then lifts it 79dp above the bottom edge.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.y = DisplayUtil.dipToPx(getContext(), 79.0F);
            window.setAttributes(params);
        }
        volumeDialog.show();
        // Reported on every show, including reuse of the existing dialog.
        StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.VOLUME_DIALOG_SHOWN));
    }

    /**
     * Asks the presenter for a scene only when the tapped button is not activated and its icon is
     * not shown. Example: tapping sea while seaButton is inactive and seaIcon is gone calls
     * selectScene with the sea id and reports the trace; tapping the already active scene does
     * nothing.
     */
    public void onSceneButtonClick(View v) {
        String sceneId = null;
        boolean activated = false;
        switch (v.getId()) {
            case R.id.mys:
                sceneId = seaSceneView.getSceneId();
                activated = seaButton.isActivated();
                break;
            case R.id.myp:
                sceneId = windRainSceneView.getSceneId();
                activated = windRainButton.isActivated();
                break;
            case R.id.mym:
                sceneId = nightSkySceneView.getSceneId();
                activated = nightSkyButton.isActivated();
                break;
        }

        boolean urlRequestRequired = !activated && !isSceneShown(sceneId);
        if (urlRequestRequired) {
            presenter.selectScene(sceneId);
            StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.SCENE_SELECT)
                    .setSvar1(SoundScene.getSceneName(sceneId)));
        }
    }

    @Override
    public void showPendingVolumeDialog() {
        // The prefs key makes this a one-time dialog; it is marked shown before opening so it is
        // never shown again.
        if (VirSurroundPrefs.with(new VirSurroundPrefsKey()).shouldShow("vir_surround_volume_dialog")) {
            VirSurroundPrefs.with(new VirSurroundPrefsKey()).markShown("vir_surround_volume_dialog");
            showVolumeDialog();
        }
    }

    /**
     * Mirrors the colour and overlay changes of onVirSwitchChanged but skips the trace, the
     * presenter call and the first-time dialog.
     */
    @Override
    public void setSwitchState(boolean checked) {
        switchLabel.setTextColor(getResources().getColor(
                checked ? R.color.a5i : R.color.a63));

        // detach the listener so that setting the state is not handled as a user change
        enableSwitch.setOnCheckedChangeListener(null);
        enableSwitch.setChecked(checked);
        enableSwitch.setOnCheckedChangeListener(this);

        // The overlay is shown only when the switch is off.
        switchOverlay.setVisibility(checked ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateEffect(boolean isOpen, SoundScene soundScene) {
        // The switch is set before the scene so the overlay and colour match the scene being
        // applied; the scene is applied with showDialog true.
        setSwitchState(isOpen);
        applySceneSetting(isOpen, soundScene, true);
    }

    @Override
    public void setCommentCount(long count) {
        String text;
        // A zero count shows the plain label instead of a number; setShareCount below follows the
        // same rule.
        if (count == 0) {
            text = "评论";
        } else {
            text = StringUtils.formatCount(count);
        }
        commentCountText.setText(text);
    }

    @Override
    public void setShareCount(long count) {
        String text;
        if (count == 0) {
            text = "分享";
        } else {
            text = StringUtils.formatCount(count);
        }
        shareCountText.setText(text);
    }

    /**
     * Only stores the reference; no listener or view is refreshed.
     */
    public void bindPresenter(VirSurroundContract.Presenter p) {
        presenter = p;
    }

    /**
     * Order: trace, label colour, presenter, overlay. Enabling also shows the one-time volume
     * dialog and refreshes the playback effect; disabling does neither.
     */
    public void onVirSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.SWITCH_CLICK)
                .setSvar1(isChecked ? "开启" : "关闭"));

        switchLabel.setTextColor(getResources().getColor(
                isChecked ? R.color.a5i : R.color.a63));

        presenter.setSurroundEnabled(isChecked);

        switchOverlay.setVisibility(isChecked ? View.GONE : View.VISIBLE);

        if (isChecked) {
            if (VirSurroundPrefs.with(new VirSurroundPrefsKey()).shouldShow("vir_surround_volume_dialog")) {
                VirSurroundPrefs.with(new VirSurroundPrefsKey()).markShown("vir_surround_volume_dialog");
                showVolumeDialog();
            }

            PlaybackServiceUtil.refreshEffect();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int mode = 0;
        switch (checkedId) {
            case R.id.myw: // custom mode
                if (presenter.isSceneSupported("custom")) {
                    soundModeGroup.check(R.id.myv);
                    Bundle args = new Bundle();
                    args.putBoolean("key_sound_from_square", true);
                    startFragment(VirSurroundMoreFragment.class, args);
                    return;
                }
                mode = 1;
                break;
            case R.id.myv: // preset mode
                mode = 0;
                break;
        }

        presenter.onPresetChanged(mode);
    }

    /**
     * Mode 0 maps to the preset button, mode 1 to the custom button, any other mode to 0.
     */
    private int getModeViewId(SoundScene soundScene) {
        if (soundScene.getMode() == 0) {
            return R.id.myv;
        } else if (soundScene.getMode() == 1) {
            return R.id.myw;
        } else {
            return 0;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // All four scene views are released with the view; the dialog is dismissed, which fires
        // its dismiss listener and reports volume changes made since it last opened.
        seaSceneView.release();
        nightSkySceneView.release();
        windRainSceneView.release();
        customSceneView.release();

        if (volumeDialog != null) {
            volumeDialog.dismiss();
            volumeDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before asking the presenter to report the selected sounds.
        EventBus.getDefault().unregister(this);
        presenter.reportSelectedSounds();
    }

    /**
     * Main-thread EventBus handlers; each only forwards its event fields to the presenter.
     */
    public void onEventMainThread(EqChangedEvent event) {
        presenter.onSoundEvent(event);
    }

    public void onEventMainThread(SoundApplyEvent event) {
        presenter.applySound(event.soundId, event.sound, event.index);
    }

    public void onEventMainThread(SoundActiveEvent event) {
        presenter.setSoundActive(event.soundId, event.active);
    }

    public void onEventMainThread(SoundInfoEvent event) {
        presenter.updateSoundInfo(event.soundId, event.info);
    }

    /**
     * Shared by enableSwitch; collection failures are swallowed before the switch logic runs.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            DataCollector.checkCollector().collect(buttonView, isChecked);
        } catch (Throwable e) {
        }

        onVirSwitchChanged(buttonView, isChecked);
    }

    /**
     * Shared by the three scene buttons; collection failures are swallowed before the scene logic
     * runs.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.clickCollector().collect(v);
        } catch (Throwable e) {
        }

        onSceneButtonClick(v);
    }
}
