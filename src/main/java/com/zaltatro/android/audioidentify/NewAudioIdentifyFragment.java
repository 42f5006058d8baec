/*
 * Runs a two-tab song recognition screen: tab 0 listens to playing music and tab 1 takes humming,
 * with one child fragment per tab. MusicHunter reports each recognition step back to this class,
 * which updates identifyState, copies that state to every child through notifySubFragments, resets
 * its own idle and busy views and sends statistics. Finished recordings and results go to a
 * five-thread executor, whose tasks write history records under dbLock, trim old recordings beyond
 * 50 records and sometimes upload them. onViewCreated wires the views and reads the launch
 * arguments, onActivityCreated then builds the handler, hunter, tabs and children, and
 * onDestroyView stops and releases them; most methods depend on that order. Broadcasts, EventBus
 * events and pause or resume start, stop or delay recording, while a wake lock, paused music and
 * an app-download progress display are kept and restored across the screen's lifetime.
 */
package com.zaltatro.android.audioidentify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.pair.ForegroundEvent;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audioidentify.dialog.AdDialog;
import com.zaltatro.android.audioidentify.dialog.ShortcutSwitchDialog;
import com.zaltatro.android.audioidentify.download.FufuRadarAppDownloader;
import com.zaltatro.android.audioidentify.download.DownloadListener;
import com.zaltatro.android.audioidentify.helper.DeviceInfoUtils;
import com.zaltatro.android.audioidentify.helper.PermissionHelper;
import com.zaltatro.android.audioidentify.helper.PlaybackHelper;
import com.zaltatro.android.audioidentify.helper.SongListUtils;
import com.zaltatro.android.audioidentify.helper.VideoIntroUtils;
import com.zaltatro.android.audioidentify.model.FlagEvent;
import com.zaltatro.android.audioidentify.model.FloatBallTipEvent;
import com.zaltatro.android.audioidentify.model.IdentifyModeEvent;
import com.zaltatro.android.audioidentify.model.IntFlagHolder;
import com.zaltatro.android.audioidentify.model.MicPermissionEvent;
import com.zaltatro.android.audioidentify.model.Placeholder;
import com.zaltatro.android.audioidentify.model.RecordStartEvent;
import com.zaltatro.android.audioidentify.model.ResetViewsEvent;
import com.zaltatro.android.audioidentify.model.ShutdownEvent;
import com.zaltatro.android.audioidentify.stat.IdentifyTabTracker;
import com.zaltatro.android.audioidentify.view.GuideView;
import com.zaltatro.android.audioidentify.view.TipsPopupWindow;
import com.zaltatro.android.audioidentify.view.VideoGuideView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MusicWrapper;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.desktoplyric.PermissionRequester;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.voicehelper.VoiceHelperCallback;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.vo.CollectEntry;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Permission;
import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.code.CodeStatistics;
import com.zaltatro.common.statistics.duration.DurationKeys;
import com.zaltatro.common.statistics.duration.task.RecordDurationStat;
import com.zaltatro.common.statistics.duration.task.ResultDurationStat;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.widget.pressedLayout.KGPressedWhitePressTransRelativeLayout;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.GoHotConfig;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.musichunter.MusicHunter;
import com.zaltatro.framework.musichunter.RecognizeCallback;
import com.zaltatro.framework.musichunter.fp2013.fingerprint.RecognizeResult;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.notification.NotificationChannels;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.code.CodeStatisticsTask;
import com.zaltatro.framework.statistics.code.StatisticsCodes;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.QueryResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 听歌识曲Fragment
 */
