/*
 * Shows a confirmation page for linking playback to another device described by a QR code payload,
 * and tracks whether that link succeeds. onCreate reads the JSON payload and the entry-point label
 * from the arguments, finishes the page if either is missing, and parses the payload into qrCode.
 * onViewCreated binds and styles the views, registers a local receiver for connection-state
 * broadcasts, then starts doConnect either directly or after a traffic-warning dialog. doConnect
 * checks the payload version, puts the UI into a waiting state and starts the connection on a
 * background executor; the receiver later calls showConnected or showError. Only an activated
 * connect-button click clears shouldSwitchToLocal; every other way out makes onDestroy switch back
 * to the local player if a remote one is in use.
 */
package com.zaltatro.android.app.crossplatform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.crossplatform.bean.QRCode;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.BusinessUtil;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * @Description 跨平台连接确认页
 */
@FragmentId(id = 528178838)
public class CrossPlatformConnectConfirmFragment extends DelegateFragment implements View.OnClickListener {

    private ImageView iconView;
    private TextView statusText;
    private TextView connectButton;
    private TextView cancelButton;
    private TextView errorText;

    /**
     * Raw payload from the arguments. doConnect may rewrite it after changing the version, and the
     * current value is what gets passed to playWithDataCheck.
     */
    private String qrCodeJson;
    /**
     * Parsed in onCreate. The receiver, showConnected, getPlatformIcon and getPlatformName call
     * qrCode.getData() without checks, so they rely on the parse having produced data.
     */
    private QRCode qrCode;

