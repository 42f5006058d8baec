/*
 * Shows an empty or error panel for a list, inflating it from a ViewStub the first time a state is
 * shown and reusing the same child views after that. Each show method picks the icon, message, tip
 * and visible buttons for one state. Button clicks are sent to DataCollector and then to the
 * listener's primary or secondary callback. When a listener is set, showNetworkError hands the
 * icon and text to the listener's onError and hides this panel instead of drawing it. The onEnter
 * and onError callbacks come from FanxingStateCallback, which EmptyStateListener extends.
 */
package com.zaltatro.android.app.fanxing.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.banner.EmptyStateView.EmptyStateListener;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.fanxing.widget.FanxingStateCallback;

public class EmptyStateView {
    private Context context;
    private EmptyStateListener listener;

    /**
     * Holds either a ViewStub or a ready layout; initViews replaces a stub with its inflated
     * layout, so after that this field is the real panel.
     */
    private View rootView;
    private ImageView emptyIcon;
    private TextView messageText;
    private TextView tipText;
    private KGCommonButton primaryButton;
    private KGCommonButton secondaryButton;
    /**
     * Set only at the end of initViews; it stops a second inflate of the ViewStub, and it lets
     * hide skip a panel that was never shown.
     */
    private boolean viewsInflated;

    public EmptyStateView(Context context, View rootView, EmptyStateView.EmptyStateListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.listener = listener;
    }

    /**
     * Must run before any child view field is used; every show method except the listener branch
     * of showNetworkError calls it lazily.
     */
    private void initViews() {
        if (rootView instanceof ViewStub) {
            rootView = ((ViewStub) rootView).inflate();
        }
        emptyIcon = rootView.findViewById(R.id.fxc);
        messageText = rootView.findViewById(R.id.fxd);
        tipText = rootView.findViewById(R.id.g2h);
        primaryButton = rootView.findViewById(R.id.fxe);
        secondaryButton = rootView.findViewById(R.id.g2i);

        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking is wrapped in a catch of Throwable so a failure there cannot stop the
                // listener callback below.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 埋点失败不影响点击处理
                }
                if (listener != null) {
                    listener.onPrimaryAction();
                }
            }
        });
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 埋点失败不影响点击处理
                }
                if (listener != null) {
                    listener.onSecondaryAction();
                }
            }
        });
        viewsInflated = true;
    }

    /**
     * 隐藏空状态视图
     */
    public void hide() {
        // onEnter fires even when the panel was never inflated; the early return avoids inflating
        // a stub just to hide it.
        if (listener != null) {
            listener.onEnter();
        }
        if (!viewsInflated) {
            return;
        }
        rootView.setVisibility(View.GONE);
    }

    /**
     * 显示网络连接错误
     */
    public void showNetworkError() {
        // With a listener, the listener draws the error and this panel is hidden; without one, the
        // panel inflates and shows the error itself.
        if (listener != null) {
            String emptyText = "无法连接网络，轻触屏幕重试";
            // The offline text is the default and is swapped for the load-failed text when a
            // network is up, e.g. connected but the request failed.
            if (DisplayUtil.isNetworkAvailable(context)) {
                emptyText = "加载失败，轻触屏幕重试";
            }
            listener.onError(R.drawable.e6_, emptyText);
            // rootView may still be the uninflated stub here; setting GONE on a ViewStub does not
            // inflate it.
            rootView.setVisibility(View.GONE);
        } else {
            if (!viewsInflated) {
                initViews();
            }
            emptyIcon.setImageResource(R.drawable.e6_);
            String emptyText = "无法连接网络，轻触屏幕重试";
            if (DisplayUtil.isNetworkAvailable(context)) {
                emptyText = "加载失败，轻触屏幕重试";
            }
            messageText.setText(emptyText);
            tipText.setVisibility(View.GONE);
            primaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示列表为空
     */
    public void showEmpty() {
        if (!viewsInflated) {
            initViews();
        }
        emptyIcon.setImageResource(com.zaltatro.common.R.drawable.empty_icon);
        messageText.setText("当前没有主播数据");
        tipText.setVisibility(View.GONE);

        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.GONE);

        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        // Removes the whole-panel tap handler that showServerError installs; of the show methods,
        // only this one clears it.
        rootView.setOnClickListener(null);

        if (listener != null) {
            listener.onEnter();
        }
    }

    /**
     * 显示服务器错误
     */
    public void showServerError(String errorMsg) {
        if (!viewsInflated) {
            initViews();
        }
        emptyIcon.setImageResource(R.drawable.e6_);
        // A null or empty errorMsg falls back to the maintenance text.
        messageText.setText(TextUtils.isEmpty(errorMsg) ? "服务器正在维护，请稍候再试" : errorMsg);
        tipText.setVisibility(View.GONE);

        primaryButton.setVisibility(View.VISIBLE);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        // The server-error state shows no buttons, so tapping anywhere on the panel stands in for
        // the primary action.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 埋点失败不影响点击处理
                }
                if (listener != null) {
                    listener.onPrimaryAction();
                }
            }
        });
    }

    /**
     * 显示定位权限相关状态
     */
    public void showLocationError(boolean permission) {
        if (!viewsInflated) {
            initViews();
        }
        emptyIcon.setImageResource(com.zaltatro.common.R.drawable.kg_no_location_img);
        messageText.setText("无法查看附近直播");
        // permission true means locating failed and the button offers a retry; false means
        // permission is missing and the button offers to grant it. The listener's
        // onSecondaryAction gets no hint of which case it was.
        tipText.setText(permission ? "位置信息获取失败" : "您未开启地理位置授权");
        tipText.setVisibility(View.VISIBLE);

        secondaryButton.setText(permission ? "重新定位" : "开启授权");
        secondaryButton.setVisibility(View.VISIBLE);
        primaryButton.setVisibility(View.GONE);

        rootView.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onEnter();
        }
    }

    /**
     * 空状态交互回调
     */
    public interface EmptyStateListener extends FanxingStateCallback {
        /**
         * Fired by the primary button and by the whole-panel tap in the server-error state.
         */
        void onPrimaryAction();

        /**
         * Fired only by the secondary button, which only showLocationError makes visible.
         */
        void onSecondaryAction();
    }
}
