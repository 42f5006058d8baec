/*
 * Shows the red-packet square room list inside the base classify list, with a title bar, a
 * one-time entry tip and a bar announcing new red packets. Data travels through the UI handler:
 * RedPacketPageCallback asks RoomListLoader for a page, page results come back as messages, and
 * each result schedules a 30-second poll that checks for packets relative to latestRedPacketTime.
 * Starting a page load, pausing or destroying the view cancels the pending poll, while resuming
 * requests data again and restarts the stay-time clock. Room exposures and room clicks are
 * reported as analytics events with one-based list positions.
 */
package com.zaltatro.android.app.fanxing.classify.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.classify.convert.ClickThrottle;
import com.zaltatro.android.app.fanxing.classify.convert.RoomListLoader;
import com.zaltatro.android.app.fanxing.classify.entity.Room;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.fanxing.core.util.PreferenceUtils;
import com.zaltatro.fanxing.livehall.logic.PagingCallback;
import com.zaltatro.fanxing.pro.imp.SRoomRedSquareList;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.FxLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 红包广场
 */
@FragmentId(value = 489347693)
public class RedPacketSquareMainFragment extends BaseClassifyFragment {

    /**
     * 分类页顶部的红包广场入口 tips 图标
     */
    private View tipsContainer;

    /**
     * 分类页顶部的红包广场入口关闭按钮
     */
    private View tipsCloseView;

    /**
     * 有新红包 tips
     */
    private TextView newRedPacketTips;

    /**
     * 进入红包广场的时间
     */
    private long enterTimeMillis;

    /**
     * Server time of the latest result, taken from messages 321 and 323; the 30-second poll sends
     * it to the loader as the reference point for the next check.
     */
    private long latestRedPacketTime;
    private RoomListLoader roomListLoader;

