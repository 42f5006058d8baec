/*
 * Launches an installed app for the ad. isAvailable must run first because it stores the
 * customized invoke URL that performJump tries first. If that attempt fails, a second attempt
 * passes a null invoke URL, so only the "cl" link and the package's launch intent are used. Invoke
 * events are reported only when a customized invoke URL exists. A launch from either attempt
 * returns JUMP_CLICK_CGI; otherwise the click moves on with JUMP_NEXT.
 */
package com.qq.e.comm.plugin.action.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qq.e.comm.plugin.click.ClickContext;
import com.qq.e.comm.plugin.action.ClickHandler;
import com.qq.e.comm.plugin.click.jump.JumpHelper;
import com.qq.e.comm.plugin.report.ReportHelper;
import com.qq.e.comm.plugin.report.intent.ActionIntents;
import com.qq.e.comm.plugin.util.AdActionUtil;
import com.qq.e.comm.plugin.util.commonWidgetColor;
import com.qq.e.comm.util.GDTLogger;
import com.qq.e.comm.util.StringUtil;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * 跳转已安装的App
 */
@SdkMark(code = 55)
public class InstalledAppJump extends ClickHandler {

  /**
   * Written by isAvailable and read by performJump, so it holds the value from the last
   * availability check.
   */
  private String invokeUrl;

  static {
    SdkLoadIndicator_55.trigger();
  }

  public InstalledAppJump(ClickContext clickContext) {
    super(clickContext);
  }

  @Override
  public void prepare(ClickParams params) {
    super.prepare(params);
  }

  @Override
  public JumpType performJump(ClickParams params) {
    String localUrl = adData.optString("cl");
    String packageName = AdActionUtil.getAppInfo(adData).getPackageName();

    Context context = clickContext.getEnvironment().getContext();

    // Without a context nothing can be started, so the click is passed on.
    if (context == null) {
      return JumpType.JUMP_NEXT;
    }

    // 以动态化优先
    boolean success = startInstalledApp(context, packageName, localUrl, invokeUrl);
    // Only the first attempt, made with the customized URL, is reported; the fallback attempt
    // sends no invoke events.
    if (!TextUtils.isEmpty(invokeUrl)) {
      ReportHelper.reportInvokeStart(clickContext.getClickInfo(), clickContext.getAdModel(), adData);
      if (success) {
        ReportHelper.reportInvokeSuccess(clickContext.getClickInfo(), clickContext.getAdModel(), adData);
        ReportHelper.reportInvokeOpened(clickContext.getClickInfo(), clickContext.getAdModel(), adData);
      } else {
        ReportHelper.reportInvokeFail(clickContext.getClickInfo(), clickContext.getAdModel(), adData);
      }
    }
    // 以深度链接为第二选择
    if (!success) {
      // Passing null skips the canInvoke check and builds the link from localUrl alone.
      success = startInstalledApp(context, packageName, localUrl, null);
    }
    return success ? JumpType.JUMP_CLICK_CGI : JumpType.JUMP_NEXT;
  }

  private boolean startInstalledApp(Context context, String packageName, String localUrl, String invokeUrl) {

    boolean success = false;

    // A non-empty invoke URL that cannot be invoked for this package ends the attempt with false
    // before any intent is built; an empty one skips the check.
    if (!StringUtil.isEmpty(invokeUrl) && !ActionIntents.canInvoke(context, packageName, null, invokeUrl)) {
      return success;
    }

    String schema = ActionIntents.buildInvokeUrl(invokeUrl, localUrl, clickContext.getClickInfo());
    // An empty schema becomes a null Uri instead of being parsed.
    Uri localUri = TextUtils.isEmpty(schema) ? null : Uri.parse(schema);
    try {
      Intent intent = ActionIntents.getLaunchIntent(context, packageName, null, localUri);

      // No launch intent means the attempt fails with false.
      if (intent != null) {
        context.startActivity(intent);
        success = true;
      }

    } catch (Throwable e) {
      // Any throwable while launching is printed and reported, and the result stays false.
      e.printStackTrace();
      GDTLogger.report("ExceptionIn DownClickRunnable.startInstalledAPP", e);
    }
    return success;
  }

  @Override
  protected boolean isAvailable() {
    invokeUrl = adData.optString("customized_invoke_url");
    // Available when the invoke URL is valid or JumpHelper finds the installed app can be opened.
    return commonWidgetColor.isValidUrl(invokeUrl) || JumpHelper.canOpenInstalledApp(adData);
  }
}
