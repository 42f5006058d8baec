/*
 * A click handler that is always available; performing it opens the click context's app target and
 * reports JUMP_C2S, while prepare only defers to the base class.
 */
package com.qq.e.comm.plugin.action.download;

import com.qq.e.comm.plugin.click.ClickContext;
import com.qq.e.comm.plugin.action.ClickHandler;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class C2SAction extends ClickHandler {

  static {
    SdkLoadIndicator_55.trigger();
  }

  public C2SAction(ClickContext clickContext) {
    super(clickContext);
  }

  @Override
  public void prepare(ClickParams clickParams) {
    super.prepare(clickParams);
  }

  @Override
  public JumpType performJump(ClickParams clickParams) {
    clickContext.getAppTarget().open();
    return JumpType.JUMP_C2S;
  }

  @Override
  protected boolean isAvailable() {
    return true;
  }

}
