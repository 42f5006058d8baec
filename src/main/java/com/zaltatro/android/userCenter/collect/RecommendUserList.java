package com.zaltatro.android.userCenter.collect;

import android.text.TextUtils;

import c.Call;
import c.Response;
import c.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.musiccircle.bean.MusicZoneFollowListHeadBean;
import com.zaltatro.android.userCenter.invite.ContactInvitePrefs;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;
import com.zaltatro.common.msgcenter.entity.RecommendFriendInfo;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.RequestStateListener;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.player.queue2.QueueCacheFactory;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.framework.common.sign.SignUtils;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendUserList {
    private final String tag = "RecommandUserList";
    private final int pageSize = 200;
    private int userId;
    private int recommendStatus = 0;
    private int lookForMeStatus = 0;

    public RecommendUserList(int userId) {
        setUserId(userId);
    }

    /**
     * 分组编号，0-4 对应邀请运营位配置中的 a-e
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public MsgFilterConfig parseCachedList(String json) {
        MsgFilterConfig result = new MsgFilterConfig();
        RecommendUserRequest request = new RecommendUserRequest();
        request.setNeedMark(false);
        request.setGroup(userId);
        request.setContext(json.getBytes());
        request.parseResponse(result);

        return result;
    }

    /**
     * 加载推荐用户列表
     */
    public MsgFilterConfig requestRecommendList(List<ContactRegisterUserEntity> addressUsers,
                                                int pageNo) {

        int appid = ConfigManager.getInstance().getInt(ConfigKeys.KTV_APP_ID);
        String token = UserPrefs.getLoginAccountName();
        String serialId = PreferenceManager2.getInstance().getDeviceSerial();
        String clientver = String
                .valueOf(DisplayUtil.getVersionCode(KGCommonApplication.getContext()));
        String channelid = DisplayUtils
                .getChannelId(KGCommonApplication.getContext());
        String mode = new Md5Utils().getMd5(DisplayUtil.getDeviceId(KGCommonApplication.getContext()), "utf-8");

        MsgFilterConfig requestData = new MsgFilterConfig();
        List<String> nfollower = new ArrayList<String>();
        if (addressUsers != null) {
            for (ContactRegisterUserEntity user : addressUsers) {
                nfollower.add(String.valueOf(user.getKgId()));
            }
        }

        // 创建参数
        Map<String, Object> params = Collections
                .synchronizedMap(new TreeMap<String, Object>());
        params.put("appid", appid);// 应用ID
        params.put("token", token);// 令牌
        params.put("pid", CommonUtil.getCurrentUserId());// 用户ID
        params.put("version", clientver);// 版本号
        params.put("platform", 1);// 平台标志
        params.put("device", serialId);// 移动设备唯一标识
        params.put("times", System.currentTimeMillis());// 客户端时间，毫秒
        params.put("channel", channelid);// 渠道ID
        params.put("device2", mode);

        params.put("mid",
                DisplayUtils.getMid(KGCommonApplication.getContext()));
        params.put("playerId", GlobalUser2.getKugouUserId());// 客户端用户id
        params.put("addrStatus",
                PermissionHandler
                        .hasReadContactsPermission(KGCommonApplication
                                .getContext()) ? 1 : 0);// 通讯录授权状态
        RecommendUserRequest request = new RecommendUserRequest();
        request.setGroup(userId);

        if (nfollower.size() > 0) {
            params.put("playerIdList",
                    joinWithSeparator(nfollower, String.valueOf('\u0007')));
        } else {
            params.put("playerIdList", "0");
        }

        params.put("sign", SignUtils.sign(params));

        String defaultUrls = "http://acsing.example/sing7/relation/json/v2/friend_recommend_list";
        if (pageNo == 0) {
            request.setNeedMark(true);
        } else {
            request.setNeedMark(false);
        }
        String[] urls = NetworkUtils
                .getKeyValuesOrDefault(ConfigKeys.FRIEND_RECOMMEND_LIST_URL, defaultUrls);
        RecommendUserApi recommendUserApi = new Retrofit.Builder().a(urls)
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .build()
                .create(RecommendUserApi.class);
        Call<ResponseBody> call = recommendUserApi.postRecommendUsers(params);
        try {
            Response<ResponseBody> apiResponse = call.execute();
            ResponseBody t = apiResponse.body();

            request.setContext(t.bytes());
            request.parseResponse(requestData);
            requestData.setHasMore(false);
        } catch (Exception e) {
            requestData.setHasMore(true);
            e.printStackTrace();
        }
        return requestData;
    }

    private <T> String joinWithSeparator(List<T> list, String separator) {
        StringBuilder sb = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            sb.append(list.get(i));
            if (i < (size - 1)) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public class RecommendUserRequest extends BaseHttpCallback implements RequestStateListener {

        private int group;
        private boolean needMark = true;

        @Override
        public void getResponseData(Object result) {
            parseResponse((MsgFilterConfig) result);
        }

        public void setGroup(int group) {
            this.group = group;
        }

        /**
         * 新推荐用户擦亮运营位（第一个）
         *
         * @param isAdd 是否添加
         */
        public void setNeedMark(boolean isAdd) {
            needMark = isAdd;
        }

        public void parseResponse(MsgFilterConfig result) {
            parseJson(indicatorView, result);
        }

        private void parseJson(String json, MsgFilterConfig result) {
            if (!TextUtils.isEmpty(json) && result != null) {
                try {
                    boolean hasSilence = false;
                    boolean hasUser = false;
                    boolean markFirst = false;
                    ArrayList<MsgFilterConfig.MsgFilterItem> itemList = new ArrayList<MsgFilterConfig.MsgFilterItem>();
                    MsgFilterConfig.MsgFilterItem item = new MsgFilterConfig.MsgFilterItem();
                    item.setType(2);
                    itemList.add(item);

                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        try {
                            recommendStatus = data.getInt("recommendStatus");
                            lookForMeStatus = data.getInt("lookForMeStatus");
                        } catch (Exception e) {
                            DebugLog.e(e);
                        }

                        JSONArray array = data.optJSONArray("allList");

                        String[] samplemusic = new String[4];

                        if (array != null && array.length() > 0) {
                            boolean isOpenAddress = false;
                            // 通讯录授权
                            isOpenAddress = PermissionHandler
                                    .hasReadContactsPermission(KGCommonApplication
                                            .getContext());
                            int num = array.length();
                            for (int i = 0; i < num; i++) {
                                JSONObject aUserObj = array.optJSONObject(i);
                                RecommendFriendInfo friendInfo = parseUser(aUserObj);
                                if (0 <= i && i < 4) {
                                    String url = friendInfo.getMessage();
                                    samplemusic[i] = url;
                                }
                                MsgFilterConfig.MsgFilterItem userFilterItem = new MsgFilterConfig.MsgFilterItem();
                                userFilterItem
                                        .setType(4);
                                userFilterItem.setNext(friendInfo);
                                if (friendInfo.getType() != 2
                                        && friendInfo.getType() != 3) {
                                    itemList.add(userFilterItem);
                                    hasUser = true;
                                } else {
                                    // 通讯录联系人仅在已授权时展示
                                    if (isOpenAddress) {
                                        hasSilence = true;
                                        itemList.add(userFilterItem);
                                        hasUser = true;
                                    }
                                }
                            }
                        }
                        if (hasUser) {
                            MusicZoneFollowListHeadBean bean = MusicZoneFollowListHeadBean
                                    .getInstance();
                            bean.setUrl(samplemusic[0], samplemusic[1],
                                    samplemusic[2], samplemusic[3]);
                            if (needMark) {
                                // 首刷数据添加标记
                                markFirst = markFirstSeen(itemList);
                            }
                            addPromoItems(itemList, markFirst, hasSilence);
                        } else {
                            itemList.clear();
                            MusicZoneFollowListHeadBean.getInstance().clearUrl();
                        }

                        result.setItems(itemList);
                    }
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }
        }

        /**
         * 解析用户信息
         */
        private RecommendFriendInfo parseUser(JSONObject json) {
            RecommendFriendInfo friendInfo = new RecommendFriendInfo();
            friendInfo.setUid(json.optLong("playerId"));
            friendInfo.setType(json.optInt("recommendType"));
            friendInfo.setTag(json.optString("recommendInfo"));
            friendInfo.setCount(json.optInt("sex"));
            friendInfo.setMessage(json.optString("headimg"));
            friendInfo.setContent(json.optString("nickname"));
            friendInfo.setTitle(json.optString("opusName"));
            friendInfo.setSubtitle(json.optString("opusHash"));
            friendInfo.setTime(json.optLong("opusId"));
            friendInfo.setLink(json.optString("biType"));
            friendInfo.setPriority((json.optInt("followBack") == 1) ? 1 : 0);

            return friendInfo;
        }

        /**
         * 标记首次出现的推荐用户（最多3个），并缓存本次出现的用户
         */
        private boolean markFirstSeen(
                ArrayList<MsgFilterConfig.MsgFilterItem> list) {
            boolean hadRead = false;
            int remainingMemory = 100;
            KeyValueStore clientSongFetcher = QueueCacheFactory
                    .createCacheWithLimit(KGCommonApplication.getContext(), tag,
                            remainingMemory);
            if (clientSongFetcher != null) {
                JSONObject json = clientSongFetcher.getJson(tag);
                JSONObject newJson = new JSONObject();
                int num = 0;
                for (MsgFilterConfig.MsgFilterItem item : list) {
                    if (item.getNext() != null
                            && item.getNext().getType() != 4) {
                        String id = String.valueOf(item.getNext().getUid());

                        try {
                            newJson.put(id, 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (json != null) {
                            if (!json.has(id) && num < 3) {
                                item.setType(3);

                                num++;
                                hadRead = true;
                            }
                        }
                    }
                }

                clientSongFetcher.putJson(tag, newJson);
            }

            return hadRead;
        }

        /**
         * 添加运营位
         */
        private void addPromoItems(ArrayList<MsgFilterConfig.MsgFilterItem> list,
                                   boolean hadRead, boolean isGettingAddressNum) {
            if (hadRead) {

                ArrayList<MsgFilterConfig.MsgFilterItem> tempList = new ArrayList<MsgFilterConfig.MsgFilterItem>();
                MsgFilterConfig.MsgFilterItem viewItem = new MsgFilterConfig.MsgFilterItem();
                viewItem.setType(1);
                list.add(0, viewItem);

                int insertNum = 1;
                for (int i = 0; i < list.size(); i++) {
                    MsgFilterConfig.MsgFilterItem item = list.get(i);
                    if (item.getType() == 3) {
                        list.remove(i);
                        list.add(insertNum, item);
                        insertNum++;
                    }
                }
            }

            boolean isOpenAddress = PermissionHandler
                    .hasReadContactsPermission(KGCommonApplication.getContext());

            boolean isUpload = ContactInvitePrefs.getInstance()
                    .isFullUploaded(UserPrefs.getValidUserId());
            boolean isContactEmpty = ContactInvitePrefs.getInstance().isContactEmpty();
            String groupType = ConfigManager.getInstance().getString(ConfigKeys.INVITE_FRIEND_GROUPS);
            // 新用户邀请运营位
            boolean isInviteFriendOn = false;
            if (!TextUtils.isEmpty(groupType)) {
                isInviteFriendOn = groupType.contains("a") && group == 0
                        || groupType.contains("b") && group == 1
                        || groupType.contains("c") && group == 2
                        || groupType.contains("d") && group == 3
                        || groupType.contains("e") && group == 4;
            }
            if (!isContactEmpty && (!isOpenAddress || (!isUpload && !isGettingAddressNum))) {
                if (isInviteFriendOn) {
                    int offset = 0;
                    for (int i = 0; i < list.size(); ++i) {
                        MsgFilterConfig.MsgFilterItem item = list.get(i);
                        int t = item.getType();
                        if (t == 1
                                || t == 2) {
                            offset = i + 1;
                            if (offset >= list.size()) {
                                offset = list.size();
                            }
                            break;
                        }
                    }

                    MsgFilterConfig.MsgFilterItem promoItem = new MsgFilterConfig.MsgFilterItem();
                    promoItem.setType(5);
                    RecommendFriendInfo inviteFriendInfo = new RecommendFriendInfo();
                    inviteFriendInfo.setContent("查看通讯录好友");
                    inviteFriendInfo.setTag("看看谁在示例音乐");

                    promoItem.setNext(inviteFriendInfo);

                    list.add(offset, promoItem);
                }
            } else {
                if (isOpenAddress) {

                    if (recommendStatus == 1) {
                        // 首个位置添加新用户邀请运营位
                        MsgFilterConfig.MsgFilterItem promoItem = new MsgFilterConfig.MsgFilterItem();
                        promoItem.setType(6);
                        promoItem.setCount(lookForMeStatus);
                        RecommendFriendInfo inviteFriendInfo = new RecommendFriendInfo();
                        inviteFriendInfo.setContent("开启好友匹配");
                        inviteFriendInfo
                                .setTag("发现更多示例音乐好友");

                        promoItem.setNext(inviteFriendInfo);

                        list.add(0, promoItem);
                    }

                }
            }
        }

        @Override
        public void onRequest() {
        }

        @Override
        public void onReadStart() {
        }

        @Override
        public void onResponse(int responseCode) {
        }

        @Override
        public void onReadEnd() {
        }

        @Override
        public void onStop() {
        }
    }

    public interface RecommendUserApi {
        @FormUrlEncoded
        @POST
        Call<ResponseBody> postRecommendUsers(
                @FieldMap Map<String, Object> params);
    }

}
