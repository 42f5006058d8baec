package com.zaltatro.framework.musicfees;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.musicfees.dispatch.QueueItem;

import java.util.List;

/** Song helpers of the fee flow. */
public class FeeMusicUtil {

    /**
     * The song of the fee queue that is the given one (same hash, ignoring case, or same mix id),
     * so that what follows works on the queue's own copy; the given song when none is.
     */
    public static KGMusic matchMusic(List<QueueItem<?>> items, KGMusic music) {
        if (items == null || music == null) {
            return music;
        }
        for (QueueItem<?> item : items) {
            Object o = item == null ? null : item.getItem();
            if (!(o instanceof KGMusic)) {
                continue;
            }
            KGMusic candidate = (KGMusic) o;
            boolean sameHash = !TextUtils.isEmpty(music.getHashValue()) && music.getHashValue().equalsIgnoreCase(candidate.getHashValue());
            boolean sameMix = music.getMixId() > 0 && music.getMixId() == candidate.getMixId();
            if (sameHash || sameMix) {
                return candidate;
            }
        }
        return music;
    }
}
