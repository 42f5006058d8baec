/*
 * Opens the ad's detail page and tells the caller which follow-up the click needs. The callback is
 * read again from the click context in isAvailable, so the C2S check uses the callback set at
 * check time rather than the one held since construction.
 */
package com.qq.e.comm.plugin.action.download;

import com.qq.e.comm.plugin.click.ClickContext;
import com.qq.e.comm.plugin.action.ClickHandler;
import com.qq.e.comm.plugin.d.jump.DetailPageJumper;
import com.qq.e.comm.plugin.click.jump.JumpHelper;
import com.qq.e.comm.plugin.util.AdActionUtil;
import com.qq.e.comm.plugin.util.AdResponseParser;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * 打开详情页的C2S跳转
 */
@SdkMark(code = 55)
public class C2sJump extends ClickHandler {

  private ClickContext.ClickCallback owner;

  static {
    SdkLoadIndicator_55.trigger();
  }

  public C2sJump(ClickContext clickContext) {
    super(clickContext);
    owner = clickContext.getCallback();
  }

  @Override
  public void prepare(ClickParams params) {
    super.prepare(params);
  }

  @Override
  public JumpType performJump(ClickParams params) {
    DetailPageJumper.startDetailPage(clickContext.getEnvironment().getContext(), clickContext);
    // The detail page is started in every case; JUMP_CLICK_CGI is returned only when the action
    // info requires the click CGI and the ad response does not mark it skipped, otherwise
    // JUMP_C2S.
    return AdActionUtil.isClickCgiRequired(clickContext.getActionInfo()) && !AdResponseParser.isClickCgiSkipped(adData) ? JumpType.JUMP_CLICK_CGI
        : JumpType.JUMP_C2S;
  }

  @Override
  protected boolean isAvailable() {
    owner = clickContext.getCallback();

    return JumpHelper.isC2sAvailable(owner, adData);
  }
}
