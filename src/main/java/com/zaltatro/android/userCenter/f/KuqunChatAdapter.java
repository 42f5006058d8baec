/*
 * Implements KuqunChatCallback while declaring no members of its own.
 */
package com.zaltatro.android.userCenter.f;

import com.zaltatro.android.kuqun.kuqunchat.KuqunChatCallback;


public class KuqunChatAdapter implements KuqunChatCallback {
}
