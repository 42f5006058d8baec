/*
 * Fetches the user's balance from a remote endpoint with Retrofit and RxJava, and keeps the last
 * known balance per user in SettingPreferences. The cache is one JSON object string that maps
 * user-id strings to integer balances, so several accounts share one stored value. Network
 * requests and cache reads run on the io scheduler and deliver to their callbacks on the Android
 * main thread, while cache writes go through BackgroundExecutor.
 */
package com.zaltatro.android.app.navigation.mine.api;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.navigation.mine.entity.MyBalanceResult;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 我的库米
 */
public class MyBalanceApi {

    /**
     * 获取我的库米金额
     */
    public static Subscription requestBalance(Action1<MyBalanceResult> callback) {
        // The service is built anew on every call, and the registered Gson converter parses the
        // response body into MyBalanceResult.
        MyBalanceService service = new t.a_2().b("listen_user_my_balance")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.buildUrl(AppConstants.MY_BALANCE_URL_KEY, "https://wallet.example/api/user/my_balance"))
                .a()
                .b()
                .a(MyBalanceService.class);

        // These parameters go into the query string through getBalance's QueryMap, while the
        // separate header map below asks for JSON and carries the uid as well.
        ApiParams tokenParams = ApiParams
                .create()
                .putUid("userid")
                .putTokenKeys(new String[]{"token"})
                .putToken(null);

        Map<String, String> headers = ApiParams
                .create()
                .putParam("Content-Type", "application/json")
                .putUid("userid")
                .getParams();


        // The returned Subscription lets the caller unsubscribe, for example when its screen goes
        // away, so the callback no longer fires.
        return service.getBalance(headers,
                tokenParams.getParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // 请求失败时不做处理
                    }
                });
    }


    public interface MyBalanceService {

        @GET
        Observable<MyBalanceResult> getBalance(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);
    }

    /**
     * Returns 0 when the current user has no entry or when parsing the stored string throws; for
     * example, a stored {"101":5} yields 5 for user 101 and 0 for user 202.
     */
    private static int getCachedBalance() {
        String cacheBlance = SettingPreferences.getInstance().getUserKumiBalance();

        if (DebugLog.enabled) {
            DebugLog.log("kumi_tag", "get " + cacheBlance);
        }
        try {
            int cacheInt = new JSONObject(cacheBlance).optInt(String.valueOf(UserPrefs.getValidUserId()), 0);
            return cacheInt;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Read-modify-write that keeps other users' entries and replaces only the current user's key,
     * so {"101":5} saved with 9 for user 202 becomes {"101":5,"202":9}; an empty stored value
     * starts a fresh object, and any parse or write error is only printed.
     */
    private static void saveCachedBalance(int result) {
        String cacheBlance = SettingPreferences.getInstance().getUserKumiBalance();
        try {
            JSONObject jsonObject;
            if (!StringUtils.isEmpty(cacheBlance)) {
                jsonObject = new JSONObject(cacheBlance);
            } else {
                jsonObject = new JSONObject();
            }
            jsonObject.put(String.valueOf(UserPrefs.getValidUserId()), result);
            if (DebugLog.enabled) {
                DebugLog.log("kumi_tag", "set " + jsonObject.toString());
            }
            SettingPreferences.getInstance().setUserKumiBalance(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载缓存的余额信息
     */
    public static Subscription loadCachedBalance(Action1<Integer> callback) {
        // The emitted empty string only triggers the chain: subscribeOn moves the preference read
        // inside map onto the io scheduler, and observeOn hands the integer to the callback on the
        // main thread.
        return Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Integer>() {
                    @Override
                    public Integer call(String s) {
                        return getCachedBalance();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 把当前余额保存到本地
     *
     * @param balance 保存的余额
     */
    public static void saveCachedBalanceAsync(final int balance) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveCachedBalance(balance);
            }
        });
    }
}
