/*
 * Wraps the donation backend endpoints as static calls that each build one AudioAdRequestBuilder
 * request, run it and turn the reply into an entity, a number, a string or a URL. Every call gets
 * its URL from NetworkUtils.getUrls with a config key and a fallback address, and all but
 * buildDonateUrl send the userid header from buildHeaders. The other POST calls send a JSON body
 * with the user id, client app id and login account name, and sign that same body text through
 * ApiParams. Failures are caught and returned as null, -1 or an empty string instead of being
 * thrown. fetchAlbumMpList passes its result through filterAlbumMps before returning it.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoAlbumMPEntity;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoAlbumMpAdapter;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoCountEntity;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoFollowersEntity;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoGiftEntity;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoGiveReslut;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoInfoEntity;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoTopicRedpacketEntity;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.framework.audioad.request.AudioAdRequestBuilder;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TuHaoApi {
    private static HashMap<String, String> buildHeaders() {
        return buildHeaders(false);
    }

    /**
     * Every request here sends the current valid user id as the userid header. withTid adds a
     * fixed KG-TID header, and in this class only fetchTopicRedpacket asks for it.
     */
    private static HashMap<String, String> buildHeaders(boolean withTid) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userid", String.valueOf(UserPrefs.getValidUserId()));
        if (withTid) {
            hashMap.put("KG-TID", "35");
        }
        return hashMap;
    }

    // Sends the adapter's mps to the server and marks the ones it reports as filtered.
    public static TuHaoAlbumMpAdapter filterAlbumMps(TuHaoAlbumMpAdapter tuHaoAlbumMpAdapter) {
        try {
            JSONObject body = new JSONObject();
            body.put("kugouid", UserPrefs.getValidUserId());
            body.put("clientappid", DisplayUtils.getClientAppId());
            body.put("clienttoken", UserPrefs.getLoginAccountName());
            List<String> unselectedMps = tuHaoAlbumMpAdapter.getUnselectedMps();
            // With nothing unselected, no request is made and the adapter comes back unchanged, so
            // an empty mps field never reaches the server.
            if (unselectedMps.size() == 0) {
                return tuHaoAlbumMpAdapter;
            }
            // Joins the ids with commas and no trailing separator. For ["11", "12", "13"],
            // needComma is false only for the first id, which gives "11,12,13".
            StringBuilder sb = new StringBuilder();
            boolean needComma = false;
            for (String mp : unselectedMps) {
                if (needComma) {
                    sb.append(",");
                }
                sb.append(mp);
                needComma = true;
            }
            body.put("mps", sb.toString());
            AudioAdRequestBuilder audioAdRequestBuilder = new AudioAdRequestBuilder(String.class);
            // The params are signed over body.toString(), the same JSON text passed to
            // setJsonBody. The body must therefore be complete before this line, or the signature
            // would cover different text.
            audioAdRequestBuilder.setUrls(NetworkUtils.getUrls(AppConstants.FILTER_MPS_URL, "https://vipactivity.musicapp.example/v1/luxury/filter_mps")).setTag("TuHaoFilterAlbumMP").setMethod("POST").setJsonBody(body.toString()).setHeaders(buildHeaders()).setParams(ApiParams.create().withCommonParams().sign(body.toString()));
            String responseText = (String) audioAdRequestBuilder.execute();
            // An empty reply or any status other than 1 returns null instead of the adapter, so
            // fetchAlbumMpList also returns null and the list it fetched is lost.
            if (TextUtils.isEmpty(responseText)) {
                return null;
            }
            JSONObject response = new JSONObject(responseText);
            if (response.optInt("status") != 1) {
                return null;
            }
            // getJSONObject and getJSONArray throw when data or filtered is missing, and the catch
            // turns that into null. An empty filtered array leaves the adapter as it was.
            JSONArray filtered = response.getJSONObject("data").getJSONArray("filtered");
            if (filtered != null && filtered.length() > 0) {
                int length = filtered.length();
                for (int i = 0; i < length; i++) {
                    tuHaoAlbumMpAdapter.addDonated(filtered.getString(i));
                }
            }
            return tuHaoAlbumMpAdapter;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Requests one page of the topic's mp list by GET, with the user id as kugouid and the token
     * as clienttoken, then wraps it in an adapter that keeps the page number.
     */
    public static TuHaoAlbumMpAdapter fetchAlbumMpList(int topicId, int page) {
        try {
            AudioAdRequestBuilder audioAdRequestBuilder = new AudioAdRequestBuilder(TuHaoAlbumMPEntity.class);
            audioAdRequestBuilder.setUrls(NetworkUtils.getUrls(AppConstants.MP_LIST_URL, "https://zhuanjidata.musicapp.example/v3/Commoncharge/get_mp_list")).setTag("TuHaoAlbumMP").setMethod("GET").setHeaders(buildHeaders()).setParams(ApiParams.create().withCommonParams().putToken(new String[]{"clienttoken"}).putUid("kugouid").putParamObject("topic_id", Integer.valueOf(topicId)).putParamObject("page", Integer.valueOf(page)).getParams());
            TuHaoAlbumMPEntity tuHaoAlbumMPEntity = (TuHaoAlbumMPEntity) audioAdRequestBuilder.execute();
            // A null entity, a status other than 1, missing data or a missing mp list each give
            // null. On success the adapter's unselected mps go through filterAlbumMps, and a null
            // from that call is passed straight through.
            if (tuHaoAlbumMPEntity != null && tuHaoAlbumMPEntity.getStatus() == 1 && tuHaoAlbumMPEntity.getData() != null && tuHaoAlbumMPEntity.getData().getMp_list() != null) {
                return filterAlbumMps(new TuHaoAlbumMpAdapter(tuHaoAlbumMPEntity, page));
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * The body carries topic_id, a limit_type of 0 and the mps joined by commas. Because mps is a
     * HashSet, the ids are joined in the set's iteration order, and an empty set sends mps as an
     * empty string.
     */
    public static TuHaoTopicRedpacketEntity fetchTopicRedpacket(int topicId, HashSet<String> mps) {
        try {
            JSONObject body = new JSONObject();
            body.put("kugouid", UserPrefs.getValidUserId());
            body.put("clientappid", DisplayUtils.getClientAppId());
            body.put("clienttoken", UserPrefs.getLoginAccountName());
            body.put("topic_id", topicId);
            body.put("limit_type", 0);
            StringBuilder sb = new StringBuilder();
            boolean needComma = false;
            for (String mp : mps) {
                if (needComma) {
                    sb.append(",");
                }
                sb.append(mp);
                needComma = true;
            }
            body.put("mps", sb.toString());
            AudioAdRequestBuilder audioAdRequestBuilder = new AudioAdRequestBuilder(TuHaoTopicRedpacketEntity.class);
            // This is the only call that passes true to buildHeaders, so it adds the KG-TID header
            // next to userid.
            audioAdRequestBuilder.setUrls(NetworkUtils.getUrls(AppConstants.TOPIC_REDPACKET_URL, "https://vipactivity.musicapp.example/v1/luxury/topic_redpacket")).setTag("TopicRedpacket").setMethod("POST").setHeaders(buildHeaders(true)).setJsonBody(body.toString()).setParams(ApiParams.create().withCommonParams().sign(body.toString()));
            TuHaoTopicRedpacketEntity tuHaoTopicRedpacketEntity = (TuHaoTopicRedpacketEntity) audioAdRequestBuilder.execute();
            // A null entity, a status other than 1 or missing data all become null, so a non-null
            // result always has data.
            if (tuHaoTopicRedpacketEntity == null || tuHaoTopicRedpacketEntity.getStatus() != 1 || tuHaoTopicRedpacketEntity.getData() == null) {
                return null;
            }
            return tuHaoTopicRedpacketEntity;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Fetches one page of followers for richerId with a fixed priority of 1. Unlike the other
     * GETs, the token goes out as token and the user id as userid. The parsed entity is returned
     * with no status check, so the caller has to inspect it.
     */
    public static TuHaoFollowersEntity fetchFollowers(long richerId, int page, int size) {
        try {
            AudioAdRequestBuilder audioAdRequestBuilder = new AudioAdRequestBuilder(TuHaoFollowersEntity.class);
            audioAdRequestBuilder.setUrls(NetworkUtils.getUrls(AppConstants.FANS_LIST_URL, "https://vipactivity.musicapp.example/v1/luxury/fans_list")).setTag("TuHaoFollower").setMethod("GET").setHeaders(buildHeaders()).setParams(ApiParams.create().withCommonParams().putToken(new String[]{"token"}).putUid("userid").putParamObject("richer_id", Long.valueOf(richerId)).putParamObject("page", Integer.valueOf(page)).putParamObject("size", Integer.valueOf(size)).putParamObject("priority", Integer.valueOf(1)).sign(""));
            return (TuHaoFollowersEntity) audioAdRequestBuilder.execute();
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Loads the topic and vip redpacket state for sender and flattens both into one
     * TuHaoInfoEntity. The body text is built once and used for both the JSON body and the
     * signature, so the two match.
     */
    public static TuHaoInfoEntity fetchGiftInfo(long sender) {
        try {
            JSONObject body = new JSONObject();
            body.put("sender", sender);
            body.put("kugouid", UserPrefs.getValidUserId());
            body.put("clientappid", DisplayUtils.getClientAppId());
            body.put("clienttoken", UserPrefs.getLoginAccountName());
            String bodyText = body.toString();
            AudioAdRequestBuilder audioAdRequestBuilder = new AudioAdRequestBuilder(TuHaoGiftEntity.class);
            audioAdRequestBuilder.setUrls(NetworkUtils.getUrls(AppConstants.REDPACKET_INFO_URL, "https://vipactivity.musicapp.example/v1/luxury/redpacket_info")).setTag("TuHaoGift").setMethod("POST").setHeaders(buildHeaders()).setJsonBody(bodyText).setParams(ApiParams.create().withCommonParams().sign(bodyText));
            TuHaoGiftEntity tuHaoGiftEntity = (TuHaoGiftEntity) audioAdRequestBuilder.execute();
            if (tuHaoGiftEntity == null || tuHaoGiftEntity.getStatus() != 1 || tuHaoGiftEntity.getData() == null) {
                return null;
            }
            // An entity is created only when at least one of topic_redpacket and vip_redpacket is
            // present. With neither, the method returns null even though the request succeeded.
            TuHaoInfoEntity tuHaoInfoEntity = (tuHaoGiftEntity.getData().getTopic_redpacket() == null && tuHaoGiftEntity.getData().getVip_redpacket() == null) ? null : new TuHaoInfoEntity();
            if (tuHaoInfoEntity != null) {
                // The sender id is stored with setTime. TuHaoNavigator.buildShareUrl reads it back
                // through getTime as the uid of the share link.
                tuHaoInfoEntity.setTime(sender);
                if (tuHaoGiftEntity.getData().getTopic_redpacket() != null) {
                    TuHaoGiftEntity.DataBean.TopicRedpacketBean topic_redpacket = tuHaoGiftEntity.getData().getTopic_redpacket();
                    // The fields of the earliest topic redpacket are copied only when it exists.
                    // total and remain below are copied whenever the topic block is present.
                    if (topic_redpacket.getEarliest() != null) {
                        tuHaoInfoEntity.setName(topic_redpacket.getEarliest().getAlbum_name());
                        tuHaoInfoEntity.setAvatar(topic_redpacket.getEarliest().getAuthor_name());
                        tuHaoInfoEntity.setSize(topic_redpacket.getEarliest().getMedia_id());
                        tuHaoInfoEntity.setUrlTemplate(topic_redpacket.getEarliest().getCover());
                        tuHaoInfoEntity.setIndex(topic_redpacket.getEarliest().getLimit_type());
                        tuHaoInfoEntity.setDesc(topic_redpacket.getEarliest().getRedpacket_id());
                        tuHaoInfoEntity.setTitle(topic_redpacket.getEarliest().getReceive_key());
                        tuHaoInfoEntity.setStatus(topic_redpacket.getEarliest().getQualf());
                        tuHaoInfoEntity.setCode(topic_redpacket.getEarliest().getQualf_code());
                    }
                    tuHaoInfoEntity.setPosition(topic_redpacket.getTotal());
                    tuHaoInfoEntity.setLength(topic_redpacket.getRemain());
                }
                if (tuHaoGiftEntity.getData().getVip_redpacket() != null) {
                    TuHaoGiftEntity.DataBean.VipRedpacketBean vip_redpacket = tuHaoGiftEntity.getData().getVip_redpacket();
                    if (vip_redpacket.getEarliest() != null) {
                        tuHaoInfoEntity.setCount(vip_redpacket.getEarliest().getDays());
                        tuHaoInfoEntity.setRank(vip_redpacket.getEarliest().getLimit_type());
                        tuHaoInfoEntity.setLink(vip_redpacket.getEarliest().getRedpacket_id());
                        tuHaoInfoEntity.setContent(vip_redpacket.getEarliest().getReceive_key());
                        tuHaoInfoEntity.setVersion(vip_redpacket.getEarliest().getQualf());
                        tuHaoInfoEntity.setFlag(vip_redpacket.getEarliest().getQualf_code());
                    }
                    // setAmount receives total, setTotal receives remain, setLevel receives
                    // remain_days and setType receives total_days. The vip check below reads these
                    // back under the entity's names.
                    tuHaoInfoEntity.setAmount(vip_redpacket.getTotal());
                    tuHaoInfoEntity.setTotal(vip_redpacket.getRemain());
                    tuHaoInfoEntity.setLevel(vip_redpacket.getRemain_days());
                    tuHaoInfoEntity.setType(vip_redpacket.getTotal_days());
                    // The vip flag is set only when no vip redpacket id was copied, total is
                    // positive, sender is the logged-in user, and remain_days and remain are both
                    // 0. For example, total 3, remain 0, remain_days 0, no earliest redpacket and
                    // sender equal to the current user gives vip true, while remain 1 leaves it
                    // false.
                    if (TextUtils.isEmpty(tuHaoInfoEntity.getLink()) && tuHaoInfoEntity.getAmount() > 0 && sender == UserPrefs.getValidUserId() && tuHaoInfoEntity.getLevel() == 0 && tuHaoInfoEntity.getTotal() == 0) {
                        tuHaoInfoEntity.setVip(true);
                    }
                }
            }
            return tuHaoInfoEntity;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Returns the value field for askKugouid. It returns -1 when TuHaoConfig has the feature off,
     * when the status is not 1, or when any step throws.
     */
    public static int getTuHaoValue(long askKugouid) {
        if (!TuHaoConfig.isTuHaoEnabled()) {
            return -1;
        }
        try {
            AudioAdRequestBuilder audioAdRequestBuilder = new AudioAdRequestBuilder(String.class);
            audioAdRequestBuilder.setUrls(NetworkUtils.getUrls(AppConstants.VALUE_URL, "https://vipactivity.musicapp.example/v1/luxury/value")).setTag("TuHaoFollower").setMethod("GET").setHeaders(buildHeaders()).setParams(ApiParams.create().withCommonParams().putToken(new String[]{"token"}).putUid("kugouid").putUid("kugouid").putParamObject("ask_kugouid", Long.valueOf(askKugouid)).sign(""));
            // A failed request or a reply that is not JSON throws here and reaches the catch,
            // which returns -1.
            JSONObject response = new JSONObject((String) audioAdRequestBuilder.execute());
            int value = -1;
            if (response.optInt("status") == 1) {
                value = response.getJSONObject("data").getInt("value");
            }
            return value;
        } catch (Exception unused) {
            return -1;
        }
    }

    /**
     * Asks the server for a receive_id for the current user. Any failure or any status other than
     * 1 returns an empty string, so test the result for emptiness rather than null.
     */
    public static String fetchReceiveId() {
        try {
            JSONObject body = new JSONObject();
            body.put("kugouid", UserPrefs.getValidUserId());
            body.put("clientappid", DisplayUtils.getClientAppId());
            body.put("clienttoken", UserPrefs.getLoginAccountName());
            String bodyText = body.toString();
            AudioAdRequestBuilder audioAdRequestBuilder = new AudioAdRequestBuilder(String.class);
            audioAdRequestBuilder.setUrls(NetworkUtils.getUrls(AppConstants.RECV_ID_URL, "https://vipactivity.musicapp.example/v1/luxury/gen_recv_id")).setTag("TuHaoGift").setMethod("POST").setHeaders(buildHeaders()).setJsonBody(bodyText).setParams(ApiParams.create().withCommonParams().sign(bodyText));
            JSONObject response = new JSONObject((String) audioAdRequestBuilder.execute());
            String receiveId = "";
            if (response.optInt("status") == 1) {
                receiveId = response.getJSONObject("data").getString("receive_id");
            }
            return receiveId;
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Sends receiveId, redpacketId and receiveKey together with the user fields in a signed JSON
     * body. The parsed TuHaoGiveReslut is returned without a status check, and only an exception
     * gives null.
     */
    public static TuHaoGiveReslut receiveRedpacket(String receiveId, String redpacketId, String receiveKey) {
        try {
            JSONObject body = new JSONObject();
            body.put("receive_id", receiveId);
            body.put("redpacket_id", redpacketId);
            body.put("receive_key", receiveKey);
            body.put("kugouid", UserPrefs.getValidUserId());
            body.put("clientappid", DisplayUtils.getClientAppId());
            body.put("clienttoken", UserPrefs.getLoginAccountName());
            String bodyText = body.toString();
            AudioAdRequestBuilder audioAdRequestBuilder = new AudioAdRequestBuilder(TuHaoGiveReslut.class);
            audioAdRequestBuilder.setUrls(NetworkUtils.getUrls(AppConstants.RECV_REDPACKET_URL, "https://vipactivity.musicapp.example/v1/luxury/recv_redpacket")).setTag("TuHaoGift").setMethod("POST").setHeaders(buildHeaders()).setJsonBody(bodyText).setParams(ApiParams.create().withCommonParams().sign(bodyText));
            return (TuHaoGiveReslut) audioAdRequestBuilder.execute();
        } catch (Exception unused) {
            return null;
        }
    }

    // Keys of "res" are album ids; entries that fail to parse stop the loop and keep what was read.
    public static SparseArray<TuHaoCountEntity> fetchAlbumDonateInfo(String mediaIds) {
        // The request and the top-level parse have their own try. A failed request, a status other
        // than 1 or a missing data.res therefore gives null, while errors in the loop below reach
        // a second catch that keeps the partial array.
        SparseArray<TuHaoCountEntity> sparseArray;
        JSONObject res;
        try {
            AudioAdRequestBuilder audioAdRequestBuilder = new AudioAdRequestBuilder(String.class);
            // mediaIds is sent unchanged as the media_ids query parameter, and the signature is
            // computed over an empty string.
            audioAdRequestBuilder.setUrls(NetworkUtils.getUrls(AppConstants.MULTI_ALBUM_INFO_URL, "https://zhuanjidata.musicapp.example/v3/pay_page/get_multi_album_info")).setTag("AlbumTopicId").setMethod("GET").setHeaders(buildHeaders()).setParams(ApiParams.create().withCommonParams().putParam("media_ids", mediaIds).putUid("kugouid").putToken(new String[]{"clienttoken"}).sign(""));
            JSONObject response = new JSONObject((String) audioAdRequestBuilder.execute());
            if (response.getInt("status") != 1) {
                return null;
            }
            res = response.getJSONObject("data").getJSONObject("res");
            sparseArray = new SparseArray<>();
        } catch (Exception unused) {
            return null;
        }
        try {
            Iterator<String> keys = res.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                int albumId = NumberParser2.parseInt(next);
                // Keys whose parsed id is not positive are skipped and add no entry.
                if (albumId > 0) {
                    JSONObject item = res.getJSONObject(next);
                    TuHaoCountEntity tuHaoCountEntity = new TuHaoCountEntity();
                    // user_donate is stored as the follow count, donate_amount as the gift count
                    // and topic_id as the fans count. getInt throws if any of these is missing.
                    tuHaoCountEntity.setFollowCount(item.getInt("user_donate"));
                    tuHaoCountEntity.setGiftCount(item.getInt("donate_amount"));
                    tuHaoCountEntity.setFansCount(item.getInt("topic_id"));
                    sparseArray.put(albumId, tuHaoCountEntity);
                }
            }
        } catch (Exception unused) {
        }
        return sparseArray;
    }

    /**
     * POSTs formBody as a form-encoded body for topicId and, on success, returns the donate page
     * URL with topic_id, donate_id and sign. Unlike the other calls, it sends only a Content-Type
     * header, with no common params and no signature. The timestamp and the two Math.random values
     * make each query string differ.
     */
    public static String buildDonateUrl(int topicId, String formBody) {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Content-Type", "application/x-www-form-urlencoded");
            AudioAdRequestBuilder audioAdRequestBuilder = new AudioAdRequestBuilder(String.class);
            audioAdRequestBuilder.setUrls(NetworkUtils.getUrls(AppConstants.BUILD_DONATE_URL, "https://zhuanjidata.musicapp.example/v3/Commoncharge/buildDonate")).setTag("giveNormalAlbum").setMethod("POST").setHeaders(hashMap).setBody(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), formBody)).setParams(ApiParams.create().putAppId(new String[]{"appid"}).putUid("kugouid").putToken(new String[]{"clienttoken"}).putParamObject("topic_id", Integer.valueOf(topicId)).putParamObject("_", Long.valueOf(System.currentTimeMillis())).putParamObject("randomTime", Double.valueOf(Math.random())).putParamObject("timer", Double.valueOf(Math.random())).getParams());
            JSONObject response = new JSONObject((String) audioAdRequestBuilder.execute());
            // Success here is status 0, not 1 as in the other calls. donate_id and sign are read
            // from the top level of the reply, and getString throws into the catch if either is
            // missing.
            if (response.getInt("status") == 0) {
                // The page address comes from config when set, otherwise from the fixed fallback.
                // appendQueryParameter encodes each value and keeps the existing query, so topic
                // 42 adds topic_id=42 after the fallback's own r parameter.
                String url = ConfigManager.getInstance().getString(AppConstants.DONATE_PAGE_URL);
                if (TextUtils.isEmpty(url)) {
                    url = "https://ep.musicapp.example/index.php?r=commonchargeV3/donate";
                }
                Uri.Builder buildUpon = Uri.parse(url).buildUpon();
                buildUpon.appendQueryParameter("topic_id", "" + topicId);
                buildUpon.appendQueryParameter("donate_id", response.getString("donate_id"));
                buildUpon.appendQueryParameter("sign", response.getString("sign"));
                return buildUpon.toString();
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }
}
