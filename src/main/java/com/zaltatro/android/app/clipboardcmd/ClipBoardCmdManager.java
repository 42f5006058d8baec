/*
 * Reads the clipboard, recognizes a command in it, and acts on it for the current MediaActivity.
 * tryShowClipBoardCmdDialog12 runs extractCmd on the main thread. Kupass links are resolved
 * through ConfigFetcher and handed to KuPassJumpManager. Other commands go through
 * ClipBoardCmdCheckProtocol and then to either a banner dialog or a direct jump. setActivity must
 * be called first, because every step checks the activity. The isChecking flag blocks overlapping
 * checks and is cleared in the result and error paths. The clipboard is cleared once a command is
 * acted on.
 */
package com.zaltatro.android.app.clipboardcmd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.jump.ConfigFetcher;
import com.zaltatro.android.app.jump.ConfigResponse;
import com.zaltatro.android.app.jump.KuPassJumpManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 剪贴板指令管理器
 *
 */
public class ClipBoardCmdManager {
    private volatile static ClipBoardCmdManager instance;
    /**
     * When false, the next check is skipped once and the flag resets to true.
     */
    private boolean needCheck = true;
    /**
     * True while a request for a clipboard command is in flight; new checks are refused until a
     * result or error handler clears it.
     */
    private boolean isChecking = false;
    private MediaActivity activity;
    private Subscription subscription;
    ClipBoardCmdDialog dialog;
    /**
     * Set by extractCmd and read right after it to choose between the kupass path and the protocol
     * path.
     */
    private boolean isKuPassUrl;

    private ClipBoardCmdManager() {
    }

