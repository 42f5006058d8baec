/*
 * Opens a fragment class supplied by the "FollowMainKCircleFragment" KTV module as this tab's
 * page. The module is fetched off the UI thread in loadData, then SongMainOpener is posted through
 * UiHandler to build the fragment and pass it to showIncomeTag.onPageSelected as page 1. Any
 * failure along that path ends in showErrorView.
 */
package com.zaltatro.android.mymusic.playlist;

import android.support.v4.app.Fragment;

import com.zaltatro.ktv.android.dynamic.KtvSwipeBaseFragment;
import com.zaltatro.ktv.android.main.activity.LiveMainXTabFragment;

@com.zaltatro.common.base.FragmentId(a = 337257499)
public class FollowMainKCircleFragment extends LiveMainXTabFragment {
    @Override
    protected void loadData() {
        // The module lookup runs on the background executor. The fragment is then opened through
        // UiHandler with no delay.
        com.zaltatro.common.utils.BackgroundExecutor.a().a(new Runnable() {
            @Override
            public void run() {
                com.zaltatro.ktv.level.KtvDialogFactory ktvModule = com.zaltatro.ktv.level.KtvModuleManager
                        .getModule("FollowMainKCircleFragment");
                com.zaltatro.ktv.android.common.helper.UiHandler.postDelayed(new SongMainOpener(ktvModule), 0L);
            }
        });
    }

    /**
     * Holds the module looked up in the background so the UI-thread step can use it. The module
     * may be null, which counts as a failure.
     */
    private class SongMainOpener implements Runnable {
        private com.zaltatro.ktv.level.KtvDialogFactory ktvModule;

        SongMainOpener(com.zaltatro.ktv.level.KtvDialogFactory ktvModule) {
            this.ktvModule = ktvModule;
        }

        @Override
        public void run() {

            // Every failure path ends in showErrorView: a null module, reflection errors, a bad
            // cast or an Error.
            boolean openFailed = false;
            if (ktvModule == null) {
                openFailed = true;
            } else {
                try {
                    final String SONG_MAIN_FRAGMENT_CLASS =
                            "" + "SongMainFragment";
                    // The module's KTV target maps the name "SongMainFragment" to a class. If the
                    // class cannot be found, the exception or error lands in one of the catches
                    // below.
                    Class fragmentClass = ktvModule.getKtvTarget().getFragmentClass(SONG_MAIN_FRAGMENT_CLASS);
                    // newInstance needs a public no-argument constructor. Otherwise it throws
                    // InstantiationException or IllegalAccessException.
                    Fragment fragment = (Fragment) fragmentClass.newInstance();
                    // The new fragment gets this fragment's own arguments bundle.
                    fragment.setArguments(getArguments());
                    // The cast fails with ClassCastException, caught as Exception, if the module's
                    // class is not a KtvSwipeBaseFragment.
                    FollowMainKCircleFragment.this.showIncomeTag.onPageSelected((KtvSwipeBaseFragment) fragment, 1);
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                    openFailed = true;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    openFailed = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    openFailed = true;
                } catch (Error e) {
                    e.printStackTrace();
                    openFailed = true;
                }
            }
            if (openFailed) {
                showErrorView();
            }
        }
    }

}
