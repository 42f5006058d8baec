/*
 * Sends a "knock" for another user to a user-center endpoint and shows a toast with the outcome.
 * knock checks the network first, then runs the blocking request on the IO scheduler and handles
 * the Boolean result on the main thread. Each Subscription is kept in a list, and the owner should
 * call clearSubscriptions when the fragment goes away so that a late result does not reach it.
 */
package com.zaltatro.android.userCenter.newest.utils;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.audioad.request.AudioAdRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserCenterKnockHelper {
    /**
     * Every knock subscription is collected here so clearSubscriptions can unsubscribe them
     * together.
     */
    private ArrayList<Subscription> subscriptions;
    private DelegateFragment fragment;


    public UserCenterKnockHelper(DelegateFragment fragment) {
        this.fragment = fragment;
        subscriptions = new ArrayList<>();
    }

    public void clearSubscriptions() {
        SubscriptionUtils.unsubscribe(subscriptions);
    }

    /**
     * Returns at once, with no toast, when the network check fails. Errors thrown in the chain go
     * to the empty error handler, so they show nothing.
     */
    public void knock(long userid) {
        if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
            return;
        }
        Subscription subscription = Observable.just(userid)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, Boolean>() {

                    @Override
                    public Boolean call(Long l) {
                        return sendKnockRequest(l);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        // false means a bad status, an empty response or a parse failure in
                        // sendKnockRequest; each of these shows the failure toast.
                        if (result == null || !result) {
                            fragment.showToast("网络异常，请稍后重试");
                            return;
                        }
                        fragment.showToast("敲门成功");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // errors are ignored
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Blocking call, so it must run off the main thread, as knock arranges. It returns true only
     * for a non-empty response whose JSON "status" is 1. Any missing field or parse error gives
     * false.
     */
    private boolean sendKnockRequest(long userid) {
        // Client time is in whole seconds. The same value goes into the encrypted payload and into
        // the query parameters.
        String clienttime = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> headMap = new HashMap<>();
        headMap.put("userid", "" + UserPrefs.getValidUserId());
        JSONObject dataJSON = new JSONObject();
        try {
            dataJSON.put("userid", "" + UserPrefs.getValidUserId());
            dataJSON.put("action", "add");
            // Inner payload naming the target user and the current login token. It is passed
            // through ParamEncryptor.encrypt with a key read from ConfigManager and sent as "p".
            JSONObject pJSON = new JSONObject();
            pJSON.put("clienttime", clienttime);
            pJSON.put("t_userid", userid);
            pJSON.put("token", UserPrefs.getLoginAccountName());
            String p = ParamEncryptor.encrypt(pJSON.toString()
                    , ConfigManager.getInstance().getString(ConfigKeys.USER_CENTER_ENCRYPT_KEY));
            dataJSON.put("p", p);
        } catch (Exception e) {
        }
        String body = dataJSON.toString();
        // execute() returns the response body as a String, which is then checked for a status
        // field. The URL comes from config, with a built-in fallback.
        String response = new AudioAdRequestBuilder<>(String.class)
                .setUrl(NetworkUtils.getConfigUrl(AppConstants.USER_CENTER_EDIT_KNOCK_URL,
                        "http://usercenter.example/v1/edit_knock"))
                .setTag("UserCenterKnock")
                .setMethod("POST")
                .setHeaders(headMap)
                .setJsonBody(body)
                .setQueryParams(ApiParams.create().putCommonParams().putParam("clienttime", clienttime)
                        .putParamObject("plat", 1).sign(body))
                .execute();
        try {
            if (!TextUtils.isEmpty(response) && new JSONObject(response).getInt("status") == 1) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

}
