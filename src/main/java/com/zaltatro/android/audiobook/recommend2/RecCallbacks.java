/*
 * Declares the callbacks of a recommendation load. onRecCacheLoaded forwards to onRecTabLoaded,
 * whose default does nothing. A listener that overrides only onRecTabLoaded therefore receives
 * cached tab data too.
 */
package com.zaltatro.android.audiobook.recommend2;

import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.entity.AudioBookTingTabRecEntitiy;
import com.zaltatro.android.audiobook.rec.entity.AudioBookRecTabData;

import java.util.List;

public interface RecCallbacks {
    public interface RecResultListener {

        void onRecLoaded(AudioBookTingTabRecEntitiy responseEntity);

        void onRecPageLoaded(AudioBookTingTabRecEntitiy responseEntity, List<AudioBookAlbumBean> albumBeans);

        /** The tab's cached data came (the listener may name it onRecTabLoaded). */
        default void onRecCacheLoaded(AudioBookRecTabData topData) {
            onRecTabLoaded(topData);
        }

        default void onRecTabLoaded(AudioBookRecTabData topData) {
        }
    }
}
