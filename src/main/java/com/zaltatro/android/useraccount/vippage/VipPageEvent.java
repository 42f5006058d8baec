package com.zaltatro.android.useraccount.vippage;

/** Posted to the VIP web pages when the VIP state changes; they reload to show it. */
public class VipPageEvent {
}
