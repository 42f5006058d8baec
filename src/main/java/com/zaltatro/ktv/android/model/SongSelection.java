/*
 * Entity pairing a song with its integer position; both are public and unset by default.
 */
package com.zaltatro.ktv.android.model;

import com.zaltatro.ktv.android.common.event.BaseEntity;
import com.zaltatro.ktv.android.song.entity.SongEntity;

public class SongSelection extends BaseEntity {
    public int position;
    public SongEntity song;
}
