package com.zaltatro.android.common.constants;

import com.zaltatro.android.common.entity.KGMusic;

/** Shared empty arrays, so that "no songs" needs no new array each time. */
public final class ArrayConstants {

    public static final KGMusic[] EMPTY_KGMUSIC_ARRAY = new KGMusic[0];

    private ArrayConstants() {
    }
}
