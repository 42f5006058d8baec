/*
 * Fetches one page of the home room list and turns the JSON reply into list entities. loadPage
 * builds the query from the LoadCategoryBO plus login, device, location and verification data,
 * then sends it through HttpRequest.request. The raw reply string goes to
 * HomeListCallback.parseResponse. That method builds one HomeListUiEntity per item and hands a
 * HomeListProtocolEntity, with the list and the next-page flag, to onListLoaded. Transport
 * failures go straight to onFail.
 */
package com.zaltatro.fanxing.category.homelist2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.category.entity.HomeListProtocolEntity;
import com.zaltatro.fanxing.category.entity.HomeListUiEntity;
import com.zaltatro.fanxing.category.entity.LoadCategoryBO;
import com.zaltatro.fanxing.category.parse.HomeListHelper;
import com.zaltatro.fanxing.livehall.logic.ResultCallback;
import com.zaltatro.fanxing.media.request.MediaRequest;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.fanxing.util.RequestInfoHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeListRequest extends HttpRequest implements MediaRequest {

    private LoadCategoryBO category;

    public HomeListRequest(Context context, LoadCategoryBO category) {
        super(context);
        this.category = category;
        // Called in the constructor, so parameter encryption is already on before loadPage adds
        // any parameter.
        enableEncryptParams();
    }

    public LoadCategoryBO getCategory() {
        return category;
    }

    /**
     * Parameters are put on this request object itself, so the category must be non-null before
     * calling.
     */
    public void loadPage(int page, int pageSize, final HomeListCallback callback) {
        this.put("", category.getcId());
        this.put("custom_os", DisplayUtils.getCustomOs());
        if (GlobalUser.isLogin()) {
            this.put("", GlobalUser.getKugouUserId());
        }
        this.put("page", page);
        this.put("uiMode", category.getUiMode());
        this.put("channel", DisplayUtils.getChannel(KGCommonApplication.getContext()));
        this.put("appid", DisplayUtil.getAppId());
        this.put("", category.getSex());
        this.put("isNew", category.isNewStar() ? 1 : 0);
        this.put("entranceType", category.getEntranceType());
        // Sub-game, top room and the following id are sent only when greater than 0; a value of 0
        // or below leaves the parameter out.
        if (category.getSubId() > 0) {
            this.put("subGameId", category.getSubId());
        }
        if (category.getTopRoomId() > 0) {
            this.put("topRoomId", category.getTopRoomId());
        }
        if (category.getArId() > 0) {
            this.put("", category.getArId());
        }
        this.put("liveTypeFilter", category.getLiveTypeFilter());
        this.put("android_id", PreferenceManager2.getInstance().getAndroidId(KGCommonApplication.getContext()));
        this.put("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
        RequestInfoHelper.putVerificationData(this);
        RequestInfoHelper.putDeviceInfo(this);
        RequestInfoHelper.putLocationInfo(this);
        super.request(FanxingKeys.Bg, "http://live-api.example/home-api/room/index/list_v2", new DataCallback(String.class) {
            @Override
            public void success(Object result, long requestTime) {
                forwardResponse((String) result, requestTime);
            }

            // Success bypasses onSuccess and passes the body directly to the callback's parser.
            public void forwardResponse(String responseBody, long requestTime) {
                callback.parseResponse(responseBody);
            }

            @Override
            public void fail(int status, String errorMessage, ErrorType errorType) {
                callback.onFail(status, errorMessage);
            }
        });
    }

    /**
     * Uses the page stored in the category; with no category nothing is sent and the callback is
     * never called.
     */
    public void loadCurrentPage(HomeListCallback callback) {
        if (category != null) {
            loadPage(category.getPage(), -1, callback);
        }
    }

    /**
     * Subclasses supply onListLoaded and onFail; parsing is final so every reply goes through the
     * same steps.
     */
    public abstract static class HomeListCallback implements ResultCallback {
        @Override
        public void onSuccess(Object result) {
            parseResponse((String) result);
        }

        public final void parseResponse(String json) {
            // A null or empty body is reported as a failure with code 200001, and onListLoaded is
            // not called.
            if (TextUtils.isEmpty(json)) {
                onFail(200001, "");
                return;
            }
            boolean hasNextPage = false;
            List<HomeListUiEntity> datas = new ArrayList<HomeListUiEntity>();
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Only the value 1 means another page exists; a missing key or any other value
                // gives false.
                hasNextPage = jsonObject.optInt("hasNextPage", 0) == 1;
                JSONArray list = jsonObject.optJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    String uiType = item.optString("uiType");
                    // A missing fixedPosition becomes 0, which isFixed reads as not fixed. For
                    // example, {"uiType":"refresh","fixedPosition":3} gives a row pinned at 3 for
                    // which isRefreshBar is true.
                    int postition = item.optInt("fixedPosition", 0);
                    String content = item.optString("data");
                    int group = item.optInt("group", 0);
                    HomeListUiEntity data = new HomeListUiEntity();
                    data.setFixedPosition(postition);
                    data.setUiType(uiType);
                    data.setGroup(group);
                    // The data field is read as a string and parsed according to its uiType, so
                    // the payload class depends on the type.
                    data.setData(HomeListHelper.parseEntity(content, uiType));
                    datas.add(data);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                onFail(200001, "");
            }
            HomeListProtocolEntity homeListProtocolEntity = new HomeListProtocolEntity();
            homeListProtocolEntity.setHasNextPage(hasNextPage);
            homeListProtocolEntity.setList(datas);
            onListLoaded(homeListProtocolEntity);
        }

        public abstract void onListLoaded(HomeListProtocolEntity result);
    }
}
