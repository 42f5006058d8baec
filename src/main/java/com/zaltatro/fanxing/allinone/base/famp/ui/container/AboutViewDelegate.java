/*
 * Shows an about sheet for one mini app over a host layout, driven by IPC messages from that app's
 * instance. The constructor registers the object as a listener. Message 9 posts a refresh that
 * inflates the view lazily, animates it in and requests the data. Message 10 posts the hide
 * animation. Data comes from the registry handler "getAboutInfo": a result of the expected type is
 * cached and bound into three title/content pairs, while any other result or an error shows the
 * overlay, whose click retries. release must be called to drop the listener.
 */
package com.zaltatro.fanxing.allinone.base.famp.ui.container;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.famp.AppInstance;
import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;
import com.zaltatro.fanxing.allinone.base.famp.core.context.MessageListener;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.ApiCallback;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.entity.MPAbout;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.entity.MPAboutItem;
import com.zaltatro.fanxing.allinone.common.AppResourceIds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * about页面
 */
public class AboutViewDelegate implements MessageListener {
    private ViewGroup rootView;
    private Context context;
    private ViewGroup parentView;
    private ViewGroup overlay;
    private String appId;
    /**
     * Cached response; once set, every later fetchAboutInfo call returns at once without asking
     * again, and a failed request leaves it null so a retry really refetches.
     */
    private MPAbout aboutInfo;
    private View panel;
    /**
     * Bound to the main looper so the Runnables posted from onMessage and from the API callbacks
     * touch views on the UI thread.
     */
    private Handler handler;
    private TextView developerTypeTitle;
    private TextView developerTypeContent;
    private TextView developerTitle;
    private TextView developerContent;
    private TextView privacyTitle;
    private TextView privacyContent;
    /**
     * Both animations are loaded on first use and then reused; the hide one carries the listener
     * that makes the view GONE.
     */
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Looked up once in the constructor and kept so release removes the same listener; when no
     * instance exists for appId it is null and no messages arrive.
     */
    private AppInstance mpInstance;

    AboutViewDelegate(String appId) {
        this.appId = appId;
        handler = new Handler(Looper.getMainLooper());
        this.mpInstance = ContainerHolder.getContainer().getAppInstance(appId);
        if (mpInstance != null) {
            mpInstance.getIpc().addListener(this);
        }
    }


    /**
     * 添加至布局中
     *
     * @param parentView 布局
     */
    public void attachView(ViewGroup parentView) {
        this.parentView = parentView;
        // The application context is kept; until attachView has run, context is null and
        // inflateView does nothing, so message 9 is dropped.
        context = parentView.getContext().getApplicationContext();

        // On the first attach rootView is still null, so nothing is added here and inflateView
        // adds the view later. On re-attach the view is first taken off any old parent, since a
        // View with a parent cannot be added again; -1, -1 are MATCH_PARENT width and height.
        if (this.parentView != null && rootView != null) {
            removeRootView();
            this.parentView.addView(rootView, -1, -1);
        }
    }

    /**
     * 把view从布局中移除
     */
    public void detachView() {
        // rootView and the looked-up child views are kept, so a later attachView puts the same
        // view back without inflating again.
        removeRootView();
        parentView = null;
        context = null;
    }

    /**
     * 把view从其父布局中移除
     */
    private void removeRootView() {
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
    }

