/*
 * Declares the view contract for the right-page card screen: loading, error and empty states, card
 * rebuilding and access to its card adapter.
 */
package com.zaltatro.android.app.player.rightpage;

import com.zaltatro.android.app.player.rightpage.adapter.PlayerRightPageCardAdapter;

public class RightPageContract {

    public interface RightPageView {
        void showLoading();

        void refreshCards(boolean showIfHidden);

        void showError();

        void showEmpty();

        void setupCards();

        boolean isCardsEmpty();

        PlayerRightPageCardAdapter getCardsAdapter();
    }
}
