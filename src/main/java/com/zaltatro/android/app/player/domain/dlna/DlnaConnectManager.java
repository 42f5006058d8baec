/*
 * Connects playback to DLNA renderers, either from a QR scan result or by device id, and reports
 * how each link attempt ended. A receiver, registered once when the singleton is built, turns
 * scan-result and link broadcasts into EventBus events and, while a ConnectSession is set, into
 * one statistics report, after which the session is cleared. Both connect paths end in
 * switchPlayer, which selects the device in the playback service, switches players and tells the
 * DlnaPlaybackController the outcome on the main thread. The scanner opens only after a camera
 * permission grant, inside the transfer scene that reset later leaves, and one static dialog
 * offers it without ever stacking.
 */
package com.zaltatro.android.app.player.domain.dlna;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.zaltatro.android.app.crossplatform.CrossPlatformConnectClient;
import com.zaltatro.android.app.crossplatform.PlaySourceTracker;
import com.zaltatro.android.app.crossplatform.history.CrossPlatformHistory;
import com.zaltatro.android.app.player.sv.PlaybackSpeedController;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.module.dlna.DlnaDevice;
import com.zaltatro.common.module.dlna.DlnaPlayerInfo;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.scene.SceneManager;
import com.zaltatro.common.scene.SceneType;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.MusicPlayerCore;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DlnaConnectManager {
    /**
     * Non-null while a link attempt's outcome is still unreported; set by setSession or by a scan
     * broadcast, and cleared once onLinkFail or onLinkSuccess has reported it.
     */
    private ConnectSession session = null;

    /**
     * Shared by every caller; the dismiss listener nulls it so the next showDialog builds a fresh
     * dialog.
     */
    private static BaseDialog2 dialog;

    /**
     * Holder idiom: the instance, and so the receiver registration, is created on the first
     * getInstance call, and JVM class initialisation makes that happen once.
     */
    private static final class InstanceHolder {
        private static final DlnaConnectManager INSTANCE = new DlnaConnectManager();
    }

    /**
     * Field initialisers run before this body, so receiver is already assigned when it is
     * registered here; no code in this class unregisters it.
     */
    private DlnaConnectManager() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("");
        filter.addAction("com.zaltatro.android.action.kgpc_link_fail");
        filter.addAction("com.zaltatro.android.action.kgpc_link_success");
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            // Scan-result broadcast; it is ignored unless the compat flag extra is true.
            if ("".equals(action)) {
                if (!intent.getBooleanExtra("key_kgpc_qrcode_compat", false)) {
                    return;
                }
                // Parsing and device selection run on the io scheduler, so the link events below
                // are posted from a background thread.
                rx.Observable.just(intent.getStringExtra("key_kgpc_qrcode_json")).observeOn(Schedulers.io())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String qrcodeJson) {
                                // Posted before any check, so subscribers learn the scan ended
                                // whether or not the link works.
                                EventBus.getDefault().post(new QrScanEvent());
                                // A new session replaces any pending one without reporting it.
                                session = new ConnectSession("");
                                // Only a wifi connection may link; any other network type fails
                                // with the same message as an unreadable payload.
                                if ("wifi".equals(DisplayUtils.getNetworkType(context))) {
                                    DlnaDevice dlnaDevice = DlnaDevice.parse(qrcodeJson, true);
                                    if (dlnaDevice == null) {
                                        onLinkFail(context, KGCommonApplication.getContext().getResources().getString(R.string.bk7));
                                        return;
                                    }
                                    // Already playing through the scanned device's uuid: treated
                                    // as success without reconnecting.
                                    if (PlaybackServiceUtil.isUsingDLNAPlayer() && PlaybackServiceUtil.getDLNAPlayerUUid().equals(dlnaDevice.getUuid())) {
                                        onLinkSuccess(context);
                                        return;
                                    }
                                    // The controller may be null when no page is attached;
                                    // switchPlayer checks for that before calling it.
                                    DlnaConnectManager.connectDevice(DlnaPlayerManager.getInstance().getController(), dlnaDevice);
                                } else {
                                    onLinkFail(context, KGCommonApplication.getContext().getResources().getString(R.string.bk7));
                                }
                            }
                        });
            } else if ("com.zaltatro.android.action.kgpc_link_success".equals(action)) {
                onLinkSuccess(context);
                CrossPlatformConnectClient.sendPlayFloatBroadcast("酷狗设备已连接", R.drawable.ef7, true);
            } else if ("com.zaltatro.android.action.kgpc_link_fail".equals(action)) {
                // The reason extra may be absent, in which case a null message reaches the event
                // and the report.
                String msg = intent.getStringExtra("key_kgpc_link_fail_reason");
                onLinkFail(context, msg);
            }
        }
    };

    /**
     * The event is posted on every call, but the report only once per session; a repeated failure
     * broadcast therefore posts a second event without a second report.
     */
    private void onLinkFail(Context context, String msg) {
        EventBus.getDefault().post(new LinkFailEvent(msg));
        if (session != null) {
            StatisticsReporter.report(new StatisticsEvent(context,
                    EasyTraceEvent.DLNA_LINK_RESULT).setFs("")
                    .setSvar1("").setSvar2(msg).setFo(session.flowId));
            session = null;
        }
    }

    /**
     * Mirrors onLinkFail: the event is always posted, the report is sent at most once and then the
     * session is dropped.
     */
    private void onLinkSuccess(Context context) {
        EventBus.getDefault().post(new LinkSuccessEvent());
        if (session != null) {
            StatisticsReporter.report(new StatisticsEvent(context,
                    EasyTraceEvent.DLNA_LINK_RESULT).setFs("")
                    .setSvar1("").setFo(session.flowId));
            session = null;
        }
    }

    public static DlnaConnectManager getInstance() {
        AppUtils.checkState();
        return InstanceHolder.INSTANCE;
    }

    /**
     * A code scan has ended and its page hands the result on: the app leaves the transfer scene that
     * the scan entered.
     */
    public static void reset() {
        SceneManager.getInstance(KGCommonApplication.getContext()).reset();
    }

    public void setSession(ConnectSession session) {
        this.session = session;
    }

    /**
     * Unlike connectDeviceById there is no already-connected check; the device's own uuid decides
     * between the local and DLNA branches.
     */
    public static void connectDevice(DlnaPlaybackController controller, DlnaDevice dlnaDevice) {
        switchPlayer(dlnaDevice, controller, dlnaDevice.getUuid());
    }

    /**
     * The scanner starts only from the granted callback; the denied callback does nothing.
     */
    public static void openScanner(final Activity activity) {
        PermissionHandler.requestCameraPermission(activity,
                new Runnable() {
                    @Override
                    public void run() {
                        startQrCodeCapture(activity);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                }

        );
    }

    /**
     * Same as {@link #openScanner(Activity)}, but asks for the camera permission
     * through the new-device permission flow.
     */
    public static void openScannerForNewDevice(final Activity activity) {
        PermissionHandler.requestCameraPermissionNewDevice(activity,
                new Runnable() {
                    @Override
                    public void run() {
                        startQrCodeCapture(activity);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                }

        );
    }

    /**
     * Scene entry and class lookup run off the main thread; startActivity runs on the main thread
     * and only for a non-null intent.
     */
    private static void startQrCodeCapture(final Context context) {
        rx.Observable.just((Object) null).observeOn(Schedulers.io())
                .map(new Func1<Object, Intent>() {
                    @Override
                    public Intent call(Object obj) {
                        try {
                            SceneManager.getInstance(KGCommonApplication.getContext())
                                    .enter(SceneType.TRANSFER);
                            // Resolved by name, so a missing class raises an exception that the
                            // catch below handles instead of a link error.
                            Class clazz = Class.forName("com.zaltatro.android.mediatransfer.pctransfer.activity.QRCodeCaptureActivity");
                            Intent intent = new Intent(context, clazz);
                            intent.putExtra("flag", 2);
                            return intent;
                        } catch (Exception e) {
                            // Leaves the scene entered above, so a failed lookup does not keep the
                            // app in the transfer scene.
                            SceneManager.getInstance(KGCommonApplication.getContext()).reset();
                            return null;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Intent>() {
                    @Override
                    public void call(Intent intent) {
                        if (intent != null) {
                            context.startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Passes no device object, so switchPlayer selects by id and, on failure, shows a toast.
     */
    public static void connectDeviceById(DlnaPlaybackController controller, String id) {
        if (PlaybackServiceUtil.isUsingDLNAPlayer() && PlaybackServiceUtil.getDLNAPlayerUUid().equals(id)) {
            return;
        }
        switchPlayer(null, controller, id);
    }

    private static void switchPlayer(final DlnaDevice dlnaDevice, final DlnaPlaybackController controller, String id) {
        // Switching to local gives the controller no callback.
        if (DlnaPlaybackController.LOCAL_DEVICE.getId().equals(id)) {
            PlaybackServiceUtil.switchToLocalPlayer();
        } else {

            PlaybackSpeedController.getInstance().reset();

            // Selection by raw device for scans, by id otherwise; false means the service could
            // not select it.
            boolean exist = dlnaDevice != null ? PlaybackServiceUtil.selectDLNADevice(dlnaDevice.getRawDevice())
                    : PlaybackServiceUtil.selectDLNADeviceById(id);
            // Tells the controller whether the switch came from a scanned device (true) or from an
            // id (false).
            boolean dlnaFlag = dlnaDevice != null;
            if (exist) {
                // History is recorded only for scanned devices whose player info is available.
                if (dlnaDevice != null) {
                    DlnaPlayerInfo dlnaPlayerInfo = MusicPlayerCore.getDlnaPlayerInfo(dlnaDevice);
                    if (dlnaPlayerInfo != null) {
                        CrossPlatformHistory.getInstance().add(dlnaDevice, dlnaPlayerInfo);
                    }
                }
                // The switch runs on the calling thread, which is the io thread for scans; only
                // the controller callback moves to the main thread.
                final boolean switched = PlaybackServiceUtil.switchToDLNAPlayer(true);
                rx.Observable.just((Object) null).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object obj) {
                                if (controller != null) {
                                    controller.onSwitchResult(switched, dlnaFlag);
                                }
                            }
                        });
            } else {
                // Falls back to the local player after telling the controller; the toast appears
                // only on the id path.
                if (dlnaDevice == null) {
                    ToastUtils.show(KGCommonApplication.getContext(), "");
                }
                if (controller != null) {
                    controller.onConnectFail();
                }
                PlaybackServiceUtil.switchToLocalPlayer();
            }
        }
    }

    public static void showDialog(final Activity activity, String note) {
        showDialog(activity, note, true);
    }

    public static void showDialog(final Activity activity, String note, final boolean showCapture) {
        // A call while a dialog is showing is ignored, including its note.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // 11dp converted to pixels, used as extra line spacing.
        float margin = DisplayUtils.dipToPx(activity, 11.0F);
        dialog = new BaseDialog2(activity);
        dialog.setTitle("");
        TextView noteTv = new TextView(activity);
        noteTv.setTextSize(14.0F);
        // 17 is Gravity.CENTER (16 vertical plus 1 horizontal).
        noteTv.setGravity(17);
        noteTv.setLineSpacing(margin, 1.0F);
        int noteColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        // Primary text colour at 76% alpha.
        noteColor = SkinColorUtils.applyAlpha(noteColor, 0.76F);
        noteTv.setTextColor(noteColor);
        noteTv.setText(note);
        dialog.setBodyView(noteTv);
        dialog.setButtonMode(0);
        // The option row exists only with showCapture; onOptionClick checks the same flag.
        if (showCapture) {
            dialog.addOptionRow("");
        }
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption option) {
                if (showCapture) {
                    // The play source is set before the scanner opens.
                    PlaySourceTracker.setSource("");
                    DlnaConnectManager.openScanner(activity);
                }
            }

            @Override
            public void onPositiveClick() {

            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Qualified because the parameter shadows the static field.
                DlnaConnectManager.dialog = null;
            }
        });
        dialog.show();
    }

    public static boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static final class ConnectSession {
        public String flowId;

        public ConnectSession(String flowId) {
            this.flowId = flowId;
        }
    }

    public static final class LinkSuccessEvent {

    }

    /**
     * The reason may be null when the fail broadcast carried none.
     */
    public static final class LinkFailEvent {
        public String getReason() {
            return reason;
        }

        private String reason;

        public LinkFailEvent(String reason) {
            this.reason = reason;
        }
    }

    /**
     * Posted from the io thread before the payload is parsed, so it precedes any link event from
     * the same scan handling.
     */
    public static final class QrScanEvent {// 扫码结束时
    }
}
