/*
 * Builds and signs the related-MV request and converts its beans into MV objects. requestRelated
 * puts the id, an optional hash and a privilege flag into a JSON body, passes that same body to
 * buildSignedParams for the query parameters, adds a KG-TID header and returns what
 * MvRelatedApi.fetchRelated gives back. toMvList is static and separate: it maps a bean list to MV
 * objects and uses formatDuration for the display length.
 */
package com.zaltatro.android.mv.protocol.related;

import android.content.Context;

import c.a.a.i;
import c.t;

import com.zaltatro.android.ads.feev4.AdSignatureUtil;
import com.zaltatro.android.ads.net.response.CommonAdResponse;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DisplayUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相关MV协议.
 */
public class MvRelatedProtocol {
    public static boolean enabled;

    public c.b_2<CommonAdResponse<List<MvRelatedBean>>> requestRelated(int mv_id, String hash) {
        MvRelatedApi api = new t.a_2().b("Mv-Relate")
                .a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a())
                .a(new String[]{"https://openapitest.example/kmr/v1/mv/related"})
                .a().b()
                .a(MvRelatedApi.class);
        Context context = com.zaltatro.common.app.KGCommonApplication.getContext();

        JSONObject jsonObject = new JSONObject();
        try {
            // 没有mv_id时附带mv_hash
            if (mv_id > 0) {
                jsonObject.put("mv_id", mv_id);
            } else {
                jsonObject.put("mv_id", mv_id);
                jsonObject.put("mv_hash", hash);
            }
            jsonObject.put("show_privilege_info", 1);
        } catch (JSONException e) {
            // Only printed; the request still goes out with the fields put before the failure.
            e.printStackTrace();
        }
        // The body is serialized here and again inside buildSignedParams, so the JSON must not
        // change between the two, or the signed text would differ from the body that is sent.
        RequestBody paramsRequestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());

        Map<String, Object> params = buildSignedParams(context, jsonObject);
        Map<String, Object> headers = new HashMap<>();
        headers.put("KG-TID", 37);
        return api.fetchRelated(headers, params, paramsRequestBody);
    }

    /**
     * clienttime is whole seconds. The signature covers the other six parameters plus the body
     * text, or an empty string for a null body, and is put last so it is never part of its own
     * input; anything added to the map afterwards stays unsigned.
     */
    protected Map<String, Object> buildSignedParams(Context context, JSONObject body) {
        Map<String, Object> params = new HashMap<>();
        params.put("dfid", PreferenceManager2.getInstance().getCachedDfid());
        params.put("appid", DisplayUtils.getAppId());
        params.put("mid", DisplayUtils.getMid(context));
        params.put("uuid", PreferenceManager2.getInstance().getUuid());
        params.put("clientver", UserAccountUtils.getClientVersion(context));
        params.put("clienttime", System.currentTimeMillis() / 1000L);
        String bodyString = body == null ? "" : body.toString();
        String requestSign = AdSignatureUtil.buildSignString(params);
        requestSign = AdSignatureUtil.sign(requestSign + bodyString);
        params.put("signature", requestSign);
        return params;
    }

    /**
     * Returns one MV per bean in input order. A null list, a bean whose getH264() is null, or a
     * non-numeric mv_id, track or user_id throws, which ends the whole conversion.
     */
    public static List<MV> toMvList(String singerName, List<MvRelatedBean> list) {
        List<MV> temp = new ArrayList<>();
        for (MvRelatedBean bean : list) {
            MV mv = new MV(singerName);
            mv.setStatus(Integer.parseInt(bean.getMv_id()));
            mv.setAlbumArtUrl(bean.get_exp());
            mv.setGenre(bean.getMv_name());
            mv.setSongName(bean.getSinger_name());
            mv.setFileName(bean.getThumb());
            mv.setDuration(Integer.parseInt(bean.getTrack()));
            mv.setSingerName(bean.getH264().getSd_hash());
            mv.setAlbum(bean.getIntro());
            mv.setSourceId(bean.getRemark());
            mv.setThumbnail(bean.getThumb());
            mv.setFileSize((long) Integer.parseInt(bean.getUser_id()));
            mv.setHashSq(bean.getH264().getLd_hash());
            mv.setThumbnail(bean.getHistory_heat());
            mv.setDuration(bean.getTimelength());
            // Divided by 1000 before formatting: a timelength of 999 gives 0, and formatDuration
            // turns that into "00:00" without calling formatSeconds.
            mv.setExtraInfo(formatDuration(bean.getTimelength() / 1000));
            // Goods info is attached only when the bean has it, carrying pay_type as goodsId.
            if (bean.getGoods_info() != null) {
                MV.GoodsInfo goodsInfo = new MV.GoodsInfo();
                goodsInfo.goodsId = bean.getGoods_info().getPay_type();
                mv.setGoodsInfo(goodsInfo);
            }
            temp.add(mv);
        }
        return temp;
    }

    private static String formatDuration(long duration) {
        if (duration <= 0) {
            return "00:00";
        } else {
            return DateUtils2.formatSeconds(duration);
        }
    }
}
