package com.zaltatro.android.common.widget.scrollfade.target;

import com.zaltatro.android.common.widget.fade.effect.TitleFadeEffect;

/**
 * The colour a header takes as its page scrolls: the view's background comes in with the
 * progress while what stands on it stays, as a title bar's does.
 */
public class ScrollColorTarget extends TitleFadeEffect {
}
