/*
 * Filters a list of registered contacts by privacy data fetched from a remote service.
 * syncPrivacyStatus first loads the saved statuses from a per-user cache, then sends the contacts'
 * ids in batches of up to 100. It collects the ids each response lists in lookForMeList and
 * removes those entries from the passed list in place. Finally it writes the collected ids and the
 * two latest statuses back to the cache and posts a FollowIdsEvent carrying the statuses and the
 * removed ids. The statuses are instance fields, so each call starts from the values left by the
 * cache or by the previous call.
 */
package com.zaltatro.android.userCenter.collect;

import c.t;

import com.zaltatro.android.userCenter.event.FollowIdsEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.player.queue2.QueueCacheFactory;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.framework.common.sign.SignUtils;

import okhttp3.ResponseBody;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户隐私状态管理类, 通话录，设备好友
 */
public class PrivacyStatusManager {


    /**
     * Appended to the current user's id to form both the cache name and the key its JSON is stored
     * under, so each user has a separate entry.
     */
    public final String cacheKeySuffix = "CannotBeAccessedUsers";

    /**
     * Stays 0 until it is read from the cache or a response, and the last value read is the one
     * cached and posted.
     */
    private int recommendStatus = 0;

    private int lookForMeStatus = 0;

    /**
     * The largest number of ids sent in one request.
     */
    private final int maxBatchSize = 100;

    public PrivacyStatusManager() {
    }

    public int getRecommendStatus() {
        return recommendStatus;
    }

