/*
 * Opens another installed app with an ACTION_VIEW intent whose URI is a fixed scheme prefix
 * followed by a query such as type=21, limited to that app's package. Subclasses pass the package
 * and prefix to the package-private constructor. Each jump method first checks installation and
 * does nothing if the app is absent. Launch failures are only logged.
 */
package com.zaltatro.ktv.android.common.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zaltatro.common.utils.AppInstallChecker;
import com.zaltatro.common.utils.DebugLog;

public class JumpAppHelper {
	
	JumpAppHelper(String name, String scheme) {
		packageName = name;
		this.scheme = scheme;
	}
	
	public void jump(Context context) {
		if(isNotInstalled(context)) {
			return;
		}
		launchScheme(context,"type=21");
	}

	private void launchScheme(Context context, String data) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets startActivity work when the context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Data is appended to the prefix with no separator. E.g. jumpToType28WithJumpType(ctx,
			// 3) appends "type=28&jumpType=3".
			intent.setData(Uri.parse(getScheme()+data));
			// setPackage keeps other handlers of the same scheme from receiving the intent.
			intent.setPackage(packageName);
			context.startActivity(intent);
		} catch (Exception e) {
			DebugLog.printException(e);
		}
	}

	public int getVersionCode(Context context) {
		return getVersionCode(context, packageName);
	}

	/**
	 * Returns -1 when the package is not found or the lookup throws.
	 */
	public int getVersionCode(Context context, String packagename) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(packagename,
					PackageManager.GET_CONFIGURATIONS);
			if (info != null) {
				return info.versionCode;
			}
		} catch (Exception e) {
			DebugLog.printException(e);
		}
		return -1;
	}

	public boolean isInstalled(Context context) {
		return AppInstallChecker.isAppInstalled(context, packageName);
	}

	private String getScheme() {
		return scheme;
	}
	
	private boolean isNotInstalled(Context context) {
		return !isInstalled(context);
	}

    protected String scheme;
    private String packageName;
    private String tag = "BaseJumpAppHelper";

	public void jumpToType26(Context context) {
		if(isNotInstalled(context)) {
			return;
		}
		launchScheme(context,"type=26");
	}

	public void jumpToType27(Context context) {
		if(isNotInstalled(context)) {
			return;
		}
		launchScheme(context,"type=27");
	}

	public void jumpToType28(Context context) {
		jumpToType28WithJumpType(context, 0);
	}
	
    /**
     * @param jumpType 区别不同入口来源，0默认
     */
    public void jumpToType28WithJumpType(Context context, int jumpType) {
        if(isNotInstalled(context)) {
            return;
        }
        launchScheme(context,"type=28&jumpType=" + jumpType);
    }
}
