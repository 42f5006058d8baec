package com.zaltatro.framework.specialradio.tips;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;

/** The tips that the special radio's limits give the user. */
public class SpecialRadioTips {

    /** The one-key DJ light doesn't go with the special radio. */
    public static String getDjUnsupportedTip() {
        return KGCommonApplication.getContext().getString(R.string.special_radio_dj_unsupported);
    }
}
