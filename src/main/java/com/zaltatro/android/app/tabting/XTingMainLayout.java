/*
 * Builds the listen tab's collapsible header around a scrollable layout and its view pager. The
 * collapse distance is the large tab height less the search bar, top margin and icon margin.
 * Scroll callbacks turn that distance into fade progress and interpolated header padding, and show
 * the search bar. When a touch ends, the header snaps to fully open or fully collapsed. Clicks are
 * recorded first, then sent to the listener or posted as a tab request event.
 */
package com.zaltatro.android.app.tabting;

import android.animation.IntEvaluator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.tabting.recommend.SwipeXTingTabView;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.common.widget.fade.effect.TitleFadeEffect;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.SkinBackgroundDrawables;
import com.zaltatro.common.base.MainFragmentViewPage;
import com.zaltatro.common.base.TabRequestEvent;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.pressedLayout.KGPressedAlphaRelativeLayout;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

import de.greenrobot.event.EventBus;

/**
 * 听界面顶层皮肤样式管理
 */
public class XTingMainLayout implements View.OnClickListener, KtvScrollableLayout.OnScrollListener {
    private View rootView;
    private KtvScrollableLayout scrollableLayout;
    private MainFragmentViewPage viewPage;
    private RelativeLayout headerLayout;
    private ImageView coverImage;
    private SwipeXTingTabView tabView;
    private KGPressedAlphaRelativeLayout leftEntryLayout;
    private KGPressedAlphaRelativeLayout searchLayout;
    private KGPressedAlphaRelativeLayout entryLayout;
    private Space spaceView;
    private Context context;
    /**
     * Interpolates header padding between the expanded and collapsed sizes as the scroll fraction
     * goes from 0 to 1.
     */
    private IntEvaluator intEvaluator = new IntEvaluator();
    /**
     * Header collapse distance in pixels. It is the upper limit for scrolling and the base for
     * fade ranges and snapping.
     */
    private int scrollRange;

    private TingMainLayoutListener listener;

    // 滚动动画
    private ScrollFadeController leftScrollAnim = new ScrollFadeController();
    private ScrollFadeController rightScrollAnim = new ScrollFadeController();

    public XTingMainLayout(Context context) {
        this.context = context;
        initViews();
    }

