/*
 * Turns http(s) links that contain the mini-app node marker into mini-app launches or a
 * confirmation dialog. Every entry point first checks isMiniAppNodeUrl, then parseLinkParams pulls
 * type and id from the query. Type "1" opens an app page through MiniAppLauncher.openAppPage, type
 * "2" opens through openLocalApp, and other types are not handled. openMiniAppLink also drops a
 * call that arrives within one second of the last accepted one, using a static timestamp shared by
 * all callers.
 */
package com.zaltatro.android.app.miniapp.utils;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.miniapp.engine.download.MiniAppCache;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.AppUtils;

public class MiniAppLinkHandler {

    private static long lastCallTime;

    /**
     * Returns true when the link was handled, including when the one-second throttle swallowed it,
     * so callers should not also load the url in that case. Any exception from parsing or
     * launching is printed and becomes false.
     */
    public static boolean openMiniAppLink(final AbsBaseFragment fragment, final String url, boolean fromOffLine) {
        if (fragment != null && isMiniAppNodeUrl(url)) {
            try {
                // The throttle runs before parsing, so a second marker url within 1000 ms returns
                // true even if it could not have been parsed.
                if (MiniAppLinkHandler.isRecentCall(1000)) {
                    return true;
                }
                MiniAppLinkParams param = parseLinkParams(url);
                if (param!=null) {
                    if (param.getType().equals("1")) {
                        MiniAppLauncher.openAppPage(fragment, param.getId(), Uri.encode(param.getPath()), fromOffLine);
                        return true;
                    } else if (param.getType().equals("2")) {
                        // A missing or non-numeric preview value becomes 0; e.g. "abc" gives 0 and
                        // "3" gives 3.
                        int preview = 0;
                        if (!TextUtils.isEmpty(param.getPreview())) {
                            try {
                                preview = Integer.parseInt(param.getPreview());
                            } catch (NumberFormatException e) {
                                preview = 0;
                            }
                        }
                        // Mode "2" is passed as true, and any other or absent mode as false.
                        MiniAppLauncher.openLocalApp(fragment,"2".equals(param.getMode()),param.getId(),Uri.encode(param.getPath()),preview,"4");
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Unlike openMiniAppLink, there is no throttle and no exception guard. Type "1" opens only
     * when the cached package for the id passes MiniAppCache.isValid, and then returns whatever
     * openAppPage reports. Type "2" always opens with preview 0 and returns true.
     */
    public static boolean tryOpenOfflineLink(final AbsBaseFragment fragment, final String url) {
        if (fragment != null && isMiniAppNodeUrl(url)) {
            MiniAppLinkParams param = parseLinkParams(url);
            if (param!=null){
                if (param.getType().equals("1")) {
                    if (MiniAppCache.isValid(MiniAppCache.getCachedInfo(param.getId()))) {
                        return MiniAppLauncher.openAppPage(fragment, param.getId(), Uri.encode(param.getPath()), false);
                    }
                } else if (param.getType().equals("2")) {
                    MiniAppLauncher.openLocalApp(fragment,"2".equals(param.getMode()),param.getId(),Uri.encode(param.getPath()),0,"14");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null unless the scheme is http or https and both type and id are non-empty; path,
     * mode and preview may be null in the result.
     */
    public static MiniAppLinkParams parseLinkParams(String url) {
        Uri uri = Uri.parse(url);
        if (uri != null && isHttpScheme(uri.getScheme())) {
            String type = uri.getQueryParameter("type");
            String id = uri.getQueryParameter("id");
            String path = uri.getQueryParameter("path");
            String mode = uri.getQueryParameter("mode");
            String preview = uri.getQueryParameter("preview");
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)) {
                return new MiniAppLinkParams(type,id,path,mode,preview);
            }
        }
        return null;
    }

    public static boolean openMiniAppLink(final AbsBaseFragment fragment, final String url) {
        return openMiniAppLink(fragment, url, false);
    }

    /**
     * Must run on the main thread because it builds and shows a dialog. Only type "2" links get
     * the dialog, and true is returned as soon as it is shown, before the user answers. The launch
     * happens only on the positive button, as message 60002 carrying the id and the encoded path.
     */
    public static boolean confirmLeaveMiniApp(Context context, String url) {
        AppUtils.assertMainThread();
        if (isMiniAppNodeUrl(url)) {
            try {
                MiniAppLinkParams param = parseLinkParams(url);
                if (param != null) {
                    if (param.getType().equals("2")) {
                        MessageDialog confirmDialog = new MessageDialog(context);
                        confirmDialog.setMessage("即将离开当前小程序，跳转到其他小程序");
                        confirmDialog.setTitleVisible(false);
                        confirmDialog.setButtonMode(2);
                        confirmDialog.setPositiveHint("确定");
                        confirmDialog.setNegativeHint("取消");
                        confirmDialog.setCancelable(false);
                        confirmDialog.disableSkin(R.drawable.skin_dialog_bg);
                        confirmDialog.setOnDialogClickListener(new DialogClickListener() {
                            @Override
                            public void onPositiveClick() {
                                MiniAppMessageSender.send(MessageBuilder.create(60002)
                                        .put("id", param.getId())
                                        .put("path", Uri.encode(param.getPath()))
                                        .build());
                            }

                            @Override public void onNegativeClick() {

                            }

                            @Override public void onOptionClick(DialogOption option) {

                            }
                        });
                        confirmDialog.show();
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns true when now is within timeDuration ms of the last accepted call. lastCallTime
     * moves only on a false result, so the window is anchored at the last accepted call, not the
     * last attempt. For example, calls at t, t+600 and t+1200 ms give false, true, false.
     * lastCallTime starts at 0, so the first call is accepted once the device has been up longer
     * than timeDuration.
     */
    private static boolean isRecentCall(int timeDuration) {
        long now = SystemClock.elapsedRealtime();
        long duration = now - lastCallTime;
        if (0 <= duration && duration <= timeDuration) {
            return true;
        } else {
            lastCallTime = now;
            return false;
        }
    }

    private static boolean isHttpScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static boolean isMiniAppNodeUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("miniapp.example/node/v2");
    }

    /**
     * Immutable holder of the raw query values from parseLinkParams; no decoding or validation
     * beyond what that method does.
     */
    public static class MiniAppLinkParams {
        private final String type;
        private final String id;
        private final String path;
        private final String mode;
        private final String preview;

        MiniAppLinkParams(String type, String id, String path, String mode, String preview) {
            this.type = type;
            this.id = id;
            this.path = path;
            this.mode = mode;
            this.preview = preview;
        }

        public String getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public String getPath() {
            return path;
        }

        public String getMode() {
            return mode;
        }

        public String getPreview() {
            return preview;
        }
    }
}
