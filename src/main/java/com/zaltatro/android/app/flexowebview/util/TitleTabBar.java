/*
 * Adds a two-tab switch to a fragment's title bar and loads a page into a WebViewBridge for the
 * chosen tab. setBarVisible builds the tab row lazily by finding the common title-bar
 * RelativeLayout and calling attachTo, then shows either the tabs or the normal title, never both.
 * Clicking a tab calls selectTab, which restyles the tabs and, when asked, loads that tab's
 * configured URL. updateSkin reapplies skin colors to the same tab views. selectedIndex, tabViews
 * and the two colors are shared by these methods.
 */
package com.zaltatro.android.app.flexowebview.util;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.R;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.web.WebViewBridge;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

public class TitleTabBar implements SkinAware {
    private DelegateFragment fragment;
    private LinearLayout container;
    /**
     * Tab order matters: index 0 loads the record-store URL and index 1 the perform URL, and
     * selectTab accepts only these two indexes.
     */
    private String[] tabTitles = new String[]{"唱片店", "演出"};
    private List<TextView> tabViews = new ArrayList<>();
    private int selectedIndex = 0;
    private int selectedColor;
    private int normalColor;
    private WebViewBridge webHost;

    /**
     * Nothing is built here; views appear only through setBarVisible(true) or attachTo.
     */
    public TitleTabBar(DelegateFragment fragment, WebViewBridge host) {
        this.fragment = fragment;
        this.webHost = host;
    }

    /**
     * Hiding before the bar exists does nothing. Showing builds it only if the fragment has the
     * title-bar view and that view is a RelativeLayout.
     */
    public void setBarVisible(boolean visible) {
        if (container == null && visible) {
            View barWrapper = fragment.findViewById(R.id.common_title_bar_main);
            if (barWrapper != null && barWrapper instanceof RelativeLayout) {
                attachTo((RelativeLayout) barWrapper);
            }
        }

        if (container != null) {
            if (visible) {
                container.setVisibility(View.VISIBLE);
                fragment.getTitleDelegate().setTitleVisible(false);
            } else {
                container.setVisibility(View.GONE);
                fragment.getTitleDelegate().setTitleVisible(true);
            }
        }
    }

    public void attachTo(RelativeLayout parent) {
        Context context = parent.getContext();
        container = new LinearLayout(context);
        // The row's height comes from a dimension resource, and the row is centered in the title
        // bar.
        int barHeight = (int) fragment.getResources().getDimension(com.zaltatro.android.remix.R.dimen.oh);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, barHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(lp);
        container.setGravity(Gravity.CENTER);
        parent.addView(container);

        // Each tab is as wide as its title measured at 17sp plus 40dp, so the text still fits at
        // the larger selected size. For example, a title measuring 60px on a density-3 screen gets
        // 60 + 120 = 180px.
        int fixPadding = DisplayUtil.dip2px(context, 40f);
        Paint paint = new Paint();
        paint.setTextSize(DisplayUtil.sp2px(context, 17f));

        // Selected tabs use the title color and the others use the same color at 60% alpha. All
        // tabs start in the unselected style until selectTab runs.
        selectedColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        normalColor = SkinManager2.getInstance().getColorWithAlpha(SkinColorType.TITLE_PRIMARY_COLOR, 0.6f);

        for (int i = 0; i < tabTitles.length; i++) {
            String title = tabTitles[i];
            int textWidth = (int) paint.measureText(title, 0, title.length());

            TextView textTab = new TextView(context);
            textTab.setText(title);
            textTab.setTextSize(16f);
            textTab.setTextColor(normalColor);
            textTab.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(textWidth + fixPadding, ViewGroup.LayoutParams.MATCH_PARENT);
            tabLp.gravity = Gravity.CENTER;
            textTab.setLayoutParams(tabLp);
            container.addView(textTab);
            tabViews.add(textTab);

            final int index = i;
            textTab.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    selectTab(index, true);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                        // click tracking must never block the tab switch
                    }
                    handleClick(v);
                }
            });
        }
    }

    /**
     * Indexes outside 0..1 are ignored with no change. The selected tab gets full color at 17sp
     * and the others get the faded color at 16sp.
     */
    public void selectTab(int index, boolean load) {
        if (index < 0 || index > 1) {
            return;
        }
        selectedIndex = index;
        if (tabViews != null) {
            for (int i = 0; i < tabViews.size(); i++) {
                TextView view = tabViews.get(i);
                if (i == selectedIndex) {
                    view.setTextColor(selectedColor);
                    view.setTextSize(17);
                } else {
                    view.setTextColor(normalColor);
                    view.setTextSize(16);
                }
            }
        }
        // Index 0 loads the configured record-store URL as is. Index 1 falls back to a built-in
        // page when its config value is empty.
        if (load && webHost != null) {
            if (selectedIndex == 0) {
                loadPage(ConfigManager.getInstance().getString(AppConstants.RECORD_STORE_URL));
            } else {
                String pageUrl = ConfigManager.getInstance().getString(AppConstants.PERFORM_URL);
                if (StringUtils.isEmpty(pageUrl)) {
                    pageUrl = "https://h5.musicapp.example/apps/perform/dist/index.html";
                }
                loadPage(pageUrl);
            }
        }
        // The tab event is reported whenever index 0 is accepted, whether or not a page loads.
        if(selectedIndex == 0){
            StatisticsReporter.onEvent(EasyTraceKeys.RECORD_STORE_TAB_SELECTED);
        }
    }

    private void loadPage(String url) {
        webHost.loadUrl(url);
    }

    @Override
    public void updateSkin() {
        // A skin change uses TITLE_PRIMARY_COLOR with 65% alpha for unselected tabs. attachTo uses
        // 60%, so the unselected shade after a skin change differs from the first one.
        selectedColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        normalColor = SkinManager2.getInstance().getColorWithAlpha(SkinColorType.TITLE_PRIMARY_COLOR, 0.65f);
        // Restyles using the current selectedIndex, so the selection survives a skin change.
        if (tabViews != null) {
            for (int i = 0; i < tabViews.size(); i++) {
                TextView view = tabViews.get(i);
                if (i == selectedIndex) {
                    view.setTextColor(selectedColor);
                    view.setTextSize(17);
                } else {
                    view.setTextColor(normalColor);
                    view.setTextSize(16);
                }
            }
        }
    }
}
