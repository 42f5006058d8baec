/*
 * Declares the page-stack operations a mini-app host offers: pushing, opening or replacing a page
 * built from a FragmentCompat class with arguments and a sub-page callback, popping to a back
 * flag, going back, dismissing, and querying the top page, the current page and foreground state.
 */
package com.zaltatro.android.app.miniapp.main.process;

import android.os.Bundle;
import android.support.v4.app.FragmentCompat;

import com.zaltatro.android.app.miniapp.main.page.outer.BaseOuterSubPage;
import com.zaltatro.android.app.miniapp.main.page.outer.OuterAbsPage;

public interface PageNavigator {

    void pushPage(Class<? extends FragmentCompat> clazz, Bundle bundle, BaseOuterSubPage.SubPageCallback callback) throws Exception;

    void popTo(String backFlag);

    void openPage(Class<? extends FragmentCompat> clazz, Bundle bundle, BaseOuterSubPage.SubPageCallback callback) throws Exception;

    void replacePage(Class<? extends FragmentCompat> clazz, Bundle bundle, BaseOuterSubPage.SubPageCallback callback) throws Exception;

    OuterAbsPage getTopPage();

    OuterAbsPage getCurrentPage();

    void goBack() throws Exception;

    void dismiss();

    boolean isForeground();
}
