/*
 * Shows the current user's visitor page. It reads guest_id and singer_id from the arguments and
 * reports a page-show event tagged with the singer id. It then sets up the title and list
 * delegates and wires a VisitorsViewImpl over the inflated layout to a VisitorsPresenter. Data
 * loads start when the page is visible, when retry is tapped by a logged-in user, and when a
 * scroll settles at the list end. List item clicks go to the presenter and a title tap scrolls to
 * the top. The presenter is detached before it is replaced and again on destroy.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.visitor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFactory.DelegateMenuListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.presenter.VisitorsPresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.view.VisitorsView;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.view.VisitorsViewImpl;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * 我的访客
 */
@FragmentId(id = 645324528)
public class VisitorsFragment extends DelegateFragment {
    /**
     * Created in onViewCreated; it stays null until then, which is why the title click listener
     * checks it.
     */
    private VisitorsView visitorsView;
    /**
     * Replaced on every onViewCreated. The anonymous listeners read this field when they fire, not
     * when they are registered, so they always reach the latest presenter.
     */
    private VisitorsPresenter visitorsController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b_f, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaults stay in place when there are no arguments or a key is missing: singerId 0 and
        // guestId -1. Whatever guestId ends up as is handed to the presenter as its target user
        // id.
        long singerId = 0;
        long guestId = -1;
        Bundle arguments = getArguments();
        if(arguments != null){
            guestId = arguments.getLong("guest_id", -1);
            singerId = arguments.getLong("singer_id", 0);
        }
        //统计
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.VISITORS_PAGE_SHOW).setSvar2(String.valueOf(singerId)));
        //页面ui
        initContent();
        visitorsView = new VisitorsViewImpl(view);
        visitorsView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking failures, including Errors, are swallowed so they can never block the
                // retry.
                try{
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {}
                // The retry only reloads when checkLogin returns true.
                if(MusicStoreUtils.checkLogin(getContext()))
                    visitorsController.loadData();
            }
        });
        visitorsView.setScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Asks for more data when the list starts a fling or comes to rest with the last
                // item on screen. For example, with 20 rows a last visible position of 19 triggers
                // loadData.
                if((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        && (view.getLastVisiblePosition() >= view.getCount() - 1)){
                    visitorsController.loadData();
                }
            }
        });
        //presenter
        if(visitorsController != null){
            visitorsController.detach();
        }
        visitorsController = new VisitorsPresenter(this, visitorsView);
        visitorsController.setTargetUserId(guestId);
        // Only loads right away when the user-visible hint is true; otherwise nothing is fetched
        // here.
        if(this.getUserVisibleHint()){
            visitorsController.loadData();
        }
    }

    /**
     * Both delegates must be enabled before initDelegates, and getTitleDelegate is only used after
     * initDelegates.
     */
    private void initContent(){
        enableTitleDelegate();
        enableListDelegate(new DelegateMenuListener() {
            @Override
            public void onListItemClick(ListView listView, View v, int position, long id) {
                // The clicked row index is passed as-is; the presenter maps it to a visitor.
                visitorsController.onItemClick(position);
            }

            @Override
            public void onItemSelected(int position) {
            }

            @Override
            public boolean onItemLongClick (int position){
                return false;
            }

            @Override
            public void onMenuItemClick (MenuItem menuItem, int position, View view){

            }
        });
        initDelegates();
        getTitleDelegate().setMenuButtonVisible(false);
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setTitle((CharSequence) "我的访客");
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                if(visitorsView != null){
                    visitorsView.scrollToTop();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the presenter created in onViewCreated so it stops updating this view.
        visitorsController.detach();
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
