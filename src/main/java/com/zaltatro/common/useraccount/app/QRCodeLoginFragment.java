/*
 * Shows a login QR code and signs the user in once polling reports status 4 for that code.
 * loadQrCode fetches the code on an IO thread and renders it into a bitmap. On success it starts
 * startStatusPolling, which asks the server for the code's status once a second, and less often
 * later. Both Rx chains share the qrcode identifier and are held in loadSubscription and
 * pollSubscription; each reload and onDestroyView cancels them. Status 4 hands the returned
 * credentials to UserLoginManager, whose result comes back through loginCallback, while an expired
 * or failed code shows invalidView, which reloads when tapped.
 */
package com.zaltatro.common.useraccount.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.useraccount.entity.LoginResponse;
import com.zaltatro.common.useraccount.entity.QRCode;
import com.zaltatro.common.useraccount.entity.QRCodeStatus;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.api.LoginCallback;
import com.zaltatro.common.useraccount.api.QRCodeLoginApi;
import com.zaltatro.common.useraccount.api.UserLoginManager;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 611979441)
public class QRCodeLoginFragment extends CommonBaseAccountFragment implements View.OnClickListener {

    /**
     * Log tag for the tick values printed while polling.
     */
    private static final String TAG = QRCodeLoginFragment.class.getSimpleName();

    private ImageView qrcodeImage;
    private TextView tipText;
    private View invalidView;
    private TextView refreshButton;
    /**
     * Running QR fetch; cancelled before each new fetch and in onDestroyView so its result is not
     * delivered after the view is gone.
     */
    private Subscription loadSubscription;
    //二维码标识
    private String qrcode;
    /**
     * Running status poll; stopped on status 0 or 4, on a reload and in onDestroyView.
     */
    private Subscription pollSubscription;
    /**
     * Receives the outcome of the UserLoginManager login started on status 4; it is built in
     * onViewCreated before loadQrCode runs, so it exists before any poll can reach that case.
     */
    private LoginCallback loginCallback;
    /**
     * From the "from_first" argument; when true a successful login also posts LoginFinishEvent.
     */
    private boolean fromFirstLogin;
    /**
     * Passed to UserLoginManager on status 4; "" when the argument is missing.
     */
    private String loginSourceType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qrcode_login_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, fromFirstLogin stays false and loginSourceType stays null.
        if (getArguments() != null) {
            fromFirstLogin = getArguments().getBoolean("from_first", false);
            loginSourceType = getArguments().getString("login_source_type", "");
        }
        tipText = (TextView) findViewById(R.id.top_tip);
        qrcodeImage = (ImageView) findViewById(R.id.iv_qrcode);

        invalidView = findViewById(R.id.ll_invalid);
        refreshButton = (TextView) findViewById(R.id.btn_refresh);
        // The whole invalid panel is the click target; onClick routes it to handleClick, which
        // fetches a new code.
        invalidView.setOnClickListener(this);

