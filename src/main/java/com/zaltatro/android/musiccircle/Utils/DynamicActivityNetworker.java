/*
 * Fetches an activity's homepage from the circle service and turns the JSON reply into a
 * DynamicActivityResult holding the activity, its post list, share settings, ranking flag and
 * default tab, alongside static helpers that fill activity beans from JSON. The callback is stored
 * with putCallback before the request and taken back by key with takeCallback when it ends; if
 * that returns null the outcome is dropped. Parsing runs on the io thread and delivery on the main
 * thread, and failures inside the map step are wrapped in WrappedException and unwrapped before
 * onError.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.request.CommentDataHelper;
import com.zaltatro.android.app.fanxing.network.exception.FanxingApiException;
import com.zaltatro.android.musiccircle.bean.AcTabTitle;
import com.zaltatro.android.musiccircle.bean.DynamicActivityEntity;
import com.zaltatro.android.musiccircle.bean.DynamicActivityResult;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicSharePermission;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.common.utils.DataCallback;
import com.zaltatro.common.utils.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 功能：动态活动主页请求，数据解析块
 */
public class DynamicActivityNetworker extends CallbackCache {

    /**
     * Null JSON gives null; otherwise all fields are copied without the id and name check that
     * parseActivityEntity applies.
     */
    public static DynamicActivityEntity parseActivity(JSONObject json) {
        if (json == null) {
            return null;
        }
        DynamicActivityEntity activityEntity = new DynamicActivityEntity();
        fillActivity(json, activityEntity);
        return activityEntity;
    }

    /**
     * Missing keys arrive as the optLong and optString defaults, so deciding what counts as a
     * valid activity is left to the caller.
     */
    public static void fillActivity(JSONObject json, DynamicActivityEntity entity) {
        if (json == null) {
            return;
        }
        if (entity == null) {
            return;
        }
        entity.setId(json.optLong("id"));
        entity.setTitle(json.optString("name"));
        entity.setImg(json.optString("pic"));
        entity.setSubTitle(json.optString("desc"));
        entity.setUrl(json.optString("url"));
        entity.setUrlRule(json.optString("rule_url"));
    }

