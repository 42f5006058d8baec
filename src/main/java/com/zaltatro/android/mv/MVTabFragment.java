/*
 * Standalone MV tab page that sets up the title bar and hands lifecycle steps to an
 * MVFragmentDelegate. onViewCreated enables the title delegate, installs the download, search and
 * title-tap listeners and sets the title, and only then passes the view to the delegate;
 * onActivityCreated then shows the delegate's content. On each resume, the title's MV cache badge
 * is refreshed from the stored cache count. At creation, a non-empty "ids" argument is handed to
 * the delegate.
 */
package com.zaltatro.android.mv;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

@FragmentId(id = 216116664)
public class MVTabFragment extends DelegateFragment {

    MVFragmentDelegate mFragmentDelegate = new MVFragmentDelegate(this);

    /**
     * Unlike the category tab, this shows without any gating; it is called only from
     * onActivityCreated.
     */
    private void tryShow() {
        this.mFragmentDelegate.show();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        this.mFragmentDelegate.onFragmentResume();
        // The badge is refreshed from both onFragmentResume and onResume, so the count is read
        // again whichever resume callback runs.
        setMvCacheNotify();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mFragmentDelegate.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // applyArguments runs only when arguments exist and "ids" is non-empty; a bundle without
        // ids is never passed to the delegate.
        if (!(args == null || TextUtils.isEmpty(args.getString("ids")))) {
            this.mFragmentDelegate.applyArguments(args);
        }
    }

    private void setMvCacheNotify() {
        // Any positive count shows the badge, and zero or a negative count hides it.
        if (AudioEffectPreferences.getInstance().getMvCacheCount() > 0) {
            getTitleDelegate().showMvCacheNotify(true);
        } else {
            getTitleDelegate().showMvCacheNotify(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setMvCacheNotify();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ate, container, false);
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
        this.mFragmentDelegate.updateSkin();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById(R.id.yz).setVisibility(View.VISIBLE);
        // The listeners and the title below are set only after enableTitleDelegate has run.
        enableTitleDelegate();
        getTitleDelegate().setOnDownloadClickListener(new TitleDelegate.OnDownloadClickListener() {
            @Override
            public void onDownloadClick(View view) {
                BackgroundServiceUtil.trace(new EasyTraceTask(MVTabFragment.this.getContext(), EasyTraceEvent.MV_DOWNLOAD_MANAGER_CLICK));
                // A null bundle opens the downloaded-MV manager with no arguments.
                MVTabFragment.this.startFragment(com.zaltatro.android.download.downloaded.DownloadedMVManagerFragment.class, null);
            }
        });
        getTitleDelegate().setOnSearchClickListener(new TitleDelegate.OnSearchClickListener() {
            @Override
            public void onSearchClick(View v) {
                Bundle bdl = new Bundle();
                bdl.putBoolean("isFromMV", true);
                MVTabFragment.this.startFragmentFromRecent(SearchMainFragment.class, bdl, true);
            }
        });
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                // Tapping the title scrolls the delegate's list back to its first item when the
                // list exists.
                if (MVTabFragment.this.mFragmentDelegate.getListView() != null) {
                    MVTabFragment.this.mFragmentDelegate.getListView().setSelection(0);
                }
            }
        });
        initDelegates();
        getTitleDelegate().setTitle(getContext().getString(com.zaltatro.common.R.string.kg_mv_title));
        // The delegate receives the view only after the title listeners and title text are in
        // place.
        this.mFragmentDelegate.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mFragmentDelegate.onActivityCreated(savedInstanceState);
        tryShow();
    }

    @Override
    public String getIdentifier() {
        return super.getIdentifier();
    }

    @Override
    public String getSourcePath() {
        // This returns the previous page's source path rather than a path of its own.
        return getPreviousSourcePath();
    }

    @Override
    public void onDestroyView() {
        // Here the superclass tears down the view before the delegate, the reverse of the category
        // tab's order.
        super.onDestroyView();
        this.mFragmentDelegate.onDestroyView();
    }
}
