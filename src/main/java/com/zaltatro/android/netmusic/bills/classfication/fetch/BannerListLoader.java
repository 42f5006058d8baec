/*
 * Loads the banner list for the classification page with a GET request and parses the JSON reply
 * into AlbumInfo entries inside a BannerListResult. loadBanners sends a BannerRequest through
 * NetworkManager with a BannerResponseHandler that asks for the reply as bytes and keeps what
 * setContext gives it; loadBanners then calls handleResponse, which parses those stored bytes into
 * the result. The stored bytes are the handler's only state, and parsing is all-or-nothing:
 * banners are assigned only after every entry has been read.
 */
package com.zaltatro.android.netmusic.bills.classfication.fetch;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumInfo;
import com.zaltatro.android.netmusic.bills.classfication.entity.BannerListResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类更多Banner获取
 */
public class BannerListLoader {
    /**
     * Used only to read the app version for the request query string.
     */
    private Context context;

    public BannerListLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns null rather than an empty result when the request throws or no non-empty banner list
     * was stored; otherwise the returned result holds at least one banner. Parsing runs after
     * request returns, so it depends on the bytes having been stored by then.
     */
    public BannerListResult loadBanners() {
        BannerListResult result = new BannerListResult();
        BannerRequest getBannerRequest = new BannerRequest();
        BannerResponseHandler bannerResponseHandler = new BannerResponseHandler();
        try {
            NetworkManager.getInstance().request(getBannerRequest, bannerResponseHandler);
            // Parsing is driven here explicitly; if no bytes were stored, the parse returns false
            // and banners are left unset.
            bannerResponseHandler.handleResponse(result);
        } catch (Exception e) {
            result.setBanners(null);
        }
        if (result.getBanners() == null || result.getBanners().size() <= 0) return null;
        return result;
    }

