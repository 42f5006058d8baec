/*
 * Converts the recommended-games response by hand instead of through Gson. The factory hands out a
 * converter that reads the whole body as text and copies errcode and errmsg. It then builds one
 * DataBean per object in the data array, keeping extra_info as raw JSON text. Once the body has
 * been read, the result is a RecBannerEntity with a non-null data list, even when the body is
 * empty or not valid JSON.
 */
package com.zaltatro.android.app.minigame.api;

import android.text.TextUtils;

import c.f_2;
import c.t;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecBannerConverterFactory extends f_2.a_2 {
    public static RecBannerConverterFactory create() {
        return new RecBannerConverterFactory();
    }

    @Override
    public f_2<ResponseBody, RecBannerEntity> a(Type type, Annotation[] annotations, t r) {
        return new f_2() {
            public RecBannerEntity parse(ResponseBody body) throws IOException {
                // The body is read fully into memory as one string before parsing.
                String s = body.string();

                RecBannerEntity entity = new RecBannerEntity();
                List<RecBannerEntity.DataBean> beans = new ArrayList<>();

                // An empty body skips parsing; errcode and errmsg then keep the entity's own
                // defaults and data becomes an empty list.
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // optInt and optString return 0 and "" for missing keys, so absent fields
                        // never throw.
                        int errcode = jsonObject.optInt("errcode");
                        entity.setErrcode(errcode);
                        String errorMsg = jsonObject.optString("errmsg");
                        entity.setErrmsg(errorMsg);

                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                // Entries that are not JSON objects are skipped, so the list can
                                // be shorter than the array.
                                JSONObject obj = jsonArray.optJSONObject(i);
                                if (obj != null) {
                                    RecBannerEntity.DataBean bean = new RecBannerEntity.DataBean();
                                    bean.setType(obj.optInt("type"));
                                    bean.setGame_name(obj.optString("game_name"));
                                    bean.setGame_url(obj.optString("game_url"));
                                    bean.setIcon_url(obj.optString("icon_url"));
                                    JSONObject extraInfo = obj.optJSONObject("extra_info");
                                    // extra_info is kept only when it is an object, stored as its
                                    // JSON text; otherwise it is left unset.
                                    if (extraInfo != null) {
                                        bean.setExtra_info(extraInfo.toString());
                                    }
                                    beans.add(bean);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure is only printed, and whatever was filled in before it is
                        // kept.
                        e.printStackTrace();
                    }
                }

                // Data is set on every path, so callers get a list, possibly empty, and never
                // null.
                entity.setData(beans);
                return entity;
            }

            @Override
            public Object a(Object value) throws IOException {
                return parse((ResponseBody) value);
            }
        };
    }
}