    /**
     * Modifies users in place. An exception inside one batch is logged and the loop goes on, so
     * later batches still run.
     */
    public void syncPrivacyStatus(List<ContactRegisterUserEntity> users) {
        HashSet<Long> needToRemove = new HashSet<Long>();
        HashSet<Long> onDevice = new HashSet<Long>();

        final String userId = GlobalUser2.getKugouUserId() + "_" + cacheKeySuffix;
        KeyValueStore cache = QueueCacheFactory.createCache(KGCommonApplication.getContext(), userId);
        JSONObject cachejson = null;
        if (cache != null)
            cachejson = cache.getJson(userId);
        if (cachejson != null) {
            try {
                // getInt and getJSONArray throw when a key is absent, so a missing isMatchFriend
                // also skips isLookForMe and the id list, and the fields keep their earlier
                // values.
                recommendStatus = cachejson.getInt("isMatchFriend");
                lookForMeStatus = cachejson.getInt("isLookForMe");
                JSONArray cannotBeAccessedUsers = cachejson
                        .getJSONArray("cannotBeAccessUserList");
                if (cannotBeAccessedUsers != null) {
                    for (int i = 0; i < cannotBeAccessedUsers.length(); i++) {
                        onDevice.add(cannotBeAccessedUsers.getLong(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Starts empty on every call. Only the ids returned by this call's responses and the two
        // statuses are written back, replacing the previous cache entry.
        JSONObject json = new JSONObject();
        int appid = ConfigManager.getInstance().getConfigInt(ConfigKeys.APP_ID);
        String token = UserPrefs.getLoginAccountName();
        String device = PreferenceManager2.getInstance().getLastLaunchType();
        String version = String.valueOf(DisplayUtil.getVersionCode(KGCommonApplication.getContext()));
        String channel = DisplayUtils.getChannel(KGCommonApplication.getContext());
        String device2 = new Md5Utils().getMd5(DisplayUtil.getDeviceId(KGCommonApplication.getContext()), "utf-8");
        int total = users.size();
        // Ceiling division: 250 users give 2 + 1 = 3 batches. 0 users give none, so no request is
        // made and the cached statuses are what get saved and posted.
        int batchSize = total / maxBatchSize + (total % maxBatchSize > 0 ? 1 : 0);
        for (int i = 0; i < batchSize; i++) {
            int fromIndex = i * maxBatchSize;
            // The last batch stops at total. For 250 users, batch 2 has fromIndex 200, and 250 -
            // 200 = 50 < 100, so toIndex is 250.
            int toIndex = total - fromIndex < maxBatchSize ? total : fromIndex + maxBatchSize;
            List<ContactRegisterUserEntity> sub = users.subList(fromIndex, toIndex);
            List<String> playerIdList = new ArrayList<>();
            for (ContactRegisterUserEntity contactRegisterUserEntity : sub) {
                playerIdList.add(String.valueOf(contactRegisterUserEntity.getKgId()));
            }
            // 构造请求参数
            Map<String, Object> params = Collections.synchronizedMap(new TreeMap<String, Object>());
            params.put("appid", appid);   // 客户端的appid
            params.put("token", token);
            params.put("pid", CommonUtil.getCurrentUserId());
            params.put("version", version);
            params.put("platform", 1);
            params.put("device", device);
            // Milliseconds, unlike the second-based clienttime used by the other requests here.
            params.put("times", System.currentTimeMillis());
            params.put("channel", channel);
            params.put("device2", device2);      // 设备id的md5
            params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
            params.put("playerId", GlobalUser2.getKugouUserId());            // 当前用户的id
            if (playerIdList.size() > 0) {
                // Character 7 separates the ids, and joinIds puts no separator after the last one.
                params.put("playerIdList", joinIds(playerIdList, String.valueOf((char) 7)));  // 各个id用\a分隔
            } else {
                params.put("playerIdList","0");
            }
            // 签名
            String sign = SignUtils.sign(params);
            // The TreeMap keeps the keys sorted, and sign is added only after signing, so the
            // signature does not cover itself.
            params.put("sign", sign);

            // Built anew for each batch, from the endpoint in PRIVACY_STATUS_CONFIG (or the
            // fallback address) and a Gson converter.
            t retrofit = new t.a_2()
                    .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.PRIVACY_STATUS_CONFIG,
                            "http://sing.music.example/sing7/friendfeed/json/v2/event/module/address_book_friend_privacy_status"))
                    .a(retrofit2.converter.gson.GsonConverterFactory.create())
                    .b();

            PrivacyStatusService postRespService = retrofit.a(PrivacyStatusService.class);
            c.b_2<ResponseBody> resultCall = postRespService.postPrivacyStatus(params);

            try {
                ResponseBody body = resultCall.a().d();
                String jsonString = null;
                byte[] jsonBytes = body.bytes();
                if (jsonBytes != null && jsonBytes.length > 0) {
                    try {
                        jsonString = new String(jsonBytes, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // jsonString stays null when the body is empty, which skips all parsing for this
                // batch.
                if (jsonString != null) {
                    JSONObject resproot = new JSONObject(jsonString);
                    // getJSONObject and getJSONArray throw on a missing data or lookForMeList, and
                    // the outer catch logs that before the next batch.
                    JSONObject resp = resproot.getJSONObject("data");
                    JSONArray lookForMeList = resp.getJSONArray("lookForMeList");
                    // 缓存的信息
                    JSONArray cachedList = json.optJSONArray("cannotBeAccessUserList");
                    if (cachedList == null) {
                        cachedList = new JSONArray();
                        json.put("cannotBeAccessUserList", cachedList);
                    }
                    // Ids from every batch accumulate in this same array.
                    for (int k = 0; k < lookForMeList.length(); k++) {
                        cachedList.put(lookForMeList.get(k));
                    }

                    try {
                        // Each batch that gets a response overwrites both statuses, so the last
                        // such batch decides them.
                        recommendStatus = resp.getInt("recommendStatus");
                        lookForMeStatus = resp.getInt("lookForMeStatus");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    for (int j = 0; j < lookForMeList.length(); j++) {
                        try {
                            needToRemove.add(lookForMeList.getLong(j));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 删掉
        if (!needToRemove.isEmpty()) {
            // j-- re-checks the same index after a removal. With users [A, B, C] and B removed at
            // j = 1, C shifts to index 1 and is checked next.
            for (int j = 0; j < users.size(); j++) {
                if (needToRemove.contains(users.get(j).getKgId())) {
                    users.remove(j);
                    j--;
                }
            }
        }
        // 保持状态到缓存
        if (cache != null) {
            try {
                // 刷新的信息
                json.put("isMatchFriend", recommendStatus);
                json.put("isLookForMe", lookForMeStatus);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            cache.putString(userId, json.toString());
        }

        // Posted on every call, even when no request succeeded, in which case needToRemove is
        // empty.
        FollowIdsEvent event = new FollowIdsEvent(recommendStatus, lookForMeStatus, needToRemove);
        EventBus.getDefault().post(event);
    }

    /**
     * A form-encoded POST that carries each entry of params as a field.
     */
    public interface PrivacyStatusService {
        @retrofit2.http.FormUrlEncoded
        @retrofit2.http.POST
        c.b_2<ResponseBody> postPrivacyStatus(@retrofit2.http.FieldMap Map<String, Object> params);
    }

    /**
     * Joins the string forms of the ids with spliter between items only. [1, 2, 3] gives 1, 2 and
     * 3 joined by two spliters, and an empty list gives an empty string.
     */
    private <T> String joinIds(List<T> ids, String spliter) {
        StringBuilder sb = new StringBuilder();
        int size = ids.size();
        for (int i = 0; i < size; i++) {
            sb.append(ids.get(i));
            if (i < size - 1) {
                sb.append(spliter);
            }
        }
        return sb.toString();
    }
}
