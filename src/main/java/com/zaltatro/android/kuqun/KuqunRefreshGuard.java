package com.zaltatro.android.kuqun;

/** While set, the followed-groups entry skips its next refresh once, and clears it. */
public class KuqunRefreshGuard {
    public static boolean skipNextRefresh;
}
