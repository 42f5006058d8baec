/*
 * Shows a fixed list of recent visitors that the caller passes in as the "visitors_data"
 * parcelable list; nothing is fetched here. The list is set up before the data is applied, and
 * EventBus registration comes last in onViewCreated. While registered, each UserRelationEvent
 * arrives on the main thread and updates the visitors' follow state in the adapter through
 * VisitorStateUpdater. Tapping a row records the click and opens that user's profile.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.visitor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.adapter.VisitorsAdapter;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity.IVisitorsEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity.VisitorsEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.update.VisitorStateUpdater;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.UserRelationEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 近7日来访音乐人列表
 */
@FragmentId(id = 451871786)
public class VisitorsSingerFragment extends DelegateFragment implements AdapterView.OnItemClickListener {
    /**
     * Looked up by android.R.id.list inside the shared layout; the title click uses it to jump to
     * the first row.
     */
    private ListView listView;
    private VisitorsAdapter visitorsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b_f, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化
        initTitle();
        // The adapter must exist before loadVisitors calls setData on it, so the order of these
        // calls matters.
        initListView();
        loadVisitors();
        registerEventBus();
    }

    private void registerEventBus(){
        // Registers with greenrobot EventBus, which finds onEventMainThread by name and runs it on
        // the UI thread. This call is balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTitle(){
        enableTitleDelegate(null);
        getTitleDelegate().initTitleBar();
        getTitleDelegate().setTitle((CharSequence) "近7日来访音乐人");
        getTitleDelegate().setMenuButtonVisible(false);
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                // setSelection(0) jumps straight to the first row without animation.
                if(listView != null)
                    listView.setSelection(0);
            }
        });
    }

    private void initListView(){
        listView = (ListView) findViewById(android.R.id.list);
        visitorsAdapter = new VisitorsAdapter(this);
        listView.setAdapter(visitorsAdapter);
        listView.setOnItemClickListener(this);
    }

    private void loadVisitors(){
        // Requires the arguments bundle to be set; the list is read without a null check and
        // passed straight to the adapter.
        ArrayList arrayList = getArguments().getParcelableArrayList("visitors_data");
        visitorsAdapter.setData(arrayList);
        visitorsAdapter.notifyDataSetChanged();
    }

    public void onVisitorClick(AdapterView<?> parent, final View view, int position, long id) {
        IVisitorsEntity entity = visitorsAdapter.getItem(position);
        // Rows that are not VisitorsEntity, or that are null, are ignored.
        if(entity != null && entity instanceof VisitorsEntity){
            VisitorsEntity visitorsEntity = (VisitorsEntity)entity;
            // Passes the entity's getTimestamp value along with the fixed values 20 and "访客列表".
            NavigationUtils.openUserProfileFrom(this, visitorsEntity.getTimestamp(), 20, "访客列表");
            // The third field depends on isOnline. When true it holds getUserId, and when false it
            // holds getTimestamp, matching the first field's "音乐人"/"非音乐人" label.
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.VISITOR_ITEM_CLICK)
                    .setSvar1(visitorsEntity.isOnline() ? "音乐人" : "非音乐人")
                    .setSvar2(String.valueOf(PreferenceManager2.getInstance().getUserId()))
                    .setAbsSvar3(String.valueOf(visitorsEntity.isOnline() ? visitorsEntity.getUserId() : visitorsEntity.getTimestamp()))
            );
        }
    }

    /**
     * Runs only between register and unregister, and changes the follow state of rows already in
     * the adapter.
     */
    public void onEventMainThread(UserRelationEvent event){
        VisitorStateUpdater.updateVisitorFollowState(event, visitorsAdapter);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        // Analytics errors of any kind are swallowed so navigation still happens.
        try{
            DataCollector.getInstance().trackItemClick(parent, view, pos, id);
        } catch (Throwable t) {}
        onVisitorClick(parent, view, pos, id);
    }
}