    public void setDisableScroll(boolean disable) {
        scrollableLayout.setDisableScroll(disable);
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.bn3, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        scrollableLayout = (KtvScrollableLayout) ViewHolderUtils.findView(rootView, R.id.k3b);
        scrollableLayout.setDispatchEventEnable(false);// 自己控制触摸消息的传递
        viewPage = (MainFragmentViewPage) ViewHolderUtils.findView(rootView, R.id.k3c);

        headerLayout = (RelativeLayout) ViewHolderUtils.findView(rootView, R.id.jvq);
        coverImage = (ImageView) ViewHolderUtils.findView(rootView, R.id.jw2);
        tabView = (SwipeXTingTabView) ViewHolderUtils.findView(rootView, R.id.jvr);
        spaceView = (Space) ViewHolderUtils.findView(rootView, R.id.do7);
        // A pending tag of exactly three characters sets setDisposeAI(true) and makes the spacer
        // GONE. Any other tag or none does the opposite.
        if (!TextUtils.isEmpty(XTingMainFragment.sPendingTag) && XTingMainFragment.sPendingTag.length() == 3) {
            tabView.setDisposeAI(true);
            spaceView.setVisibility(View.GONE);
        } else {
            tabView.setDisposeAI(false);
            spaceView.setVisibility(View.VISIBLE);
        }
        leftEntryLayout = (KGPressedAlphaRelativeLayout) ViewHolderUtils.findView(rootView, R.id.jvt);

        searchLayout = (KGPressedAlphaRelativeLayout) ViewHolderUtils.findView(rootView, R.id.jw1);
        searchLayout.setContentDescription("搜索");

        entryLayout = (KGPressedAlphaRelativeLayout) ViewHolderUtils.findView(rootView, R.id.k3_);

        searchLayout.setOnClickListener(this);
        entryLayout.setOnClickListener(this);
        scrollableLayout.setOnScrollListener(this);
        leftEntryLayout.setOnClickListener(this);
        // For instance, dimensions of 200, 40, 20 and 10 px give a range of 200 - 40 - 20 - 10 =
        // 130 px.
        scrollRange = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_main_discovery_tab_large_height)
                - getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_main_discovery_tab_search_bar_height)
                - getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_main_discovery_tab_top_margin_top)
                - getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_main_discovery_tab_icon_margin_bottom);
        // Caps how far the layout can scroll to the collapse distance.
        scrollableLayout.setMaxY(scrollRange, true);

        initScrollAnims();
        updateHeaderBackground();
        applyHeaderPadding();
    }

    private Resources getResources() {
        return context.getResources();
    }

    /**
     * 初始化滚动动画
     */
    private void initScrollAnims() {
        // The left fade spans 70% of the range and the right cover fade half of it. A 130 px range
        // gives 91 px and 65 px.
        leftScrollAnim.setFadeRange((int) (scrollRange * 0.7f));
        leftScrollAnim.setFadeEffect(new TitleFadeEffect());

        rightScrollAnim.setTargetView(coverImage);
        rightScrollAnim.setFadeRange(scrollRange / 2);
        rightScrollAnim.setFadeEffect(new TitleFadeEffect());
    }

    /**
     * @return the rootView
     */
    public View getRootView() {
        return rootView;
    }

    public KtvScrollableLayout getScrollableLayout() {
        return scrollableLayout;
    }

    /**
     * Despite its name, this sets the header's top margin from a dimension, not its padding.
     */
    public void applyHeaderPadding() {
        int marginTop = getResources().getDimensionPixelSize(R.dimen.afj);
        DisplayUtils.setMarginTop(headerLayout, marginTop);
    }

    /**
     * 更新标题栏背景
     */
    public void updateHeaderBackground() {
        if (headerLayout == null) {
            return;
        }

        // Checked in order, custom picture skin first. Night, simple and any other skin all end
        // with a transparent header.
        if (SkinUtils.isCustomSkin()) {
            headerLayout.setBackground(SkinBackgroundDrawables.getPictureBackground());
        } else if (SkinUtils.isCustomColorSkin()) {
            headerLayout.setBackground(SkinBackgroundDrawables.getColorBackground());
        } else if (SkinUtils.isDefaultSkin()) {
            headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.aus));
        } else if (SkinUtils.isNightMode() || SkinUtils.isSimpleSkin()) {
            headerLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            headerLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onScroll(int currentY, int maxY, int deltaY) {
        // The fraction runs from 0 (expanded) to 1 (collapsed).
        float percent = (float) currentY / maxY;

        int marginRight = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_main_discovery_tab_margin_right);

        int expandSearchPadLeft = getResources()
                .getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_main_discovery_tab_view_expand_padding_left);
        int expandSearchPadRight = getResources()
                .getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_main_discovery_tab_view_expand_padding_right);
        int shrinkSearchPadLeft = getResources()
                .getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_main_discovery_tab_view_shrink_padding_left);

        if (currentY >= 0) {
            leftScrollAnim.setScrollProgress(currentY);
            // The search bar appears only once scrolling passes the right fade range, and the
            // cover fade is measured from that point. The bar takes clicks only when fully
            // collapsed.
            if (currentY >= rightScrollAnim.getFadeRange()) {

                searchLayout.setVisibility(View.VISIBLE);

                rightScrollAnim.setScrollOffset(currentY - rightScrollAnim.getFadeRange());
            } else {
                searchLayout.setVisibility(View.GONE);
            }
            if (maxY == currentY) {
                searchLayout.setClickable(true);
            } else {
                searchLayout.setClickable(false);
            }
            // For example, at fraction 0.5 with 40 px expanded and 10 px collapsed padding,
            // padLeft is 25 px.
            int padLeft = intEvaluator.evaluate(percent, expandSearchPadLeft, shrinkSearchPadLeft);
            int padRight = intEvaluator.evaluate(percent, expandSearchPadRight, marginRight);
            headerLayout.setPadding(padLeft, 0, padRight, 0);
        } else {
            // A negative position is drawn as fully collapsed, with both fades complete and the
            // search bar shown.
            leftScrollAnim.setScrollProgress(leftScrollAnim.getFadeRange());
            rightScrollAnim.setScrollOffset(rightScrollAnim.getFadeRange());
            headerLayout.setPadding(shrinkSearchPadLeft, 0, marginRight, 0);
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAction(MotionEvent event, int currentY, int maxY, int minY) {
        snapScroll(currentY);
    }

    /**
     * Only positions strictly between 0 and the range snap. With a range of 130, half is 65, so 64
     * goes to 0 and 65 goes to 130. Posting runs the scroll after the current event is handled.
     */
    public void snapScroll(int currentY) {
        final int max = scrollRange;
        final int half = max / 2;
        if (currentY < max && currentY > 0) {
            scrollableLayout.post(new Runnable() {
                @Override
                public void run() {
                    scrollableLayout.scrollTo(scrollableLayout.getScrollX(), currentY < half ? 0 : max);
                }
            });
        }
    }

    /**
     * Search and the right entry go to the listener and are ignored while it is null. The left
     * entry posts a tab request on the default EventBus.
     */
    public void onViewClicked(View view) {
        if (view == null)
            return;
        int id = view.getId();
        if (id == R.id.jw1) {
            if (listener != null) {
                listener.onSearchClicked();
            }
        } else if (id == R.id.jvt) {
            TabRequestEvent event = new TabRequestEvent(1, true, true);
            EventBus.getDefault().post(event);
        } else if (id == R.id.k3_) {
            if (listener != null)
                listener.onEntryClicked();
        }
    }

    /**
     * @return the tabView
     */
    public SwipeXTingTabView getTabView() {
        return tabView;
    }

    /**
     * @return the mainFragmentViewPage
     */
    public MainFragmentViewPage getMainFragmentViewPage() {
        return viewPage;
    }

    public void setTingMainLayoutListener(TingMainLayoutListener l) {
        listener = l;
    }

    public void release() {
    }

    public interface TingMainLayoutListener {
        public void onSearchClicked();

        public void onEntryClicked();
    }

    @Override
    public void onClick(View v) {
        // Any failure while recording the click is swallowed, so the click still reaches
        // onViewClicked.
        try {
            DataCollector.getInstance().recordClick(v);
        } catch (Throwable e) {
        }
        onViewClicked(v);
    }
}
