/*
 * Routes the text decoded from a QR code to the matching screen, and drives the host scanner
 * fragment while doing so. handleDecodeResult checks the text against fixed patterns in order: the
 * red-packet marker, the musicscan scheme, the PC-transfer link, profile links, DLNA JSON, KTV
 * join links, and finally user links or a web result page. Each branch opens a fragment, sends a
 * broadcast, or asks the ScanHandler to restart the camera preview. Images the user picks from the
 * gallery come in through handleActivityResult and take the same path. The constructor registers a
 * Wi-Fi receiver, so release must be called when the host goes away.
 */
package com.zaltatro.android.qrcodescan.scan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;

import com.google.zxing.Result;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.miniapp.utils.MiniAppQRUtil;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.player.domain.dlna.DlnaConnectManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.qrcodescan.decode.ScanHandler;
import com.zaltatro.android.qrcodescan.red.RedRecognizeUtils;
import com.zaltatro.android.qrcodescan.red.ScanCallbackAdapter;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.event.ScanEvent;
import com.zaltatro.common.module.dlna.DlnaDevice;
import com.zaltatro.common.module.mediatransfer.MediaTransferQrUtil;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.common.module.ModuleInfo;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;
import com.zaltatro.framework.service.ipc.peripheral.mediatransfer.MediaTransferServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 二维码扫描处理委托
 */