        loginCallback = new LoginCallback() {
            @Override
            public void onLoadSuccess(UserData userData, LoadInfo loadInfo) {
                if (userData.getToken() != null && !"".equals(userData.getToken())) {
                }
                // Completes the load with no follow-up action; a null loadInfo is skipped.
                if (loadInfo != null) {
                    loadInfo.completeWith((Runnable) null);
                }
            }

            @Override
            public boolean shouldIgnoreError() {
                return false;
            }

            @Override
            public void onLoginSuccess(UserData userData, int loginMode) {
                super.onLoginSuccess(userData, loginMode);
                // Success needs a non-zero user id and a non-empty token and nickname; anything
                // less falls through to onLoginFailed(null) below.
                if (userData != null && userData.getUserId() != 0 && !TextUtils.isEmpty(userData.getToken()) && !TextUtils.isEmpty(userData.getNickname())) {
                    // Result code 20 goes back only to a caller that launched the activity with
                    // from_net_list set.
                    if (getActivity().getIntent().getBooleanExtra("from_net_list", false)) {
                        getActivity().setResult(20);
                    }
                    // Announces the finished login to broadcast listeners with result_login set to
                    // true.
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.finish_login").putExtra("result_login", true));
                    if (getArguments() != null) {
                        //判断是否去领取VIP
                        if (getArguments().getBoolean("go_to_vip")) {
                            BroadcastHelper.sendBroadcast(new Intent("action_go_to_vip"));
                        }

                        // Joining a group needs both the go_to_kuqun flag and a positive groupid;
                        // for example groupid 0, the default, skips the event even when the flag
                        // is true.
                        boolean goToKuqun = getArguments().getBoolean("go_to_kuqun", false);
                        int groupId = getArguments().getInt("groupid", 0);

                        if ((goToKuqun && groupId > 0)) {
                            //加入群聊
                            EventBus.getDefault().post(new KuqunJoinEvent(groupId, false));
                        }
                    }
                    ToastUtils.showToast(hostContext, true, "登录成功");
                    if (fromFirstLogin) {
                        EventBus.getDefault().post(new LoginFinishEvent());
                    }
                    // Closing the host activity ends the flow; the return skips the failure call
                    // below.
                    getActivity().finish();
                    return;
                }
                onLoginFailed(null);
            }
        };
        loadQrCode();
    }

    private void loadQrCode() {
        // Cancelling both chains first means a reload never leaves an older fetch or poll running
        // beside the new one, which could overwrite qrcode or keep querying a stale code.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
        showProgressDialog();
        loadSubscription = QRCodeLoginApi.getInstance()
                .getQRCode()
                .subscribeOn(Schedulers.io())
                .map(new Func1<LoginResponse<QRCode>, Bitmap>() {
                    @Override
                    public Bitmap call(LoginResponse<QRCode> response) {
                        // Code 0 with a non-empty final QR string counts as success; any other
                        // response maps to a null bitmap, which the subscriber treats as a load
                        // failure.
                        if (response.getCode() == 0 && response.getData() != null && !TextUtils.isEmpty(response.getData().getFinalQrcodeString())) {
                            // Stores the identifier used by the status poll; it is set here on the
                            // IO thread before startStatusPolling can read it.
                            qrcode = response.getData().getQrcode();
                            // The image is 285 dp square, converted to pixels, and drawn black on
                            // the white resource colour.
                            int qrcodeSize = DisplayUtil.dip2px(getContext(), 285.0f);
                            return BitmapUtil.createQRCode(response.getData().getFinalQrcodeString(), qrcodeSize, qrcodeSize, Color.BLACK, getResources().getColor(R.color.white));
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        // The result can arrive after the fragment is gone, so views are only
                        // touched while isAlive() holds.
                        if(!isAlive()){
                            return;
                        }
                        if (bitmap != null && !bitmap.isRecycled()) {
                            qrcodeImage.setImageBitmap(bitmap);
                            // Polling starts only after a bitmap is shown, so a failed load leaves
                            // nothing polling.
                            startStatusPolling();
                        } else {
                            showQrLoadFailed();
                        }
                        // The progress dialog is dismissed on both the success and the failure
                        // branch.
                        dismissProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if(!isAlive()){
                            return;
                        }
                        // On a fetch error only a toast appears; no polling is started.
                        showQrLoadFailed();
                        dismissProgressDialog();
                    }
                });
    }

    private void showQrLoadFailed() {
        ToastUtils.showResult(hostContext, false, "二维码加载失败");
    }


    private void startStatusPolling() {
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
        // interval emits 0, 1, 2 and so on, one per second, starting one second after
        // subscription, so each tick number roughly counts the seconds spent polling.
        pollSubscription = rx.Observable.interval(1L, TimeUnit.SECONDS)
                .flatMap(new Func1<Long, rx.Observable<Long>>() {
                    @Override
                    public rx.Observable<Long> call(Long aLong) {
                        DebugLog.debug(TAG, "aLong: " + aLong);
                        // Ticks 0 to 60 all pass; after that only every fifth tick does, e.g. 61
                        // to 64 are dropped and 65 passes, cutting requests to one per five
                        // seconds.
                        if (aLong > 60) {
                            if (aLong % 5 == 0) {
                                return rx.Observable.just(aLong);
                            } else {
                                return rx.Observable.empty();
                            }
                        } else {
                            return rx.Observable.just(aLong);
                        }
                    }
                })
                .flatMap(new Func1<Long, rx.Observable<LoginResponse<QRCodeStatus>>>() {
                    @Override
                    public rx.Observable<LoginResponse<QRCodeStatus>> call(Long aLong) {
                        DebugLog.debug(TAG, "aLong2: " + aLong);
                        // Past tick 300 no request is made; a local response with code 0 and
                        // status 0 is built instead, so the subscriber takes the expired path.
                        // Since ticks above 60 must be multiples of 5, the first tick to reach
                        // this is 305.
                        if (aLong > 300) {
                            QRCodeStatus status = new QRCodeStatus();
                            status.setStatus(0);
                            LoginResponse<QRCodeStatus> response = new LoginResponse<>();
                            response.setCode(0);
                            response.setData(status);
                            return rx.Observable.just(response);
                        }
                        // Queries the server with the identifier stored by loadQrCode.
                        return QRCodeLoginApi.getInstance().getQRCodeStatus(qrcode);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LoginResponse<QRCodeStatus>>() {
                    @Override
                    public void call(LoginResponse<QRCodeStatus> response) {
                        if(!isAlive()){
                            return;
                        }
                        // Responses with a non-zero code or no data are ignored and polling
                        // continues.
                        if (response.getCode() == 0 && response.getData() != null) {
                            QRCodeStatus status = response.getData();
                            // Statuses other than 0, 1, 2 and 4 change nothing and polling
                            // continues.
                            switch (status.getStatus()) {
                                case 1:
                                case 2:
                                    // Statuses 1 and 2 keep polling and keep the invalid panel
                                    // hidden.
                                    invalidView.setVisibility(View.GONE);
                                    break;
                                case 4:
                                    // Polling stops before the login starts, so later ticks cannot
                                    // start a second login.
                                    if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
                                        pollSubscription.unsubscribe();
                                    }
                                    showProgressDialog(true, "正在登录中");
                                    UserLoginManager command = new UserLoginManager(loginSourceType);
                                    command.setLoginCallback(loginCallback);
                                    // The numeric user id becomes a string, e.g. 12345 becomes
                                    // "12345".
                                    String uid = status.getUserid() + "";
                                    // Passes the nickname, user id and token from the status to
                                    // UserLoginManager; the outcome arrives at loginCallback.
                                    command.login(false, 2, status.getNickname(), uid, status.getToken(), getApplicationContext());
                                    break;
                                case 0:
                                    // Status 0 ends polling and shows the invalid panel, from
                                    // which a tap fetches a new code.
                                    if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
                                        pollSubscription.unsubscribe();
                                    }
                                    invalidView.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if(!isAlive()){
                            return;
                        }
                        // An error ends the Rx stream, so the invalid panel is shown to offer a
                        // reload.
                        invalidView.setVisibility(View.VISIBLE);
                    }
                });
    }

    public void handleClick(View v) {
        // Only the invalid panel is handled; clicks on other views are ignored.
        if (v.getId() == R.id.ll_invalid) {
            loadQrCode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Both chains are cancelled before the view is torn down.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Click reporting is wrapped so that an error from DataCollector cannot stop handleClick
        // from running.
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }
}
