/*
 * Requests the video banner feed and turns the JSON reply into a BannerFeed. fetchFeed builds the
 * BannerApi service with ParserFactory as its converter, passes the common parameters and the
 * signed header map, and returns the parsed feed. ParserFactory hands every response to
 * BannerResponseParser. The parser reads status, error and errorCode, and builds the feed only
 * when status is 1. It keeps only banners that are live at the server's timestamp and carry a
 * type-4 extra.
 */
package com.zaltatro.android.app.fanxing.api;

import android.text.TextUtils;

import retrofit2.http.QueryMap;
import c.s;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.entity.BannerFeed;
import com.zaltatro.android.app.fanxing.entity.BannerItem;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerRequest {
   public BannerFeed fetchFeed() {
      // The address is looked up through getConfigUrl under the BANNER_VIDEO_FEED_LIST key, with a
      // fixed address passed alongside it.
      BannerRequest.BannerApi bannerApi = (new t.a_2()).b("KanAdBannerProtocol").a(NetworkUtils.getConfigUrl(AppConstants.BANNER_VIDEO_FEED_LIST, "http://mobileservice.music.example/api/v5/banner/video_feed_list")).a(BannerRequest.ParserFactory.create()).a().b().a(BannerRequest.BannerApi.class);

      try {
         s<BannerResponse> response = bannerApi.fetchBanners(this.buildCommonParams(), this.buildHeaders()).a();
         // If the reply parsed but its status was not 1, or it had no data object, the feed field
         // is null and null is returned. Only an IOException or a null result reaches the empty
         // BannerFeed below; other exceptions propagate.
         if(response != null && response.d() != null) {
            return response.d().feed;
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      return new BannerFeed();
   }

   private Map<String, String> buildHeaders() {
      // Platform and version code are signed together by ApiParams before the map is returned.
      return ApiParams.create().putParamObject("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext())).putParamObject("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext())).signWithExtra("").getParams();
   }

   private Map<String, Object> buildCommonParams() {
      HashMap params = new HashMap();
      // Seconds since the epoch, narrowed to int.
      params.put("clienttime", Integer.valueOf((int)(System.currentTimeMillis() / 1000)));
      params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
      params.put("dfid", PreferenceManager2.getInstance().getDfid());
      return params;
   }

   public static class ParserFactory extends c.f_2.a_2 {
      public static BannerRequest.ParserFactory create() {
         return new BannerRequest.ParserFactory();
      }

      @Override
      public c.f_2<ResponseBody, BannerRequest.BannerResponse> a(Type type, Annotation[] parameterAnnotations, t retrofit) {
         return new BannerRequest.BannerResponseParser();
      }
   }

   public static class BannerResponseParser implements c.f_2 {
      @Override
      public Object a(Object value) throws IOException {
         return this.parseResponse((ResponseBody)value);
      }

      public BannerRequest.BannerResponse parseResponse(ResponseBody body) throws IOException {
         BannerRequest.BannerResponse resp = new BannerRequest.BannerResponse();

         try {
            String json = body.string();
            // An empty body returns a response with status 0 and no feed.
            if(TextUtils.isEmpty(json)) {
               return resp;
            }
            JSONObject wrapper = new JSONObject(json);
            resp.setStatus(wrapper.optInt("status"));
            resp.setError(wrapper.optString("error"));
            resp.setErrorCode(wrapper.optInt("errorCode"));
            if(resp.getStatus() == 1) {
               JSONObject data = wrapper.optJSONObject("data");
               if(data != null) {
                  BannerFeed feed = new BannerFeed();
                  feed.setTimestamp(data.optLong("timestamp"));
                  JSONArray list = data.optJSONArray("list");
                  // With a missing or empty list, the feed keeps its timestamp but setList is
                  // never called.
                  if(list != null && list.length() > 0) {
                     ArrayList banners = new ArrayList();

                     for(int i = 0; i < list.length(); ++i) {
                        BannerItem itemEntity = new BannerItem();
                        // getJSONObject throws for a non-object element. The catch below then
                        // skips setFeed, so a single bad element drops the whole feed.
                        JSONObject itemJson = list.getJSONObject(i);
                        itemEntity.setStartTime(itemJson.optLong("start_time"));
                        itemEntity.setEndTime(itemJson.optLong("end_time"));
                        // Only banners active at the server timestamp are kept
                        if(feed.getTimestamp() >= itemEntity.getStartTime() && feed.getTimestamp() <= itemEntity.getEndTime()) {
                           // Both bounds are inclusive. At timestamp 1000, a banner running from
                           // 900 to 1000 reaches here, while one starting at 1001 does not.
                           itemEntity.setTitle(itemJson.optString("title"));
                           itemEntity.setId(itemJson.optInt("id"));
                           itemEntity.setType(itemJson.optInt("type"));
                           itemEntity.setImgUrl(itemJson.optString("img_url"));
                           JSONObject extra = itemJson.optJSONObject("extra");
                           // A live banner is added only when it has an extra object and type 4;
                           // banners of other types are read and then discarded.
                           if(extra != null && itemEntity.getType() == 4) {
                              BannerItem.Extra extraEntity = new BannerItem.Extra();
                              extraEntity.setUrl(extra.optString("url"));
                              extraEntity.setJumpType(extra.optInt("jump_type"));
                              itemEntity.setExtra(extraEntity);
                              banners.add(itemEntity);
                           }
                        }
                     }

                     feed.setList(banners);
                  }

                  resp.setFeed(feed);
               }
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }

         return resp;
      }
   }

   public interface BannerApi {
      @retrofit2.http.GET
      c.b_2<BannerRequest.BannerResponse> fetchBanners(@retrofit2.http.HeaderMap Map<String, Object> commonParams, @QueryMap Map<String, String> queryParams);
   }

   /**
    * Holds the parsed reply. fetchFeed reads feed directly, and error and errorCode are stored but
    * have no getters here.
    */
   public static class BannerResponse {
      private int status;
      private int errorCode;
      private String error;
      private BannerFeed feed;

      public int getStatus() {
         return this.status;
      }

      public void setStatus(int status) {
         this.status = status;
      }

      public void setError(String error) {
         this.error = error;
      }

      public void setErrorCode(int errorCode) {
         this.errorCode = errorCode;
      }

      public void setFeed(BannerFeed feed) {
         this.feed = feed;
      }
   }
}
