package com.zaltatro.common.useraccount.event;

/**
 * The end of a slider check: source the page that asked (1 the sign-in page), result 1 passed,
 * 2 cancelled by the user, 3 network failure, 4 no check address; data the SliderVerifyResult
 * when it passed.
 */
public class SliderVerifyEvent {
    public final int source;
    public final int result;
    public final Object data;

    public SliderVerifyEvent(int source, int result, Object data) {
        this.source = source;
        this.result = result;
        this.data = data;
    }
}