    /**
     * Non-static inner class, so getGetRequestParams can read the outer loader's context.
     */
    private class BannerRequest extends AbstractNetRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.CLASSFICATION_BANNER;
        }

        @Override
        public String getRequestModuleName() {
            return "BillClassficationBanner";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getGetRequestParams() {
            // Appended as the GET query; plat is fixed at 0 and version is read from the context
            // each time this method runs.
            return "?plat=0&version=" + DisplayUtils.getVersion(context);
        }
    }

    /**
     * Keeps the reply bytes and parses them on demand; the two exception callbacks do nothing, so
     * errors reported through them leave no trace in the result.
     */
    public class BannerResponseHandler implements ResponseHandler {

        private byte[] responseBytes;

        @Override
        public void getResponseData(Object obj) {
            // The framework may pass the result object itself; anything other than a
            // BannerListResult makes the cast throw ClassCastException.
            this.handleResponse((BannerListResult) obj);
        }

        @Override
        public void onContentException(int arg0, String arg1, int arg2,
                                       byte[] arg3) {
        }

        @Override
        public void onHeaderException(int arg0, String arg1, int arg2, Header[] arg3) {
        }

        @Override
        public void setContext(byte[] context) {
            this.responseBytes = context;
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            // Asks for the raw reply as bytes, which arrive through setContext.
            return NetworkResponseTypes.ResponseType.BYTES;
        }

        /**
         * Parses whatever bytes setContext last stored; the boolean outcome is dropped, so callers
         * check the result's banners instead.
         */
        public void handleResponse(BannerListResult result) {
            parseBannerJson(result, responseBytes);
        }

        // 解析Banner JSON
        private boolean parseBannerJson(BannerListResult result, byte[] body) {
            if (body == null || body.length == 0) return false;
            String response = null;
            try {
                // The bytes are decoded as UTF-8 before JSON parsing.
                response = new String(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }

            if (result == null || TextUtils.isEmpty(response)) return false;
            ArrayList<AlbumInfo> bannerList = new ArrayList<AlbumInfo>();
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status") == null) return false;
                if (!"1".equalsIgnoreCase(jsonObject.getString("status"))) return false;

                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray json = data.getJSONArray("info");

                if (json == null) return false;

                int bannerCount = json.length();
                // 遍历每一条Banner
                for (int j = 0; j < bannerCount; j++) {
                    AlbumInfo albumInfo = new AlbumInfo();

                    JSONObject bannerData = json.getJSONObject(j);
                    int type = bannerData.getInt("type");
                    int contentID = bannerData.getInt("id");
                    String imageUrl = bannerData.getString("imgurl");
                    String title = bannerData.getString("title");

                    albumInfo.setId(contentID);
                    albumInfo.setType(type);
                    albumInfo.setTitle(title);
                    albumInfo.setImageUrl(imageUrl);
                    // A missing or JSON-null extra keeps only the four common fields. Otherwise
                    // type picks which extra keys are read, e.g. type 4 reads only innerurl and
                    // type 6 only mvhash, while a type outside 1 to 6 reads none. Within a case
                    // every key is required except globalCollectionId, read with optString and
                    // empty when absent.
                    if (!bannerData.isNull("extra")) {
                        JSONObject extraObject = bannerData.getJSONObject("extra");
                        switch (type) {
                            case 1:
                                int specialId = extraObject.getInt("specialid");
                                String specialName = extraObject.getString("specialname");
                                String singerName = extraObject.getString("singername");
                                long suid = extraObject.getLong("suid");
                                int musicNumber = extraObject.getInt("slid");
                                String globalSpecialId = extraObject.optString("globalCollectionId");
                                String publishTime = extraObject.getString("publishtime");
                                String albumImgUrl = extraObject.getString("imgurl");
                                albumInfo.setSingerName(singerName);
                                albumInfo.setSpecialId(specialId);
                                albumInfo.setGlobalCollectionId(globalSpecialId);
                                albumInfo.setSpecialName(specialName);
                                albumInfo.setSuid(suid);
                                albumInfo.setSlid(musicNumber);
                                albumInfo.setPublishTime(publishTime);
                                albumInfo.setExtraImageUrl(albumImgUrl);
                                break;
                            case 2:
                                int iSingle = extraObject.getInt("albumid");
                                String albumName = extraObject.getString("albumname");
                                String singername = extraObject.getString("singername");
                                int singerId = extraObject.getInt("singerid");
                                String summary = extraObject.getString("intro");
                                String publishtime = extraObject.getString("publishtime");
                                String imgurl = extraObject.getString("imgurl");
                                albumInfo.setAlbumId(iSingle);
                                albumInfo.setAlbumName(albumName);
                                albumInfo.setSingerName(singername);
                                albumInfo.setSingerId(singerId);
                                albumInfo.setIntro(summary);
                                albumInfo.setPublishTime(publishtime);
                                albumInfo.setExtraImageUrl(imgurl);
                                break;
                            case 3:
                                int rankid = extraObject.getInt("rankid");//排行榜id
                                int slId = extraObject.getInt("ranktype");//排行榜类型
                                String rankname = extraObject.getString("rankname");//排行榜名称
                                String intro = extraObject.getString("intro");//排行榜简介
                                String profile = extraObject.getString("imgurl");//排行榜封面
                                String hotProfile = extraObject.getString("bannerurl");//排行榜banner
                                albumInfo.setRankId(rankid);
                                albumInfo.setRankName(rankname);
                                albumInfo.setRankType(slId);
                                albumInfo.setIntro(intro);
                                albumInfo.setExtraImageUrl(profile);
                                albumInfo.setBannerUrl(hotProfile);
                                break;
                            case 4:
                                String innerUrl = extraObject.getString("innerurl");
                                albumInfo.setInnerUrl(innerUrl);
                                break;
                            case 5:
                                int fmid = extraObject.getInt("fmid");
                                int fmType = extraObject.getInt("fmtype");
                                albumInfo.setFmId(fmid);
                                albumInfo.setFmType(fmType);
                                break;
                            case 6:
                                String mv_hash = extraObject.getString("mvhash");
                                albumInfo.setMvHash(mv_hash);
                                break;
                        }
                    }
                    bannerList.add(albumInfo);
                }

                if (DebugLog.isDebug) {
                    // Debug-only log of how many banners were parsed.
                    DebugLog.print("jdoe", "BannerArraySize:" + bannerList.size());
                }
                result.setBanners(bannerList);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