    /**
     * Room ids reported by the previous exposure pass; a room still visible in the next pass is
     * skipped rather than reported twice in a row.
     */
    private List<Integer> exposedRoomIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment builds the list view, which is then moved into the vl layout that
        // carries the tips bar g3r at its top.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.vl, container, false);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        View topView = viewGroup.findViewById(R.id.g3r);
        ((RelativeLayout.LayoutParams) layoutParams).addRule(3, R.id.g3r);
        viewGroup.addView(view, viewGroup.indexOfChild(topView) - 1, layoutParams);
        return viewGroup;
    }

    @Override
    protected String getEmptyHint() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader reports back through the UI handler. Its results arrive as the messages
        // handled in handleMessage.
        roomListLoader = new RoomListLoader(getActivity(), getUiHandler());
        initTitleBar(view);
        initTipsViews(view);
        newRedPacketTips = (TextView) view.findViewById(R.id.g3t);
        // Clicks on the new-packet bar go through onClick to handleClick, which reloads the list.
        newRedPacketTips.setOnClickListener(this);
        initBaseViews();
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }

    /**
     * 分类页顶部的红包广场入口
     */
    private void initTipsViews(View view) {
        tipsContainer = view.findViewById(R.id.g3r);
        tipsCloseView = view.findViewById(R.id.g3s);

        // The flag is written true only when the user closes the tip, so after one close the tip
        // stays hidden on every later visit; while it is unset the tip is shown.
        boolean hasShownTips = (Boolean) PreferenceUtils.get(getActivity(), "pre_key_has_show_red_square_tips", false);
        tipsContainer.setVisibility(hasShownTips ? View.GONE : View.VISIBLE);

        tipsCloseView.setOnClickListener(this);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar(View view) {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle((CharSequence) "红包广场");
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }
        });
        getTitleDelegate().setBackEnabled(true);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setShareVisible(false);
    }

    @Override
    public void onClick(View v) {
        // Analytics failures are swallowed so a failing collector never keeps handleClick from
        // running.
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable ignored) {
        }
        handleClick(v);
    }

    public void handleClick(View v) {
        // When the throttle refuses, the click is dropped entirely, including clicks that would
        // otherwise fall through to super.onClick.
        if (!ClickThrottle.allowClickAfter300ms()) {
            return;
        }
        switch (v.getId()) {
            case R.id.g3s:
                // Hiding the tip and saving the flag happen together, so the tip also stays closed
                // after the fragment is recreated.
                if (tipsContainer != null) {
                    tipsContainer.setVisibility(View.GONE);
                    PreferenceUtils.put(getActivity(), "pre_key_has_show_red_square_tips", true);
                }
                break;

            case R.id.g3t:
                // Reloads the list; when the reload goes through RedPacketPageCallback, it hides
                // this bar and cancels the pending poll.
                requestData();
                UmsAgent.onEventWithId(getActivity(), "fx_hongbao_square_page_crossbar_click");
                break;

            case R.id.fxe:
                requestData();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * 显示新红包提示
     */
    public void showNewRedPacketTips() {
        if (newRedPacketTips == null) {
            return;
        }
        newRedPacketTips.setText("有新红包，点击刷新");
        // Alpha is reset to 0 before the view becomes visible, so the bar fades in over 300 ms
        // instead of flashing at full opacity; the exposure event fires on every show.
        newRedPacketTips.setAlpha(0f);
        newRedPacketTips.setVisibility(View.VISIBLE);
        ObjectAnimator alphaOA = ObjectAnimator.ofFloat(newRedPacketTips, "alpha", 0f, 0f, 1.0f);

        alphaOA.setDuration(300).start();
        UmsAgent.onEventWithId(getActivity(), "fx_hongbao_square_page_crossbar_exposure");
    }

    /**
     * 隐藏新红包提示
     */
    public void hideNewRedPacketTips() {
        if (newRedPacketTips == null) {
            return;
        }
        newRedPacketTips.setVisibility(View.GONE);
    }

    @Override
    protected void updateEmptyView(boolean noData) {
        super.updateEmptyView(noData);
        // The custom empty text is set only while the network is available, leaving the base
        // class's message in place when offline.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            TextView emptyTextView = getEmptyTextView();
            if (emptyTextView != null) {
                emptyTextView.setText("还没有人发起红包或者抢币哦");
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        // 如果列表静止则上报包括第一个可见位置和最后一个可见位置
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            reportRoomExposure();
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 322:
                // The string a68 is shown only when dataList is not empty.
                if (!dataList.isEmpty()) {
                    showToast(getString(R.string.a68));

                }
                break;
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        if (msg.what == 323) {
            // A value above zero in arg1 or arg2 means the check found something. For example,
            // arg1 = 2 and arg2 = 0 shows the bar and queues no further poll until another result
            // schedules one, while 0 and 0 schedules another check in 30 seconds.
            if (msg.arg1 > 0 || msg.arg2 > 0) {
                showNewRedPacketTips();
            } else {
                //如果没有更新数据 30秒后重新拉取
                scheduleAutoLoad();
            }
            // msg.obj must hold a Long; it is unboxed here and becomes the reference time for the
            // next check.
            latestRedPacketTime = (long) msg.obj;
            return true;
        } else if (msg.what == 324) {
            //30秒后重新拉取最新数据
            scheduleAutoLoad();
            return true;
        } else if (msg.what == 321 ||
                msg.what == 322) {
            if (msg.what == 321) {
                // Only a successful page (321) carries a result to read; 322 only reschedules the
                // poll and ends the refresh.
                SRoomRedSquareList result = (SRoomRedSquareList) msg.obj;
                latestRedPacketTime = result.time;
                // On page 1 the list scrolls back to the top, so a refresh starts at the first
                // room.
                if (result.page == 1) {
                    getPullToRefreshView().getRefreshableView().smoothScrollToPositionFromTop(0, 0, 0);
                }
                //延迟上报
                getUiHandler().sendEmptyMessageDelayed(326, 300);
            }
            // Every page result, whether success or failure, arms the next 30-second check; the
            // page callback cancels it again when another load starts.
            scheduleAutoLoad();
            onRefreshComplete();
            return false;
        } else if (msg.what == 325) {
            // 检查上次拉取之后是否有新红包
            if (roomListLoader != null) {
                // Passes latestRedPacketTime so the check is made relative to the last result
                // received.
                roomListLoader.loadVoiceRedPacket(getContext(), latestRedPacketTime);
            }
        } else if (msg.what == 326) {
            reportRoomExposure();
        } else if (msg.what == 10109) {

            if (dataList != null) {
                Room room = (Room) msg.obj;
                // indexOf returns -1 for a room no longer in the list, so the reported one-based
                // position is then 0; the third room in the list reports 3.
                int position = dataList.indexOf(room);
                UmsAgent.onEventWithTwoParams(getActivity(), "fx_hongbao_square_page_click_room", "", String.valueOf(position + 1), "");
            }
        }
        return false;
    }

    /**
     * 30秒后拉取最新红包
     */
    public void scheduleAutoLoad() {
        if (getUiHandler() != null) {
            // Each call queues another 325 message without removing earlier ones; cancelAutoLoad
            // removes all of them at once.
            getUiHandler().sendEmptyMessageDelayed(325, 30 * 1000);
        }
    }

    /**
     * 取消自动拉取最新红包
     */
    public void cancelAutoLoad() {
        if (getUiHandler() != null) {
            getUiHandler().removeMessages(325);
        }
    }

    @Override
    protected PagingCallback createLoadCallback() {
        return new RedPacketPageCallback();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelAutoLoad();
        // Stay time in milliseconds since the last onResume; elapsedRealtime is used on both
        // sides, so wall-clock changes do not skew it.
        long uaElapsedTime = SystemClock.elapsedRealtime() - enterTimeMillis;
        UmsAgent.onEventWithTwoParams(getActivity(), "fx_hongbao_square_page_stay_time", "", String.valueOf(uaElapsedTime), "");
    }

    @Override
    protected void onLoadSkipped() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loadCallback != null) {
            loadCallback = createLoadCallback();
        }
        // Reloading on every resume restarts the poll cycle that onPause cancelled.
        requestData();
        enterTimeMillis = SystemClock.elapsedRealtime();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelAutoLoad();
    }

    @Override
    public String getPageName() {
        return "";
    }

    @Override
    public String getEventTag() {
        return null;
    }

    /**
     * Both entry points cancel the pending poll and hide the new-packet bar before loading, so a
     * poll left over from earlier cannot show the bar over data that is being replaced.
     */
    private class RedPacketPageCallback implements PagingCallback {
        @Override
        public void loadPage(int index) {
            cancelAutoLoad();
            hideNewRedPacketTips();
            if (roomListLoader != null) {
                roomListLoader.loadRedSquarePage(getContext(), index);
            }
            FxLog.d("RedPacketSquare", "redpacket page:" + index);
        }

        @Override
        public void loadFirstPage() {
            cancelAutoLoad();
            hideNewRedPacketTips();
            if (roomListLoader != null) {
                roomListLoader.loadRedSquarePage(getContext(), 1);
            }
        }
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    protected String getLoadingHint() {
        return "";
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onPageAttached() {

    }

    @Override
    protected void refreshData() {
        showEmptyOrError(false, false, this);
    }

    /**
     * 列表数据请求结果回调
     */
    @Override
    protected void onPageLoaded(boolean noMoreData) {
        if (loadMoreEnabled && !noMoreData) {//没有更多的数据
            showEndFooter();
            setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if(footerView != null){
                TextView loadingTextView = (TextView) footerView.findViewById(R.id.g2l);                
                ImageView progressBar = (ImageView) footerView.findViewById(R.id.g2k);
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);   
                loadingTextView.setTextColor(Color.parseColor("#999999"));
                loadingTextView.setText("最后一页");
            }
        }else{
            hideFooter();
        }
    }

    /**
     * 上报房间的曝光情况
     */
    public void reportRoomExposure() {
        // A null result from getVisibleRooms ends the pass with no report, and null entries inside
        // the list are skipped.
        List<Room> rooms = getVisibleRooms();
        if (rooms == null) {
            return;
        }

        List<Integer> roomIds = new ArrayList<>();
        for (Room room : rooms) {
            if (room == null) {
                continue;
            }

            // Positions are one-based indexes into the full dataList, not into the visible range:
            // the fifth room in the list reports p2 = 5.
            if (exposedRoomIds.contains(room.getRoomId())) {
                continue;
            }

            int position = dataList.indexOf(room);
            roomIds.add(room.getRoomId());
            Map<String, String> maps = new HashMap<>();
            maps.put("p1", "红包广场");
            maps.put("p2", String.valueOf(position + 1));
            maps.put("aid", String.valueOf(room.kugouId));
            UmsAgent.onEventWithMapParams(getActivity(), "fx_hongbao_square_page_exposure", "", maps);
        }

        // The set is replaced by only the ids reported in this pass, so rooms skipped here are not
        // carried over to the next pass.
        exposedRoomIds.clear();
        exposedRoomIds.addAll(roomIds);
    }

}
