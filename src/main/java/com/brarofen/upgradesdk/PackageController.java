/*
 * Builds the JSON body of an upgrade request that describes the host app. The no-argument
 * getUpgradeRequestData reads the app's package info and hashes its first signing certificate and
 * its installed APK file through MD5Util. It then passes these to the six-argument overload, which
 * files the app as a system or user app and adds the device model, SDK level and screen
 * resolution. That overload serializes the result through generateRequestJSON and
 * generateLocalAppInfoJSON. Failures are printed and yield null rather than being thrown, while
 * isWandoujiaInstalled separately checks whether one fixed package is present.
 */
package com.brarofen.upgradesdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.brarofen.upgradesdk.model.LocalAppInfo;
import com.brarofen.upgradesdk.model.LocalAppsInfo;
import com.brarofen.upgradesdk.util.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkLoadIndicator_10;
import sdk.SdkMark;

@SdkMark(code = 10)
class PackageController {

  static final String WANDOUJIA_PACKAGE_NAME = "com.brarofen.phoenix2";
  
  private PackageManager packageManager;
  private Context context;

  static {
    // Runs once when the class is first initialized, before any instance is created.
    SdkLoadIndicator_10.trigger();
  }

  PackageController(Context context) {
    this.context = context;
    this.packageManager = context.getPackageManager();
  }

  /**
   * Returns null when the package lookup, hashing or file read fails; an empty signature array or
   * a label that is not a String surfaces as a RuntimeException and also gives null.
   */
  String getUpgradeRequestData() {
    FileInputStream packageFileStream = null;
    String packageName = context.getPackageName();
    try {
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      String versionCode = String.valueOf(packageInfo.versionCode);
      String versionName = packageInfo.versionName;
      Signature[] signatures = packageInfo.signatures;
      String label = (String) applicationInfo.loadLabel(packageManager);

      // Only the first signature is hashed, using its encoded certificate bytes.
      String cerStrMd5 = MD5Util.computeMd5forPkg(signatures[0].toByteArray());
      String sourceDir = packageInfo.applicationInfo.sourceDir;
      File packageFile = new File(sourceDir);
      // The stream is opened on the installed APK path and closed in the finally block whether or
      // not hashing succeeds.
      packageFileStream = new FileInputStream(packageFile);
      String fileMd5 = MD5Util.md5Digest(packageFileStream);

      String data = getUpgradeRequestData(packageName, fileMd5, cerStrMd5, label, versionName, versionCode);
      return data;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } catch (RuntimeException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (packageFileStream != null) {
        try {
          packageFileStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return null;
  }

  /**
   * Looks the package up a second time only to read its flags, so the result lists exactly one
   * app: in sysApps if FLAG_SYSTEM is set, otherwise in userApps. Returns null on a failed lookup
   * or a runtime error.
   */
  String getUpgradeRequestData(String packageName, String fileMd5, String cerStrMd5, String title,
      String versionName, String versionCode) {
    List<LocalAppInfo> userApps = new ArrayList<LocalAppInfo>();
    List<LocalAppInfo> sysApps = new ArrayList<LocalAppInfo>();
    String data = null;
    try {
      LocalAppInfo localAppInfo =
          new LocalAppInfo(packageName, versionCode, title, cerStrMd5, fileMd5, versionName);
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
      if (packageInfo != null) {
        int flags = packageInfo.applicationInfo.flags;
        if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
          sysApps.add(localAppInfo);
        } else {
          userApps.add(localAppInfo);
        }
      }
      DisplayMetrics outMetrics = new DisplayMetrics();
      WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      display.getMetrics(outMetrics);
      // Width and height come from the default display's metrics, so for example a 1080 by 1920
      // display gives "1080x1920".
      String resolution = outMetrics.widthPixels + "x" + outMetrics.heightPixels;

      LocalAppsInfo localAppsInfo = new LocalAppsInfo();
      localAppsInfo.setUserApps(userApps);
      localAppsInfo.setSysApps(sysApps);
      localAppsInfo.setSdkVersion(Build.VERSION.SDK_INT);
      localAppsInfo.setModel(Build.MODEL);
      localAppsInfo.setResolution(resolution);
      data = generateRequestJSON(localAppsInfo);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
    return data;
  }

  /**
   * Null or empty app lists still produce empty JSON arrays, so both keys are written even when no
   * apps are listed; on JSONException, whatever was added so far is returned.
   */
  private static String generateRequestJSON(LocalAppsInfo localAppsInfo) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("model", localAppsInfo.getModel());
      jsonObject.put("resolution", localAppsInfo.getResolution());
      jsonObject.put("sdkVersion", localAppsInfo.getSdkVersion());

      JSONArray userApps = new JSONArray();
      JSONArray sysApps = new JSONArray();
      if (localAppsInfo.getUserApps() != null && !localAppsInfo.getUserApps().isEmpty()) {
        for (LocalAppInfo localAppInfo : localAppsInfo.getUserApps()) {
          userApps.put(generateLocalAppInfoJSON(localAppInfo));
        }
      }
      if (localAppsInfo.getSysApps() != null && !localAppsInfo.getSysApps().isEmpty()) {
        for (LocalAppInfo localAppInfo : localAppsInfo.getSysApps()) {
          sysApps.put(generateLocalAppInfoJSON(localAppInfo));
        }
      }
      jsonObject.put("userApps", userApps);
      jsonObject.put("sysApps", sysApps);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject.toString();
  }

  /**
   * A null field leaves its key out, since JSONObject.put with a null value removes the mapping.
   */
  private static JSONObject generateLocalAppInfoJSON(LocalAppInfo localAppInfo) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("packageName", localAppInfo.getPackageName());
      jsonObject.put("title", localAppInfo.getTitle());
      jsonObject.put("versionName", localAppInfo.getVersionName());
      jsonObject.put("versionCode", localAppInfo.getVersionCode());
      jsonObject.put("cerStrMd5", localAppInfo.getCerStrMd5());
      jsonObject.put("fileMd5", localAppInfo.getFileMd5());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  /**
   * Returns true when the package named by WANDOUJIA_PACKAGE_NAME resolves; a
   * NameNotFoundException, the usual not-installed case, is printed and gives false.
   */
  boolean isWandoujiaInstalled() {
    try {
      ApplicationInfo applicationInfo =
          packageManager.getApplicationInfo(WANDOUJIA_PACKAGE_NAME, PackageManager.GET_META_DATA);
      if (applicationInfo != null) {
        return true;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
    return false;
  }

}
