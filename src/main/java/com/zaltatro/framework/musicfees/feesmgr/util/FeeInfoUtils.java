package com.zaltatro.framework.musicfees.feesmgr.util;

import android.text.TextUtils;

import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeInfo;

/**
 * Rules of the fee cache's entries. An entry's flags tell which of its fields it carries: bit 1 the
 * fee fields (pay type, quality, copyright, hash, expiry), bit 2 the trans param; the six low bits
 * are in use (63 all of them).
 */
public class FeeInfoUtils {
    public static final int FLAG_FEE_INFO = 1;
    public static final int FLAG_TRANS_PARAM = 2;
    public static final int FLAGS_ALL = 63;

    /** The cache key of a resource: its id, with its name when it has one. */
    public static String buildKey(String resourceId, String resourceName) {
        String id = resourceId == null ? "" : resourceId;
        return TextUtils.isEmpty(resourceName) ? id : id + "_" + resourceName;
    }

    /** An entry with an expiry time (ms) that has passed; 0 never expires. */
    public static boolean isExpired(long expireTime) {
        return expireTime > 0 && System.currentTimeMillis() > expireTime;
    }

    public static boolean hasFeeInfoFlag(int flags) {
        return flags != -1 && (flags & FLAG_FEE_INFO) != 0;
    }

    /**
     * The trans param that a merge keeps: the incoming one when it carries one, else null (the
     * current stays).
     */
    public static MusicTransParamEnenty mergeTransParam(MusicTransParamEnenty current, FeeInfo incoming) {
        if (incoming == null || incoming.getFlags() == -1 || (incoming.getFlags() & FLAG_TRANS_PARAM) == 0) {
            return null;
        }
        return incoming.getTransParam();
    }

    /** The merged flags, limited to the bits in use. */
    public static int resolveFlags(int flags, FeeInfo incoming) {
        return flags & FLAGS_ALL;
    }
}
