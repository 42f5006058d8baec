/*
 * Switches the search header between an opaque skin style and a transparent style, and blends
 * between the two by an alpha value. Views are injected through setters and must all be set before
 * the style methods run, because only containerLayout is null-checked. enabled and active gate
 * applyAlpha and applyTransparentStyle. When the default skin is on, applyAlpha and setActive use
 * restoreOpaqueStyle instead. Each style records state (1 opaque, 2 transparent, 3 blended) so
 * that restoreState can reapply the first two. scrollProgress, set through setScrollProgress, is a
 * floor for applyAlpha and makes applyTransparentStyle use the blended style.
 */
package com.zaltatro.android.netmusic.search;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.widget.KGAutoCompleteTextView;
import com.zaltatro.android.common.widget.SkinDownLinearLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.android.audiobook.widget.SwipeScrollTabView;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 搜索Header皮肤统一控制器
 * 管理搜索页面各组件的皮肤状态，支持自定义皮肤透明度效果和默认皮肤
 */
public class SearchHeaderSkinController {
    
    // 组件引用
    private SwipeScrollTabView headerView;
    /**
     * The only view that the class null-checks; hideContainer hides it.
     */
    private FrameLayout containerLayout;
    private SkinDownLinearLayout rootLayout;
    private KGAutoCompleteTextView searchInput;
    private ImageButton voiceButton;
    private ImageButton clearButton;
    private TextView titleText;
    private ImageView backIcon;
    private SwipeTabView tabView;
    /**
     * Takes a background alpha in the blended style, and a skin-background switch in the opaque
     * and transparent styles.
     */
    private TitleDelegate titleBarDelegate;
    
    // 状态变量
    private boolean enabled = false;          // 是否启用控制器
    private boolean active = false;           // 控制器是否已激活
    private boolean useDefaultSkin = false;   // 是否使用默认皮肤
    private int state = 1;                    // 1=不透明，2=透明，3=按 alpha 插值的中间态，供 restoreState 用
    
    // 记录的滚动进度，范围0-1
    private float scrollProgress = 0f;

    /**
     * Alpha of the skin color in the search-box fill: 0.04 for a solid-color skin, otherwise 0.2.
     * Used by the opaque style and as the end point of the blend.
     */
    private float getSkinAlphaFactor() {
        if (SkinUtils.isSolidColorSkin()) {
            return 0.04f;
        }
        return 0.2f;
    }


    
    /**
     * 设置是否激活控制器
     * @param active true表示激活
     */
    public void setActive(boolean active) {
        // Only turning on while enabled redraws anything; turning off leaves the views in their
        // current style. setEnabled and setUseDefaultSkin never redraw, so they must be set before
        // this call to take effect.
        this.active = active;
        
        // 根据激活状态应用相应效果
        if (this.active && enabled) {
            if (useDefaultSkin) {
                // 默认皮肤：恢复正常样式
                restoreOpaqueStyle();
            } else {
                // 自定义皮肤：应用透明效果
                applyTransparentStyle();
            }
        } 
    }
    
    /**
     * 设置根布局
     * @param rootLayout 根滑动布局
     */
    public void setRootLayout(SkinDownLinearLayout rootLayout) {
        this.rootLayout = rootLayout;
    }
    
    /**
     * 设置容器布局
     * @param containerLayout 容器布局
     */
    public void setContainerLayout(FrameLayout containerLayout) {
        this.containerLayout = containerLayout;
    }
    
    /**
     * 设置是否启用控制器
     * @param enabled true表示启用
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * 设置是否使用默认皮肤
     * @param useDefaultSkin true表示使用默认皮肤（不透明），false表示使用自定义皮肤（透明）
     */
    public void setUseDefaultSkin(boolean useDefaultSkin) {
        this.useDefaultSkin = useDefaultSkin;
    }
    
    /**
     * 判断是否使用默认皮肤
     * @return true表示使用默认皮肤
     */
    public boolean isUseDefaultSkin() {
        return useDefaultSkin;
    }
    