@FragmentId(617262322)
public class NewAudioIdentifyFragment extends DelegateFragment implements View.OnClickListener,
        IdentifyPresenter.IdentifyCallback, RecordStateListener, DownloadListener, DelegateHelper.DelegateListener,
        VoiceHelperCallback, RecognizeCallback {
    public static final String TAG = NewAudioIdentifyFragment.class.getName();

    /**
     * The tab last chosen by the user or by the launch arguments. Being static, every instance
     * shares it. readFromType sets it, switchTab updates it only when updateDefault is true, and
     * onRecognizeStart copies it back into currentTab. onTabSelected compares against this value,
     * not currentTab, to ignore a tap on the tab that is already selected.
     */
    public static int sCurrentTab = 0;
    /**
     * Float-ball hint dialog, built anew for each FloatBallTipEvent; its own click handler
     * dismisses it through this field, so the field must be set before the dialog is shown.
     */
    AdDialog hintDialog = null;

    private View guideAnchorView;
    /**
     * Index of the tab whose child receives the recognition callbacks: 0 listens, 1 hums. Branches
     * that test for 2 handle a third mode, but initTabs turns a requested 2 into 0 because only
     * two pages exist.
     */
    private int currentTab = 0;
    /**
     * One child per page, filled by getTingFragment and getHengFragment during setupFragments.
     * Many callbacks index it with currentTab, so they assume setupFragments has already run.
     */
    private ChildSubFragmentBase[] subFragments;
    /**
     * Tags the pages are added under; after a restore they are used to find the children the
     * system recreated, so no duplicates are made.
     */
    private String[] fragmentTags;
    /**
     * Title string resources for the two pages; the length of this array also sets the tab count
     * in setupFragments.
     */
    private int[] titleResIds;
    /**
     * Set by onSlideCallback. resumePlayback restarts the paused music only while this is true.
     */
    private boolean slideOpen = false;

    /**
     * FM channel saved by pausePlayback when the FM player was in use. -1 means the regular player
     * was paused, and resumePlayback chooses its branch by this value.
     */
    private long fmChannelId = -1;
    /**
     * Whether the paused player was playing at pause time; resumePlayback never starts a player
     * that was idle before.
     */
    private boolean wasPlaying = false;

    /**
     * Zero-length array used only as a lock object, so duplicate checks and inserts from the
     * executor's five threads do not interleave on the record database.
     */
    public byte[] dbLock = new byte[0];

    private TextView subtitleView;
    private KGSlideMenuSkinLayout slideMenu;
    private TipsPopupWindow floatBallTipView;

    /**
     * Set when an MV or record-playback broadcast arrives. Once true, resumePlayback leaves the
     * user's music paused when the page closes.
     */
    private boolean mvPlayed = false;

    /**
     * Header entry for the external recognition app. It is removed when PlaybackHelper reports no
     * config, and updateFlipperState disables it while a download runs.
     */
    protected KGPressedWhitePressTransRelativeLayout identifyEntry;
    /**
     * Config switch read in initViews. When on, and the app is not installed, tapping the entry
     * starts a download instead of opening webUrl.
     */
    protected boolean useNewEntry;
    private String webUrl;

    /**
     * Shared downloader singleton. This fragment registers as its listener under its own hash code
     * in initViews and removes that same key in onDestroy.
     */
    private FufuRadarAppDownloader recognizer;
    private ViewFlipper flipper;
    private ImageView recordButton;
    private ProgressBar progressBar;
    private TextView progressText;
    private ImageView cancelButton;

    /**
     * Shown only when PreferenceManager2 reports that native support is missing; hidden but still
     * taking space otherwise.
     */
    TextView statusText;
    private RelativeLayout rootContainer;
    /**
     * Start buttons shown while nothing is recognizing. startIdentify and the broadcast path swap
     * it for busyView, and resetIdentifyViews swaps it back.
     */
    private View idleView;
    private View busyView;
    private GuideView guideView;
    private VideoGuideView videoGuideView;
    /**
     * Presenter that requests the header content and calls showAnimatedHeader back on this
     * fragment.
     */
    private IdentifyPresenter presenter;
    /**
     * Source label sent with statistics and passed to each child. It starts as the "from_source"
     * argument; IdentifyModeEvent and startRecordingWith reset it to originalSource or clear it.
     */
    String fromSource;
    /**
     * The "from_source" value from creation, kept so fromSource can be restored after an event has
     * cleared it.
     */
    private String originalSource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up and wired in onViewCreated.
        return inflater.inflate(R.layout.a4p, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns the 10159 flag on as soon as the view exists. pausePlayback2 clears it, and
        // resume, the audio-identify broadcast and RecordStartEvent set it again.
        UserPrefs.setKey10159Enabled(true);
        // Balanced by the unregister in onDestroyView; the onEventMainThread methods below receive
        // posts only between these two calls.
        EventBus.getDefault().register(this);
        presenter = new IdentifyPresenter();
        presenter.setCallback(this);

        rootContainer = (RelativeLayout) $(R.id.gmb);
        idleView = $(R.id.gmg);
        busyView = $(R.id.gmc);
        statusText = (TextView) $(R.id.gml);
        findViewById(R.id.gmh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click tracking is wrapped so a failing tracker never blocks the click itself;
                // every listener in this class repeats this pattern.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // First start button: tab 0, start at once, without forcing, with the child
                // visible.
                startIdentify(0, true, false, true);
            }
        });
        findViewById(R.id.gmi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // Second start button: the same start for the hum tab, index 1.
                startIdentify(1, true, false, true);
            }
        });

        // The status text is shown only when native support is missing; INVISIBLE keeps its space,
        // so the layout does not shift between the two cases.
        if (!PreferenceManager2.getInstance().isNativeSupported()) {
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.gmj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // Opens the video guide, inflating its stub the first time it is used.
                showVideoGuideIfNeeded();
            }
        });
        findViewById(R.id.gmm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // Reports the shortcut click with the current source, then opens the shortcut
                // switch dialog with that source.
                StatisticsReporter.report(new EasyTraceTask(getApplicationContext(), EasyTraceKeys.CLICK_SHORTCUT_ENTRY).setFo(fromSource));
                ShortcutSwitchDialog dialog = new ShortcutSwitchDialog(getContext(), fromSource, "");
                dialog.show();
            }
        });
        guideAnchorView = view.findViewById(R.id.gmd);
        subtitleView = (TextView) view.findViewById(R.id.gme);
        slideMenu = (KGSlideMenuSkinLayout) view.findViewById(R.id.gmf);
        slideMenu.setSpecialPagePaletteEnable(true);
        slideMenu.setUseAlphaBg(false);
        // The switch mirrors the saved float-ball preference; onResume reads it again in case it
        // changed while the page was away.
        slideMenu.setChecked(AudioEffectPreferences.getInstance().isFloatBallEnabled());
        slideMenu.refreshView();
        slideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // An unchecked switch goes through openFloatBall, which turns it on only from the
                // permission callback. Turning it off needs no permission, so the preference and
                // the switch change at once.
                if (!slideMenu.isChecked()) {
                    openFloatBall("用户主动点击");
                } else {
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FLOAT_BALL_SWITCH)
                            .setSvar1("")
                            .setSvar2("听歌识曲页面")
                    );
                    AudioEffectPreferences.getInstance().setFloatBallEnabled(false);
                    slideMenu.setChecked(false);
                    slideMenu.refreshView();
                }
            }
        });
        // Screens with a width of 480 or less get 13 dp subtitle text; wider screens get 14 dp.
        if (SystemUtils.getScreenWidth(getContext()) <= 480) {
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        } else {
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }

        identifyEntry = (KGPressedWhitePressTransRelativeLayout) $(R.id.f1e);
        identifyEntry.setDefaultPressAlpha(0.6f);
        identifyEntry.setOnClickListener(this);
        // The header is requested only when the config is set; otherwise the entry is GONE and
        // takes no layout space.
        if (PlaybackHelper.isConfigSet()) {
            presenter.requestHeader(getContext());
        } else {
            identifyEntry.setVisibility(View.GONE);
        }
        // Must come after the identifyEntry lookup, because updateFlipperState inside initViews
        // enables or disables that view.
        initViews();

        // The arguments must be present. "is_start_identify" asks for an automatic start, which
        // autoStartIfRequested carries out once the tabs exist in onActivityCreated.
        startIdentifyOnLoad = getArguments().getBoolean("is_start_identify");
        fromSource = getArguments().getString("from_source");
        originalSource = fromSource;
        if (startIdentifyOnLoad) {
            // autoStartPending also stops checkFragmentOnResume from adding its own
            // permission-driven start on top of this one.
            autoStartPending = true;
        }
        // When the 10160 flag is off, a broadcast tells the other identify components to stop.
        if (!UserPrefs.isKey10160Enabled()) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music_identify_stop_identify"));
        }
    }

    @Override
    public void showAnimatedHeader() {
        identifyEntry.setVisibility(View.VISIBLE);
        ImageView animView = (ImageView) findViewById(R.id.f1f);
        ImageView songPic = (ImageView) findViewById(R.id.f1i);
        ImageView shadowPic = (ImageView) findViewById(R.id.f1h);
        Glide.with(getContext()).load("http://images.example/commendpic/20200917/20200917172825518571.jpg").into(animView);
        Glide.with(getContext()).load("http://images.example/commendpic/20200917/20200917172804341794.png").into(songPic);
        Glide.with(getContext()).load("http://images.example/commendpic/20200917/20200917172814869230.png").into(shadowPic);
        // The slide-in is skipped while a download runs, because the entry then shows the progress
        // views instead of the record button.
        if (!FufuRadarAppDownloader.getInstance().isDownloading()) {
            AnimationSet animSet = new AnimationSet(false);
            // Y moves from one full height of the view below its place to its place (1f to 0f,
            // relative to itself) while alpha goes from 0 to 1. Both run for 200 ms after a 500 ms
            // start offset.
            TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            translateAnim.setDuration(200);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(200);
            animSet.addAnimation(alphaAnimation);
            animSet.addAnimation(translateAnim);
            animSet.setStartOffset(500);
            identifyEntry.setAnimation(animSet);
            animSet.start();
        }
    }

    private void initViews() {
        // Both config values are read once per view creation, so changes made while the page is
        // open only take effect after the view is created again.
        useNewEntry = ConfigManager.getInstance().getBoolean(AppConstants.USE_NEW_APP_ENTRY, false);
        webUrl = ConfigManager.getInstance().getString(AppConstants.APP_ENTRY_WEB_URL);

        recognizer = FufuRadarAppDownloader.getInstance();
        // The key is this fragment's hash code; onDestroy rebuilds the same string to remove
        // exactly this listener.
        recognizer.addListener("" + hashCode(), this);

        flipper = (ViewFlipper) $(R.id.f1j);
        recordButton = (ImageView) $(R.id.f1i);
        progressBar = (ProgressBar) $(R.id.f1l);
        progressText = (TextView) $(R.id.f1m);
        cancelButton = (ImageView) $(R.id.f1n);

        // The cancel icon is tinted with a fixed common color. Taps go through onClick to
        // dispatchClick, which cancels the download.
        int defaultColor = getResources().getColor(com.zaltatro.common.R.color.color_638fe1);
        cancelButton.setColorFilter(defaultColor);
        cancelButton.setOnClickListener(this);

        // Brings the views in line with a download that may already be running from an earlier
        // visit.
        refreshRecognizeState();
    }

    private void refreshRecognizeState() {
        updateFlipperState();
        // Progress falls back to 0 without a downloader. It goes through onDownloadProgress, which
        // posts to the handler, so nothing changes while the handler is still null.
        int progress = recognizer != null ? recognizer.getProgress() : 0;
        onDownloadProgress(progress);
    }

    public void updateFlipperState() {
        // States 0, 2 and 3 count as idle, and a null downloader also gives 0. Example: state 1
        // stops the flipper, shows the progress bar and cancel icon and disables the entry; state
        // 2 restores the record button and restarts flipping.
        int state = recognizer != null ? recognizer.getState() : 0;
        // 0、2、3 为空闲状态，其余为下载中
        if (state != 0 && state != 2 && state != 3) {
            // The isFlipping checks stop repeated calls from restarting or stopping the flipper
            // twice.
            if (flipper.isFlipping()) {
                flipper.stopFlipping();
            }
            showProgressState();
            identifyEntry.setEnabled(false);
        } else {
            showIdleState();
            if (!flipper.isFlipping()) {
                flipper.startFlipping();
            }
            identifyEntry.setEnabled(true);
        }
    }

    private void showProgressState() {
        // INVISIBLE keeps the record button's space while the progress views take over;
        // showIdleState below is the exact reverse.
        recordButton.setVisibility(View.INVISIBLE);
        flipper.setVisibility(View.GONE);

        progressText.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showIdleState() {
        recordButton.setVisibility(View.VISIBLE);
        flipper.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * 点击悬浮球开关
     */
    public void openFloatBall(final String from) {
        // Returns once the fragment is gone, because the permission callbacks below change
        // slideMenu.
        if (!isAlive()) {
            return;
        }

        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FLOAT_BALL_SWITCH)
                .setSvar1("")
                .setFo(from)
        );
        // The preference and the switch change only inside the callbacks. On denial both are
        // forced off, so the switch never stays on without the permission.
        PermissionRequester.requestPermission(getContext(), 1, new PermissionRequester.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                ToastUtils.showToast(getContext(), "已在桌面打开识曲悬浮球");

                AudioEffectPreferences.getInstance().setFloatBallEnabled(true);
                slideMenu.setChecked(true);
                slideMenu.refreshView();
            }

            @Override
            public void onPermissionDenied() {
                AudioEffectPreferences.getInstance().setFloatBallEnabled(false);
                slideMenu.setChecked(false);
                slideMenu.refreshView();
            }
        });
    }

    private void resetIdentifyViews() {
        // Shared reset used by most end-of-recognition paths: it clears the title and swaps the
        // busy view for the idle buttons. It does not touch the recognizer.
        getTitleDelegate().setTitle((CharSequence) "");
        idleView.setVisibility(View.VISIBLE);
        busyView.setVisibility(View.GONE);
    }

    /** A voice helper session's recording failed: the screen goes back to its idle views. */
    @Override
    public void onRecordFailed() {
        resetIdentifyViews();
    }

    /** A voice helper session finished (cancelled or done): the screen goes back to its idle views. */
    @Override
    public void onFinished() {
        resetIdentifyViews();
    }

    private void startIdentify(int tabIndex, final boolean startNow, final boolean forceStart, final boolean isVisible) {
        // Both checks return before any view changes, so a refused start leaves the idle buttons
        // visible and shows only a toast or the offline dialog.
        if (!SystemUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.showToast(KGCommonApplication.getContext(), R.string.c2a);
            return;
        }

        boolean online = EnvManager.isOnline();
        if (!online) {
            SystemUtils.showOfflineDialog(getContext());
            return;
        }

        // The video guide is closed first, because it would otherwise cover the busy view that is
        // shown next.
        hideVideoGuide();
        idleView.setVisibility(View.GONE);
        busyView.setVisibility(View.VISIBLE);

        // Moving the page and then calling onTabChanged runs onTabSelected and switchTab. These
        // reset the children and may start or stop the hunter before the delayed click below.
        getSwipeDelegate().setCurrentItem(mapTabIndex(tabIndex), false);
        onTabChanged(mapTabIndex(tabIndex));
        // The 200 ms delay lets the page switch settle. currentTab is read when the runnable runs,
        // so it targets the tab just selected. It needs the handler, which only exists after
        // onActivityCreated.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (startNow) {
                    subFragments[currentTab].handleIdentifyClick(isVisible, forceStart);
                }
            }
        }, 200);
    }

    @Override
    public void onNewBundle(Bundle data) {
        super.onNewBundle(data);

        // Tips are handled first, so a launch from the notification still gets its hint even when
        // a recognition is already running.
        handleFloatBallTips(data, false);

        // A recognition running on the current child is left alone; a new bundle cannot restart
        // it.
        if (subFragments[currentTab].isIdentifying()) {
            return;
        }

        if (DebugLog.enabled) {
            DebugLog.log("newbundle_log", "NewAudioIdentifyFragment" + " onNewBundle :"
                    + fromSource);
        }

        // Reads the fragment's stored arguments, not data, so a new start happens only when those
        // arguments carry "is_start_identify".
        startIdentifyOnLoad = getArguments().getBoolean("is_start_identify");
        if (startIdentifyOnLoad) {
            autoStartPending = true;
            startIdentify(0, true, false, true);
        }
    }

    private void handleFloatBallTips(Bundle bundle, boolean autoStart) {
        // For a launch from the notification, the flag is cleared in the bundle so later resumes
        // with the same bundle do not repeat the tip, which then appears after 500 ms.
        if (bundle.getBoolean("is_from_music_identify_notification")) {
            bundle.putBoolean("is_from_music_identify_notification", false);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showFloatBallToast("开启悬浮球，后台识曲更方便");
                }
            }, 500);
        } else {
            // Otherwise the tip appears only on the resume path (autoStart true), only once ever
            // as stored in preferences, and not when the arguments already ask for the full guide.
            if (autoStart && !PreferenceManager2.getInstance().isFloatBallTipsShown() && !getArguments().getBoolean("show_float_ball_tips", false)) {
                PreferenceManager2.getInstance().setFloatBallTipsShown(true);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showFloatBallToast("开启悬浮球，后台识曲更方便");
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // Five worker threads run record saves, file deletes, uploads and flag updates;
        // onDestroyView stops them with shutdownNow.
        executor = Executors.newFixedThreadPool(5);
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();

        // The full guide appears only the first time the arguments ask for float-ball tips; the
        // preference makes this one-time across launches.
        if (getArguments().getBoolean("show_float_ball_tips", false)
                && !PreferenceManager2.getInstance().isFloatBallFirstShown()) {
            PreferenceManager2.getInstance().setFloatBallFirstShown(true);
            showGuide(false);
        }

        prepareResources();

    }

    private void prepareResources() {
        // The intro video is downloaded only on Wi-Fi and only when it is missing, on the shared
        // background executor rather than this fragment's pool.
        if (SystemUtils.isWifiConnected(getContext())) {
            if (!VideoIntroUtils.introVideoExists()) {
                BackgroundExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        VideoIntroUtils.downloadIntroVideo();
                    }
                });
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is created here, after onViewCreated. The download callbacks check it for
        // null because they can arrive earlier.
        handler = new MessageHandler(this);

        readFromType();
        // The page starts idle with resultCode 2, the same value a successful recognition sets in
        // reportIdentifySuccess.
        identifyState = 0;
        resultCode = 2;

        registerReceiver();
        BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.ENTER_IDENTIFY_PAGE).setFo(fromSource));

        // The order matters: the title and swipe delegates must exist before setupFragments uses
        // them, musicHunter before switchTab starts or stops it, and both children before
        // switchTab loops over them.
        initTitleBar();
        initHunter();
        initTabs();
        setupFragments(savedInstanceState, currentTab);

        // updateDefault false keeps sCurrentTab as readFromType set it. For tab 0 this call stops
        // the hunter on the background executor instead of starting it.
        switchTab(currentTab, false);//初始化
        IdentifyTabTracker.setCurrentTab(String.valueOf(currentTab));
        // Pauses whatever is playing when the page opens; resumePlayback in onDestroyView may
        // restart it.
        pausePlayback();
        // Runs after the pages exist, because the start selects a page and clicks its child.
        autoStartIfRequested();
        // Tells the desktop float view to hide while this page is shown.
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music_identify_hide_float_main_view"));
    }

    private void autoStartIfRequested() {
        // Clearing the flag makes the automatic start happen once. Posting to the tab view delays
        // it until the tab strip's pending layout work has run.
        if (!startIdentifyOnLoad) {
            return;
        }
        startIdentifyOnLoad = false;
        getSwipeDelegate().getTabView().post(new Runnable() {

            @Override
            public void run() {
                startIdentify(0, true, false, true);
            }
        });
    }

    private void readFromType() {
        sCurrentTab = 0;
        currentTab = sCurrentTab;
        {   //外面intent带过来的
            // A "from_type" of -1 (absent) keeps tab 0; any other value becomes both currentTab
            // and sCurrentTab. Example: from_type 1 opens the hum tab.
            int fromType = getArguments().getInt("from_type", -1);
            currentTab = fromType == -1 ? currentTab : fromType;
        }

        sCurrentTab = currentTab;
    }

    private void initTabs() {
        // Only two pages exist: index 0 listens and index 1 hums. A requested 2 is turned into 0
        // below so it never indexes past the two-slot array.
        titleResIds = new int[]{com.zaltatro.common.R.string.title_audio_identify, com.zaltatro.common.R.string.title_audio_identify_humming};
        fragmentTags = new String[]{"kg_audio_identify_ting", "kg_audio_discovery_heng"};
        this.subFragments = new ChildSubFragmentBase[2];

        if (currentTab == 2) {
            currentTab = 0;
            sCurrentTab = 0;
        }
    }

    private void updateTabDescriptions(int pos) {
        // Refreshes each tab's accessibility description from its visible text; tabs without a
        // text view are skipped.
        for (int i = 0; i < getSwipeDelegate().getTabView().getItemCount(); i++) {
            TextView item = getSwipeDelegate().getTabView().getTabTextView(i);
            if (item != null) {
                item.setContentDescription(i == pos ? item.getText().toString() + "" : item.getText().toString());
            }
        }
    }

    //初始化接口类
    private void initHunter() {
        // Passing this makes the fragment the hunter's recognition callback, so every onRecognize
        // method here is driven by this instance.
        musicHunter = new MusicHunter(this);
    }

    private void setupFragments(Bundle savedInstanceState, int tab) {
        SwipeDelegate.PageAdapter adapter = new SwipeDelegate.PageAdapter();
        // Pages are added in a fixed order, so a page index equals a tab index, as mapTabIndex
        // assumes.
        adapter.addPage(getTingFragment(savedInstanceState), getString(titleResIds[0]), fragmentTags[0]);
        adapter.addPage(getHengFragment(savedInstanceState), getString(titleResIds[1]), fragmentTags[1]);

        getSwipeDelegate().setAdapter(adapter, mapTabIndex(tab));
        getSwipeDelegate().setCurrentItem(mapTabIndex(tab), false);//设置选中项
        getSwipeDelegate().getTabView().refreshTabs();
        // The tab count is posted so the tab strip applies it after its pending layout work.
        getSwipeDelegate().getTabView().post(new Runnable() {

            @Override
            public void run() {
                getSwipeDelegate().getTabView().setTabCount(titleResIds.length, true);
            }
        });

        updateTabDescriptions(mapTabIndex(tab));

        // Both slots are filled by now, because both getters above have run, so every child
        // receives the source.
        for (ChildSubFragmentBase subFragment : this.subFragments) {
            subFragment.setFromSource(fromSource);
        }
    }

    private DelegateFragment getTingFragment(Bundle savedInstanceState) {
        // After a restore, the child is looked up by its tag, so the fragment the system recreated
        // is reused rather than duplicated.
        if (savedInstanceState != null) {
            subFragments[0] = (ChildSubFragmentBase) getChildFragmentManager()
                    .findFragmentByTag(fragmentTags[0]);
        }

        // A new child gets this fragment's own arguments and this fragment as host, which it needs
        // before any callback reaches it.
        if (subFragments[0] == null) {
            subFragments[0] = new AudioIdentifyTingFragment();
            subFragments[0].setArguments(getArguments());
            subFragments[0].setHost(this);
        }

        return subFragments[0];
    }


    private DelegateFragment getHengFragment(Bundle savedInstanceState) {
        // Same restore-or-create rule as getTingFragment, for slot 1.
        if (savedInstanceState != null) {
            subFragments[1] = (ChildSubFragmentBase) getChildFragmentManager()
                    .findFragmentByTag(fragmentTags[1]);
        }

        if (subFragments[1] == null) {
            subFragments[1] = new AudioIdentifyHengFragment();
            subFragments[1].setArguments(getArguments());
            subFragments[1].setHost(this);
        }
        return subFragments[1];
    }

    private void initTitleBar() {
        // The delegates must be enabled before initDelegates, and every title call below depends
        // on them.
        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
        getTitleDelegate().setSearchButtonVisible(false);
        getTitleDelegate().setTitleClickable(false);
        // NEW_TITLE_STYLE chooses between an overflow menu with one right button and two separate
        // right buttons for history and info.
        if (isNewTitleStyle()) {
            getTitleDelegate().setMenuVisible(true);
            getTitleDelegate().setRightButtonVisible(true);
            getTitleDelegate().getRightButton().setImageResource(R.drawable.c3m);
            getTitleDelegate().getRightButton().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
            getTitleDelegate().getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    // Clears the 10160 flag before leaving for the web fragment, as openHistory
                    // and openWebActivity do.
                    UserPrefs.setKey10160Enabled(false);
                    NavigationUtils.startFelxoWebFragment(NewAudioIdentifyFragment.this, null, "");
                }
            });
            getTitleDelegate().setMenuListener(menuListener);
        } else {
            getTitleDelegate().setMenuVisible(false);
            getTitleDelegate().setRightButtonVisible(true);
            getTitleDelegate().getRightButton().setImageResource(com.zaltatro.common.R.drawable.svg_kg_common_btn_history);
            getTitleDelegate().getRightButton().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
            getTitleDelegate().getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    openHistory();
                }
            });

            getTitleDelegate().setSecondRightButtonVisible(true);
            getTitleDelegate().getSecondRightButton().setImageResource(com.zaltatro.common.R.drawable.svg_kg_common_btn_info);
            getTitleDelegate().getSecondRightButton().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
            // The second button gets a 10 dp right margin; the cast assumes its parent is a
            // LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getTitleDelegate().getSecondRightButton().getLayoutParams();
            layoutParams.rightMargin = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.common_10dp);
            getTitleDelegate().getSecondRightButton().setLayoutParams(layoutParams);
            getTitleDelegate().getSecondRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    openWebActivity();
                }
           });
        }

        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                // Back in the title bar finishes the whole fragment, ending any recognition
                // through onDestroyView.
                finish(true);
            }
        });
    }

    public void openHistory() {
        // Both history entry points, the title button and the menu item, come through here so the
        // 10160 flag is always cleared first.
        UserPrefs.setKey10160Enabled(false);
        openHistoryFragment();
    }

    public void openWebActivity() {
        // Clears the 10160 flag, reports the guide click, then opens the user guide in the web
        // fragment without a playing bar.
        UserPrefs.setKey10160Enabled(false);
        StatisticsReporter.report(new EasyTraceTask(getActivity(), EasyTraceKeys.CLICK_USER_GUIDE));
        Bundle bundle = new Bundle();
        bundle.putString("web_url", "https://activity.example/identify-guide/index.html");
        bundle.putString("web_title", "");
        bundle.putBoolean("felxo_fragment_has_playing_bar",  false);
        startFragment(KGFelxoWebFragment.class, bundle);
    }

    private boolean isNewTitleStyle() {
        return ConfigManager.getInstance().isEnabled(AppConstants.NEW_TITLE_STYLE);
    }

    @Override
    protected void onSkinAllChanged() {
        // A skin change changes the title color, so the icons and tints set in initTitleBar are
        // applied again for whichever style is active.
        super.onSkinAllChanged();


        if (isNewTitleStyle()) {
            getTitleDelegate().getRightButton().setImageResource(R.drawable.c3m);
            getTitleDelegate().getRightButton().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        } else {
            getTitleDelegate().getRightButton().setImageResource(com.zaltatro.common.R.drawable.svg_kg_common_btn_history);
            getTitleDelegate().getRightButton().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));

            getTitleDelegate().getSecondRightButton().setImageResource(com.zaltatro.common.R.drawable.svg_kg_common_btn_info);
            getTitleDelegate().getSecondRightButton().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        }
    }

    /**
     * True between resume and pause; the delayed stop in pausePlayback2 checks it, so returning
     * within 20 s keeps a recognition running.
     */
    private boolean resumed;

    @Override
    public void onFragmentResume() {
        if (DebugLog.enabled) {
            DebugLog.log("", "NewAudioIdentifyFragment onFragmentResume");
        }
        // Runs before the superclass resume; it also runs from onResume, so its body must tolerate
        // being called twice in a row.
        checkFragmentOnResume();

        super.onFragmentResume();

        // autoStart true lets the one-time float-ball tip appear on resume.
        handleFloatBallTips(getArguments(), true);
    }


    private void checkFragmentOnResume() {
        // This block runs only when this fragment is on top: it may broadcast a stop, sets the
        // 10159 flag, and sets 10160 only on the listen tab.
        if (getCurrentFragment() instanceof NewAudioIdentifyFragment) {
            if (!UserPrefs.isKey10160Enabled()) {
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music_identify_stop_identify"));
            }
            if (DebugLog.enabled) {
                DebugLog.log("", "NewAudioIdentifyFragment onFragmentResume111");
            }
            UserPrefs.setKey10159Enabled(true);
            if (currentTab == 0) {
                UserPrefs.setKey10160Enabled(true);
            }

        }
        {
            // This block runs on every call, whether or not the fragment is on top.
            resumed = true;

            // Auto-start needs no FlagEvent, an idle hunter and no start already pending, then the
            // listen tab with this fragment on top. autoStartPending is set before the permission
            // request, so the second resume call does not ask again.
            if (!eventFlag && !isHunterRunning() && !autoStartPending) {

                if (currentTab == 0 && getCurrentFragment() instanceof NewAudioIdentifyFragment) {
                    DebugLog.log("", "is true");
                    autoStartPending = true;
                    showAudioPermissionCheck();
                }
            }

            // Keeps the screen on while the page is visible; pausePlayback2 releases the lock.
            acquireWakeLock();

        }
    }

    @Override
    public void onResume() {
        checkFragmentOnResume();
        super.onResume();
        // The float-ball preference may have changed elsewhere, so the switch is read again on
        // each resume.
        slideMenu.setChecked(AudioEffectPreferences.getInstance().isFloatBallEnabled());
        slideMenu.refreshView();
        // A download may have moved on or ended while the page was away.
        refreshRecognizeState();
        // While the video guide covers the screen, the transparent status bar is applied again,
        // since leaving the page may have reset it.
        if (videoGuideView != null && videoGuideView.getVisibility() == View.VISIBLE) {
            StatusBarUtils.setStatusBarTransparent(getActivity(), true);
        }
    }

    @Override
    public void onPause() {
        if (DebugLog.enabled) {
            DebugLog.log("", "NewAudioIdentifyFragment onPause");
        }
        // pausePlayback2 runs from both onPause and onFragmentPause, so its steps must be harmless
        // when repeated.
        pausePlayback2();
        super.onPause();
    }

    private void pausePlayback2() {
        // Clears the 10159 flag and marks the page as not resumed, which the delayed stop below
        // checks.
        UserPrefs.setKey10159Enabled(false);
        resumed = false;

        // A recognition in progress gets 20 s of grace. Example: leave and return after 10 s, and
        // resumed is true when the check runs, so recording continues; stay away 20 s, and it
        // stops.
        if (isHunterRunning()) {
            // 识别中离开页面，20 秒后仍未回来才停止
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (musicHunter != null && !resumed) {
                        musicHunter.setRecording(false);
                        autoStartPending = false;
                        musicHunter.stopHunter();
                    }
                }
            }, 20000);
        } else {
            // With no recognition running, an active recording is stopped at once.
            if (musicHunter.isRecording() && musicHunter.isRecordActive()) {
                musicHunter.setRecording(false);
                autoStartPending = false;
                musicHunter.stopHunter();
            }
        }

        // Releases the screen lock taken by acquireWakeLock on resume.
        releaseWakeLock();
    }


    @Override
    public void onFragmentPause() {
        pausePlayback2();
        super.onFragmentPause();
    }

    private BroadcastReceiver identifyReceiver;
    private void registerReceiver() {
        // Created once in onActivityCreated and unregistered in onDestroyView, so each branch can
        // use the handler and children.
        identifyReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                // A start from a saved recording: the flag is set at once, and the work runs 400
                // ms later on the handler.
                if (action.equals("com.zaltatro.android.action.ACTION_AUDIO_IDENTIFY")) {
                    UserPrefs.setKey10159Enabled(true);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            String record = intent.getStringExtra("save_path");
                            // tempId and tempResultType tie this run to an existing history
                            // record. ForegroundEvent, onRecognizeFinish, onRecordSuccess and
                            // SaveResultTask all branch on them.
                            tempId = intent.getLongExtra("", -1);
                            tempResultType = intent.getIntExtra("result_type", -1);
                            int identifyType = intent.getIntExtra("record_type", 0);
                            // Record type 2 is folded into tab 0, matching how initTabs treats
                            // index 2.
                            if (identifyType == 2) {
                                identifyType = 0;
                            }
                            idleView.setVisibility(View.GONE);
                            busyView.setVisibility(View.VISIBLE);
                            // The page changes only when the requested type differs from the
                            // current tab.
                            if (currentTab != identifyType) {
                                getSwipeDelegate().setCurrentItem(mapTabIndex(identifyType), false);
                            }

                            // The child is told this run came from a broadcast before the
                            // recording starts.
                            subFragments[currentTab].setStartedByBroadcast(true);

                            startRecordingWith(record);

                            // A broadcast start counts as foreground, so getRecordType and the
                            // background toast treat it that way.
                            inBackground = false;
                        }

                    }, 400);

                } else if (action.equals("mv_play_action") || action.endsWith("com.zaltatro.android.actoin.ACTION_AUDION_PLAY_RECORD")) {
                    // Any MV or record playback means the music paused on entry should stay paused
                    // on exit.
                    mvPlayed = true;
                } else if ("com.shiqu.stop.auto.record".equals(intent.getAction())) {
                    if (DebugLog.enabled) {
                        DebugLog.log("", "ACTION_STOP_AUTO_RECORD recieved and stop");
                    }
                    // Stops only a recording that is both flagged and active, and clears
                    // autoStartPending so a later resume may auto-start again.
                    if (musicHunter.isRecording() && musicHunter.isRecordActive()) {
                        autoStartPending = false;
                        musicHunter.stopHunter();
                        musicHunter.setRecording(false);
                    }
                } else if ("com.zaltatro.android.music_identify_start_foreground_identify".equals(intent.getAction())) {
                    // The foreground start and stop broadcasts act only on the listen tab; the
                    // start forces the child's identify click.
                    if (currentTab == 0) {
                        startIdentify(0, true, true, true);
                    }
                } else if ("com.zaltatro.android.music_identify_stop_foreground_identify".equals(intent.getAction())) {
                    if (currentTab == 0) {
                        // The views are reset before the child's click is passed on with force
                        // set.
                        resetIdentifyViews();
                        subFragments[currentTab].handleIdentifyClick(true, true);
                    }
                } else if ("com.zaltatro.android.music_identify_stop_other_identify".equals(intent.getAction())) {
                    // Stops a recognition running on a tab other than listen, and only while that
                    // child reports it is identifying.
                    if (currentTab != 0 && subFragments[currentTab].isIdentifying()) {
                        resetIdentifyViews();
                        subFragments[currentTab].handleIdentifyClick(true, false);
                    }
                }
            }
        };

        // The filter lists more actions than onReceive tests; those others match no branch and are
        // ignored here.
        IntentFilter identifyFilter = new IntentFilter();
        identifyFilter.addAction("com.zaltatro.android.action.ACTION_AUDIO_IDENTIFY");
        identifyFilter.addAction("com.zaltatro.android.update_fav_btn_state");
        identifyFilter.addAction("com.zaltatro.android.actoin.ACTION_AUDION_PLAY_RECORD");
        identifyFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        identifyFilter.addAction("android.intent.action.cloudmusic.success");
        identifyFilter.addAction("com.zaltatro.android.music.playstatechanged");
        identifyFilter.addAction("mv_play_action");
        identifyFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
        identifyFilter.addAction("com.zaltatro.android.action.vip_state_change");
        identifyFilter.addAction("com.shiqu.stop.auto.record");
        identifyFilter.addAction("android.intent.action.HEADSET_PLUG");
        identifyFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        identifyFilter.addAction("com.zaltatro.android.music_identify_start_foreground_identify");
        identifyFilter.addAction("com.zaltatro.android.music_identify_stop_foreground_identify");
        identifyFilter.addAction("com.zaltatro.android.music_identify_stop_other_identify");
        identifyFilter.addAction("com.zaltatro.android.music_identify_open_fragment");
        BroadcastHelper.registerReceiver(this.identifyReceiver, identifyFilter);
    }

    /** 当前正在进行识别 */
    private boolean isHunterRunning() {
        // A null hunter counts as not running.
        if (musicHunter != null && musicHunter.isRunning()) {
            return true;
        }
        return false;
    }

    private void showAudioPermissionCheck() {
        if (DebugLog.enabled) {
            DebugLog.log("", "");
        }
        // When granted, listening starts only if the listen tab is still selected, since the user
        // may have switched tabs while the dialog was up. When denied, a ResetViewsEvent is
        // posted, which this fragment receives to reset its views.
        PermissionHelper.requestRecordPermission(getActivity(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted2() {
                if (currentTab == 0) {
                    musicHunter.setRecording(true);
                    musicHunter.startHunter(currentTab);
                }
            }

            @Override
            public void onDenied2() {
                EventBus.getDefault().post(new ResetViewsEvent());
            }
        });

    }

    private void startRecordingWith(final String record) {
        if (DebugLog.enabled) {
            DebugLog.log("", "start with record");
        }
        // The source is restored to originalSource because an earlier IdentifyModeEvent may have
        // cleared it.
        fromSource = originalSource; //还原
        for (ChildSubFragmentBase subFragment : this.subFragments) {
            subFragment.setFromSource(fromSource);
        }
        // Full recording is on and pendingRecord is set, so onRecordEnd shows the no-network
        // dialog only when the network is down.
        musicHunter.setFullRecord(true);
        musicHunter.startWithRecord(record);
        pendingRecord = true;
    }

    private void releaseWakeLock() {
        // The lock is not reference-counted, so one release drops it however often it was
        // acquired; each release is logged to the data collector.
        if (wakeLock != null) {
            wakeLock.release();
            DataCollector.getRecorder().record(CollectEntry.create(false, NewAudioIdentifyFragment.class.getName()));
        }
    }

    private void acquireWakeLock() {
        // Created once and kept. SCREEN_BRIGHT keeps the screen on at full brightness, and
        // ON_AFTER_RELEASE keeps it lit briefly after release.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "");
            wakeLock.setReferenceCounted(false);
        }

        // The isHeld check skips a second acquire, so the collector logs one acquire per hold.
        if (wakeLock.isHeld()) {
            return;
        }

        wakeLock.acquire();//申请唤醒锁
        DataCollector.getRecorder().record(CollectEntry.create(true, NewAudioIdentifyFragment.class.getName()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells other components to stop identifying, now that this page is gone.
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music_identify_stop_identify"));
        UserPrefs.setKey10160Enabled(false);
        releaseWakeLock();
        hideVideoGuide();
        // Clears the last request duration so a later view does not reuse it.
        requestDuration = 0.0d;
        if (DebugLog.enabled) {
            DebugLog.logWarn("LongTimeIdentifyPresenter", "onDestroyView");
        }
        // Leaving mid-recognition reports an exit trace with the hunter id, then stops
        // identification before the hunter is released.
        if (identifyState == 1) {//识别过程中退出
            if (DebugLog.enabled) {
                DebugLog.log("", "识别过程中退出页面");
            }
            StatisticsManager.report(new QueryResponse(getActivity(), 16));
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.EXIT_WHILE_IDENTIFYING).setFt("").setFo(fromSource).setSvar2(musicHunter.getHunterId()));
            musicHunter.stopIdentify();
            identifyState = 0;
        }

        // The hunter is released after any stop, and the receiver and EventBus are removed, so no
        // more callbacks reach the destroyed views.
        musicHunter.release();
        BroadcastHelper.unregisterReceiver(identifyReceiver);
        // Restores the music paused on entry, subject to the checks in resumePlayback.
        resumePlayback();
        EventBus.getDefault().unregister(this);

        // shutdownNow interrupts running tasks and drops queued saves, so records still waiting
        // are lost.
        if (executor != null && !executor.isShutdown())
            executor.shutdownNow();
        // Stops the flipper's timer and any header animation along with the view.
        if (flipper != null) {
            flipper.stopFlipping();
        }
        if (identifyEntry != null) {
            identifyEntry.clearAnimation();
        }

    }

    private void openHistoryFragment() {
        // Stops the current recognition without pausing the hunter before opening history, then
        // traces the click per tab.
        subFragments[currentTab].resetView();
        resetIdentifyViews();
        stopAndReset(false);
        if (currentTab == 0) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LISTEN_HISTORY_CLICK));
        } else if (currentTab == 1) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.HUM_HISTORY_CLICK));
        } else {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LONG_HISTORY_CLICK));
        }
        StatisticsManager.report(new QueryResponse(getActivity(), 19));
        // History opens through the recent-fragment path; this page stays on the back stack below
        // it.
        startFragmentFromRecent(AudioIdentifyHistoryFragment.class, null, true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recognizer != null) {
            // Uses the same hash-code key as initViews, so only this fragment's listener is
            // removed.
            recognizer.removeListener("" + hashCode());
        }
    }

    public void dispatchClick(View view) {
        // Only two ids are handled: the header entry goes to onRecognizeClick and the cancel icon
        // cancels the download; any other id is ignored.
        int id = view.getId();
        if (id == R.id.f1e) {
            onRecognizeClick();
        } else if (id == R.id.f1n) {
            if (recognizer != null) {
                recognizer.cancelDownload();
            }
        }
    }

    protected void onRecognizeClick() {
        // An installed app is launched. Otherwise the new-entry config chooses between downloading
        // and the web page, and a missing downloader always falls back to webUrl.
        if (FufuRadarAppDownloader.isAppInstalled()) {
            if (recognizer != null) {
                recognizer.launchApp();
            } else {
                openWebPage();
            }
            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.CLICK_APP_ENTRY_INSTALLED));
        } else {
            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.CLICK_APP_ENTRY).setSvar1(useNewEntry ? "" : ""));
            if (useNewEntry) {
                if (recognizer != null) {
                    recognizer.startDownload(getContext());
                } else {
                    openWebPage();
                }
            } else {
                openWebPage();
            }
        }
    }

    protected void openWebPage() {
        // Opens webUrl from config in the web fragment without a playing bar.
        Bundle bundle = new Bundle();
        bundle.putString("web_url", webUrl);
        bundle.putBoolean("felxo_fragment_has_playing_bar",  false);
        startFragment(KGFelxoWebFragment.class, bundle);
    }

    public void onTabSelected(int position) {
        // A tap on the tab already in sCurrentTab returns early, skipping the description update.
        // Switching while the hunter runs is traced first. Positions other than 0 and 1 only
        // refresh the descriptions.
        if (position == 0) {
            if (sCurrentTab == 0) {
                return;
            }
            if (isHunterRunning()) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.SWITCH_TO_LISTEN_WHILE_RUNNING));
            }
            switchTab(0, true);
        } else if (position == 1) {
            if (sCurrentTab == 1) {
                return;
            }
            if (isHunterRunning()) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.SWITCH_TO_HUM_WHILE_RUNNING));
            }
            switchTab(1, true);
        }
        updateTabDescriptions(position);
    }

    private void reportTabTrace(int position) {
        // One trace per tab shown; positions outside 0 to 2 report nothing.
        if (position == 0) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LISTEN_TAB_SHOWN));
        } else if (position == 1) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.HUM_TAB_SHOWN));
        } else if (position == 2) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LONG_TAB_SHOWN));
        }
    }

    private void switchTab(int position, boolean updateDefault) {
        // currentTab always follows position, but sCurrentTab does so only for a user-driven
        // switch (updateDefault true).
        currentTab = position;
        if (updateDefault) {
            sCurrentTab = position;
        }
        // Every child hears about the switch, including the hidden one; children that are still
        // alive also stop their animation and reset their view.
        for (ChildSubFragmentBase subFragment : subFragments) {
            if (subFragment.isAlive()) {
                subFragment.stopAnimation();
                subFragment.resetView();
            }
            subFragment.onTabSwitched(currentTab);
        }

        // The title is cleared for every tab, and the 10160 flag is on only for the listen tab.
        if (position == 0) {
            UserPrefs.setKey10160Enabled(true);
            getTitleDelegate().setTitle((CharSequence) "");
        } else if (position == 2) {
            UserPrefs.setKey10160Enabled(false);
            getTitleDelegate().setTitle((CharSequence) "");
        } else {
            UserPrefs.setKey10160Enabled(false);
            getTitleDelegate().setTitle((CharSequence) "");
        }
        // Listening starts only on a user-driven switch to tab 0 with no active recording and no
        // FlagEvent. Every other case stops the hunter on a background thread. Example: the first
        // switchTab(0, false) from onActivityCreated stops it.
        if (position == 0 && updateDefault && !musicHunter.isRecordActive() && !eventFlag) {
            musicHunter.setRecording(true);
            musicHunter.startHunter(currentTab);
        } else {
            BackgroundExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    musicHunter.stopHunter();
                    musicHunter.setRecording(false);
                }
            });
        }

        // A running recognition is paused and stopped whichever branch ran above.
        if (identifyState == 1) {//如果在识别中，停止录音
            musicHunter.setPaused(true);
            musicHunter.stopIdentify();
        }

        reportTabTrace(position);
    }

    /**
     * Microphone-permission dialog, kept so a dialog already showing is not shown twice.
     */
    MessageDialog permissionDialog;
    private void showMicPermissionDialog() {
        // A new dialog is built only when none is showing. Positive opens the app's permission
        // settings, and on return a still-missing microphone permission opens the dialog again,
        // repeating until it is granted or dismissed.
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new MessageDialog(getContext());
            permissionDialog.setOutsideCancelable(true);
            permissionDialog.setMessage("录音失败,请允许示例音乐获得手机录音权限再操作");
            permissionDialog.setTitleVisible(false);
            String defaultPositive = getContext().getResources().getString(R.string.vh);
            permissionDialog.setPositiveHint(defaultPositive);
            permissionDialog.setButtonMode(2);
            permissionDialog.setNegativeHint("");
            permissionDialog.setOnDialogClickListener(new DialogClickListener() {

                @Override
                public void onPositiveClick() {
                    PermissionActivity.permissionSetting(getContext(), new PermissionActivity.RequestListener() {

                        @Override
                        public void onRequestCallback() {
                            if (!KGPermission.hasPermissions(KGApplication.getContext(), Permission.Group.MICROPHONE)) {
                                showMicPermissionDialog();
                            }
                        }
                    });
                }

                @Override
                public void onOptionClick(DialogOption option) {
                }

                @Override
                public void onNegativeClick() {
                }
            });
            permissionDialog.show();

        }
    }

    private void handleMessage2(Message msg) {
        // Only message 1 is handled; the ForegroundEvent handler sends it 1.5 s after the app
        // moves to the background.
        if (msg.what == 1) {
            scheduleTimeout();
        }
    }

    private void scheduleTimeout() {
        // Sets a 20 s total, 5 s segments and 5 s steps. timePassed is the time since the request
        // started only while that is under 20 s. Example: started 8 s ago, so the child gets 20000
        // - 8000 + 5000 = 17000 ms; 25 s ago, timePassed falls to 0 and the child gets 25000 ms.
        musicHunter.setTotalSeconds(20);
        musicHunter.setSegmentSeconds(5);
        musicHunter.setStepSeconds(5);
        long currTime = System.currentTimeMillis();
        long timePassed = requestStartTime > 0 && (20 * 1000) > currTime - requestStartTime ? currTime - requestStartTime : 0;
        subFragments[0].setRemainingTime(20 * 1000 - timePassed + 5 * 1000);
    }

    @Override
    public void onRecognizeError(int resultCode) {
        // An error ends the run: state 3 goes to the children, views reset, resultCode becomes 0
        // and the hunter is reset, then the shared abort path shows the warning and reports the
        // cancel.
        identifyState = 0;
        notifySubFragments(3);
        subFragments[currentTab].resetView();
        resetIdentifyViews();
        this.resultCode = 0;
        musicHunter.reset();
        onRecognizeAbort(resultCode);
    }

    @Override
    public void onRecognizeStart() {
        if (DebugLog.enabled) {
            DebugLog.log("identifylog", "onStart");
        }
        // identifyState 1 means recognizing; ForegroundEvent and onDestroyView act only in this
        // state.
        identifyState = 1;
        notifySubFragments(1);

        // Music and FM are paused for the listen and hum tabs; tab 2 leaves playback alone.
        if (currentTab != 2) {
            if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause(45);
            }
            if (KGFmPlaybackServiceUtil.isKGFmPlaying()) {
                KGFmPlaybackServiceUtil.pauseKGFm();
            }
        }

        // recordStartTime is the base for the save threshold in onRecognizeFinish and for the
        // duration statistics.
        this.recordStartTime = System.currentTimeMillis();
        // Brings currentTab back in line with the tab the user last chose.
        currentTab = sCurrentTab;
    }

    private void notifySubFragments(int flag) {
        // Every child gets the same state, including the one on the hidden page.
        for (ChildSubFragmentBase subFragment : subFragments) {
            subFragment.setIdentifyState(flag);
        }
    }

    @Override
    public void onRecognizeFinish(String recordPath, int type, boolean allTime) {
        // The children go back to idle before any view or file work.
        identifyState = 0;
        notifySubFragments(0);

        // A full-time run resets the child's view; otherwise the child gets its end call, except
        // on tab 2.
        if (allTime) {
            subFragments[currentTab].resetView();
            resetIdentifyViews();
        } else {
            if (currentTab != 2) {
                subFragments[currentTab].onIdentifyEnd();
                resetIdentifyViews();
            }
        }
        subFragments[currentTab].stopAnimation();
        // Applies only when the run did not come from a broadcast (tempId at most 0). A recording
        // over timeoutMillis with an existing file is saved, with type 1 unless allTime; otherwise
        // the file is deleted. Example: 3.5 s is kept, 1.2 s is deleted.
        if (tempId <= 0) {
            //超过2s
            if ((System.currentTimeMillis() - recordStartTime) > timeoutMillis && recordPath != null && new LocalFile(recordPath).exists()) {
                executor.execute(new
                        SaveRecordTask(MusicWrapper.create(recordStartTime, recordPath, !allTime ? 1 : 0, type)));
            } else {
                executor.execute(new DeleteFileTask(recordPath));
            }
        }
    }

    @Override
    public void onRecognizeCancel(int progress) {
        // A cancel only reports how far it got; views and state are left to other callbacks.
        StatisticsManager.report(new QueryResponse(KGApplication.getContext(), 36, progress));
    }

    @Override
    public void onRecognizeSuccess(final boolean networkEnable, final RecognizeResult response, final long[] som,
                              final String recordPath,
                              final int type, final int allTime) {
        DebugLog.log("musichunter", "call onFinish");
        if (DebugLog.enabled) {
            DebugLog.logWarn("identifylog", "onFinish1");
        }
        // The float-ball tip popup is closed, so it does not stay over the result.
        if (floatBallTipView != null && floatBallTipView.isShowing()) {
            floatBallTipView.dismiss();
        }
        final AlbumSongsResult albumSongsResult = response != null ? response.getSongsResult() : null;

        // Empty means no result object, no song list or a list with zero songs; every later branch
        // depends on this.
        final boolean bEmpty = albumSongsResult == null || albumSongsResult.getSongs() == null || (albumSongsResult.getSongs().size() == 0);
        boolean mixed = albumSongsResult != null && albumSongsResult.isMixed();

        DebugLog.log("LongTimeIdentifyPresenter", "is onFinish");
        final long endTime = System.currentTimeMillis();

        // Without network only onRecordEnd runs; no statistics are sent and the child receives no
        // result.
        if (!networkEnable) {
            DebugLog.log("musichunter", "call onFinish !networkEnable return");
            onRecordEnd(recordPath, allTime);
            return;
        }

        if (DebugLog.enabled) {
            DebugLog.logWarn("identifylog", "onFinish2");
        }
        boolean isSuccess = false;
        // With no songs the hunter is reset except on tab 2, the failure is reported, and
        // onRecordSuccess saves the recording as a type 0 record.
        if (bEmpty) {//识别失败
            if (DebugLog.enabled) {
                DebugLog.logWarn("identifylog", "没有识别结果");
            }
            if (currentTab != 2) {
                musicHunter.reset();
            }
            reportResult(response);

            onRecordSuccess(recordPath, allTime);
        } else {
            // reportIdentifySuccess reads songs.get(0), which is safe here because bEmpty was
            // false.
            reportIdentifySuccess(endTime, albumSongsResult, recordPath, allTime);
            isSuccess = true;
        }
        // The duration statistics are sent only for a success; a failure returns from
        // reportSuccessStats at once.
        reportSuccessStats(albumSongsResult, endTime, isSuccess);

        // The child always gets the result, with resultCode set by reportErrorCode or
        // reportIdentifySuccess, requestDuration, and the two flags from onStatusUpdate.
        subFragments[currentTab].onIdentifyResult(response, som, recordPath, type, allTime, requestDuration, resultCode, false, recordStartTime, this.flagOne, this.flagTwo, mixed);

        // The background toast applies only to the listen tab, and showIdentifyToast further
        // limits it to background runs.
        if (currentTab == 0) {
            showIdentifyToast(!bEmpty);
        }
    }

    public void onRecordEnd(String recordPath, int allTime) {
        if (DebugLog.enabled) {
            DebugLog.logWarn("identifylog", "onRecordEnd");
        }
        // Ends the run on the children and views before deciding about the dialog.
        identifyState = 0;
        notifySubFragments(0);

        subFragments[currentTab].stopAnimation();
        subFragments[currentTab].onIdentifyEnd();
        resetIdentifyViews();
        // The dialog and the save happen when full recording was not pending or the network is
        // down. The recording is then kept as a type 1 record for later.
        if (!pendingRecord || !NetworkUtils.isNetworkConnected(getApplicationContext())) {
            if (DebugLog.enabled) {
                DebugLog.logWarn("identifylog", "");
            }
            showNoNetworkDialog();
            executor.execute(new SaveRecordTask(MusicWrapper.create(recordStartTime, recordPath, 1, allTime)));
            subFragments[currentTab].resetView();
            if (currentTab == 2) {
                EventBus.getDefault().post(new Placeholder());
            }
            StatisticsManager.report(new QueryResponse(getActivity(), 22));
        }
    }

    private PowerManager.WakeLock wakeLock = null;
    private long recordStartTime = 0;
    /**
     * Minimum recording length, in milliseconds, for onRecognizeFinish to keep the file instead of
     * deleting it.
     */
    private final int timeoutMillis = 2000;

    private void showNoNetworkDialog() {
        // Built once and reused on later calls; every call shows it and sends a per-tab no-network
        // trace.
        if (noNetworkDialog == null) {
            noNetworkDialog = new MessageDialog(getContext());
            noNetworkDialog.setTitleVisible(false);
            noNetworkDialog.setOutsideCancelable(true);
            noNetworkDialog.setButtonMode(0);
            noNetworkDialog.setMessage(com.zaltatro.common.R.string.audio_identify_no_network);
            noNetworkDialog.setNegativeHint(com.zaltatro.common.R.string.dialog_i_have_known);
        }
        noNetworkDialog.show();
        if (currentTab == 0) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LISTEN_NO_NETWORK).setFo(fromSource));
        } else if (currentTab == 1) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.HUM_NO_NETWORK));
        } else {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LONG_NO_NETWORK));
        }
    }

    public void onRecordSuccess(String recordPath, int allTime) {
        // Marks the run idle; allTime 2 skips the child's animation stop and the end call below.
        identifyState = 0;

        notifySubFragments(0);
        if (allTime != 2)
            subFragments[currentTab].stopAnimation();
        // A recording with a path is saved as a type 0 record and reported; without a path only a
        // debug log is written.
        if (recordPath != null) {
            if (DebugLog.enabled) {
                DebugLog.logWarn("identifylog", "" + recordPath);
            }

            if (DebugLog.enabled) {
                DebugLog.log("", (executor == null) + "");
            }
            executor.execute(new SaveRecordTask(MusicWrapper.create(recordStartTime, recordPath, 0, allTime)));
            StatisticsManager.report(new QueryResponse(getActivity(), 20));
        } else {
            if (DebugLog.enabled) {
                DebugLog.logWarn("identifylog", "识别失败已有录音失败");
            }
        }

        if (DebugLog.enabled) {
            DebugLog.logWarn("identifylog", "tempId: " + tempId);
        }
        // For a broadcast run, result type 1 updates the existing record's flag through
        // TempRecordTask(false), which also clears tempId; any other type just clears the two
        // values.
        if (this.tempId > 0) {
            if (tempResultType == 1) {
                executor.execute(new TempRecordTask(false));
            } else {
                this.tempId = -1;
                this.tempResultType = -1;
            }
        }

        if (allTime != 2)
            subFragments[currentTab].onIdentifyEnd();
    }

    @Override
    public void onRecognizeTimeout() {
        // Resets and stops the hunter, then shows the no-storage toast and reports NO_STORAGE with
        // a failure trace per tab.
        identifyState = 0;
        notifySubFragments(0);
        this.resultCode = 0;
        musicHunter.reset();
        musicHunter.stopIdentify();
        if (DebugLog.enabled) {
            DebugLog.logInfo("", "sendShutdown");
        }
        subFragments[currentTab].resetView();
        resetIdentifyViews();
        if (currentTab == 2) {
            EventBus.getDefault().post(new Placeholder());
        }
        showToast(com.zaltatro.common.R.string.audio_identify_no_storage);
        StatisticsManager.report(new QueryResponse(getActivity(), 21));
        reportStatistics(false, String.valueOf(StatisticsCodes.NO_STORAGE), "01", "");
        if (currentTab == 0) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LISTEN_NO_STORAGE));
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LISTEN_IDENTIFY_FAIL).setIvar1(getRecordType()).setFo(fromSource).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())).setSvar2(musicHunter.getHunterId()));
        } else if (currentTab == 1) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.HUM_IDENTIFY_RESULT).setSource("").setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())));
        } else {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LONG_IDENTIFY_FAIL).setIvar1(getRecordType()).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())));
        }
    }

    @Override
    public void onIdle() {
        // An idle hunter only produces a report.
        StatisticsManager.report(new QueryResponse(getActivity(), 32));
    }

    @Override
    public void onRecognizeFail(RecognizeResult result) {
        // The views reset first; the APM failure reason is reported only when the result carries
        // an APM record.
        resetIdentifyViews();
        ApmRecord apm = result.getApmRecord();
        if (apm != null) {
            reportStatistics(false, apm.getFailReason(), "01", apm.getRequestId());
        }
        ToastUtils.showToast(getContext(), R.string.c1l);
        if (currentTab == 0) {
            BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.LISTEN_RECOGNIZE_FAIL).setIvar1(getRecordType()).setFo(fromSource).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())).setSvar2(musicHunter.getHunterId()));
        } else if (currentTab == 1) {
            BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.HUM_IDENTIFY_RESULT).setSource("").setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())));
        } else {
            BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.LONG_RECOGNIZE_FAIL).setIvar1(getRecordType()).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())));
        }

        // The child gets its end call before the state goes back to idle for all children.
        subFragments[currentTab].onIdentifyEnd();
        identifyState = 0;
        notifySubFragments(0);
        subFragments[currentTab].stopAnimation();
        if (currentTab == 2) {
            EventBus.getDefault().post(new Placeholder());
        }
    }

    @Override
    public void onRecognizeAbort(int resultCode) {
        // Always marks child 0 as canceled, whatever tab is showing, then shows the warning dialog
        // and resets the views.
        this.resultCode = 0;
        subFragments[0].setCanceled(true);
        showWarningDialog();
        subFragments[currentTab].resetView();

        resetIdentifyViews();

        if (currentTab == 2) {
            EventBus.getDefault().post(new Placeholder());
        }
        reportStatistics(false, String.valueOf(StatisticsCodes.IDENTIFY_CANCELED), "01", "");
        BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.IDENTIFY_CANCEL));

        // recognizeTraced is set by onRecognizePrepare when a request trace was sent. A failure
        // trace pairs with it once, and the flag is cleared so a second abort does not repeat it.
        if (recognizeTraced) {
            if (currentTab == 0) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LISTEN_IDENTIFY_FAIL).setIvar1(getRecordType()).setFo(fromSource).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())).setSvar2(musicHunter.getHunterId()));
            } else if (currentTab == 1) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.HUM_IDENTIFY_RESULT).setSource("").setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())));
            } else {
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LONG_IDENTIFY_FAIL).setIvar1(getRecordType()).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())));
            }
            recognizeTraced = false;
        }
    }

    /**
     * Abort warning dialog, kept so one already showing is not stacked again.
     */
    MessageDialog warningDialog;
    /**
     * History record id carried by the audio-identify broadcast; -1 means the run has no such
     * record.
     */
    private long tempId = -1;
    /**
     * Result type from the same broadcast, -1 when absent; it decides how onRecordSuccess and
     * SaveResultTask update the record.
     */
    private int tempResultType = -1;
    private void showWarningDialog() {
        // A new dialog is built only when none is showing; it has a single positive button.
        if (warningDialog == null || !warningDialog.isShowing()) {
            warningDialog = new MessageDialog(getContext());
            warningDialog.setOutsideCancelable(true);
            warningDialog.setMessage(R.string.ir);
            warningDialog.setTitleVisible(false);
            warningDialog.setButtonMode(1);
            warningDialog.setPositiveHint("");
            warningDialog.show();
        }
    }

    @Override
    public void onRecognizePrepare() {
        // requestStartTime is set even without network, because scheduleTimeout and the duration
        // statistics measure from it.
        this.requestStartTime = System.currentTimeMillis();
        // The request trace and recognizeTraced happen only with network; without network an abort
        // sends no failure trace.
        if (SystemUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            if (currentTab == 0) {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.LISTEN_REQUEST_START).setFo(fromSource).setSvar2(musicHunter.getHunterId()));
            } else if (currentTab == 1) {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.HUM_REQUEST_START));
            } else {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.LONG_REQUEST_START));
            }

            recognizeTraced = true;
        }
        // The child gets the same start time, so its countdown agrees with this fragment's.
        subFragments[currentTab].onRequestStart(requestStartTime);
    }



    @Override
    public void onStatusUpdate(boolean flagOne, boolean flagTwo) {
        // Both flags are kept for the next onIdentifyResult call; IdentifyModeEvent clears them at
        // each new session.
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
    }

    private void reportIdentifySuccess(long endTime, AlbumSongsResult albumSongsResult, String recordPath, int type) {
        StatisticsManager.report(new QueryResponse(KGApplication.getContext(), 18));
        reportStatistics(true, "0", null, null);
        StatisticsManager.report(new QueryResponse(getActivity(), 2, musicHunter.getRecordName()));
        // identifyState 4 marks success for the children, and resultCode 2 goes to the child with
        // the result.
        identifyState = 4;
        notifySubFragments(4);
        this.resultCode = 2;
        if (DebugLog.enabled) {
            DebugLog.logWarn("recordlog", "request time: " + (endTime - requestStartTime));
        }
        // The long division drops to tenths of a second before scaling. Example: 2345 ms gives
        // 2345 / 100 = 23, then 2.3 seconds.
        requestDuration = ((endTime - requestStartTime) / 100) / 10.0d;
        StatisticsManager.report(new QueryResponse(getApplicationContext(), 35, (endTime - recordStartTime) / 1000));
        // Fees are updated and the history saved for the first song only; the traces below still
        // list every song.
        FeesManager.getInstance().updateFees(java.util.Collections.singletonList(albumSongsResult.getSongs().get(0).toKGMusic())).execute();
        ArrayList<KGSong> temp = new ArrayList<>(1);
        temp.add(albumSongsResult.getSongs().get(0));
        executor.execute(new SaveResultTask(temp, recordPath, type));
        if (currentTab == 0) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LISTEN_IDENTIFY_SUCCESS).setFo(fromSource).setIvar1(getRecordType()).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())).setSvar2(musicHunter.getHunterId()).setScidAlbumid(SongListUtils.buildSongIndexList(albumSongsResult.getSongs())));
            // Two or more songs add a multi-result trace for each tab.
            if (albumSongsResult.getSongs().size() >= 2) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LISTEN_MULTI_RESULT).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())).setFo(fromSource));
            }
        } else if (currentTab == 1) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.HUM_IDENTIFY_RESULT).setSource("").setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())));
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.HUM_IDENTIFY_SUCCESS).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())));
            if (albumSongsResult.getSongs().size() >= 2) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.HUM_MULTI_RESULT).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())));
            }
        } else {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LONG_IDENTIFY_SUCCESS).setIvar1(getRecordType()).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())));
            if (albumSongsResult.getSongs().size() >= 2) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LONG_MULTI_RESULT).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())));
            }
        }
    }

    private void reportResult(final RecognizeResult data) {
        StatisticsManager.report(new QueryResponse(getActivity(), 8, musicHunter.getRecordName()));
        // One code per outcome: feature matched, feature unmatched, or no feature at all.
        CodeStatistics statistics = new CodeStatistics(3);
        if (data != null && data.hasFeature()) {
            if (data.isFeatureMatched()) {

                statistics.setCode(StatisticsCodes.FEATURE_MATCHED);
                StatisticsManager.report(new CodeStatisticsTask(getActivity(), statistics));
            } else {
                statistics.setCode(StatisticsCodes.FEATURE_UNMATCHED);
                StatisticsManager.report(new CodeStatisticsTask(getActivity(), statistics));
            }
        } else {
            statistics.setCode(StatisticsCodes.NO_RESULT);
            StatisticsManager.report(new CodeStatisticsTask(getActivity(), statistics));
        }
        // The error and empty-result codes follow the code statistics.
        reportResultCode(data);
        reportErrorCode(data);
    }

    private void reportErrorCode(RecognizeResult data) {

        if (data != null) {
            int errorCode = data.getErrorCode();
            // These four fixed server codes set resultCode to 1, which goes to the child in
            // onIdentifyResult, and send a server-error trace per tab.
            if (errorCode == 10101
                    || errorCode == 10102
                    || errorCode == 20006
                    || errorCode == 20010) {
                resultCode = 1;
                if (currentTab == 0) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.LISTEN_SERVER_ERROR).setErrorCode(String.valueOf(data.getErrorCode())).setIvar1(getRecordType()).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())).setSvar2(musicHunter.getHunterId()).setFo(fromSource));
                } else if (currentTab == 1) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.HUM_IDENTIFY_RESULT).setErrorCode(String.valueOf(data.getErrorCode())).setSource("").setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())));
                } else {
                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.LONG_SERVER_ERROR).setErrorCode(String.valueOf(data.getErrorCode())).setIvar1(getRecordType()).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())));
                }
            }
        }

        // No result object, or error code 0, counts as no result and sends a separate trace per
        // tab.
        if (data == null || data.getErrorCode() == 0) {//没有返回结果

            if (currentTab == 0) {
                DebugLog.log("musichunter", "call statisticsErrorCodeAndNoResult report no result");
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LISTEN_NO_RESULT).setFo(fromSource).setIvar1(getRecordType()).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())).setSvar2(musicHunter.getHunterId()));
            } else if (currentTab == 1) {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.HUM_IDENTIFY_RESULT).setSource("哼唱识别成功-返回无结果").setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())));
            } else {
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LONG_NO_RESULT).setIvar1(getRecordType()).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())));
            }

        }
    }

    private void reportResultCode(RecognizeResult data) {
        // A nonzero error code is reported as a failure; error code 0 with an empty result is
        // reported as EMPTY_RESULT.
        if (data != null && data.getErrorCode() != 0) {
            reportStatistics(false, String.valueOf(data.getErrorCode()), "02", "");
        }

        if (data != null && data.getErrorCode() == 0 && data.isResultEmpty()) {
            reportStatistics(false, String.valueOf(StatisticsCodes.EMPTY_RESULT), "02", "");
        }
    }

    private void reportStatistics(boolean isPrivacy, String fail_reason, String result, String requestId) {
        // Success writes state 1 with the tab and hunter id. Failure writes state 0 plus the
        // request id, position and fail reason. Both end in one commit.
        if (isPrivacy) {
            ApmManager.getInstance().put("42209", "para", String.valueOf(currentTab));
            ApmManager.getInstance().put("42209", "para2", String.valueOf(musicHunter.getHunterId()));
            ApmManager.getInstance().put("42209", "state", "1");
        } else {
            ApmManager.getInstance().put("42209", "state", "0");
            ApmManager.getInstance().put("42209", "para", String.valueOf(currentTab));
            ApmManager.getInstance().put("42209", "para2", String.valueOf(musicHunter.getHunterId()));
            ApmManager.getInstance().put("42209", "", requestId);
            ApmManager.getInstance().put("42209", "position", result);
            ApmManager.getInstance().put("42209", "", String.valueOf(fail_reason));
        }
        ApmManager.getInstance().commit("42209");
    }

    private String getRecordType() {
        // The record type for traces depends only on inBackground.
        return inBackground ? "" : "";
    }
    /**
     * Set by FlagEvent and never cleared here; once true it blocks auto-start and keep-recording
     * for the rest of the fragment's life.
     */
    private boolean eventFlag;
    /**
     * Whether full recording is expected for this run; onRecordEnd uses it to decide on the
     * no-network dialog.
     */
    private boolean pendingRecord = false;
    /**
     * Guards against starting twice automatically; it is set before a start and cleared whenever
     * the hunter is stopped here.
     */
    private boolean autoStartPending;
    /**
     * True once the app went to the background during a listen-tab run; it selects the toast and
     * record type and is cleared by new sessions and broadcast starts.
     */
    private boolean inBackground;

    public void onEventMainThread(IdentifyModeEvent iModeEvent) {
        // Starts a new session: the start time, broadcast link, background state and status flags
        // are reset, and playback is paused if it has not been already.
        recordStartTime = System.currentTimeMillis();
        tempId = -1;
        inBackground = false;
        eventCounter++;
        flagOne = false;
        flagTwo = false;
        pausePlayback();
        // keepSource false restores originalSource; true clears fromSource. Both paths pass the
        // values to every child.
        if (!iModeEvent.keepSource) {
            fromSource = originalSource; //还原
            for (ChildSubFragmentBase subFragment : this.subFragments) {
                subFragment.setFromSource(fromSource);
                subFragment.setOriginalSource(originalSource);
            }
        } else {
            fromSource = "";
            for (ChildSubFragmentBase subFragment : this.subFragments) {
                subFragment.setFromSource(fromSource);
                subFragment.setOriginalSource(originalSource);
            }
        }
        // Mode 2 leaves full recording as it was. Other modes record in full only with network on
        // a non-mobile connection.
        if (iModeEvent.mode != 2) {//仅长时间识别不启动全程录音
            if (SystemUtils.isNetworkAvailable(getActivity()) && !com.zaltatro.common.utils.DisplayUtils.isMobileNetwork(getContext())) {//有网,非移动网络
                musicHunter.setFullRecord(true);
                pendingRecord = true;
            } else {
                musicHunter.setFullRecord(false);
                pendingRecord = false;
            }
        }
        musicHunter.setMode(iModeEvent.mode);

        // Mode 0 starts recording at once; other modes wait for a later start.
        if (iModeEvent.mode == 0) {//立即开启录音
            musicHunter.setRecording(true);
            musicHunter.startRecord();
        }
    }

    public void onEventMainThread(IntFlagHolder holder) {
        // Always resets and stops (with the hunter paused); the no-result trace is sent only for a
        // non-null holder whose enabled is false.
        resetIdentifyViews();
        stopAndReset(true);

        if (holder == null || holder.enabled) {
            return;
        }
        if (currentTab == 0) {
            DebugLog.log("musichunter", "call statisticsErrorCodeAndNoResult report no result");
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LISTEN_NO_RESULT).setFo(fromSource).setIvar1(getRecordType()).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())).setSvar2(musicHunter.getHunterId()));
        } else if (currentTab == 1) {
            BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.HUM_IDENTIFY_RESULT).setSource("哼唱识别成功-返回无结果").setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())));
        } else {
            BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.LONG_NO_RESULT).setIvar1(getRecordType()).setIvarr2(DeviceInfoUtils.getTraceIvar2(getContext())).setIvar3(DeviceInfoUtils.getTraceIvar3(getContext())));
        }
    }

    public void onEventMainThread(MicPermissionEvent event) {
        // The microphone-permission dialog can be asked for by other components through this
        // event.
        showMicPermissionDialog();
    }

    public void onEventMainThread(ResetViewsEvent event) {
        // Delivered from showAudioPermissionCheck when the permission is denied.
        resetIdentifyViews();
    }

    /**
     * Recognizer created in initHunter and released in onDestroyView; most callbacks here assume
     * it exists.
     */
    protected MusicHunter musicHunter;

    private void stopAndReset(boolean reset) {
        // Stops identification without ending the hunter. The listen tab without a FlagEvent keeps
        // recording afterwards; other tabs do not.
        inBackground = false;
        identifyState = 0;
        notifySubFragments(0);
        musicHunter.setPaused(reset);
        musicHunter.stopIdentify();
        if (currentTab == 0 && !eventFlag) {
            musicHunter.setKeepRecording(true);
        } else {
            musicHunter.setKeepRecording(false);
        }
        if (DebugLog.enabled) {
            DebugLog.logInfo("", "sendShutdown");
        }
    }

    /**
     * Set when the app comes back to the foreground during a background run; it suppresses the
     * next background toast once.
     */
    private boolean hideToast;
    private void showIdentifyToast(boolean success) {
        // Only for listen-tab runs finished in the background. A pending hideToast is used up
        // instead of showing, and the toast is also skipped while the float ball is on.
        if (inBackground && currentTab == 0) {
            if (!hideToast) {
                if (DebugLog.enabled) {
                    DebugLog.log("", success ? "" : "");
                }
                if (!AudioEffectPreferences.getInstance().isFloatBallEnabled()) {
                    showToast(getResources().getDrawable(R.drawable.c14),
                            success ? R.string.cbt : R.string.cbs);
                }
            } else {
                DebugLog.log("", "isHideToast");
                hideToast = false;
            }
        }
    }

    public void onEventMainThread(RecordStartEvent event) {
        // Starts the requested tab through the normal start path with the child not visible.
        UserPrefs.setKey10159Enabled(true);
        startIdentify(event.tabIndex, true, false, false);
    }

    public void onEventMainThread(ShutdownEvent event) {
        // Resets views and stops identification; with no hunter only the views reset.
        resetIdentifyViews();
        if (musicHunter != null) {
            musicHunter.reset();
            musicHunter.stopIdentify();
        }
        if (DebugLog.enabled) {
            DebugLog.logInfo("", "sendShutdown");
        }
    }

    public void onEventMainThread(FloatBallTipEvent event) {
        // The hint dialog appears only on the listen tab and only while the float ball is off.
        if (currentTab != 0) {
            return;
        }

        if (AudioEffectPreferences.getInstance().isFloatBallEnabled()) {
            return;
        }

        hintDialog = new AdDialog(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                int i = v.getId();
                // One button shows the float-ball tip after 500 ms; the other shows the full
                // guide, which also asks to turn the float ball on.
                if (i == R.id.fg2) {
                    hintDialog.dismiss();
                    showFloatBallTipsDelayed();
                    StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.FLOAT_BALL_DIALOG_CLICK).setSvar1(""));
                } else if (i == R.id.fh5) {
                    hintDialog.dismiss();
                    showGuide(true);
                    StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.FLOAT_BALL_DIALOG_CLICK).setSvar1(""));
                }
            }
        });
        StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.FLOAT_BALL_DIALOG_SHOW));
        hintDialog.show();
        // Stores when the hint was shown.
        PreferenceManager2.getInstance().setFloatBallTipTime(System.currentTimeMillis());
    }

    private void showFloatBallTipsDelayed() {
        // The 500 ms delay lets the dismissed dialog leave before the popup appears below the
        // switch.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showFloatBallToast("点击这里开启悬浮球，期待你的尝试");
            }
        }, 500);
    }

    public void showFloatBallToast(String message) {
        // A new popup replaces the old field each time; onRecognizeSuccess closes only the latest
        // one.
        if (!isAlive()) {
            return;
        }

        floatBallTipView = new TipsPopupWindow(getContext(), message);
        floatBallTipView.showBelow(slideMenu);
    }

    public View getTitleView() {
        // The guide points at this anchor view in the title area.
        return guideAnchorView;
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    public void onEventMainThread(ForegroundEvent event) {
        DebugLog.log("", "ForeGroundEvent:isBackground:" + event.isBackground);
        // Acts only during a listen-tab recognition not started by broadcast. Once background is
        // set, a later event only records whether to hide the next toast.
        if (identifyState != 1 || currentTab != 0 || tempId != -1) {
            return;
        }
        if (inBackground) {
            hideToast = !event.isBackground;
            return;
        }
        // When the app goes to the background: a toast is shown, the float-ball notification may
        // follow, and message 1 sets the remaining time 1.5 s later.
        if (event.isBackground) {
            inBackground = true;

            if (DeviceInfoUtils.shouldOnlyToast(getContext())) {
                showToast(getResources().getDrawable(R.drawable.c14), "");
            } else {
                if (!AudioEffectPreferences.getInstance().isFloatBallEnabled()) {
                    showToast(getResources().getDrawable(R.drawable.c14), "");
                }
                notifyFloatBall();
            }
            handler.sendEmptyMessageDelayed(1, 1500);
        }
    }

    private void notifyFloatBall() {
        // With the float ball already on there is nothing to suggest.
        if (AudioEffectPreferences.getInstance().isFloatBallEnabled()) {
            return;
        }
        int detal = ConfigManager.getInstance().getInt(AppConstants.FLOAT_BALL_NOTIFY_INTERVAL_DAYS);
        long lastTime = PreferenceManager2.getInstance().getFloatBallNotifyTime();
        boolean show = false;
        // A negative interval stores the current time and shows only if there was no earlier time.
        // An interval of 0 always shows. A positive interval shows once the stored time has
        // passed.
        if (detal < 0) {
            PreferenceManager2.getInstance().setFloatBallNotifyTime(Calendar.getInstance().getTimeInMillis());
            show = lastTime <= 0;
        } else if (detal == 0) {
            PreferenceManager2.getInstance().setFloatBallNotifyTime(Calendar.getInstance().getTimeInMillis());
            show = true;
        } else if (detal > 0) {
            if (Calendar.getInstance().getTimeInMillis() > lastTime) {
                // 下次提醒时间为 detal 天后的零点
                Calendar calendar = Calendar.getInstance();
                // The next allowed time is midnight at the start of the day this many days ahead.
                // Example: with 3 at 15:00 on day D, the stored time is 00:00 on day D+3.
                calendar.add(Calendar.DATE, detal);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                PreferenceManager2.getInstance().setFloatBallNotifyTime(calendar.getTimeInMillis());
                show = true;
            }
        }

        if (!show) {
            return;
        }

        Context context = KGCommonApplication.getContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(getContext(), MediaActivity.class);
        intent.setAction("com.zaltatro.android.music_identify_open_fragment");
        // FLAG_UPDATE_CURRENT refreshes an existing pending intent; the intent opens this page
        // through MediaActivity.
        PendingIntent operation = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context, "kg_normal")
                .setContentTitle("开启识曲悬浮球，后台识曲更方便").setContentText("打开悬浮球可以及时接收识曲结果")
                .setContentIntent(operation).setWhen(System.currentTimeMillis()).setAutoCancel(true).setSound(null).setVibrate(null).setPriority(Notification.PRIORITY_HIGH)
                .build();
        // The icon is chosen by SDK level, with a different drawable from API 21 on.
        notification.icon = R.drawable.bbs;
        if (SystemUtils.getSdkInt() >= 21) {
            notification.icon = R.drawable.bbt;
        }
        // The fixed notification id makes a newer notification replace the earlier one. Channel or
        // post failures are only logged.
        if (nm != null) {
            try {
                NotificationChannels.ensureChannel(context, notification);
                nm.notify(1005, notification);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Time the current request started, set in onRecognizePrepare and used for elapsed time and
     * statistics.
     */
    private long requestStartTime;

    /**
     * Created in onActivityCreated; delayed runnables and message 1 go through it.
     */
    private MessageHandler handler;



    private void reportSuccessStats(AlbumSongsResult albumSongsResult, long endTime, boolean isSuccess) {
        if (isSuccess) {
            // The song name comes from the first song; a null first entry gives an empty name.
            String songName = (albumSongsResult.getSongs() != null && albumSongsResult.getSongs().get(0) != null) ? albumSongsResult.getSongs().get(0).getSongName() : "";
            // Listen and hum report both the recording and the request duration; other tabs report
            // only the recording duration.
            if (currentTab == 0) {//听歌识曲录音时长
                TaskDispatcher.dispatch(new RecordDurationStat(KGCommonApplication.getContext(), endTime - recordStartTime, songName, DurationKeys.LISTEN_RECORD_DURATION, getRecordType()).setFromSource(fromSource));
                TaskDispatcher.dispatch(new ResultDurationStat(KGCommonApplication.getContext(), endTime - requestStartTime, DurationKeys.LISTEN_REQUEST_DURATION, getRecordType()).setFromSource(fromSource));
            } else if (currentTab == 1) {
                TaskDispatcher.dispatch(new RecordDurationStat(KGCommonApplication.getContext(), endTime - recordStartTime, songName, EasyTraceEvent.HUM_RECORD_DURATION).setExtra(albumSongsResult.isExactMatch() ? "" : ""));
                TaskDispatcher.dispatch(new ResultDurationStat(KGCommonApplication.getContext(), endTime - requestStartTime, EasyTraceEvent.HUM_REQUEST_DURATION).setExtra(!albumSongsResult.isExactMatch() ? "" : ""));
            } else {
                TaskDispatcher.dispatch(new RecordDurationStat(KGCommonApplication.getContext(), endTime - recordStartTime, songName, EasyTraceEvent.LONG_RECORD_DURATION, getRecordType()));
            }
        }
    }
    /**
     * Incremented by each IdentifyModeEvent.
     */
    private int eventCounter = 1;
    private ExecutorService executor;
    /**
     * Recognition state shared with the children: 0 idle, 1 recognizing, 4 success, with 3 sent
     * only to the children on error.
     */
    private int identifyState;
    /**
     * Result code sent to the child with each result; it is 2 at start and on success, 1 for the
     * listed server errors, and 0 after an error, timeout or abort.
     */
    private int resultCode;
    /**
     * Seconds, to tenths, the last successful request took; SaveResultTask stores it with the
     * records.
     */
    private double requestDuration = 0.0;
    /**
     * Copied from the arguments; autoStartIfRequested uses it up.
     */
    private boolean startIdentifyOnLoad;
    private boolean flagOne;
    private boolean flagTwo;

    private void saveRecord(final MusicWrapper musicWrapper) {
        final ArrayList<MusicWrapper> musicWrappers;
        // Runs on executor threads. The lock keeps the duplicate check and the insert together, so
        // two tasks cannot both insert the same keyword.
        synchronized (dbLock) {
            musicWrappers = GoHotConfig.getAllRecords();
            // 一样的记录直接返回掉
            if (musicWrappers != null) {
                // Records are compared by keyword without case, newest first; a match returns
                // before any insert or upload.
                for (int k = musicWrappers.size() - 1; k >= 0; k--) {
                    if (musicWrappers.get(k).getKeyword() != null && musicWrappers.get(k).getKeyword().toLowerCase().equals(musicWrapper.getKeyword().toLowerCase())) {
                        return;
                    }
                }
            }
            // The count is one more than the records of this result type, set just before the
            // insert.
            musicWrapper.setCount(GoHotConfig.getRecordCount
                    (musicWrapper.getResultType()) + 1);
            GoHotConfig.insertRecord(musicWrapper);
            // The upload is considered only for a non-empty keyword on Wi-Fi. Hum records (subtype
            // 1) use their own probability config, and the upload runs only when hitProbability
            // accepts that value.
            if (!TextUtils.isEmpty(musicWrapper.getKeyword()) && "wifi".equals(SystemUtils.getNetworkType(getActivity()))) {// 现在只有WiFi才会提交
                int uploadSongsProbability = ConfigManager.getInstance().getInt(AppConstants.UPLOAD_RECORD_PROBABILITY);
                if (musicWrapper.getSubType() == 1) {
                    uploadSongsProbability = ConfigManager.getInstance().getInt(AppConstants.UPLOAD_HUM_RECORD_PROBABILITY);
                }
                if (DebugLog.enabled) {
                    DebugLog.logDebug("AudioIdentify", "" + uploadSongsProbability);
                }
                if (SystemUtils.hitProbability((float) uploadSongsProbability)) {
                    executor.execute(new UploadTask(musicWrapper,
                            musicHunter.getRecordHash(), musicHunter.getRecordName()));
                }
            }
        }

        // 清理超出数量的旧录音文件
        ArrayList<MusicWrapper> list = GoHotConfig.getRecordsBeyond(50);
        // Records beyond the newest 50 lose their files first; a failed delete is ignored and the
        // database rows are removed anyway.
        if (list != null && list.size() > 0) {
            for (MusicWrapper temp : list) {
                if (temp.getKeyword() != null) {
                    try {
                        File file = new LocalFile(temp.getKeyword());
                        if (file.exists()) {
                            FileUtils2.deleteFile(file);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            GoHotConfig.deleteRecords(list);
        }
    }

    @Override
    public void onSlideCallback(boolean result) {
        super.onSlideCallback(result);
        // Stored for resumePlayback, which resumes music only when the last slide result was true.
        slideOpen = result;
    }

    private MessageDialog noNetworkDialog;
    private TitleDelegate.MenuListener menuListener = new TitleDelegate.MenuListener() {

        @Override
        public void onCreateMenu(Menu menu) {
            // Menu item ids 0 and 2 are matched by onMenuItemClick; the history item comes first.
            menu.add(0, 0, 0, com.zaltatro.common.R.string.audio_identify_history).setIcon(R.drawable.dyd);
            menu.add(0, 2, 0, com.zaltatro.common.R.string.audio_user_directions).setIcon(R.drawable.dwt);
        }

        @Override
        public void onMenuShow(View clickView) {

        }

        @Override
        public void onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                // Id 0 opens history and id 2 opens the user guide; any other id does nothing.
                case 0:
                    openHistory();
                    break;
                case 2:
                    openWebActivity();
                    break;
            }
        }
    };

    private void pausePlayback() {
        // Runs once per fragment: later calls, including those from IdentifyModeEvent, find
        // playbackPaused already true.
        if (!playbackPaused) {
            playbackPaused = true;
            // The FM player records the playing state and channel. The regular player records the
            // track's hash and name, so resumePlayback can check the same track is still loaded.
            if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
                wasPlaying = KGFmPlaybackServiceUtil.isKGFmPlaying();
                fmChannelId = KGFmPlaybackServiceUtil.getKGFmCurrentChannelId();
                if (KGFmPlaybackServiceUtil.isKGFmPlaying()) {
                    KGFmPlaybackServiceUtil.pauseKGFm();
                }
            } else {
                pausedMusic = new KGMusic();
                pausedMusic.setHashValue(PlaybackServiceUtil.getCurrentHashvalue());
                pausedMusic.setDisplayName(PlaybackServiceUtil.getDisplayName());
                wasPlaying = PlaybackServiceUtil.isPlaying();
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause(45);
                }
            }
        }

    }

    private void resumePlayback() {
        // Nothing resumes unless pausePlayback ran first.
        if (playbackPaused) {
            // Regular player: resumes only for the same name and hash, when it was playing, with
            // slideOpen true and no MV played. Any null or change leaves it paused.
            if (fmChannelId == -1) {
                String name = PlaybackServiceUtil.getDisplayName();
                String hash = PlaybackServiceUtil.getHashvalue();
                if (pausedMusic != null && name != null && hash != null
                        && name.equals(pausedMusic.getDisplayName())
                        && hash.equals(pausedMusic.getHashValue())
                        && wasPlaying
                        && slideOpen && !mvPlayed) {
                    PlaybackServiceUtil.play();
                }
            } else {
                // FM: resumes only when FM is still in use on the same channel, with the same
                // playing, slide and MV checks.
                if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
                    if (fmChannelId == KGFmPlaybackServiceUtil.getKGFmCurrentChannelId()) {
                        if (wasPlaying && slideOpen && !mvPlayed) {
                            KGFmPlaybackServiceUtil.playKGFm();
                        }
                    }
                }
            }
        }
    }

    private int mapTabIndex(int index) {
        // Tab and page indexes match, because setupFragments adds the pages in tab order.
        return index;
    }

    /**
     * Whether pausePlayback has run; it is never cleared, so the pause happens once.
     */
    private boolean playbackPaused;
    /**
     * Track identity saved at pause time for the comparison in resumePlayback.
     */
    private KGMusic pausedMusic;
    /**
     * Set when a request trace was sent, so onRecognizeAbort sends one matching failure trace.
     */
    private boolean recognizeTraced;

    public void showGuide(boolean hasPopupWindow) {
        // Only the listen tab gets the guide. A popup request with the listen child also goes
        // through openFloatBall before the guide appears.
        if (currentTab == 0) {
            guideView = new GuideView(getContext());
            guideView.setContainerView(rootContainer);
            guideView.setTargetView(getTitleView());
            if (hasPopupWindow && subFragments[currentTab] instanceof AudioIdentifyTingFragment) {
                openFloatBall("悬浮球打开提示弹窗试试看");
            }
            guideView.show();
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    guideView.dismiss();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back first closes the guide, then the video guide, and is consumed; otherwise it
            // falls through to the default handling.
            case KeyEvent.KEYCODE_BACK:
                if (guideView != null && guideView.isShowing()) {
                    guideView.dismiss();
                    return true;
                } else if (videoGuideView != null && videoGuideView.getVisibility() == View.VISIBLE) {
                    hideVideoGuide();
                    return true;
                }
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onVolumeChanged(double volume) {
    }

    @Override
    public void onProgressUpdate(double volume, boolean valid) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabChanged(int position) {
        try {
            // Page tracking is wrapped so a failure never blocks the tab change.
            DataCollector.getInstance().trackPage(this);
        } catch (Throwable ignored) {
        }
        onTabSelected(position);
    }

    @Override
    public void onTabReselected(int position) {

    }

    @Override
    public void onClick(View view) {
        try {
            // Shared click listener for identifyEntry and the cancel icon; tracking failures are
            // ignored.
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable ignored) {
        }
        dispatchClick(view);
    }

    public void onEventMainThread(FlagEvent flagEvent) {
        // Once set there is no reset here; see eventFlag.
        eventFlag = true;
    }

    @Override
    public String getCurrentHunterId() {
        // Returns an empty id when there is no hunter.
        if (musicHunter != null) {
            return musicHunter.getHunterId();
        }
        return "";
    }

    @Override
    public void onDownloadStart() {
        // Download callbacks may come from another thread, so they post to the handler; before
        // onActivityCreated the handler is null and they are dropped.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateFlipperState();
                    // Shows zero progress straight after the state switch.
                    onDownloadProgress(0);
                }
            });
        }
    }

    @Override
    public void onDownloadProgress(final int progress) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Null checks cover a callback that arrives before initViews ran.
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                    if (progressText != null) {
                        progressText.setText("" + progress + "%");
                    }
                }
            });
        }
    }

    @Override
    public void onDownloadStopped(boolean create) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateFlipperState();
                }
            });
        }
    }

    @Override
    public void onDownloadFailed(int code) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Failure goes through onDownloadStopped, which posts once more before
                    // updating the state.
                    onDownloadStopped(false);
                }
            });
        }
    }

    @Override
    public void onDownloadError() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An error is handled like a failure, returning to whatever state the
                    // downloader reports.
                    onDownloadStopped(false);
                }
            });
        }
    }

    final void showVideoGuideIfNeeded() {
        // The stub is inflated on first use. Once inflated it leaves the hierarchy and its id no
        // longer resolves, so later calls reuse the stored view.
        ViewStub stub = (ViewStub) findViewById(R.id.gmn);
        if (stub != null && videoGuideView == null) {
            videoGuideView = (VideoGuideView) stub.inflate().findViewById(R.id.mcx);
        }
        videoGuideView.setSource(fromSource);
        videoGuideView.show();
        // Hiding the guide restores the normal status bar, and showing it makes the bar
        // transparent.
        videoGuideView.setOnGuideViewHideListener(new VideoGuideView.OnGuideViewHideListener() {
            @Override
            public void onHide() {
                updateSystemStatusBar();
            }
        });
        StatusBarUtils.setStatusBarTransparent(getActivity(), true);
    }

    private void hideVideoGuide() {
        // The status bar is updated even when the guide was not visible.
        if (videoGuideView != null && videoGuideView.getVisibility() == View.VISIBLE) {
            videoGuideView.hide();
        }
        updateSystemStatusBar();
    }

    class SaveResultTask implements Runnable {
        /**
         * Copies the songs given to it. recordStartTime and requestDuration are read from the
         * fragment when run() executes, not when the task is created.
         */
        ArrayList<KGSong> songs = new ArrayList<>();
        String keyword; int type;

        public SaveResultTask(ArrayList<KGSong> songs, String keyword, int type) {
            this.songs.addAll(songs);
            this.keyword = keyword;
            this.type = type;
        }

        @Override
        public void run() {
            ArrayList<MusicWrapper> list = MusicWrapper.fromSongs(songs
                    , recordStartTime, requestDuration);
            // An existing record for the same song is deleted and inserted again, so it is stored
            // once with fresh data.
            synchronized (dbLock) {
                for (MusicWrapper wrapper : list) {
                    if (GoHotConfig.containsRecord(wrapper)) {
                        if (DebugLog.enabled) {
                            DebugLog.logWarn("recordlog", "containsRecorded");
                        }
                        GoHotConfig.deleteRecord(wrapper);
                    }
                    if (DebugLog.enabled) {
                        DebugLog.logWarn("recordlog", "insertSingleRecord");
                    }
                    GoHotConfig.insertRecord(wrapper);//插入
                }
            }
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "tempResultType:" + tempResultType);
            }
            // For a broadcast run whose result type is not 2, the existing record's flag is
            // updated as user-confirmed.
            if (tempId > 0 && tempResultType != 2) {
                executor.execute(new TempRecordTask(true));
            }
            // Without a recording path only the song records are saved; otherwise the recording is
            // stored as a type 2 record through saveRecord.
            if (keyword == null) {
                return;
            }
            saveRecord(MusicWrapper.create(recordStartTime, keyword, 2, type));
        }
    }

    class UploadCallback extends BaseHttpCallback<Object> {

        @Override
        public void setContext(byte[] context) {
            try {
                if (DebugLog.enabled) {
                    DebugLog.log("AudioIdentify", new String(context, "utf-8"));
                }
            } catch (UnsupportedEncodingException e) {
                if (DebugLog.enabled) {
                    DebugLog.log("AudioIdentify", e.toString());
                }
            }
        }

        @Override
        public void getResponseData(Object response) {
            // The parsed response is only logged.
            if (DebugLog.enabled) {
                DebugLog.log("AudioIdentify", response.toString());
            }
        }

    }

    class UploadTask implements Runnable {
        MusicWrapper uploadRecord;
        String uploadHash;
        String uploadName;
        /**
         * Captures the record, hash and name when the upload is chosen, since the hunter's values
         * change with the next recording.
         */
        public UploadTask(MusicWrapper uploadRecord, String uploadHash, String
                uploadName) {
            this.uploadRecord = uploadRecord;
            this.uploadHash = uploadHash;
            this.uploadName = uploadName;
        }
        @Override
        public void run() {
            AudioIdentifyRequest request = new AudioIdentifyRequest(uploadRecord,
                    uploadHash, uploadName);
            // Upload errors are caught and logged, so a failed upload never ends the executor
            // thread.
            try {
                NetworkManager.getInstance().request(request, new UploadCallback());
            } catch (Exception e) {
                if (DebugLog.enabled) {
                    DebugLog.logWarn("AudioIdentify", "用户上传录音失败，失败原因：" + e.getMessage());
                }
            }
        }
    }

    class DeleteFileTask implements Runnable {
        String filePath;
        public DeleteFileTask(String s) {filePath = s;}
        @Override
        public void run() {
            try {
                // A null path is a no-op; a missing file is skipped and delete errors are
                // swallowed.
                if (filePath == null) {
                    return;
                }
                File file = new LocalFile(filePath);
                if (file.exists()) {
                    FileUtils2.deleteFile(file);
                }
            } catch (Exception e) {
                if (DebugLog.enabled) DebugLog.logDebug("identifylog", "");
            }
        }
    }

    class TempRecordTask implements Runnable {
        boolean fromUser = false;
        public TempRecordTask(boolean fromUser) {
            this.fromUser = fromUser;
        }
        @Override
        public void run() {
            // A user-confirmed update counts type 2 records, otherwise type 0, and passes that
            // count plus one with the flag for tempId.
            int count;
            if (fromUser) {
                count = GoHotConfig.getRecordCount(2);
            } else {
                count = GoHotConfig.getRecordCount(0);
            }
            count++;
            GoHotConfig.updateRecordFlag(tempId, fromUser, count);
            // Clears the broadcast link once the record is updated, so later runs are treated as
            // new.
            tempId = -1;
            tempResultType = -1;
        }
    }

    class SaveRecordTask implements Runnable {

        MusicWrapper entry;

        public SaveRecordTask(MusicWrapper entry) {
            this.entry = entry;
        }

        @Override
        public void run() {
            // Defers saveRecord to the executor so the database and file work stays off the main
            // thread.
            saveRecord(entry);
        }
    }

    private static class MessageHandler extends SafeHandler {

        /**
         * A weak reference keeps delayed messages from holding the fragment after it is gone.
         */
        private final WeakReference<NewAudioIdentifyFragment> fragmentRef;

        public MessageHandler(NewAudioIdentifyFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            NewAudioIdentifyFragment f = fragmentRef.get();
            // Messages for a collected or no-longer-alive fragment are dropped.
            if (f != null && f.isAlive()) {
                f.handleMessage2(msg);
            }
        }

    }

}
