package com.zaltatro.framework.musicfees.vip;

/** Posted when the user's VIP state may have changed (bought, expired), so that the account is read again. */
public class VipStateEvent {
}
