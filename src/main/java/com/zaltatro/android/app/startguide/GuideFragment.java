/*
 * Base page of the start guide: each instance reads its position from the arguments, inflates the
 * matching shell layout, then in onViewCreated adds a card layout to the shell, fills its title
 * and description from the item for that position, and sizes the card from the screen metrics.
 * Subclasses load their own picture into the card after calling the base onViewCreated.
 * onActivityCreated measures the screen again, hands display sizes to the shared GuideAnimHelper
 * unless it reports them already set, and binds a few image views. The views found in
 * onViewCreated must exist before applyLayoutMetrics runs, which is why that method binds views
 * first and sizes last.
 */
package com.zaltatro.android.app.startguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import android.support.percent.PercentRelativeLayout;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

/**
 * 引导页
 */
@SuppressLint("NewApi")
public class GuideFragment extends Fragment {

    /**
     * Shell layout per page position; onCreateView indexes it directly, so only positions 0 to 3
     * are valid.
     */
    protected static final int[] CONTENT_LAYOUT = {
            R.layout.ajo,
            R.layout.ajo,
            R.layout.ajo,
            R.layout.ajp};
    // 上、下 图片
    protected ImageView mTopTitle, mMiddleTitle, mContentPerson;
    protected RelativeLayout mContentLayout;
    protected int mPosition;
    /**
     * Screen size in pixels from initScreenSize; setupScreenMetrics may reduce the height by the
     * status bar before sizing the card.
     */
    int screenWidth;
    int screenHeight;
    protected FrameLayout contentFrame;
    protected static final int[] altLayoutIds = {
            R.layout.ajo,
            R.layout.ajp};
    protected RoundedImageView cardImage;
    //描述内容
    private TextView titleView, descriptionView;
    //记录当前页
    protected int pageIndex;
    //记录内容区域的宽度和高度
    protected float contentWidth;
    protected float contentHeight;
    protected View contentView;
    /**
     * The shell's PercentRelativeLayout that getContentView adds the card to; it must be found
     * before getContentView runs.
     */
    protected PercentRelativeLayout parentView;
    /**
     * getContentView indexes this array by mPosition for positions 0 to 2; later positions use extraItems.
     */
    protected final GuideItem[] items = new GuideItem[]{
            new GuideItem("发布动态更便捷", "", "新增发布入口，优化发布流程", "", false, false),
            new GuideItem("私人动态主题歌单", "", "AI为你精选的主题歌单，每天有惊喜", "", false, false),
            new GuideItem("音乐小程序等你来玩", "", "一键创建音乐主题小程序", "", false, false)};

    /**
     * Item for position 3, reached as extraItems[mPosition - items.length].
     */
    protected final GuideItem[] extraItems = new GuideItem[]{new GuideItem("电台新增听书会员", "", "开通听书会员，畅听海量好书", "", false, false)};
    /**
     * Only written by initData while the helper is not yet initialised; otherwise it stays 0.
     */
    private int mScreenWidth = 0;

    protected void initData() {
        // The helper is a shared instance, so the display is measured here only while it reports
        // no data; 272dp is converted to pixels for this display before being handed over.
        if (!GuideAnimHelper.getInstance().isInitData()) {
            Activity activity = getActivity();
            Display display = activity.getWindowManager().getDefaultDisplay();
            mScreenWidth = display.getWidth();
            int mScreenHeight = display.getHeight();
            int dimensionPixeHeight = DisplayUtils.dipToPx(activity, 272.0F);
            GuideAnimHelper mGuideAnimHelper = GuideAnimHelper.getInstance();
            mGuideAnimHelper.setWidthAndHeight(mScreenWidth, mScreenHeight, dimensionPixeHeight);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Without arguments mPosition stays 0 and the first shell layout is used.
            mPosition = getArguments().getInt("position");
        }
        View view = inflater.inflate(CONTENT_LAYOUT[mPosition], container, false);
        // The root view carries its position as an Integer tag.
        view.setTag(mPosition);
        return view;
    }

