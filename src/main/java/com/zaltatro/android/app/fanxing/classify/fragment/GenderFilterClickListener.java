/*
 * Opens a gender filter popup under the fragment's sort sizer and stores the chosen value as the
 * LocationFragment's sortType. The popup is created once into fragment.footerView and reused on
 * later clicks.
 */
package com.zaltatro.android.app.fanxing.classify.fragment;

import android.view.View;

import com.zaltatro.android.app.fanxing.classify.widget.GenderFilterPopup;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.utils.DisplayUtils;

class GenderFilterClickListener implements View.OnClickListener {

    GenderFilterClickListener(LocationFragment fragment) {
        this.fragment = fragment;
    }

    final LocationFragment fragment;

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable th) {}
        showGenderFilter(v);
    }

    /**
     * 显示性别筛选
     */
    public void showGenderFilter(View anchor) {
        // Created only on the first click; later clicks reuse the same popup and listeners.
        if (fragment.footerView == null) {
            fragment.footerView = new GenderFilterPopup(fragment.getContext());
            fragment.footerView.setListener(new GenderFilterPopup.GenderSelectListener() {
                @Override
                public void onGenderSelected(int gender, String genderText) {
                    fragment.sortSizer.setLabel(genderText);
                    fragment.sortType = gender;

                    // In mode 0 the list refreshes only with location permission; in mode 0
                    // without permission, the new label and sortType are kept but the refresh is
                    // skipped, while any other mode always refreshes.
                    boolean shouldRefresh = !fragment.isMode(0) || LocationUtils.hasLocationPermission(fragment);
                    if (shouldRefresh) {
                        fragment.scrollToTopAndRefresh();
                    }
                }
            });
            fragment.footerView.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    fragment.sortSizer.collapse();
                }
            });
        }
        // Shown 5dp below the sort sizer, which expands while the popup is open and collapses when
        // it is dismissed.
        fragment.footerView.showAsDropDown(fragment.sortSizer, 0, DisplayUtils.dp2px(fragment.getContext(), 5.0F));
        fragment.sortSizer.expand();
    }

}
