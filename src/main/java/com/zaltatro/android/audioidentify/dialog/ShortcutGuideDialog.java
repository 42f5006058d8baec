/*
 * Shows a guide telling the user where in system settings to allow desktop shortcuts for this app,
 * with the text picked from the device's ROM version strings. Picking the text also sets
 * shortcutType, which later decides what the open-settings button launches, so buildGuideText must
 * run before any click, as the constructor ensures. All three clickable views go through onClick,
 * which records the view with the data collector and then hands it to onViewClicked.
 */
package com.zaltatro.android.audioidentify.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaltatro.android.common.dialog.CommonDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.permission.IPermissionResultListener;
import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.utils.DisplayUtils;

/***
 * 创建快捷方式指引弹框
 */
public class ShortcutGuideDialog extends CommonDialog implements View.OnClickListener {

    /**
     * -1 selects the app-details settings path. buildGuideText sets 1 or 2 when the ROM keeps its
     * shortcut setting in a dedicated screen.
     */
    private int shortcutType = -1;

    public ShortcutGuideDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nl);

        initViews();
    }

    private void initViews() {
        setCanceledOnTouchOutside(true);

        findViewById(R.id.fg1).getLayoutParams().width = DisplayUtils.getScreenWidth(getContext());
        findViewById(R.id.fis).setOnClickListener(this);
        findViewById(R.id.fit).setOnClickListener(this);
        findViewById(R.id.fg2).setOnClickListener(this);

        TextView guide = (TextView) findViewById(R.id.fip);
        guide.setText(buildGuideText());
    }

    /**
     * Checks run in a fixed order and the first match wins: an exact match on the first version
     * string (V8 to V11), then prefixes of the second (6 to 9 before 5), then the third and fourth
     * strings. Those last two must be non-empty, not "UNKNOWN" and paired with a minimum SDK
     * level. Anything else gets the generic path text.
     */
    private String buildGuideText() {
        String ver = DisplayUtils.getMiuiVersion();
        if (ver.equals("V8") || ver.equals("V9") || ver.equals("V10") || ver.equals("V11")) {
            return "打开手机设置 > 应用管理 > 声海播放器 > 权限管理 > 桌面快捷方式";
        }
        ver = DisplayUtils.getEmuiVersion();
        if (ver.startsWith("EmotionUI_6.") || ver.startsWith("EmotionUI_7.") || ver.startsWith("EmotionUI_8.")
                || ver.startsWith("EmotionUI_9.")) {
            return "打开手机设置 > 应用 > 权限管理 > 声海播放器 > 桌面快捷方式";
        }
        if (ver.startsWith("EmotionUI_5.")) {
            return "打开手机设置 > 权限管理 > 声海播放器 > 单项权限设置 > 桌面快捷方式";
        }

        ver = DisplayUtils.getColorOsVersion();
        // SDK_INT > LOLLIPOP means API 22 or later. This branch points the button at the
        // launcher's shortcut settings screen.
        if (!TextUtils.isEmpty(ver) && !ver.equals("UNKNOWN") && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            shortcutType = 2;
            return "打开手机设置 > 安全 > 应用权限 > 创建桌面快捷方式 > 声海播放器";
        }
        ver = DisplayUtils.getFuntouchVersion();
        if (!TextUtils.isEmpty(ver) && !ver.equals("UNKNOWN") && ver.startsWith("Funtouch")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Within this family only the OS_2 prefix uses the separate manager app. Other
            // versions get the per-app permission text and leave shortcutType at -1.
            if (ver.startsWith("Funtouch OS_2")) {
                shortcutType = 1;
                return "打开i管家 > 软件管理 > 桌面快捷方式管理 > 声海播放器";
            }
            return "打开手机设置 > 更多设置 > 权限设置 > 声海播放器 > 单项权限设置 > 桌面快捷方式";
        }

        return "打开手机设置 > 其他应用管理 > 声海播放器 > 权限 > 桌面快捷方式";

    }

    public void onViewClicked(View v) {
        int id = v.getId();
        // fis and fg2 only close the dialog. fit closes it and then opens a settings screen chosen
        // by shortcutType.
        if (id == R.id.fis || id == R.id.fg2) {
            dismiss();
        } else if (id == R.id.fit) {
            dismiss();
            Intent intent = new Intent();
            switch (shortcutType) {
                case 1:
                    intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
                    getContext().startActivity(intent);
                    break;
                case 2:
                    intent.setClassName("com.oppo.launcher", "com.oppo.launcher.shortcut.ShortcutSettingsActivity");
                    getContext().startActivity(intent);
                    break;
                default:
                    // The permission helper supplies an intent that is turned into this app's
                    // application-details settings page, addressed by a package: URI built from
                    // the package name.
                    PermissionActivity.permissionSetting(getContext(),
                            new IPermissionResultListener() {
                                @Override
                                public void onHandleIntent(Intent intent) {
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", KGCommonApplication.getContext().getPackageName(), null);
                                    intent.setData(uri);
                                    getContext().startActivity(intent);
                                }

                                @Override
                                public void onHandleActivityResult(PermissionActivity activity, int requestCode, int resultCode, Intent data) {

                                }
                            });
                    break;
            }
        }

    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().collect(view);
        } catch (Throwable e) {}
        onViewClicked(view);
    }
}
