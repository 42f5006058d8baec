/*
 * Drives the running-mode home screen. It shows either a two-page swipe (outdoor and treadmill) or
 * a single runner panel, chosen in onViewCreated from a stored preference and MapMarkerHelper
 * before initViews builds the views. Every clickable view routes through onClick to handleClick,
 * which switches on view id to open history, map, music or web pages, or to start a run by posting
 * EventBus events and revealing PlayerFragment. Total distance is fetched in the background,
 * cached in RunModePreference and shown as text. The unread feedback count is fetched on each
 * resume and cancelled on pause, and it toggles a dot plus the static hasFeedback flag.
 */
package com.zaltatro.android.netmusic.radio;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.event.PlayStateEvent;
import com.zaltatro.android.app.player.event.RunPositionEvent;
import com.zaltatro.android.app.player.runmode.RunControlEvent;
import com.zaltatro.android.app.player.runmode.RunModeSwitchEvent;
import com.zaltatro.android.app.player.runmode.common.RunModeStarter;
import com.zaltatro.android.app.player.runmode.history.RunHistoryActivity;
import com.zaltatro.android.app.player.runmode.map.MapViewActivity;
import com.zaltatro.android.app.player.runmode.runresult.event.RunResultEvent;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.history.RunHistoryProtocol;
import com.zaltatro.android.netmusic.radio.util.ChannelProvider;
import com.zaltatro.android.netmusic.radio.util.RunModePermissionHelper;
import com.zaltatro.android.netmusic.radio.util.WebPageLauncher;
import com.zaltatro.android.netmusic.radio.protocol.RunHistoryOveriew;
import com.zaltatro.android.netmusic.radio.protocol.RunningFeedbackProtocol;
import com.zaltatro.android.netmusic.radio.runner.MapMarkerHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.base.maincontainer.PlayerBarEvent;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.common.widget.loading.LoadingApmHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.Formatter;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Observer;
import rx.schedulers.Schedulers;

