package com.zaltatro.android.app;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ToastUtils;

/**
 * The tip that a song or page is not available here (copyright or region): made when the service
 * broadcasts it, it tells the user at once.
 */
public class ForbiddenTipsDialog {

    public ForbiddenTipsDialog() {
        ToastUtils.show(KGCommonApplication.getContext(), R.string.forbidden_tips);
    }
}
