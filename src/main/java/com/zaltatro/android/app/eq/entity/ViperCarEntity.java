package com.zaltatro.android.app.eq.entity;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.SystemUtils;

/** The car sound effects: the car brands offered, and the car the user picked. */
public class ViperCarEntity {

    private static final String PREFS = "eq_settings";
    private static final String KEY_CAR_INDEX = "viper_car_index";

    /** The car the user picked, or null when none was. */
    public static CarInfo getCurrentCarInfo() {
        String carName = AudioEffectPreferences.getInstance().getViperCarName();
        if (TextUtils.isEmpty(carName)) {
            return null;
        }
        int index = SystemUtils.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_CAR_INDEX, 0);
        return new CarInfo(AudioEffectPreferences.getInstance().getViperCarBrandName(), carName, index);
    }

    /** Remembers the picked car. */
    public static void setCurrentCarInfo(CarInfo info) {
        AudioEffectPreferences.getInstance().setViperCarName(info.carName);
        AudioEffectPreferences.getInstance().setViperCarBrandName(info.brandName);
        SystemUtils.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_CAR_INDEX, info.carIndex).apply();
    }

    public static class Brand {
        private final String name;
        private final String imageUrl;
        private final int brandId;
        private final int modelCount;

        public Brand(String name, String imageUrl, int brandId, int modelCount) {
            this.name = name;
            this.imageUrl = imageUrl;
            this.brandId = brandId;
            this.modelCount = modelCount;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getBrandId() {
            return brandId;
        }

        public int getModelCount() {
            return modelCount;
        }
    }

    public static class CarInfo {
        private final String brandName;
        private final String carName;
        private final int carIndex;

        public CarInfo(String brandName, String carName, int carIndex) {
            this.brandName = brandName;
            this.carName = carName;
            this.carIndex = carIndex;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getCarName() {
            return carName;
        }

        public int getCarIndex() {
            return carIndex;
        }
    }
}
