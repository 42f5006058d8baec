/*
 * Debug-only console bridge. When the runtime is in debug mode and an app context exists,
 * openConsole broadcasts the current cloud setting and registers a receiver for
 * "com.qq.e.console". Each received intent's extras go to handleAction, which switches on the
 * integer "action". Depending on the action, it sets or clears the host and forced-ad overrides in
 * ConsoleState, reports versions and settings, opens the in-app browser, clears caches, toggles
 * WebView debugging or manages the mini-program test config. handleAction and showMessage both
 * check debug mode again, so commands arriving after debug mode is turned off are ignored.
 */
package com.qq.e.comm.plugin.f;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.plugin.GdtRuntime;
import com.qq.e.comm.plugin.o.ControlServerManager;
import com.qq.e.comm.plugin.t.CacheUtil;
import com.qq.e.comm.plugin.t.CardLogger;
import com.qq.e.comm.plugin.t.MessageUtil;
import com.qq.e.comm.plugin.t.MiniProgramDebug;
import com.qq.e.comm.plugin.t.ThreadUtil;
import com.qq.e.tg.ADActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class ConsoleController {

  static {
    SdkLoadIndicator_55.trigger();
  }

  public static void openConsole() {
    if (GdtRuntime.getInstance().isDebugMode() && GDTADManager.getInstance().getAppContext() != null) {
      // Sends the current cloud setting as a string before listening, so the console can show the
      // active configuration; this step is skipped when there is none.
      Object setting = GDTADManager.getInstance().getSM().getCloudSetting();
      if (setting != null) {
        Intent intent = new Intent("sdk_server_setting");
        intent.putExtra("sdkSetting", setting.toString());
        BroadcastUtil.sendBroadcast(intent);
      }
      BroadcastUtil.registerReceiver(new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          handleAction(intent.getExtras());
        }
      }, new IntentFilter("com.qq.e.console"));
      showMessage("控制后台启动！");
    }
  }

  // Executes a command sent by the debug console; "action" selects the command.
  private static void handleAction(Bundle ext) {
    // Bundle.getInt returns 0 for a missing key, so an intent without "action" is rejected along
    // with an explicit 0.
    if (!GdtRuntime.getInstance().isDebugMode() ||
        ext == null
        || ext.getInt("action") == 0) {
      CardLogger.debug("tag_console", "invalid action");
      return;
    }
    switch (ext.getInt("action")) {
    case 1:
      HostConfig hostConfig = new HostConfig();
      hostConfig.setHost(ext.getString("host"));
      hostConfig.setUnionHost(ext.getString("union_host"));
      ConsoleState.hostConfig = hostConfig;
      break;
    case 2:
      ConsoleState.hostConfig = null;
      showMessage("关闭自定义广告请求！");

      break;
    // Always builds a fresh config, so any flag not sent in this broadcast resets to false or 0.
    case 3:
      ForcedAdConfig forcedConfig = new ForcedAdConfig();
      boolean sspSelf = ext.getBoolean("ssp_self");
      forcedConfig.setSspSelf(sspSelf);
      if (sspSelf) {
        List<Long> aidList = new ArrayList<Long>();
        String aids = ext.getString("sspSelf_aid");
        // Only digits and commas pass. For example "12,,34" splits into "12", "" and "34"; the
        // empty segment throws in parseLong and is stored as 0, giving [12, 0, 34]. A value too
        // large for a long is also stored as 0.
        if (!TextUtils.isEmpty(aids) && aids.matches("^[0-9,]+$")) {
          String[] aidsArr = aids.split(",");
          for (int i = 0; i < aidsArr.length; i++) {
            long aid = 0;
            try {
              aid = Long.parseLong(aidsArr[i]);
            } catch (Exception e) {
              e.printStackTrace();
            }
            aidList.add(aid);
          }
          forcedConfig.setSspAidList(aidList);
        } else if (!TextUtils.isEmpty(aids) && !aids.matches("^[0-9,]+$")) {
          showMessage("强拉 aid 输入格式有误，请用 \",\" 分隔!");
        }
      }
      // getLong returns 0 when the key is absent, so a missing aid is not applied; in self mode
      // the id list is used instead.
      if (ext.getLong("aid") != 0 && !sspSelf) {
        forcedConfig.setAid(ext.getLong("aid"));
      }
      if (ext.getLong("union_on_ssp_aid") != 0) {
        forcedConfig.setUnionOnSspAid(ext.getLong("union_on_ssp_aid"));
      }
      forcedConfig.setUin(ext.getString("uin"));
      forcedConfig.setTtc(ext.getString("ttc"));
      forcedConfig.setUnionDebug(ext.getBoolean("union_debug"));
      forcedConfig.setUnionNoMatch(ext.getBoolean("union_noMatch"));
      forcedConfig.setSspDebug(ext.getBoolean("ssp_debug"));
      forcedConfig.setSspNoFilter(ext.getBoolean("ssp_noFilter"));
      forcedConfig.setEffectAd(ext.getBoolean("effect_ad"));
      forcedConfig.setSplashContract(ext.getBoolean("splash_contract"));
      forcedConfig.setSplashEffect(ext.getBoolean("splash_effect"));
      forcedConfig.setAdxEffect(ext.getBoolean("adx_effect"));
      forcedConfig.setAdxContract(ext.getBoolean("adx_contract"));
      forcedConfig.setMdpaAd(ext.getBoolean("mdpa_ad"));
      forcedConfig.setSspProxy(ext.getBoolean("ssp_proxy"));
      ConsoleState.forcedConfig = forcedConfig;
      showMessage("强拉配置已更新!");
      break;
    case 4:
      ConsoleState.forcedConfig = null;
      showMessage("关闭强拉广告！");
      break;
    case 5:
      // Joins the SDK version string and the plugin version number with a dot.
      showMessage(
          String.format(Locale.getDefault(), "SDK版本为:%s.%d", SDKStatus.getSDKVersion(),
              GDTADManager.getInstance().getPM().getPluginVersion())
      );
      break;
    case 6:
      Intent intent = new Intent(GDTADManager.getInstance().getAppContext(), ADActivity.class);
      // The activity is started from the application context rather than an Activity, which
      // requires FLAG_ACTIVITY_NEW_TASK.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("gdt_activity_delegate_name", "innerBrowser");
      intent.putExtra("url", ext.getString("url"));
      intent.putExtra("appid", ext.getString("appId"));
      GDTADManager.getInstance().getAppContext().startActivity(intent);
      break;
    case 7:
      String controlServer = ext.getString("control_server");
      ControlServerManager.getInstance().setControlServer(controlServer);
      break;
    case 10:
      MiniProgramDebug.MiniProgramConfig.enabled = false;
      showMessage("已关闭小程序测试环境");
      break;
    case 11:
      MiniProgramDebug.MiniProgramConfig.update(ext);
      showMessage(
          "已设置: wxappid = " + MiniProgramDebug.MiniProgramConfig.wxAppId + ", userName = "
              + MiniProgramDebug.MiniProgramConfig.userName + ", path = "
              + MiniProgramDebug.MiniProgramConfig.path);
      break;
    case 12:
      showMessage(MiniProgramDebug.getTestEnvInfo());
      break;
    case 17:
      boolean enable = ext.getBoolean("switch");
      // The platform WebView debugging switch exists only from KitKat.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
        WebView.setWebContentsDebuggingEnabled(enable);
      }
      // Catching Throwable also covers linkage errors when this WebView library is not present at
      // runtime.
      try {
        com.tencent.smtt.sdk.WebView.setWebContentsDebuggingEnabled(enable);
      } catch (Throwable t) {
        t.printStackTrace();
      }
      if (enable) {
        showMessage("打开webview debug模式");
      } else {
        showMessage("关闭webview debug模式");
      }
      break;
    case 18:
      CacheUtil.clearAppData(GDTADManager.getInstance().getAppContext());
      showMessage("APP 缓存数据 已清空！");
      break;
    case 20:
      // The toast only appears when a directory exists; otherwise nothing is deleted and nothing
      // is shown.
      if (CacheUtil.getVideoDir() != null) {
        CacheUtil.deleteFiles(CacheUtil.getVideoDir());
        showMessage("Video 文件 已清空！");
      }
      break;
    case 21:
      if (CacheUtil.getApkDir() != null) {
        CacheUtil.deleteFiles(CacheUtil.getApkDir());
        showMessage("APK 文件 已清空！");
      }
      break;
    case 22:
      String key = ext.getString("key");
      String placement = ext.getString("placement");
      // Placement takes precedence and is looked up together with the key. With no placement the
      // plain key lookup is used, and if both are empty nothing is shown.
      if (!TextUtils.isEmpty(placement)) {
        showMessage(String.format(Locale.getDefault(), "Key: %s Placment: %s 对应的值为: %s",
            key,
            placement,
            GDTADManager.getInstance().getSM().getForPlacement(key, placement)));
      } else if (!TextUtils.isEmpty(key)) {
        showMessage(String.format(Locale.getDefault(), "Key: %s  对应的值为: %s",
            key,
            GDTADManager.getInstance().getSM().get(key)));
      }
      break;
    default:
      break;
    }

  }

  /**
   * Shows nothing outside debug mode. The toast is posted to the UI thread, so this can be called
   * from the broadcast or any other thread.
   */
  private static void showMessage(final String message) {
    if (GdtRuntime.getInstance().isDebugMode()) {
      ThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          MessageUtil.showToast(message);
        }
      });
      // Runs on the calling thread right away and does not wait for the posted toast.
      MessageUtil.refresh();
    }
  }


}
