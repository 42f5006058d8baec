/*
 * Requests staging ringtones through MusicZoneHttp, using the configured staging URL and a single
 * plat=1 parameter, and decodes the body with Gson into a RingtoneStagingRetEntity. When resCode
 * is "000000", its infos are rebuilt with Convert2TreeMap from the response's info_list. An empty
 * body, any other code, or any exception during the call, read or parse yields null.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.ringtone2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.module.ringtone.model.RingtoneStagingRetEntity;

import okhttp3.ResponseBody;

import java.util.HashMap;
import java.util.Map;

public class RingtoneStagingFetcher {

    private Map<String, Object> getPlatParams(){
        Map<String, Object> params = new HashMap<>();
        params.put("plat", "1");

        return params;
    }

    public String[] getBaseUrls() {
        String[] url = new String[]{ConfigManager.getInstance().getString(AppConstants.RINGTONE_STAGING_URL)};
        return url;
    }

    public RingtoneStagingRetEntity fetchStagingRingtones() {
        try {
            String resultJson = MusicZoneHttp.createCall(getBaseUrls(),getPlatParams(),"ringtone").a()
                    .d().string();
            if (TextUtils.isEmpty(resultJson)) {
                return null;
            }
            Gson gson = new Gson();
            RingtoneStagingRetEntity response = gson.fromJson(resultJson, RingtoneStagingRetEntity.class);
            if (response.getResCode().equals("000000")) {
                response.setInfos(RingtoneStagingRetEntity.Convert2TreeMap(response.getResponse().getInfo_list()));
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
