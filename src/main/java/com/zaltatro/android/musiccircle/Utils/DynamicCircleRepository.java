/*
 * Talks to the music-circle HTTP endpoints and turns their JSON replies into DynamicCircle, tab
 * and activity objects. Request methods build a parameter map, add the common parameters and send
 * it through MusicZoneHttp on the io scheduler. Where a caller waits, they parse the body in a map
 * step and deliver it on the Android main thread. Callers' DataCallbacks are parked in the
 * callbacks map under a key drawn from requestSeed, then looked up and removed when the reply or
 * error arrives, so each callback fires at most once. The static parsers are shared by the request
 * methods, and some replies are also broadcast on the default EventBus.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.musiccircle.bean.DynamicActivityEntity;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.bean.DynamicCircleListResult;
import com.zaltatro.android.musiccircle.bean.DynamicCircleRelated;
import com.zaltatro.android.musiccircle.bean.DynamicCircleTab;
import com.zaltatro.android.musiccircle.bean.UserDynamicCircleResult;
import com.zaltatro.android.musiccircle.event.DynamicCircleGroup;
import com.zaltatro.android.musiccircle.event.FollowRequestDoneEvent;
import com.zaltatro.android.musiccircle.event.TextHolder;
import com.zaltatro.android.musiccircle.event.TimestampFlagHolder;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.DataCallback;

import okhttp3.ResponseBody;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DynamicCircleRepository {
    private Subscription subscription = null;
    // key of the callback registered for the search held in subscription
    private String searchKey = null;
    /**
     * Source of per-request callback keys: each method that registers a callback adds one before
     * using it, so keys within one instance do not repeat; starting from the clock only sets the
     * first value.
     */
    private long requestSeed = System.currentTimeMillis();
    /**
     * Creation time in whole seconds, sent as session_id with every fetchCircleList request from
     * this instance, so all pages requested through one repository carry the same value.
     */
    private long sessionId = System.currentTimeMillis() / 1000;
    // pending callbacks keyed by request id
    private Map<String, DataCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * Copies the circle fields from one JSON object into an existing circle and overwrites each
     * field it sets; missing keys become optString's empty string, 0 or false, so a reused circle
     * does not keep stale values. Does nothing when either argument is null.
     */
    public static void fillCircle(JSONObject object, DynamicCircle circle) {
        if (circle == null || object == null) {
            return;
        }

        circle.setTitle(object.optString("name"));
        circle.setId(object.optLong("circle_id"));
        // The id comes from circle_id, or from id when circle_id is absent or not positive; for
        // {"id":7}, optLong gives 0 for circle_id, so the id becomes 7.
        if (circle.getId() < 1) {
            circle.setId(object.optLong("id"));
        }
        circle.setSubTitle(object.optString("desc"));
        circle.setAmoutOfFollowed(object.optInt("follow_num"));
        circle.setFansName(object.optString("fans_name"));
        circle.setCover(object.optString("pic"));
        circle.setTag(object.optString("type_name"));
        circle.setFollowed(object.optBoolean("bfollow"));
        circle.setLastFeedContent(object.optString("feed_content"));
        circle.setNewFeedExist(object.optBoolean("b_new_feed"));
        circle.setTextForNewFeed(object.optString("new_feed_string"));
        circle.setUrlForThatSoCallFansName(object.optString("fans_jump_url"));
        // is_admin and show_join are numeric flags where only the value 1 counts as true, so 0, 2
        // or a missing key all give false.
        circle.setManager(object.optInt("is_admin") == 1);
        circle.setUrlForFansDiscussing(object.optString("fans_speak_url"));
        circle.setFollowingShown(object.optInt("show_join") == 1);

        DynamicActivityEntity topActivity = DynamicActivityNetworker.parseActivity(
                object.optJSONObject("activity")
        );
        // The activity is attached only when it parses to a non-null entity with a positive id;
        // otherwise the circle's earlier activity, if any, stays in place.
        if (topActivity != null && topActivity.getId() > 0) {
            circle.setDynamicActivity(topActivity);
        }
    }

    /**
     * Parses each element with parseCircle and drops the ones it rejects. A null or empty array
     * returns null rather than an empty list, while an array whose entries are all rejected
     * returns an empty list, so callers must handle both.
     */
    public static List<DynamicCircle> parseCircleList(JSONArray array) {
        if (array == null) {
            return null;
        }
        int len = array.length();
        if (len < 1) {
            return null;
        }
        List<DynamicCircle> circles = new ArrayList<>();
        DynamicCircle circle;
        for (int i = 0; i < len; ++i) {
            circle = parseCircle(array.optJSONObject(i));
            if (circle != null) {
                circles.add(circle);
            }
        }
        return circles;
    }

    /**
     * Returns the filled circle only when it has a non-empty title and an id of at least 1; a null
     * object leaves the new circle blank, so the result is null.
     */
    public static DynamicCircle parseCircle(JSONObject object) {
        DynamicCircle circle = new DynamicCircle();
        fillCircle(object, circle);
        if (!TextUtils.isEmpty(circle.getTitle()) && circle.getId() >= 1) {
            return circle;
        }
        return null;
    }

    /**
     * Looser than parseCircle because only the id is checked, so a circle with id 3 and no name is
     * still returned.
     */
    public static DynamicCircle parseCircleOrNull(JSONObject object) {
        DynamicCircle circle = new DynamicCircle();
        fillCircle(object, circle);
        if (circle.getId() < 1) {
            return null;
        }
        return circle;
    }

    /**
     * Runs a keyword search in which only the latest search may reach its callback. An empty
     * keyword returns at once, and the callback is never called.
     */
    public void searchCircles(
            final String keyword,
            long id,
            String from,
            DataCallback<List<DynamicCircle>, Void> callback
    ) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // cancel the previous search if it is still running
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            // Dropping the old key as well as unsubscribing means that a result already queued for
            // the main thread finds no callback and is not delivered.
            if (searchKey != null) {
                callbacks.remove(searchKey);
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        // activity_id and from are sent only when given, so an id of 0 or a blank from leaves them
        // out of the request.
        if (id > 0) {
            params.put("activity_id", id);
        }
        if (!TextUtils.isEmpty(from)) {
            params.put("from", from);
        }
        MusicZoneParams.addCommonParams(params, null);
        requestSeed += 1;
        final String key = String.valueOf(requestSeed);
        // A null callback is not stored; the handlers then find nothing and only clean up, though
        // the search still runs and still posts its event.
        if (callback != null) {
            callbacks.put(key, callback);
        }
        searchKey = key;
        subscription = MusicZoneHttp.request(
                ConfigManager.getInstance().getUrls(AppConstants.CIRCLE_SEARCH),
                params, "DynamicCircleNetworker"
        ).subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, List<DynamicCircle>>() {
                    @Override
                    public List<DynamicCircle> call(ResponseBody responseBody) {
                        try {
                            String body = responseBody.string();
                            JSONObject object = new JSONObject(body);
                            // The list is parsed only when status is 1 and data is present. Any
                            // other reply, or an exception caught below, makes the map step return
                            // null, which reaches onSuccess as null rather than the error handler.
                            if (object.optInt("status") == 1) {
                                JSONObject data = object.optJSONObject("data");
                                if (data != null) {
                                    JSONArray array = data.optJSONArray("list");
                                    JSONObject data2;
                                    DynamicCircle circle;
                                    List<DynamicCircle> circles = new ArrayList<>();
                                    if (array != null) {
                                        for (int i = 0, len = array.length(); i < len; ++i) {
                                            data2 = array.optJSONObject(i);
                                            if (data2 != null) {
                                                circle = parseCircle(data2);
                                                if (circle != null) {
                                                    circles.add(circle);
                                                }
                                            }
                                        }
                                    }
                                    // Posted from inside the map step, so it is sent from the io
                                    // scheduler before the main-thread callback runs; listeners
                                    // get the keyword with the list even when the list is empty.
                                    EventBus.getDefault().post(
                                            new DynamicCircleGroup(keyword, circles)
                                    );
                                    return circles;
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.printException(e);
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DynamicCircle>>() {
                    @Override
                    public void call(List<DynamicCircle> dynamicCircles) {
                        // The callback is looked up by key at delivery time, so one removed by a
                        // newer search is skipped; the key is removed afterwards either way.
                        DataCallback callback1 = callbacks.get(key);
                        if (callback1 != null) {
                            callback1.onSuccess(dynamicCircles);
                        }
                        callbacks.remove(key);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only failures outside the map step's try block, such as the request
                        // itself failing, reach this handler, and they are reported through
                        // onError with a null argument.
                        DataCallback callback1 = callbacks.get(key);
                        if (callback1 != null) {
                            callback1.onError(null);
                        }
                        DebugLog.printException(throwable);
                        callbacks.remove(key);
                    }
                });
    }

    /**
     * Loads the tabbed circle list. tab supplies circle_type and page (0 and 1 when tab is null),
     * circleType is sent as opt_type and type as from. The map step never tests status, so the
     * result carries the reply's status and errcode for the caller to check.
     */
    public void fetchCircleList(
            long activityId,
            int circleType,
            int type,
            DynamicCircleTab tab,
            DataCallback<DynamicCircleListResult, Void> callback
    ) {
        requestSeed += 1;
        final String key = String.valueOf(requestSeed);
        if (callback != null) {
            callbacks.put(key, callback);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userid", UserPrefs.getUserId());
        params.put("token", UserPrefs.getToken());
        params.put("circle_type", tab == null ? 0 : tab.getTypeId());
        params.put("page", tab == null ? 1 : tab.getPage());
        params.put("opt_type", circleType);
        params.put("session_id", sessionId);
        params.put("from", type);
        if (activityId > 0) {
            params.put("activity_id", activityId);
        }
        MusicZoneParams.addCommonParams(params, null);
        MusicZoneHttp.request(
                ConfigManager.getInstance().getUrls(AppConstants.CIRCLE_LIST),
                params, "DynamicCircleNetworker"
        ).subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, DynamicCircleListResult>() {
                    @Override
                    public DynamicCircleListResult call(ResponseBody responseBody) {
                        try {
                            String str = responseBody.string();
                            JSONObject object = new JSONObject(str);
                            JSONObject data = object.optJSONObject("data");
                            // A reply without a data object yields null, even when status and
                            // errcode are present.
                            if (data == null) {
                                return null;
                            }
                            // url is assigned inside the condition, so it holds the create_tab url
                            // even when display is not 1; the else branch resets it. url therefore
                            // stays non-null only when the tab is displayable and has a url, and
                            // only then is it posted as a TextHolder.
                            JSONObject object1 = data.optJSONObject("create_tab");
                            String url = null;
                            if (object1 != null
                                    && !TextUtils.isEmpty(url = object1.optString("url"))
                                    && object1.optInt("display") == 1) {
                                EventBus.getDefault().post(new TextHolder(url));
                            } else {
                                url = null;
                            }
                            String title = data.optString("title");
                            ArrayList<DynamicCircleTab> tabs = new ArrayList<>();
                            JSONArray array = data.optJSONArray("tab");
                            JSONObject tabObj;
                            DynamicCircleTab circleTab;
                            if (array != null) {
                                for (int i = 0, len = array.length(); i < len; ++i) {
                                    tabObj = array.optJSONObject(i);
                                    if (tabObj != null) {
                                        circleTab = new DynamicCircleTab();
                                        circleTab.setName(tabObj.optString("type_name"));
                                        circleTab.setTypeId(tabObj.optString("type_id"));
                                        JSONArray circleArray = tabObj.optJSONArray("list");
                                        JSONObject object2;
                                        DynamicCircle circle;
                                        ArrayList<DynamicCircle> dynamicCircles
                                                = new ArrayList<>();
                                        // Tab entries that are not objects are skipped; a tab
                                        // without a list is still added, but setCircles is never
                                        // called for it.
                                        if (circleArray != null) {
                                            for (int j = 0, len1 = circleArray.length(); j < len1; ++j) {
                                                object2 = circleArray.optJSONObject(j);
                                                // object2 may be null here; parseCircle then returns
                                                // null and the entry is dropped.
                                                circle = parseCircle(object2);
                                                if (circle != null) {
                                                    dynamicCircles.add(circle);
                                                }
                                            }
                                            circleTab.setCircles(dynamicCircles);
                                        }
                                        tabs.add(circleTab);
                                    }
                                }
                            }
                            return new DynamicCircleListResult(
                                    object.optInt("status"),
                                    object.optInt("errcode"),
                                    tabs,
                                    title,
                                    url
                            );
                        } catch (Exception e) {
                            // Any parse failure, including a body that is not JSON, becomes a null
                            // result delivered through onSuccess.
                            return null;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DynamicCircleListResult>() {
                    @Override
                    public void call(DynamicCircleListResult listResult) {
                        DataCallback callback1 = callbacks.get(key);
                        if (callback1 != null) {
                            callback1.onSuccess(listResult);
                        }
                        callbacks.remove(key);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.printException(throwable);
                        DataCallback callback1 = callbacks.get(key);
                        if (callback1 != null) {
                            // Failure here is also reported as onSuccess(null), so callers of this
                            // method must treat a null result as failure instead of waiting for
                            // onError.
                            callback1.onSuccess(null);
                        }
                        callbacks.remove(key);
                    }
                });
    }

    /**
     * Follows (status 1) or unfollows (status 2) a circle. TimestampFlagHolder is posted before
     * the request, so listeners see the new state before the server replies, whatever that reply
     * is; on failure the error is only logged.
     */
    public void followCircle(final DynamicCircle circle, final boolean following) {
        if (circle == null) {
            return;
        }
        EventBus.getDefault().post(
                new TimestampFlagHolder(circle.getId(), following)
        );
        Map<String, Object> params = new HashMap<>();
        params.put("userid", UserPrefs.getUserId());
        params.put("token", UserPrefs.getToken());
        params.put("circle_id", circle.getId());
        params.put("status", following ? 1 : 2);
        Map<String, Object> params2 = MusicZoneParams.addCommonParams(params, null);
        MusicZoneHttp.request(
                ConfigManager.getInstance().getUrls(AppConstants.CIRCLE_FOLLOW),
                params2, DynamicCircleRepository.class.getName()
        ).subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, Object>() {
                    @Override
                    public Object call(ResponseBody responseBody) {
                        // The reply body is ignored, and mapping it to null turns the response
                        // into a plain completion signal.
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Posted on the main thread after each successful reply, whatever the body
                        // contained.
                        EventBus.getDefault().post(new FollowRequestDoneEvent());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.printException(throwable);
                    }
                });
    }

    /**
     * Fetches the activities of one circle; circle must not be null, because its id is read before
     * any request is made.
     */
    public void fetchActivities(DynamicCircle circle, DataCallback<ArrayList<DynamicActivityEntity>, Void> callback) {
        requestSeed += 1;
        final String key = String.valueOf(requestSeed);
        if (callback != null) {
            callbacks.put(key, callback);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("circle_id", circle.getId());
        MusicZoneParams.addCommonParams(params, null);
        MusicZoneHttp.request(
                new String[]{"https://circle.service.example/v1/activity/get_activity"},
                params, "DynamicCircleNetworker"
        ).subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, ArrayList<DynamicActivityEntity>>() {
                    @Override
                    public ArrayList<DynamicActivityEntity> call(ResponseBody responseBody) {
                        try {
                            JSONObject object = new JSONObject(responseBody.string());
                            // Null is returned when status is not 1, when data or list is missing,
                            // or when the list is empty, and all of these reach the callback as
                            // onSuccess(null).
                            if (object.optInt("status") != 1) {
                                return null;
                            }
                            JSONObject data = object.optJSONObject("data");
                            if (data == null) {
                                return null;
                            }
                            JSONArray jsonArray = data.optJSONArray("list");
                            if (jsonArray == null) {
                                return null;
                            }
                            int len = jsonArray.length();
                            if (len < 1) {
                                return null;
                            } else {
                                ArrayList<DynamicActivityEntity> activities = new ArrayList<>();
                                DynamicActivityEntity activity;
                                JSONObject object1;
                                for (int i = 0; i < len; ++i) {
                                    object1 = jsonArray.optJSONObject(i);
                                    if (object1 != null) {
                                        activity = new DynamicActivityEntity();
                                        activity.setId(object1.optLong("id"));
                                        // An entry is kept only with an id of at least 1 and a
                                        // non-empty name, and pic and desc are read only for kept
                                        // entries; for example {"id":0,"name":"x"} is dropped.
                                        if (activity.getId() >= 1) {
                                            activity.setTitle(object1.optString("name"));
                                            if (!TextUtils.isEmpty(activity.getTitle())) {
                                                activity.setImg(object1.optString("pic"));
                                                activity.setSubTitle(object1.optString("desc"));
                                                activities.add(activity);
                                            }
                                        }
                                    }
                                }
                                // A list whose entries were all rejected also becomes null, so the
                                // caller never receives an empty list.
                                return activities.size() > 0 ? activities : null;
                            }
                        } catch (Exception e) {
                            return null;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<DynamicActivityEntity>>() {
                    @Override
                    public void call(ArrayList<DynamicActivityEntity> activityEntities) {
                        DataCallback callback1 = callbacks.get(key);
                        if (callback1 != null) {
                            callback1.onSuccess(activityEntities);
                        }
                        callbacks.remove(key);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DataCallback callback1 = callbacks.get(key);
                        if (callback1 != null) {
                            callback1.onError(null);
                        }
                        DebugLog.printException(throwable);
                        callbacks.remove(key);
                    }
                });
    }

    /**
     * Loads one page of the user's circles, sending the user id and token read from UserPrefs.
     */
    public void fetchUserCircles(
            int page,
            DataCallback<UserDynamicCircleResult, Void> callback
    ) {
        requestSeed += 1;
        final String key = String.valueOf(requestSeed);
        if (callback != null) {
            callbacks.put(key, callback);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userid", UserPrefs.getUserId());
        params.put("token", UserPrefs.getToken());
        params.put("page", page);
        MusicZoneParams.addCommonParams(params, null);
        MusicZoneHttp.request(
                ConfigManager.getInstance().getUrls(AppConstants.USER_CIRCLE_LIST),
                params, "DynamicCircleNetworker"
        ).subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, UserDynamicCircleResult>() {
                    @Override
                    public UserDynamicCircleResult call(ResponseBody responseBody) {
                        try {
                            JSONObject object = new JSONObject(responseBody.string());
                            // Only status 1 with a data object produces a result; any other status
                            // falls through to the null at the end.
                            if (object.optInt("status") == 1) {
                                JSONObject data = object.optJSONObject("data");
                                if (data == null) {
                                    return null;
                                }
                                UserDynamicCircleResult result = new UserDynamicCircleResult();
                                // create_tab is read before the loop because object1 is reused
                                // below as the loop variable; without create_tab the result keeps
                                // its default button flag and url.
                                JSONObject object1 = data.optJSONObject("create_tab");
                                if (object1 != null) {
                                    result.setCreateButtonCanBeShown(object1.optInt("display") == 1);
                                    result.setUrl(object1.optString("url"));
                                }
                                JSONArray array = data.optJSONArray("list");
                                // A missing list leaves the result's circles unset, while a list
                                // that is present but fully rejected sets an empty one.
                                if (array != null) {
                                    ArrayList<DynamicCircle> circles = new ArrayList<>();
                                    DynamicCircle circle;
                                    int len = array.length();
                                    for (int i = 0; i < len; ++i) {
                                        object1 = array.optJSONObject(i);
                                        if (object1 != null) {
                                            circle = parseCircle(object1);
                                            if (circle != null) {
                                                circles.add(circle);
                                            }
                                        }
                                    }
                                    result.setCircles(circles);
                                }
                                return result;
                            }
                        } catch (Exception e) {
                            return null;
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserDynamicCircleResult>() {
                    @Override
                    public void call(UserDynamicCircleResult circleResult) {
                        DataCallback callback1 = callbacks.get(key);
                        if (callback1 != null) {
                            callback1.onSuccess(circleResult);
                        }
                        callbacks.remove(key);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DataCallback callback1 = callbacks.get(key);
                        if (callback1 != null) {
                            callback1.onError(null);
                        }
                        DebugLog.printException(throwable);
                        callbacks.remove(key);
                    }
                });
    }

    /**
     * Sends the uniq_key of a circle's top message and returns nothing to the caller. There is no
     * observeOn, so the subscriber runs on the io scheduler, and the body is read and logged only
     * when DebugLog.isDebug is set.
     */
    public void reportTopMsg(
            DynamicCircle circle,
            DynamicCircleRelated.TopMsg msg
    ) {
        if (circle == null || msg == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", UserPrefs.getToken());
        params.put("userid", UserPrefs.getUserId());
        params.put("circle_id", circle.getId());
        params.put("uniq_key", msg.getUniqKey());
        Map<String, Object> params2 = MusicZoneParams.addCommonParams(params, null);
        MusicZoneHttp.request(
                ConfigManager.getInstance().getUrls(AppConstants.CIRCLE_TOP_MSG_REPORT),
                params2, DynamicCircleRepository.class.getSimpleName()
        ).subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        if (DebugLog.isDebug) {
                            try {
                                String str = responseBody.string();
                                DebugLog.debug("log.test.resp", str);
                            } catch (Exception e) {
                                DebugLog.debug("log.test.resp", e.getMessage());
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.printException(throwable);
                    }
                });
    }
}
