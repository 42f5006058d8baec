/*
 * Shows the members of a FishVoiceModel as a list and reports which members were on screen. A
 * scroll listener added in the constructor turns each change in the visible range into message 1
 * on a TraceHandler that runs on the main looper. The message is delayed 200 ms while the user
 * drags and sent at once after a fling starts settling. The handler calls reportTrace, which skips
 * repeated ranges, builds a "groupId:index" string from getVisibleItems and sends one exposure
 * event when the model's loader is active.
 */
package com.zaltatro.android.app.tabting.adapter2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.app.tabting.holder.MiniChildViewHolder;
import com.zaltatro.android.app.tabting.feed.model.FishVoiceModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.view.KGXRecycleView;
import com.zaltatro.android.app.tabting.x.view.LoadMoreScrollListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.follow.MiniChildBean2;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class KuqunUserAdapter extends KGRecyclerView.Adapter {


    private List<MiniChildBean2> users = new ArrayList<>();
    private DelegateFragment fragment;
    private LayoutInflater inflater;
    private TabModel currentData;
    /**
     * lastFirst and lastLast hold the last range that reportTrace handled, and stay -1 until the
     * first one. They are not reset by setData.
     */
    private int lastFirst = -1;
    private int lastLast = -1;
    private final KGXRecycleView recycleView;
    /**
     * The handler is created in the constructor on the main looper. It holds this adapter only
     * through a WeakReference, so queued messages do not keep the adapter reachable.
     */
    private volatile TraceHandler traceHandler;

    public KuqunUserAdapter(final DelegateFragment fragment, final KGXRecycleView recycleView){
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.fragment.getContext());
        this.recycleView = recycleView;
        traceHandler = new TraceHandler(this);
        recycleView.addOnScrollListener(new LoadMoreScrollListener() {

            // true selects delayed reporting and false selects immediate reporting. It starts
            // true, so ranges seen before any fling are delayed.
            private boolean scrolledDown = true;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(DebugLog.isEnabled()){
                    DebugLog.i("XKuqunAdapter", "onScrollStateChanged --- newState:" + newState);
                }

                if(newState == RecyclerView.SCROLL_STATE_SETTLING){
                    //惯性滚动中 移除延迟上报 之后立即上报
                    scrolledDown = false;
                    traceHandler.removeMessages(1);
                }else if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    //拖拽中 延迟上报
                    scrolledDown = true;
                }
            }

            @Override
            public void onVisibleRangeChanged(final int firstVisiblePosition, final int lastVisiblePosition) {
                if(DebugLog.isEnabled()){
                    DebugLog.d("XKuqunAdapter", "onTrace --- first:" + firstVisiblePosition + " last:" + lastVisiblePosition);
                }
                // Each new range replaces any pending message, so only the latest range in a 200
                // ms window is reported. For example, ranges (0,3) and then (1,4) arriving 100 ms
                // apart leave only (1,4).
                if(scrolledDown){
                    //延迟上报
                    traceHandler.removeMessages(1);
                    traceHandler.sendMessageDelayed(traceHandler.obtainMessage(1, firstVisiblePosition, lastVisiblePosition), 200L);
                }else {
                    //立即上报
                    traceHandler.removeMessages(1);
                    traceHandler.sendMessage(traceHandler.obtainMessage(1, firstVisiblePosition, lastVisiblePosition));
                }
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    /**
     * A null model is ignored. Any other model is cast to FishVoiceModel. A new model showing the
     * same visible range as before is not reported again, because lastFirst and lastLast keep
     * their values.
     */
    public void setData(TabModel data){
        if(data == null){
            //不存在返回
            return;
        }
        currentData = data;
        FishVoiceModel model = (FishVoiceModel) data;
        List<MiniChildBean2> list = model.members;

        users.clear();
        if(list != null){
            users.addAll(list);
        }
        // Stores this adapter on the model before the list is refreshed.
        model.adapter = this;
        notifyDataSetChanged();
    }

    /**
     * 检查是否需要上报
     */
    private void reportTrace(final int firstVisiblePosition, final int lastVisiblePosition){
        // The two positions are used only to skip repeats. The reported items come from
        // getVisibleItems, which reads the layout manager when the message is handled, not when it
        // was sent.
        if(lastFirst == firstVisiblePosition && lastVisiblePosition == lastLast){
            //重复而不用重复上报
            return;
        }
        lastFirst = firstVisiblePosition;
        lastLast = lastVisiblePosition;
        String str = getVisibleItems();

        if(TextUtils.isEmpty(str)){
            //无可上报数据
            return;
        }

        //当前的数据
        TabModel model = currentData;
        // currentData is read once into model, so the checks and the cast below all see the same
        // object.
        if(model == null){
            return;
        }

        // Only an active loader is reported. model is a snapshot of currentData taken before the
        // check.
        if(model.getLoader().isActive()){
            // This cast holds because setData stores only models it has already cast to
            // FishVoiceModel.
            FishVoiceModel current = (FishVoiceModel) model;
            int displayMode = current.getDisplayMode();
            if(DebugLog.isEnabled()){
                DebugLog.d("XKuqunAdapter", "checkNeedTrace --- 发送统计:" + str);
            }
            // The event carries a fixed tab label, the model's display mode, "1" or "0" for
            // whether a valid user is present, and the string of visible items.
            StatisticsReporter.report(
                    new EasyTraceTask(EasyTraceKeys.KUQUN_RECOMMEND_EXPOSE)
                            .setSvar1("推荐")
                            .setSvar2(String.valueOf(displayMode))
                            .setIvar1(UserPrefs.hasValidUser() ? "1" : "0")
                            .setAbsSvar3(str)
            );
        }

    }

    /**
     * 返回当前可见item
     */
    public String getVisibleItems(){
        final KGXRecycleView recycleView = this.recycleView;
        if(recycleView == null){
            //列表不存在
            return null;
        }
        if(users.size() <= 0){
            //数据为空
            return null;
        }

        // Works on a copy of users, so the index checks and reads below all see one fixed list.
        List<MiniChildBean2> list = new ArrayList<>(users);
        // This assumes the list uses a LinearLayoutManager, or the cast fails.
        LinearLayoutManager ll = (LinearLayoutManager) recycleView.getLayoutManager();
        // Subtracting 1 turns layout positions into indices in users, as if one row comes before
        // them. The window is always three items from the first visible one. For example, first
        // visible position 4 gives f=3 and l=5.
        int f = ll.findFirstVisibleItemPosition() - 1;
        int l = f + 2;
        int lv = ll.findLastVisibleItemPosition() - 1;

        //滚动到底部时取最后三个
        if(lv == list.size()){
            l = list.size() - 1;
            f = l - 2;
        }
        // Near the top, or with fewer than three members at the bottom, nothing is reported. For
        // example, size 2 at the bottom gives l=1 and f=-1.
        if(f < 0){
            //无可用数据
            return null;
        }

        // A window that runs past the end is rejected. For example, size 5 with first visible
        // position 4 gives f=3 and l=5, so the result is null.
        if(l >= list.size() || l < f){
            //无可用数据
            return null;
        }

        List<MiniChildBean2> vBeans = new ArrayList<>();
        for(int i=f;i<=l;i++){
            vBeans.add(list.get(i));
        }

        if(DebugLog.isEnabled()){
            DebugLog.d("XKuqunAdapter", "getVisibleItem --- 首个可见" + f + " 最后可见" + l);
        }

        if(DebugLog.isEnabled()){
            DebugLog.i("XKuqunAdapter", "getVisibleItem --- visibleList可见的:" + vBeans);
        }

        if(vBeans.size() == 0){
            return null;
        }

        StringBuilder builder = new StringBuilder();

        // Builds "groupId:index" pairs joined by commas, such as "11:4,12:5,13:6". A null member
        // writes 0 as its code.
        for(int i=0;i<vBeans.size();i++){
            builder.append(vBeans.get(i) == null ? 0 : vBeans.get(i).groupId);
            builder.append(":");
            // The index written is the index in users (f+i), not the layout position.
            builder.append(f + i);
            if(i != vBeans.size() - 1){
                builder.append(",");
            }
        }

        return builder.toString();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        return new MiniChildViewHolder(inflater.inflate(R.layout.blu, null), fragment);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if(holder == null){
            return;
        }

        ((MiniChildViewHolder)holder).bind(getUser(position), currentData, position);
    }

    @Override
    public int getCount() {
        if(users != null){
            return users.size();
        }

        return 0;
    }

    private MiniChildBean2 getUser(int position){
        if(users != null && position >= 0 && position < users.size()){
            return users.get(position);
        }
        return null;
    }

    /**
     * Runs on the main thread and turns message 1 into a reportTrace call with arg1 as the first
     * visible position and arg2 as the last.
     */
    static class TraceHandler extends Handler{
        private final WeakReference<KuqunUserAdapter> adapterRef;

        public TraceHandler(KuqunUserAdapter adapter){
            super(Looper.getMainLooper());
            this.adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            final KuqunUserAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            // Reports are dropped once the fragment is no longer alive. Messages already queued
            // are discarded when they arrive.
            if (!adapter.fragment.isAlive()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    adapter.reportTrace(msg.arg1, msg.arg2);
                    break;
            }
        }
    }
}
