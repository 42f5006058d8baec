package com.zaltatro.android.kuqun.kuqunchat;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The chat page of a kuqun (group). The page itself comes with the kuqun module, which opens it
 * through KuqunNavigator.openChatFragment; the app only tells it apart from its other pages (the
 * player returns to it rather than opening it again, and a kuqun push for the open chat is not
 * counted twice).
 */
public abstract class KuqunChatFragment extends DelegateFragment {
}