    /**
     * 设置标题栏代理
     * @param titleBarDelegate 标题栏代理
     */
    public void setTitleBarDelegate(TitleDelegate titleBarDelegate) {
        this.titleBarDelegate = titleBarDelegate;
    }
    
    /**
     * 设置返回图标
     * @param backIcon 返回图标
     */
    public void setBackIcon(ImageView backIcon) {
        this.backIcon = backIcon;
    }
    
    /**
     * 设置搜索输入框
     * @param searchInput 搜索输入框
     */
    public void setSearchInput(KGAutoCompleteTextView searchInput) {
        this.searchInput = searchInput;
    }
    
    /**
     * 设置清除按钮
     * @param clearButton 清除按钮
     */
    public void setClearButton(ImageButton clearButton) {
        this.clearButton = clearButton;
    }
    
    /**
     * 设置语音按钮
     * @param voiceButton 语音按钮
     */
    public void setVoiceButton(ImageButton voiceButton) {
        this.voiceButton = voiceButton;
    }
    
    /**
     * 设置标题文本
     * @param titleText 标题文本
     */
    public void setTitleText(TextView titleText) {
        this.titleText = titleText;
    }
    
    /**
     * 设置标签视图
     * @param tabView 标签视图
     */
    public void setTabView(SwipeTabView tabView) {
        this.tabView = tabView;
    }
    
    /**
     * 设置头部视图
     * @param headerView 头部视图
     */
    public void setHeaderView(SwipeScrollTabView headerView) {
        this.headerView = headerView;
    }
    
    /**
     * 根据传入的alpha值调整各组件透明度
     * @param alpha 透明度值，范围0-1
     * @param forceDisplay 为 true 时 alpha 加倍（不超过1），且不受记录的滚动进度限制
     */
    public void applyAlpha(float alpha, boolean forceDisplay) {
        // Every view field except containerLayout must be set before this runs, as they are used
        // without null checks.
        if (!enabled) {
            return;
        }
        
        if (!active) {
            return;
        }
        
        if (this.useDefaultSkin) {
            restoreOpaqueStyle();
            return;
        }
        
        // 当展示状态时，将alpha乘以2但不超过1
        if (forceDisplay) {
            // Example: alpha 0.3 becomes 0.6, and 0.7 becomes 1.
            alpha *= 2f;
            if (alpha > 1f) {
                alpha = 1f;
            }
        }

        // 未强制显示时，alpha 不低于记录的滚动进度
        if (scrollProgress<=1f && scrollProgress>0f && !forceDisplay && alpha<scrollProgress) {
            // Example: setScrollProgress(0.4) stores 0.8, so an alpha of 0.5 is raised to 0.8.
            // With forceDisplay the stored progress is ignored.
            alpha = scrollProgress;
        }

        // 中间态，中间值
        state = 3;
        
        // 按 alpha 设置标题栏和头部背景透明度
        titleBarDelegate.setBackgroundAlpha((int) (255 * alpha));
        // mutate() gives this view its own drawable state, so the alpha change does not reach
        // other users of the same background. Alpha 0.5 gives 127 after the int cast.
        headerView.getBackground().mutate().setAlpha((int) (255 * alpha));
        
        // 应用皮肤颜色，根据alpha插值
        int backIconColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        // All six title colors read the same skin type; the separate names only pair each color
        // with its view.
        int searchEditTextHintColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        int titleTextColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        int searchEditTextColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        int clearButtonColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        int voiceButtonColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        int selectedColor = SkinManager2.getInstance().getColor(SkinColorType.GRADIENT_COLOR);
        int normalColor = SkinManager2.getInstance().getColor(SkinColorType.LIST_TITLE_UNSELECTED_COLOR);
        int separatorColor = SkinManager2.getInstance().getColor(SkinColorType.LIST_TITLE_COLOR);
        int unselectedColor = Color.parseColor("#B3FFFFFF"); // 70%不透明度的白色

        // 使用blendColor对每个颜色进行单独插值处理
        backIcon.setColorFilter(blendColor(Color.WHITE, backIconColor, alpha));
        // The hint is blended like the other title colors, then drawn at half alpha.
        searchInput.setHintTextColor(SkinColorUtils.withAlpha(blendColor(Color.WHITE, searchEditTextHintColor, alpha), 0.5f));
        titleText.setTextColor(blendColor(Color.WHITE, titleTextColor, alpha));
      
        // At alpha 0 the icons are white and at 1 they show the skin title color, matching the
        // transparent and opaque styles.
        voiceButton.setColorFilter(blendColor(Color.WHITE, voiceButtonColor, alpha));
        clearButton.setColorFilter(blendColor(Color.WHITE, clearButtonColor, alpha));
        
        // 创建并应用搜索输入框背景
        GradientDrawable gradientDrawable = new GradientDrawable();
        int colorWhiteHui = SkinColorUtils.withAlpha(Color.WHITE, 0.2f);
        int colorStart = SkinColorUtils.withAlpha(searchEditTextColor, getSkinAlphaFactor());
        // The search box blends from 20% white, as in the transparent style, to the skin title
        // color at getSkinAlphaFactor, as in the opaque style.
        gradientDrawable.setColor(blendColor(colorWhiteHui, colorStart, alpha));
        // The 27dp radius matches the other two styles, so the box shape does not change while
        // blending.
        gradientDrawable.setCornerRadius(DisplayUtils.dip2px(27f));
        searchInput.setBackgroundDrawable(gradientDrawable);
        searchInput.setTextColor(blendColor(Color.WHITE, searchEditTextColor, alpha));
        
        // 更新标签视图颜色
        tabView.setTabIndicatorColor(blendColor(Color.WHITE, selectedColor, alpha));
        // Both tab text colors blend from the transparent style's 70% white and white toward the
        // skin's list-title colors.
        tabView.setTabItemColor(DisplayUtil.createColorStateList(blendColor(unselectedColor, normalColor, alpha),blendColor(Color.WHITE, separatorColor, alpha)));
        tabView.invalidate();
        
        // 设置根布局透明度
        rootLayout.setAlpha(alpha);
    }
    
