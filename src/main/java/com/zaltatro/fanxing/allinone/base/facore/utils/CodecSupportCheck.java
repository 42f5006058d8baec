package com.zaltatro.fanxing.allinone.base.facore.utils;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The decode support states that CodecChecker keeps per video size. */
public class CodecSupportCheck {

    /** No entry yet. */
    public static final int STATUS_UNKNOWN = 0;
    /** A background probe is running. */
    public static final int STATUS_CHECKING = 1;
    /** A decoder started. */
    public static final int STATUS_SUPPORTED = 2;
    /** No decoder started. */
    public static final int STATUS_UNSUPPORTED = 3;

    @IntDef({STATUS_UNKNOWN, STATUS_CHECKING, STATUS_SUPPORTED, STATUS_UNSUPPORTED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CodecSupportStatus {
    }
}
