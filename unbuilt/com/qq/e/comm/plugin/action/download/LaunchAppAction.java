/*
 * A click handler available only when AdActionUtil marks the ad as an app action. It checks
 * whether the device can open the link URL from the ad's link data and reports the result to
 * FlowZoneUtils with the click URL and extra. Either way it reports JUMP_NEXT.
 */
package com.qq.e.comm.plugin.action.download;

import com.qq.e.comm.plugin.apk.AppChecker;
import com.qq.e.comm.plugin.click.ClickContext;
import com.qq.e.comm.plugin.action.ClickHandler;
import com.qq.e.comm.plugin.qimei.FlowZoneUtils;
import com.qq.e.comm.plugin.util.AdActionUtil;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class LaunchAppAction extends ClickHandler {

  static {
    SdkLoadIndicator_55.trigger();
  }

  @Override
  protected boolean isAvailable() {
    return AdActionUtil.isAppAction(this.context);
  }

  public LaunchAppAction(ClickContext clickContext) {
    super(clickContext);
  }

  @Override
  protected JumpType performJump(ClickParams clickParams) {
    String deepLinkUrl = AdActionUtil.getLinkData(this.context).getUrl();
    if (AppChecker.canOpen(clickContext.getViewHolder().getContext(), deepLinkUrl)) {
      FlowZoneUtils.onAppFound(clickContext.getClickUrl(), clickContext.getExtra(), context);
    } else {
      FlowZoneUtils.onAppMissing(clickContext.getClickUrl(), clickContext.getExtra(), context);
    }
    return JumpType.JUMP_NEXT;
  }
}