public class QRCodeDecodeDelegate {
    private static final String TAG = QRCodeDecodeDelegate.class.getSimpleName();
    /**
     * Receives the delayed restart-preview message; until setMessageHandler is called, restart
     * requests are dropped.
     */
    private ScanHandler messageHandler;
    private ScanCallbackAdapter scanStateListener;
    /**
     * Closes the scanner once the media-transfer Wi-Fi connection reports back, showing a toast
     * first on failure. Actions are matched case-insensitively.
     */
    private BroadcastReceiver wifiConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.mediatransfer.wifi_connect_success".equalsIgnoreCase(action)) {
                finishFragment();
            } else if ("com.zaltatro.android.mediatransfer.wifi_connect_fail".equalsIgnoreCase(action)) {
                showToast(R.string.wireless_connect_wifi_fail);
                finishFragment();
            }
        }
    };
    protected DelegateFragment fragment;

    /**
     * Registers the receiver at once, so each instance must be paired with one release call to
     * unregister it.
     */
    public QRCodeDecodeDelegate(DelegateFragment fragment) {
        this.fragment = fragment;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.mediatransfer.wifi_connect_success");
        intentFilter.addAction("com.zaltatro.android.mediatransfer.wifi_connect_fail");
        BroadcastHelper.registerReceiver(wifiConnectReceiver, intentFilter);
    }

    public void setMessageHandler(ScanHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    /**
     * Matches codeUrl against the patterns in the order written, so the first match wins; a link
     * starting with the musicscan scheme never reaches the user-link check. Null or empty text
     * only schedules a preview restart after 500 ms. Branches that fall through end at
     * hideLoading. The red-packet, mini-app debug, DLNA success and handled-user-link branches
     * return early.
     */
    public void handleDecodeResult(String codeUrl) {
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "handle decode : " + codeUrl);
        }
        if (TextUtils.isEmpty(codeUrl)) {
            restartPreviewDelayed(500);
            return;
        }

        // Exact match only; handled as a delayed jump, see handleRedPacketCode.
        if ("red_packet_vip".equals(codeUrl)) {
            handleRedPacketCode(codeUrl);
            return;
        } else if (codeUrl.startsWith("musicscan://")) {
            if (codeUrl.startsWith("musicscan://op=MusicMiniAppDebug")) {
                // Mini-app debug codes are handed off whole; the callback only hides loading and,
                // on error, closes the scanner.
                MiniAppQRUtil.handleQrCode(fragment, codeUrl, new MiniAppQRUtil.OpenCallback() {
                    @Override
                    public void onError() {
                        hideLoading();
                        finishFragment();
                    }

                    @Override
                    public void onNotLoggedIn() {
                        hideLoading();
                    }
                });
                return;
            }
            if (codeUrl.contains("&")) {
                String[] split = codeUrl.split("&");
                String token = split.length > 1 ? split[1] : null;// 获取序列化token
                if (token == null || TextUtils.isEmpty(token) || token.length() < 4) {
                    showNoQrCodeFound();
                } else {
                    token = token.substring(4);
                    String userId = "";// 用户id
                    try {
                        // Line breaks are stripped before Base64 decoding, then the bytes are
                        // AES-decrypted into the user id string; any decode or decrypt exception
                        // lands in the catch below.
                        byte[] data = Base64.decode(token.replace("\n", ""), Base64.DEFAULT);
                        userId = AesCipher.decrypt(data, "UTF-8", "YOUR_AES_KEY_16B", "YOUR_AES_KEY_16B");// 获取id
                        if (userId == null || TextUtils.isEmpty(userId)) {
                            // 用户id无效
                            showNoQrCodeFound();
                        } else {
                            Bundle arguments = new Bundle();
                            // Opens the profile of the decoded user id and logs a scan-result
                            // trace with ivar1 "1" for profile opens.
                            arguments.putLong("guest_user_id", NumberParser2.parseLong(userId));
                            arguments.putString("source", "首页+号/扫一扫");
                            openFragment(NewestUserCenterMainFragment.class, arguments);
                            EasyTraceTask traceTask = new EasyTraceTask(getContext(), EasyTraceEvent.QR_SCAN_RESULT);
                            traceTask.setIvar1(String.valueOf(1));
                            BackgroundServiceUtil.trace(traceTask);
                        }
                    } catch (Exception e1) {
                        restartPreviewDelayed(500);
                        if (DebugLog.isDebug) DebugLog.debug(TAG, "解密失败 : " + codeUrl);
                        showNoQrCodeFound();
                        e1.printStackTrace();
                    }
                }
            } else {
                showNoQrCodeFound();
                restartPreviewDelayed(500);
                return;
            }
        } else if (codeUrl.startsWith("http://m.musicapp.example/pc_download/index.php")) {
            // Marks the transfer module for crash reports and starts the transfer service before
            // connecting; if no connection can be made from the link, scanning resumes after 500
            // ms.
            CrashReporter.getInstance(KGCommonApplication.getContext()).markModule(ModuleInfo.TRANSFER);
            MediaTransferServiceUtil.init();
            if (!MediaTransferQrUtil.connectByQrCode(codeUrl)) {
                restartPreviewDelayed(500);
            }
        } else if (codeUrl.contains(
                "lgk=") && (codeUrl.contains(".musicapp.example") || codeUrl.contains(".musiclink.example"))) {
            try {
                // Takes everything after the first '?' and drops its first four characters, e.g.
                // "...?lgk=123" gives "123" and guest id 123. A missing '?' or a non-numeric id
                // throws and is caught below, which restarts scanning and shows the not-found
                // toast.
                String idString = codeUrl.split("\\?")[1].substring(4);
                if (idString != null && !TextUtils.isEmpty(idString)) {
                    Bundle arguments = new Bundle();
                    arguments.putLong("guest_user_id", Long.parseLong(idString));
                    arguments.putString("source", "首页+号/扫一扫");
                    openFragment(NewestUserCenterMainFragment.class, arguments);
                }
            } catch (Exception e1) {
                restartPreviewDelayed(500);
                if (DebugLog.isDebug) DebugLog.debug(TAG, "解密失败 : " + codeUrl);
                showNoQrCodeFound();
                e1.printStackTrace();
            }
        } else if (codeUrl.contains("\"type\":\"dlna\"")) {
            // Acts only on a payload DlnaDevice.parse accepts. After the DLNA page opens, the raw
            // JSON is broadcast with the compat flag and a DlnaQrCodeScanned event is posted.
            if (DlnaDevice.parse(codeUrl, true) != null) {
                DlnaConnectManager.getInstance();
                NavigationUtils.openDlnaPage(fragment);
                Intent intent = new Intent("com.zaltatro.android.action.qrdlna_result");
                intent.putExtra("key_kgpc_qrcode_json", codeUrl);
                intent.putExtra("key_kgpc_qrcode_compat", true);
                BroadcastHelper.sendBroadcast(intent, true);
                EventBus.getDefault().post(new ScanEvent.DlnaQrCodeScanned());
                return;
            } else {
                restartPreviewDelayed(500);
            }
        } else if (codeUrl.startsWith("joinktv://")) {
            String[] split = codeUrl.split("&");
            if (split.length > 2) {
                String serverip = split[1];
                if (serverip.startsWith("serverip=") && serverip.length() > 9) {
                    serverip = serverip.substring(9);
                } else {
                    serverip = "";
                }
                String connid = split[2];
                if (connid.startsWith("connid=") && connid.length() > 7) {
                    connid = connid.substring(7);
                } else {
                    connid = "";
                }
                Bundle bundle = new Bundle();
                bundle.putString("serverIp", serverip);
                bundle.putString("connectId", connid);
                try {
                    // The target fragment is looked up by name at runtime; if the class is absent,
                    // the error is only printed and no page opens.
                    Class<?> aClass = Class.forName("com.zaltatro.ktv.android.record.activity.SyncSingFragment");
                    openFragment((Class<? extends Fragment>) aClass, bundle);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                showNoQrCodeFound();
            }
        } else if (!NavigationUtils.handleOpenUserLink(fragment, codeUrl, "扫一扫", true)) {
            // 其它
            openResultPage(NavigationUtils.buildWebUrl(codeUrl), true);
            // Text the user-link handler does not take opens as a web page in a replacing
            // fragment, traced with ivar1 "2".
            EasyTraceTask traceTask = new EasyTraceTask(getContext(), EasyTraceEvent.QR_SCAN_RESULT);
            traceTask.setIvar1(String.valueOf(2));
            BackgroundServiceUtil.trace(traceTask);
        } else {
            hideLoading();
            return;
        }

        hideLoading();
    }

    /**
     * Opens no result page of its own: after 800 ms it closes the scanner with the backward flag
     * and then jumps to the red-packet flow. The Handler binds to the calling thread's Looper, so
     * this must run on a thread that has one, such as the main thread.
     */
    private void handleRedPacketCode(String codeUrl) {
        if (DebugLog.isDebug) DebugLog.log("KGRedDecodeDelegate", "handleDecode codeurl:" + codeUrl);
        if (scanStateListener != null) scanStateListener.onStart();
        hideLoading();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishFragmentWithFlag(true);
                RedRecognizeUtils.jumpToRed(fragment);
            }
        }, 800);
    }

    /**
     * Hides loading, shows the not-found toast and resumes scanning after 700 ms.
     */
    public void showNoQrCodeFound() {
        hideLoading();
        ToastUtils.show(getContext(), "未发现二维码");
        restartPreviewDelayed(700);
    }

    /**
     * Posts the restart-preview message id to the ScanHandler after the given milliseconds;
     * without a handler this does nothing.
     */
    public void restartPreviewDelayed(long delayed) {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessageDelayed(R.id.kg_qrcode_scan_restart_preview, delayed);
        }
    }

    /**
     * Only RESULT_OK with non-null data is handled. Each picked image is decoded in turn and
     * routed through handleDecodeResult, so several images can each open a page. Images with no
     * readable code show the not-found toast, and the loop continues.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) return;
        if (resultCode == Activity.RESULT_OK) {
            // Loading is shown once here and hidden by whichever branch handles a result.
            showLoading();
            List<ChatImageItem> imagePathList = (List<ChatImageItem>) data.getSerializableExtra("key_send_multi_images");
            if (!CollectionUtils.isEmpty(imagePathList)) {
                for (ChatImageItem item : imagePathList) {
                    Result decoderResult = BitmapUtil.decodeQrCode(item.getPath());
                    if (decoderResult == null || decoderResult.getText() == null || TextUtils.isEmpty(decoderResult.getText())) {
                        showNoQrCodeFound();
                        continue;
                    }
                    handleDecodeResult(decoderResult.getText());
                }
            }
        }
    }

    /**
     * finish=true replaces the scanner with the web page; false pushes the page on top, so the
     * scanner stays underneath.
     */
    public void openResultPage(String url, boolean finish) {
        Bundle arg = new Bundle();
        arg.putString("web_title", "扫码结果");
        arg.putString("web_url", url);
        arg.putBoolean("felxo_fragment_has_playing_bar", false);
        arg.putBoolean("felxo_fragment_has_title_menu", false);
        arg.putBoolean("felxo_fragment_has_bottom_tab_bar", true);
        arg.putInt("kg_felxo_web_fragment_title_color", R.color.remix_background);
        if (finish) openFragment(KGFelxoWebFragment.class, arg);
        else fragment.startFragment(KGFelxoWebFragment.class, arg);
    }

    public void finishFragment() {
        fragment.finish();
    }

    public void finishFragmentWithFlag(boolean backward) {
        fragment.finish(backward);
    }

    public void openFragment(Class<? extends Fragment> clazz, Bundle extras) {
        fragment.replaceFragment(clazz, extras);
    }

    public Context getContext() {
        return fragment.getContext();
    }

    public void showToast(int resId) {
        fragment.showToast(resId);
    }

    public void showLoading() {
        fragment.showProgressDialog();
    }

    public void hideLoading() {
        fragment.dismissProgressDialog();
    }

    /**
     * Must be the last call on this delegate: it unregisters the receiver the constructor
     * registered and tells the listener, if one is set, that scanning stopped.
     */
    public void release() {
        BroadcastHelper.unregisterReceiver(wifiConnectReceiver);
        if (scanStateListener != null) {
            scanStateListener.onStop();
        }
    }
}
