/*
 * Resets the recommendation source to its defaults when mapped over an emitted value. It clears
 * the lock preference and the saved recommend prefs, and sets the shared lock flag, the adapter
 * and the song model to unlocked. It then empties the store, saves the search tags, resets
 * MyMusicHelper and emits an empty string.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingStore;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.recommend.RecommendUtil;
import com.zaltatro.common.utils.PreferenceUtils;

import rx.functions.Func1;

class RecommendSettingChildSongFragment$15$1$2 implements Func1 {
    final  RecommendSettingChildSongFragment$15$1 this$2;
    
    /**
     * Keeps the dialog listener so the reset can reach the fragment through this$2.this$1.this$0.
     */
    RecommendSettingChildSongFragment$15$1$2(RecommendSettingChildSongFragment$15$1 listener) {
        super();
        this$2 = listener;
    }
    
    @Override
    public Object call(Object value) {
        // The input must be a String or the cast throws ClassCastException; its value is never
        // read.
        return this.resetToDefault(((String)value));
    }

    public Object resetToDefault(String value) {
        PreferenceUtils.putBoolean(this$2.this$1.this$0.getContext(), "KEY_PERSONALFM_RMLOCK", false);
        RecommendSettingPrefs.clearRecommendPrefs(this$2.this$1.this$0.getContext());
        RecommendSettingChildSongFragment.recommendLocked = false;
        this$2.this$1.this$0.adapter.setLocked(RecommendSettingChildSongFragment.recommendLocked);
        this$2.this$1.this$0.songModel.setLocked(false);
        RecommendSettingStore.clearAll();
        RecommendUtil.saveSearchTagsToFile();
        MyMusicHelper.reset();
        return "";
    }
}
