package com.zaltatro.android.app.eq.fragment.navi;

import android.os.Bundle;

import com.zaltatro.android.app.eq.entity.ViperCarEntity;
import com.zaltatro.android.app.eq.fragment.EQSettingFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;

/** Opens the car sound-effect pages of the effect settings. */
public final class ViperCarNavigator {

    private ViperCarNavigator() {
    }

    /** Opens the effect settings at one car brand's effect, the model at {@code carIndex} picked. */
    public static void openBrandEq(AbsFrameworkFragment from, ViperCarEntity.Brand brand, int carIndex,
                                   boolean fromSetting, boolean carEffectOpen) {
        if (from == null || brand == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString(EQSettingFragment.ARG_BRAND_NAME, brand.getName());
        args.putInt(EQSettingFragment.ARG_BRAND_ID, brand.getBrandId());
        args.putInt(EQSettingFragment.ARG_CAR_INDEX, carIndex);
        args.putBoolean(EQSettingFragment.ARG_FROM_SETTING, fromSetting);
        args.putBoolean(EQSettingFragment.ARG_CAR_OPEN, carEffectOpen);
        from.startFragment(EQSettingFragment.class, args);
    }

    /** Opens the effect settings at the list of cars. */
    public static void openCarList(AbsFrameworkFragment from) {
        if (from == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean(EQSettingFragment.ARG_CAR_LIST, true);
        from.startFragment(EQSettingFragment.class, args);
    }
}
