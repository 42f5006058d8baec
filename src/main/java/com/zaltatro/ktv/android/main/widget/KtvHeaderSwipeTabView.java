/*
 * Top header bar holding the swipe tab strip plus an operate (search) button and a menu button.
 * Construction inflates the header layout into this view, gives the tab strip its titles and wires
 * both buttons to onClick, which records the click and then routes it: menu clicks post a
 * TabRequestEvent on the EventBus, and operate clicks go to the listener the host set. The host
 * drives the tabs through setCurrentItem, onPageScrolled and the tab-selected listener. Skin
 * changes arrive through updateSkin, which refreshes the tab strip before repainting the
 * background.
 */
package com.zaltatro.ktv.android.main.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.tabting.recommend.SwipeXTingTabView;
import com.zaltatro.android.skin.SkinBackgroundDrawables;
import com.zaltatro.common.R;
import com.zaltatro.common.base.TabRequestEvent;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.common.widget.pressedLayout.KGPressedAlphaRelativeLayout;
import com.zaltatro.ktv.android.main.activity.KtvXMainFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

public class KtvHeaderSwipeTabView extends RelativeLayout implements View.OnClickListener,SkinAware {
    private View rootView;
    private RelativeLayout tabViewLayout;
    private FrameLayout tabLayout;
    private SwipeXTingTabView tabView;
    private View.OnClickListener operateClickListener;
    /**
     * One icon per tab, indexed by setCurrentItem; it has four entries, so that index must be 0 to
     * 3 or an ArrayIndexOutOfBoundsException is thrown.
     */
    private int[] iconRes = new int[] {R.drawable.kg_x_search_icon, R.drawable.kg_x_search_icon,R.drawable.kg_x_search_icon,R.drawable.kg_x_search_icon};
    private int currentIndex;
    private int lastIndex = 0;

    public KtvHeaderSwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public KtvHeaderSwipeTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated layout as a child here, so the returned
        // rootView is this view itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.ktv_x_header_layout, this);
        tabViewLayout = (RelativeLayout) rootView.findViewById(R.id.kg_x_tab_view_layout);
        DisplayUtils.setHeight(tabViewLayout,getResources().getDimensionPixelSize(R.dimen.kg_x_main_discovery_tab_height));
        tabLayout = (FrameLayout) rootView.findViewById(R.id.kg_x_tab_view_framelayout);
        tabView = (SwipeXTingTabView) rootView.findViewById(R.id.kg_x_tab_view);

        // The tab view gets a fresh ArrayList copy of the shared tabTitles array, so changes to
        // that list do not write through to the array.
        tabView.setTabArray(new ArrayList<>(Arrays.asList(KtvXMainFragment.tabTitles)));
        tabView.setAutoSetBg(true);

        operateLayout = (KGPressedAlphaRelativeLayout) rootView.findViewById(R.id.kg_x_operate_layout);
        operateLayout.setOnClickListener(this);
        operateLayout.setContentDescription("搜索");

        operateIcon = (KGTransImageView) rootView.findViewById(R.id.kg_x_operate_iv);
        menuLayout = (KGPressedAlphaRelativeLayout) rootView.findViewById(R.id.kg_x_menu_layout);
        menuLayout.setOnClickListener(this);
        menuIcon = (KGTransImageView) rootView.findViewById(R.id.kg_x_menu_icon);
        updateBackground();
    }

    /**
     * These fields have no initializers, so the values assigned in initViews during construction
     * are not reset, even though the declarations come after it.
     */
    private KGPressedAlphaRelativeLayout menuLayout;

    private KGPressedAlphaRelativeLayout operateLayout;
    private KGTransImageView operateIcon;
    private KGTransImageView menuIcon;

    public View getTabLayout() {
        return tabLayout;
    }
    public View getTabViewLayout(){
        return tabViewLayout;
    }

    public void setOperateImageRes(int resid) {
        operateIcon.setImageResource(resid);
    }

    public void setSwipeTabViewTag(Object object) {
        this.tabView.setTag(object);
    }

    public void setOnTabSelectedListener(SwipeTabView.OnTabSelectedListener onTabSelectedListener) {
        tabView.setOnTabSelectedListener(onTabSelectedListener);
    }

    public void setOperateClickListener(OnClickListener operateClickListener) {
        this.operateClickListener = operateClickListener;
    }

    /**
     * Keeps currentIndex in step with the tab strip and swaps the operate icon to the one for the
     * new tab.
     */
    public void setCurrentItem(int i) {
        currentIndex = i;
        tabView.setCurrentItem(i);
        setOperateImageRes(iconRes[i]);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabView.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void setTabItemSizeAndMargin(int skinId) {
        tabView.setTabItemSizeAndMargin(skinId);
    }

    public View getOperateView() {
        return operateLayout;
    }

    /**
     * Custom skins get the picture background, color skins the color background and transparent
     * skins a transparent drawable; every other case clears to a transparent color.
     */
    public void updateBackground() {
        if (SkinUtils.isCustomSkin()) {
            setBackgroundDrawable(SkinBackgroundDrawables.getPictureBackground());
        } else if (SkinUtils.isColorSkin()) {
            setBackgroundDrawable(SkinBackgroundDrawables.getColorBackground());
        } else if (SkinUtils.isTransparentSkin()) {
            setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        } else if (SkinUtils.isNightSkin()) {
            setBackgroundColor(Color.TRANSPARENT);
        } else if (SkinUtils.isDefaultSkin()) {
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void updateSkin() {
        tabView.updateSkin();
        updateBackground();
    }
    @Override
    public void onClick(View v) {
       // Failures in click collection are swallowed so the routing below still runs.
       try {
           DataCollector.getInstance().collectClick(v);
       } catch (Throwable e) {}
       handleClick(v);
    }

    public void handleClick(View v){
        if (v.getId() == R.id.kg_x_menu_layout) {
            // The menu button does not call back into the host; it only posts the event, and any
            // EventBus subscriber for TabRequestEvent acts on it.
            EventBus.getDefault().post(new TabRequestEvent(1, true, true));
        } else if (v.getId() == R.id.kg_x_operate_layout) {
            // Without an operate listener, a click on the operate button does nothing beyond being
            // recorded.
            if (operateClickListener != null) {
                operateClickListener.onClick(v);
            }
        }
    }


    public void clearSelection() {}

}
