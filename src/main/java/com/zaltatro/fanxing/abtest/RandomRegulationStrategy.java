/*
 * Decides whether a config-controlled feature is on for the current install by comparing a random
 * draw against a rollout rating read from ConfigManager. An empty, missing or unparsable rating
 * gives defval; a rating at or below 0 gives false and one at or above the scale gives true.
 * isEnabled seeds the shared Random from a hash of key name, rating and device id (or user id), so
 * the answer stays the same for that identity. With no identity it falls back to isEnabledLocally,
 * which draws with a time seed and persists the result in the "sp_abtest_data" store.
 */
package com.zaltatro.fanxing.abtest;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;

import java.util.HashMap;
import java.util.Random;

public class RandomRegulationStrategy implements RegulationStrategy {
    /**
     * Default scale. Each call picks its own local scale from the key, so concurrent callers do
     * not share it.
     */
    private static float rangeScale = 1f;//面向100%投放

    private Random random;
    /**
     * Results are keyed by name plus rating (plus identity in isEnabled), so a changed rating
     * makes a new key and a fresh draw.
     */
    private HashMap<String, Boolean> resultCache;


    /**
     * Each public entry calls this first, so random and resultCache are created before either is
     * touched.
     */
    private void ensureInitialized() {
        if (random == null) random = new Random();
        if (resultCache == null) resultCache = new HashMap<>();
    }

    /***
     * 本地控制, 随机结果保存在本地
     * @param cfgKey 与Config的配置控制Key统一
     * @param defval 默认值
     * @return 是否生效
     */
    public boolean isEnabledLocally(ConfigKey cfgKey, boolean defval) {
        ensureInitialized();
        if (cfgKey == null) return defval;

        float rating = 0f;
        try {
            String ratingStr = ConfigManager.getInstance().getValue(cfgKey);
            if (TextUtils.isEmpty(ratingStr)) return defval;

            rating = Float.parseFloat(ratingStr);
        } catch (Exception e) {
            return defval;
        }

        // Scale 100 treats a rating of 30 as 30%; scale 1 treats 0.3 the same way.
        float rangeScale;
        if (cfgKey == AppConstants.PERCENT_RATING_KEY) {
            rangeScale = 100f;//假定百分制
        } else {
            rangeScale = 1f;//假定归一制, 投放范围, 0.0 - 1.0区间
        }

        if (rating <= 0) {
            return false;
        } else if (rating >= rangeScale) {
            return true;
        }

        // 先查询缓存和本地存储
        String key = cfgKey.name + rating;
        // For name "feature" and rating 0.25f the key is "feature0.25"; the in-memory cache is
        // checked before the persisted store.
        if (resultCache.containsKey(key)) return resultCache.get(key);

        String StringValue = com.zaltatro.common.utils.ConfigManager.getInstance("sp_abtest_data").getString(key, "");
        if (!TextUtils.isEmpty(StringValue)) {
            // Only "1" reads as enabled; "2" is how a stored false is written, and empty means no
            // draw was ever saved.
            boolean b = "1".equals(StringValue);
            resultCache.put(key, b);
            return b;
        }

        random.setSeed(System.nanoTime());
        // nextFloat is in [0,1), so the draw spans [0, scale); with scale 100 and rating 30, a
        // draw of 0.25 gives 25 <= 30, true, which happens about 30% of the time.
        boolean result = random.nextFloat() * (rangeScale - 0f) + 0f <= rating;
        resultCache.put(key, result);
        com.zaltatro.common.utils.ConfigManager.getInstance("sp_abtest_data").putString(key, !result ? "2" : "1");
        return result;
    }

    @Override
    public boolean isEnabled(ConfigKey cfgKey, boolean defval) {
        ensureInitialized();
        if (cfgKey == null) return defval;

        float rating = 0f;
        try {
            String ratingStr = ConfigManager.getInstance().getValue(cfgKey);
            if (TextUtils.isEmpty(ratingStr)) return defval;

            rating = Float.parseFloat(ratingStr);
        } catch (Exception e) {
            return defval;
        }

        float rangeScale;
        if (cfgKey == AppConstants.PERCENT_RATING_KEY) {
            rangeScale = 100f;//假定百分制
        } else {
            rangeScale = 1f;//假定归一制, 投放范围, 0.0 - 1.0区间
        }

        if (rating <= 0) {
            return false;
        } else if (rating >= rangeScale) {
            return true;
        }

        // 以设备标识或用户id拼接配置项作为随机种子, 同一用户结果固定
        String key = null;
        // The device id wins; the user id is used only when positive, otherwise key stays null and
        // the local path below runs.
        if (!TextUtils.isEmpty(DisplayUtils.getDeviceId(KGCommonApplication.getContext()))) {
            key = cfgKey.name + rating + DisplayUtils.getDeviceId(KGCommonApplication.getContext());
        } else {
            if (UserPrefs.getValidUserId() > 0) {
                key = cfgKey.name + rating + UserPrefs.getValidUserId();
            }
        }
        if (!TextUtils.isEmpty(key)) {
            if (resultCache.containsKey(key)) return resultCache.get(key);

            long code = hashToLong(key);
            // Seeding from the key hash makes the same key give the same draw every time, even in
            // a new process, so nothing is written to storage here.
            random.setSeed(code);
            boolean result = random.nextFloat() * (rangeScale - 0f) + 0f <= rating;
            resultCache.put(key, result);
            return result;
        }
        // 无设备标识且未登录时, 等同于isEnabledLocally()
        return isEnabledLocally(cfgKey, defval);
    }

    /**
     * Reads the MD5 string of key as lowercase hex, shifting in four bits per character, so for
     * strings over 16 digits only the last 16 remain in the long. A non-hex character throws, and
     * any exception gives 0.
     */
    public static long hashToLong(String key) {
        byte[] data;
        try {
            String md5str = new Md5Utils().getMd5(key).toLowerCase();

            data = md5str.getBytes();

            long hashVal1 = 0;
            for (int i = 0; i < data.length; i++) {
                byte digit = (byte) (data[i] - '0');
                if (digit > 9) {
                    // For 'c', 'c' - '0' is 51, over 9, so it becomes 'c' - 'a' + 10 = 12;
                    // characters outside 0-9 and a-f land outside 0-15 and throw.
                    digit = (byte) (data[i] - 'a' + 10);
                }
                if (digit > 15 || digit < 0) {
                    throw new NumberFormatException("For input string '" + md5str);
                }
                hashVal1 = (hashVal1 << 4) + digit;
            }
            return Math.abs(hashVal1);
        } catch (Exception e) {
            return 0;
        }

    }


}
