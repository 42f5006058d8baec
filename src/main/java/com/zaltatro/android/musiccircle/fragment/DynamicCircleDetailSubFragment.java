/*
 * Shows the feed list for one circle, built on OldVersionMZFragment. onCreate reads the circle
 * from the arguments, or shows a toast and finishes a DelegateFragment parent if the circle is
 * missing. createPresenter binds a DynamicListPresenter2 to that circle's id and the display mode,
 * and keeps the loaded list when the presenter is rebuilt. The shown view state is reported to a
 * UserDynamicFragment parent. EventBus events trigger a refresh when they are aimed at the parent,
 * and in mode 1 upload events update, save or insert entries.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicEntityHelper;
import com.zaltatro.android.musiccircle.Utils.DynamicUploadManager;
import com.zaltatro.android.musiccircle.adapter2.DynamicListAdapter;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.dynamic.DynamicListPresenter2;
import com.zaltatro.android.musiccircle.event.CircleUploadEvent;
import com.zaltatro.android.musiccircle.event.IndexHolder;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;

@FragmentId(842412323)
public class DynamicCircleDetailSubFragment extends OldVersionMZFragment {
    /**
     * Stays null when onCreate bailed out, and createPresenter and getCommentKey both check for
     * that.
     */
    private DynamicCircle circle = null;
    private int displayMode;
    /**
     * Kept across createPresenter calls so the list, extra info and comment helper can be carried
     * over to the new presenter.
     */
    public DynamicListPresenter2 detailAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Written into the argument bundle itself, so anything that reads these arguments
            // later sees these labels.
            getArguments().putString("api_title", "圈子详情");
            getArguments().putString("page_name", "圈子主页");
        }
        // Assigns circle inside the condition. Missing arguments or a missing serialized circle
        // both lead to the toast, finishing the parent, and an early return that leaves
        // displayMode at 0.
        if (getArguments() == null || (circle = (DynamicCircle) getArguments().getSerializable("KEY_CURRENT_CIRCLE")) == null) {
            ToastUtils.show(getContext(), "圈子已经被删除");
            Fragment parent = getParentFragment();
            if (parent != null && parent instanceof DelegateFragment) {
                ((DelegateFragment) parent).finish();
            }
            return;
        }
        if (getArguments() != null) {
            // The default is 1 when the key is absent. Only mode 1 reacts to upload events.
            displayMode = getArguments().getInt("mode", 1);
        }
    }

    @Override
    protected void onDataLoadStart() {
        super.onDataLoadStart();
        DynamicListAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setInCirclePage(true);
            adapter.setConstFlags(45);
        }
    }

    @Override
    protected String getEmptyText() {
        return "暂无动态";
    }

    @Override
    protected String getEmptyButtonText() {
        return "";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void createPresenter() {
        // The first call creates a presenter. Later calls build a fresh one and copy over the
        // dynamic list, extra info and comment helper, so loaded items survive the rebuild.
        if (detailAdapter == null) {
            detailAdapter = new DynamicListPresenter2(this);
        } else {
            DynamicListPresenter2 presenter2 = new DynamicListPresenter2(this);
            presenter2.setDynamicList(detailAdapter.getDynamicList());
            presenter2.setExtraInfo(detailAdapter.getExtraInfo());
            presenter2.setCommentHelper(detailAdapter.getCommentHelper());
            detailAdapter = presenter2;
        }
        if (circle != null) {
            detailAdapter.initCircle(circle.getId(), displayMode);
        }
        // The base class's presenter field is pointed at the same object as detailAdapter.
        presenter = detailAdapter;
        if (getArguments() != null) {
            detailAdapter.setSourceTag(getArguments().getString("tab_name"));
        }
    }

    @Override
    public void showConfig(DynamicConfigInfo dynamicConfigInfo) {

    }

    @Override
    protected void removeDynamic(long globaldynamicid) {
    }

    @Override
    protected void showGuideView(boolean isFirstCircle, boolean isFirstGlobal) {
    }

    @Override
    protected String getHomeLabel() {
        return "圈子主页";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean isTrackEnabled() {
        return true;
    }

    @Override
    protected String getCommentKey() {
        if (circle == null) {
            return "";
        }
        // The circle id as a string, for example id 123 gives "123". It is "" when no circle was
        // loaded.
        return "" + circle.getId();
    }

    @Override
    public void onScrollIdle() {
        StatisticsReporter.postTraceKey(EasyTraceKeys.CIRCLE_HOME_SCROLL);
    }

    @Override
    public void applyBackground(View container) {
        container.setBackgroundColor(MusicZoneUtils.getBackgroundColor());
    }

    @Override
    protected int getFooterPadding() {
        return footerView.getPaddingBottom();
    }

    @Override
    public void showContent() {
        super.showContent();
        // Content, error and empty states pass false, and only showNoContent passes true. The flag
        // is passed unchanged to the parent's setBanVerticalScroll.
        setParentPullEnabled(false);
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
        setParentPullEnabled(false);
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        setParentPullEnabled(false);
    }

    @Override
    public void showNoContent() {
        super.showNoContent();
        setParentPullEnabled(true);
    }

    public void setParentPullEnabled(boolean pullEnabled) {
        Fragment f = getParentFragment();
        if (f != null && f instanceof UserDynamicFragment) {
            ((UserDynamicFragment) f).setBanVerticalScroll(pullEnabled);
        }
    }

    @Override
    protected void setupEmptyView() {
        super.setupEmptyView();
        if (emptyView != null) {
            ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
            // The 100dp bottom margin is applied only when the empty view's params support
            // margins.
            if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = DisplayUtils.dp2px(100.0F);
            }
        }
    }

    public void onEventMainThread(IndexHolder holder) {
        // Reacts only to events carrying the parent fragment's hashCode. It also needs this page
        // to be visible and already have items. It shows the refresh header unless a refresh is
        // already running, then reloads.
        if (getParentFragment() != null && holder.getValue() == getParentFragment().hashCode()) {
            if (getUserVisibleHint() && adapter != null && adapter.getCount() > 0) {
                if (refreshListView != null && !refreshListView.isRefreshing()) {
                    refreshListView.onRefreshing();
                }
                reloadData();
            }
        }
    }

    public void onEventMainThread(CircleUploadEvent event) {
        if (displayMode != 1) {
            return;
        }
        // State 2 stores progress on the entity. State 1 stops its uploading flag, shows a hint,
        // saves the list and clears the entity's circle. State 0 saves the list and shows any
        // message. State 3 inserts the entity at the top.
        switch (event.getState()) {
            case 2:
                event.getEntity().uploadProgress = event.getProgress();
                break;
            case 1:
                event.getEntity().isUploading = false;
                if (presenter != null) {
                    presenter.showHint(event.getEntity().fileid);
                }
                // Saves entities extracted from every item currently in the adapter, not just the
                // event's entity.
                DynamicUploadManager.getInstance().saveFailedEntities(DynamicEntityHelper.extractEntities(adapter.getItems()));
                if (event.getEntity() != null) {
                    event.getEntity().circle = null;
                }
                break;
            case 0:
                DynamicUploadManager.getInstance().saveFailedEntities(DynamicEntityHelper.extractEntities(adapter.getItems()));
                if (!TextUtils.isEmpty(event.getMessage())) {
                    ToastUtils.showMessage(getContext(), event.getMessage());
                }
                break;
            case 3:
                ArrayList<DynamicEntity> entitiesList = new ArrayList<>();
                // An entity already in the list returns early, which also skips the final
                // notifyDataSetChanged.
                if (adapter.contains(event.getEntity())) {
                    return;
                }
                if (event.getEntity() != null) {
                    event.getEntity().circle = null;
                }
                entitiesList.add(event.getEntity());
                // Inserted at index 0 as a one-item list, then the content view is shown and the
                // list scrolls to the top so the new entry is visible.
                adapter.insertItems(0, DynamicEntityHelper.toItemList(entitiesList));
                showContent();
                scrollListToTop();
                break;
        }
        // Runs after every case that does not return early, including states not listed above.
        adapter.notifyDataSetChanged();
    }
}
