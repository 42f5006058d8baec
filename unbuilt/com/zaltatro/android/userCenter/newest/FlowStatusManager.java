/*
 * Toggles the pinned and hidden state of a feed entry on the server and reports progress to a
 * StatusListener. toggleTop and toggleHide pick add or delete from the bean's current flag and
 * hand off to updateStatus, which runs the request on the io scheduler and handles the result on
 * the main thread. Adding a pin first goes through MvFeeChecker2 unless
 * UserPrefs.isSuperVipChecked() holds. The bean's flags change only after the server answers with
 * status 1, and release cancels every pending request held in subscriptions.
 */
package com.zaltatro.android.userCenter.newest;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.framework.audioad.request.AudioAdRequestBuilder;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.musicfees.mvfee.MvFeeChecker2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FlowStatusManager {
    private DelegateFragment fragment;
    /**
     * Each request's subscription is kept here until release unsubscribes it and clears the list.
     */
    private ArrayList<Subscription> subscriptions;

    public interface StatusListener {
        void onLoadStart();
        void onLoadEnd();
        void onStatusChanged(BaseFlowBean bean, String label, String action);
    }
    /**
     * Optional; every notify helper checks it for null.
     */
    private StatusListener listener;

    public FlowStatusManager(DelegateFragment fragment) {
        this.fragment = fragment;
        this.subscriptions = new ArrayList<>();
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public void toggleHide(final BaseFlowBean bean) {
        // The flag is read now but changed only on success, so a second toggle before the first
        // one finishes sends the same action again.
        String hidedyAction = bean.isHideStatus ? "delete" : "add";
        updateStatus(bean, "hidedy", hidedyAction);
    }

    public void toggleTop(final BaseFlowBean bean) {
        String action = bean.isTopStatus ? "delete" : "add";
        // Removing a pin, or a user passing the prefs check, skips the fee check
        if (UserPrefs.isSuperVipChecked() || "delete".equals(action)) {
            updateStatus(bean, "topdy", action);
        } else {
            // The checker is created on first use and reused for later pins.
            if (mvFeeChecker == null) {
                mvFeeChecker = new MvFeeChecker2();
            }
            final String finalAction = action;
            // a() goes ahead with the pin, c() calls VipJumpUtils with the fragment's context
            // instead, and b() does nothing.
            mvFeeChecker.a(new MvFeeChecker2.MvFeeCallback() {
                @Override
                public void a() {
                    updateStatus(bean, "topdy", finalAction);
                }

                @Override
                public void c() {
                    VipJumpUtils.create().c(5).b(0).a(fragment.getContext());
                }

                @Override
                public void b() {
                }
            });
        }
    }

    public MvFeeChecker2 mvFeeChecker;

    private void updateStatus(final BaseFlowBean bean, final String label, final String action) {
        // The first map runs on the main thread to announce the start, the request runs on io, and
        // the subscriber runs back on the main thread, so it can show toasts and change the bean.
        subscriptions.add(Observable.just(bean)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<BaseFlowBean, BaseFlowBean>() {
                    @Override
                    public BaseFlowBean call(BaseFlowBean flowBean) {
                        notifyLoadStart();
                        return flowBean;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<BaseFlowBean, Boolean>() {
                    @Override
                    public Boolean call(BaseFlowBean baseFlowBean) {
                        return requestStatusUpdate(baseFlowBean, label, action);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        notifyLoadEnd();
                        // Only a true result updates the bean's flag for the matching label and
                        // action and notifies the listener; an unknown label still counts as
                        // success and gets a generic toast.
                        if (result != null && result) {
                            if ("topdy".equals(label)) {
                                if ("add".equals(action)) {
                                    fragment.showToast("置顶成功");
                                    bean.isTopStatus = true;
                                } else if ("delete".equals(action)) {
                                    fragment.showToast("取消置顶成功");
                                    bean.isTopStatus = false;
                                }
                            } else if ("hidedy".equals(label)) {
                                if ("add".equals(action)) {
                                    fragment.showToast("隐藏成功");
                                    bean.isHideStatus = true;
                                } else if ("delete".equals(action)) {
                                    fragment.showToast("取消隐藏成功");
                                    bean.isHideStatus = false;
                                }
                            } else {
                                fragment.showToast("操作成功");
                            }
                            notifyStatusChanged(bean, label, action);
                        } else {
                            // A false result covers an empty reply, a status other than 1 and any
                            // parse failure alike.
                            fragment.showToast("操作失败，请稍后重试");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error only ends the loading state, with no toast, no flag change and
                        // no status callback.
                        notifyLoadEnd();
                    }
                }));
    }

    /**
     * Cancels every pending request so no callback reaches the fragment or listener afterwards.
     * Call from the owning screen's destroy.
     */
    public void release() {
        // Subscriptions that have already finished are skipped; the list is emptied afterwards, so
        // a later toggle starts a fresh one.
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        subscriptions.clear();
    }

    private void notifyLoadStart() {
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    private void notifyLoadEnd() {
        if (listener != null) {
            listener.onLoadEnd();
        }
    }

    private void notifyStatusChanged(BaseFlowBean bean, final String label, final String action) {
        if (listener != null) {
            listener.onStatusChanged(bean, label, action);
        }
    }

    private boolean requestStatusUpdate(BaseFlowBean bean, final String label, final String action) {
        // Client time is in whole seconds (12345678 ms gives 12345), and the same string goes into
        // the encrypted p and the signed parameters.
        long clienttime = System.currentTimeMillis() / 1000;
        String clienttimes = String.valueOf(clienttime);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("userid", UserPrefs.getValidUserId() + "");
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("userid", UserPrefs.getValidUserId() + "");
            jsonBody.put("label", label);
            jsonBody.put("source", 8);
            jsonBody.put("action", action);
            // If building or encrypting p throws, the body is sent without p.
            try {
                // Client time and token are sent encrypted in "p"
                JSONObject p = new JSONObject();
                p.put("clienttime", clienttimes);
                p.put("token", UserPrefs.getLoginAccountName());
                jsonBody.put("p", ParamEncryptor.a(p.toString(), ConfigManager.getInstance().b(ConfigKeys.lq)));
            } catch (Exception e) {
            }
            // The entry's fields go in as one item whose v is itself a JSON string.
            JSONArray items = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("k", "topdy");
            JSONObject v = new JSONObject();
            v.put("t", bean.p);
            v.put("at", bean.A);
            v.put("id", bean.n);
            v.put("cid", bean.H);
            v.put("k", bean.o);
            item.put("v", v.toString());
            items.put(item);
            jsonBody.put("items", items);
        } catch (Exception e) {
        }
        // Whatever was built before a JSON failure is still sent, and the same string serves as
        // the JSON body and as the input to sign.
        String params = jsonBody.toString();
        String requestBody = new AudioAdRequestBuilder<>(String.class).setUrl(NetworkUtils.a(AppConstants.Su, "http://relation.user.api.example/v1/edit_list_items"))
                .setPathSegments("UserStatusTopOrHide").setMethod("POST").setHeaders(headers)
                .setJsonBody(params).setBody(ApiParams.create().putCommonParams()
                        .putParam("clienttime", clienttimes).putParamObject("plat", 1).sign(params)).execute();
        // Returns true only when the reply parses as JSON with an integer status of 1.
        if (!TextUtils.isEmpty(requestBody)) {
            try {
                JSONObject json = new JSONObject(requestBody);
                int status = json.getInt("status");
                if (status == 1) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }
}