    protected View getContentView(int layout) {
        // Inflated without a parent, so the explicit MATCH_PARENT percent parameters below decide
        // its size inside parentView.
        View contentView = LayoutInflater.from(getActivity()).inflate(layout, null);
        PercentRelativeLayout.LayoutParams layoutParams = new PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleView = (TextView) contentView.findViewById(R.id.azi);
        descriptionView = (TextView) contentView.findViewById(R.id.azb);
        // Positions 0 to 2 read items; position 3 gives 3 - 3 = 0 and reads extraItems[0];
        // anything higher is out of bounds.
        GuideItem item = mPosition < items.length ? items[mPosition] : extraItems[mPosition - items.length];
        // Either text view may be absent from the layout, and its text is then skipped; the bound
        // fields are read later by applyLayoutMetrics.
        if (titleView != null) {
            titleView.setText(item.getTitle());
        }
        if (descriptionView != null) {
            descriptionView.setText(item.getDescription());
        }
        parentView.addView(contentView, layoutParams);
        return contentView;
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initScreenSize() {
        screenWidth = DisplayUtils.getScreenWidth(KGApplication.getContext());
        screenHeight = DisplayUtils.getScreenHeight(KGApplication.getContext());
    }

    /**
     * 配置屏幕，初始化数据
     */
    protected void setupScreenMetrics() {
        initScreenSize();
        // Below API 19 the status bar height is taken off the measured height before the card is
        // sized.
        if (DisplayUtils.getSdkInt() < 19) {
            screenHeight -= DisplayUtils.getStatusBarHeight();
        }
        applyLayoutMetrics();
    }

    /**
     * 加载引导图片
     * @param guideRes 本地图片资源
     */
    protected void loadGuideImage(int guideRes) {
        // The same resource serves as placeholder and error image, so the card shows it while
        // decoding and on failure; both caches are bypassed, so every call decodes the resource
        // again, center-cropped into cardImage, which onViewCreated must have bound.
        Glide.with(getActivity()).load(Integer.valueOf(guideRes)).asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                .placeholder(guideRes).error(guideRes).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().into(cardImage);
    }

    /**
     * 按屏幕高宽比调整内容区域的尺寸和边距
     */
    private void applyLayoutMetrics() {
        DebugLog.log("guideLog", "screenWidth" + screenWidth + "  screenHeight" + screenHeight + "  比例" + (float) screenHeight / screenWidth);
        DebugLog.log("guideLog", "导航栏高度" + DisplayUtils.getNavigationBarHeight(KGApplication.getContext()) + "   " + DisplayUtils.getNavigationBarInfo(KGApplication.getContext()));
        // Default card width is 81.5% of the screen; screens at least twice as tall as wide get
        // 89.8% and a larger description gap.
        float widthPercent = 0.815f;
        /*高宽比不小于 2 的屏幕*/
        if (screenHeight >= screenWidth * 2) {
            widthPercent = 0.898f;
            if (descriptionView != null) {
                // The cast needs the description's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams itemLayoutParams = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
                itemLayoutParams.topMargin = DisplayUtils.dpToPx(16.0F);
                descriptionView.setLayoutParams(itemLayoutParams);
            }
        } else {
            if (descriptionView != null) {
                RelativeLayout.LayoutParams itemLayoutParams = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
                itemLayoutParams.topMargin = DisplayUtils.dpToPx(7.0F);
                descriptionView.setLayoutParams(itemLayoutParams);
            }
        }
        //按照宽度计算比例
        contentWidth = screenWidth * widthPercent;
        //计算高度
        contentHeight = contentWidth * 1.9F;
        // The card keeps a height of 1.9 times its width. Example at 1080x2160: 2160 >= 2160 picks
        // 0.898, giving width 969.84 and height 1842.70; that exceeds 0.8 x 2160 = 1728, so height
        // becomes 1728 and width 1728 / 1.9 = 909.47, a 909x1728 frame with a 42dp top margin. The
        // frame is resized only when both sizes are positive and the frame exists.
        if (screenWidth > 0 && screenHeight > 0 && contentFrame != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentFrame.getLayoutParams();
            // Same float literal as assigned above, so this test is true exactly on the
            // tall-screen branch.
            if (widthPercent == 0.898f) {
                layoutParams.topMargin = DisplayUtils.dpToPx(70.0F);
                layoutParams.bottomMargin = DisplayUtils.dpToPx(5.0F);
            } else {
                layoutParams.topMargin = DisplayUtils.dpToPx(60.0F);
            }
            // When the card would take 80% or more of the screen height, the height is capped at
            // 80% and the width derived back from it, with tighter spacing and a 23dip title.
            if (contentHeight >= screenHeight * 0.8f) {
                contentHeight = screenHeight * 0.8f;
                //按高度反推宽度
                contentWidth = contentHeight / 1.9F;
                if (descriptionView != null) {
                    RelativeLayout.LayoutParams itemLayoutParams = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
                    itemLayoutParams.topMargin = DisplayUtils.dpToPx(5.0F);
                    descriptionView.setLayoutParams(itemLayoutParams);
                }
                if (titleView != null) titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
                layoutParams.topMargin = DisplayUtils.dpToPx(42.0F);
            }
            //设置高度宽度
            layoutParams.width = (int) contentWidth;
            // Casting truncates the fractional pixels.
            layoutParams.height = (int) contentHeight;
            contentFrame.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Found first because getContentView adds the card to it.
        parentView = (PercentRelativeLayout) findViewById(R.id.apv);
        // The enter button, when the shell has one, starts invisible; GuideAppRecommendFragment
        // shows it again in its onActivityCreated.
        if (findViewById(R.id.ng) != null) {
            findViewById(R.id.ng).setVisibility(View.INVISIBLE);
        }
        contentView = getContentView(R.layout.xj);
        cardImage = (RoundedImageView) contentView.findViewById(R.id.ayp);
        contentFrame = (FrameLayout) contentView.findViewById(R.id.g88);
        // Runs after the text views, card image and frame are bound, since the sizing adjusts all
        // of them.
        setupScreenMetrics();
        if (canApplyCornerStyle()) {
            cardImage.setCornerRadius(DisplayUtils.dpToPx(15.0F));
            contentFrame.setBackground(getResources().getDrawable(R.drawable.f4l));
        }

    }
    //API 21 以上且视图与资源可用时才设置圆角背景
    private boolean canApplyCornerStyle() {
        return Build.VERSION.SDK_INT >= 21 &&
                contentFrame != null &&
                cardImage != null &&
                getResources() != null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /**
         * 低于 Honeycomb 的系统直接 return
         */
        if (!hasHoneycomb()) {
            return;
        }
        // Refreshes screenWidth and screenHeight with the raw screen size after the card has
        // already been sized.
        initScreenSize();
        initData();

        // These stay null below Honeycomb because of the early return.
        mTopTitle = (ImageView) findViewById(R.id.dyb);
        mMiddleTitle = (ImageView) findViewById(R.id.cbt);
        mContentPerson = (ImageView) findViewById(R.id.a16);
        mContentLayout = (RelativeLayout) findViewById(com.tencent.talvarix.R.id.content);
    }

    /**
     * Returns null instead of failing while the fragment has no view, before onCreateView or after
     * its view is destroyed.
     */
    public View findViewById(int id) {
        View v = getView();
        if (v == null) {
            return null;
        }
        return v.findViewById(id);
    }

    public boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * 移除当前的Fragment
     */
    public void removeFragment() {
        try {
            // commitAllowingStateLoss lets the removal go through even after the host's state has
            // been saved; any exception is printed and swallowed.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void onPageSelected(int pageIndex) {
        try {
            // Tracking failures are ignored so the page index is still recorded.
            DataCollector.getInstance().trackPage((Object) this);
        } catch (Throwable r) {
        }
        setPageIndex(pageIndex);
    }

}
