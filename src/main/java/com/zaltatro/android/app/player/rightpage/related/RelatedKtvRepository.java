/*
 * Fetches up to five related karaoke works for a song. It builds a service from a configured
 * address and fills a sorted parameter map with app, user, device and paging fields. It then adds
 * a signature computed over that map and posts the map as a form. It returns the parsed entity
 * only when the response check passes and the entity carries code 0 with non-null data; every
 * other outcome, including an IOException, yields null.
 */
package com.zaltatro.android.app.player.rightpage.related;

import c.a.a.i;
import c.b_2;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import c.s;
import c.t;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.rightpage.entity.RelatedKtvEntity;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.framework.common.sign.SignUtils;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import net.wequick.small.g_2;
import net.wequick.small.h;

/**
 * 相关唱同模块
 */
public class RelatedKtvRepository {

    public RelatedKtvEntity loadRelatedKtv(int songId, String hash){

        RelatedKtvService service = new t.a_2()
                .b("playThirdPage")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(new String[]{ConfigManager.getInstance().getString(AppConstants.KTV_RECOMMEND_OPUS_URL),
                        "http://ktv.example/sing7/listenguide/json/v2/listenguide/list_friend_recommend_opus_v03.do"})
                .a(i.a())
                .a()
                .b().a(RelatedKtvService.class);

        // TreeMap keeps its keys sorted, so any iteration over the map, such as during signing,
        // sees the same order whatever the insertion order.
        Map<String, Object> map = new TreeMap<>();

        int appId = ConfigManager.getInstance().getIntValue(ConfigKeys.KTV_APP_ID);
        String token = UserPrefs.getToken();
        String deviceId = PreferenceManager2.getInstance().getDeviceId();
        map.put("appid", appId);
        map.put("token", token);
        map.put("pid", CommonUtil.getCurrentUserId());
        map.put("version", String.valueOf(DisplayUtil.getVersionCode(KGApplication.getContext())));
        map.put("platform", 1);
        map.put("device",deviceId);
        // Milliseconds since the epoch, taken fresh on each call, so the signed parameters differ
        // from one request to the next.
        map.put("times", System.currentTimeMillis());
        map.put("channel", DisplayUtils.getChannel(KGApplication.getContext()));
        map.put("device2",new Md5Utils().getMd5(DisplayUtil.getDeviceInfo(KGApplication.getContext()), "utf-8"));
        map.put("pluginVersion", h.b(g_2.ANDROIDKTV));

        map.put("mid", DisplayUtils.getMid(KGApplication.getContext()));
        map.put("usemkv", 1);
        map.put("playerId", UserPrefs.getUserId());
        map.put("songId",songId);
        // The request is fixed to the first page of five items, and no paging state is kept
        // between calls.
        map.put("page",1);
        map.put("pageSize",5);
        map.put("fromType",1);
        // The signature is computed before the sign key is added, so it covers every other entry
        // but not itself.
        map.put("sign", SignUtils.getSign(map));

        b_2<RelatedKtvEntity> call = service.getRelatedKtv(map);
        try{
            s<RelatedKtvEntity> response = call.a();
            if (!response.c()){
                return null;
            }
            RelatedKtvEntity relatedKtvEntity = response.d();
            // A reply with a nonzero code or null data is treated the same as a failed request.
            if(relatedKtvEntity != null){
                if(relatedKtvEntity.code == 0 && relatedKtvEntity.data != null){
                    return relatedKtvEntity;
                }
            }
        } catch (IOException e) {
            // The exception is only printed, so callers get null and cannot tell a network error
            // from an empty result.
            e.printStackTrace();
        }
        return null;
    }


    interface RelatedKtvService{

        /**
         * Each map entry becomes one form-encoded field of the POST body.
         */
        @POST
        @FormUrlEncoded
        b_2<RelatedKtvEntity> getRelatedKtv(@FieldMap Map<String, Object> map);
    }

}
