/*
 * View/presenter contract for the lock screen's pop-up bubble. The presenter receives lifecycle
 * callbacks, query results and show or hide requests for an anchor. It drives an attached View2
 * that toggles, shows, hides and fills a BubbleLayout from a FanxingQueryV3Result.
 */
package com.zaltatro.android.app.lockscreen;

import android.content.Context;

import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.app.player.toppop.BubbleLayout;
import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;

public interface  LockScreenContract {
    interface View2 {
        void setPopEnabled(Boolean popEnabled) ;
        void showPopLayout();
        void hidePopLayout();
        BubbleLayout getPopLayout();
        void showAnchorBubble(FanxingQueryV3Result result);
        void updatePopLayoutContent(FanxingQueryV3Result result);
    }

    interface Presenter {
        void init(Context context);
        void onStart();
        void onStop();

        void onResume();
        void onPause();
        void onDestroy();

        void attachView(View2 view2);
        void onQueryResult(FanxingQueryV3Result result);
        void hideBubble();
        void showBubble(FanxingQueryEntity anchor, boolean isReload);
        void refresh();
    }
}
