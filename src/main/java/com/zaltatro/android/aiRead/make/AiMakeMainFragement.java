/*
 * Runs the page where the user writes text to be read aloud. The text can be typed or pasted. The
 * user picks a voice, speed and tone on three swipe tabs and can add a background song. From there
 * the user can synthesize and play a sample, or go on to the next step. Every choice is gathered
 * in one AITransParams object, which TransPresenter gets for synthesis and the next-step fragment
 * gets in a bundle. Voice, speed and tone positions are also written to MakeStateManager, and
 * initArguments reads them back from there. Player callbacks switch the page between a playing
 * state, where speed and tone are locked, and an idle state. Successful synthesis and a confirmed
 * exit both write the text to the AI-read record table, and EventBus events bring in the chosen
 * song and finish requests.
 */
package com.zaltatro.android.aiRead.make;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.android.aiRead.AiReadTitleBarHelper;
import com.zaltatro.android.aiRead.config.VoiceConfig;
import com.zaltatro.android.aiRead.delegate.FinishEvent;
import com.zaltatro.android.aiRead.delegate.SongSelectedEvent;
import com.zaltatro.android.aiRead.entity.AITransParams;
import com.zaltatro.android.aiRead.make.state.MakeStateManager;
import com.zaltatro.android.aiRead.make.webreader.SpeechRateUtil;
import com.zaltatro.android.aiRead.playmgr.PlayerCallback;
import com.zaltatro.android.aiRead.playmgr.PlayerCallbackAdapter;
import com.zaltatro.framework.service.util.PlaybackInfo;
import com.zaltatro.android.aiRead.mvp.trans.VoiceLoadCallback;
import com.zaltatro.android.aiRead.presenter.TransPresenter;
import com.zaltatro.android.aiRead.widget.ClipboardPasteController;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.SwipeViewDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.SoftInputUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.database.audiobook.AIReadRecordBean;
import com.zaltatro.framework.database.program.AIReadRecordDao;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * Page fragment that also serves as the VoiceLoadCallback TransPresenter reports synthesis results
 * to, and as the paste listener of ClipboardPasteController.
 */
@FragmentId(id = 963679862)
public class AiMakeMainFragement extends DelegateFragment implements VoiceLoadCallback, ClipboardPasteController.PasteConfirmListener {
    private AiReadTitleBarHelper nextStepBar;

    /**
     * Request built up by the page and shared with the presenter and the next step. transId holds
     * the input text, text the background song id or an empty string, voiceName the voice, volume
     * the speed level, pitch the tone level, and audioUrl the last synthesized path.
     */
    private AITransParams transParams = new AITransParams();

    /**
     * Character limit handed to MaxLengthWatcher for the input box, read from
     * VoiceConfig.requestTimeout.
     */
    private final int maxCharCount = VoiceConfig.requestTimeout;

    private EditText inputEditText;
    private TextView inputCountText;

    private LinearLayout playContainer;

    private ImageView playIcon;
    private TextView playButtonText;

    private View musicSelectView;
    private TextView musicNameText;
    private ImageView addMusicIcon;
    private ImageView removeMusicIcon;

    /**
     * Background song chosen on the selection page, where null means none; setBackgroundSong keeps
     * it and transParams.text in step.
     */
    private KGSong selectedSong;

    /**
     * Set once a synthesized file is found on disk. While it is true the exit dialog is skipped;
     * onNewBundle clears it.
     */
    private boolean isVoiceLoaded = false;

    private KGCommonButton submitButton;

    private ImageView clearButton;

    private View bottomBar;

    /**
     * Text from the arguments; when non-empty it is put in the box and synthesized at once.
     */
    private String initialText;

    /**
     * Record the page was opened from, or null. Its content fills the box, its presence skips the
     * exit dialog, and saveRecord only refreshes its date while the text is unchanged.
     */
    private AIReadRecordBean recordBean;

    private KGSeekBar speedSeekBar;
    private TextView speedValueText;
    private KGSeekBar toneSeekBar;
    private TextView toneValueText;

    private View speedIndicatorView;
    private View toneIndicatorView;

