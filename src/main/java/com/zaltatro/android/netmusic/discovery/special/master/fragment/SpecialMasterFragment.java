/*
 * Shows a page of playlist masters as a main list grouped by tags with a side tag list, on top of
 * the relative-list base fragment, plus a top layout filled by a rank presenter. onViewCreated
 * wires the top layout, builds the rank presenter, reads the default-tag arguments, sets up the
 * title bar and registers on the EventBus. onActivityCreated then starts the rank load and the
 * one-time list load. When items arrive, onItemsLoaded can preselect and center the requested tag.
 * Follow, unfollow and tag clicks are reported to statistics, and the EventBus registration is
 * undone in onDestroyView.
 */
package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.userCenter.event.SingerFollowEvent;
import com.zaltatro.android.netmusic.discovery.relativelist.AbsRelativeListFragment;
import com.zaltatro.android.netmusic.discovery.relativelist.adapter.RelativeListAdapter;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.MasterListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeTagGroup;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.tag.RelativeTagInfo;
import com.zaltatro.android.netmusic.discovery.relativelist.loader.ListCallbacks;
import com.zaltatro.android.netmusic.discovery.relativelist.loader.RelativeListLoader;
import com.zaltatro.android.netmusic.discovery.special.master.adapter2.MasterAdapter;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.netmusic.discovery.special.master.rank.SpecialMasterDataSource;
import com.zaltatro.android.netmusic.discovery.special.master.rank.SpecialMasterRankContract;
import com.zaltatro.android.netmusic.discovery.special.master.rank.SpecialMasterRankPresenter;
import com.zaltatro.android.netmusic.discovery.special.widget.SpecialMasterTopLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@FragmentId(id = 615831253)
public class SpecialMasterFragment extends AbsRelativeListFragment implements SpecialMasterRankContract.LoadListener {

    private SpecialMasterTopLayout topLayout;
    private SpecialMasterRankContract.Presenter rankPresenter;

