/*
 * Builds the bottom bar of three tabs as a RelativeLayout: a horizontal row of three
 * TabAnimationViews over an optional black spacer the height of the window's bottom inset. The
 * constructor sizes the bar, creates and adds the views, registers a login/logout broadcast
 * receiver, subscribes to the EventBus and posts an initial MainContainerEvent. A tab click
 * records tracking and a stat, marks the tapped tab selected, may tell the target fragment to skip
 * its next resume, then calls MainFragmentContainer.switchTab. MainContainerEvents coming back
 * update which tab looks selected. release() undoes the EventBus and broadcast registrations made
 * in the constructor.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.runmode.RunControlEvent;
import com.zaltatro.android.app.remixflutter.RemixStatEvent;
import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.ksplugin.horn.OnlineHornBean;
import com.zaltatro.android.app.tabting.follow.mine.UnreadBadgeEvent;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.musiccircle.Utils.Throttle;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.TabAnimationView;
import com.zaltatro.common.base.maincontainer.MainContainerEvent;
import com.zaltatro.common.base.maincontainer.MainContainerTabEvent;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.fxdialog.event.DelayNotifyEvent;
import com.zaltatro.common.msgcenter.badge.MsgBadgeController;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.framework.musicfees.musicv3.MusicFeeEvent;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BottomTabView extends RelativeLayout implements ListenPromptBarDelegate.PageResumeListener, SkinAware {
   /**
    * Static, so it is shared by every instance: each construction overwrites it with that
    * instance's barFullHeight, and the last bar built wins.
    */
   public static int barHeight;
   private View spaceView;
   private LinearLayout tabLayout;
   private TabAnimationView discoverTab;
   private TabAnimationView circleTab;
   private TabAnimationView mineTab;
   private Context context;
   private MainPageBottomArcLayout arcLayout;
   private BottomTabAvatarWidget avatarWidget;
   private int defaultSpace;
   private int defaultPadding;
   /**
    * The window's bottom inset, used as the height of spaceView.
    */
   private int navigationBarHeight;
   private MsgBadgeController pendingTask;
   /**
    * The dimension bottom_tab_bar_height, plus the bottom inset when the navigation bar is
    * translucent; the row of tabs itself never includes the inset.
    */
   private int barFullHeight;
   private boolean discoverEnabled = true;
   private boolean circleEnabled = true;
   private boolean mineEnabled = true;
   private BottomTabView.BottomTabBroadCast broadcastReceiver;
   private HashMap<Integer, String> tabTitles = new HashMap<>();
   /**
    * One third of the display width, for example 1080 / 3 = 360 px; every tab also gets weight 1,
    * so leftover width is shared equally among the three.
    */
   private int tabWidth;
   private int currentTab;
   /**
    * Set from outside through setIsOnResume; isPageResume also requires the activity itself to be
    * resumed.
    */
   private boolean isOnResume = false;
   private Throttle musicCircleHelper = null;

   public BottomTabView(Context context) {
      this(context, (AttributeSet)null);
   }

   public BottomTabView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   /**
    * The order matters: initViews reads the heights computed by initDimensions, and addTabViews
    * needs the views from initViews. tabClickListener is a field initializer, so it already holds
    * a value here because initializers run right after super(...).
    */
   public BottomTabView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.context = context;
      this.initDimensions();
      this.initViews(context);
      this.addTabViews();
      this.registerLoginReceiver();
      EventBus.getDefault().register(this);
      // This view's own MainContainerEvent handler only reacts to types 1 and 2, so it ignores
      // this type 3 post; any effect of the post comes from other subscribers.
      EventBus.getDefault().post((new MainContainerEvent()).setIndex(0).setType(3).setAnimate(false));
   }

   private void initDimensions() {
      this.navigationBarHeight = NavigationBarCompat.getWindowBottomInset();
      this.defaultSpace = DisplayUtils.dip2px(25.0F);
      this.defaultPadding = this.defaultSpace;
      // Worked example: if the dimension resolves to 150 px and the inset is 48 px, a translucent
      // navigation bar gives barFullHeight 198 px, and an opaque one keeps 150 px.
      this.barFullHeight = this.getResources().getDimensionPixelSize(R.dimen.bottom_tab_bar_height);
      if (NavigationBarCompat.isTranslucentNavigationBar()) {
         this.barFullHeight += NavigationBarCompat.getWindowBottomInset();
      }

      barHeight = this.barFullHeight;
   }

   @Override
   public boolean isPageResume() {
      // Precondition: the context passed to the constructor must be an AbsBaseActivity, or this
      // cast throws ClassCastException.
      return this.isOnResume && ((AbsBaseActivity)this.context).isActivityResumed();
   }

   public void onPlaybackChanged(OnlineHornBean bean) {
      // The bean is never read; the current song is fetched from PlaybackServiceUtil and wrapped
      // in a MusicFeeEvent.
      EventBus.getDefault().post(new MusicFeeEvent(PlaybackServiceUtil.getCurrentSong()));
   }

   /** The fee state of the song playing changed: it is announced again for the tabs' pages. */
   public void onFeeStateChanged(com.zaltatro.android.app.player.musicpkg.MusicFeesEvent event) {
      // Passing null is enough because onPlaybackChanged does not use its argument.
      onPlaybackChanged(null);
   }

   /** The display state of PlayerStateEvent: one of View's visibility values. */
   public void syncState(int state) {
      // The value goes straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE.
      setVisibility(state);
   }

   public void setIsOnResume(boolean b) {
      this.isOnResume = b;
   }

   private void initViews(Context context) {
      // -1 is MATCH_PARENT; the bar's height includes the inset when the navigation bar is
      // translucent.
      this.setLayoutParams(new LayoutParams(-1, this.barFullHeight));
      this.spaceView = new View(context);
      this.spaceView.setId(com.zaltatro.common.R.id.bottom_tab_space);
      LayoutParams spaceViewParam = new LayoutParams(-1, this.navigationBarHeight);
      // Rule 12 is ALIGN_PARENT_BOTTOM, which keeps the spacer against the bottom edge, where the
      // inset area lies.
      spaceViewParam.addRule(12);
      this.spaceView.setBackgroundColor(Color.parseColor("#000000"));
      this.spaceView.setLayoutParams(spaceViewParam);
      this.tabLayout = new LinearLayout(context);
      this.tabLayout.setId(com.zaltatro.common.R.id.bottom_tab_layout);
      // The tab row gets only the plain dimension height, not barFullHeight, so it never stretches
      // into the inset area.
      LayoutParams tabLayoutParam = new LayoutParams(-1, this.getResources().getDimensionPixelSize(R.dimen.bottom_tab_bar_height));
      this.tabLayout.setLayoutParams(tabLayoutParam);
      this.tabLayout.setBackgroundColor(Color.parseColor("#000000"));
      // Translucent case: rule 2 (ABOVE) stacks the row on top of the spacer. Otherwise the row is
      // bottom-aligned, and no spacer is ever added.
      if (NavigationBarCompat.isTranslucentNavigationBar()) {
         tabLayoutParam.addRule(2, com.zaltatro.common.R.id.bottom_tab_space);
      } else {
         tabLayoutParam.addRule(12);
      }

      this.tabLayout.setOrientation(LinearLayout.HORIZONTAL);
      // Each tab gets a resting image, an animation, a pressed image, and skin resource names with
      // fallback drawables for its selected and unselected states.
      this.discoverTab = new TabAnimationView(context);
      this.discoverTab.setImageResource(com.zaltatro.common.R.drawable.remix_comm_bottom_bar_song_def);
      this.discoverTab.setImageAnimResource(com.zaltatro.common.R.drawable.common_bottom_bar_home_anim);
      this.discoverTab.setPressedImageResource(com.zaltatro.common.R.drawable.remix_home5);
      this.discoverTab.setSkinImageResource("comm_bottom_bar_home_selected", "comm_bottom_bar_home_unselected", com.zaltatro.common.R.drawable.remix_comm_bottom_bar_song_def, com.zaltatro.common.R.drawable.remix_home5);
      this.discoverTab.setText("发现");
      this.discoverTab.setContentDescription("发现");
      this.circleTab = new TabAnimationView(context);
      this.circleTab.setImageResource(com.zaltatro.common.R.drawable.remix_comm_bottom_bar_search_def);
      this.circleTab.setImageAnimResource(com.zaltatro.common.R.drawable.common_bottom_bar_search_anim);
      this.circleTab.setPressedImageResource(com.zaltatro.common.R.drawable.remix_explore5);
      this.circleTab.setSkinImageResource("comm_bottom_bar_search_selected", "comm_bottom_bar_search_unselected", com.zaltatro.common.R.drawable.remix_comm_bottom_bar_search_def, com.zaltatro.common.R.drawable.remix_explore5);
      this.circleTab.setText("圈子");
      this.circleTab.setContentDescription("圈子");
      this.mineTab = new TabAnimationView(context);
      this.mineTab.setImageResource(com.zaltatro.common.R.drawable.remix_comm_bottom_bar_me_def);
      this.mineTab.setImageAnimResource(com.zaltatro.common.R.drawable.common_bottom_bar_mine_anim);
      this.mineTab.setPressedImageResource(com.zaltatro.common.R.drawable.remix_mine5);
      this.mineTab.setSkinImageResource("comm_bottom_bar_mine_selected", "comm_bottom_bar_mine_unselected", com.zaltatro.common.R.drawable.remix_comm_bottom_bar_me_def, com.zaltatro.common.R.drawable.remix_mine5);
      // Unlike the other two tabs, the mine tab's label comes from a string resource; it is used
      // for both the text and the accessibility description.
      String title_resId = context.getResources().getString(com.zaltatro.common.R.string.accessibility_main_top_mine);
      this.mineTab.setText(title_resId);
      this.mineTab.setContentDescription(title_resId);
   }

   private void registerLoginReceiver() {
      IntentFilter superReceiverFilter = new IntentFilter();
      superReceiverFilter.addAction("com.zaltatro.android.user_logout");
      superReceiverFilter.addAction("com.zaltatro.android.user_login_success");
      // The receiver holds this view only through a WeakReference, so an outstanding registration
      // does not keep the bar in memory.
      this.broadcastReceiver = new BottomTabView.BottomTabBroadCast(this);
      BroadcastHelper.registerReceiver(this.broadcastReceiver, superReceiverFilter);
   }

   private void addTabViews() {
      // The spacer is added only in the translucent case, matching the ABOVE rule in initViews
      // that points at its id.
      if (NavigationBarCompat.isTranslucentNavigationBar()) {
         this.addView(this.spaceView);
      }

      this.tabWidth = DisplayUtils.getDisplayWidth(this.context) / 3;
      LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(this.tabWidth, this.getResources().getDimensionPixelSize(R.dimen.bottom_tab_bar_height));
      tabParams.weight = 1.0F;
      // 16 is Gravity.CENTER_VERTICAL.
      tabParams.gravity = 16;
      // The order of adding gives child indices 0, 1 and 2 for discover, circle and mine. These
      // are the same indices used by switchTab and by MainContainerEvent.
      this.tabLayout.addView(this.discoverTab, tabParams);
      this.tabLayout.addView(this.circleTab, tabParams);
      this.tabLayout.addView(this.mineTab, tabParams);
      // One listener serves all three tabs; handleTabClick tells them apart by identity.
      this.discoverTab.setOnClickListener(this.tabClickListener);
      this.mineTab.setOnClickListener(this.tabClickListener);
      this.circleTab.setOnClickListener(this.tabClickListener);
      this.addView(this.tabLayout);
   }

   /**
    * Type 2 follows the event's animate flag and leaves alone any tab still animating. Type 1
    * updates all three tabs, always with animation. Other types, and null, change nothing.
    * Example: type 2 with index 1 selects circleTab and deselects the other two, unless one of
    * them is mid-animation.
    */
   public void onEventMainThread(MainContainerEvent event) {
      if (event != null) {
         boolean animation;
         int index;
         if (event.getType() == 2) {
            index = event.getIndex();
            animation = event.isAnimate();
            if (!this.circleTab.isAnimating()) {
               this.circleTab.setTabSelected(1 == index, animation);
            }

            if (!this.discoverTab.isAnimating()) {
               this.discoverTab.setTabSelected(0 == index, animation);
            }

            if (!this.mineTab.isAnimating()) {
               this.mineTab.setTabSelected(2 == index, animation);
            }
         } else if (event.getType() == 1) {
            index = event.getIndex();
            this.circleTab.setTabSelected(1 == index, true);
            this.discoverTab.setTabSelected(0 == index, true);
            this.mineTab.setTabSelected(2 == index, true);
         }

      }
   }

   public void onEventMainThread(MainContainerTabEvent event) {
      if (event != null) {
         event.getTabIndex();
      }
   }

   public void onEventMainThread(DelayNotifyEvent event) {
      if (DebugLog.isDebug) {
         DebugLog.logDebug("dev-log", "ting收到延时的通知--");
      }

      // Removing the sticky copy stops it from being delivered again to subscribers that register
      // later.
      EventBus.getDefault().removeStickyEvent(event);
   }

   /**
    * Must be called when the bar is discarded. Otherwise the EventBus registration from the
    * constructor keeps the view reachable, and the broadcast receiver stays registered.
    */
   public void release() {
      EventBus.getDefault().unregister(this);
      if (this.pendingTask != null) {
         this.pendingTask.release();
      }

      BroadcastHelper.unregisterReceiver(this.broadcastReceiver);
   }

   public BottomTabAvatarWidget getAvatarWidget() {
      return this.avatarWidget;
   }

   public void onTabVisibilityChanged(boolean isShow) {
   }

   @Override
   public void updateSkin() {
   }

   public void onEventMainThread(RunControlEvent event) {
      // A "what" of 4 shows the bar and 8 hides it; any other value is ignored.
      switch(event.getWhat()) {
      case 4:
         this.onTabVisibilityChanged(true);
         break;
      case 8:
         this.onTabVisibilityChanged(false);
      }

   }

   public void onEventMainThread(UnreadBadgeEvent event) {
   }

   public MainPageBottomArcLayout getArcLayout() {
      return this.arcLayout;
   }

   public int getCurrentTab() {
      return this.currentTab;
   }

   public int getTabCount() {
      // Returns 3 after construction, since addTabViews adds exactly three children.
      return this.tabLayout != null ? this.tabLayout.getChildCount() : 0;
   }

   private OnClickListener tabClickListener = new OnClickListener() {
      @Override
      public void onClick(View view) {
         // A failure in click tracking is swallowed, so the tab switch still happens.
         try {
            DataCollector.getInstance().trackClick(view);
         } catch (Throwable ignored) {
            ;
         }

         this.handleTabClick(view);
      }

      // Every branch follows the same steps: report a stat, make the tapped tab the only selected
      // one, flag its fragment, then switch to its index. The fragment is flagged only when it
      // exists, is not the current fragment, and the container is not on the stack top.
      public void handleTabClick(View view) {
         if (view == BottomTabView.this.circleTab) {
            TraceReporter.reportFunction(RemixStatEvent.DYNAMIC_TAB_CLICK);
            BottomTabView.this.circleTab.setSelected(true);
            BottomTabView.this.discoverTab.setSelected(false);
            BottomTabView.this.mineTab.setSelected(false);
            if (FragmentLauncher.getHostActivity() != null) {
               MainFragmentContainer mainContainer = FragmentLauncher.getHostActivity().getMainFragmentContainer();
               // The cast requires the circle fragment to be a FlutterContainerFragment; any other
               // type throws ClassCastException.
               if (mainContainer != null && mainContainer.getCircleFragment() != null && mainContainer.getCircleFragment() != mainContainer.getCurrentFragment() && !mainContainer.isOnStackTop()) {
                  ((FlutterContainerFragment)mainContainer.getCircleFragment()).setSkipNextResume(true);
               }
            }

            // Index 1 is the circle tab, matching its position in tabLayout.
            MainFragmentContainer.switchTab(1, 1, true);
         } else if (view == BottomTabView.this.discoverTab) {
            TraceReporter.reportFunction(RemixStatEvent.HOME_TAB_CLICK);
            BottomTabView.this.circleTab.setSelected(false);
            BottomTabView.this.discoverTab.setSelected(true);
            BottomTabView.this.mineTab.setSelected(false);
            if (FragmentLauncher.getHostActivity() != null) {
               MainFragmentContainer mainContainer = FragmentLauncher.getHostActivity().getMainFragmentContainer();
               if (mainContainer != null && mainContainer.getHomeFragment() != null && mainContainer.getHomeFragment() != mainContainer.getCurrentFragment() && !mainContainer.isOnStackTop()) {
                  ((FlutterContainerFragment)mainContainer.getHomeFragment()).setSkipNextResume(true);
               }
            }

            MainFragmentContainer.switchTab(0, 1, true);
         } else if (view == BottomTabView.this.mineTab) {
            TraceReporter.reportFunction(RemixStatEvent.MINE_TAB_CLICK);
            BottomTabView.this.circleTab.setSelected(false);
            BottomTabView.this.discoverTab.setSelected(false);
            BottomTabView.this.mineTab.setSelected(true);
            if (FragmentLauncher.getHostActivity() != null) {
               MainFragmentContainer mainContainer = FragmentLauncher.getHostActivity().getMainFragmentContainer();
               if (mainContainer != null && mainContainer.getMineFragment() != null && mainContainer.getMineFragment() != mainContainer.getCurrentFragment() && !mainContainer.isOnStackTop()) {
                  ((FlutterContainerFragment)mainContainer.getMineFragment()).setSkipNextResume(true);
               }
            }

            MainFragmentContainer.switchTab(2, 1, true);
         }

      }
   };

   /**
    * Static and holding only a weak reference, so the receiver carries no implicit reference to
    * the enclosing view.
    */
   public static class BottomTabBroadCast extends BroadcastReceiver {
      private WeakReference<BottomTabView> viewRef;

      public BottomTabBroadCast(BottomTabView view) {
         this.viewRef = new WeakReference<>(view);
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         // Once the view has been garbage-collected, the receiver does nothing.
         if (this.viewRef.get() != null) {
            if (!"com.zaltatro.android.user_logout".equals(action)) {
               if ("com.zaltatro.android.user_login_success".equals(action)) {
                  ;
               }

            }
         }
      }
   }
}
