/*
 * Shows an optional three-tab bar, inflated lazily from a ViewStub the first time updateTabs
 * receives tab type 2. A tab click records the click, stores its index in selectedTab and
 * recolours the labels so only the selected one uses the highlight skin colour. It then reports
 * the index to the OnTabSelectListener. Colours are reapplied in onCreate once the bar exists.
 */
package com.zaltatro.android.app.fanxing.category.classify;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.category.HomeListHost;
import com.zaltatro.android.app.fanxing.delegate.BaseDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

import java.util.List;

/**
 * Tab 切换控制器：3-Tab UI、颜色管理、Tab 切换逻辑
 */
public class CategoryTabBar extends BaseDelegate {

    /**
     * Index of the highlighted tab: 0 for tabFirst, 1 for tabSecond and 2 for tabThird. Any other
     * value leaves the colours unchanged.
     */
    private int selectedTab = 0;

    private TextView tabFirst;
    private TextView tabSecond;
    private TextView tabThird;
    /**
     * Set once the stub has been inflated, so later updateTabs calls neither inflate again nor
     * rebind the listeners.
     */
    private boolean inflated;
    private OnTabSelectListener listener;
    private HomeListHost host;
    private View tabRoot;

    /**
     * Tab 选择回调接口
     */
    public interface OnTabSelectListener {
        void onTabSelected(int tabIndex);
    }

    public CategoryTabBar(Activity activity, OnTabSelectListener listener, HomeListHost host) {
        super(activity);
        this.listener = listener;
        this.host = host;
    }

    @Override
    public String getTag() {
        return CategoryTabBar.class.getSimpleName();
    }

    /**
     * 根据 Tab 类型列表更新 Tab 显示状态
     */
    public void updateTabs(List<Integer> tabTypes) {
        if (tabTypes == null || tabTypes.isEmpty()) {
            return;
        }
        // Only type 2 has an effect and other types are ignored. Repeating type 2 does nothing
        // extra, because inflateTabs checks the inflated flag.
        for (Integer type : tabTypes) {
            switch (type) {
                case 2:
                    inflateTabs();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 懒加载 inflate Tab bar
     */
    private void inflateTabs() {
        // Looks the stub up in the delegate's root view. On later calls the type check together
        // with the inflated flag skips all setup, although tabRoot is still reassigned to whatever
        // the lookup returns.
        tabRoot = view.findViewById(R.id.fx6);
        if (tabRoot instanceof ViewStub && !inflated) {
            tabRoot = ((ViewStub) tabRoot).inflate();
            inflated = true;
            tabFirst = (TextView) tabRoot.findViewById(R.id.g3w);
            // The ids pair g3x with the third tab and g3y with the second, matching indexes 2 and
            // 1 in the click handlers below.
            tabThird = (TextView) tabRoot.findViewById(R.id.g3x);
            tabSecond = (TextView) tabRoot.findViewById(R.id.g3y);
            // A freshly inflated bar always starts on the first tab.
            selectedTab = 0;
            updateTabColors();
            tabFirst.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Click-tracking failures are swallowed so they can never stop the tab switch.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    // The selection and colours are updated before the listener runs, so the UI
                    // already shows the new tab when the listener reacts.
                    selectedTab = 0;
                    updateTabColors();
                    if (listener != null) {
                        listener.onTabSelected(0);
                    }
                }
            });
            tabThird.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    selectedTab = 2;
                    updateTabColors();
                    if (listener != null) {
                        listener.onTabSelected(2);
                    }
                }
            });
            tabSecond.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    selectedTab = 1;
                    updateTabColors();
                    if (listener != null) {
                        listener.onTabSelected(1);
                    }
                }
            });
        }
    }

    /**
     * 根据当前选中状态更新 Tab 颜色
     */
    public void updateTabColors() {
        // Requires the bar to be inflated, since the three TextViews are assigned only in
        // inflateTabs. Example: with selectedTab 2, tabThird gets COMMON_WIDGET and the other two
        // get SECONDARY_TEXT.
        if (selectedTab == 0) {
            tabFirst.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            tabThird.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            tabSecond.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        } else if (selectedTab == 2) {
            tabFirst.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            tabThird.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            tabSecond.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        }else if(selectedTab == 1){
            tabFirst.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            tabThird.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            tabSecond.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is guarded because the TextViews are null before inflation. Each call reads the
        // colours from SkinManager2 again.
        if (inflated) {
            updateTabColors();
        }
    }
}
