/*
 * A click handler that is always available; performing it closes the click context and reports
 * JUMP_OUT.
 */
package com.qq.e.comm.plugin.action.download;

import com.qq.e.comm.plugin.click.ClickContext;
import com.qq.e.comm.plugin.action.ClickHandler;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class ExitAction extends ClickHandler {
  static {
    SdkLoadIndicator_55.trigger();
  }

  public ExitAction(ClickContext clickContext) {
    super(clickContext);
  }

  @Override
  protected JumpType performJump(ClickParams clickParams) {
    clickContext.close();
    return JumpType.JUMP_OUT;
  }

  @Override
  protected boolean isAvailable() {
    return true;
  }
}
