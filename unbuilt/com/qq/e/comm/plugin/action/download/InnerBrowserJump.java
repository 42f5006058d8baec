/*
 * Opens the ad's landing page in a browser. When the "useCustomWebView" config is true and the
 * runtime's custom web view accepts the click URL, that view is used. Otherwise an Intent for the
 * SDK activity with the "innerBrowser" delegate is filled from the click context, ad data and
 * position info, and started. The return value depends only on whether the click is C2S, not on
 * which browser opened the page. isAvailable lets every non-app ad through, but an app ad only
 * when its landing page can be opened.
 */
package com.qq.e.comm.plugin.action.download;

import android.content.Context;
import android.content.Intent;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.GdtRuntime;
import com.qq.e.comm.plugin.click.ClickContext;
import com.qq.e.comm.plugin.action.ClickHandler;
import com.qq.e.comm.plugin.click.jump.JumpHelper;
import com.qq.e.comm.plugin.config.AdProductType;
import com.qq.e.comm.plugin.util.AdActionUtil;
import com.qq.e.comm.plugin.util.ConfigReader;
import com.qq.e.comm.plugin.util.MvPageLoader;
import com.qq.e.comm.plugin.util.commonWidgetColor;
import com.qq.e.comm.plugin.util.marginUnit;
import com.qq.e.comm.util.GDTLogger;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * 使用内置浏览器打开落地页。<br/>
 */
@SdkMark(code = 55)
public class InnerBrowserJump extends ClickHandler {

  static {
    SdkLoadIndicator_55.trigger();
  }

  public InnerBrowserJump(ClickContext clickContext) {
    super(clickContext);
  }

  @Override
  public void prepare(ClickParams params) {
    super.prepare(params);
  }

  @Override
  public JumpType performJump(ClickParams params) {

    String effectiveReportUrl = clickContext.getAdModel().getEffectiveReportUrl();
    // 如果配置为true则优先使用自定义的中间页
    boolean useCustomWebView = ConfigReader.getBoolean("useCustomWebView");
    Context context = clickContext.getEnvironment().getContext();
    // The custom view is tried only when the flag is set, and a false result from it falls through
    // to the inner browser, so a page is still opened.
    if (useCustomWebView && GdtRuntime.getInstance().openCustomWebView(context, clickContext.getClickUrl(),
        effectiveReportUrl)) {
      GDTLogger.d("jump to custom webView");
    } else {
      String url = clickContext.getClickUrl();
      // Adds "_autodownload"="1" to the URL when MvPageLoader decides the landing page should
      // start the download by itself.
      if (MvPageLoader.shouldAutoDownload(adData, clickContext.getEnvironment().getExtras())) {
        url = commonWidgetColor.appendParam(url, "_autodownload", "1");
      }

      Intent intent = new Intent();
      intent.setClassName(context, marginUnit.getActivityClassName());
      intent.putExtra("gdt_activity_delegate_name", "innerBrowser");
      intent.putExtra("url", url);
      intent.putExtra("appid", GDTADManager.getInstance().getAppStatus().getAPPID());
      intent.putExtra("clickStartTime", System.currentTimeMillis());
      intent.putExtra("adInfo", adData.toString());
      intent.putExtra("posId", clickContext.getPosInfo().posId);
      AdProductType adProductType = clickContext.getPosInfo().adType;
      // A missing ad type is sent as IDLE_AD, so getValue is never called on null.
      if (adProductType == null) {
        adProductType = AdProductType.IDLE_AD;
      }
      intent.putExtra("adType", adProductType.getValue());
      intent.putExtra("reportUrl", effectiveReportUrl);
      // NEW_TASK lets startActivity work when the context is not an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }

    return JumpHelper.isC2s(clickContext) ? JumpType.JUMP_C2S : JumpType.JUMP_OUT;
  }

  @Override
  protected boolean isAvailable() {
    // True for any non-app ad; an app ad also needs canOpenLandingPage.
    return !AdActionUtil.isAppAd(adData) || AdActionUtil.canOpenLandingPage(adData);
  }
}