    /**
     * 恢复为不透明样式
     * 设置所有组件为不透明状态
     */
    public void restoreOpaqueStyle() {
        // 不透明状态
        state = 1;

        // 设置标题栏和头部视图为不透明
        titleBarDelegate.setSkinBackgroundEnabled(true);
        // Not gated by enabled or active, so hideContainer and restoreState can always bring the
        // header back to the skin style.
        headerView.getBackground().mutate().setAlpha(255);

        // 应用默认皮肤颜色
        backIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        titleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
      
        // 创建并应用搜索输入框背景
        GradientDrawable gradientDrawable = new GradientDrawable();

        // Same search-box fill as the end point of applyAlpha at alpha 1.
        gradientDrawable.setColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR),getSkinAlphaFactor()));
        gradientDrawable.setCornerRadius(DisplayUtils.dip2px(27f));
        searchInput.setBackgroundDrawable(gradientDrawable);
        searchInput.setHintTextColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR),0.5f));
        voiceButton.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), PorterDuff.Mode.SRC_IN);
        clearButton.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), PorterDuff.Mode.SRC_IN);
        
        titleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        searchInput.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));

        tabView.setTabIndicatorColor(SkinManager2.getInstance().getColor(SkinColorType.GRADIENT_COLOR));

        // Tab text colors come back from the skin's color state list instead of a blended pair.
        tabView.setTabItemColor(SkinManager2.getInstance().getColorStateList("skin_ltc_text", R.drawable.skin_ltc_text));
        tabView.invalidate();
        
        // 设置根布局为不透明
        rootLayout.setAlpha(1f);
    }
    
    /**
     * 应用透明样式
     * 设置所有组件为透明状态
     */
    public void applyTransparentStyle() {
        if (!enabled || useDefaultSkin) {
            return;
        }
        
        if (!active) {
            return;
        }

        // 进入时若记录了滚动位置，调用 applyAlpha 统一管理所有颜色
        if (scrollProgress <= 1f && scrollProgress > 0f) {
            // A recorded progress in (0, 1] takes the blended path at that progress, which sets
            // state to 3, not 2.
            applyAlpha( scrollProgress, false);
            return;
        }

        // 重置滚动进度
        scrollProgress = 0f;

        // restoreState reapplies this style only when state is 2.
        state = 2;

        // 设置标题栏和头部视图为透明
        titleBarDelegate.setSkinBackgroundEnabled(false);
        titleBarDelegate.resetBackground();
        // Header background fully clear, the same as applyAlpha at alpha 0.
        headerView.getBackground().mutate().setAlpha(0);

        // 应用透明皮肤颜色
        backIcon.setColorFilter(Color.WHITE);

        searchInput.setHintTextColor(SkinColorUtils.withAlpha(Color.WHITE,0.5f));
        titleText.setTextColor(Color.WHITE);

        voiceButton.setColorFilter(Color.WHITE,PorterDuff.Mode.SRC_IN);
        clearButton.setColorFilter(Color.WHITE,PorterDuff.Mode.SRC_IN);
        
        // 创建并应用搜索输入框背景
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Same 20% white fill that applyAlpha starts its blend from.
        gradientDrawable.setColor(SkinColorUtils.withAlpha(Color.WHITE,0.2f));
        gradientDrawable.setCornerRadius(DisplayUtils.dip2px(27f));
        searchInput.setBackgroundDrawable(gradientDrawable);
        searchInput.setTextColor(Color.WHITE);
        
        // 更新标签视图颜色
        tabView.setTabIndicatorColor(Color.WHITE);
        tabView.setTabItemColor(DisplayUtil.createColorStateList(Color.parseColor("#B3FFFFFF"), Color.WHITE));
        tabView.invalidate();
        
        // 设置根布局为透明
        rootLayout.setAlpha(0f);
    }

    /**
     * 恢复状态
     */
    public void restoreState(){
        // 中间态（3）不做处理
        if (state == 1){
            restoreOpaqueStyle();
        }else if (state == 2){
            // On state 2, applyTransparentStyle takes the blended path if a scroll progress has
            // been recorded since, and that moves state to 3.
            applyTransparentStyle();
        }
    }
    
    /**
     * 在两个颜色之间进行插值
     * @param color1 起始颜色
     * @param color2 结束颜色
     * @param ratio 插值比例，范围0-1
     * @return 插值后的颜色
     */
    public static int blendColor(int color1, int color2, float ratio) {
        // Ratios outside 0..1 are clamped.
        if (ratio > 1f) ratio = 1f;
        if (ratio < 0f) ratio = 0f;
        
        int a1 = Color.alpha(color1);
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        
        int a2 = Color.alpha(color2);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);
        
        // Each channel moves from color1 toward color2, and the int cast truncates toward zero.
        // White to black at 0.5 gives 255 + (int)(-127.5) = 128 for red, green and blue, while
        // alpha stays 255.
        a1 = a1 + (int) ((a2 - a1) * ratio);
        r1 = r1 + (int) ((r2 - r1) * ratio);
        g1 = g1 + (int) ((g2 - g1) * ratio);
        b1 = b1 + (int) ((b2 - b1) * ratio);
        
        return Color.argb(a1, r1, g1, b1);
    }
    
    
    /**
     * 设置滚动进度
     * @param progress 滚动进度，记录值为其两倍且不超过1
     */
    public void setScrollProgress(float progress) {
        // Example: 0.3 stores 0.6, and 0.7 stores 1. Zero or negative values fall outside the (0,
        // 1] range that applyAlpha and applyTransparentStyle check, so they turn the floor off.
        this.scrollProgress = progress*2f;
        if (this.scrollProgress>1f){
            this.scrollProgress = 1f;
        }
    }

    /**
     * 隐藏透明容器
     */
    public void hideContainer() {
        // Resets to the opaque style before clearing progress, so a later applyTransparentStyle
        // starts from full transparency.
        restoreOpaqueStyle();
        setScrollProgress(0);
        if (containerLayout != null) {
            containerLayout.setVisibility(View.GONE);
        }
    }
}
