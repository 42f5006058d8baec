/*
 * Shows a Flutter route inside a child FlutterFragment and keeps the host's tab bar, play bar and
 * bottom padding in step with it. The route and its params come from the arguments. initPage runs
 * from onViewCreated and onNewBundle; it applies the secure flag, registers the fragment on
 * EventBus and builds the child. Lifecycle calls and activity results are handed to every
 * FlutterPageBase hook in pluginHooks. Bar visibility feeds updateBottomPadding, which sets the
 * FitSystemWindowFrameLayout's normal bottom padding, and a static weak registry lets findByRoute
 * locate the instance that shows a route.
 */
package com.zaltatro.android.app.remixflutter.view;

import com.zaltatro.android.app.remixflutter.FlutterConstants;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.idlefish.flutterboost.containers.BoostFlutterActivity;
import com.idlefish.flutterboost.containers.FlutterFragment;
import com.zaltatro.android.app.remixflutter.bridge.BackgroundHijackHandler;
import com.zaltatro.android.app.remixflutter.bridge.CloudMusicSyncDelegate;
import com.zaltatro.android.app.remixflutter.bridge.FlutterPageBase;
import com.zaltatro.android.app.remixflutter.bridge.ImagePickerDelegate;
import com.zaltatro.android.app.remixflutter.bridge.NoOpFragmentDelegate;
import com.zaltatro.android.app.remixflutter.channel.ChannelManager;
import com.zaltatro.android.app.remixflutter.model.FlagHolder;
import com.zaltatro.android.app.remixflutter.model.PendingCall;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.maincontainer.PlayerBarEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.framework.mymusic.cloudtool.RightMenuBuilder;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentId(value = R.id.flutter_container_fragment)
public class FlutterContainerFragment extends DelegateFragment {
    /**
     * Argument keys read through getArguments(): the route, whether the tab and play bars start
     * visible (both default true), the secure flag (default false) and the serialized route
     * params.
     */
    public static String urlArgKey = "key_url";
    public static String showTabBarKey = "key_is_show_tab_bar";
    public static String showPlayBarKey = "key_is_show_play_bar";
    public static String secureKey = "key_is_secure";
    public static String paramsMapKey = "key_params_map";
    public static String requestCodeKey = "key_request_code";
    /** Whether the route is one of the main tabs, and whether the page stands alone (opened outside the tabs). */
    public static String KEY_IS_TAB_ROUTE = "key_is_tab_route";
    public static String KEY_IS_STANDALONE = "key_is_standalone";
    private FlutterFragment flutterFragment;
    public EditText inputView;
    private String routeName = "";
    /**
     * Keyed by the hook's class name, so at most one hook per class is stored. Adding another hook
     * of the same class replaces the entry without releasing the old one.
     */
    private HashMap<String, FlutterPageBase> pluginHooks = new HashMap<>();
    /**
     * firstResume lets the first onResume resume the child only for the default route.
     * skipNextResume starts true, so the first onFragmentResumeAfterPause under a
     * MainFragmentContainer that is not on stack top is skipped.
     */
    private boolean firstResume = true;
    private boolean tabBarShown = true;
    private boolean playBarVisible = true;
    /**
     * Hold the bar values from before setBarsHidden(true), so that setBarsHidden(false) can
     * restore them.
     */
    private boolean savedPlayBarVisible = true;
    private boolean tabBarVisible = true;
    private boolean savedTabBarVisible = true;
    private ImageView loadingView;
    private AnimationDrawable loadingAnimation;
    private boolean skipNextResume = true;
    private FitSystemWindowFrameLayout containerLayout;
    /**
     * Static, so it applies to all instances: while it is set, pause and resume calls into the
     * child FlutterFragment are skipped.
     */
    private static boolean sFlutterSuspended;

    public static void suspendFlutterCallbacks() {
        sFlutterSuspended = true;
    }

    public static void resumeFlutterCallbacks() {
        sFlutterSuspended = false;
    }