    /**
     * view初始化
     */
    private void inflateView() {
        // Runs only once per delegate, and only after attachView has set context; later calls
        // return because rootView is set.
        if (rootView != null || context == null) {
            return;
        }
        rootView = (ViewGroup) View.inflate(context, AppResourceIds.LayoutIds.mpAboutView, null);
        panel = rootView.findViewById(AppResourceIds.StringIds.aboutPanel);
        overlay = rootView.findViewById(AppResourceIds.StringIds.aboutOverlay);
        // The overlay is the retry surface: a click swaps it for the panel and asks again for the
        // data.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOverlay();
                showPanel();
                fetchAboutInfo();
            }
        });
        developerTypeTitle = rootView.findViewById(AppResourceIds.StringIds.developerTypeTitle);
        developerTypeContent = rootView.findViewById(AppResourceIds.StringIds.developerTypeContent);
        developerTitle = rootView.findViewById(AppResourceIds.StringIds.developerTitle);
        developerContent = rootView.findViewById(AppResourceIds.StringIds.developerContent);
        privacyTitle = rootView.findViewById(AppResourceIds.StringIds.privacyTitle);
        privacyContent = rootView.findViewById(AppResourceIds.StringIds.privacyContent);
        // If detached between attach and this point, the view is built but not added; the next
        // attachView adds it.
        if (parentView != null) {
            parentView.addView(rootView, -1, -1);
        }
    }

    /**
     * Inflation happens inside the posted Runnable on the main thread; when rootView is still null
     * after it (no context yet) nothing is shown or fetched.
     */
    private void refreshView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                inflateView();
                if (rootView == null) {
                    return;
                }
                show();
                fetchAboutInfo();
            }
        });
    }

    private void hide() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideAnimated();
            }
        });
    }

    /**
     * 显示
     */
    private void show() {
        if (rootView == null) {
            return;
        }
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(context, AppResourceIds.MiscIds.showAnim);
        }
        rootView.setVisibility(View.VISIBLE);
        rootView.startAnimation(showAnimation);
    }

    /**
     * 隐藏动画效果
     */
    private void hideAnimated() {
        if (rootView == null) {
            return;
        }
        if (hideAnimation == null) {
            // Uses the view's own context, since context may already be null after detachView.
            hideAnimation = AnimationUtils.loadAnimation(rootView.getContext(), AppResourceIds.MiscIds.hideAnim);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view becomes GONE only when the animation ends, so it stays on screen
                    // while the animation runs.
                    if (rootView != null) {
                        rootView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        rootView.startAnimation(hideAnimation);
    }


    /**
     * 获取about关于item
     */
    private void fetchAboutInfo() {
        // A cached result returns before the panel/overlay toggles, leaving the already bound
        // content in place.
        if (aboutInfo != null) {
            return;
        }
        // The panel is shown and the overlay hidden while the request is in flight; the callback
        // later hides the panel on success or shows the overlay on failure.
        showPanel();
        hideOverlay();
        final JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("api_app_id", appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If no instance exists now, the method returns with the panel still showing and no
        // request made.
        AppInstance mpInstance = ContainerHolder.getContainer().getAppInstance(appId);
        if (mpInstance == null) {
            return;
        }
        // The handler found under "getAboutInfo" is invoked directly; its callbacks may come on
        // any thread, so both branches post view work to handler.
        mpInstance.getRegistry().getHandler("getAboutInfo").invoke(paramsObj, new ApiCallback() {
            @Override
            public void onSuccess(final Object result) {
                // Anything other than MPAbout, null included, counts as failure: the overlay is
                // shown for a retry and aboutInfo stays null.
                if (!(result instanceof MPAbout)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showOverlay();
                        }
                    });
                    return;
                }
                // Assigned before posting, so a fetch started before the Runnable runs already
                // sees it and returns early.
                aboutInfo = (MPAbout) result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bindAboutInfo();
                        hidePanel();
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                Logger.debug("FAMP", "onclick fail errorCode:" + errorCode + "   errorMsg:" + errorMsg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showOverlay();
                    }
                });
            }
        });
    }


    /**
     * 绑定获取的数据信息
     */
    private void bindAboutInfo() {
        // Binding needs both the data and the inflated views; either missing leaves the views as
        // they are.
        if (aboutInfo == null || rootView == null) {
            return;
        }
        hideOverlay();
        hidePanel();
        bindItem(aboutInfo.getDeveloperType(), developerTypeTitle, developerTypeContent);
        bindItem(aboutInfo.getDeveloper(), developerTitle, developerContent);
        bindItem(aboutInfo.getPrivacy(), privacyTitle, privacyContent);
    }

    /**
     * 绑定item数据信息至view中
     */
    private void bindItem(MPAboutItem item, TextView titleTextView, TextView contentTextView) {
        // Each missing piece clears its TextView rather than keeping old text: a null item empties
        // both, a null title gives an empty title, and a null or empty content array empties the
        // body.
        if (item == null) {
            titleTextView.setText("");
            contentTextView.setText("");
            return;
        }
        titleTextView.setText(item.getTitle() == null ? "" : item.getTitle());
        String[] content = item.getContent();
        if (content == null || content.length <= 0) {
            contentTextView.setText("");
            return;
        }
        // Lines are joined with a newline only between entries, so content {"a", "b"} shows as two
        // lines with no trailing break.
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < content.length; i++) {
            if (i != 0) {
                buf.append("\n");
            }
            buf.append(content[i]);
        }
        contentTextView.setText(buf.toString());
    }


    /**
     * These four toggles read fields set only by inflateView, so they are called after it has run.
     */
    private void showOverlay() {
        overlay.setVisibility(View.VISIBLE);
    }

    private void hideOverlay() {
        overlay.setVisibility(View.GONE);
    }

    private void showPanel() {
        panel.setVisibility(View.VISIBLE);
    }

    private void hidePanel() {
        panel.setVisibility(View.GONE);
    }


    /**
     * 释放资源
     */
    public void release() {
        // Only removes the IPC listener; the view stays in its parent until detachView.
        if (mpInstance != null) {
            mpInstance.getIpc().removeListener(this);
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Code 9 shows and loads, code 10 hides; every other code is ignored.
        switch (msg.what) {
            case 9:
                refreshView();
                break;
            case 10:
                hide();
                break;
            default:
                break;
        }
    }
}
