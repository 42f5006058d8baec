/*
 * Runs the lyric settings overlay inside the player screen: a lazily inflated panel with a
 * horizontal menu of lyric actions, a 15-step text-size seek bar, six colour swatches, a lyric
 * animation switch and a paged, downloadable font list. One static instance is created from a
 * PlayerFragment with create, and it stays alive until release clears its references.
 * showLyricMenu reaches hidePanel, which makes the panel visible and refreshes every section from
 * stored preferences. dismiss reaches showPanel, which animates the panel out and restores player
 * sliding. Font loading flows through FontListPresenter, which calls back into the FontListView
 * methods here, while downloads report back through FontDownloadListener.
 */
package com.zaltatro.android.app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.func.data.ScrollActionEvent;
import com.zaltatro.android.app.player.domain.menu.BlurMaskMenu;
import com.zaltatro.android.app.player.domain.menu.LyricScaleDemoView;
import com.zaltatro.android.app.player.domain.menu.MenuHolder;
import com.zaltatro.android.app.player.domain.menu.PlayerMenuPanel;
import com.zaltatro.android.app.player.domain.menu.PlayerMenuPanel2;
import com.zaltatro.android.app.player.domain.menu.font.FontActionListener;
import com.zaltatro.android.app.player.domain.menu.font.FontDialog;
import com.zaltatro.android.app.player.domain.menu.font.FontMenuHolder;
import com.zaltatro.android.app.player.domain.menu.font.api.FontDownloadUrlResult;
import com.zaltatro.android.app.player.domain.menu.font.api.FontRequestResult;
import com.zaltatro.android.app.player.domain.menu.font.download.FontDownloadListener;
import com.zaltatro.android.app.player.domain.menu.font.download.FontDownloadTask;
import com.zaltatro.android.app.player.domain.menu.font.util.FontFileUtils;
import com.zaltatro.android.app.player.domain.menu.font.event.FontResultEvent;
import com.zaltatro.android.app.player.domain.menu.font.fontlist.FontListAdapter;
import com.zaltatro.android.app.player.domain.menu.font.fontlist.FontListPresenter;
import com.zaltatro.android.app.player.domain.menu.font.fontlist.FontListView;
import com.zaltatro.android.app.player.domain.menu.font.loadmore.LoadMoreWrapper;
import com.zaltatro.android.app.player.event.callback.PlayerCallbackEvent;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.callback.BackgroundTask;
import com.zaltatro.android.app.player.shortvideo.presenter.PlayerCCTabPresenter;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.MenuItem2;
import com.zaltatro.android.app.player.widget.LyricAnimationTypeView;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.MenuTitleHelper;
import com.zaltatro.android.common.widget.KGCircularImageView;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.useraccount.VIPInfoFragment;
import com.zaltatro.common.R;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundDrawableBuilder;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.common.widget.blur.BlurringView;
import com.zaltatro.framework.database.FontDao;
import com.zaltatro.framework.database.LyricDao;
import com.zaltatro.framework.font.FontEntity;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.entity.LyricInfo;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.LyricTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.PageTraceTask;
import com.zaltatro.framework.operation.track.TrackOperation;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 歌词设置主面板浮层
 */
