/*
 * Lists a user's dynamics inside UserDynamicFragment, building on OldVersionMZFragment. onCreate
 * labels the page in the arguments, and createPresenter wires a DynamicListPresenter that uses
 * user_id as its cursor. Each content state tells the parent whether to ban vertical scrolling.
 * The empty view offers a publish shortcut that uses the last configuration passed to showConfig.
 * Upload events update progress, save entities or insert new entries in the inherited adapter.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicEntityHelper;
import com.zaltatro.android.musiccircle.Utils.DynamicUploadManager;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.dynamic.DynamicListPresenter;
import com.zaltatro.android.musiccircle.event.CircleUploadEvent;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;

import java.util.ArrayList;

@FragmentId(id = 424295979)
public class UserDynamicSubFragment extends OldVersionMZFragment {
    private DynamicConfigInfo configInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes into the arguments bundle, so arguments must be set; the parent passes a copy of
        // its own.
        getArguments().putString("api_title", "我的投稿");
        getArguments().putString("tab_name", "我的投稿");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void createPresenter() {
        DynamicListPresenter presenter = new DynamicListPresenter(this);
        // The user_id argument becomes the cursor, or 0 when there are no arguments.
        presenter.setCursorId(getArguments() == null ? 0 : getArguments().getLong("user_id"));
        // onPresenterCreated runs before the presenter field is assigned. setTraceSource below
        // reads the tab_name written in onCreate.
        onPresenterCreated(presenter);
        this.presenter = presenter;
        ((DynamicListPresenter) this.presenter).setTraceSource(getArguments().getString("tab_name"));

    }

    @Override
    protected String getEmptyText() {
        return "暂无动态";
    }

    @Override
    protected String getEmptyButtonText() {
        return "发条动态试试";
    }

    @Override
    protected void showGuideView(boolean isLogin, boolean switchAccount) {
        // No guide view is shown on this page.
        return;
    }


    @Override
    protected void trackPageEnter() {
       StatisticsReporter.postEvent(EasyTraceKeys.SHOW_MY_DYNAMIC_PAGE);
    }

    @Override
    public void applyBackground(View view) {
        view.setBackgroundColor(MusicZoneUtils.getBackgroundColor());
    }


    @Override
    public boolean isTrackEnabled() {
        return true;
    }

    @Override
    public void showConfig(DynamicConfigInfo info) {
        super.showConfig(info);
        // Kept for the empty view's publish tip; it stays null until the first showConfig call.
        configInfo = info;
    }

    @Override
    protected int getFooterPadding() {
        // Returns the footer's current bottom padding unchanged, so no extra padding is added.
        return footerView.getPaddingBottom();
    }

    @Override
    public void showContent() {
        super.showContent();
        // The loading, content and error states pass false to the parent; only showNoContent
        // passes true.
        notifyParentScroll(false);
    }

    @Override
    public void showLoadingView() {
        super.showLoadingView();
        notifyParentScroll(false);
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
        notifyParentScroll(false);
    }

    @Override
    public void showNoContent() {
        super.showNoContent();
        notifyParentScroll(true);
    }

    /**
     * The flag goes straight to setBanVerticalScroll, so true bans the parent's vertical events.
     * Outside UserDynamicFragment the call does nothing.
     */
    public void notifyParentScroll(boolean canScroll) {
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof UserDynamicFragment) {
            ((UserDynamicFragment) fragment).setBanVerticalScroll(canScroll);
        }

    }

    @Override
    protected void setupEmptyView() {
        super.setupEmptyView();
        if (emptyView != null) {
            ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = DisplayUtils.dip2px(100.0f);
            }
            // tv_second_tips must exist in the empty view, because the listener is set without a
            // null check.
            View tv = emptyView.findViewById(R.id.tv_second_tips);
            tv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable th) {
                    }
                    onTipsClick(v);
                }
                public void onTipsClick(View v) {
                    // Without a network connection nothing is reported and the page is not opened.
                    if (!MusicStoreUtils.checkNetwork(getContext())) {
                        return;
                    }
                    StatisticsReporter.postTask(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_PUBLISH_DYNAMIC));
                    // Uses configInfo as it stands at click time.
                    MusicCircleHelper.openNewDynamicPage(configInfo);

                }
            });
        }
    }

    public void onEventMainThread(CircleUploadEvent event) {
        String resultCode = null;
        // Result codes are 2 for progress, 1 for success, 0 for failure and 3 for a new upload.
        // Any other code only refreshes the adapter.
        switch (event.getResultCode()) {
            case 2:
                resultCode = "RESULT_CODE_PROCESS_UPDATE";
                // Progress is written into the entity in place, and the notify call at the end
                // redraws it.
                event.getEntity().uploadProgress = event.getProgress();
                break;
            case 1:
                resultCode = "RESULT_CODE_SUCCESS";
                event.getEntity().isUploading = false;
                if(presenter!=null){
                    presenter.showHint(event.getEntity().fileid);
                }
                // After both success and failure, the entities in the current list are passed to
                // saveFailedEntities.
                DynamicUploadManager.getInstance().saveFailedEntities(DynamicEntityHelper.extractEntities(adapter.getItems()));
                break;
            case 0:
                resultCode = "RESULT_CODE_FAILED";
                DynamicUploadManager.getInstance().saveFailedEntities(DynamicEntityHelper.extractEntities(adapter.getItems()));
                if (!TextUtils.isEmpty(event.getMessage())) {
                    ToastUtils.showToast(getContext(), event.getMessage());
                }
                break;
            case 3:
                resultCode = "RESULT_CODE_NEW";
                ArrayList<DynamicEntity> profileEntities = new ArrayList<>();
                // An entity already in the adapter returns early, which skips the refresh and the
                // log below.
                if (adapter.contains(event.getEntity())) {
                    return;
                }
                profileEntities.add(event.getEntity());
                // A new entity goes to index 0, at the top of the list.
                adapter.insertItems(0, DynamicEntityHelper.toItemList(profileEntities));
                // The list is shown (no longer the empty view) before jumping to the top.
                showContent();
                scrollListToTop();
                break;
        }
        // Runs in every case except the early return for a duplicate.
        adapter.notifyDataSetChanged();
        if (DebugLog.logEnabled) {
            // resultCode is still null for unknown codes, and string concatenation prints it as
            // "null".
            DebugLog.debug("log.test.progress", resultCode + " --- " + event.getEntity().hashCode() + " --- " + event.getProgress() + " --- " + event.getMessage());
        }
    }


}