    @Override
    public boolean canSlide() {
        return true;
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    /**
     * Routes whose bottom padding leaves out the navigation bar inset; see updateBottomPadding.
     */
    private static List<String> routesWithoutNavBar = new ArrayList<String>() {{
        add(FlutterConstants.RouteNames.playerRoute);
        add(FlutterConstants.RouteNames.cloudSyncRoute);
        add(FlutterConstants.RouteNames.defaultRoute);
    }};

    /**
     * Keyed by the hash code as a string and held weakly, so the registry does not keep fragments
     * alive. Entries are removed in onDestroy.
     */
    private static Map<String, WeakReference<FlutterContainerFragment>> liveInstances = new HashMap<>();

    public static FlutterContainerFragment findByRoute(String route) {
        // Returns the first live instance whose child's do__3() equals the container that
        // c_2.do__3().do__5(route) gives for the route. Cleared references, instances without a
        // child and a null container are passed over, and null is returned when nothing matches.
        for (WeakReference<FlutterContainerFragment> ref : liveInstances.values()) {
            if (ref.get() != null && ref.get().getFlutterFragment() != null) {
                FlutterFragment fragment = ref.get().getFlutterFragment();
                com.idlefish.flutterboost.a.c_2 container = com.idlefish.flutterboost.c_2.do__3().do__5(route);
                if (container != null && container.equals(fragment.do__3())) {
                    return ref.get();
                }
            }
        }
        return null;
    }

    private void registerInstance() {
        liveInstances.put(String.valueOf(this.hashCode()), new WeakReference<>(this));
    }

    private void unregisterInstance() {
        liveInstances.remove(String.valueOf(this.hashCode()));
    }

    public void addPluginHook(FlutterPageBase plugin) {
        pluginHooks.put(plugin.getClass().getName(), plugin);
    }

    public void removePluginHook(FlutterPageBase plugin) {
        // Looks up by the class name of the given plugin, so it releases and drops whichever hook
        // of that class is stored, not necessarily the given object. Callers below remove and then
        // add, so an older hook of the same class is released before its replacement is stored.
        if (pluginHooks.containsKey(plugin.getClass().getName()) && null != pluginHooks.get(plugin.getClass().getName())) {
            pluginHooks.get(plugin.getClass().getName()).release();
            pluginHooks.remove(plugin.getClass().getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerInstance();
        for (FlutterPageBase plugin : pluginHooks.values()) {
            plugin.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared whether or not initPage set it. The EventBus unregister matches the
        // register call in initPage.
        getContext().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        EventBus.getDefault().unregister(this);
        unregisterInstance();
        flutterFragment = null;
        for (FlutterPageBase plugin : pluginHooks.values()) {
            plugin.onDestroy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        for (FlutterPageBase plugin : pluginHooks.values()) {
            plugin.onCreateView(inflater, container, savedInstanceState);
        }
        return inflater.inflate(R.layout.fragment_flutter_container, container, false);
    }

    @Override
    public void onNewBundle(Bundle args) {
        for (FlutterPageBase plugin : pluginHooks.values()) {
            plugin.onRestoreState(args);
        }
        initPage(args);
        super.onNewBundle(args);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (DebugLog.isDebug()) {
            DebugLog.log("FlutterContainerFragment", "onViewCreated: argument: " + getArguments().toString());
        }
        // These are read before initPage, which posts tabBarVisible and computes padding from both
        // values. containerLayout must also be found first, because updateBottomPadding writes to
        // it.
        tabBarVisible = getArguments().getBoolean(showTabBarKey, true);
        playBarVisible = getArguments().getBoolean(showPlayBarKey, true);
        loadingView = view.findViewById(R.id.loading_view);
        loadingAnimation = (AnimationDrawable) loadingView.getBackground();
        inputView = view.findViewById(R.id.input_view);
        containerLayout = view.findViewById(com.zaltatro.common.R.id.fragment_container);
        initPage(savedInstanceState);

        for (FlutterPageBase plugin : pluginHooks.values()) {
            plugin.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is always consumed here and not passed on; instead "back_press" with an
                // empty map goes through c_2.do__3().new__2().do__7.
                com.idlefish.flutterboost.c_2.do__3().new__2().do__7("back_press", new HashMap<>());
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    void initPage(Bundle savedInstanceState) {
        // 处理是否为私密页面，禁止截屏
        if (getArguments().getBoolean(secureKey, false)) {
            getContext().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            this.addPluginHook(new BackgroundHijackHandler(this));
            if (talvarix.internal.SystemInfo.isRooted(getContext())) {
                ToastUtils.showToast(this.getContext(), "当前处于root环境，请注意帐号安全");
            }
        }
        // The tab bar state is posted before registering, then the delegate's playing bar is
        // synced. setCtag follows showFlutterPage because that is where routeName is assigned.
        EventBus.getDefault().post(new PlayerBarEvent(tabBarVisible));
        EventBus.getDefault().register(this);
        getDelegate().setPlayingBarShown(this.hasPlayingBar());
        showFlutterPage();
        containerLayout.setCtag(routeName);
    }

    public void showLoading() {
        // The null checks let these run before onViewCreated has found the views.
        if (null != loadingView) {
            loadingView.setVisibility(View.VISIBLE);
            if (null != loadingAnimation) {
                loadingAnimation.start();
            }
        }
    }

    public void hideLoading() {
        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
            if (null != loadingAnimation) {
                loadingAnimation.stop();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (DebugLog.isDebug()) {
            DebugLog.log("FlutterContainerFragment", "onAttach: " + routeName);
        }
        for (FlutterPageBase plugin : pluginHooks.values()) {
            plugin.onAttach(activity);
        }
    }

    public FlutterFragment getFlutterFragment() {
        return flutterFragment;
    }

    private void showFlutterPage() {
        // A missing route falls back to the default route. Params stay empty when the argument is
        // absent or is not a BoostFlutterActivity.c_2, because the exception is only printed.
        String routeName = getArguments().getString(urlArgKey);
        if (routeName == null) {
            routeName = FlutterConstants.RouteNames.defaultRoute;
        }
        Map params = new HashMap<>();
        try {
            BoostFlutterActivity.c_2 routerParams = (BoostFlutterActivity.c_2) getArguments().getSerializable(paramsMapKey);
            if (routerParams != null) {
                params.putAll(routerParams.do__2());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateBottomPadding();
        this.routeName = routeName;
        if (DebugLog.isDebug()) {
            DebugLog.log("FlutterContainerFragment", "routeName: " + routeName);
        }
        // Only the cloud-sync and default routes get an extra hook. Removing and then adding
        // releases a hook left from an earlier initPage before the new one is stored.
        if (FlutterConstants.RouteNames.cloudSyncRoute.equals(routeName)) {
            CloudMusicSyncDelegate cloudMusicSyncDelegate = new CloudMusicSyncDelegate(this);
            removePluginHook(cloudMusicSyncDelegate);
            addPluginHook(cloudMusicSyncDelegate);
        } else if (FlutterConstants.RouteNames.defaultRoute.equals(routeName)) {
            NoOpFragmentDelegate noOpFragmentDelegate = new NoOpFragmentDelegate(this);
            removePluginHook(noOpFragmentDelegate);
            addPluginHook(noOpFragmentDelegate);
        }
        // Each call builds a new child from the route and params and replaces the content of
        // fragment_container, so a repeated initPage swaps the old child out.
        flutterFragment = new FlutterFragment.a_2()
                .do__2(routeName)
                .do__3(params)
                .if__2();
        getChildFragmentManager()
                .beginTransaction()
                .replace(com.zaltatro.common.R.id.fragment_container, flutterFragment)
                .commit();
    }

    /**
     * Sums the heights the host's bars cover: common_48dp when hasPlayingBar, tab_bar_height when
     * the tab bar is visible, and the navigation bar inset (0 unless the bar is translucent) for
     * routes outside routesWithoutNavBar. Example: with 144 px and 168 px for the two dimensions,
     * both bars shown, a 126 px inset and a route not in the list, the padding is 438 px.
     */
    void updateBottomPadding() {
        int windowInset = NavigationBarCompat.isTranslucentNavigationBar() ? NavigationBarCompat.getWindowBottomInset() : 0;
        int bottomPadding = 0;
        if (hasPlayingBar()) {
            bottomPadding += getResources().getDimensionPixelOffset(com.zaltatro.common.R.dimen.common_48dp);
        }
        if (tabBarVisible) {
            bottomPadding += getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
        }
        if (!routesWithoutNavBar.contains(routeName)) {
            bottomPadding += windowInset;
        }
        containerLayout.setNormalBottomPadding(bottomPadding);
    }

    @Override
    public boolean hasPlayingBar() {
        // An empty playback queue hides the playing bar even when the arguments allow it.
        return playBarVisible && (PlaybackServiceUtil.getQueueSize() != 0);
    }

    @Override
    public void setArguments(Bundle arg) {
        super.setArguments(arg);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DebugLog.isDebug()) {
            DebugLog.log("FlutterContainerFragment", "onPause: " + routeName);
        }
        // new__2 on the child is skipped while suspended or before a child exists.
        if (flutterFragment != null && !sFlutterSuspended) {
            flutterFragment.new__2();
        }
        for (FlutterPageBase plugin : pluginHooks.values()) {
            plugin.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DebugLog.isDebug()) {
            DebugLog.log("FlutterContainerFragment", "onResume: " + routeName);
        }
        EventBus.getDefault().post(new PlayerBarEvent(tabBarVisible));
        // On a later resume, the child's if__2 runs only when this fragment is on stack top and,
        // inside a MainFragmentContainer, is its current fragment. On the first resume it runs
        // only for the default route, which is the one case that clears firstResume here.
        if (flutterFragment != null && !firstResume && isOnStackTop() && !sFlutterSuspended) {
            if (getFrameworkFragment() instanceof MainFragmentContainer) {
                if (((MainFragmentContainer) getFrameworkFragment()).getCurrentFragment() == this) {
                    flutterFragment.if__2();
                }
            } else {
                flutterFragment.if__2();
            }
        } else if (flutterFragment != null && firstResume && FlutterConstants.RouteNames.defaultRoute.equals(routeName) && !sFlutterSuspended) {
            firstResume = false;
            flutterFragment.if__2();
        }
        for (FlutterPageBase plugin : pluginHooks.values()) {
            plugin.onStop();
        }
        // Recomputed on each resume because hasPlayingBar depends on the queue size, which may
        // have changed in the meantime.
        updateBottomPadding();
    }

    public void setSkipNextResume(boolean skipNextResume) {
        this.skipNextResume = skipNextResume;
    }

    @Override
    public void onFragmentResumeAfterPause() {
        super.onFragmentResumeAfterPause();
        if (DebugLog.isDebug()) {
            DebugLog.log("FlutterContainerFragment", "onFragmentResumeAfterPause: " + routeName);
        }
        updateBottomPadding();
        EventBus.getDefault().post(new PlayerBarEvent(tabBarVisible));
        // Under a MainFragmentContainer that is not on stack top, the first call after
        // skipNextResume is set is swallowed and only clears the flag. In every other case the
        // child's if__2 runs and both flags are cleared.
        if (flutterFragment != null && !sFlutterSuspended) {
            if (getParentFragment() instanceof MainFragmentContainer) {
                if (!((MainFragmentContainer) getParentFragment()).isOnStackTop()) {
                    if (skipNextResume) {
                        skipNextResume = false;
                    } else {
                        firstResume = false;
                        flutterFragment.if__2();
                    }
                } else {
                    firstResume = false;
                    skipNextResume = false;
                    flutterFragment.if__2();
                }
            } else {
                firstResume = false;
                skipNextResume = false;
                flutterFragment.if__2();
            }
        }
        for (FlutterPageBase plugin : pluginHooks.values()) {
            plugin.onFragmentResumeAfterPause();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (DebugLog.isDebug()) {
            DebugLog.log("FlutterContainerFragment", "onFragmentPause: " + routeName);
        }
        // On pause the keyboard is hidden and the tab bar is hidden through PlayerBarEvent(false).
        // onResume and onFragmentResumeAfterPause post the real state again.
        DisplayUtils.hideSoftInput(getActivity());
        EventBus.getDefault().post(new PlayerBarEvent(false));
        if (flutterFragment != null && !sFlutterSuspended) {
            flutterFragment.new__2();
        }
        for (FlutterPageBase plugin : pluginHooks.values()) {
            plugin.onShow();
        }
    }

    public void onEventMainThread(RightMenuBuilder rightMenuBuilder) {
        // Only the instance on stack top notifies ChannelManager.
        if (isOnStackTop()) {
            ChannelManager.getInstance().notifyCollectChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the child FlutterFragment first and then to every hook, which is how a
        // picker hook added by the PendingCall handler gets its result.
        if (null != flutterFragment) {
            flutterFragment.onActivityResult(requestCode, resultCode, data);
        }
        for (FlutterPageBase plugin : pluginHooks.values()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (DebugLog.isDebug()) {
            DebugLog.log("FlutterContainerFragment", "onDestroyView: " + routeName);
        }
        for (FlutterPageBase plugin : pluginHooks.values()) {
            plugin.onHide();
        }
        // Stops the loading animation if it is running, since the view that holds it is going
        // away.
        if (null != loadingAnimation && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
    }

    public void setBarsHidden(boolean hide) {
        // Calls must alternate: hide saves the current values before clearing them, and show
        // restores them and shows again only the bars that were visible.
        if (hide) {
            EventBus.getDefault().post(new PlayerBarEvent(false));
            getDelegate().setPlayingBarShown(false);
            savedPlayBarVisible =  playBarVisible;
            savedTabBarVisible = tabBarVisible;
            playBarVisible = false;
            tabBarVisible = false;
        } else {
            tabBarVisible = savedTabBarVisible;
            playBarVisible = savedPlayBarVisible;
            if (tabBarVisible) {
                EventBus.getDefault().post(new PlayerBarEvent(true));
            }
            if (playBarVisible) {
                getDelegate().setPlayingBarShown(true);
            }
        }
        updateBottomPadding();
    }

    public void onEventMainThread(FlagHolder playBarShownEvent) {
        // Only recomputes the padding; the event's contents are not read.
        updateBottomPadding();
    }

    /**
     * Dart's pickPhoto, which MethodChannelHandler posts with the page's unique id (as the call's
     * method): this page opens the gallery picker for one photo and answers the call with it, as
     * selectImages does. A call for another page's id is left to that page.
     */
    public void onEventMainThread(PendingCall pendingCall) {
        if (findByRoute(pendingCall.method) != this) {
            return;
        }
        // Allows one photo at most. Registering the picker as a hook, after releasing any earlier
        // picker, lets it receive the gallery's onActivityResult.
        ImagePickerDelegate picker = new ImagePickerDelegate(this, null, pendingCall.result);
        picker.setMaxCount(1);
        removePluginHook(picker);
        addPluginHook(picker);
        picker.pickImages();
    }
}
