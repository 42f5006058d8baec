package com.zaltatro.android.netmusic.mv.entity;

import android.text.TextUtils;

/** The MV of a song as the MV service answers it: the answer's status and the MV's hash. */
public class MvInfoEntity {
    /** 1 when the service found the song's MV. */
    public int status;
    public String mvHash;

    public boolean isValid() {
        return status == 1 && !TextUtils.isEmpty(mvHash);
    }
}
