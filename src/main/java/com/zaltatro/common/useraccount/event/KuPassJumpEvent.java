package com.zaltatro.common.useraccount.event;

/**
 * Posted when a pass (KuPass) link starts a jump inside the app, before the page it names opens,
 * so that pages showing the pass can close themselves.
 */
public class KuPassJumpEvent {
}
