/*
 * Sends the user's sex, birthday and chosen interest tags to the circle service, and fetches the
 * list of interest tags, turning each JSON reply into beans on an io thread and delivering it on
 * the main thread. Both requests take the same path: build params from the login prefs, register
 * the callback in pendingCallbacks, send through MusicZoneHttp, map the body (status 1 is success,
 * anything else an API error), then pass the result or the unwrapped error to the callback. Each
 * request holds its callback only through a WeakReference, while pendingCallbacks holds it
 * strongly until the request ends or cancelAll empties the set.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.network.exception.FanxingApiException;
import com.zaltatro.android.app.fanxing.network.exception.FanxingParseException;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.bean.UserInterest;
import com.zaltatro.android.musiccircle.exception.CircleRequestException;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.android.splash.exception.SplashException;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.framework.common.utils.DataCallback;
import com.zaltatro.common.utils.CollectionUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 功能：光圈兴趣标签
 */
public class CircleInterestNetworker {
    /**
     * Strong references to the callbacks of requests still in flight, keeping each request's
     * WeakReference from being cleared; an entry is removed when its request succeeds or fails.
     * Adds happen on the calling thread and removals on the main thread.
     */
    private Set<DataCallback> pendingCallbacks = new HashSet<>();

    /**
     * Requests keep running; a callback that nothing else references may then be collected, and
     * its request ends without calling it.
     */
    public void cancelAll() {
        pendingCallbacks.clear();
    }
    /**
     * 初始化兴趣标签
     */
    public void addUserInterest(int addType, final int sex, final String birthday, final List<UserInterest> userInterests,
                                final DataCallback<List<DynamicCircle>, Throwable> callback){
        // addType goes out as add_type in the request params, while sex, birthday and the tags
        // travel in a separate data map handed to addCommonParams and to the post.
        Map<String, Object> params = MusicZoneParams.createParams();
        params.put("token", UserPrefs.getLoginAccountName());
        params.put("userid", UserPrefs.getValidUserId());
        params.put("ver", 20);
        params.put("add_type", addType);

        Map<String, Object> dataParams = new HashMap<>();
        dataParams.put("sex", sex);
        dataParams.put("birthday", birthday);

        // A null or empty list leaves user_interest out entirely; null entries are skipped, so a
        // list holding only nulls sends an empty list.
        if(!CollectionUtils.isEmpty(userInterests)){
            List<Map> maps = new ArrayList<>();
            for(UserInterest ui: userInterests){
                if(ui != null){
                    Map<String, Object> map = new HashMap<>();
                    // Each tag is sent as its id plus its title under the key name, the same shape
                    // parseInterest reads back.
                    map.put("id", ui.getId());
                    map.put("name", ui.getTitle());
                    maps.add(map);
                }
            }

            dataParams.put("user_interest", maps);
        }

        MusicZoneParams.addCommonParams(params, dataParams);

        // The request keeps only a weak link, so a callback released by its owner and dropped by
        // cancelAll is never called.
        final WeakReference<DataCallback<List<DynamicCircle>, Throwable>> callbackRef = new WeakReference<>(callback);
        pendingCallbacks.add(callback);

        // The address comes from the config key, with a built-in fallback; both subscribeOn calls
        // put the work on the io scheduler.
        MusicZoneHttp.post(NetworkUtils.getKeyValuesOrDefault(AppConstants.CIRCLE_ADD_INTEREST, "https://circle.service.example/v1/custom/add_interest"),
                params, dataParams, "CircleInterestNetworker#updatePersonasFactors")
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Func1<okhttp3.ResponseBody, List<DynamicCircle>>() {
                    @Override
                    public List<DynamicCircle> call(okhttp3.ResponseBody responseBody) {
                        // Runs on the io thread. Every failure is thrown as a
                        // CircleRequestException carrying the real cause: a non-1 status carries
                        // the server errcode and error text (a reply with no status field reads as
                        // 0 and counts as an error), a read failure and malformed JSON carry their
                        // own exception types.
                        try {
                            String body = responseBody.string();
                            JSONObject json = new JSONObject(body);
                            int status = json.optInt("status");
                            if (status != 1) {
                                throw new CircleRequestException(
                                        new FanxingApiException(
                                                json.optInt("errcode"),
                                                json.optString("error")
                                        )
                                );
                            }
                            JSONObject data = json.optJSONObject("data");
                            // Without a data object the map step yields null, and onSuccess
                            // receives null.
                            if (data != null) {
                                return DynamicCircleRepository.parseCircleList(data.optJSONArray("circle_list"));
                            }
                        } catch (IOException e) {
                            throw new CircleRequestException(new SplashException(""));
                        } catch (JSONException e) {
                            throw new CircleRequestException(new FanxingParseException(""));
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DynamicCircle>>() {
                    @Override
                    public void call(List<DynamicCircle> circles) {
                        handleResult(circles);
                    }

                    private void handleResult(List<DynamicCircle> circles) {
                        // A collected callback means the result is dropped; otherwise it is
                        // removed from pendingCallbacks before being told, so the strong hold ends
                        // with the request.
                        DataCallback<List<DynamicCircle>, Throwable> target = callbackRef.get();
                        if (target == null) {
                            return;
                        }
                        pendingCallbacks.remove(target);
                        target.onSuccess(circles);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        DataCallback<List<DynamicCircle>, Throwable> target = callbackRef.get();
                        if (target == null) {
                            return;
                        }
                        pendingCallbacks.remove(target);
                        // Unwraps the exception built in the map step so callers see the API, IO
                        // or parse exception inside it; any other throwable, such as one raised by
                        // the network call itself, passes through unchanged.
                        if (throwable instanceof CircleRequestException) {
                            target.onError(((CircleRequestException) throwable).getPayload());
                        } else {
                            target.onError(throwable);
                        }
                    }
                });
    }

    /**
     * 解析兴趣标签列表
     */
    public static List<UserInterest> parseInterestList(JSONArray json) {
        // Returns null rather than an empty list for a missing or empty array; entries that
        // parseInterest rejects are dropped, so a non-empty array of only invalid entries yields
        // an empty list.
        if (json == null) {
            return null;
        }
        int len = json.length();
        if (len < 1) {
            return null;
        }
        List<UserInterest> list = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            JSONObject userInterestObj = json.optJSONObject(i);
            UserInterest interest = parseInterest(userInterestObj);
            if (interest != null) {
                list.add(interest);
            }
        }
        return list;
    }

    public static UserInterest parseInterest(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        // A tag needs a positive id and a non-empty name; an object with no id field reads as 0
        // and returns null.
        UserInterest interest = new UserInterest(obj.optLong("id"), obj.optString("name"));
        if (interest.getId() < 1 || TextUtils.isEmpty(interest.getTitle())) {
            return null;
        }
        return interest;
    }

    /**
     * Fetches the interest tags with the same callback handling as addUserInterest, parsing
     * data.interest_list through parseInterestList, so an empty server list reaches onSuccess as
     * null.
     */
    public void getUserInterests(final DataCallback<List<UserInterest>, Throwable> callback){
        Map<String, Object> params = MusicZoneParams.createParams();
        params.put("token", UserPrefs.getLoginAccountName());
        params.put("userid", UserPrefs.getValidUserId());
        params.put("ver", 20);

        // No data map here: null is passed where addUserInterest passes its sex, birthday and tag
        // data.
        MusicZoneParams.addCommonParams(params, (Object) null);

        final WeakReference<DataCallback<List<UserInterest>, Throwable>> callbackRef = new WeakReference<>(callback);
        pendingCallbacks.add(callback);

        MusicZoneHttp.request(NetworkUtils.getKeyValuesOrDefault(AppConstants.CIRCLE_GET_INTEREST_LIST, "https://circle.service.example/v1/custom/get_interest_list"),
                params, "CircleInterestNetworker#getUserInterests")
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Func1<okhttp3.ResponseBody, List<UserInterest>>() {
                    @Override
                    public List<UserInterest> call(okhttp3.ResponseBody responseBody) {
                        try {
                            String body = responseBody.string();
                            JSONObject json = new JSONObject(body);
                            int status = json.optInt("status");
                            // Same status rule as in addUserInterest: anything other than 1
                            // becomes an API error with errcode and error text.
                            if (status != 1) {
                                throw new CircleRequestException(
                                        new FanxingApiException(
                                                json.optInt("errcode"),
                                                json.optString("error")
                                        )
                                );
                            }
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                // A missing interest_list gives optJSONArray null, which
                                // parseInterestList also turns into null.
                                return parseInterestList(data.optJSONArray("interest_list"));
                            }
                        } catch (IOException e) {
                            throw new CircleRequestException(new SplashException(""));
                        } catch (JSONException e) {
                            throw new CircleRequestException(new FanxingParseException(""));
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<UserInterest>>() {
                    @Override
                    public void call(List<UserInterest> userInterests) {
                        handleResult(userInterests);
                    }

                    private void handleResult(List<UserInterest> userInterests) {
                        // Delivery is skipped if the callback has been collected; removal from
                        // pendingCallbacks comes first so the set never keeps finished requests.
                        DataCallback<List<UserInterest>, Throwable> target = callbackRef.get();
                        if (target == null) {
                            return;
                        }
                        pendingCallbacks.remove(target);
                        target.onSuccess(userInterests);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        DataCallback<List<UserInterest>, Throwable> target = callbackRef.get();
                        if (target == null) {
                            return;
                        }
                        pendingCallbacks.remove(target);
                        // Callers receive the wrapped API, IO or parse exception, not the
                        // CircleRequestException around it.
                        if (throwable instanceof CircleRequestException) {
                            target.onError(((CircleRequestException) throwable).getPayload());
                        } else {
                            target.onError(throwable);
                        }
                    }
                });
    }
}