    private View.OnClickListener musicSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(@NonNull View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            // The play source is set to this page's container id before the selection page opens;
            // onEventMainThread(SongSelectedEvent) drops events for any other container.
            TryListenController.getInstance().setPlaySource(getContainerId());
            startFragment(AiMakeSelMusicFragement.class, null);
            StatisticsReporter.reportKey(EasyTraceKeys.AI_MAKE_SELECT_MUSIC);
        }
    };

    private TransPresenter presenter;

    /**
     * Container id from the arguments, 0 if missing. It is passed on to the record and next-step
     * pages and matched against FinishEvent.
     */
    private int fromContainer;

    private View recentRecordButton;

    private View.OnClickListener recentRecordListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable e) {
            }
            // A playing sample is reset before the recent-record list opens.
            if (isPlaying) {
                presenter.reset();
            }
            EasyTraceReporter.report(EasyTraceKeys.AI_MAKE_RECENT_RECORD);
            Bundle bundle = new Bundle();
            bundle.putInt("key.from.container", fromContainer);
            startFragmentFromRecent(AIReadRecordFragment.class, bundle);
        }
    };

    /**
     * Built on the first exit that needs confirming and reused afterwards; dismissed whenever the
     * page pauses.
     */
    protected MessageDialog exitDialog;

    private View.OnClickListener clearMusicListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable e) {
            }
            // Clearing the song also empties transParams.text and returns the music row to its add
            // state.
            setBackgroundSong(null);
        }
    };
    /**
     * Paste helper whose lifecycle calls are forwarded from onResume, onPause, onFragmentResume,
     * onFragmentPause and onDestroyView, so it must exist before onResume runs.
     */
    private ClipboardPasteController playerWidget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before any view exists, so transParams already carries the stored
        // voice, speed and tone when initSeekBars uses them.
        initArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a2v, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters. The swipe delegate and title bar come first, then the views are bound
        // before the background and listeners touch them. initTabs must inflate the tabs before
        // setupSwipeTabs hands them to the delegate and onTabSelected styles the first title.
        initSwipeDelegate();
        initDelegates();
        initNextStep();
        bindViews();
        applyBackground();
        bindListeners();

        // Setting the text fires the length watcher, which calls refreshNextButton; that works
        // here because initNextStep has already made nextStepBar.
        if (recordBean != null) {
            inputEditText.setText(recordBean.getContent());
        }

        initTabs();
        setupSwipeTabs();
        styleTabBar();
        onTabSelected(0);

        refreshNextButton();

        // The presenter has to exist before startSynthesis below calls presenter.translate;
        // stopPlayback makes the page start with nothing playing.
        presenter = new TransPresenter(this, playerListener);
        presenter.stopPlayback();

        // Text handed in by the caller is synthesized straight away, subject to the same network
        // and validation checks as a manual tap.
        if (!TextUtils.isEmpty(initialText)) {
            inputEditText.setText(initialText);
            inputEditText.setSelection(inputEditText.getText().length());
            startSynthesis();
        }
        // Created last; onResume, which runs after this method, is the first forwarded call it
        // receives.
        playerWidget = new ClipboardPasteController(this, 1);
        playerWidget.setPasteListener(this);

        EasyTraceReporter.report(EasyTraceKeys.AI_MAKE_PAGE_SHOW);
    }

    private void initNextStep() {
        nextStepBar = new AiReadTitleBarHelper(this);
        nextStepBar.bindViews();
        nextStepBar.setTitle(getResources().getString(R.string.eh));
        nextStepBar.setActionText(getResources().getString(R.string.el));
        nextStepBar.setActionListener(new AiReadTitleBarHelper.OnActionClickListener() {
            @Override
            public void onActionClick(View view) {
                // Proceeding needs a network and a logged-in user; without a login, the login page
                // opens and nothing else happens. The input must also pass validateInput with
                // toasts but without the ten-character minimum.
                if (!DisplayUtils.isNetworkReady(getContext())) {
                    return;
                }
                if (!UserPrefs.isLoggedIn()) {
                    NavigationUtils.startLoginFragment(getContext(), "其他");
                    return;
                }
                if (!validateInput(true, false)) {
                    return;
                }
                Bundle bundle = new Bundle();
                // Running synthesis is stopped and the current text copied into transParams, so
                // the next page gets the params as they stand now, including voice, speed, tone
                // and song.
                presenter.stopMake();
                transParams.transId = inputEditText.getText().toString();
                bundle.putInt("key.from.container", fromContainer);
                bundle.putParcelable("key.trans.params", transParams);
                startFragment(AiMakeSetTitleImgFragement.class, bundle);
                StatisticsReporter.reportKey(EasyTraceKeys.AI_MAKE_NEXT_STEP);
                EasyTraceReporter.report(EasyTraceKeys.AI_MAKE_NEXT_STEP_CLICK);
            }
        });
        nextStepBar.setBackListener(new AiReadTitleBarHelper.OnBackClickListener() {
            @Override
            public void onBackClick(View view) {
                // Back in the title bar goes through the same confirmation as the hardware back
                // key.
                confirmExit();
            }
        });
    }

    /**
     * Default and lite skins get a light solid color and the dark skin a dark one; any other skin
     * gets its main drawable.
     */
    private void applyBackground() {
        Drawable bgDrawable;
        if (SkinUtils.isDefaultSkin() || SkinUtils.isLiteSkin()) {
            $(R.id.dao).setBackgroundColor(Color.parseColor("#f8f8f8"));
            return;
        }
        if (SkinUtils.isDarkSkin()) {
            $(R.id.dao).setBackgroundColor(Color.parseColor("#202228"));
            return;
        }
        bgDrawable = SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN);
        $(R.id.dao).setBackgroundDrawable(bgDrawable);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any exception from registration is caught and ignored; onDetach unregisters.
            EventBus.getDefault().register(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        playerWidget.onFocusGained();

    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        playerWidget.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        playerWidget.onFocusLost();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // An open exit dialog is dismissed whenever the page pauses.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        playerWidget.onPause();

    }

    /**
     * Re-entry with new arguments resets the page: the three argument values are read again from
     * getArguments(), playback stops, the song is cleared and isVoiceLoaded reset. Record content
     * or initial text is then loaded, and initial text is also synthesized. When both are present
     * the initial text ends up in the box, since it is applied last.
     */
    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);
        if (bundle != null) {
            recordBean = getArguments().getParcelable("key.radio.record_title_data");
            initialText = getArguments().getString("key.radio.ai_title_data", "");
            fromContainer = getArguments().getInt("key.from.container", 0);
        }
        // presenter stays null until onViewCreated has run.
        if (presenter != null) {
            presenter.stopPlayback();
        }
        setBackgroundSong(null);
        isVoiceLoaded = false;

        if (recordBean != null) {
            setInputText(recordBean.getContent());
        }
        if (!TextUtils.isEmpty(initialText)) {
            setInputText(initialText);
            startSynthesis();
        }
    }

    /**
     * Replaces the box's text and moves the cursor to its end; the length watcher fires just as it
     * does for typing.
     */
    private void setInputText(String s) {
        inputEditText.setText(s);
        inputEditText.setSelection(inputEditText.getText().length());
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always goes to confirmExit and is reported as handled, so the default back
        // handling does not run for this page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With an unsaved draft, a dialog asks whether to keep it. Confirming saves a new record from
     * the current text (forceInsert true) and finishes; cancelling finishes without saving.
     * Otherwise the page finishes at once.
     */
    private void confirmExit() {
        if (shouldConfirmExit()) {
            if (exitDialog == null) {
                exitDialog = new MessageDialog(getContext());
                exitDialog.setTitleVisible(false);
                exitDialog.setMessage(getExitDialogMessage());
                exitDialog.setPositiveHint("确定");
                exitDialog.setNegativeHint("取消");
                exitDialog.setOnDialogClickListener(
                        new DialogClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // The text is read at click time rather than when the dialog was
                                // built, because one dialog instance serves every exit.
                                transParams.transId = inputEditText.getText().toString();
                                saveRecord(transParams, true);
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {
                                finish();
                            }

                            @Override
                            public void onOptionClick(DialogOption option) {
                            }
                        }
                );
            }
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            }
        } else {
            finish();
        }
    }

    /**
     * Only a fresh, unsynthesized draft asks. After successful synthesis onVoiceLoaded has already
     * saved the text, and a page opened from a record skips the dialog. Blank or whitespace-only
     * text needs no confirmation.
     */
    private boolean shouldConfirmExit() {
        final String text = inputEditText.getText().toString().trim();
        if (isVoiceLoaded) {
            return false;
        }
        if (hasRecord()) {
            return false;
        }
        return !TextUtils.isEmpty(text);
    }

    private boolean hasRecord() {
        return recordBean != null;
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    /**
     * Accepts a song only when the event carries this page's container id, the play source set
     * before the selection page opened. A null song is ignored and the current one kept.
     */
    public void onEventMainThread(SongSelectedEvent event) {
        if (this.getContainerId() != event.containerId) {
            return;
        }
        final KGSong song = event.song;
        if (song != null) {
            setBackgroundSong(song);
        }
    }

    /**
     * Finish requests are matched against fromContainer, the container this page was opened from,
     * not this page's own container id.
     */
    public void onEventMainThread(FinishEvent event) {
        if (fromContainer != event.containerId) {
            return;
        }
        finish(true);
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden, the presenter destroyed and the paste helper released along with
        // the views.
        super.onDestroyView();
        hideSoftInput();
        releaseResources();
        if (presenter != null) {
            presenter.destroy();
        }
        playerWidget.release();
    }

    /** The sample's playback: the page shows it playing while it plays, stopped otherwise. */
    private PlayerCallback playerListener = new PlayerCallbackAdapter() {
        @Override
        public void onPlay(PlaybackInfo track) {
            onPlayStarted();
        }

        // Pause, stop, completion and error all count as stopped; each start or stop is posted to
        // the main thread before the UI changes.
        @Override
        public void onPause(PlaybackInfo track) {
            onPlayStopped();
        }

        @Override
        public void onStop(PlaybackInfo track) {
            onPlayStopped();
        }

        @Override
        public void onCompletion(PlaybackInfo track) {
            onPlayStopped();
        }

        @Override
        public void onError(PlaybackInfo track, int what, int extra) {
            onPlayStopped();
        }
    };

    /**
     * Swipe tab changes are routed to onTabSelected, which reports the switch and restyles the
     * titles.
     */
    private void initSwipeDelegate() {
        this.enableSwipeViewDelegate(new SwipeViewDelegate.DelegateListener() {

            public void onTabChanged(int index) {
                onTabSelected(index);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // Tracking errors, including any Throwable, are caught so the tab change still
                // goes through.
                try {
                    DataCollector.getInstance().trackPageSelected(this);
                } catch (Throwable e) {
                }
                onTabChanged(i);
            }

            @Override
            public void onPageRetained(int i) {

            }
        });
        initDelegates();
    }

    /**
     * Reads the three arguments, then seeds transParams with the voice index, speed progress and
     * tone progress last stored in MakeStateManager. Both progress values go through
     * VoiceConfig.calcVoiceLevel with the default voice.
     */
    private void initArguments() {

        if (getArguments() != null) {
            recordBean = getArguments().getParcelable("key.radio.record_title_data");
            initialText = getArguments().getString("key.radio.ai_title_data", "");
            fromContainer = getArguments().getInt("key.from.container", 0);
        }

        transParams.voiceName = VoiceConfig.getVoiceId(VoiceConfig.defaultVoice, MakeStateManager.getInstance().getVoiceIndex());
        transParams.volume = VoiceConfig.calcVoiceLevel(MakeStateManager.getInstance().getSpeedProgress(), VoiceConfig.defaultVoice);
        transParams.pitch = VoiceConfig.calcVoiceLevel(MakeStateManager.getInstance().getToneProgress(), VoiceConfig.defaultVoice);
    }

    private void bindViews() {
        inputEditText = (EditText) $(R.id.ggl);
        inputCountText = (TextView) $(R.id.c2d);
        bottomBar = findViewById(R.id.en7);

        musicSelectView = $(R.id.ggn);
        musicNameText = (TextView) $(R.id.ggo);
        addMusicIcon = (ImageView) $(R.id.ggp);
        removeMusicIcon = (ImageView) $(R.id.ggq);

        submitButton = (KGCommonButton) $(R.id.en8);
        clearButton = (ImageView) $(R.id.en9);

        recentRecordButton = $(R.id.ggm);
        playContainer = (LinearLayout) $(R.id.ggr);
        playIcon = (ImageView) $(R.id.ggs);
        playButtonText = (TextView) $(R.id.ggt);
    }

    private void bindListeners() {
        // Taps on the play button are throttled to one per 500 ms
        RxViewUtil.clicks(playContainer).
                throttleFirst(500, TimeUnit.MILLISECONDS).
                subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // A tap while a sample plays resets the presenter; otherwise the current
                        // text is synthesized.
                        if (isPlaying) {
                            presenter.reset();
                        } else {
                            startSynthesis();
                        }
                    }
                });

        musicSelectView.setOnClickListener(musicSelectListener);
        recentRecordButton.setOnClickListener(recentRecordListener);
        // The add icon opens the same selection page as the music row; the remove icon clears the
        // song.
        addMusicIcon.setOnClickListener(musicSelectListener);
        removeMusicIcon.setOnClickListener(clearMusicListener);

        // The watcher applies maxCharCount and updates the counter; refreshNextButton runs after
        // the super call so the title-bar action follows every edit.
        inputEditText.addTextChangedListener(
                new MaxLengthWatcher(getContext(), inputEditText, inputCountText, maxCharCount) {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        super.onTextChanged(s, start, before, count);
                        refreshNextButton();
                    }
                }
        );
        inputEditText.setOnFocusChangeListener(new SelectAllOnFocusListener(inputEditText));

        // The paste bar follows the soft keyboard
        View fragmentRoot = getView();
        SoftInputUtils.addSoftInputListener(fragmentRoot, new SoftInputUtils.SoftInputListener() {
            @Override
            public void onSoftInputShow(int height) {
                // height is the keyboard height, used as the bar's bottom margin so the bar sits
                // on top of the keyboard.
                applyBottomBar(height, true);
            }

            @Override
            public void onSoftInputHide(int height) {
                applyBottomBar(height, false);
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // Copies the clipboard's first item over the whole input.
                pasteFromClipboard();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // Only hides the keyboard; the text is left as it is.
                hideSoftInput();
            }
        });

    }

    /**
     * True as soon as any primary clip exists, whatever it contains.
     */
    private boolean hasClipboardText() {
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (!cmb.hasPrimaryClip()) {
            return false;
        } else {
            return true;
        }
    }

    private void pasteFromClipboard() {
        if (!hasClipboardText()) {
            return;
        }
        // getClipboardText returns an empty string when the clip has no usable text, and in that
        // case the box is emptied.
        CharSequence pastedText = getClipboardText(getContext());
        inputEditText.setText(pastedText);
        inputEditText.setSelection(inputEditText.getText().length());
    }

    /**
     * Returns the trimmed text of the first clip item. Returns an empty string when there are no
     * items or that text is empty or whitespace only.
     */
    public String getClipboardText(Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cmb.getPrimaryClip();
        if (clipData.getItemCount() != 0) {
            ClipData.Item i = clipData.getItemAt(0);
            if (i != null && !TextUtils.isEmpty(i.getText())) {
                String content = i.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) return content;
            }
        }
        return "";
    }

    /**
     * The bar is visible only while the keyboard is open. The paste button shows at full opacity
     * when a clip exists and at 0.3 otherwise, and stays clickable either way. bottomBar's layout
     * params must be FrameLayout params.
     */
    void applyBottomBar(int margin, boolean isOpen) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
        if (layoutParams != null) layoutParams.bottomMargin = margin;
        if (isOpen) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        submitButton.setAlpha(hasClipboardText() ? 1f : 0.3f);
    }

    /**
     * Checks the network and runs full validation with toasts, including the ten-character
     * minimum. It then shows the progress dialog, copies the text into transParams and hands it to
     * the presenter; the result arrives in onVoiceLoaded.
     */
    private void startSynthesis() {
        if (!DisplayUtils.isNetworkReady(getContext())) {
            return;
        }
        if (!isValidForSynthesis()) {
            return;
        }
        // Any open progress dialog is closed before the synthesis one is shown.
        hideLoading();
        showLoading();

        transParams.transId = inputEditText.getText().toString();
        presenter.translate(transParams);
        StatisticsReporter.reportKey(EasyTraceKeys.AI_MAKE_SYNTHESIZE);
        EasyTraceReporter.reportSvar2(EasyTraceKeys.AI_MAKE_SYNTHESIZE_CLICK, inputEditText.getText().toString().trim());
    }

    /**
     * Gives setActionEnabled the negation of a silent validateInput call that skips the minimum
     * length.
     */
    private void refreshNextButton() {
        final boolean enable = !validateInput(false, false);
        nextStepBar.setActionEnabled(enable);
    }

    /**
     * Runs three checks in order: the trimmed text is not empty; if requireMinCount is set, the
     * text has at least 10 characters; and the text is not punctuation only. The first failure
     * returns false, with a toast when showToast is set.
     */
    private boolean validateInput(boolean showToast, boolean requireMinCount) {
        final String text = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            if (showToast) {
                ToastUtils.show(KGCommonApplication.getContext(), "你还没有输入内容哦~");
            }
            return false;
        }

        // The length is taken before trimming. "   abc   " passes the empty check, but its 9
        // characters fail here, while "  abcdefgh  " counts 12 and passes with only 8 visible.
        if (requireMinCount && inputEditText.getText().toString().length() < 10) {
            if (showToast) {
                ToastUtils.show(KGCommonApplication.getContext(), "文字有点短哦，请至少输入10个字");
            }
            return false;
        }

        if (isPunctuationOnly(text)) {
            if (showToast) {
                ToastUtils.show(KGCommonApplication.getContext(), "文本中需包含非符号文字，请调整");
            }
            return false;
        }
        return true;
    }

    /**
     * Strips every Unicode punctuation character (\p{P}) and tests what is left. "!?。" becomes
     * empty and returns true. "! ?" leaves a space, and "+" is a symbol rather than punctuation,
     * so both return false.
     */
    public boolean isPunctuationOnly(String text) {
        String temp = text.replaceAll("\\p{P}", "");
        return temp.length() == 0;
    }

    private boolean isValidForSynthesis() {
        return validateInput(true, true);
    }

    /**
     * transParams.text carries the song id as a string, or an empty string with no song; the music
     * row is then redrawn.
     */
    private void setBackgroundSong(KGSong song) {
        selectedSong = song;
        transParams.text = selectedSong == null
                ? ""
                : String.valueOf(selectedSong.getSongId());
        refreshMusicView();
    }

    /**
     * With no song the row shows the add icon and a hint; with one it shows the remove icon and
     * the song's name, marked selected.
     */
    private void refreshMusicView() {
        if (selectedSong == null) {
            addMusicIcon.setVisibility(View.VISIBLE);
            removeMusicIcon.setVisibility(View.GONE);
            musicNameText.setHint("添加背景音乐");
            musicNameText.setText("");
            musicNameText.setSelected(false);
        } else {
            addMusicIcon.setVisibility(View.GONE);
            removeMusicIcon.setVisibility(View.VISIBLE);
            musicNameText.setText(selectedSong.getDisplayName());
            musicNameText.setSelected(true);
        }
    }

    /**
     * Voice picker, bound to the anchor tab in initSeekBars.
     */
    private SoundTagPanel tabSelector = new SoundTagPanel(false);

    /**
     * ArrayMap does not keep insertion order, so tabKeys records the order tabs were added in, and
     * getTabViews follows that list.
     */
    private ArrayMap<String, View> tabViews = new ArrayMap<>();

    private List<String> tabKeys = new ArrayList<>();

    /**
     * Inflates the anchor tab plus two copies of the slider layout, one for speed and one for
     * tone, and relabels the tone slider's ends. All three are registered in anchor, speed, tone
     * order before the sliders are wired.
     */
    private void initTabs() {
        LayoutInflater inflater = getLayoutInflater();
        View anchorTab = inflater.inflate(R.layout.a38, (ViewGroup) getView(), false);
        View speedTab = inflater.inflate(R.layout.a3_, (ViewGroup) getView(), false);
        View toneTab = inflater.inflate(R.layout.a3_, (ViewGroup) getView(), false);

        TextView minText;
        TextView maxText;

        // Both slider tabs come from one layout, so each id is looked up in that tab's own view.
        speedIndicatorView = speedTab.findViewById(R.id.ghy);
        toneIndicatorView = toneTab.findViewById(R.id.ghy);

        // Only the tone tab's end labels are changed; the speed tab keeps the layout's labels.
        minText = (TextView) toneTab.findViewById(R.id.gb8);
        minText.setText("低");
        maxText = (TextView) toneTab.findViewById(R.id.gb_);
        maxText.setText("高");

        tabViews.put(tabAnchor, anchorTab);
        tabViews.put(tabSpeed, speedTab);
        tabViews.put(tabTone, toneTab);

        addTab(tabAnchor);
        addTab(tabSpeed);
        addTab(tabTone);

        initSeekBars();
        bindSeekBarListeners();
    }

    /**
     * Skips empty keys and keys already present, so tabKeys holds each tab once, in first-added
     * order.
     */
    private void addTab(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (tabKeys.contains(key)) {
            return;
        }
        tabKeys.add(key);
    }

    private void setupSwipeTabs() {
        getSwipeViewDelegate().setViews(getTabViews());
        getSwipeViewDelegate().getSwipeTabView().setTabArrays(getTabTitles());
    }

    /**
     * Returns null when there are no tabs; otherwise returns the views in tabKeys order, which
     * assumes every key in tabViews is also in tabKeys.
     */
    private View[] getTabViews() {
        if (tabViews == null || tabViews.size() < 1) {
            return null;
        }
        View[] array = new View[tabViews.size()];
        for (int index = 0; index < array.length; index++) {
            array[index] = tabViews.get(tabKeys.get(index));
        }
        return array;
    }

    /**
     * Titles follow a fixed anchor, speed, tone order. This matches getTabViews only because
     * initTabs adds the keys in that same order.
     */
    private List<Integer> getTabTitles() {
        List<Integer> titles = new ArrayList<>();
        if (tabViews.containsKey(tabAnchor)) {
            titles.add(R.string.er);
        }
        if (tabViews.containsKey(tabSpeed)) {
            titles.add(R.string.es);
        }
        if (tabViews.containsKey(tabTone)) {
            titles.add(R.string.eu);
        }
        return titles;

    }

    private void styleTabBar() {
        SwipeTabView tabView = getSwipeViewDelegate().getSwipeTabView();
        if (tabView != null) {
            // 15 is the unselected size; selectTab then enlarges the selected title to 16.
            int textSize = 15;
            tabView.setTabStyle(R.color.a44, R.drawable.x2, textSize);
            tabView.bottomDivider.setVisibility(View.GONE);
            tabView.setTabIndicatorColor(SkinManager2.getInstance().getColor(SkinColorType.GRADIENT_COLOR));
            tabView.setBackgroundColor(Color.TRANSPARENT);
            tabView.setAutoSetBg(false);
        }
    }

    /**
     * Receives the synthesized file path. The result counts only when the path is non-empty and
     * the file exists. In that case the path goes to makeAudio, the page is marked loaded and the
     * text saved without forcing a new record.
     */
    @Override
    public void onVoiceLoaded(String audioUrl) {
        hideLoading();
        if (!TextUtils.isEmpty(audioUrl) && FileUtils2.exists(audioUrl)) {
            presenter.makeAudio(audioUrl);
            isVoiceLoaded = true;
            saveRecord(transParams, false);
        } else {
            ToastUtils.show(getContext(), "语音加载失败，请重试");
        }

        // audioUrl is stored even when loading failed.
        transParams.audioUrl = audioUrl;
    }

    /**
     * With forceInsert false and the text unchanged from the opened record, only that record's
     * date is refreshed, on BackgroundExecutor, and a MineListItem(5) event posted. Otherwise a
     * new record is inserted on the calling thread with status 0; its speed comes from
     * params.volume.
     */
    private void saveRecord(AITransParams params, boolean forceInsert) {
        if (!forceInsert && isSameAsRecord()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    AIReadRecordDao.updateRecordDate(recordBean.getContent(),
                            System.currentTimeMillis());
                    EventBus.getDefault().post(new MineListItem(5));
                }
            });
        } else {
            AIReadRecordBean bean = new AIReadRecordBean();
            bean.setContent(params.transId);
            bean.setDataTime(System.currentTimeMillis());
            bean.setSpeed(params.volume);
            bean.setPitch(params.pitch);
            bean.setVoice(params.voiceName);
            bean.setStatus(0);
            AIReadRecordDao.saveRecord(bean);
        }
    }

    /**
     * True only when the page came from a record and the raw, untrimmed text equals the record's
     * content; TextUtils.equals also treats two nulls as equal.
     */
    private boolean isSameAsRecord() {
        return recordBean != null && TextUtils.equals(transParams.transId, recordBean.getContent());
    }

    private void showLoading() {
        showProgressDialog(false, "语音合成中，请稍候");
    }

    public void hideLoading() {
        dismissProgressDialog();
    }

    /**
     * Keys shared by tabViews and tabKeys; getTabTitles also checks them in this order.
     */
    private static final String tabAnchor = "anchor";
    private static final String tabSpeed = "speed";
    private static final String tabTone = "tone";

    private void onTabSelected(int index) {
        selectTab(index);
    }

    /**
     * Reports the switch with the selected title's text. The selected title then gets 16dp bold
     * primary-colored text and every other title 15dp normal secondary-colored text. position must
     * be a valid tab index.
     */
    private void selectTab(int position) {
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AI_MAKE_TAB_SWITCH).setSvar1(getSwipeViewDelegate().getSwipeTabView().getTabTitleView(position).getText().toString()));
        for (int index = 0; index < tabViews.size(); index++) {
            if (position == index) {
                getSwipeViewDelegate().getSwipeTabView().getTabTitleView(index).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                getSwipeViewDelegate().getSwipeTabView().getTabTitleView(index).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                getSwipeViewDelegate().getSwipeTabView().getTabTitleView(index).setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));

            } else {
                getSwipeViewDelegate().getSwipeTabView().getTabTitleView(index).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                getSwipeViewDelegate().getSwipeTabView().getTabTitleView(index).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                getSwipeViewDelegate().getSwipeTabView().getTabTitleView(index).setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));

            }
        }

    }

    /**
     * Finds each slider in its own tab, caps both at 100, binds the voice picker and marks the
     * stored voice. It then replays the stored speed and tone so the labels, MakeStateManager and
     * transParams agree before theming.
     */
    private void initSeekBars() {
        speedSeekBar = (KGSeekBar) tabViews.get(tabSpeed).findViewById(R.id.gba);
        speedValueText = (TextView) tabViews.get(tabSpeed).findViewById(R.id.gb7);
        toneSeekBar = (KGSeekBar) tabViews.get(tabTone).findViewById(R.id.gba);
        toneValueText = (TextView) tabViews.get(tabTone).findViewById(R.id.gb7);
        speedSeekBar.setMax(100);
        toneSeekBar.setMax(100);
        tabSelector.setSelectListener(tabSelectListener);
        tabSelector.bindViews(tabViews.get(tabAnchor));
        tabSelector.selectTag(transParams.voiceName);
        onSpeedChanged(MakeStateManager.getInstance().getSpeedProgress());
        onToneChanged(MakeStateManager.getInstance().getToneProgress());
        applySeekBarTheme();
    }

    /**
     * A voice tap stores the voice name and the tapped view's tag, which must be an Integer, as
     * the voice index. It then synthesizes again at once with the new voice.
     */
    private SoundTagPanel.TagClickCallback tabSelectListener = new SoundTagPanel.TagClickCallback() {
        @Override
        public void onTagClicked(String voiceName, int tag, View view) {
            transParams.voiceName = voiceName;
            MakeStateManager.getInstance().setVoiceIndex(((Integer) view.getTag()).intValue());
            startSynthesis();
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.AI_MAKE_ANCHOR_SELECT).setIvar1("3"));
        }
    };

    /**
     * Expects each progress drawable to be a LayerDrawable whose layer 0 is the track and layer 1
     * the filled part. The filled part gets the widget color and the track the disabled-text
     * color, and each bar gets its own new thumb.
     */
    protected void applySeekBarTheme() {
        int mainColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        ColorFilter colorFilter = SkinManager2.getColorFilter(mainColor);

        LayerDrawable progressLayers = (LayerDrawable) speedSeekBar.getProgressDrawable();
        Drawable foreground = progressLayers.getDrawable(1);
        Drawable background = progressLayers.getDrawable(0);
        foreground.setColorFilter(colorFilter);
        speedSeekBar.setThumb(createThumbDrawable());
        speedSeekBar.setThumbOffset(0);

        LayerDrawable toneProgressLayers = (LayerDrawable) toneSeekBar.getProgressDrawable();
        Drawable toneForeground = toneProgressLayers.getDrawable(1);
        toneForeground.setColorFilter(colorFilter);
        Drawable toneBackground = toneProgressLayers.getDrawable(0);
        toneSeekBar.setThumb(createThumbDrawable());
        toneSeekBar.setThumbOffset(0);

        applyDisabledFilter(background);
        applyDisabledFilter(toneBackground);
    }


    private void applyDisabledFilter(Drawable drawable) {
        int disableColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT);
        ColorFilter disableColorFilter = SkinManager2.getColorFilter(disableColor);
        drawable.setColorFilter(disableColorFilter);
    }

    /**
     * Builds a new 20dp white circle with a 2.5dp ring in the widget color on every call.
     */
    private Drawable createThumbDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(DisplayUtils.dipToPx(getContext(), 2.5f), SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        drawable.setColor(Color.WHITE);

        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(DisplayUtils.dpToPx(20.0f), DisplayUtils.dpToPx(20.0f));

        return drawable;

    }

    /**
     * Both listeners react to every progress change, whether it comes from the user or from code.
     */
    private void bindSeekBarListeners() {

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSpeedChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        toneSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onToneChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Stores the progress in MakeStateManager and turns it through calcVoiceLevel into
     * transParams.volume, shown formatted as a speed. The value label is visible and the indicator
     * sits 13dp down. Calling setProgress with the value the bar already holds does not fire the
     * listener again.
     */
    private void onSpeedChanged(int progress) {
        speedSeekBar.setProgress(progress);
        speedValueText.setVisibility(View.VISIBLE);
        setTopMargin(speedIndicatorView, 13);

        MakeStateManager.getInstance().setSpeedProgress(progress);
        transParams.volume = VoiceConfig.calcVoiceLevel(progress, VoiceConfig.defaultVoice);
        speedValueText.setText(SpeechRateUtil.formatSpeedText(transParams.volume));
    }

    /**
     * The tone label gets its text but stays hidden, and the indicator moves to 35dp. The level
     * reaches transParams.pitch through the same calcVoiceLevel conversion used for speed.
     */
    private void onToneChanged(int progress) {
        toneSeekBar.setProgress(progress);
        toneValueText.setText(getString(R.string.ev, progress));
        toneValueText.setVisibility(View.GONE);
        setTopMargin(toneIndicatorView, 35);

        MakeStateManager.getInstance().setToneProgress(progress);
        transParams.pitch = VoiceConfig.calcVoiceLevel(progress, VoiceConfig.defaultVoice);

    }

    /**
     * The view's parent must be a LinearLayout; the dp value is converted to pixels.
     */
    private void setTopMargin(View view, int dp) {
        LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        indicatorParams.topMargin = DisplayUtils.dpToPx((float) dp);
        view.setLayoutParams(indicatorParams);
    }


    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * True from a play callback until the next stop, pause, completion or error callback; the play
     * toggle and the recent-record button read it.
     */
    private boolean isPlaying = false;

    /**
     * The UI change is posted to the main thread, whatever thread the callback came on.
     */
    private void onPlayStarted() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                enterPlayingState();
            }
        });
    }


    private void onPlayStopped() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                exitPlayingState();
            }
        });
    }

    /**
     * While playing, the speed and tone sliders are disabled and their tabs dimmed to 0.4, and the
     * button switches to its pause icon and text.
     */
    private void enterPlayingState() {
        isPlaying = true;
        toneSeekBar.setEnabled(false);
        speedSeekBar.setEnabled(false);
        tabViews.get(tabTone).setAlpha(0.4f);
        tabViews.get(tabSpeed).setAlpha(0.4f);
        playIcon.setImageResource(R.drawable.dfb);
        playButtonText.setText("暂停播放");
    }

    /**
     * Reverses enterPlayingState: sliders enabled, tabs back to full opacity, play icon and text
     * restored.
     */
    private void exitPlayingState() {
        isPlaying = false;
        toneSeekBar.setEnabled(true);
        speedSeekBar.setEnabled(true);
        tabViews.get(tabTone).setAlpha(1.0f);
        tabViews.get(tabSpeed).setAlpha(1.0f);
        playButtonText.setText("一键AI朗读");
        playIcon.setImageResource(R.drawable.df_);
    }

    /**
     * Called by the paste helper with confirmed text. The keyboard is hidden, the text replaces
     * the input, playback is reset and synthesis starts.
     */
    @Override
    public void onConfirm(String text, boolean fromClipboard) {
        hideSoftInput();
        inputEditText.setText(text);
        inputEditText.setSelection(inputEditText.getText().length());
        presenter.reset();
        startSynthesis();
    }

    private void releaseResources() {

    }

    /**
     * Message for the exit dialog; it is read only when the dialog is first built.
     */
    protected String getExitDialogMessage() {
        return "当前有内容正在编辑，是否保存至最近朗读";
    }

}
