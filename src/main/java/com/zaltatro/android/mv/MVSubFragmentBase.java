/*
 * Base class for MV sub-tab fragments that may sit inside a parent fragment implementing
 * ParentHost. onViewCreated captures that parent. After that, startFragment,
 * waitForFragmentFirstStart and downloadMusicWithSelector go to the host when one was found, and
 * fall back to DelegateFragment's own behavior otherwise. Each setXVisible method looks up its
 * view on first use, caches it and switches it between VISIBLE and GONE. Subclasses supply
 * getTabType.
 */
package com.zaltatro.android.mv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.tencent.kcsdk.R;

public abstract class MVSubFragmentBase extends DelegateFragment {
    protected View bottomView;
    protected View contentView;
    protected View footerView;
    /**
     * This stays null before onViewCreated, and also when the parent does not implement
     * ParentHost; each forwarding method checks it first.
     */
    protected ParentHost parentHost;
    protected int tabType = getTabType();

    /**
     * A parent fragment implements these methods so sub-tabs can route calls through it. In this
     * class, only startFragment, waitForFragmentFirstStart and downloadMusicWithSelector are
     * called on it.
     */
    public interface ParentHost {
        void addIgnoredView(View view);

        void downloadMusicWithSelector(KGSong song, String playModuleName, DownloadTraceModel downloadTraceModel);

        DelegateFragment getHostFragment();

        void removeIgnoredView(View view);

        void selectTab(int tab);

        void startFragment(Class<? extends Fragment> cls, Bundle bundle);

        void waitForFragmentFirstStart();
    }

    public abstract int getTabType();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Before this point parentHost is null, so any startFragment call made earlier goes to
        // DelegateFragment instead of the host.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ParentHost) {
            this.parentHost = (ParentHost) parentFragment;
        }
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
        // MVTabCategoryFragment does not override onSkinColorChanged, so its delegate's skin
        // update is triggered from here.
        if (this instanceof MVTabCategoryFragment) {
            ((MVTabCategoryFragment) this).fragmentDelegate.updateSkin();
        }
    }

    @Override
    public void startFragment(Class fragmentClass, Bundle bundle) {
        if (this.parentHost != null) {
            this.parentHost.startFragment(fragmentClass, bundle);
        } else {
            super.startFragment(fragmentClass, bundle);
        }
    }

    @Override
    public void waitForFragmentFirstStart() {
        if (this.parentHost != null) {
            this.parentHost.waitForFragmentFirstStart();
        } else {
            super.waitForFragmentFirstStart();
        }
    }

    public void setContentVisible(boolean visible) {
        // The lookup is repeated on each call until the view is found, and after that the cached
        // view is used.
        if (this.contentView == null) {
            this.contentView = findViewById(R.id.content);
        }
        if (this.contentView != null) {
            // 0 and 8 are View.VISIBLE and View.GONE, so hidden content takes no layout space.
            this.contentView.setVisibility(visible ? 0 : 8);
        }
    }

    public void setBottomVisible(boolean visible) {
        if (this.bottomView == null) {
            this.bottomView = findViewById(com.zaltatro.android.remix.R.id.c6p);
        }
        if (this.bottomView != null) {
            this.bottomView.setVisibility(visible ? 0 : 8);
        }
    }

    public void setFooterVisible(boolean visible) {
        if (this.footerView == null) {
            this.footerView = findViewById(com.zaltatro.android.remix.R.id.d5n);
        }
        if (this.footerView != null) {
            this.footerView.setVisibility(visible ? 0 : 8);
        }
    }

    @Override
    public void downloadMusicWithSelector(KGSong kgSong, String playModuleName, DownloadTraceModel dtm) {
        if (this.parentHost != null) {
            this.parentHost.downloadMusicWithSelector(kgSong, playModuleName, dtm);
        } else {
            super.downloadMusicWithSelector(kgSong, playModuleName, dtm);
        }
    }
}
