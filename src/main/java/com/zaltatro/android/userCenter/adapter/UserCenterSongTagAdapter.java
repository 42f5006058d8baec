/*
 * Shows a user's profile sections as a sorted list of rows, or one status row when the list is
 * empty, failed or still loading. Each GuestHeadHolder carries an integer index and a delegate
 * with a root view that already exists. The adapter moves that root view into a recycled container
 * row instead of building the row's content itself. Item indices also serve as view types, sharing
 * that space with the status codes 101 to 103. The status setters do not notify the RecyclerView,
 * so callers must call notifyDataSetChanged after changing them.
 */
package com.zaltatro.android.userCenter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.userCenter.guesthead.BaseGuestHeadDelegate;
import com.zaltatro.android.userCenter.newest.NewUserCenterSongListFragment;
import com.zaltatro.android.userCenter.newest.entity.GuestHeadHolder;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class UserCenterSongTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    /**
     * Holds exactly the indices present in items; addItem and removeType check it first, so it
     * must change together with items.
     */
    private HashSet<Integer> typeIds;
    /**
     * Kept sorted by ascending index, because addItem sorts it after every insertion.
     */
    private ArrayList<GuestHeadHolder> items = new ArrayList<>();
    private NewUserCenterSongListFragment fragment;
    private boolean showEmpty = false;
    private boolean showRefresh = false;
    private boolean showLoading = false;
    /**
     * Receives clicks on the retry button of the refresh row.
     */
    private View.OnClickListener externalClickListener;




    public UserCenterSongTagAdapter(NewUserCenterSongListFragment fragment) {
        this.fragment = fragment;
        typeIds = new HashSet<>();
        // The inflater field is declared further down; onCreateViewHolder uses it for every row
        // type.
        inflater = LayoutInflater.from(fragment.getContext());
    }

    /**
     * Does nothing for an unknown type; otherwise it removes the one holder with that index
     * (addItem allows no duplicates) and redraws the whole list.
     */
    public void removeType(int type){
        if(!typeIds.contains(type))
            return;
        typeIds.remove(type);
        GuestHeadHolder toRemove = null;
        for(GuestHeadHolder holder : items){
            if(holder.getIndex()==type){
                toRemove = holder;
                break;
            }
        }
        if(toRemove!=null)
            items.remove(toRemove);
        notifyDataSetChanged();
    }

    /**
     * Returns null when position is at or past the end; a negative position still throws from
     * ArrayList.get.
     */
    public GuestHeadHolder getItem(int position) {
        if(items!=null&&items.size()>position)
            return items.get(position);
        return null;
    }

    /**
     * A second holder with an index already present is dropped, not replaced; for example, items
     * with indices 1 and 5 plus a new 3 become 1, 3, 5.
     */
    public void addItem(GuestHeadHolder holder){
        if(typeIds.contains(holder.getIndex()))
            return;
        typeIds.add(holder.getIndex());
        items.add(holder);
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((GuestHeadHolder)o1,(GuestHeadHolder)o2);
            }

            public int compareItems(GuestHeadHolder holder1,GuestHeadHolder holder2){
                if(holder1.getIndex()==holder2.getIndex()){
                    return 0;
                }else if(holder1.getIndex()>holder2.getIndex())
                    return 1;
                else
                    return -1;
            }
        });
        notifyDataSetChanged();
    }

    private LayoutInflater inflater;



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 102 is the empty row, 101 the refresh row and 103 the loading row; every other view type
        // is a section index and gets a container row.
        if(viewType==102)
            return new EmptyViewHolder(inflater.inflate(R.layout.kg_newucenter_empty_layout,parent,false));
        else if(viewType==101)
            return new RefreshViewHolder(inflater.inflate(com.zaltatro.common.R.layout.kg_newcenter_refresh_layout,parent,false));
        else if(viewType==103)
            return new LoadingViewHolder(inflater.inflate(R.layout.kg_newucenter_loading_layout,parent,false));
        return new ContainerViewHolder(inflater.inflate(com.zaltatro.android.remix.R.layout.bhv,parent,false));
    }

    public void setExternalClickListener(View.OnClickListener externalClickListener) {
        this.externalClickListener = externalClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position)==102){
            ((EmptyViewHolder)holder).emptyText.setText("TA还没有任何音乐内容哦！");
        }else if(getItemViewType(position)==101){
            ((RefreshViewHolder)holder).retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A failure in click tracking is swallowed so the click still reaches the
                    // external listener.
                    try {
                        DataCollector.getInstance().trackClick(view);

                    } catch (Throwable e) {
                    }
                    forwardClick(view);
                }

                public void forwardClick(View view) {
                    if (externalClickListener != null) {
                        externalClickListener.onClick(view);
                    }
                }
            });
        }else if(holder instanceof ContainerViewHolder) {
            ((ContainerViewHolder) holder).bindItem(getItem(position).getGuestHead(),position);
        }
    }

    /**
     * Flags are checked in the order empty, refresh, loading, so empty wins when several are set
     * at once.
     */
    @Override
    public int getItemViewType(int index) {
        // a status page takes the only slot; otherwise the item's index is its view type
        if(showEmpty)
            return 102;
        if(showRefresh)
            return 101;
        if(showLoading)
            return 103;
        return getItem(index).getIndex();
    }

    public void setShowEmpty(boolean b) {
        showEmpty = b;
    }

    public void setShowRefresh(boolean b) {
        showRefresh = b;
    }

    public void setShowLoading(boolean b) {
        showLoading = b;
    }

    @Override
    public int getItemCount() {
        // While any status flag is set the list shows one row, whatever items holds.
        if (showEmpty||showRefresh||showLoading)
            return 1;
        return items.size();
    }

    /**
     * Counts the real sections even while a status row is showing.
     */
    public int getDataCount() {
        return items.size();
    }

    public boolean hasType(int type) {
        for (GuestHeadHolder holder : items) {
            if (holder.getIndex() == type)
                return true;
        }
        return false;
    }

    /**
     * Adds up the measured heights of the items at positions 0 through position inclusive,
     * measuring each root view at exactly screen width with unbounded height. With heights 200,
     * 300 and 400, position 1 gives 500. A negative position gives 0.
     */
    public int getMeasuredHeightUpTo(int position) {
        int measuredHeight = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int index = 0;
        for (GuestHeadHolder holder : items) {
            // Later items are still visited but not measured, so only the index keeps counting.
            if(position>=index){
                holder.getGuestHead().getRootView().measure(widthSpec, heightSpec);
                measuredHeight+= holder.getGuestHead().getRootView().getMeasuredHeight();
                if (DebugLog.debugEnabled) {
                    DebugLog.info("UserCenterSongTagRecylerViewy", "type:" + holder.getIndex()
                            + ",H:" + holder.getGuestHead().getRootView().getMeasuredHeight());
                }
            }
            index++;
        }
        return measuredHeight;
    }

    /**
     * Because a missing type also yields 0, call hasType first when the type at position 0 must be
     * told apart from an absent one.
     */
    public int indexOfType(int type) {
        int index = 0;
        for (GuestHeadHolder holder : items) {
            if (holder.getIndex() == type) {
                break;
            }
            index++;
        }
        // falls back to 0 when the type is not present
        return index<items.size()?index:0;
    }

    /**
     * Returns the single holder with that index, or null.
     */
    public GuestHeadHolder findItemByType(int type) {
        for (GuestHeadHolder holder : items) {
            if (holder.getIndex() == type) {
                return holder;
            }
        }
        return null;
    }

    class RefreshViewHolder extends RecyclerView.ViewHolder {
        private Button retryButton;
        private KGLoadFailureCommonView1 failureView;

        public RefreshViewHolder(View itemView) {
            super(itemView);
            retryButton = (Button) itemView.findViewById(com.zaltatro.android.remix.R.id.ml);
            failureView = (KGLoadFailureCommonView1) itemView.findViewById(com.zaltatro.android.remix.R.id.igg);
            // Called once, when the refresh row is created, not on each bind.
            failureView.onAttached();
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        private TextView emptyText;
        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.dus);
        }
    }

    private class ContainerViewHolder extends RecyclerView.ViewHolder{

        LinearLayout container;
        ContainerViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(com.zaltatro.android.remix.R.id.jqm);
        }

        /**
         * A view can have only one parent, so the delegate's root view is detached from any other
         * parent before it is added here. If it already sits in this container, nothing is moved.
         */
        public void bindItem(BaseGuestHeadDelegate data,int position) {
            View view = data.getRootView();
            if(view.getParent()==null){
                container.removeAllViews();
                container.addView(data.getRootView());
            }else if(view.getParent()!=container){
                ((ViewGroup)view.getParent()).removeView(data.getRootView());
                container.removeAllViews();
                container.addView(data.getRootView());
            }
            // Only the last row gets 100dp of bottom space; the else branch clears it, because a
            // recycled holder keeps its old padding.
            if(position==getItemCount()-1){
                container.setPadding(0, 0, 0, DisplayUtils.dp2px(100f));
            }else {
                container.setPadding(0,0,0,0);
            }
            // Runs on every bind, including rebinding a view that did not move.
            data.onShow();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
