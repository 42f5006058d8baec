package com.zaltatro.android.audiobook.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.audiobook.api.BookRecCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the cached audiobook ads and picks the ones that may still be shown. Kept apart from
 * {@link AudioBookAdUtils}, which also routes ad clicks to pages, so the request layer can ask
 * for ad ids without pulling in the page routing.
 */
public final class AudioBookAdIds {
    private AudioBookAdIds() {
    }

    /**
     * Returns one slot per cached ad entry. A slot holds the ad id only if the ad was last shown
     * within the past 24 hours and its end time is still ahead; other slots stay 0. A JSON error
     * stops the loop and returns the slots filled so far.
     */
    public static int[] getDisplayableAdIds(Context context) {
        BookRecCache recCache = new BookRecCache();
        String advertData = recCache.getBookAd();
        int adId[] = new int[0];

        if (TextUtils.isEmpty(advertData)) {
            return adId;
        }
        try {
            JSONArray jsonArray = new JSONArray(advertData);
            adId = new int[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                long lastShowTime = jo.getLong("last_show_time");
                // With a missing, empty or unparseable end_time this stays -1, so currentTime <
                // endTime fails and only this ad is not listed.
                long endTime = -1;
                long currentTime = System.currentTimeMillis();

                String endTimeStr = jo.optString("end_time");
                if (!TextUtils.isEmpty(endTimeStr)) {
                    // end_time is parsed in the device's default time zone, since SimpleDateFormat
                    // is not given one.
                    SimpleDateFormat baseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    try {
                        Date date = baseFormat.parse(endTimeStr);
                        endTime = date.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. It fits in an int and is widened
                // in the comparison.
                if (currentTime - lastShowTime < 24 * 60 * 60 * 1000 && currentTime < endTime) {
                    adId[i] = jo.getInt("ad_id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adId;
    }
}
