/*
 * Holds static state shared across the app process for the classify screens: page type, current
 * tab index and category node, and a hint flag. It also applies the selected look to tab text
 * views. A value set by any caller changes it for every other reader. Selection styling sets the
 * view's selected state and toggles fake bold text on its paint.
 */
package com.zaltatro.android.app.fanxing.classify.convert;

import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.classify.entity.ChainNode;

public class TabStyleHelper {
    private static int pageType;

    private static ChainNode currentCategory;
    private static boolean hasCategoryHint;
    private static int currentTabIndex;

    public static void setCurrentTab(int index, ChainNode classifyMore){
        currentTabIndex = index;
        currentCategory = classifyMore;
    }

    public static ChainNode getCurrentCategory(){
        return currentCategory;
    }

    public static String getCurrentCategoryName(){
        // The name comes from getValue and the id from getLabel; both are an empty string while no
        // category has been set.
        return currentCategory != null? currentCategory.getValue() : "";
    }

    public static String getCurrentCategoryId(){
        return currentCategory != null? currentCategory.getLabel() : "";
    }

    public static int getCurrentTabIndex(){
        return currentTabIndex;
    }

    public static void setPageType(int page){
        pageType = page;
    }

    public static int getPageType(){
        return pageType;
    }

    public static void setHasCategoryHint(boolean hasHint){
        hasCategoryHint = hasHint;
    }

    public static boolean hasCategoryHint(){
        return hasCategoryHint;
    }

    public static void setViewSelected(View view, boolean select) {
        if (view == null) {
            return;
        }
        // Views that are not TextViews are ignored.
        if (view instanceof TextView) {
            setTabSelected((TextView) view, select);
        }
    }

    public static void setTabSelected(TextView tabView, boolean select) {
        if (tabView == null) {
            return;
        }
        tabView.setSelected(select);
        TextPaint tp = tabView.getPaint();
        // Bold follows the selected flag, so deselecting also removes the fake bold.
        tp.setFakeBoldText(select);
    }
}
