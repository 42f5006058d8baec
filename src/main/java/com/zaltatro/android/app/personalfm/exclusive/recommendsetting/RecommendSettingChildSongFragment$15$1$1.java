package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import rx.functions.Action1;

class RecommendSettingChildSongFragment$15$1$1 implements Action1 {
    final RecommendSettingChildSongFragment$15$1 this$2;

    RecommendSettingChildSongFragment$15$1$1(RecommendSettingChildSongFragment$15$1 listener) {
        super();
        this$2 = listener;
    }

    @Override
    public void call(Object value) {
        // Reloads on the main thread once the reset has cleared everything.
        this$2.this$1.this$0.slideMenu.setChecked(false);
        this$2.this$1.this$0.loadRecommendSongs();
    }
}
