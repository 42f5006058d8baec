/*
 * Opens a city picker popup under the fragment's city sizer and writes the chosen location filter
 * back into the LocationFragment it was built with. The popup is created once, stored in
 * fragment.headerView and reused on later clicks. Choosing a city updates the fragment's mode,
 * province and city fields and refreshes the list. A location request either starts locating or
 * asks for permission.
 */
package com.zaltatro.android.app.fanxing.classify.fragment;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.fanxing.classify.widget.CityPickerPopup;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.utils.DisplayUtil;

class CityPickerClickListener implements View.OnClickListener {

    CityPickerClickListener(LocationFragment fragment) {
        this.fragment = fragment;
    }

    final LocationFragment fragment;

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable th) {}
        showCityPicker(v);
    }

    /**
     * 显示地市选择器
     */
    public void showCityPicker(View anchor) {
        // Built only on the first call; later clicks reuse the same popup and listeners, so
        // isCityTab is read just once.
        if (fragment.headerView == null) {
            fragment.headerView = new CityPickerPopup(fragment.getContext(), fragment.isCityTab);
            fragment.headerView.setListener(new CityPickerPopup.OnCitySelectListener() {

                @Override
                public void onCitySelected(int locationMode, String province, String city) {
                    // TextUtils.equals treats two nulls as equal; a change in mode, province or
                    // city disables load-more, but the fields, label and refresh below are applied
                    // even when nothing changed.
                    if (fragment.locationMode != locationMode
                            || !TextUtils.equals(fragment.provinceFilter, province)
                            || !TextUtils.equals(fragment.cityFilter, city)) {
                        fragment.loadMoreDisabled = true;
                    }
                    fragment.locationMode = locationMode;
                    fragment.cityFilter = city;
                    fragment.provinceFilter = province;
                    fragment.setCityLabel(province);
                    fragment.scrollToTopAndRefresh();
                }

                @Override
                public void onRequestLocation() {
                    if (LocationUtils.hasLocationPermission(fragment)) {
                        fragment.startLocate();
                    } else {
                        fragment.requestLocationPermission();
                    }
                }
            });
            fragment.headerView.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissal folds the sizer back and clears the popup's loading state.
                    fragment.citySizer.collapse();
                    fragment.headerView.setLoading(false);
                }
            });
        }
        // Shown 5dp below the city sizer, which is expanded to match the open popup.
        fragment.headerView.showAsDropDown(fragment.citySizer, 0, DisplayUtil.dp2px(fragment.getContext(), 5.0F));
        fragment.citySizer.expand();
    }

}