public class LyricMenuPanel
    implements View.OnClickListener, FontDownloadListener,
                LoadMoreWrapper.OnLoadMoreListener, FontListView, FontActionListener {

    /**
     * Owning fragment; it is used for toasts, dialogs, navigation and lyric actions, and release
     * sets it to null.
     */
    private PlayerFragment playerFragment;
    private Activity activity;
    /**
     * Process-wide singleton slot, written by create and cleared by release; volatile so other
     * threads see the latest assignment.
     */
    private static volatile LyricMenuPanel instance = null;

    private RecyclerView fontRecyclerView;
    private View menuRootView;
    private TextView colorHintText;
    private ViewGroup colorHintContainer;
    private KGSeekBar lyricSizeSeekBar;
    private View decreaseButton;
    private View increaseButton;
    private ViewStub menuViewStub;
    private KGSlideMenuSkinLayout lyricSwitch;
    private BlurringView blurBackground;
    /**
     * Time in milliseconds of the last click that handleClick accepted; later clicks within 500 ms
     * of it are ignored.
     */
    private long lastClickTime;

    private View menuContainer;
    private View backButton;
    /**
     * Six swatch images and their six click containers. Index i here maps to
     * PlayerSettings.gradientColors[i] in both updateColorSelection and handleClick.
     */
    private ImageView[] colorSwatchViews = new ImageView[6];
    private View[] colorSwatchContainers = new View[6];
    /**
     * Presenter that fetches font pages and downloads; setPresenter attaches it during initViews,
     * so it exists before any network call.
     */
    private FontListPresenter fontPresenter;
    /**
     * Four mutually exclusive font-area states (content, error, loading, empty); showLoading,
     * showLoadError, showEmpty and onFontsLoaded each make exactly one visible.
     */
    private View fontContentView, fontErrorView, fontLoadingView, fontEmptyView;
    private RecyclerView menuRecyclerView;
    private View menuPanelView;
    private LyricAnimationTypeView lyricAnimationTypeView;
    /**
     * Enter and exit animations, loaded lazily and shared by several open and close methods.
     * Whichever method loads one first fixes its listener, because later methods only create it
     * when it is still null.
     */
    private Animation showAnimation;
    private Animation hideAnimation;

    private TrackOperation statsUploader = new TrackOperation();

    private MenuItemAdapter menuAdapter;
    private View previewContainer;
    private View previewContent;
    private LyricScaleDemoView lyricScaleDemoView;
    /**
     * True when the menu was opened from the "more" path; showLyricMenu stores it, and the make
     * and correct actions pass a different source string to the fragment based on it.
     */
    private boolean inMoreMenu;
    /**
     * Rebuilt on every successful first-page load, so it is null until onFontsLoaded has run at
     * least once.
     */
    private FontListAdapter fontAdapter;
    /**
     * Bound to the looper of the thread that constructs the panel; onDownloadTasksChanged uses it
     * to apply download updates on that thread.
     */
    private Handler mainHandler = new Handler();


    /**
     * Stores the fragment, its ViewStub and its activity, then inflates and wires every view at
     * once, so the fragment must already be attached to an activity.
     */
    private LyricMenuPanel(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
        this.menuViewStub = playerFragment.getSixthViewStub();
        this.activity = playerFragment.getActivity();

        initViews();
    }


    public static LyricMenuPanel getInstance() {
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * Returns the existing instance if there is one, so the fragment passed on a second call is
     * ignored until release has run.
     */
    public static LyricMenuPanel create(PlayerFragment playerFragment) {
        if (instance == null) {
            instance = new LyricMenuPanel(playerFragment);
        }
        return instance;
    }

    /**
     * Drops the fragment and activity references and clears the slot, so the next create builds a
     * fresh panel. The inflated views are left in place.
     */
    public static void release() {
        if (instance == null) {
            return;
        }
        instance.playerFragment = null;
        instance.activity = null;
        instance = null;
    }

    /**
     * Order matters here: the presenter is attached first, then the stub is inflated, because
     * every findView call returns null until menuRootView is set. Inflating a ViewStub removes it
     * from its parent, so this path can inflate a given stub only once.
     */
    private void initViews() {
        setPresenter(new FontListPresenter());
        menuRootView = menuViewStub.inflate();
        menuRecyclerView = (RecyclerView) findView(com.zaltatro.android.remix.R.id.cqi);
        blurBackground = (BlurringView) findView(com.zaltatro.android.remix.R.id.cqg);

        menuPanelView = findView(com.zaltatro.android.remix.R.id.cp2);
        menuContainer = findView(com.zaltatro.android.remix.R.id.cqj);
        backButton = findView(com.zaltatro.android.remix.R.id.cqm);
        fontContentView = findView(com.zaltatro.android.remix.R.id.ffm);
        fontErrorView = findView(com.zaltatro.android.remix.R.id.ffj);
        fontLoadingView = findView(com.zaltatro.android.remix.R.id.ffh);
        fontEmptyView = findView(com.zaltatro.android.remix.R.id.ffl);
        previewContainer = findView(com.zaltatro.android.remix.R.id.lh9);
        previewContent = findView(com.zaltatro.android.remix.R.id.lh_);
        lyricScaleDemoView = findView(com.zaltatro.android.remix.R.id.li7);
        initRetryButton();

        fontRecyclerView = (RecyclerView) findView(com.zaltatro.android.remix.R.id.kon);

        fontRecyclerView.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false));


        backButton.setOnClickListener(this);

        menuAdapter = new MenuItemAdapter();
        // A one-span grid with horizontal orientation lays the menu items out in a single
        // scrolling row.
        menuRecyclerView.setLayoutManager(new GridLayoutManager(activity, 1, LinearLayoutManager.HORIZONTAL, false));
        menuRecyclerView.setAdapter(menuAdapter);
        // Moves the preview strip in proportion to the menu scroll. For example, a scroll range of
        // 400 px and an offset of 100 px give progress 0.25; with a container 300 px wider than
        // its content, the container scrolls to x = -75.
        menuRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                super.onScrolled(recyclerView, i, i2);
                int range = recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollExtent();
                int offset = recyclerView.computeHorizontalScrollOffset();
                // When all items fit, range is 0 and 0/0f is NaN. The int cast below turns NaN
                // into 0, so the preview stays at 0.
                float progress = offset / (float)range;
                int contentRange = previewContainer.getWidth() - previewContent.getWidth();
                previewContainer.scrollTo(-(int)(contentRange * progress), 0);
            }
        });

        initSeekBar();

        initColorViews();

        initLyricSwitch();

    }

    /**
     * Syncs the animation switch and the animation-type picker with the stored preferences and
     * wires both to persist changes and broadcast them to the player.
     */
    private void initLyricSwitch() {
        lyricSwitch = (KGSlideMenuSkinLayout) findView(com.zaltatro.android.remix.R.id.gb9);
        lyricAnimationTypeView = findView(com.zaltatro.android.remix.R.id.li8);
        lyricSwitch.setSpecialPagePaletteEnable(true);
        lyricSwitch.setUseAlphaBg(false);
        lyricSwitch.setChecked(AudioEffectPreferences.getInstance().isLyricAnimationEnable());
        lyricSwitch.updateSkin();

        lyricSwitch.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // Click tracking is best effort; any Throwable from
                                               // the collector is swallowed so the toggle still
                                               // works.
                                               try {
                                                   DataCollector.getInstance().trackClick(v);
                                               } catch (Throwable e) {

                                               }
                                               // The new state is read from the switch before
                                               // setChecked. The report code is 15 when turning on
                                               // and 16 when turning off.
                                               boolean newState = !lyricSwitch.isChecked();
                                               PlayerCCTabPresenter.reportLyricsClick(newState ? 15 : 16);

                                               if (newState) {
                                                   lyricAnimationTypeView.setVisibility(View.VISIBLE);
                                                   lyricAnimationTypeView.setLyricType(AudioEffectPreferences.getInstance().getLyricAnimationType());
                                               } else {
                                                   lyricAnimationTypeView.setVisibility(View.GONE);
                                               }
                                               lyricSwitch.setChecked(newState);
                                               lyricSwitch.updateSkin();


                                               // The preference is saved before event 89 is posted,
                                               // so a listener that reads AudioEffectPreferences on
                                               // that event already sees the new value.
                                               AudioEffectPreferences.getInstance().setLyricAnimationEnable(newState);
                                               PlayerEventBus.post(new PlayerEvent(89, Boolean.valueOf(newState)));

                                           }
                                       }
        );
        // Initial visibility mirrors the stored flag: the type picker only shows while lyric
        // animation is enabled.
        lyricAnimationTypeView.setVisibility(AudioEffectPreferences.getInstance().isLyricAnimationEnable() ? View.VISIBLE : View.GONE);
        lyricAnimationTypeView.setLyricType(AudioEffectPreferences.getInstance().getLyricAnimationType());

        lyricAnimationTypeView.setTypeSelectListener(new LyricAnimationTypeView.TypeSelectListener() {
            @Override
            public void onTypeSelected(String newType) {
                AudioEffectPreferences.getInstance().setLyricAnimationType(newType);
                PlayerEventBus.post(new PlayerEvent(96, newType));
            }
        });

    }

    /**
     * Looks up the six swatches and their containers. Clicks go to this class's onClick, which
     * dispatches on the container id in handleClick.
     */
    private void initColorViews() {
        colorHintText = (TextView) findView(com.zaltatro.android.remix.R.id.lht);
        colorHintContainer = (ViewGroup) findView(com.zaltatro.android.remix.R.id.lhu);
        colorSwatchViews[0] = (ImageView) findView(com.zaltatro.android.remix.R.id.c_0);
        colorSwatchViews[1] = (ImageView) findView(com.zaltatro.android.remix.R.id.c_1);
        colorSwatchViews[2] = (ImageView) findView(com.zaltatro.android.remix.R.id.c_2);
        colorSwatchViews[3] = (ImageView) findView(com.zaltatro.android.remix.R.id.c_3);
        colorSwatchViews[4] = (ImageView) findView(com.zaltatro.android.remix.R.id.c_4);
        colorSwatchViews[5] = (ImageView) findView(com.zaltatro.android.remix.R.id.c_5);

        colorSwatchContainers[0] = findView(com.zaltatro.android.remix.R.id.lhv);
        colorSwatchContainers[1] = findView(com.zaltatro.android.remix.R.id.lhw);
        colorSwatchContainers[2] = findView(com.zaltatro.android.remix.R.id.lhx);
        colorSwatchContainers[3] = findView(com.zaltatro.android.remix.R.id.lhy);
        colorSwatchContainers[4] = findView(com.zaltatro.android.remix.R.id.lhz);
        colorSwatchContainers[5] = findView(com.zaltatro.android.remix.R.id.li0);
        for (View v : colorSwatchContainers) {
            v.setOnClickListener(this);
        }

        updateColorSelection();
    }

    /**
     * Progress runs from 0 to 14, which is 15 sizes. Secondary progress is set to the maximum so
     * the secondary track is always full. The plus and minus buttons step through handleClick.
     */
    private void initSeekBar() {
        final int MAX = 14;

        lyricSizeSeekBar = (KGSeekBar) findView(com.zaltatro.android.remix.R.id.cqf);
        decreaseButton = findView(com.zaltatro.android.remix.R.id.cqd);
        increaseButton = findView(com.zaltatro.android.remix.R.id.cqe);

        lyricSizeSeekBar.setMax(MAX);
        lyricSizeSeekBar.setSecondaryProgress(MAX);

        lyricSizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        increaseButton.setOnClickListener(this);
        decreaseButton.setOnClickListener(this);
    }

    /**
     * The retry button inside the error view reloads the first font page through the same network
     * checks as requestFontList.
     */
    private void initRetryButton() {
        TextView retryButton = (TextView) fontErrorView.findViewById(com.zaltatro.android.remix.R.id.ffk);
        retryButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               try {
                                                   DataCollector.getInstance().trackClick(view);
                                               } catch (Throwable e) {

                                               }
                                               requestFontList();
                                           }
                                       }
        );
    }

    /**
     * Gates a first-page font load in this order: no network shows a toast, offline mode shows the
     * offline dialog, and a mobile connection that needs confirmation loads only after the user
     * confirms in the dialog. Otherwise it loads at once.
     */
    private void requestFontList() {
        if (!DisplayUtils.isNetworkAvailable(activity)) {
            playerFragment.showToast(com.zaltatro.android.remix.R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(activity);
            return;
        }
        if (DisplayUtils.needMobileNetworkConfirm(activity)) {
            DisplayUtils.showMobileNetworkDialog(activity,
                    "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable e) {

                            }
                            fontPresenter.loadFirstPage();
                        }
                    }
            );
        } else {
            fontPresenter.loadFirstPage();
        }
    }


    /**
     * Shared listener for drags and programmatic changes. setProgress from updateLyricSizeProgress
     * or the +/- buttons also ends up in onProgressChanged.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Reports and traces once per finished drag, not for every step.
            PlayerCCTabPresenter.reportLyricsClick(6);
            BackgroundServiceUtil
                    .trace(new EasyTraceTask(activity, EasyTraceEvent.LYRIC_MENU_SIZE_ADJUST).setSource(""));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Posts two event 54 messages per change: first one carrying Integer.MIN_VALUE, then
            // one carrying the new progress and 0. fromUser is ignored, so programmatic updates
            // are broadcast too.
            PlayerEventBus.post(new PlayerEvent(54, Integer.valueOf(Integer.MIN_VALUE)));
            PlayerEventBus.post(new PlayerEvent(54, progress, 0));
        }
    };

    /**
     * Appends the item and tags it with its index. For example, the third item added gets tag 2.
     * Because the tag is size-1 after adding, it is never -1, the value bindItemView treats as a
     * hidden slot. Null items or lists are skipped.
     */
    private void addMenuItem(List<MenuItem2> menuItems, MenuItem2 menuItem) {
        if (menuItem == null || menuItems == null) {
            return;
        }
        menuItems.add(menuItem);
        menuItem.setTag(menuItems.size() - 1);
    }

    /**
     * Builds the menu in a fixed order: search, desktop, report error, make, speed, share,
     * correct, translate. With an empty play queue, search, report error and translate are left
     * out, giving 5 items instead of 8. Other entries stay present but may be disabled instead of
     * removed.
     */
    public List<MenuItem2> buildMenuItems() {
        if (menuViewStub == null) {
            initViews();
        }
        // A queue size of zero or less counts as empty.
        boolean isEmpty = PlaybackServiceUtil.getQueueSize() <= 0;
        List<MenuItem2> menuItems = new ArrayList<MenuItem2>();
        if (!isEmpty) {
            addMenuItem(menuItems,
                    new MenuItem2(R.string.player_menu_lyric_search,
                            com.zaltatro.android.remix.R.drawable.alo,
                            itemClickListener)
            );
        }


        MenuItem2 lyDesk = new MenuItem2(R.string.pop_menu_lyr_desk,
                com.zaltatro.android.remix.R.drawable.all,
                itemClickListener);
        lyDesk.setEnabled(true);
        addMenuItem(menuItems, lyDesk);

        if (!isEmpty) {
            addMenuItem(menuItems,
                    new MenuItem2(R.string.player_menu_lyric_report_error,
                            com.zaltatro.android.remix.R.drawable.alm,
                            com.zaltatro.android.remix.R.color.a63, itemClickListener)
            );
        }

        MenuItem2 make = new MenuItem2(R.string.pop_menu_lyr_make,
                com.zaltatro.android.remix.R.drawable.aln,
                itemClickListener);
        make.setEnabled(true);
        addMenuItem(menuItems,make);

        // Speed and share are only enabled when the fragment can show lyrics. Otherwise both are
        // added disabled so the row layout stays the same.
        if (playerFragment.canShowLyric()) {

            MenuItem2 speed = new MenuItem2(R.string.pop_menu_lyr_speed,
                    com.zaltatro.android.remix.R.drawable.alr,
                    itemClickListener);
            speed.setEnabled(true);

            MenuItem2 share;
            LyricData lyric = LyricManager.getInstance().getLyricData();
            // Share is disabled when the loaded lyric has at most one line. A missing lyric or a
            // null line array falls through to enabled.
            if (lyric != null && lyric.getLines() != null && lyric.getLines().length <= 1) {
                share = new MenuItem2(R.string.pop_menu_lyr_share,
                        com.zaltatro.android.remix.R.drawable.alp,
                        itemClickListener);
                share.setEnabled(false);
            } else {
                share = new MenuItem2(R.string.pop_menu_lyr_share,
                        com.zaltatro.android.remix.R.drawable.alp,
                        itemClickListener);
                share.setEnabled(true);
            }
            addMenuItem(menuItems, speed);
            addMenuItem(menuItems, share);

        } else {

            MenuItem2 speed = new MenuItem2(R.string.pop_menu_lyr_speed,
                    com.zaltatro.android.remix.R.drawable.alr,
                    itemClickListener);
            speed.setEnabled(false);
            addMenuItem(menuItems, speed);

            MenuItem2 share = new MenuItem2(R.string.pop_menu_lyr_share,
                    com.zaltatro.android.remix.R.drawable.alp,
                    itemClickListener);
            share.setEnabled(false);
            addMenuItem(menuItems, share);
        }


        // Correction is enabled only when a lyric is loaded and its type is 1. The lyric is read
        // again here so this check holds whether or not the branch above ran.
        LyricData lyric = LyricManager.getInstance().getLyricData();
        MenuItem2 correct = new MenuItem2(R.string.pop_menu_lyr_correct,
                com.zaltatro.android.remix.R.drawable.alk,
                itemClickListener);
        if (lyric != null && lyric.getLyricType() == 1) {
            correct.setEnabled(true);
        } else {
            correct.setEnabled(false);
        }

        addMenuItem(menuItems, correct);


        if (!isEmpty) {
            if (playerFragment.canShowLyric()) {
                LyricTextType currentType = playerFragment.getLyricLanguage();
                List<LyricTextType> languageList = playerFragment.getLyricLanguageList();

                // When translation is the current language, the item normally offers to close it.
                // With PlayerSettings.blurLevel equal to 2, it shows the "show translate" entry
                // instead.
                if (currentType == LyricTextType.Translation) {

                if(PlayerSettings.blurLevel==2){
                    MenuItem2 translate = new MenuItem2(R.string.player_menu_lyric_show_translate,
                            com.zaltatro.android.remix.R.drawable.alq,
                            itemClickListener);
                    translate.setEnabled(true);
                    addMenuItem(menuItems, translate);
                }else {
                    MenuItem2 translate = new MenuItem2(R.string.player_menu_lyric_close_translate,
                            com.zaltatro.android.remix.R.drawable.alj,
                            itemClickListener);
                    translate.setEnabled(true);
                    addMenuItem(menuItems, translate);
                }

                } else {
                    // Otherwise the item is enabled only if the language list contains
                    // Translation. The list is iterated without a null check, so
                    // getLyricLanguageList must return a list here.
                    boolean hasTranslate = false;
                    for (LyricTextType l : languageList) {
                        if (l == LyricTextType.Translation) {
                            hasTranslate = true;
                        }
                    }
                    if (hasTranslate) {
                        MenuItem2 translate = new MenuItem2(R.string.player_menu_lyric_show_translate,
                                com.zaltatro.android.remix.R.drawable.alq,
                                itemClickListener);
                        translate.setEnabled(true);
                        addMenuItem(menuItems, translate);
                    } else {
                        MenuItem2 translate = new MenuItem2(R.string.player_menu_lyric_show_translate,
                                com.zaltatro.android.remix.R.drawable.alq,
                                itemClickListener);
                        translate.setEnabled(false);
                        addMenuItem(menuItems, translate);
                    }
                }

            } else {
                MenuItem2 translate = new MenuItem2(R.string.player_menu_lyric_show_translate,
                        com.zaltatro.android.remix.R.drawable.alq,
                        itemClickListener);
                translate.setEnabled(false);
                addMenuItem(menuItems, translate);
            }

        }

        return menuItems;

    }

    /**
     * Dispatches on the item id, which is the string resource the item was built with. Most
     * actions first call dismiss; those that open another screen post it 200 ms later, the same
     * duration as the exit animation, via the menu container view.
     */
    private MenuItem2.ItemClickListener itemClickListener = new MenuItem2.ItemClickListener() {
        @Override
        public void onItemClick(View v, MenuItem2 item) {
            int id = item.getItemId();



            if (id == R.string.player_menu_lyric_search) {
                PlayerCCTabPresenter.reportLyricsClick(7);
                DebugLog.debug("dev_user", "");
                LyricTraceTask lyricTrace =
                        new LyricTraceTask(KGApplication.getContext(), EasyTraceEvent.LYRIC_MENU_SEARCH);
                lyricTrace.setSource("");
                lyricTrace.setLyricState(
                        String.valueOf(PlaybackServiceUtil.getLyricState()));
                BackgroundServiceUtil.trace(lyricTrace);

                dismiss();

                getMenuContainer().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        playerFragment.openLyricSearch();
                    }
                }, 200);

            } else if (id == R.string.pop_menu_lyr_font_style) {
                // Marks the style red dot as seen before closing, then opens the menu holder only
                // if this panel still exists after dismiss.
                SettingPreferences.getInstance().setPlayerMenuLyricStyleRedDot(true);
                dismiss();
                DebugLog.debug("dev_user", "");
                BackgroundServiceUtil.trace(new EasyTraceTask(playerFragment.getContext(), EasyTraceEvent.LYRIC_MENU_FONT_STYLE));

                if (LyricMenuPanel.hasInstance()) {
                    openLyricMenuPanel();
                }
             } else if (id == R.string.pop_menu_lyr_speed) {

                PlayerCCTabPresenter.reportLyricsClick(10);
                dismiss();
                DebugLog.debug("dev_user", "");
                // The trace records the current song's display name and hash.
                BackgroundServiceUtil.trace(new EasyTraceTask(playerFragment.getContext(), EasyTraceEvent.LYRIC_MENU_SPEED).setSn(PlaybackServiceUtil.getDisplayName()).setSh(PlaybackServiceUtil.getHashvalue()));

                if (LyricMenuPanel.hasInstance()) {
                    openLyricSpeedPanel();
                }

            } else if (id == R.string.player_menu_lyric_report_error) {
                PlayerCCTabPresenter.reportLyricsClick(8);
                DebugLog.debug("dev_user", "");
                // The error statistics are gathered on a background thread (see reportErrorStats),
                // while the dialog opens after the delay on the main thread.
                reportErrorStats();

                dismiss();
                getMenuContainer().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        playerFragment.showLyricErrorDialog();
                    }
                }, 200);

            } else if (id == R.string.pop_menu_lyr_share) {

                PlayerCCTabPresenter.reportLyricsClick(11);
                dismiss();
                getMenuContainer().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        playerFragment.onLyricShown();

                    }
                }, 200);
                BackgroundServiceUtil.trace(new EasyTraceTask(playerFragment.getContext(), EasyTraceEvent.LYRIC_MENU_SHARE).setSn(PlaybackServiceUtil.getDisplayName()).setSh(PlaybackServiceUtil.getHashvalue()));

            } else if (id == R.string.pop_menu_lyr_make) {
                PlayerCCTabPresenter.reportLyricsClick(12);
                dismiss();
                // The source string handed to makeLyric depends on whether the menu came from the
                // "more" path.
                if (inMoreMenu) {
                    playerFragment.makeLyric("更多按钮/歌词设置/歌词制作");
                } else {
                    playerFragment.makeLyric("歌词按钮/歌词制作");
                }
            } else if (id == R.string.pop_menu_lyr_correct) {
                PlayerCCTabPresenter.reportLyricsClick(13);
                dismiss();

                if (inMoreMenu) {
                    playerFragment.fixLyric("点击更多/歌词设置");
                } else {
                    playerFragment.fixLyric("");
                }

            } else if (id == R.string.player_menu_lyric_show_translate) {

                PlayerCCTabPresenter.reportLyricsClick(9);
                dismiss();

                // A toast confirms the switch before the fragment changes the shown lyric
                // language.
                ToastUtils.show(activity,"已显示歌词翻译");

                playerFragment.showTranslatedLyric();


                if (inMoreMenu) {
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.LYRIC_TRANSLATE).setFo("").setSvar1(""));
                } else {
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.LYRIC_TRANSLATE).setFo("").setSvar1(""));
                }


            } else if (id == R.string.player_menu_lyric_close_translate) {

                PlayerCCTabPresenter.reportLyricsClick(9);
                dismiss();



                playerFragment.showOriginalLyric();
                if (inMoreMenu) {
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.LYRIC_TRANSLATE).setFo("").setSvar1(""));
                } else {
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.LYRIC_TRANSLATE).setFo("").setSvar1(""));
                }


            } else if (id == R.string.pop_menu_lyr_desk) {
                // Dismisses this panel, then shows the desktop lyric panel if this instance is
                // still registered, and reports the action.
                dismiss();
                if (LyricMenuPanel.hasInstance()) {
                    openDesktopLyric();
                }
                StatisticsReporter.report(new EasyTraceTask(activity, EasyTraceKeys.LYRIC_DESKTOP));



            }
        }
    };

    public View getMenuContainer() {
        return menuContainer;
    }

    /**
     * 菜单面板是否在显示中
     */
    public boolean isPanelShown() {
        // Visibility of the panel view decides "shown", so it is true from the start of hidePanel
        // until showPanel hides it.
        return PlayerUtils.isViewVisible(menuPanelView);
    }

    /**
     * Refreshed in updateColorHint each time the panel opens; handleClick reads it for the colour
     * statistics.
     */
    private boolean isHighTextContrast;

    // Reads the hidden high-contrast-text flag of the accessibility manager by reflection
    private boolean isHighTextContrastEnabled(Context context) {
        AccessibilityManager mAccessibilityManager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (mAccessibilityManager != null) {
            try {
                Class clazz = mAccessibilityManager.getClass();
                Method method = clazz.getDeclaredMethod("isHighTextContrastEnabled");
                if (method != null) {
                    method.setAccessible(true);
                    Object resultObj = method.invoke(mAccessibilityManager);
                    if (resultObj instanceof Boolean) {
                        return (boolean) resultObj;
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        return false;
    }


    /**
     * Ignores clicks that come within 500 ms of the last accepted one. For example, accepted at
     * t=1000, ignored at 1300, accepted at 1600. Only accepted clicks move lastClickTime.
     */
    public void handleClick(View view) {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        int id = view.getId();
        // Each swatch container applies gradientColors at its own index, reports its one-based
        // position as svar1, then re-marks the selection. svar2 is "1" under high text contrast
        // and empty otherwise, because the mixed ternary is turned to text by String.valueOf.
        if (id == com.zaltatro.android.remix.R.id.lhv) {
            PlayerCCTabPresenter.reportLyricsClick(14);
            playerFragment.onLyricColorChanged(PlayerSettings.gradientColors[0]);
            StatisticsReporter.report(new EasyTraceTask(activity,
                    EasyTraceKeys.LYRIC_COLOR)
                    .setSvar1(String.valueOf(1))
                    .setSvar2(String.valueOf(isHighTextContrast ? 1 : "")));
            updateColorSelection();
        } else if (id == com.zaltatro.android.remix.R.id.lhw) {
            PlayerCCTabPresenter.reportLyricsClick(14);
            playerFragment.onLyricColorChanged(PlayerSettings.gradientColors[1]);
            StatisticsReporter.report(new EasyTraceTask(activity,
                    EasyTraceKeys.LYRIC_COLOR)
                    .setSvar1(String.valueOf(2))
                    .setSvar2(String.valueOf(isHighTextContrast ? 1 : "")));
            updateColorSelection();
        } else if (id == com.zaltatro.android.remix.R.id.lhx) {
            PlayerCCTabPresenter.reportLyricsClick(14);
            playerFragment.onLyricColorChanged(PlayerSettings.gradientColors[2]);
            StatisticsReporter.report(new EasyTraceTask(activity,
                    EasyTraceKeys.LYRIC_COLOR)
                    .setSvar1(String.valueOf(3))
                    .setSvar2(String.valueOf(isHighTextContrast ? 1 : "")));
            updateColorSelection();
        } else if (id == com.zaltatro.android.remix.R.id.lhy) {
            PlayerCCTabPresenter.reportLyricsClick(14);
            playerFragment.onLyricColorChanged(PlayerSettings.gradientColors[3]);
            StatisticsReporter.report(new EasyTraceTask(activity,
                    EasyTraceKeys.LYRIC_COLOR)
                    .setSvar1(String.valueOf(4))
                    .setSvar2(String.valueOf(isHighTextContrast ? 1 : "")));
            updateColorSelection();
        } else if (id == com.zaltatro.android.remix.R.id.lhz) {
            PlayerCCTabPresenter.reportLyricsClick(14);
            playerFragment.onLyricColorChanged(PlayerSettings.gradientColors[4]);
            StatisticsReporter.report(new EasyTraceTask(activity,
                    EasyTraceKeys.LYRIC_COLOR)
                    .setSvar1(String.valueOf(5))
                    .setSvar2(String.valueOf(isHighTextContrast ? 1 : "")));
            updateColorSelection();
        } else if (id == com.zaltatro.android.remix.R.id.li0) {
            PlayerCCTabPresenter.reportLyricsClick(14);
            playerFragment.onLyricColorChanged(PlayerSettings.gradientColors[5]);
            StatisticsReporter.report(new EasyTraceTask(activity,
                    EasyTraceKeys.LYRIC_COLOR)
                    .setSvar1(String.valueOf(6))
                    .setSvar2(String.valueOf(isHighTextContrast ? 1 : "")));
            updateColorSelection();
        } else if (id == com.zaltatro.android.remix.R.id.cqd) {
            PlayerCCTabPresenter.reportLyricsClick(6);
            decreaseProgress();
        } else if (id == com.zaltatro.android.remix.R.id.cqe) {
            PlayerCCTabPresenter.reportLyricsClick(6);
            increaseProgress();
        } else if (id == com.zaltatro.android.remix.R.id.cqm) {
            if (hasInstance() && LyricMenuPanel.getInstance().isPanelShown()) {
                LyricMenuPanel.getInstance().dismiss();
            }
        }
    }

    /**
     * Builds the error-report trace on the io scheduler, since the lyric lookup hits the database,
     * then uploads it on the main thread. The lyric id is "-1" when no stored lyric matches.
     */
    private void reportErrorStats() {

        Observable.create(new Observable.OnSubscribe<LyricTraceTask>() {

            @Override
            public void call(Subscriber<? super LyricTraceTask> subscriber) {
                LyricInfo lyricInfo = LyricDao.queryByHash(AvatarIpcFacade.getAvatarName());

                LyricTraceTask lyricTrace =
                        new LyricTraceTask(KGApplication.getContext(), EasyTraceEvent.LYRIC_MENU_REPORT_ERROR);
                lyricTrace.setLyricState(
                        String.valueOf(PlaybackServiceUtil.getLyricState()));
                lyricTrace.setSh(PlaybackServiceUtil.getHashvalue());
                lyricTrace.setSn(PlaybackServiceUtil.getDisplayName());
                lyricTrace.setKid(
                        lyricInfo == null ? "-1" : String.valueOf(lyricInfo.getLyricId()));
                lyricTrace.setSt(
                        String.valueOf(PlaybackServiceUtil.getDuration()));

                subscriber.onNext(lyricTrace);
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LyricTraceTask>() {

                    @Override
                    public void call(LyricTraceTask trace) {
                        statsUploader.upload(trace);
                    }
                });
    }

    /**
     * Closes the panel. It stops ignoring the root view, re-enables fragment sliding, sets the
     * panel GONE while the exit animation plays, and resumes play-state updates. It also stops
     * listening to font downloads, which onFontsLoaded registered.
     */
    public void showPanel(Animation anim) {

        playerFragment.unregisterIgnoredView(menuRootView);
        playerFragment.getDelegate().setSlideEnabled(playerFragment, true);


        menuPanelView.setVisibility(View.GONE);
        menuPanelView.startAnimation(anim);

        playerFragment.updatePlayState(true);

        // The demo stop is posted, so it runs after the current frame instead of during the
        // animation start.
        menuPanelView.post(new Runnable() {
            @Override
            public void run() {
                if (lyricScaleDemoView != null) {
                    lyricScaleDemoView.stopDemo();
                }
            }
        });

        FontFileUtils.getInstance().removeDownloadListener(this);

    }

    /**
     * Opens the panel, but does nothing when the fragment's lyric display is off. It blocks
     * fragment sliding and blurs the fragment's display view behind the panel. Then it rebuilds
     * the menu, requests the overlay colour and syncs size, colour and hint state with the stored
     * preferences.
     */
    public void hidePanel(Animation anim) {
        if(!playerFragment.isLyricEnabled)
        {
            return;
        }

        playerFragment.registerIgnoredView(menuRootView);
        playerFragment.getDelegate().setSlideEnabled(playerFragment, false);
        blurBackground.setBlurredView(playerFragment.getDisplayView());
        menuPanelView.setVisibility(View.VISIBLE);
        menuPanelView.startAnimation(anim);

        refreshMenuItems();
        registerOverlayListener();

        // Setting the stored progress fires onProgressChanged, so opening the panel also re-posts
        // the current size events.
        updateLyricSizeProgress();

        updateColorSelection();
        updateColorHint();

        // The scale demo starts 500 ms after opening, after the 200 ms enter animation has
        // finished.
        menuPanelView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lyricScaleDemoView != null) {
                    lyricScaleDemoView.startDemo();
                }
            }
        }, 500);


        playerFragment.updatePlayState(false);

        // Loads fonts only when the network needs no confirmation; otherwise it shows the error
        // view with its retry button instead of a dialog.
        showFontStateByNetwork();

    }


    /**
     * Shows the check image on the swatch whose palette colour equals the stored front colour and
     * clears the rest. If no palette entry matches, no swatch is marked.
     */
    public void updateColorSelection() {

        int currentColor = AudioEffectPreferences.getInstance().getLyticFrontColor();
        for (int i = 0; i < colorSwatchViews.length; i++) {
            if (currentColor == PlayerSettings.gradientColors[i]) {
                colorSwatchViews[i].setImageResource(com.zaltatro.android.remix.R.drawable.b0z);
            } else {
                colorSwatchViews[i].setImageDrawable(null);
            }
        }
    }

    /**
     * Reads the stored size progress, passing 2 to getLyricTextSizeProgress, and moves the seek
     * bar to it. This path also triggers the seek bar listener.
     */
    public void updateLyricSizeProgress() {
        int progress = AudioEffectPreferences.getInstance().getLyricTextSizeProgress(2);
        lyricSizeSeekBar.setProgress(progress);
    }

    /**
     * Rebuilds the list from current player state every time, so enabled flags reflect the song
     * playing when the panel opens.
     */
    public void refreshMenuItems() {
        List<MenuItem2> menuItems = buildMenuItems();
        menuAdapter.setItems(menuItems);
    }


    /**
     * Records the entry path and opens the panel with the enter animation. If the singleton was
     * released, a new one is created, but the rest of this method still acts on this object.
     */
    public void showLyricMenu(boolean showPanel) {
        this.inMoreMenu = showPanel;
        if (!hasInstance()) {
            create(playerFragment);
        }

        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(activity,
                    com.zaltatro.android.remix.R.anim.eu);
            showAnimation.setDuration(200);
            showAnimation.setAnimationListener(
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            DebugLog.debug("", "onAnimationStart");

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            DebugLog.debug("", "onAnimationEnd");


                        }
                    });
        }
        // hidePanel is the method that makes the panel visible; see its comment.
        hidePanel(showAnimation);
    }

    /**
     * Closes the panel with the exit animation. The animation is only loaded when the panel is
     * shown and none is cached, so a first call while hidden passes whatever hideAnimation
     * currently holds.
     */
    public void dismiss() {
        if (!hasInstance()) {
            create(playerFragment);
        }
        if (isPanelShown() && hideAnimation == null) {
            hideAnimation = AnimationUtils
                    .loadAnimation(activity, com.zaltatro.android.remix.R.anim.ev);
            hideAnimation.setDuration(200);
            hideAnimation.setAnimationListener(
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });
        }
        showPanel(hideAnimation);
    }

    /**
     * Creates the MenuHolder if needed and shows it with the shared enter animation, then posts
     * scroll action 4. The animation loaded here has no listener, which also affects later callers
     * that find it already set.
     */
    void openLyricMenuPanel() {
        if (!MenuHolder.hasInstance()) {
            MenuHolder.create(playerFragment);
        }

        if (showAnimation == null){
            showAnimation = AnimationUtils
                    .loadAnimation(activity, com.zaltatro.android.remix.R.anim.eu);
            showAnimation.setDuration(200);
        }

        MenuHolder.getInstance().show(showAnimation);



        EventBus.getDefault().post(new ScrollActionEvent(4));
    }


    /**
     * Hides and resets the existing MenuHolder and posts scroll action 3. MenuHolder must already
     * have an instance, because getInstance is used directly.
     */
    public void openLyricPanel() {
        if (hideAnimation == null) {
            hideAnimation = AnimationUtils
                    .loadAnimation(activity, com.zaltatro.android.remix.R.anim.ev);
            hideAnimation.setDuration(200);
        }

        MenuHolder.getInstance().hide(hideAnimation);

        MenuHolder.getInstance().reset();

        EventBus.getDefault().post(new ScrollActionEvent(3));
    }

    /**
     * Opens the lyric speed panel, creating PlayerMenuPanel2 first if needed, and posts scroll
     * action 4.
     */
    void openLyricSpeedPanel() {
        if (!PlayerMenuPanel2.hasInstance()) {
            PlayerMenuPanel2.getOrCreate(playerFragment);
        }

        if (showAnimation == null){
            showAnimation = AnimationUtils
                    .loadAnimation(activity, com.zaltatro.android.remix.R.anim.eu);
            showAnimation.setDuration(200);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                   @Override
                                                   public void onAnimationStart(Animation animation) {

                                                   }

                                                   @Override
                                                   public void onAnimationEnd(Animation animation) {

                                                   }

                                                   @Override
                                                   public void onAnimationRepeat(Animation animation) {

                                                   }
                                               }
            );
        }

        PlayerMenuPanel2.getInstance().show(showAnimation);



        EventBus.getDefault().post(new ScrollActionEvent(4));
    }

    /**
     * Closes PlayerMenuPanel2, reports the lyric time-adjust page, then posts scroll action 3.
     * PlayerMenuPanel2 must already exist.
     */
    public void openLyricFontPanel() {
        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(activity,
                    com.zaltatro.android.remix.R.anim.ev);
            hideAnimation.setDuration(200);
            hideAnimation.setAnimationListener(
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {


                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }
                    });
        }

        PlayerMenuPanel2.getInstance().hide(hideAnimation);

        reportLyricTimeAdjust();

        EventBus.getDefault().post(new ScrollActionEvent(3));

    }


    /**
     * Hides the BlurMaskMenu with the shared exit animation. No scroll action is posted here.
     */
    public void openLyricSettingsPanel() {
        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(activity,
                    com.zaltatro.android.remix.R.anim.ev);
            hideAnimation.setDuration(200);
            hideAnimation.setAnimationListener(
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {


                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }
                    });
        }

        BlurMaskMenu.getInstance().hide(hideAnimation);

    }

    /**
     * Reports the current song, its duration in whole seconds and a position in seconds. Duration
     * rounds to the nearest second: 183400 ms gives 183.4 + 0.5 = 183.9, cast to 183. 183600 ms
     * gives 184.1, cast to 184.
     */
    public void reportLyricTimeAdjust() {

        PageTraceTask lyricTimeAdjustTask = new PageTraceTask(EasyTraceEvent.LYRIC_TIME_ADJUST);
        lyricTimeAdjustTask.setFt("歌词调整时间");
        KGSong curKgSong = PlaybackServiceUtil.getCurKGSong();
        if (curKgSong != null) {
            lyricTimeAdjustTask.setSh(curKgSong.getHashValue());
            lyricTimeAdjustTask.setSn(curKgSong.getDisplayName());
        }

        float duration = (float) PlaybackServiceUtil.getDuration();
        duration = duration / 1000 + 0.5f;
        lyricTimeAdjustTask.setSt(
                DateUtils2.formatDuration(activity, (long) duration));
        // The sum of the two values is converted to seconds with a fraction. For example, 60000 +
        // 500 gives 60.5.
        float curTime = (AvatarIpcFacade.getAvatarTime() + AvatarIpcFacade.getAvatarLength()) / 1000f;
        lyricTimeAdjustTask.setPageType(String.valueOf(curTime));
        lyricTimeAdjustTask.setKid(CommonStats.getInstance().getValue(67, String.valueOf(0)));

        BackgroundServiceUtil.trace(lyricTimeAdjustTask);
    }

    /**
     * Returns null before the stub is inflated. The unchecked cast means a wrong target type fails
     * with ClassCastException at the caller's assignment, not here.
     */
    private <T extends View> T findView(int id) {
        if (menuRootView != null) {
            return (T) menuRootView.findViewById(id);
        }
        return null;
    }

    /**
     * Asks the player through callback event 81 for a colour. The first callback parameter must be
     * an Integer and is applied as the blur overlay.
     */
    private void registerOverlayListener() {
        PlayerEventBus.post(new PlayerCallbackEvent(
                (short) 81,
                new BackgroundTask<Void>() {
                    @Override
                    public void onResult(Object... param) {
                        int overlayColor = (Integer) param[0];
                        setOverlayColor(overlayColor);
                    }
                }));
    }

    /**
     * Invalidates now and again after 500 ms, so the blur redraws with the new colour once the
     * view has laid out.
     */
    public void setOverlayColor(int color) {
        blurBackground.setOverlayColor(color);
        blurBackground.postDelayed(new Runnable() {
            public void run() {
                blurBackground.invalidate();
            }
        }, 500);
        blurBackground.invalidate();
    }

    /**
     * Hides the PlayerMenuPanel with the exit animation and posts scroll action 3. The panel must
     * already exist.
     */
    public void openLyricCorrect() {
        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(activity,
                    com.zaltatro.android.remix.R.anim.ev);
            hideAnimation.setDuration(200);
            hideAnimation.setAnimationListener(
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {


                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }
                    });
        }

        PlayerMenuPanel.getInstance().hide(hideAnimation);

        EventBus.getDefault().post(new ScrollActionEvent(3));

    }

    /**
     * Creates PlayerMenuPanel if needed, shows it with the enter animation and posts scroll action
     * 4.
     */
    public void openDesktopLyric() {
        if (!PlayerMenuPanel.hasInstance()) {
            PlayerMenuPanel.create(playerFragment);
        }

        if (showAnimation == null){
            showAnimation = AnimationUtils
                    .loadAnimation(activity, com.zaltatro.android.remix.R.anim.eu);
            showAnimation.setDuration(200);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                   @Override
                                                   public void onAnimationStart(Animation animation) {

                                                   }

                                                   @Override
                                                   public void onAnimationEnd(Animation animation) {

                                                   }

                                                   @Override
                                                   public void onAnimationRepeat(Animation animation) {

                                                   }
                                               }
            );
        }

        PlayerMenuPanel.getInstance().show(showAnimation);

        EventBus.getDefault().post(new ScrollActionEvent(4));

    }

    /**
     * The same three network checks as requestFontList, but each failure only switches to the
     * error view. This way, opening the panel never pops a dialog.
     */
    private void showFontStateByNetwork() {
        if (!DisplayUtils.isNetworkAvailable(activity)) {
            showLoadError();
            return;
        }
        if (!EnvManager.isOnline()) {
            showLoadError();
            return;
        }
        if (DisplayUtils.needMobileNetworkConfirm(activity)) {
            showLoadError();
            return;
        }
        fontPresenter.loadFirstPage();
    }

    /**
     * Attaching the view here lets the presenter call back into this panel's FontListView methods.
     */
    @Override
    public void setPresenter(FontListPresenter presenter) {
        this.fontPresenter = presenter;
        this.fontPresenter.attachView(this);
    }

    /**
     * Shows the content state, starts listening for download progress and builds a new adapter for
     * the first page. showPanel removes the listener again.
     */
    @Override
    public void onFontsLoaded(List<FontRequestResult.DataBean.FontsBean> fonts) {
        fontContentView.setVisibility(View.VISIBLE);
        fontErrorView.setVisibility(View.GONE);
        fontLoadingView.setVisibility(View.GONE);
        fontEmptyView.setVisibility(View.GONE);


        FontFileUtils.getInstance().addDownloadListener(this);


        fontAdapter = new FontListAdapter(activity, fonts);

        fontAdapter.setListener(this);
        fontRecyclerView.setAdapter(fontAdapter);

        // The adapter's default entry leads to the full font menu through onFontDownloadRequested.
        fontAdapter.setDefaultClickListener(new FontListAdapter.OnDefaultClickListener() {
            @Override
            public void onDefaultClick() {
                onFontDownloadRequested();
            }
        });

    }

    /**
     * Reports and closes this panel, then opens the FontMenuHolder, creating it if needed. With a
     * mobile connection, it opens only after confirmation. When offline, it opens from the option
     * or cancel callbacks of the offline dialog but not from OK.
     */
    private void onFontDownloadRequested() {
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FONT_MORE)
                .setSvar1(""));
        dismiss();
        if (DisplayUtils.needMobileNetworkConfirm(activity)) {
            DisplayUtils.showMobileNetworkDialog(playerFragment.getActivity(),
                    "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable e) {

                            }
                            if (!FontMenuHolder.hasInstance()) {
                                FontMenuHolder.create(playerFragment);
                            }
                            FontMenuHolder.getInstance().show();
                        }
                    }
            );
        } else {
            if (!EnvManager.isOnline()) {
                DisplayUtils
                        .showOfflineDialog(playerFragment.getActivity(),
                                new CommonDialog.DialogClickListener() {
                                    @Override
                                    public void onOptionClick(int option) {
                                        if (!FontMenuHolder.hasInstance()) {
                                            FontMenuHolder.create(playerFragment);
                                        }
                                        FontMenuHolder.getInstance().show();
                                    }

                                    @Override
                                    public void onCancelClick() {
                                        if (!FontMenuHolder.hasInstance()) {
                                            FontMenuHolder.create(playerFragment);
                                        }
                                        FontMenuHolder.getInstance().show();
                                    }

                                    @Override
                                    public void onOKClick() {

                                    }
                                }
                        );
            } else {
                if (!FontMenuHolder.hasInstance()) {
                    FontMenuHolder.create(playerFragment);
                }
                FontMenuHolder.getInstance().show();
            }

        }
    }

    /**
     * Appends the next page to the adapter created by onFontsLoaded, which must have run first.
     */
    @Override
    public void onMoreFontsLoaded(List<FontRequestResult.DataBean.FontsBean> fonts) {

        fontAdapter.appendFonts(fonts);
        fontAdapter.notifyDataSetChanged();

    }

    /**
     * No more pages: the adapter is only redrawn so its load-more footer can update.
     */
    @Override
    public void showNoMore() {

        fontAdapter.notifyDataSetChanged();

    }

    @Override
    public void onLoadMoreError() {
        fontAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDownloadProgress() {
        playerFragment.showProgressDialog();
    }

    @Override
    public void hideDownloadProgress() {

        playerFragment.dismissProgressDialog();
    }


    /**
     * If the font file already exists, its metadata is saved, it is marked as the selected font
     * and event 2 with its file path is posted. Otherwise it is marked selected and a download
     * task from source "1" is queued, whose progress returns through onDownloadTasksChanged.
     */
    @Override
    public void onDownloadUrlReady(FontRequestResult.DataBean.FontsBean font, FontDownloadUrlResult result) {

        if (FontFileUtils.isDownloaded(font.getId())) {
            FontEntity fontData = new FontEntity();
            fontData.setId(font.getId());
            fontData.setName(font.getName());
            fontData.setPayment(font.getPayment());
            fontData.setCategory(font.getCategory());
            fontData.setCategory2(font.getCategory2());
            fontData.setSize(font.getSize());
            fontData.setImg(font.getImg());
            fontData.setBid(font.getBid());
            FontDao.save(fontData);

            String rawXml = FontFileUtils.getFontPath(FontFileUtils.getFontName(font.getId()));

            UserPrefs.setKey144Value(font.getId());
            EventBus.getDefault().post(new FontResultEvent(2, rawXml));

            fontAdapter.refreshPlayingInfo();

        } else {
            UserPrefs.setKey144Value(font.getId());

            FontDownloadTask task = new FontDownloadTask();
            task.setFont(font);
            task.setDownloadUrlResult(result);

            task.setFrom("1");
            FontFileUtils.getInstance().startDownload(task);
        }
    }

    /**
     * Shows the given text as a toast.
     */
    @Override
    public void resetDownloadState(String from) {


        ToastUtils.show(activity,from);


    }

    /**
     * For a purchase, a confirmation dialog of type 2 leads to the VIP page and reports the
     * confirmation. Otherwise the VIP page opens at once. Both pass the font's bid.
     */
    @Override
    public void onPaymentRequired(final FontRequestResult.DataBean.FontsBean font, boolean isPurchase) {
        if (isPurchase) {
            FontDialog fontDialog =
                    new FontDialog(
                            playerFragment.getActivity(), font, 2, true);
            fontDialog.setOnConfirmListener(new FontDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    VipJumpUtils.create()
                            .setIntent(new Intent(activity, VIPInfoFragment.class))
                            .setFromType(0)
                            .setBid(font.getBid())
                            .jump(activity);

                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FONT_CONFIRM)
                            .setSvar1("")
                            .setSvar2(font.getName())
                            .setAbsSvar3(String.valueOf(1)));
                }
            });
            fontDialog.show();
        } else {

            VipJumpUtils.create()
                    .setIntent(new Intent(activity, VIPInfoFragment.class))
                    .setFromType(0)
                    .setBid(font.getBid())
                    .jump(activity);
        }
    }

    @Override
    public void showLoading() {
        fontLoadingView.setVisibility(View.VISIBLE);
        fontEmptyView.setVisibility(View.GONE);
        fontErrorView.setVisibility(View.GONE);
        fontContentView.setVisibility(View.GONE);
    }

    @Override
    public void showLoadError() {
        fontErrorView.setVisibility(View.VISIBLE);
        fontEmptyView.setVisibility(View.GONE);
        fontLoadingView.setVisibility(View.GONE);
        fontContentView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        fontEmptyView.setVisibility(View.VISIBLE);
        fontErrorView.setVisibility(View.GONE);
        fontLoadingView.setVisibility(View.GONE);
        fontContentView.setVisibility(View.GONE);
    }


    /**
     * Selects the built-in font: it saves the default entity, stores -1 as the selected id, posts
     * event 1 and refreshes the adapter's current-font marker.
     */
    @Override
    public void onDefaultFontClick() {

        FontDao.save(FontEntity.createDefault());
        UserPrefs.setKey144Value(-1);

        EventBus.getDefault().post(
                new FontResultEvent(1,
                        ""));

        fontAdapter.refreshPlayingInfo();

        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FONT_SELECT)
                .setSvar1("")
                .setSvar2("")
                .setAbsSvar3(String.valueOf(1)));

    }

    /**
     * Paid fonts (payment 1) require a logged-in user first. A font already on disk goes straight
     * to downloadFont with both flags true. Others go through a confirmation dialog, type 2 for
     * paid and 1 for free, and then download with both flags false.
     */
    @Override
    public void onFontClick(final FontRequestResult.DataBean.FontsBean font) {
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FONT_SELECT)
                .setSvar1("")
                .setSvar2(font.getName())
                .setAbsSvar3(String.valueOf(1)));

        PlayerCCTabPresenter.reportLyricsClick(5);
        if (font.getPayment() == 1 && !UserPrefs.hasValidUser()) {
            KGSystemUtil.startLoginFragment(playerFragment.getActivity(), false, "");
            return;
        }
        if (FontFileUtils.isDownloaded(font.getId())) {
            downloadFont(font, true, true);
        } else {
            int fontType =  font.getPayment() == 1 ? 2 : 1;
            FontDialog fontDialog =
                    new FontDialog(
                            playerFragment.getActivity(), font, fontType,
                            false);
            fontDialog.setOnConfirmListener(new FontDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    downloadFont(font, false, false);
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FONT_CONFIRM)
                            .setSvar1("")
                            .setSvar2(font.getName())
                            .setAbsSvar3(String.valueOf(1)));
                }
            });
            fontDialog.show();
        }
    }

    /**
     * Applies the same network, offline and mobile-confirmation gates as requestFontList before
     * handing the font and flags to the presenter.
     */
    private void downloadFont(
            final FontRequestResult.DataBean.FontsBean font, final boolean fontChange, final boolean downloadFont) {
        if (!DisplayUtils.isNetworkAvailable(playerFragment.getActivity())) {
            playerFragment.showToast(com.zaltatro.android.remix.R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(playerFragment.getActivity());
            return;
        }
        if (DisplayUtils.needMobileNetworkConfirm(playerFragment.getActivity())) {
            DisplayUtils.showMobileNetworkDialog(playerFragment.getActivity(),
                    "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable e) {

                            }
                            fontPresenter.downloadFont(font, fontChange, downloadFont);
                        }
                    }
            );
        } else {
            fontPresenter.downloadFont(font, fontChange, downloadFont);
        }
    }

    /**
     * The callback is ignored; the presenter's answer arrives through onMoreFontsLoaded,
     * showNoMore or onLoadMoreError.
     */
    @Override
    public void onLoadMore(LoadMoreWrapper.LoadMoreCallback callback) {
        fontPresenter.loadNextPage();
    }

    /**
     * May be called off the main thread, so the map is applied on the handler's thread. The null
     * check covers updates that arrive before the first page has loaded.
     */
    @Override
    public void onDownloadTasksChanged(final HashMap<Long, FontDownloadTask> taskHashMap) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fontAdapter != null) {
                    fontAdapter.setDownloadTasks(taskHashMap);
                }
            }
        });
    }


    /**
     * 调节歌词字体大小（增加）
     */
    private void increaseProgress() {
        int prePos = lyricSizeSeekBar.getProgress();
        prePos = prePos + 1;
        // Clamps to 0..14, the seek bar's range. For example, 14 + 1 = 15 becomes 14.
        if (prePos < 0) {
            prePos = 0;
        } else if (prePos > 14) {
            prePos = 14;
        }
        lyricSizeSeekBar.setProgress(prePos);
    }

    /**
     * 调节歌词字体大小（减少）
     */
    private void decreaseProgress() {
        int prePos = lyricSizeSeekBar.getProgress();
        prePos = prePos - 1;
        // Clamps to 0..14. For example, 0 - 1 = -1 becomes 0.
        if (prePos < 0) {
            prePos = 0;
        } else if (prePos > 14) {
            prePos = 14;
        }
        lyricSizeSeekBar.setProgress(prePos);
    }

    /**
     * Refreshes the high-contrast flag and swaps the swatch row for an explanatory text when the
     * system forces high-contrast text, since colour choices then have no visible effect.
     */
    private void updateColorHint() {
        isHighTextContrast = isHighTextContrastEnabled(activity);

        if (isHighTextContrast) {
            colorHintContainer.setVisibility(View.GONE);
            colorHintText.setVisibility(View.VISIBLE);
            // LinkMovementMethod is required for the ClickableSpan below to receive taps.
            colorHintText.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder("（无法改变颜色，");
            SpannableString spanString = new SpannableString("");

            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    try {
                        DataCollector.getInstance().trackClick(widget);
                    } catch (Throwable e) {

                    }
                    // The span opens the help page in the web fragment, without the title menu and
                    // playing bar. It does nothing once release has cleared the fragment.
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", "https://h5.app.example/apps/help-and-feedback/build/question.html?id=429&plat=0&version=9188&type=0&fromType=%E9%BB%98%E8%AE%A4");
                    bundle.putBoolean(
                            "felxo_fragment_has_title_menu", false);
                    bundle.putBoolean(
                            "felxo_fragment_has_playing_bar", false);
                    if (playerFragment != null) {
                        playerFragment.startFragment(KGFelxoWebFragment.class, bundle);
                    }
                }
            };
            spanString.setSpan(clickableSpan, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.append(spanString);
            spanBuilder.append("");

            colorHintText.setText(spanBuilder);

        } else {
            colorHintText.setVisibility(View.GONE);
            colorHintContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tracks the click, ignoring any Throwable from the collector, then applies the debounce and
     * dispatch in handleClick.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {

        }
        handleClick(v);
    }

    /**
     * Adapter for the horizontal menu row; it keeps its own copy of the item list and binds icon,
     * title, badge and enabled state.
     */
    class MenuItemAdapter
            extends RecyclerView.Adapter {
        private List<MenuItem2> items = new ArrayList<MenuItem2>();


        class MenuItemViewHolder extends RecyclerView.ViewHolder {


            public TextView titleView;
            public TextView subtitleView;
            public KGCircularImageView iconView;
            public TextView badgeView;
            public TextView extraView;


            public MenuItemViewHolder(View itemView) {
                super(itemView);

                titleView = (TextView) itemView.findViewById(com.tencent.talvarix.R.id.text);
                subtitleView = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.li6);
                iconView = (KGCircularImageView) itemView
                        .findViewById(com.tencent.talvarix.R.id.image);

                badgeView = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.li4);
                extraView = (TextView) itemView
                        .findViewById(com.zaltatro.android.remix.R.id.li5);

                iconView.setIsTrans(true);
            }
        }


        public MenuItemViewHolder createItemView(ViewGroup parent, int viewType) {
            // Inflates with a null parent, so the row's own layout params from the XML root are
            // not applied.
            return new MenuItemViewHolder(LayoutInflater.from(activity).inflate(com.zaltatro.android.remix.R.layout.c70, null));
        }

        /**
         * Binds one menu cell. Slots tagged -1 are hidden and unclickable. Every other cell is
         * reset first because RecyclerView reuses holders, and stale icons, backgrounds or
         * listeners would otherwise carry over.
         */
        public void bindItemView(final MenuItemViewHolder holder, int position) {

            MenuItem2 item = items.get(position);


            if(item.getTag() == -1){
                holder.itemView.setVisibility(View.INVISIBLE);
                holder.itemView.setClickable(false);
                holder.itemView.setOnClickListener(null);
                return;
            }

            holder.itemView.setClickable(true);
            holder.itemView.setVisibility(View.VISIBLE);

            holder.iconView.setIsTrans(true);
            holder.iconView.setImageDrawable(null);
            holder.iconView.setBackground(null);
            try {


                // Icon source priority: an image URL in the subtitle, then an in-memory bitmap,
                // then a drawable resource taken from getPosition. Glide loads are sized to
                // 150x150 and use the same resource as placeholder. Selected items cross-fade over
                // 1000 ms.
                if (!TextUtils.isEmpty(item.getSubtitle())) {

                    if (DebugLog.isDebug) {
                        DebugLog.debug("", activity.getResources().getString(item.getItemId()) + "--- imgUrl:" + item.getSubtitle() + "--animation:" + item.isSelected());
                    }

                    if(item.isSelected()){
                        com.bumptech.glide.Glide.with(activity)
                                .load(item.getSubtitle())
                                .override(150, 150)
                                .placeholder(item.getPosition())
                        .crossFade(1000).into(holder.iconView);
                    }else{
                        com.bumptech.glide.Glide.with(activity)
                                .load(item.getSubtitle())
                                .override(150, 150)
                                .placeholder(item.getPosition()).into(holder.iconView);
                    }


                } else if (item.getIcon() != null) {
                    // The bitmap is turned into JPEG bytes at quality 100 so Glide can load it
                    // like any other image source.
                    Bitmap bitmap = item.getIcon();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] itemAlb = baos.toByteArray();

                    if(item.isSelected()){
                        com.bumptech.glide.Glide.with(activity)
                                .load(itemAlb)
                                .override(150, 150)
                                .placeholder(item.getPosition())
                                .crossFade(1000).into(holder.iconView);
                    }else{

                        com.bumptech.glide.Glide.with(activity)
                                .load(itemAlb)
                                .override(150, 150)
                                .placeholder(item.getPosition()).into(holder.iconView);
                    }

                } else {

                    // The resource is applied as a background, and the item is marked selected, so
                    // later binds of the same item cross-fade if it ever gets an image source.
                    holder.iconView.setBackgroundResource(item.getPosition());
                    item.setSelected(true);
                }




            } catch (OutOfMemoryError e) {
                //use to do nothing
            }

            // Non-zero flags are treated as a colour resource for the title.
            if (holder.titleView != null && item.getFlags() != 0) {
                holder.titleView
                        .setTextColor(activity.getResources().getColor(item.getFlags()));
            }

            int itemId = item.getItemId();
            holder.badgeView.setVisibility(View.GONE);
            // 自定义title
            if (itemId == -1) {
                if (!TextUtils.isEmpty(item.getLabel())) {
                    holder.titleView.setText(item.getLabel());
                    bindBadge(holder.badgeView, item);

                } else {
                    holder.titleView.setVisibility(View.GONE);
                }
            } else {
                holder.titleView.setText(itemId);
            }


            // Disabled items fade the title to 30 % alpha, set the icon's selected state and lose
            // their click listener. Enabled items use the MenuItem2 itself as the listener, which
            // calls itemClickListener.
            if (item.isEnabled()) {
                holder.itemView.setOnClickListener(item);
                holder.titleView.setAlpha(1f);

            } else {
                holder.titleView.setAlpha(0.3f);
                holder.iconView.setSelected(true);
                holder.itemView.setOnClickListener(null);
            }

            // The content description is set after the title text so accessibility services read
            // the final label.
            holder.itemView.setContentDescription(holder.titleView.getText());
        }


        /**
         * Shows a badge only for the item whose label equals the hot text. The number comes from
         * the item's intent extra, and an empty result becomes "".
         */
        private void bindBadge(TextView badgeView, MenuItem2 item) {
            if (item.getLabel() != null && item.getLabel()
                    .equals(MenuTitleHelper.getInstance().getHotText()) && badgeView != null) {
                Intent intent = item.getIntent();
                String num = intent.getStringExtra("key_gohot_number");
                if (TextUtils.isEmpty(num)) {
                    num = "";
                }

                badgeView.setText(num);
                BackgroundDrawableBuilder.create().setSolidColor(Color.parseColor("")).setCornerRadii(20.0F, 20.0F, 0.0F, 20.0F).applyTo(badgeView);
                badgeView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((MenuItemViewHolder)holder,position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Copies the new items into the adapter's own list, so later changes to the caller's list
         * do not affect it, then redraws all rows.
         */
        public void setItems(List<MenuItem2> items) {

            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

}