    /**
     * Lazily created singleton; the volatile field plus the second null check inside the lock keep
     * two threads from creating separate instances.
     */
    public static ClipBoardCmdManager getInstance() {
        if (instance == null) {
            synchronized (ClipBoardCmdManager.class) {
                if (instance == null) {
                    instance = new ClipBoardCmdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Also binds the same activity to KuPassJumpManager, which handleKuPassResult jumps through.
     */
    public void setActivity(MediaActivity activity) {
        this.activity = activity;
        KuPassJumpManager.getInstance().bindActivity(activity);
    }

    /**
     * @param needCheck true:进入页面需要检测、false：取消检查
     */
    public void setNeedCheck(boolean needCheck) {
        this.needCheck = needCheck;
        if (DebugLog.enabled) {
            DebugLog.trace("ClipBoardCmdManagertryShowClipBoardCmdDialog set needCheck " + needCheck);
        }
    }

    /**
     * 清空剪贴板内容
     */
    public void clearClipboard() {
        // Replaces the primary clip so a command already handled is not found again; failures are
        // only logged.
        try {
            ClipboardManager cm = (ClipboardManager) KGCommonApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData clip = ClipData.newPlainText(null, "");
                cm.setPrimaryClip(clip);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }

    }

    /**
     * 获得剪切板的内容
     */
    public CharSequence getClipboardText() {
        // Returns the first clip item coerced to text, or null when the service, clip or item is
        // missing or reading throws.
        try {
            ClipboardManager cm = (ClipboardManager) KGCommonApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData clip = cm.getPrimaryClip();
                DebugLog.log("clipData:" + (clip != null ? clip.toString() : "null"));
                if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0) != null) {
                    // 返回第一条内容的文本
                    return clip.getItemAt(0).coerceToText(KGCommonApplication.getContext());
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return null;
    }

    /**
     * Tests the clipboard text against the patterns in order, returns on the first match, and sets
     * isKuPassUrl for the path that match must take. A kupass match such as "see x/kupass/Ab12"
     * returns the whole text, not just the matched part. The last pattern's group is accepted only
     * when the part after its final slash is 1 to 16 characters and that slash is not the first
     * character. For example, "x/abc123" leaves "abc123", which is 6 characters, so "x/abc123" is
     * returned. Null means no command.
     */
    private String extractCmd() {
        CharSequence txt = getClipboardText();
        if (txt != null && !TextUtils.isEmpty(txt)) {
            //最后一段英文字母和数字
            Pattern pattern1 = Pattern.compile("(/.*kupass/[a-zA-Z0-9]+)");
            Matcher matcher1 = pattern1.matcher(txt);
            if (matcher1.find()) {
                isKuPassUrl = true;
                return txt.toString();
            }

            Pattern pattern2 = Pattern.compile("");
            Matcher matcher2 = pattern2.matcher(txt);
            if (matcher2.find()) {
                isKuPassUrl = true;
                return txt.toString();
            }


            Pattern pattern3 = Pattern.compile("");
            Matcher matcher3 = pattern3.matcher(txt);
            if (matcher3.find()) {
                isKuPassUrl = false;
                return matcher3.group(1);
            }


            Pattern pattern = Pattern.compile("");
            Matcher matcher = pattern.matcher(txt);
            if (matcher.find()) {
                String cmd = matcher.group(1);
                if (!TextUtils.isEmpty(cmd) && cmd.lastIndexOf("/") > 0) {
                    String realCmd = cmd.substring(cmd.lastIndexOf("/") + 1);
                    if (!TextUtils.isEmpty(realCmd) && realCmd.length() <= 16) {
                        isKuPassUrl = false;
                        return cmd;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 尝试展示指令弹窗
     */
    public void tryShowClipBoardCmdDialog12() {
        if (DebugLog.enabled) {
            DebugLog.info("ClipBoardCmdManager", "tryShowClipBoardCmdDialog");
        }
        // setNeedCheck(false) suppresses exactly one check: this call consumes it and re-arms
        // checking.
        if (!needCheck) {
            needCheck = true;
            if (DebugLog.enabled) {
                DebugLog.warn("ClipBoardCmdManager", "tryShowClipBoardCmdDialog noNeedCheck");
            }
            return;
        }
        // Skips the check when there is no usable activity or an earlier check is still waiting
        // for its result.
        if (activity == null || activity.isFinishing() || isChecking) {
            if (DebugLog.enabled) {
                DebugLog.warn("ClipBoardCmdManager", "tryShowClipBoardCmdDialog return isChecking=" + isChecking + " activity=" + activity);
            }
            return;
        }
        // Reading is posted to the main-thread worker, so it runs after the current call returns.
        AndroidSchedulers.mainThread().createWorker().schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                final String cmd = extractCmd();
                if (TextUtils.isEmpty(cmd)) {
                    if (DebugLog.enabled) {
                        DebugLog.warn("ClipBoardCmdManager", "tryShowClipBoardCmdDialog return no cmd");
                    }
                    return;
                }
                if (DebugLog.enabled) {
                    DebugLog.info("ClipBoardCmdManager", "ClipBoard_TXT = " + getClipboardText());
                    DebugLog.info("ClipBoardCmdManager", "ClipBoard_CMD = " + cmd);
                }

                // The busy flag is set only once a command exists, so an empty clipboard leaves
                // later checks free.
                isChecking = true;
                try {
                    // kupass 链接单独拉取配置后跳转
                    if (isKuPassUrl) {
                        // The kupass config is fetched on an io thread and handled on the main
                        // thread, and the protocol path below is not taken.
                        subscription = Observable.just(0).subscribeOn(Schedulers.io()).map(new Func1<Integer, ConfigResponse>() {
                            @Override
                            public ConfigResponse call(Integer integer) {
                                return new ConfigFetcher().fetchConfig(cmd);
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ConfigResponse>() {
                            @Override
                            public void call(ConfigResponse result) {
                                isChecking = false;
                                handleKuPassResult(cmd, result);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                isChecking = false;
                            }
                        });
                        return;
                    }


                    // For other commands, the server check runs on io and handleResult runs on the
                    // main thread; errors only clear the busy flag.
                    subscription = new ClipBoardCmdCheckProtocol().requestCmd(cmd).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ClipBoardCmdCheckProtocol.ClipBoardCmdResult>() {
                        @Override
                        public void call(ClipBoardCmdCheckProtocol.ClipBoardCmdResult result) {
                            isChecking = false;
                            handleResult(result);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            isChecking = false;
                        }
                    });
                } catch (Exception e) {
                    isChecking = false;
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Jumps only when the activity is still alive and the config reply succeeded. The clipboard is
     * cleared first so the link is not handled twice.
     */
    private void handleKuPassResult(final String cmd, ConfigResponse result) {
        if (activity == null || activity.isFinishing()) {
            isChecking = false;
            return;
        }
        if (result == null || !result.isSuccess()) {
            isChecking = false;
            if (DebugLog.enabled) {
                DebugLog.error("ClipBoardCmdManager", "handleKuPassResult result is null or result is fail");
            }
            return;
        }

        isChecking = false;
        clearClipboard();
        KuPassJumpManager.getInstance().jump(cmd, result.data);
    }

    /**
     * Requires status 1 and a version-compatible payload. The clipboard text and a fresh
     * extractCmd result are stored on the result for the statistics reports. Then is_dial and the
     * banner decide between the banner dialog and a direct jump.
     */
    private void handleResult(ClipBoardCmdCheckProtocol.ClipBoardCmdResult result) {
        if (activity == null || activity.isFinishing()) {
            isChecking = false;
            return;
        }
        if (result == null || 1 != result.getStatus()) {
            isChecking = false;
            return;
        }

        final ClipBoardCmdCheckProtocol.ClipBoardCmdResult.DataBean dataBean = result.getParsedDataBean();
        result.setClipBoardTxt(getClipboardText());
        result.setClipBoardCmd(extractCmd());
        if (dataBean == null || !dataBean.isVerAvaiable()) {
            isChecking = false;
            return;
        }
        if (dataBean.showDialog()) {
            showBannerDialog(result);
        } else {
            showCmdDirectly(result);
        }
    }

    /**
     * Replaces any visible dialog, then downloads the banner. The dialog is built only after the
     * file is on disk, and its banner field is rewritten to the local path so the dialog loads the
     * downloaded file.
     */
    private void showBannerDialog(final ClipBoardCmdCheckProtocol.ClipBoardCmdResult result) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        com.bumptech.glide.Glide.with(activity).load(result.getParsedDataBean().banner).downloadOnly(new SimpleTarget() {
            @Override
            public void onResourceReady(Object o, com.bumptech.glide.request.animation.GlideAnimation animation) {
                onBannerDownloaded((File) o, animation);
            }
            public void onBannerDownloaded(File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                isChecking = false;
                // A missing or zero-length file means no dialog, but the busy flag is still
                // cleared above.
                if (resource != null && resource.exists() && resource.length() > 0) {
                    result.getParsedDataBean().banner = resource.getAbsolutePath();
                    dialog = new ClipBoardCmdDialog(activity, result);
                    dialog.show();
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                isChecking = false;
            }
        });
    }

    /**
     * Jumps without a dialog: clears the clipboard, reports CLIPBOARD_CMD_JUMP, and opens the same
     * mixesurl address the dialog's button uses.
     */
    private void showCmdDirectly(ClipBoardCmdCheckProtocol.ClipBoardCmdResult result) {
        isChecking = false;
        clearClipboard();
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.CLIPBOARD_CMD_JUMP);
        if (!TextUtils.isEmpty(result.getClipBoardCmd())) {
            easyTraceTask.setSvar1(result.getClipBoardCmd().toString());
        }
        if (result.getParsedDataBean() != null) {
            easyTraceTask.setSvar2(String.valueOf(result.getParsedDataBean().cmd));
        }
        StatisticsReporter.report(easyTraceTask);

        Bundle data = new Bundle();
        data.putBoolean("flag_new_instance", true);
        data.putString("entryName", "");
        NavigationUtils.handleMixesUrl(activity, new StringBuilder().append("mixesurl://start.weixin").append("?").append(result.getParsedData()).toString(), false, data);
    }

    /**
     * Unsubscribes from the pending server or kupass config request, so its result callbacks do
     * not run.
     */
    public void cancelCheck() {
        SubscriptionUtils.unsubscribe(subscription);
    }
}
