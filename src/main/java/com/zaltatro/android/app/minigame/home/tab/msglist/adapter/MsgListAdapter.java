/*
 * Shows message entries in a RecyclerView and passes taps and long presses to one
 * OnMsgItemListener. Each row stores its position in its view tag when bound, and the click
 * handlers look up the entry by that tag in the current list. A list of followed users is matched
 * against each entry's tUid to set its followed flag, and both setItems and setFollowedUsers rerun
 * that matching, so they can be called in either order.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.minigame.home.tab.msglist.entity.MsgEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：消息列表适配器
 */
public class MsgListAdapter extends RecyclerView.Adapter{
    private List<MsgEntity> items = new ArrayList<>();
    private ArrayList<RoomUser> followedUsers = new ArrayList<>(); //关注列表
    private OnMsgItemListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MsgViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<MsgEntity> items) {
        // The caller's list is kept by reference, so later changes to it show up here without a
        // refresh call.
        this.items = items;
        // When no followed users are known, refreshFollowState returns before
        // notifyDataSetChanged, so this call alone does not redraw the list.
        refreshFollowState();
    }

    public List<MsgEntity> getItems() {
        return items;
    }

    public void setListener(OnMsgItemListener listener) {
        this.listener = listener;
    }

    public MsgViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = SkinManager.getLayoutInflater(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = inflater.inflate(R.layout.bzk, parent, false);
        return new MsgViewHolder(itemView);
    }

    public void bindHolder(MsgViewHolder holder, int position) {
        // A failed bind is only logged, so the tag and listeners below are still set on the row.
        try {
            holder.bind(items.get(position));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        // The listeners read this tag when clicked, so a recycled row reports the position it was
        // last bound to.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking errors are swallowed so that a tracking failure cannot stop the
                // listener call.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {

                }
                int index = (int) v.getTag();
                // The bounds check covers a tag that is out of range after the list has been
                // replaced with a shorter one.
                if (index >= 0 && index < items.size()) {
                    MsgEntity msgEntity = items.get(index);
                    if (listener != null) {
                        listener.onItemClick(msgEntity);
                    }
                }
            }
        });


        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    DataCollector.getInstance().trackLongClick(view);
                } catch (Throwable e) {

                }
                int index = (int) view.getTag();
                if (index >= 0 && index < items.size()) {
                    MsgEntity msgEntity = items.get(index);
                    if (listener != null) {
                        listener.onItemLongClick(index, msgEntity);
                    }
                }
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
    }

    /**
     * 刷新关注状态
     */
    private void refreshFollowState() {
        // With an empty follow list, the tFollowed values already on the entries stay as they
        // were.
        if (followedUsers.size() == 0) {
            return;
        }
        for (MsgEntity entity : items) {
            boolean isFollowed = false;
            for (RoomUser rUser : followedUsers) {
                // Each entry scans the whole follow list, so the cost is entries times followed
                // users.
                if (rUser.getUserId() == entity.gettUid()) {
                    isFollowed = true;
                    break;
                }
            }
            // The flag is stored as 1 or 0 on the entry itself, so it persists until the next
            // refresh.
            entity.settFollowed(isFollowed ? 1 : 0);
        }
        notifyDataSetChanged();
    }

    public void setFollowedUsers(ArrayList<RoomUser> users) {
        this.followedUsers = users;
        refreshFollowState();
    }


    public interface OnMsgItemListener {
        void onItemClick(MsgEntity entity);
        void onItemLongClick(int index, MsgEntity entity);
    }
}
