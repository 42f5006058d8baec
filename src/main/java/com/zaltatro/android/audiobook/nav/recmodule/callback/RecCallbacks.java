/*
 * Groups two single-method callback interfaces, one delivering an LBookPersonRecModel and one an
 * AudioBookAdEntity.
 */
package com.zaltatro.android.audiobook.nav.recmodule.callback;

import com.zaltatro.android.audiobook.entity.AudioBookAdEntity;
import com.zaltatro.android.audiobook.nav.recmodule.data.LBookPersonRecModel;

public class RecCallbacks {

    public interface RecModelCallback {
        void onModelLoaded(LBookPersonRecModel model);
    }

    public interface AdEntityCallback {
        void onAdLoaded(AudioBookAdEntity model);
    }
}
