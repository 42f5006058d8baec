package com.zaltatro.android.audiobook.recommend2;

import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.entity.AudioBookTingTabRecEntitiy;
import com.zaltatro.android.audiobook.rec.entity.AudioBookRecTabData;

import java.util.List;

/**
 * Listeners for the listen-tab recommendation: a fresh response, one page with its albums, or
 * cached tab data.
 */
public interface RecCallbacks {
    public interface RecResultListener {

        void onRecLoaded(AudioBookTingTabRecEntitiy responseEntity);

        void onRecPageLoaded(AudioBookTingTabRecEntitiy responseEntity, List<AudioBookAlbumBean> albumBeans);

        void onRecCacheLoaded(AudioBookRecTabData topData);
    }
}
