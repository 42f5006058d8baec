/*
 * Hosts the favourites-management page: it builds the list controller and its presenter from the
 * fragment arguments and inflates the layout. It sets up a title bar with only a back action and a
 * fixed title, and forwards visibility, view creation, resume, pause and destroy to the
 * controller. On destroy the presenter is released after the controller.
 */
package com.zaltatro.android.app.navigation.cctab.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;

@FragmentId(id = 143968126)
public class SvUserCCFavListFragment extends DelegateFragment {
    private SvUserCCFavListController listController;

    private TitleDelegate titleDelegate;

    private String titleText = "管理喜欢列表";

    private SvpOpusListPresenter dataLoader;

    /**
     * Enables and initializes the title delegate; when the delegate is null, the back handler and
     * title setup are skipped.
     */
    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        titleDelegate = getTitleDelegate();
        if (titleDelegate != null) {
            titleDelegate.setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
                @Override
                public void onBackClick(View v) {
                    Activity activity = getActivity();

                    // When the host activity's class name matches this fixed name, the fragment's
                    // own finish is used; otherwise the whole activity is finished.
                    if (TextUtils.equals(activity.getClass().getName(), "com.zaltatro.android.app.MediaActivity")) {
                        finish();
                    } else {
                        activity.finish();
                    }
                }
            });
            titleDelegate.setSearchVisible(false);
            titleDelegate.setMenuVisible(false);
            titleDelegate.setShareVisible(false);
            titleDelegate.setTitle(titleText);
            titleDelegate.refreshTitleBar();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is built first because the presenter is constructed with it as its view;
        // both read the same arguments bundle.
        listController = new SvUserCCFavListController(this, getArguments());
        dataLoader = new SvpOpusListPresenter(listController, getArguments());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The controller may not exist yet, so the hint is forwarded only when it does; the
        // controller itself still waits for a view before loading.
        if (listController != null) {
            listController.onUserVisibilityChanged(isVisibleToUser);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cjd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        if (listController != null) {
            listController.onViewCreated(view);
            // The current hint is pushed again once the view exists, so a page that is already
            // visible starts its first load here.
            listController.onUserVisibilityChanged(getUserVisibleHint());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listController != null) {
            listController.onDestroy();
        }
        if (dataLoader != null) {
            dataLoader.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listController != null) {
            listController.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listController != null) {
            listController.onPause();
        }
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
