/*
 * The navigation presenter takes init, back, next, refresh, reset, select and visibility calls;
 * the view hides, shows, enables and indexes its tab and marks it as loading.
 */
package com.zaltatro.android.audiobook.contract;

public interface NavigationContract {

    public interface NavPresenter {
        void onInit();

        void onNavBack();

        void onNavNext();

        void onNavRefresh();

        void onNavReset();

        void onNavSelect();

        void setNavVisible(boolean z);
    }

    public interface NavView {
        void hideNavTab(boolean z);

        void setNavEnabled(boolean z);

        void setNavIndex(int i);

        void setNavLoading(boolean z);

        void showNavTab(int i);
    }
}
