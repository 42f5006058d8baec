package com.zaltatro.android.app.player.shortvideo.manager;

import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The short video ads played today. Each filled play record comes through addPlayRecord; the ads
 * among them (data type 5) are kept for the day. canShowToday tells whether today's ad is still
 * to be shown, getShowList lists today's ad ids for the recommendation request, and markPlayed
 * and clear keep the slices played since the last reset of the short video tab.
 */
public class SvAdPlayRecordManager {

    private static final int DATA_TYPE_AD = 5;

    private static volatile SvAdPlayRecordManager instance;

    private String day = today();
    private final List<Integer> adsShownToday = new ArrayList<>();
    private final Set<String> playedSlices = new HashSet<>();

    private SvAdPlayRecordManager() {
    }

    public static SvAdPlayRecordManager getInstance() {
        if (instance == null) {
            synchronized (SvAdPlayRecordManager.class) {
                if (instance == null) {
                    instance = new SvAdPlayRecordManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addPlayRecord(SvVideoInfoEntity.DataBean dataBean) {
        if (dataBean == null || dataBean.dataType != DATA_TYPE_AD) {
            return;
        }
        rollDay();
        if (!adsShownToday.contains(dataBean.ad_id)) {
            adsShownToday.add(dataBean.ad_id);
        }
    }

    public synchronized boolean canShowToday() {
        rollDay();
        return adsShownToday.isEmpty();
    }

    public synchronized JSONArray getShowList() {
        rollDay();
        JSONArray list = new JSONArray();
        for (Integer adId : adsShownToday) {
            list.put(adId);
        }
        return list;
    }

    public synchronized void markPlayed(String sliceId) {
        if (sliceId != null) {
            playedSlices.add(sliceId);
        }
    }

    public synchronized void clear() {
        playedSlices.clear();
    }

    private void rollDay() {
        String now = today();
        if (!now.equals(day)) {
            day = now;
            adsShownToday.clear();
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
