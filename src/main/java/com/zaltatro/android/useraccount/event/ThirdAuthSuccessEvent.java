package com.zaltatro.android.useraccount.event;

/** Posted on the event bus when an outside app (WeChat, Alipay) reports a successful authorization. */
public class ThirdAuthSuccessEvent {
}