@FragmentId(value = 153108582)
public class RunningMainFragment
  extends DelegateFragment
  implements View.OnClickListener, SwipeViewPage.PageScrollListener
{
  /**
   * Static, so it outlives this fragment; a new instance shows the feedback dot from the last
   * fetch before its own fetch in onFragmentResume completes.
   */
  public static boolean hasFeedback = false;
  /**
   * Set to this in onActivityCreated; the outdoor start path passes it to RunModeStarter.
   */
  DelegateFragment containerFragment;
  private TextView distanceText;
  /**
   * Read from the "from" argument; only applySearchSource consults it.
   */
  private String fromSource;
  private TextView historyText;
  private View redDotView;
  /**
   * True only when the runner panel replaces the tabs; fixed in onViewCreated and read by
   * initViews, handleClick and onDestroy.
   */
  private boolean runnerMode;
  private View runnerContainer;
  /**
   * From the "set_last" argument; when true, starting either kind of run first calls
   * ChannelProvider.refreshChannelAsync(1).
   */
  private boolean setLast;
  private View stepMusicView;
  private RelativeLayout titleBar;
  private SwipeTabView tabView;
  private View tabContainer;
  /**
   * Order matches the adapter's pages (index 0 outdoor layout, index 1 the other layout); its
   * length of 2 bounds canSlideRight.
   */
  private int[] tabTitles = { com.zaltatro.common.R.string.kg_running_tab_outside, com.zaltatro.common.R.string.kg_running_tab_inside };
  private SwipeViewPage viewPager;
  /**
   * Feedback fetch started in onFragmentResume and cancelled in onFragmentPause.
   */
  private Subscription feedbackSubscription;
  /**
   * Overview fetch; replaced on each loadOverview and cancelled in onDestroy.
   */
  private Subscription overviewSubscription;
  private RelativeLayout helpLayout;
  private View shareEntry;
  private View playerEntry;
  private View historyEntry;
  private View routeEntry;
  private View feedbackDot;
  private View helpEntry;
  
  /**
   * Called right after a run start is requested. It changes the stored play id and type only when
   * the source equals the literal and the stored type is still 0, so a type already set elsewhere
   * is kept.
   */
  public void applySearchSource()
  {
    if ((!TextUtils.isEmpty(this.fromSource)) && (TextUtils.equals(this.fromSource, "搜索")) && (AudioEffectPreferences.getInstance().getRunModePlayType() == 0))
    {
      AudioEffectPreferences.getInstance().setRunModePlayId(-1001);
      AudioEffectPreferences.getInstance().setRunModePlayType(1);
    }
  }
  
  /**
   * Runs once from onViewCreated, after runnerMode is known, because its last step picks which
   * container to build.
   */
  private void initViews()
  {
    this.titleBar = ((RelativeLayout)findViewById(com.megvii.meglive_sdk.R.id.title_bar));
    DisplayUtils.setStatusBarPadding(this.titleBar, getContext(), DisplayUtils.dp2px(2.0F));
    this.distanceText = ((TextView)findViewById(R.id.j49));
    this.historyText = ((TextView)findViewById(R.id.j4_));
    this.distanceText.setOnClickListener(this);
    this.historyText.setOnClickListener(this);
    this.runnerContainer = findViewById(R.id.j3b);
    this.tabContainer = findViewById(R.id.j4a);
    this.feedbackDot = findViewById(R.id.uy);
    findViewById(R.id.z3).setOnClickListener(this);
    // Restores the dot from the static flag so it is correct before the resume fetch returns.
    if (hasFeedback) {
      this.feedbackDot.setVisibility(View.VISIBLE);
    } else {
      this.feedbackDot.setVisibility(View.GONE);
    }
    this.helpLayout = ((RelativeLayout)findViewById(R.id.j47));
    // The help entry is shown and clickable only for a non-empty config value other than "0"; for
    // example "1" shows it, while "0" or an empty value hides it.
    String str = ConfigManager.getInstance().getString(AppConstants.RUN_HELP_FEEDBACK_SWITCH);
    if (!TextUtils.isEmpty(str))
    {
      if (Integer.parseInt(str) == 0) {
        this.helpLayout.setVisibility(View.GONE);
      } else {
        this.helpLayout.setOnClickListener(this);
        this.helpLayout.setVisibility(View.VISIBLE);
      }
    }
    else {
      this.helpLayout.setVisibility(View.GONE);
    }
    if (this.runnerMode) {
      showRunnerViews();
    } else {
      showTabViews();
    }
  }
  
  /**
   * Called from onActivityCreated and again on every RunResultEvent. When the device is connected
   * but EnvManager reports not online, it shows the network error and skips the fetch.
   */
  private void loadOverview()
  {
    if ((DisplayUtils.isNetworkConnected(getContext())) && (!EnvManager.isOnline()))
    {
      DisplayUtils.showNetworkError(getContext());
      return;
    }
    // Cancels any earlier fetch so only the latest response can update the text.
    RxUtils.unsubscribe(this.overviewSubscription);
    // The request runs on the io scheduler and is delivered on the main thread, because the
    // handler touches a TextView.
    this.overviewSubscription = new RunHistoryProtocol().fetchOverview().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer()
    {
      public void onCompleted() {}
      
      public void onNext(Object paramAnonymousObject)
      {
        handleOverview((RunHistoryOveriew)paramAnonymousObject);
      }
      
      public void handleOverview(RunHistoryOveriew paramAnonymousRunHistoryOveriew)
      {
        // Only status 1 with non-null data and a positive distance changes anything; any other
        // response leaves the text showing the cached value.
        if ((RunningMainFragment.this.distanceText != null) && (paramAnonymousRunHistoryOveriew.getStatus() == 1) && (paramAnonymousRunHistoryOveriew.getData() != null) && (paramAnonymousRunHistoryOveriew.getData().getAll_distance() > 0))
        {
          // Divides by 1000 and formats with two decimals; for example 5230 becomes "5.23".
          RunningMainFragment.this.distanceText.setText(new Formatter().format("%.2f", new Object[] { Float.valueOf(paramAnonymousRunHistoryOveriew.getData().getAll_distance() / 1000.0F) }).toString());
          int i = paramAnonymousRunHistoryOveriew.getData().getAll_distance();
          // Caches the raw value so onViewCreated can show it at once the next time this screen
          // opens.
          RunModePreference.getInstance().setRunDistance(i);
        }
      }
      
      public void onError(Throwable paramAnonymousThrowable)
      {
        // Errors are only printed; the displayed distance is left unchanged.
        paramAnonymousThrowable.printStackTrace();
      }
    });
  }
  
  /**
   * Builds the tab views lazily when the screen started in runner mode and they were never
   * created; otherwise it only swaps the container visibility. The stored runner selection is
   * cleared so the next creation also opens the tabs.
   */
  private void restoreTabs()
  {
    if ((this.tabView == null) || (this.viewPager == null)) {
      showTabViews();
    } else {
      this.runnerContainer.setVisibility(View.GONE);
      this.tabContainer.setVisibility(View.VISIBLE);
    }
    AudioEffectPreferences.getInstance().setRunnerModeSelected(false);
  }
  
  private void showGpsDialog()
  {
    // Shown at most once: the flag is saved right after show(), whichever button is later pressed.
    if (!AudioEffectPreferences.getInstance().isRunnerTipShown())
    {
      MessageDialog localMessageDialog = new MessageDialog.Builder(getContext()).setTitle("温馨提示").setMessage2("因华为系统限制，悦听无法在您的机型上获取GPS定位，已为您切换为配速跑步模式。").setNegativeText("切换为原版").setPositiveText("确定").setClickListener(new DialogClickListener()
      {
        // The negative button leaves runner mode through restoreTabs; the positive button only
        // closes the dialog, keeping the runner panel.
        public void onNegativeClick()
        {
          RunningMainFragment.this.restoreTabs();
        }
        
        public void onOptionClick(DialogOption paramAnonymousDialogOption) {}
        
        public void onPositiveClick() {}
      }).build();
      localMessageDialog.show();
      AudioEffectPreferences.getInstance().setRunnerTipShown(true);
    }
  }
  
  /**
   * Can run again from the mode-switch click; looking the views up again and setting the listener
   * just replaces the earlier binding.
   */
  private void showRunnerViews()
  {
    this.runnerContainer.setVisibility(View.VISIBLE);
    this.tabContainer.setVisibility(View.GONE);
    this.playerEntry = findViewById(R.id.j3j);
    this.playerEntry.setOnClickListener(this);
    this.routeEntry = findViewById(R.id.j3k);
    this.routeEntry.setOnClickListener(this);
    this.shareEntry = findViewById(R.id.j3h);
    this.shareEntry.setOnClickListener(this);
    this.historyEntry = findViewById(R.id.j3i);
    this.historyEntry.setOnClickListener(this);
    this.helpEntry = findViewById(R.id.j3g);
    this.helpEntry.setOnClickListener(this);
  }
  
  /**
   * Builds the tab strip and pager; called from initViews or lazily from restoreTabs.
   */
  private void showTabViews()
  {
    this.runnerContainer.setVisibility(View.GONE);
    this.tabContainer.setVisibility(View.VISIBLE);
    this.tabView = ((SwipeTabView)findViewById(R.id.dt6));
    this.tabView.setTabArrays(this.tabTitles);
    this.tabView.setAutoSetBg(false);
    this.tabView.setShowBg(false);
    // -1 is the packed ARGB value for opaque white.
    this.tabView.setTabIndicatorColor(-1);
    this.tabView.setBackgroundResource(R.drawable.fw);
    this.tabView.setTabItemColor(getResources().getColorStateList(R.color.a82));
    this.viewPager = ((SwipeViewPage)findViewById(R.id.dsl));
    RunningPagerAdapter localRunningPagerAdapter = new RunningPagerAdapter();
    this.viewPager.setAdapter(localRunningPagerAdapter);
    // Reopens the page last saved by selectPage; false skips the scroll animation, and the tab
    // strip is set to the same index.
    int i = RunModePreference.getInstance().getShowTabMode();
    this.viewPager.setCurrentItem(i, false);
    this.tabView.setCurrentTab(i);
    // Keeps the tab indicator in step with the pager while scrolling and saves each selected page
    // index to preferences.
    this.viewPager.setOnPageChangeListener(new ViewPager.PageChangeListener()
    {
      @Override
      public void onPageScrolled(int paramAnonymousInt, float paramAnonymousFloat, int paramAnonymousInt1)
      {
        RunningMainFragment.this.tabView.updateIndicator(paramAnonymousInt, paramAnonymousFloat, paramAnonymousInt1);
      }
      
      @Override
      public void onPageSelected(int paramAnonymousInt, boolean paramAnonymousBoolean)
      {
        try
        {
          // Tracking is wrapped in a try/catch so a failure there cannot stop the page from being
          // selected.
          DataCollector.getInstance().track(this);
        }
        catch (Throwable localThrowable) {}
        selectPage(paramAnonymousInt, paramAnonymousBoolean);
      }
      
      @Override
      public void onPageScrollStateChanged(int paramAnonymousInt) {}
      
      @Override
      public void onPageSettled(int paramAnonymousInt) {}
      
      public void selectPage(int paramAnonymousInt, boolean paramAnonymousBoolean)
      {
        RunningMainFragment.this.tabView.setCurrentItem(paramAnonymousInt);
        RunModePreference.getInstance().setShowTabMode(paramAnonymousInt);
      }
    });
    this.viewPager.addPageScrollListener(this);
    // A tab tap only moves the pager; saving the index then happens in the pager's onPageSelected
    // callback.
    this.tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener()
    {
      @Override
      public void onTabSelected(int paramAnonymousInt)
      {
        RunningMainFragment.this.viewPager.setCurrentItem(paramAnonymousInt);
      }
    });
  }
  
  /**
   * With two titles, sliding left is allowed only from page 1 and sliding right only from page 0.
   */
  @Override
  public boolean canSlideLeft()
  {
    return this.viewPager.getCurrentItem() > 0;
  }
  
  public boolean canSlide()
  {
    return true;
  }
  
  @Override
  public boolean canSlideRight()
  {
    return this.viewPager.getCurrentItem() < this.tabTitles.length - 1;
  }
  
  public int getStatusBarActionType()
  {
    return 2;
  }
  
  /**
   * These hooks tell the framework container this screen has no fake navigation bar, menu or
   * playing bar; onResume also hides the playing bar directly.
   */
  public boolean hasFakeNavigationBar()
  {
    return false;
  }
  
  public boolean hasMenu()
  {
    return false;
  }
  
  public boolean hasPlayingBar()
  {
    return false;
  }
  
  /**
   * Resets LoadingApmHelper, then pops back through the activity's delegate, which assumes the
   * host is an AbsFrameworkActivity. A null delegate only produces a log line when debug logging
   * is enabled.
   */
  public void finish()
  {
    LoadingApmHelper.reset();
    ViewPagerFrameworkDelegate localViewPagerFrameworkDelegate = ((AbsFrameworkActivity)getActivity()).getDelegate();
    if (localViewPagerFrameworkDelegate != null) {
      localViewPagerFrameworkDelegate.popToPrevious(getTopParentFragment(), true);
    } else if (DebugLog.enabled) {
      DebugLog.error("RunningMainFragment", "AbsFrameworkFragment.finish error delegate is null");
    }
  }
  
  /**
   * Arguments are optional; without them setLast stays false and fromSource null, so
   * applySearchSource never changes anything.
   */
  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    this.containerFragment = this;
    if (getArguments() != null)
    {
      this.setLast = getArguments().getBoolean("set_last");
      this.fromSource = getArguments().getString("from");
    }
    loadOverview();
  }
  
  /**
   * Tracking is isolated in a try/catch so its exceptions cannot block handleClick.
   */
  public void onClick(View paramView)
  {
    try
    {
      DataCollector.getInstance().track(paramView);
    }
    catch (Throwable localThrowable) {}
    handleClick(paramView);
  }
  
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
  }
  
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    // Inflating with a null parent means the root element's layout_ attributes in the XML are
    // ignored.
    return paramLayoutInflater.inflate(R.layout.b8i, null);
  }
  
  /**
   * Single dispatcher for the title bar, both tab pages and the runner panel. Ids from different
   * layouts share a case when they trigger the same action, for example j4e on both pages and j3k
   * on the runner panel all open the music page. Unknown ids are ignored.
   */
  public void handleClick(final View paramView)
  {
    switch (paramView.getId())
    {
    default: 
      return;
    case R.id.z3: 
      finish();
      return;
    // Uses the same network guard as loadOverview. The map activity opens only once the location
    // check calls onReady, but the click is reported right after the check is started, whether or
    // not it later succeeds.
    case R.id.j4c: 
      if ((DisplayUtils.isNetworkConnected(getContext())) && (!EnvManager.isOnline()))
      {
        DisplayUtils.showNetworkError(getContext());
        return;
      }
      BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.RUN_MAP_ENTRY));
      RunModePermissionHelper.checkRunLocation(getActivity(), new RunModePermissionHelper.RunModeCallback()
      {
        public void onReady()
        {
          RunningMainFragment localRunningMainFragment = RunningMainFragment.this;
          localRunningMainFragment.startActivity(new Intent(localRunningMainFragment.getActivity(), MapViewActivity.class));
        }
      });
      StatisticsReporter.report(EasyTraceKeys.RUN_MAP_CLICK);
      return;
    case R.id.j4b: 
    case R.id.j3h: 
      // Button mode 1 with only a positive text gives a single-button notice.
      MessageDialog localMessageDialog = new MessageDialog.Builder(getContext()).setTitle("提示").setMessage2("悦听通过手机传感器记录你的运动，为保证数据的完整和准确性，请将手机固定在手臂位置").setPositiveText("知道了").setButtonMode(1).build();
      localMessageDialog.show();
      StatisticsReporter.report(EasyTraceKeys.SENSOR_TIP_SHOW);
      return;
    case R.id.j4j: 
      // Persists the choice so a later creation opens the runner panel again, provided
      // MapMarkerHelper.isRunnerEnabled() also holds then.
      showRunnerViews();
      AudioEffectPreferences.getInstance().setRunnerModeSelected(true);
      return;
    // Outdoor start. The channel refresh and applySearchSource run at once, while the mode change
    // and player launch wait for the location check's onReady.
    case R.id.j4i: 
    case R.id.j4h: 
      if (this.setLast) {
        ChannelProvider.refreshChannelAsync(1);
      }
      RunModePermissionHelper.checkRunLocation(getActivity(), new RunModePermissionHelper.RunModeCallback()
      {
        public void onReady()
        {
          // Sets outdoor mode before posting the switch and control events, so listeners see the
          // new mode.
          AudioEffectPreferences.getInstance().setOutsideRunMode(true);
          EventBus.getDefault().post(new RunModeSwitchEvent());
          EventBus.getDefault().post(new RunControlEvent((short)9));
          // If playback is already in running mode the player fragment is shown directly;
          // otherwise the background style event is posted and PlayerFragment is revealed from the
          // tapped view.
          if (PlaybackServiceUtil.isRuningMode())
          {
            RunningMainFragment.this.showPlayerFragment(false);
          }
          else
          {
            EventBus.getDefault().post(new PlayStateEvent(PlayStateHolder.BackgroundStyle.Run));
            new RunModeStarter(RunningMainFragment.this.containerFragment).startReveal(RunningMainFragment.this.containerFragment, PlayerFragment.class, null, paramView, R.color.sx);
            // Starting offline is allowed; only this toast warns about it.
            if (!DisplayUtils.isNetworkConnected(RunningMainFragment.this.getContext()))
            {
              Toast localToast = ToastMaker.makeToast(RunningMainFragment.this.getContext(), "", 1);
              localToast.setText("无网络，请检查网络链接");
              // 81 is Gravity.BOTTOM|CENTER_HORIZONTAL, placed 30dp above the bottom edge.
              localToast.setGravity(81, 0, DisplayUtils.dp2px(30.0F));
              View localToastView = localToast.getView();
              // Replaces the toast background with a translucent black rounded rectangle of 13dp
              // radius.
              localToastView.setBackgroundDrawable(DisplayUtil.createRoundRectDrawable(Color.parseColor("#77000000"), DisplayUtil.dip2px(KGCommonApplication.getContext(), 13.0F)));
              TextView localTextView = (TextView)localToastView.findViewById(android.R.id.message);
              localTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
              localTextView.setTextColor(-1);
              // The message is drawn at 12dp in white (-1) and centered (17 is Gravity.CENTER).
              localTextView.setGravity(17);
              localToast.show();
            }
          }
          StatisticsReporter.report(EasyTraceKeys.OUTDOOR_RUN_START);
        }
      });
      applySearchSource();
      return;
    case R.id.j4g: 
    case R.id.j3g: 
      // When the runner is active, opening this page also hides the red dot and stores a flag, so
      // instantiateItem keeps the dot hidden on later page builds.
      WebPageLauncher.openInFragment(getCurrentFragment(), "运动权限设置");
      if (MapMarkerHelper.isRunnerActive())
      {
        if (this.redDotView != null) {
          this.redDotView.setVisibility(View.GONE);
        }
        RunModePreference.getInstance().setRunOppoShowDot(true);
      }
      return;
    case R.id.j4e: 
    case R.id.j3k: 
      // Same guard as the map entry. The report runs only in tab mode, where viewPager exists, and
      // labels the click by the current page index, 0 or 1.
      if ((DisplayUtils.isNetworkConnected(getContext())) && (!EnvManager.isOnline()))
      {
        DisplayUtils.showNetworkError(getContext());
        return;
      }
      Bundle localBundle = new Bundle();
      localBundle.putInt("bundle_from", 1);
      startFragment(RunningMusicFragment.class, localBundle);
      if (!this.runnerMode) {
        StatisticsReporter.report(new EasyTraceEvent(14917, this.viewPager.getCurrentItem() == 0 ? "户外跑主页" : "跑步机主页", "点击", "点击跑步音乐推荐按钮"));
      }
      return;
    case R.id.j4_: 
    case R.id.j49: 
      startActivity(new Intent(getActivity(), RunHistoryActivity.class));
      StatisticsReporter.report(EasyTraceKeys.RUN_HISTORY_CLICK);
      return;
    case R.id.j3i: 
      // On the runner panel, this id switches back to the tab layout.
      restoreTabs();
      return;
    // Treadmill start: the same sequence as the outdoor path but with outdoor mode false and no
    // location check, so the player launch happens immediately.
    case R.id.j4f: 
    case R.id.j4d: 
    case R.id.j3j: 
      if (setLast) {
        ChannelProvider.refreshChannelAsync(1);
      }
      AudioEffectPreferences.getInstance().setOutsideRunMode(false);
      EventBus.getDefault().post(new RunModeSwitchEvent());
      EventBus.getDefault().post(new RunControlEvent((short)9));
      PlayerSettings.getCurrentStyle();
      if (PlaybackServiceUtil.isRuningMode())
      {
        showPlayerFragment(false);
      }
      else
      {
        EventBus.getDefault().post(new PlayStateEvent(PlayStateHolder.BackgroundStyle.Run));
        new RunModeStarter(this).startReveal(this, PlayerFragment.class, null, paramView, R.color.sx);
      }
      StatisticsReporter.report(EasyTraceKeys.TREADMILL_RUN_START);
      applySearchSource();
      return;
    case R.id.j47: 
      // The help layout opens only when initViews gave it a click listener, that is when the
      // config switch enabled it.
      WebPageLauncher.openSurveyInFragment(getFrameworkFragment(), "帮助和反馈");
      return;
    }
  }
  
  /**
   * Undoes the setup done in onViewCreated and loadOverview: EventBus registration, the overview
   * fetch and the preference instance. The pager is released only in tab mode.
   */
  public void onDestroy()
  {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    RxUtils.unsubscribe(this.overviewSubscription);
    RunModePreference.getInstance().clearInstance();
    if (this.runnerMode) {
      return;
    }
    this.viewPager.release();
  }
  
  /**
   * A finished run changes the total, so the overview is fetched again; greenrobot EventBus
   * delivers onEventMainThread on the main thread.
   */
  public void onEventMainThread(RunResultEvent paramRunResultEvent)
  {
    loadOverview();
  }
  
  public void onEventMainThread(RunPositionEvent paramRunPositionEvent)
  {
    DebugLog.info("RunningMainFragment", "onEventMainThread RunModeGlobalLayoutEvent (" + paramRunPositionEvent.a() + "," + paramRunPositionEvent.b());
    // Passes the event's two values straight to RunModeStarter.setSavedLocation, which the run
    // start paths then use.
    RunModeStarter.setSavedLocation(paramRunPositionEvent.a(), paramRunPositionEvent.b());
  }
  
  public void onFragmentPause()
  {
    super.onFragmentPause();
    // Cancels the unread-count fetch so its callback cannot run while paused; it is nulled because
    // a new one is created on each resume.
    if (this.feedbackSubscription != null)
    {
      this.feedbackSubscription.unsubscribe();
      this.feedbackSubscription = null;
    }
    if (DebugLog.isDebug()) {
      DebugLog.debug("jdoe", "onFragmentPause");
    }
  }
  
  public void onFragmentResume()
  {
    super.onFragmentResume();
    if (DebugLog.isDebug()) {
      DebugLog.debug("jdoe", "onFragmentResume");
    }
    if (this.tabView != null)
    {
      // Tab colors are reapplied on every resume, so tab mode shows them again after any change
      // made while the fragment was hidden.
      this.tabView.setTabColors(R.color.a44, R.color.a63);
      this.tabView.setTabItemColor(getResources().getColorStateList(R.color.a82));
    }
    this.feedbackSubscription = new RunningFeedbackProtocol().fetchUnreadCount().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1()
    {
      public void call(Object paramAnonymousObject)
      {
        handleFeedback((RunningFeedbackProtocol.RunningFeedbackResponse)paramAnonymousObject);
      }
      
      public void handleFeedback(RunningFeedbackProtocol.RunningFeedbackResponse paramAnonymousRunningFeedbackResponse)
      {
        if (DebugLog.isDebug()) {
          DebugLog.debug("jdoe", paramAnonymousRunningFeedbackResponse.toString());
        }
        // Status 1 with a positive count shows the dot and sets the static flag; any other
        // response hides and clears both.
        if ((paramAnonymousRunningFeedbackResponse.getStatus() == 1) && (paramAnonymousRunningFeedbackResponse.getCount() > 0))
        {
          RunningMainFragment.this.feedbackDot.setVisibility(View.VISIBLE);
          RunningMainFragment.hasFeedback = true;
        }
        else
        {
          RunningMainFragment.this.feedbackDot.setVisibility(View.GONE);
          RunningMainFragment.hasFeedback = false;
        }
      }
    }, new Action1()
    {
      public void call(Object paramAnonymousObject)
      {
        handleFeedbackError((Throwable)paramAnonymousObject);
      }
      
      // Failures are only logged in debug builds, leaving the dot and flag as they were.
      public void handleFeedbackError(Throwable paramAnonymousThrowable)
      {
        if (DebugLog.isDebug()) {
          DebugLog.debug("jdoe", "getRunningFeedbackData 失败");
        }
      }
    });
  }
  
  public void onPause()
  {
    super.onPause();
  }
  
  public void onResume()
  {
    super.onResume();
    // Hides the playing bar both directly and through a PlayerBarEvent, only when the host
    // activity is a MediaActivity.
    if ((getActivity() instanceof MediaActivity))
    {
      if (((MediaActivity)getActivity() != null) && (((MediaActivity)getActivity()).getPlayingBarLayer() != null)) {
        ((MediaActivity)getActivity()).getPlayingBarLayer().setVisible(false);
      }
      EventBus.getDefault().post(new PlayerBarEvent(false));
    }
    if (DebugLog.isDebug()) {
      DebugLog.debug("jdoe", "onResume");
    }
  }
  
  public void onStop()
  {
    super.onStop();
  }
  
  public void onUpdateSkin()
  {
    super.onUpdateSkin();
    if (DebugLog.isDebug()) {
      DebugLog.debug("jdoe", "onUpdateSkin");
    }
  }
  
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    // Runner mode needs both the stored selection and MapMarkerHelper.isRunnerEnabled(); it must
    // be set before initViews.
    this.runnerMode = ((AudioEffectPreferences.getInstance().isRunnerModeSelected()) && (MapMarkerHelper.isRunnerEnabled()));
    initViews();
    // Registration happens after the views exist, because the event handlers reload data that
    // updates them.
    EventBus.getDefault().register(this);
    if (this.runnerMode) {
      showGpsDialog();
    }
    // Shows the cached total at once, for example 12000 as "12.00", until loadOverview returns a
    // fresh value.
    int i = RunModePreference.getInstance().getRunDistance();
    if (i > 0) {
      this.distanceText.setText(new Formatter().format("%.2f", new Object[] { Float.valueOf(i / 1000.0F) }).toString());
    }
  }
  
  /**
   * Serves two pages built on demand; each page's root view is its own key, which is why
   * isViewFromObject compares them by identity.
   */
  private class RunningPagerAdapter
    extends PagerAdapter
  {
    private RunningPagerAdapter() {}
    
    @Override
    public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
    {
      paramViewGroup.removeView((View)paramObject);
    }
    
    @Override
    public boolean isViewFromObject(View paramView, Object paramObject)
    {
      return paramView == paramObject;
    }
    
    @Override
    public int getCount()
    {
      return 2;
    }
    
    public int getItemPosition(Object paramObject)
    {
      // -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged call makes the pager
      // rebuild its pages.
      return -2;
    }
    
    @Override
    public Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
    {
      View localView = null;
      if (paramInt == 0)
      {
        // outdoor running page
        localView = LayoutInflater.from(RunningMainFragment.this.getContext()).inflate(R.layout.b8k, null);
        localView.findViewById(R.id.j4c).setOnClickListener(RunningMainFragment.this);
        localView.findViewById(R.id.j4h).setOnClickListener(RunningMainFragment.this);
        localView.findViewById(R.id.j4e).setOnClickListener(RunningMainFragment.this);
        localView.findViewById(R.id.j4i).setOnClickListener(RunningMainFragment.this);
        RunningMainFragment.this.stepMusicView = localView.findViewById(R.id.j4g);
        RunningMainFragment.this.redDotView = localView.findViewById(R.id.uy);
        // The red dot shows only while the runner is active and before the permission page has
        // dismissed it.
        if ((MapMarkerHelper.isRunnerActive()) && (!RunModePreference.getInstance().isRunOppoShowDot())) {
          RunningMainFragment.this.redDotView.setVisibility(View.VISIBLE);
        } else {
          RunningMainFragment.this.redDotView.setVisibility(View.GONE);
        }
        // This entry always shows on the outdoor page; handleClick opens the permission settings
        // page for its id.
        RunningMainFragment.this.stepMusicView.setVisibility(View.VISIBLE);
        RunningMainFragment.this.stepMusicView.setOnClickListener(RunningMainFragment.this);
        View localModeSwitchView = localView.findViewById(R.id.j4j);
        if (MapMarkerHelper.isRunnerEnabled())
        {
          localModeSwitchView.setVisibility(View.VISIBLE);
          localModeSwitchView.setOnClickListener(RunningMainFragment.this);
        }
        else
        {
          // INVISIBLE rather than GONE keeps the switch's space in the layout, so the other views
          // stay in place.
          localModeSwitchView.setVisibility(View.INVISIBLE);
        }
      }
      else if (paramInt == 1)
      {
        // treadmill page
        localView = LayoutInflater.from(RunningMainFragment.this.getContext()).inflate(R.layout.b8j, null);
        // On this page j4d and j4f start a treadmill run, j4e opens the music page and j4b shows
        // the sensor tip.
        localView.findViewById(R.id.j4d).setOnClickListener(RunningMainFragment.this);
        localView.findViewById(R.id.j4e).setOnClickListener(RunningMainFragment.this);
        localView.findViewById(R.id.j4f).setOnClickListener(RunningMainFragment.this);
        localView.findViewById(R.id.j4b).setOnClickListener(RunningMainFragment.this);
      }
      paramViewGroup.addView(localView);
      return localView;
    }
  }
}
