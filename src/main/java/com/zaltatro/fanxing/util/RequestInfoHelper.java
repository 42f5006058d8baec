/*
 * Adds device, verification and location fields to outgoing request parameters. Each kind comes in
 * two forms, one for HttpRequest and one for a plain Map, and both forms add the same keys and
 * values. Device names come from android.os.Build, the verification string from SystemConfig, and
 * the coordinates and gaode code from LocationHelper through buildLocationInfo. Empty device,
 * verification and gaode values are left out.
 */
package com.zaltatro.fanxing.util;

import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.fanxing.SystemConfig;
import com.zaltatro.fanxing.pro.net.HttpRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * desc: 信息采集
 */
public class RequestInfoHelper {
    private static String getDeviceModel() {
        // Spaces become "*", so a model of "AB 12" is sent as "AB*12"; a null field becomes an
        // empty string, which the callers then omit.
        return (Build.MODEL == null) ? "" : Build.MODEL.replaceAll(" ", "*");
    }

    private static String getDeviceBrand() {
        return (Build.BRAND == null) ? "" : Build.BRAND.replaceAll(" ", "*");
    }

    private static String getDeviceManufacturer() {
        return (Build.MANUFACTURER == null) ? "" : Build.MANUFACTURER.replaceAll(" ", "*");
    }

    public static void putDeviceInfo(HttpRequest params) {
        String model = getDeviceModel();
        String brand = getDeviceBrand();
        String manufacturer = getDeviceManufacturer();
        if (!TextUtils.isEmpty(model)) {
            params.put("device_model", model);
        }
        if (!TextUtils.isEmpty(brand)) {
            params.put("device_brand", brand);
        }
        if (!TextUtils.isEmpty(manufacturer)) {
            params.put("device_manufacturer", manufacturer);
        }
    }

    public static void putDeviceInfoMap(Map<String, Object> params) {
        String model = getDeviceModel();
        String brand = getDeviceBrand();
        String manufacturer = getDeviceManufacturer();
        if (!TextUtils.isEmpty(model)) {
            params.put("device_model", model);
        }
        if (!TextUtils.isEmpty(brand)) {
            params.put("device_brand", brand);
        }
        if (!TextUtils.isEmpty(manufacturer)) {
            params.put("device_manufacturer", manufacturer);
        }
    }

    public static void putVerificationData(HttpRequest params) {
        String data = SystemConfig.getStringOrEmpty("ext_verification_data");
        if (!TextUtils.isEmpty(data)) {
            // Here spaces are removed rather than replaced, so "a b c" is sent as "abc".
            data = data.replaceAll(" ", "");
            params.put("ext_verification_data", data);
        }
    }

    public static void putVerificationDataMap(Map<String, Object> params) {
        String data = SystemConfig.getStringOrEmpty("ext_verification_data");
        if (!TextUtils.isEmpty(data)) {
            data = data.replaceAll(" ", "");
            params.put("ext_verification_data", data);
        }
    }

    public static void putLocationInfo(HttpRequest params) {
        Map<String, Object> map = buildLocationInfo();
        // Entries are copied one by one with HttpRequest.put, while the Map form below uses putAll
        // instead.
        if (map != null && !map.isEmpty()) {
            Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public static void putLocationInfoMap(Map<String, Object> params) {
        Map<String, Object> map = buildLocationInfo();
        // Unlike putLocationInfo, nothing is added when params is null.
        if (params != null && map != null && !map.isEmpty()) {
            params.putAll(map);
        }
    }

    private static Map<String, Object> buildLocationInfo() {
        Map<String, Object> map = new HashMap<>();
        double longitude = LocationHelper.getLongitude();
        double latitude = LocationHelper.getLatitude();
        if (Double.isNaN(longitude)) {
            longitude = 0.0;
        }
        if (Double.isNaN(latitude)) {
            latitude = 0.0;
        }
        String longitudeStr = "0.00";
        String latitudeStr = "0.00";
        try {
            // The pattern keeps two decimals and drops a zero integer part: 116.4074 becomes
            // "116.41" and 0.5 becomes ".50".
            DecimalFormat df = new DecimalFormat("#.00");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            // Forcing '.' keeps the output parseable whatever decimal separator the device locale
            // uses.
            symbols.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(symbols);

            // Only values above zero are formatted; zero, negative and NaN inputs are all sent as
            // "0.00".
            longitudeStr = longitude > 0.0D ? df.format(longitude) : "0.00";
            latitudeStr = latitude > 0.0D ? df.format(latitude) : "0.00";

            // 校验格式化结果可被解析
            Double.valueOf(longitudeStr).doubleValue();
            Double.valueOf(latitudeStr).doubleValue();
        } catch (Exception ex) {
            longitudeStr = "0.00";
            latitudeStr = "0.00";
        }
        // The returned map always holds longitude and latitude, and gaodeCode is added only when
        // it is non-empty.
        map.put("longitude", longitudeStr);
        map.put("latitude", latitudeStr);
        String gaodeCode = LocationHelper.getGaodeCode();
        if (!TextUtils.isEmpty(gaodeCode)) {
            map.put("gaodeCode", gaodeCode);
        }
        return map;
    }
}
