/*
 * Handler that is always available and does nothing on click except return JUMP_NEXT, so the click
 * is handed on without any jump.
 */
package com.qq.e.comm.plugin.action.download;

import com.qq.e.comm.plugin.click.ClickContext;
import com.qq.e.comm.plugin.action.ClickHandler;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * 什么事情都不干，直接返回JUMP_NEXT
 */
@SdkMark(code = 55)
public class NextStepJump extends ClickHandler {

    static {
        SdkLoadIndicator_55.trigger();
    }

    public NextStepJump(ClickContext clickContext) {
        super(clickContext);
    }

    @Override
    protected boolean isAvailable() {
        return true;
    }

    @Override
    public JumpType performJump(ClickParams params) {
        return JumpType.JUMP_NEXT;
    }

}
