/*
 * A click handler, always available, that only checks the click context. It reports JUMP_NEXT when
 * the context, its view holder's view and Android context, the ad info and the ad JSON are all
 * present, and JUMP_OUT otherwise.
 */
package com.qq.e.comm.plugin.action.jump;

import org.json.JSONObject;

import com.qq.e.comm.plugin.click.ClickContext;
import com.qq.e.comm.plugin.action.ClickHandler;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class JumpNextAction extends ClickHandler {

  static {
    SdkLoadIndicator_55.trigger();
  }

  public JumpNextAction(ClickContext clickContext) {
    super(clickContext);
  }

  @Override
  public JumpType performJump(ClickParams clickParams) {
    // JSONObject.NULL.equals is true both for a Java null and for the JSON null sentinel, so
    // either makes the handler report JUMP_OUT.
    if (clickContext != null && clickContext.getViewHolder() != null
        && clickContext.getViewHolder().getView() != null
        && clickContext.getViewHolder().getContext() != null && clickContext.getAdInfo() != null
        && !JSONObject.NULL.equals(clickContext.getAdJson())) {
      return JumpType.JUMP_NEXT;
    }
    return JumpType.JUMP_OUT;
  }

  @Override
  protected boolean isAvailable() {
    return true;
  }
}
