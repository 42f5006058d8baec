/*
 * Launches a mini program for mini-program ads and reports how it went. prepare fills the shared
 * StatAction and StatExtras with position, cl, trace id and SDK versions, then sends a first
 * event. performJump reuses those objects, adds the launch info and the elapsed time, and reports
 * again, so prepare must run before performJump. Launch info comes from MiniProgramDebug for
 * open-SDK or video ads; otherwise it is built from the ad's "open_mini_program" object.
 */
package com.qq.e.comm.plugin.action.download;

import com.qq.e.comm.plugin.ssp.OrderSource;
import com.qq.e.comm.plugin.click.ClickContext;
import com.qq.e.comm.plugin.action.ClickHandler;
import com.qq.e.comm.plugin.report.ReportHelper;
import com.qq.e.comm.plugin.stat.FeedContract;
import com.qq.e.comm.plugin.stat.StatAction;
import com.qq.e.comm.plugin.stat.StatExtras;
import com.qq.e.comm.plugin.util.AdResponseParser;
import com.qq.e.comm.plugin.util.MiniProgramDebug;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * 当广告为小程序类型时，直接拉起微信小程序
 */
@SdkMark(code = 55)
public class MiniProgramJump extends ClickHandler {

  private StatAction reportData;
  private StatExtras reportParams;
  /**
   * Set in prepare; it picks the event code for both reports and the launch-info path.
   */
  private boolean isVideoAd;

  static {
    SdkLoadIndicator_55.trigger();
  }

  public MiniProgramJump(ClickContext clickContext) {
    super(clickContext);
  }

  @Override
  public void prepare(ClickParams params) {
    super.prepare(params);
    reportData = new StatAction();
    reportParams = new StatExtras();

    isVideoAd = AdResponseParser.isVideoAd(adData);
    reportParams.put("posId", posId);
    reportData.setPosId(posId);
    String cl = adData.optString("cl");
    reportParams.put("cl", cl);
    reportData.setCl(cl);
    reportData.setTraceId(adData.optString("traceid"));

    reportParams.put("wx_api_ver", MiniProgramDebug.getWxApiVersion());
    reportParams.put("opensdk_ver", MiniProgramDebug.getOpenSdkVersion());

    // The event code depends on isVideoAd; the value argument is 0.
    FeedContract.report(isVideoAd ? 53002
            : 53402,
        0, reportData, reportParams);
  }

  @Override
  public JumpType performJump(ClickParams params) {
    boolean success;
    long start = System.currentTimeMillis();

    // launchInfo stays null when adData is null or neither branch applies, and launch is still
    // called with it.
    JSONObject launchInfo = null;
    if (adData != null) {
      if (AdResponseParser.useOpenSdkLaunch(adData) || isVideoAd) {
        launchInfo = MiniProgramDebug.buildLaunchInfo(adData);
      } else if (AdResponseParser.hasOpenMiniProgram(adData)) {
        // 获取被拉起小程序AppId,用于拉起小程序
        JSONObject miniProgram = adData.optJSONObject("open_mini_program");
        launchInfo = new JSONObject();
        // If a JSONException occurs, the launch info filled so far is still used.
        try {
          launchInfo.putOpt("username", miniProgram.optString("user_name"));
          launchInfo.putOpt("path", miniProgram.optString("path"));
          // wx_appid is added only when the ad model is an OrderSource.
          if (clickContext.getAdModel() instanceof OrderSource) {
            launchInfo.putOpt("wx_appid", ((OrderSource) clickContext.getAdModel()).getWxAppId());
          }
          launchInfo.putOpt("open_mini_program", miniProgram);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

    int result = MiniProgramDebug.launch(launchInfo);

    // Only the low byte decides success: 0x100 gives low byte 0, so success; 0x101 gives 1, so
    // failure.
    if ((result & 0xff) == 0) {
      success = true;
    } else {
      success = false;
    }
    long during = System.currentTimeMillis() - start;
    reportParams.put("launchInfo", launchInfo);
    reportParams.put("du", during);
    FeedContract.report(isVideoAd ? 53122
            : 53522,
        (int) during / 50, reportData, reportParams);

    MiniProgramDebug.reportResult(result, reportData, reportParams, false, isVideoAd);
    ReportHelper.reportMiniProgramLaunch(isVideoAd, success, clickContext.getClickInfo(), clickContext.getAdModel(), adData);
    // JUMP_NEXT is returned only when the launch failed and fallback is enabled; a success, or a
    // failure without fallback, returns JUMP_CLICK_CGI.
    return success || !AdResponseParser.isFallbackEnabled(clickContext.getAdModel()) ? JumpType.JUMP_CLICK_CGI
            : JumpType.JUMP_NEXT;
  }

  @Override
  protected boolean isAvailable() {
    return AdResponseParser.isMiniProgramAd(adData);
  }
}
