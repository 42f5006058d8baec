package com.zaltatro.android.app.dialog.confirmdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.Md5Utils;

import java.io.File;

/**
 * Offers to install an update whose package was downloaded earlier. The offer is only made for a
 * package that is still whole (its hash matches) and newer than the app that runs.
 */
public class InstallConfirmDialog {

    private final Activity activity;
    private final String apkPath;
    private final String version;
    private final String apkHash;
    private final int versionNumber;

    public InstallConfirmDialog(Activity activity, String apkPath, String version, String apkHash, int versionNumber) {
        this.activity = activity;
        this.apkPath = apkPath;
        this.version = version;
        this.apkHash = apkHash;
        this.versionNumber = versionNumber;
    }

    public void show() {
        if (activity == null || activity.isFinishing() || !isInstallable()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.install_title)
                .setMessage(activity.getString(R.string.install_message, version == null ? "" : version))
                .setPositiveButton(R.string.install_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        install();
                    }
                })
                .setNegativeButton(R.string.install_cancel, null)
                .show();
    }

    boolean isInstallable() {
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
            return false;
        }
        if (!TextUtils.isEmpty(apkHash) && !apkHash.equalsIgnoreCase(Md5Utils.getFileMd5(apkPath))) {
            return false;
        }
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return versionNumber > info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no installer on this device
        }
    }
}
