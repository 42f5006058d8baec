/*
 * Loads the hot city list on a background thread and delivers it on the main thread. loadHotCities
 * assembles platform, version and the common parameters, signs them and configures an
 * HttpEntityBuilder. A BackgroundExecutor thread then runs the request with a callback and has
 * that callback fill a fresh list from the JSON text it holds. On success the listener receives
 * that list, which may be empty; if the request throws, it receives null. A null listener gets
 * nothing.
 */
package com.zaltatro.android.app.fanxing.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.entity.HotCityEntity;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.protocol.ProParamsHelper;
import com.zaltatro.fanxing.util.HttpEntityBuilder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotCityLoader {
   public static void loadHotCities(final HotCityLoader.HotCityCallback listener) {
      final HttpEntityBuilder entityBuilder = new HttpEntityBuilder(true);
      String url = "http://mo.live.music.example/mfx/cdn/get_hot_city_list";
      TreeMap paramsMap = new TreeMap();
      final Hashtable params = new Hashtable();
      params.put("platform", 1);
      params.put("version", DisplayUtil.getAppVersionCode(KGApplication.getContext()));
      ProParamsHelper.appendCommonParams(url, true, params);
      String sign = "";
      // Sort the parameters by key before signing
      Iterator keyIterator = params.keySet().iterator();

      while(keyIterator.hasNext()) {
         String key = (String)keyIterator.next();
         paramsMap.put(key, params.get(key));
      }

      StringBuilder sbPerChain = new StringBuilder();
      keyIterator = paramsMap.keySet().iterator();

      while(keyIterator.hasNext()) {
         String key = (String)keyIterator.next();
         // Each pair is written as key=value followed by &, so two parameters give
         // platform=1&version=100&.
         sbPerChain.append(key + "=" + paramsMap.get(key) + "&");
      }

      String paramsPerChain = sbPerChain.toString();
      // Drops the trailing &. Platform and version are always present, so the string is never
      // empty here.
      paramsPerChain = paramsPerChain.substring(0, paramsPerChain.length() - 1);

      try {
         Md5Utils md5Utils = new Md5Utils();
         // The fixed suffix is appended before hashing. The sign is the 16 characters from index 8
         // through 23 of the returned string, lowercased.
         String md5Str = md5Utils.md5(paramsPerChain + "YOUR_SIGN_SALT");
         if(!TextUtils.isEmpty(md5Str)) {
            sign = md5Str.substring(8, 24).toLowerCase();
         }
      } catch (Exception e) {
         DebugLog.e(e);
      }

      // If hashing failed or returned nothing, sign stays empty and is still sent.
      params.put("sign", sign);
      entityBuilder.setConfigKey(FanxingKeys.HOT_CITY_LIST);
      entityBuilder.setUrl(url);
      entityBuilder.setParams(params);
      final BaseHttpCallback responseCallback = new BaseHttpCallback() {
         @Override
         public void getResponseData(Object indicatorView) {
            // The argument is the list to fill, not a view; it is cast and passed to parseCities.
            this.parseCities((List)indicatorView);
         }

         public void parseCities(List<HotCityEntity> cities) {
            if(cities != null) {
               // Here indicatorView is the callback's own String field, and it is the JSON text
               // parsed below. The list stays empty when that text is empty, lacks a data array or
               // fails to parse.
               if(!TextUtils.isEmpty(this.indicatorView)) {
                  try {
                     JSONObject cityJson = new JSONObject(this.indicatorView);
                     JSONArray data = cityJson.optJSONArray("data");
                     if(data == null) {
                        return;
                     }

                     int size = data.length();

                     for(int i = 0; i < size; ++i) {
                        JSONObject item = data.optJSONObject(i);
                        // Non-object entries are skipped. Each object yields one HotCityEntity,
                        // and any missing field takes the opt default.
                        if(item != null) {
                           HotCityEntity entity = new HotCityEntity();
                           entity.areaId = item.optInt("areaId");
                           entity.cityCode = item.optInt("cityCode");
                           entity.cityName = item.optString("cityName");
                           entity.fxCityId = item.optInt("fxCityId");
                           entity.gaodeCode = item.optString("gaodeCode");
                           cities.add(entity);
                        }
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               }
            }
         }
      };
      BackgroundExecutor bgExecutor = BackgroundExecutor.getInstance();
      bgExecutor.execute(new Runnable() {
         public void run() {
            NetworkManager networkManager = NetworkManager.getInstance();

            try {
               // Parsing starts only after request returns, still on this background thread.
               networkManager.request(entityBuilder, responseCallback);
               final List<HotCityEntity> list = new ArrayList();
               responseCallback.getResponseData(list);
               if(listener != null) {
                  (new Handler(Looper.getMainLooper())).post(new Runnable() {
                     public void run() {
                        listener.onHotCitiesLoaded(list);
                     }
                  });
               }
            } catch (Exception e) {
               e.printStackTrace();
               if(listener == null) {
                  return;
               }

               (new Handler(Looper.getMainLooper())).post(new Runnable() {
                  public void run() {
                     listener.onHotCitiesLoaded((List<HotCityEntity>)null);
                  }
               });
            }

         }
      });
   }
   public static interface HotCityCallback {
      void onHotCitiesLoaded(List<HotCityEntity> cities);
   }
}
