/*
 * Checks whether the playback service's current track belongs to the given album id and, in
 * tryPlayIndex, whether the service is also in a playing state.
 */
package com.zaltatro.android.audiobook.playstate;

import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class PlayStateUtil {

    public static boolean tryPlayIndex(int index) {
        if (!isIndexPlaying(index)) {
            return false;
        }
        return PlaybackServiceUtil.isInPlayingState(true);
    }

    public static boolean isIndexPlaying(int index) {
        // Zero or negative ids never match, so tryPlayIndex returns false for them without asking
        // the service.
        if (index <= 0) {
            return false;
        }
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentMusicWrapper(true);
        if (wrapper == null) {
            return false;
        }
        // Example: a current track with album id 42 and index 42 gives true; tryPlayIndex then
        // also needs isInPlayingState(true).
        return AudioBookFormatter.getAlbumId(wrapper.getMusic()) == index;
    }

}