    /**
     * Starts true and is set false only when the activated connect button is clicked, which stops
     * onDestroy from switching back to the local player.
     */
    private boolean shouldSwitchToLocal = true;
    /**
     * Entry-point label. It must be non-empty or onCreate finishes the page, and
     * isFromConnectedDevice compares it against two exact strings.
     */
    private String recordFrom; //连接入口

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it only updates views
     * while they exist.
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.action.action_cross_platform_state".equals(action)) {

            } else if ("com.zaltatro.android.action.kugou_play_connect_state".equals(action)) {
                // Each extra falls back to false, or to null for errorMsg, when the sender leaves
                // it out.
                boolean state = intent.getBooleanExtra("state", false);
                boolean fromPc = intent.getBooleanExtra("fromPc", false);
                boolean isMatchFail = intent.getBooleanExtra("matchFail", false);
                String errorMsg = intent.getStringExtra("errorMsg");

                // A successful state re-activates the connect button through showConnected, which
                // is the only place that makes it clickable again after doConnect.
                if (state) {
                    showConnected();
                } else {
                    // On a match failure the message is picked only by appid, and the broadcast's
                    // errorMsg is not used on this path.
                    if (isMatchFail) {
                        String appid = qrCode.getData().getAppid();
                        String errorStr = "";
                        if ("1001".equals(appid)) {
                            //电脑端
                            errorStr = "";
                        } else if ("2924".equals(appid)) {
                            //音箱
                            errorStr = "该音箱暂时无法连接，请尝试重启音箱后重新连接";
                        } else if ("1014".equals(appid)) {
                            //web
                            errorStr = "";
                        } else if ("2914".equals(appid)) {
                            //tv
                            errorStr = "";
                        }
                        showError(errorStr);
                    } else {
                        // Otherwise the broadcast text is shown, unless the appid is one of the
                        // four known values, in which case a version-too-old message replaces it;
                        // an unknown appid keeps the broadcast text.
                        String appid = qrCode.getData().getAppid();
                        if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("")) {
                            if ("1001".equals(appid)) {
                                //电脑端
                                errorMsg = "您的电脑客户端悦听版本过低，请更新到最新版本";
                            } else if ("2924".equals(appid)) {
                                //音箱
                                errorMsg = "您的音箱当前版本过低，请尝试重启音箱后重新连接";
                            } else if ("1014".equals(appid)) {
                                //web
                                errorMsg = "您的网页悦听版本过低，请尝试刷新页面重新连接";
                            } else if ("2914".equals(appid)) {
                                //tv
                                errorMsg = "您的TV客户端悦听版本过低，请更新到最新版本";
                            }
                        }
                        showError(errorMsg);
                    }

                    // The page closes after the error when fromPc is set. shouldSwitchToLocal is
                    // still true here, so onDestroy moves playback back to the local player if it
                    // is on a remote one.
                    if (fromPc) {
                        finish();
                    }
                }
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {

            } else if ("com.zaltatro.android.action.SWITCH_TO_LOCALPLAYER".equals(action)) {

            }
        }
    };

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments both fields stay null, and the check below finishes the page.
        Bundle args = getArguments();
        if (args != null) {
            qrCodeJson = args.getString("QR_CODE_JSON");
            recordFrom = args.getString("FROM");
        }

        // Both values are required. The early return skips the parse, so qrCode stays null on this
        // path.
        if (TextUtils.isEmpty(qrCodeJson) || TextUtils.isEmpty(recordFrom)) {
            finish();
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logError(CrossPlatformConnectConfirmFragment.class.getSimpleName(),
                        "TextUtils.isEmpty(mQrCodeJson) || TextUtils.isEmpty(mRecordFrom)");
            }
            return;
        }

        if (DebugLog.isDebugEnabled()) {
            DebugLog.logInfo(CrossPlatformConnectConfirmFragment.class.getSimpleName(),
                    "mQrCodeJson=" + qrCodeJson +
                            " mRecordFrom=" + recordFrom);
        }
        qrCode = QRCode.parse(qrCodeJson);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.l1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are looked up before applyTheme and bindListeners because both of them use
        // these fields.
        iconView = (ImageView) $(R.id.fcw);
        statusText = (TextView) $(R.id.fcx);
        connectButton = (TextView) $(R.id.fcz);
        cancelButton = (TextView) $(R.id.fd0);
        errorText = (TextView) $(R.id.fcy);

        // applyTheme enables and initialises the title delegate, and bindListeners then attaches a
        // listener to it, so this order must hold.
        applyTheme();
        bindListeners();

        // The receiver is registered only after the views are bound and styled, so showConnected
        // and showError always have views to update.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.action.action_cross_platform_state");
        filter.addAction("com.zaltatro.android.action.kugou_play_connect_state");
        BroadcastHelper.registerLocalReceiver(connectStateReceiver, filter);

        // When the tip applies, connecting waits for the user: positive calls doConnect and
        // negative closes the page. Touching outside the dialog does not dismiss it, so one of the
        // two buttons must be chosen.
        if (BusinessUtil.shouldShowTrafficTip()) {
            MessageDialog messageDialog = new MessageDialog(view.getContext());
            messageDialog.setMessage("手机投屏功能需使用到流量，请确认是否继续使用");
            messageDialog.setNegativeHint("");
            messageDialog.setPositiveHint("");
            messageDialog.setTitleVisible(false);
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.setButtonMode(2);
            messageDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onOptionClick(DialogOption dialogOption) {}

                @Override
                public void onPositiveClick() {
                    doConnect();
                }

                @Override
                public void onNegativeClick() {
                    finish();
                }
            });
            messageDialog.show();
        } else {
            doConnect();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated so that late broadcasts cannot reach views
        // that are already gone.
        BroadcastHelper.unregisterLocalReceiver(connectStateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on a background thread, and switches only when a remote player is actually in use.
        if (shouldSwitchToLocal) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (PlaybackServiceUtil.isUsingRemotePlayer()) {
                        PlaybackServiceUtil.switchToLocalPlayer();
                    }
                }
            });
        }
    }

    /**
     * 皮肤适配
     */
    private void applyTheme() {
        // Both calls are needed before any getTitleDelegate() use below.
        enableTitleDelegate();
        initDelegates();

        getTitleDelegate().setTitle((CharSequence) "");
        getTitleDelegate().refreshStyle();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setRightIconVisible(true);
        getTitleDelegate().setRightIcon(R.drawable.v1);
        // One skin colour is applied to the title, the right icon, the centre icon, the status
        // text and the cancel text; icons are tinted with SRC_IN so only their shape keeps its
        // form.
        int titleColorPrimary = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        getTitleDelegate().setTitleColor(titleColorPrimary);
        getTitleDelegate().getRightIcon().setColorFilter(titleColorPrimary, PorterDuff.Mode.SRC_IN);

        iconView.setColorFilter(titleColorPrimary, PorterDuff.Mode.SRC_IN);
        statusText.setTextColor(titleColorPrimary);

        // The connect button background has two states: the activated state uses a left-to-right
        // gradient and every other state uses a flat colour.
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable drawableActive = new GradientDrawable();
        drawableActive.setCornerRadius(DisplayUtils.dp2px(17.0f));
        drawableActive.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        drawableActive.setColors(new int[]{Color.parseColor(""), Color.parseColor("")});
        drawable.addState(new int[]{android.R.attr.state_activated}, drawableActive);
        GradientDrawable drawableDefault = new GradientDrawable();
        drawableDefault.setCornerRadius(DisplayUtils.dp2px(17.0f));
        drawableDefault.setColor(Color.parseColor(""));
        // StateListDrawable uses the first entry that matches, and an empty state set matches
        // anything, so this default entry must stay after the activated one.
        drawable.addState(new int[]{}, drawableDefault);
        connectButton.setBackground(drawable);

        cancelButton.setTextColor(titleColorPrimary);

        errorText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));

        // The icon is picked from the payload's appid.
        iconView.setImageResource(getPlatformIcon());
    }

    private void bindListeners() {
        // The right title icon opens a web page in an activity loaded by class name. If that class
        // is not present, the stack trace is printed and nothing opens.
        getTitleDelegate().setOnRightIconClickListener(new TitleDelegate.OnRightIconClickListener() {
            @Override
            public void onRightIconClick(View v) {
                try {
                    Class cls = Class.forName("com.zaltatro.android.app.flexowebview.KGFlexoWebActivity");
                    Intent intent = new Intent(v.getContext(), cls);
                    intent.putExtra("web_url", "https://h5.musicapp.example/apps/inter-connect/index.html");
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        connectButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Clicks on the connect button are ignored until showConnected has activated it. An accepted
     * click keeps the remote player, closes the page and sends the cross-platform state update off
     * the main thread.
     */
    public void handleClick(View v) {
        if (v == connectButton) {
            if (!connectButton.isActivated()) {
                return;
            }
            // This must be cleared before finish() so that onDestroy sees false and does not
            // switch back to local playback.
            shouldSwitchToLocal = false;
            finish();
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    PlaybackServiceUtil.updateCrossPlatformState(false);
                }
            });
        } else if (v == cancelButton) {
            finish();
        }
    }

    private void doConnect() {
        if (DebugLog.DEBUG) {
            DebugLog.logInfo(CrossPlatformConnectConfirmFragment.class.getSimpleName(), "doConnect" + qrCodeJson);
        }

        // Defaults to "2.0" when the payload or its data is missing, which sends the connection
        // through without a version check.
        String version = "2.0";
        if (qrCode != null && qrCode.getData() != null) {
            version = qrCode.getData().getVersion();
        }
        // Example: an entry from a connected device with version "1.2" gets "2.0" written in and
        // reserialised, and then connects. A new connection with "1.0" or "1.2" shows an error and
        // stops. Any other version goes through unchanged.
        if (isFromConnectedDevice()) {
            //从已连接设备入口
            if (!"2.0".equals(version)) {
                //silently replace version
                qrCode.getData().setVersion("2.0");
                // The payload is reserialised so that the string sent below carries the replaced
                // version.
                qrCodeJson = Utils.getGson().toJson(qrCode);
            }
        } else {
            //新连接入口
            if ("1.2".equals(version) || "1.0".equals(version)) {
                showError("" + getPlatformName() + "端悦听版本过低，请更新到最新版本");
                return;
            }
        }

        // The button is deactivated so handleClick ignores it until a success broadcast arrives.
        connectButton.setText("");
        connectButton.setActivated(false);
        statusText.setText(String.format("正在使用悦听互联连接%s中", getPlatformName()));

        // The connection runs off the main thread; its outcome comes back only through
        // connectStateReceiver.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Utils.playWithDataCheck(getActivity(), qrCodeJson, PlaySourceTracker.getSource(), false);
            }
        });
    }

    /**
     * Only these two exact labels count as reconnecting an existing device; any other label is
     * treated as a new connection.
     */
    private boolean isFromConnectedDevice() {
        return "侧边栏/已连接设备".equals(recordFrom) || "播放页/已连接设备".equals(recordFrom);
    }

    /**
     * Activating the button makes it both clickable in handleClick and drawn with the gradient
     * background.
     */
    private void showConnected() {
        connectButton.setText("");
        connectButton.setActivated(true);
        statusText.setText(String.format("", qrCode.getData().getDevice_name()));
        errorText.setVisibility(View.GONE);
    }

    /**
     * Both buttons are hidden, so after an error the page offers no connect or cancel action of
     * its own.
     */
    private void showError(String error) {
        statusText.setText("");
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * An appid outside the four known values falls back to the same icon as "1001".
     */
    private int getPlatformIcon() {
        String appid = qrCode.getData().getAppid();
        if ("1001".equals(appid)) {
            return com.zaltatro.common.R.drawable.cross_platform_icon_pc;
        } else if ("2924".equals(appid)) {
            return com.zaltatro.common.R.drawable.cross_platform_icon_ai;
        } else if ("1014".equals(appid)) {
            return com.zaltatro.common.R.drawable.cross_platform_icon_web;
        } else if ("2914".equals(appid)) {
            return com.zaltatro.common.R.drawable.cross_platform_icon_tv;
        }
        return com.zaltatro.common.R.drawable.cross_platform_icon_pc;
    }

    /**
     * Supplies the platform text used in the connecting status and in the version error in
     * doConnect.
     */
    private String getPlatformName() {
        String appid = qrCode.getData().getAppid();
        if ("1001".equals(appid)) {
            return "";
        } else if ("2924".equals(appid)) {
            return "";
        } else if ("1014".equals(appid)) {
            return "web";
        } else if ("2914".equals(appid)) {
            return "";
        }
        return "";
    }

    /**
     * The click tracking is wrapped so that any Throwable it raises is swallowed and handleClick
     * still runs.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

}
