/*
 * Drives a floating web view, wrapped in FloatWebViewHelper, that sits over a scrolling list. The
 * constructor registers on EventBus, builds the tip text animators and, when the remote switch
 * allows it, creates the helper at once; onDestroy unregisters and destroys it. A FloatViewConfig
 * is requested, one request at a time, and handed to the helper when it arrives. refresh, called
 * from onStart and onResume, retries the request while no config is loaded. List scrolls become
 * collapse and expand calls, a SystemConfigUpdateEvent can create the helper late or mark it for
 * destruction, and tracked views set its top offset.
 */
package com.zaltatro.android.app.fanxing.live.head;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.live.bean.FloatViewConfig;
import com.zaltatro.android.app.fanxing.live.hall.request.FloatConfigRequest;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.view.web.DataCollectWebView;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.fxdialog.FxDialogManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.SystemConfig;
import com.zaltatro.fanxing.event.SystemConfigUpdateEvent;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FloatHeadController {
    Activity activity;
    View rootView;
    boolean autoShow;
    private boolean forceShow;
    private TextView textView;
    private ValueAnimator textSizeAnimator;
    private ValueAnimator heightAnimator;
    AbsFrameworkFragment fragment;
    private boolean requesting = false;
    private boolean pendingDestroy = false;
    private volatile FloatWebViewHelper webViewHelper;
    private List<View> trackedViews = new ArrayList<>();
    private int topOffset = 0;

    private int scrollOffset;
    private int lastFirstVisibleItem;
    private FloatViewConfig config;

    public FloatHeadController(Activity activity, View root, boolean autoShow,boolean forceShow,AbsFrameworkFragment fragment) {
        this.activity = activity;
        this.rootView = root;
        this.autoShow = autoShow;
        this.forceShow = forceShow;
        this.fragment = fragment;
        // rootView must be non-null here, because findView returns null without it and
        // initAnimators reads the text view at once.
        textView = (TextView) findView(R.id.b_v);
        initAnimators();
        initFloatView();
        EventBus.getDefault().register(this);
    }

    private void initFloatView(){
        if (isFloatEnabled(activity)) {
            // The helper exists only when the switch enables this channel; the other methods treat
            // a null helper as no floating view.
            webViewHelper = new FloatWebViewHelper(activity,fragment,findView(R.id.hn9), createWebView(),forceShow,autoShow);
        }
        LayoutTransition transition = new LayoutTransition();
        transition.disableTransitionType(LayoutTransition.APPEARING);
        transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        transition.setDuration(100);

        loadFloatConfig();
    }

    private void loadFloatConfig() {
        // requesting blocks overlapping requests. Success and failure both clear it, so the next
        // refresh can try again if no config was stored.
        if (requesting) {
            return;
        }
        requesting = true;
        FloatConfigRequest request = new FloatConfigRequest(activity);
        request.send(new DataCallback(FloatViewConfig.class) {
            @Override
            public void success(Object data, long delayTime) {
                onConfigLoaded((FloatViewConfig) data, delayTime);
            }

            @Override
            public void fail(int errorCode, String errorMessage, ErrorType errorType) {
                requesting = false;
            }

            public void onConfigLoaded(FloatViewConfig config, long delayTime) {
                requesting = false;
                // A null config leaves the field as it was, so while it is still unset, refresh
                // requests again.
                if (config == null) {
                    return;
                }
                FloatHeadController.this.config = config;
                refresh();
                if (webViewHelper != null) {
                    webViewHelper.setConfig(FloatHeadController.this.config);
                }
            }
        });
    }

    public void refresh() {
        if (config == null) {
            loadFloatConfig();
        }
        // A destroy asked for by a config update waits until the helper is not showing. The flag
        // is cleared either way, so a helper still showing at this point is kept.
        if (pendingDestroy) {
            pendingDestroy = false;
            if (webViewHelper != null && !webViewHelper.isShowing()) {
                webViewHelper.destroy();
                webViewHelper = null;
            }
        }
    }

    public void onResume() {
        refresh();
    }

    public void onStart() {
        refresh();
    }

    public void onPause() {
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (webViewHelper != null) {
            webViewHelper.destroy();
        }
    }

    private boolean isFloatEnabled(Context context){
        // The value is a comma-separated list. If it is absent, or this app's channel appears in
        // it, the float is disabled. Example: with "a,b" and channel "b", the result is false.
        String devices = SystemConfig.getString2("fx_float_switch_android",null);
        if (devices == null){
            return false;
        }
        String channel = DisplayUtils.getChannel(context);
        String[] devicesArray = devices.split(",");
        for (int i = 0; i < devicesArray.length; i ++){
            if (TextUtils.equals(channel,devicesArray[i])){
                return false;
            }
        }
       return true;
    }

    private void initAnimators() {
        float size = textView.getTextSize();
        // Text size runs from 0 up to 1.2 times the current size and back to it over 500 ms. It is
        // set in pixels, so the measured size is reused unchanged.
        textSizeAnimator = ValueAnimator.ofFloat(0.0f, 1.2f * size, size);
        textSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float changingValue = (float) valueAnimator.getAnimatedValue();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, changingValue);
            }
        });
        textSizeAnimator.setTarget(textView);
        textSizeAnimator.setDuration(500);

        //Height
        heightAnimator = ValueAnimator.ofInt(DisplayUtils.dip2px(KGApplication.getContext(), 25), 0);
        // Height shrinks from 25 dp to 0 over 250 ms by rewriting the layout height and requesting
        // layout on each frame.
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int changingValue = (int) valueAnimator.getAnimatedValue();
                textView.getLayoutParams().height = changingValue;
                textView.requestLayout();

            }
        });

        heightAnimator.setTarget(textView);
        heightAnimator.setDuration(250);
    }




    public void hideTipView() {
        // Both animators are cancelled before hiding, so neither keeps resizing the gone view.
        if (textView.getVisibility() == View.VISIBLE) {
            heightAnimator.cancel();
            textSizeAnimator.cancel();
            textView.setVisibility(View.GONE);
        }
    }

    protected <T extends View> T findView(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        return null;
    }

    private int getFirstChildTop(AbsListView absListView){
        // Returns the first child's top, or 0 for a null or empty list, as the reference point for
        // scroll direction.
        if (absListView != null && absListView.getChildAt(0) != null) {
            return absListView.getChildAt(0).getTop();
        } else {
            return 0;
        }
    }

    public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int totalItem) {
        // An empty adapter produces no direction change.
        if (totalItem == 0) {
            return;
        }

        // When the first visible item changes, a higher index means the list moved toward later
        // items and the float collapses; a lower index expands it. The reference top is then reset
        // to the new first child.
        if (FloatHeadController.this.lastFirstVisibleItem != firstVisibleItem) {
            if (firstVisibleItem > lastFirstVisibleItem) {
                hideFloat();
            } else {
                showFloat();
            }
            scrollOffset = getFirstChildTop(absListView);
            FloatHeadController.this.lastFirstVisibleItem = firstVisibleItem;
        } else {
            int top = getFirstChildTop(absListView);

            // With the same first item, only moves larger than DisplayUtils.toPx(10) count.
            // Example: a previous top of -20 and a current top of -50 differ by 30. If that
            // exceeds the threshold, the content moved up and the float collapses.
            boolean hasAboveOrBelow = Math.abs(scrollOffset - top)
                    > DisplayUtils.toPx(10);
            if (hasAboveOrBelow) {
                if (scrollOffset > top) { // 上滚(actual)
                    hideFloat();
                } else {
                    showFloat();
                }
            }
            // Updated even after small moves, so slow scrolling never adds up distance across
            // calls.
            scrollOffset = top;
        }
    }

    private void hideFloat() {
        if (webViewHelper != null) {
            webViewHelper.collapse();
        }
    }

    private void showFloat() {
        if (webViewHelper != null) {
            webViewHelper.expand();
        }
    }

    public void onEventMainThread(SystemConfigUpdateEvent event) {
        // A config update can enable the float after construction. The helper is then created with
        // any loaded config and shown at once when there is no valid user or a FxDialogManager
        // dialog is showing.
        if (webViewHelper == null && isFloatEnabled(activity)){
            webViewHelper = new FloatWebViewHelper(activity, fragment, findView(R.id.hn9),  createWebView(), forceShow,autoShow);
            if (config != null) {
                webViewHelper.setConfig(config);
            }
            if( (UserPrefs.hasValidUser() == false )
                    || FxDialogManager.getInstance().isShowing()) {
                if(webViewHelper != null) {
                    if (!webViewHelper.isShowing()) {
                        webViewHelper.show();
                    }
                }
            }
        }else if (webViewHelper != null && !isFloatEnabled(activity)){
            // Disabling only marks the helper; refresh destroys it later.
            pendingDestroy = true;
        }
    }

    private WebView createWebView() {
        // Starts hidden with overscroll effects off; the helper decides when to show it.
        DataCollectWebView webView = new DataCollectWebView(rootView.getContext());
        webView.setVisibility(View.GONE);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return webView;
    }


    public void trackView(View view) {
        if (view == null) {
            return;
        }
        // Duplicates are ignored, and every call recomputes the offset.
        if (!trackedViews.contains(view)) {
            trackedViews.add(view);
        }
        updateTopOffset(view);
    }

    public void untrackView(View view) {
        if (view == null) {
            return;
        }
        // Removing a view does not recompute the offset; the next updateTopOffset call does.
        if (trackedViews.contains(view)) {
            trackedViews.remove(view);
        }
    }

    public void updateTopOffset(View view) {
        // A view that is not tracked causes no update, even if other tracked views moved.
        if (!trackedViews.contains(view)) {
            return;
        }
        int offset = 0;
        int[] location ;
        Iterator<View> iterator = trackedViews.iterator();
        while (iterator.hasNext()) {
            View child = iterator.next();
            // detached views are no longer tracked
            if (child.getParent() == null) {
                iterator.remove();
                continue;
            }
            // Each visible tracked view gives its screen y minus 5 dp. While the offset is still 0
            // the value is taken with max, so a negative value leaves it at 0; after that, later
            // views can only lower it. Example: if 5 dp is 15 px and views sit at y 300 and 200,
            // the offset becomes 285 and then 185.
            if (child.getVisibility() == View.VISIBLE) {
                location = new int[2];
                child.getLocationOnScreen(location);
                if (offset == 0) {
                    offset = Math.max(offset, location[1] - DisplayUtils.dip2px(activity, 5.0f));
                } else {
                    offset = Math.min(offset, location[1] - DisplayUtils.dip2px(activity, 5.0f));
                }
            }
        }
        // Without a helper, the result is kept in topOffset.
        if (webViewHelper != null) {
            webViewHelper.setTopOffset(offset);
        } else {
            topOffset = offset;
        }
    }
}