    /**
     * 活动主页
     */
    public void fetchHomepage(long userid, long chatId, long version_id,
                              DataCallback<DynamicActivityResult, Throwable> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", UserPrefs.getValidUserId());
        params.put("token", UserPrefs.getLoginAccountName());
        // The three arguments are sent as activity_id, tab_id and value in that order; user id and
        // token come from the login prefs.
        params.put("activity_id", userid);
        params.put("tab_id", chatId);
        params.put("value", version_id);
        MusicZoneParams.addCommonParams(params, null);
        // Registered before the request starts so both the success and the error action can take
        // it back by this key.
        final String callbackKey = putCallback(callback);
        MusicZoneHttp.request(new String[]{"https://circle.service.example/v1/activity/homepage"},
                params, "DynamicActivityNetworker")
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Func1<okhttp3.ResponseBody, DynamicActivityResult>() {
                    @Override
                    public DynamicActivityResult call(okhttp3.ResponseBody responseBody) {
                        try {
                            String body = responseBody.string();
                            JSONObject json = new JSONObject(body);
                            int status = json.optInt("status");
                            // A non-1 status becomes a FanxingApiException with the server errcode
                            // and error text, wrapped so the error action can unwrap it.
                            if (status != 1) {
                                throw new WrappedException(
                                        new FanxingApiException(
                                                json.optInt("errcode"),
                                                json.optString("error")
                                        )
                                );
                            }
                            JSONObject data = json.optJSONObject("data");
                            // No data object means onSuccess receives null.
                            if(data == null) return null;
                            DynamicActivityResult result = new DynamicActivityResult();
                            result.setDybi(data.optString("dybi"));
                            JSONObject activity = data.optJSONObject("activity");
                            parseActivityEntity(result, activity);
                            parseDynamicList(result, data.optJSONArray("list"));
                            parseSharePermission(result, data.optJSONObject("share"));
                            result.setValue(data.optLong("value"));

                            // Picks the index of the first tab whose type equals
                            // default_select_index; e.g. tabs with types 3, 5 and 7 and a value of
                            // 5 select index 1. With no tabs or no match, setDefSelected is never
                            // called.
                            long chatId = data.optInt("default_select_index");
                            List<AcTabTitle> listTab = result.getAcTabTitles();
                            if (!CollectionUtils.isEmpty(listTab)) {
                                int size = listTab.size();
                                for (int i = 0; i < size; i++) {
                                    AcTabTitle titles = listTab.get(i);
                                    if (titles != null && titles.getType() == chatId) {
                                        result.setDefSelected(i);
                                        break;
                                    }
                                }
                            }
                            // Ranking is shown only when display_ranking is exactly 1.
                            result.setShowRank(data.optInt("display_ranking") == 1);
                            return result;
                        } catch (IOException e) {
                            // Here the IO and JSON exceptions themselves are wrapped, so onError
                            // receives them unchanged.
                            throw new WrappedException(e);
                        } catch (JSONException e) {
                            throw new WrappedException(e);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DynamicActivityResult>() {
                    @Override
                    public void call(DynamicActivityResult result) {
                        handleResult(result);
                    }

                    private void handleResult(DynamicActivityResult result) {
                        DataCallback<DynamicActivityResult, Throwable> target =
                                takeCallback(callbackKey);
                        // A null from takeCallback ends delivery without any call.
                        if (target == null) {
                            return;
                        }
                        target.onSuccess(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        DataCallback<DynamicActivityResult, Throwable> target =
                                takeCallback(callbackKey);
                        if (target == null) {
                            return;
                        }
                        // Errors from the map step reach the callback as their inner cause; others
                        // pass through as thrown.
                        if (throwable instanceof WrappedException) {
                            target.onError(((WrappedException) throwable).cause);
                        } else {
                            target.onError(throwable);
                        }

                    }
                });
    }

    /**
     * 动态列表
     */
    private static void parseDynamicList(DynamicActivityResult result, JSONArray jsonDynamic) {
        // Entries that are not objects, or that CommentDataHelper.fillFromJson rejects with a
        // JSONException, are skipped; the list is set only if at least one survives, so an empty
        // or all-invalid array leaves the result's list unset.
        if (result == null) {
            return;
        }
        if (jsonDynamic == null) {
            return;
        }
        List<DynamicEntity> listDynamic = new ArrayList<>();
        int size = jsonDynamic.length();
        for (int i = 0; i < size; i++) {
            JSONObject json = jsonDynamic.optJSONObject(i);
            if (json == null) {
                continue;
            }
            DynamicEntity dynamicEntity = new DynamicEntity();
            try {
                CommentDataHelper.fillFromJson(dynamicEntity, json);
            } catch (JSONException e) {
                continue;
            }
            listDynamic.add(dynamicEntity);
        }
        if (listDynamic.size() > 0) {
            result.setListDynamics(listDynamic);
        }
    }

    /**
     * 分享
     */
    private static void parseSharePermission(DynamicActivityResult result, JSONObject share) {
        if (result == null) {
            return;
        }
        if (share == null) {
            return;
        }
        // display is true only for 1; url, title and subtitle are stored as read even when display
        // is false.
        boolean display = share.optInt("display") == 1;
        String url = share.optString("url");
        String title = share.optString("title");
        String sub_title = share.optString("sub_title");
        result.setDynamicSharePermission(new DynamicSharePermission(display, url, title, sub_title));
    }

    /**
     * 活动
     */
    private static void parseActivityEntity(DynamicActivityResult result, JSONObject obj) {
        if (result == null) {
            return;
        }
        if (obj == null) {
            return;
        }
        DynamicActivityEntity entity = new DynamicActivityEntity();
        fillActivity(obj, entity);
        // The activity is attached only with a positive id and a non-empty name; otherwise the
        // result carries no activity.
        if (entity.getId() < 1 || TextUtils.isEmpty(entity.getTitle())) {
            return;
        }
        result.setDynamicActivityEntity(entity);
    }
}