    /**
     * Guards loadDataOnce so the initial list load runs once per fragment instance; it is set only
     * after loadData returns, inside the posted runnable when that path is taken.
     */
    private boolean dataLoaded = false;
    private boolean selectRecommendTag = false;
    /**
     * These initial values apply only when there are no arguments, since argument parsing replaces
     * them with "" and 0 whenever a key is absent.
     */
    private String defaultTagTitle = "推荐";
    private int defaultTagId = 27;

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        topLayout = (SpecialMasterTopLayout) findViewById(R.id.jcj);
        topLayout.setFo(getSourcePath());
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any Throwable from click tracking is swallowed so that the navigation below
                // still runs.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                openMasterList(v);
            }

            public void openMasterList(View v) {
                PlaylistActions.openPlaylistWebPage(SpecialMasterFragment.this, 0, "歌单达人列表");
            }
        });
        // The presenter takes the top layout as its view and this fragment as its load listener.
        // It must exist before onActivityCreated and loadData call load().
        rankPresenter = new SpecialMasterRankPresenter(topLayout, this);
        if (getArguments() != null) {
            // The tag preselection in onItemsLoaded happens only when this flag is true. It needs
            // both the title and the id below to match a side item.
            selectRecommendTag = getArguments().getBoolean("default_select_recommend_tag", false);
            defaultTagTitle = getArguments().getString("KEY_DEFAULT_SELECTED_TAG_TITLE", "");
            defaultTagId = getArguments().getInt("KEY_DEFAULT_SELECTED_TAG_ID", 0);
        }

        StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.SPECIAL_MASTER_PAGE_SHOW));

        initBaseViews();

        initDelegates();
        getTitleDelegate().setTitle((CharSequence) "歌单达人");
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener() {
            @Override
            public void onTitleClick(View v) {
                Bundle bundle = new Bundle();
                // Hands the search page the main adapter's current items as a Serializable under
                // "special_master_list".
                bundle.putSerializable("special_master_list", mainAdapter.getItems());
                SpecialMasterFragment.this.startFragment(SpecialMasterSearchFragment.class, bundle);
            }
        });
        getTitleDelegate().setOnTitleDoubleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                // A double click on the title scrolls the list back to the top, while a single
                // click opens search.
                scrollToTop();
            }
        });
        // Registration lets the onEventMainThread handlers below receive events; it is paired with
        // the unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadData also calls rankPresenter.load() when the network is available, so load() can be
        // reached from both places at startup.
        rankPresenter.load();
        loadDataOnce();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the presenter's pending work before the views it updates go away.
        rankPresenter.unsubscribe();
        EventBus.getDefault().unregister(this);
    }

    private void loadDataOnce() {
        if (dataLoaded) {
            return;
        }
        // With a content layout, the first load is queued on that view's message queue. Without
        // one, it runs at once.
        if (contentLayout != null) {
            runWhenContentReady(new Runnable() {
                @Override
                public void run() {
                    loadData(true);
                    dataLoaded = true;
                }
            });
        } else {
            loadData(true);
            dataLoaded = true;
        }
    }

    /** Runs the action once the content layout is attached and laid out. */
    private void runWhenContentReady(Runnable action) {
        contentLayout.post(action);
    }

    @Override
    protected void loadData(boolean isFromCache) {
        super.loadData(isFromCache);
        // Without network, the base load has already run, but the rank presenter is not reloaded.
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            return;
        }
        rankPresenter.load();
    }

    /**
     * Greenrobot EventBus finds this by its method name and delivers it on the main thread.
     */
    public void onEventMainThread(ProgressRecord record) {
        onUserEvent(record);
    }

    public void onEventMainThread(SingerFollowEvent singerFollowEvent) {
        // Turns a follow event into a ProgressRecord for the same handling path: the second
        // argument is 1 for a follow and 2 for an unfollow, and the third is always 1.
        onUserEvent(new ProgressRecord(singerFollowEvent.getSingerId(),
                singerFollowEvent.isFocus() ? 1 : 2, 1));
    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (getTitleDelegate() != null) {
            getTitleDelegate().updateSkin();
        }
    }

    @Override
    public RelativeListAdapter createAdapter() {
        return new MasterAdapter();
    }

    @Override
    public RelativeListLoader createPresenter(ListCallbacks.Listener loadListener) {
        return new SpecialMasterDataSource(loadListener);
    }

    @Override
    public void onItemClicked(AdapterView<?> parent, View view,
                              int position, long id) {
        Object tag = view.getTag();
        // Rows tagged Long.MIN_VALUE are ignored; a missing or zero tag counts as broken data
        if (tag != null) {
            if (tag instanceof Long && ((Long) tag).longValue() == Long.MIN_VALUE) {
                return;
            }
        }
        if (tag == null || (tag instanceof Long && ((Long) tag).longValue() == 0L)) {
            showToast("数据异常");
        } else {
            // The master's info is stored on the row under a separate tag key. Its nickname is
            // written into this fragment's arguments before the playlist page opens.
            SpecialMasterInfo info = (SpecialMasterInfo) view.getTag(R.id.jby);
            if (getArguments() != null) {
                getArguments().putString("key_custom_identifier", info.getNickname());
            }
            // Passes 40, the same value getUserId returns.
            NavigationUtils.openSpecialMasterPlaylist(this, info, 40);
        }
    }

    @Override
    public void onBeforeFollow() {
        StatisticsReporter.reportEvent(EasyTraceEvent.SPECIAL_MASTER_FOLLOW_CLICK);
    }

    @Override
    protected void onFollowed(long masterId) {
        StatisticsReporter.report(StatEventFactory.createFollowEvent("歌单达人", "歌单/关注/推荐达人/更多", String.valueOf(masterId)));
    }

    @Override
    protected void onUnfollowed(long masterId) {
        StatisticsReporter.report(StatEventFactory.createUnfollowEvent("歌单达人", "歌单/关注/推荐达人/更多", String.valueOf(masterId)));
    }

    @Override
    public void onTagClicked(String tagName) {
        EasyTraceTask task = new EasyTraceTask(getContext(), EasyTraceEvent.SPECIAL_MASTER_TAG_CLICK);
        task.setFt(tagName);
        StatisticsReporter.report(task);
    }

    @Override
    public void onItemsLoaded(ArrayList<MasterListItem> group, ArrayList<MasterListItem> child) {
        super.onItemsLoaded(group, child);

        // Preselect the tag given in the arguments and center it in the side list
        if (selectRecommendTag && sideAdapter.getItems() != null) {
            // Scans the side items for the first tag group whose text and id both match; the break
            // after the first match ends the scan.
            for (int i = 0; i < sideAdapter.getItems().size(); i++) {
                MasterListItem item = sideAdapter.getItems().get(i);
                if (item instanceof RelativeTagGroup) {
                    RelativeTagInfo info = ((RelativeTagInfo) item.getData());
                    if (info != null && TextUtils.equals(info.getText(), defaultTagTitle) && info.getId() == defaultTagId) {
                        MasterListItem itemGroup = sideAdapter.getItems().get(i);
                        if (itemGroup instanceof RelativeTagGroup) {
                            RelativeTagInfo tagInfo = (RelativeTagInfo) itemGroup.getData();
                            // Jumps the main list to the tag's start position, shifted by
                            // insertedCount from the base class.
                            mainListView.setSelection(tagInfo.getPosition() + insertedCount);
                            final int position = i;
                            // Posted so the side list has laid out its children before measuring
                            // them.
                            sideListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Centers the row. For example, a list 800 px high with 100 px
                                    // rows gives (800 - 100) / 2 = 350 px from the top; it is 0
                                    // when no child exists yet, and Math.max clamps negative
                                    // results.
                                    int size = sideListView.getChildAt(0) != null ? (sideListView.getHeight() - sideListView.getChildAt(0).getHeight()) / 2 : 0;
                                    sideListView.setSelectionFromTop(position, Math.max(0, size));
                                    // Marks the row as selected in the adapter and redraws it so
                                    // the highlight matches the scroll position.
                                    sideAdapter.setSelectedPosition(position);
                                    sideAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void initStateView() {
        // The state view only turns search back on; search was hidden in onViewCreated.
        getTitleDelegate().setSearchVisible(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bbo;
    }

    @Override
    protected boolean isDataReady() {
        // Always reports ready, so the base class never waits on a data check here.
        return true;
    }

    @Override
    protected boolean canUnfollow() {
        // Lets users unfollow masters from this list, which is when onUnfollowed gets reported.
        return true;
    }

    @Override
    public String getSourcePath() {
        // Also passed to the top layout in onViewCreated through setFo.
        return "/歌单/歌单达人/";
    }

    @Override
    public int getUserId() {
        // Returns the same 40 used when opening a master's playlist.
        return 40;
    }
}
