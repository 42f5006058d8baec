/*
 * Tab strip that builds its own tab views, styles the selected tab, and spreads the tabs across a
 * given width. addTab creates a plain text tab, or, for the tab titled 精选, a horizontal row with
 * an icon before the text. Both kinds share the dt1 text id, which onTabSelected, updateSkin and
 * updateTabPadding use to find each tab's text. updateTabPadding computes one horizontal padding
 * from measured title widths and stores it in tabPadding, which onTabSelected applies again on
 * each selection. useWhiteTheme switches the text and indicator between white and skin colours.
 */
package com.zaltatro.android.netmusic.discovery.special.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;

public class SpecialCategorySwipeTabView extends SwipeTabView {
     public SpecialCategorySwipeTabView(Context context, AttributeSet attrs) {
          super(context, attrs);
     }

     public SpecialCategorySwipeTabView(Context context, AttributeSet attrs, int defStyleAttr) {
          super(context, attrs, defStyleAttr);
     }

     @Override
     protected void addTab(TabItem tab) {
          // The title is compared by content with the 精选 literal. Only that tab gets the icon row,
          // and its click listener and index tag sit on the row rather than on the text.
          if ("精选".contentEquals(tab.getTitle())) {
               LinearLayout linearLayout = new LinearLayout(getContext());
               linearLayout.setOrientation(LinearLayout.HORIZONTAL);
               linearLayout.setGravity(Gravity.CENTER_VERTICAL);

               TextView textView = new TextView(getContext());
               textView.setIncludeFontPadding(false);
               textView.setId(R.id.dt1);
               textView.setText(tab.title);
               // The icon is fixed at 14dp square, the same width that updateTabPadding adds for
               // this tab.
               LinearLayout.LayoutParams lp1 =
                   new LinearLayout.LayoutParams(DisplayUtils.dpToPx(14.0F), DisplayUtils.dpToPx(14.0F));
               SkinBasicTransIconBtn skinvipBasicIcon = new SkinBasicTransIconBtn(getContext());
               skinvipBasicIcon.setId(R.id.dt3);
               skinvipBasicIcon.setBackgroundColor(0);
               skinvipBasicIcon.setImageResource(R.drawable.exw);
               skinvipBasicIcon.setSkinColorType(SkinColorType.SECONDARY_TEXT);
               // The value 2 is View.IMPORTANT_FOR_ACCESSIBILITY_NO, so screen readers skip the
               // icon and read only the title.
               skinvipBasicIcon.setImportantForAccessibility(2);

               linearLayout.addView(skinvipBasicIcon, lp1);
               linearLayout.addView(textView, new LinearLayout.LayoutParams
                   (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

               linearLayout.setOnClickListener(onTabClickListener);
               linearLayout.setTag(tab.getIndex());
               // This starting 14.5dp side padding is replaced once updateTabPadding has computed
               // a padding.
               linearLayout.setPadding(DisplayUtils.dpToPx(14.5f), 0, DisplayUtils.dpToPx(14.5f), 0);
               LinearLayout.LayoutParams lp2 =
                   new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
               tabContainer.addView(linearLayout, lp2);
          } else {
               TextView textView = new TextView(getContext());
               textView.setIncludeFontPadding(false);
               textView.setId(R.id.dt1);
               textView.setOnClickListener(onTabClickListener);
               textView.setText(tab.title);
               textView.setPadding(DisplayUtils.dpToPx(14.5f), 0, DisplayUtils.dpToPx(14.5f), 0);
               textView.setTag(tab.getIndex());
               textView.setGravity(Gravity.CENTER);
               LinearLayout.LayoutParams lp2 =
                   new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
               tabContainer.addView(textView, lp2);
          }
     }

     @Override
     protected void initView() {
          super.initView();
          // Hides the base bottom line and turns off automatic backgrounds so the strip stays
          // transparent. The indicator is 22dp wide, and tabs sit at the bottom of the container.
          bottomLine.setVisibility(View.GONE);
          setAutoSetBg(false);
          setBackgroundColor(Color.TRANSPARENT);
          setTabIndicatorColor(useWhiteTheme ? Color.WHITE : SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
          setIndicatorWidth(DisplayUtils.dpToPx(22.0F));
          tabContainer.setGravity(Gravity.BOTTOM);
     }

     @Override
     protected void onTabSelected(int position) {
          super.onTabSelected(position);
          // Assumes every child of tabContainer holds a dt1 TextView, which addTab provides for
          // each tab it creates.
          for (int i = 0; i < tabContainer.getChildCount(); i++) {
               TextView tab = tabContainer.getChildAt(i).findViewById(R.id.dt1);
               // The selected tab becomes 17sp bold and the others 15sp regular. 15sp is the size
               // updateTabPadding measures, so the padding is based on unselected widths.
               tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == position ? 17f : 15f);
               tab.setTypeface(Typeface.defaultFromStyle(i == position ? 1 : 0));

               // The white theme dims unselected tabs to 0.7 alpha, and the skin theme dims them
               // to 0.5.
               if (useWhiteTheme) {
                    tab.setTextColor(Color.WHITE);
                    tab.setAlpha(i == position ? 1f : 0.7f);
               } else {
                    tab.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                    tab.setAlpha(i == getCurrentItem() ? 1f : 0.5f);
               }

               tab.setBackgroundColor(Color.TRANSPARENT);

               SkinBasicTransIconBtn vipSkinIcon = tabContainer.getChildAt(i).findViewById(R.id.dt3);
               if (vipSkinIcon != null) {
                    vipSkinIcon.setSkinColor(getResources().getColor(com.zaltatro.common.R.color.kg_special_category_vip_tab_color));
                    // The icon gets a 1 px left padding when unselected and none when selected.
                    if (i == position) {
                         vipSkinIcon.setPadding(0, 0, 0, 0);
                    } else {
                         vipSkinIcon.setPadding(1, 0, 0, 0);
                    }
               }

               // A tabPadding of 0 means no padding has been computed, so the 14.5dp defaults
               // stay. Child i is matched to tabItems entry i, so both must keep the same order.
               // Padding goes on the row for the icon tab and on the text otherwise, and only when
               // it differs.
               if (tabPadding != 0) {
                    if ("精选".contentEquals(tabItems.get(i).getTitle())) {
                         if (tabContainer.getChildAt(i) instanceof LinearLayout) {
                              LinearLayout ll = (LinearLayout) tabContainer.getChildAt(i);
                              if (ll.getPaddingLeft() != tabPadding) {
                                   ll.setPadding(tabPadding, 0, tabPadding, 0);
                              }
                         }
                    } else {
                         if (tab.getPaddingLeft() != tabPadding) {
                              tab.setPadding(tabPadding, 0, tabPadding, 0);
                         }
                    }
               }
          }
     }

     @Override
     public void updateSkin() {
          for (int i = 0; i < tabContainer.getChildCount(); i++) {
               TextView tab = tabContainer.getChildAt(i).findViewById(R.id.dt1);

               if (useWhiteTheme) {
                    tab.setTextColor(Color.WHITE);
                    tab.setAlpha(i == getCurrentItem() ? 1f : 0.7f);
               } else {
                    tab.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                    tab.setAlpha(i == getCurrentItem() ? 1f : 0.5f);
               }

               SkinBasicTransIconBtn vipSkinIcon = tabContainer.getChildAt(i).findViewById(R.id.dt3);
               if (vipSkinIcon != null) {
                    vipSkinIcon.setSkinColor(getResources().getColor(com.zaltatro.common.R.color.kg_special_category_vip_tab_color));
               }
          }

          setTabIndicatorColor(useWhiteTheme ? Color.WHITE : SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
          invalidate();
     }

     @Override
     protected void setTabContentDescription(TextView title) {
          // The content description is just the visible title text.
          title.setContentDescription(title.getText().toString());
     }

     /**
      * False by default, which selects skin colours instead of white.
      */
     private boolean useWhiteTheme;
     /**
      * Stays zero until updateTabPadding computes a value, and onTabSelected treats zero as not
      * yet computed.
      */
     private int tabPadding;

     /**
      * Measures titles with the paint of a temporary 15sp TextView, so the padding matches the
      * size of unselected tabs. Only the first five tabs are measured, with the fifth counted at
      * half width. Each 精选 tab adds its 14dp icon.
      */
     public void updateTabPadding(int contentWidth) {
          TextView tv = new TextView(getContext());
          tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
          tv.setIncludeFontPadding(false);
          tv.setGravity(Gravity.CENTER);

          TextPaint p = tv.getPaint();

          int textTotalWidth = 0;
          int tabCount = Math.min(tabItems.size(), 5);

          for (int i = 0; i < tabCount; i++) {
               if (i == tabCount - 1) {
                    // The last measured tab counts at half its width. The compound += converts the
                    // sum back to int, so the fractional part is dropped at each step.
                    textTotalWidth += p.measureText(tabItems.get(i).getTitle().toString()) / 2;
               } else {
                    textTotalWidth += p.measureText(tabItems.get(i).getTitle().toString());
               }
               if ("精选".contentEquals(tabItems.get(i).getTitle())) {
                    textTotalWidth += DisplayUtils.dpToPx(14.0F);
               }
          }

          int count = Math.max(1, tabCount);
          // Each full tab has two paddings and the half tab has only its left one, which gives
          // 2*(count-1)+1. For example, with contentWidth 1000 and five 100 px titles,
          // textTotalWidth is 400 + 50 = 450, and padding is 550 / 9 = 61. With no tabs, count is
          // forced to 1 so the divisor is 1.
          int padding = (contentWidth - textTotalWidth) / (2 * (count - 1) + 1);

          // Only when the value changes is the padding applied to every tab, not just the first
          // five: to the row for the icon tab and to the text otherwise.
          if (tabPadding != padding) {
               tabPadding = padding;
               for (int i = 0; i < tabItems.size(); i++) {
                    if ("精选".contentEquals(tabItems.get(i).getTitle())) {
                         if (tabContainer.getChildAt(i) instanceof LinearLayout) {
                              LinearLayout ll = (LinearLayout) tabContainer.getChildAt(i);
                              ll.setPadding(tabPadding, 0, tabPadding, 0);
                         }
                    } else {
                         TextView tab = tabContainer.getChildAt(i).findViewById(R.id.dt1);
                         tab.setPadding(tabPadding, 0, tabPadding, 0);
                    }
               }
          }
     }
}
