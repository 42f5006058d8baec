/*
 * Popup window behind the follow panel. It swaps between loading, list, load-failure,
 * network-error and empty states by toggling the visibility of four areas. showLoading() builds a
 * fresh LoadInfo, and the other state methods report success or failure to it. Retry clicks and
 * dismissal are forwarded to a FollowPopCallback set by the owner. A click on the indicator
 * layout's touch area dismisses the window.
 */
package com.zaltatro.common.fxdialog;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGLoadFailureCommonView2;

/**
 * 关注面板的弹出框类
 * 负责Popwindow展示
 */
public class FollowPopWindow extends AnchoredPopupWindow implements
        IndicatorLayout.OnTouchAreaClickListener {

    private View loadingLayout;
    private View emptyLayout;
    private View refreshLayout;
    private View topArrow;
    private TextView headerText;
    private TextView countText;

    private CommonLoadingView loadingView;
    private KGLoadFailureCommonView2 refreshView;
    private TextView emptyText;
    /**
     * May stay null; retry and dismiss forwarding are then skipped.
     */
    private FollowPopCallback callback;

    /**
     * Rebuilt on each showLoading call; stays null until the first one, which is why the other
     * state methods check it.
     */
    private LoadInfo loadingController;
    private IndicatorLayout indicatorLayout;

    public FollowPopWindow(Context context, int width, int height) {
        super(context, width, height);
        // The content layout must be set before initViews, because findContentView looks up views
        // inside it.
        setContentViewRes(R.layout.fx_main_follow_dialog_compact);
        initViews();
    }

    private void initViews() {
        loadingLayout = findContentView(R.id.loading_layout);
        loadingView = (CommonLoadingView) findContentView(R.id.progress_info);
        refreshLayout = findContentView(R.id.refresh_layout);
        emptyLayout = findContentView(R.id.empty_layout);
        topArrow = findContentView(R.id.fx_main_follow_dialog_top_arrow);
        indicatorLayout = (IndicatorLayout) findContentView(R.id.indicator_layout);
        // Touch-area clicks on the indicator dismiss the popup through onTouchAreaClick.
        indicatorLayout.setOnTouchAreaClickListener(this);

        refreshView = (KGLoadFailureCommonView2) refreshLayout.findViewById(R.id.btn_refresh);
        emptyText = (TextView) emptyLayout.findViewById(R.id.show_tips);
        headerText = (TextView) findContentView(R.id.header_textview);
        countText = (TextView) findContentView(R.id.tv_count);
        // 绑定加载失败态的点击事件，需要绑定三处的点击事件
        refreshView.setOnClickListener(clickListener);
        refreshView.findViewById(R.id.failure_notice_tv).setOnClickListener(clickListener);
        refreshView.findViewById(R.id.failure_retry_btn).setOnClickListener(clickListener);
        if (loadingLayout != null) {
            loadingLayout.setTag(805306114, Integer.valueOf(125192473));
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 被监控的方法
            try {
                // Tracking errors are swallowed so the retry still runs.
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
                // 上报不能影响主功能
            }

            onRetryClick();
        }
    };

    // 显示加载 状态
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingView.getLoadingPresenter().startTimer();
        // Each loading pass gets its own reporter tied to the failure view, and content is marked
        // shown immediately.
        loadingController = LoadReporter.newBuilder().setFailureView(refreshView).setPreferPageId(112).build();
        loadingController.notifyContentShown();
        getListView().setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    // 显示list 状态
    public void showList() {
        loadingLayout.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        // Showing the list counts as a successful load for the current reporter.
        if (loadingController != null) {
            loadingController.notifyContentShown();
            loadingController.succeed();
        }
    }

    // 显示加载失败 状态
    public void showLoadFailure() {
        refreshLayout.setVisibility(View.VISIBLE);
        if (loadingController != null) {
            // Reports the failure with the load-failed message, while the network-error state uses
            // failWithMessageLegacy with its own message.
            loadingController
                    .failWithMessage(getAnchorContext().getString(R.string.fx_main_anchor_load_failed));
        }
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        getListView().setVisibility(View.GONE);
    }


    // 显示列表为空 状态
    private void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        getListView().setVisibility(View.GONE);

        // An empty result also counts as a successful load.
        if (loadingController != null) {
            loadingController.notifyContentShown();
            loadingController.succeed();
        }
    }

    // 显示网络异常 状态
    public void showNetError() {
        refreshLayout.setVisibility(View.VISIBLE);
        if (loadingController != null) {
            loadingController.failWithMessageLegacy(
                    getAnchorContext().getString(R.string.fx_main_anchor_net_error));
        }
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        getListView().setVisibility(View.GONE);
    }

    public void setArrowVisible(boolean visible) {
        topArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View getArrowView() {
        return topArrow;
    }

    public void updateIndicator(Rect anchor, int targetY) {
        indicatorLayout.setAnchor(anchor, targetY);
    }

    public void setHeaderText(CharSequence text) {//标题
        headerText.setText(text);
    }

    public void setCountText(CharSequence text) {//计数
        countText.setText(text);
    }

    public void setLoadingTextColor(int color) {//加载字体
        if(loadingView != null){
            loadingView.setTextColor(color);
        }
    }

    /**
     * The empty state and the "no live" state share one layout; only the tip text set after
     * showEmpty differs.
     */
    public void showEmptyState() {
        showEmpty();
        emptyText.setText(R.string.fx_main_anchor_myattention_empty);
    }

    public void showNoLiveState() {
        showEmpty();
        emptyText.setText(R.string.fx_main_anchor_myattention_no_live);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    @Override
    protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
        // Sizes the widget from the anchor's bottom edge.
        setWidgetSpecs(anchorRect.bottom, false);
    }

    @Override
    protected void onPrepare() {
        //准备
    }

    @Override
    protected void onLayoutFinished() {
        //完成
    }

    @Override
    protected void onDismissed() {//隐去
        // Lets the owner reset its per-opening state when the window goes away.
        if (callback != null) {
            callback.onDismissedCallback();
        }
    }

    protected void onRetryClick() {//重试点击事件
        if (callback != null) {
            callback.onRetry();
        }
    }

    public void setCallback(FollowPopCallback callback) {//回调函数
        this.callback = callback;
    }

    @Override
    public void onTouchAreaClick() {//触摸
        dismiss();
    }

    /**
     * popwindow回调函数
     */
    public interface FollowPopCallback {
        /** errview点击后的回调 */
        void onRetry();

        /** popwindow 消失的时候回调 */
        void onDismissedCallback();
    }
}
