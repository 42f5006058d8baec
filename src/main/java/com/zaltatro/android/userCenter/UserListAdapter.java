/*
 * Adapts a letter-indexed friend list: items holds all users and filteredItems holds search
 * results, and getCurrentList picks one through the inherited isSearching. setData loads users and
 * a name-to-position map, while setFilter merges star data into the users. getView binds rows
 * through the base class helpers and adds a checkbox in edit mode. setData and the list setters do
 * not notify, so callers refresh after them.
 */
package com.zaltatro.android.userCenter;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.adapter.BaseUserListAdapter;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.request.StarVipApi.StarVipResult;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UserListAdapter extends BaseUserListAdapter {
    private boolean guestMode;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener actionClickListener;
    private Fragment fragment;
    /**
     * Names mapped to row positions from the LetterIndex, read by getPositionOf.
     */
    private HashMap<String, Integer> positionIndex = new HashMap();
    private ArrayList<RoomUser> items = new ArrayList();
    /**
     * Holds the same RoomUser objects as items when filled by setData or resetFilteredItems, so
     * filter updates reach them.
     */
    private ArrayList<RoomUser> filteredItems = new ArrayList();
    private HashMap<String, Bitmap> bitmapCache;
    private StarVipResult filter;
    private boolean editMode = false;
    private ArrayList<Long> selectedIds;
    private CompoundButton.OnCheckedChangeListener checkListener;
    private boolean compactPadding = false;
    /**
     * Gives the divider a click listener so taps on it are consumed there instead of reaching
     * views behind it.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private View.OnClickListener moreClickListener;

    /**
     * Row clicks go to itemClickListener, with the RoomUser as the row's tag.
     */
    public UserListAdapter(Fragment fragment, View.OnClickListener itemClickListener, View.OnClickListener actionClickListener, View.OnClickListener moreClickListener) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.itemClickListener = itemClickListener;
        this.actionClickListener = actionClickListener;
        this.moreClickListener = moreClickListener;
        this.bitmapCache = new HashMap();
    }

    /** The listener of the rows' "more" button. */
    public void setMoreClickListener(View.OnClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** Multi mode: each row has a tick, and a tap ticks or unticks the friend. */
    public void setMultiMode(boolean multiMode) {
        setEditMode(multiMode);
    }

    public void setSelectedIds(ArrayList<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void setGuestMode(boolean guestMode) {
        this.guestMode = guestMode;
    }

    /**
     * Order matters: the filter is applied to the new items before filteredItems is rebuilt from
     * them. A null argument changes nothing.
     */
    public void setData(LetterIndex data) {
        if (data != null) {
            this.items.clear();
            this.items.addAll(data.getItems());
            this.applyFilter();
            this.filteredItems.clear();
            this.filteredItems.addAll(this.items);
            this.positionIndex.clear();
            this.positionIndex.putAll(data.getPositionMap());
        }

    }

    /**
     * Returns the live list; changes made by a caller show up in getCount.
     */
    public ArrayList<RoomUser> getItems() {
        return this.items;
    }

    /**
     * Copies the contents, so later changes to the argument don't affect the adapter.
     */
    public void setFilteredItems(ArrayList<RoomUser> filteredItems) {
        this.filteredItems.clear();
        this.filteredItems.addAll(filteredItems);
    }

    /**
     * A new list holding the same RoomUser objects.
     */
    public ArrayList<RoomUser> getItemsCopy() {
        return new ArrayList(this.items);
    }

    /**
     * Only items and positionIndex are cleared, with no refresh.
     */
    public void clearData() {
        if (this.items != null) {
            this.items.clear();
        }

        if (this.positionIndex != null) {
            this.positionIndex.clear();
        }

    }

    private ArrayList<RoomUser> getCurrentList() {
        return this.isSearching() ? this.filteredItems : this.items;
    }

    public void resetFilteredItems() {
        this.filteredItems.clear();
        this.filteredItems.addAll(this.items);
    }

    /**
     * Counts whichever list getCurrentList returns, so the count changes when searching starts or
     * stops.
     */
    @Override
    public int getCount() {
        return this.getCurrentList().size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        return position < this.getCurrentList().size() ? this.getCurrentList().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseUserListAdapter.ViewHolder holder;
        View rootView;
        // Only a fresh row gets the divider listener; recycled rows keep it along with their
        // ViewHolder tag.
        if (convertView == null) {
            rootView = MiniGameUtils.getLayoutInflater(parent.getContext(), guestMode).inflate(R.layout.bif, null);
            holder = new BaseUserListAdapter.ViewHolder(rootView);
            holder.divider.setOnClickListener(this.emptyClickListener);
        } else {
            rootView = convertView;
            holder = (BaseUserListAdapter.ViewHolder) convertView.getTag();
        }

        if (position >= this.getCount()) {
            return rootView;
        } else {
            RoomUser user = (RoomUser) this.getItem(position);
            if (this.guestMode && holder.selectorTip instanceof SkinBasicTransBtn) {
                ((SkinBasicTransBtn) holder.selectorTip).setDftSkinColor(0.6f);
            }

            // Stores the row's current position on the user as its score at each bind.
            user.setScore(position);
            holder.rootRow.setTag(user);
            holder.rootRow.setOnClickListener(this.itemClickListener);
            // Compact mode widens only the right padding, from 12dp to 23dp; the left stays at
            // 12dp.
            if (this.compactPadding) {
                holder.rootRow.setPadding(DisplayUtils.dip2px(context, 12.0f), 0, DisplayUtils.dip2px(context, 23.0f), 0);
            } else {
                holder.rootRow.setPadding(DisplayUtils.dip2px(context, 12.0f), 0, DisplayUtils.dip2px(context, 12.0f), 0);
            }

            this.bindUser(this.fragment, holder, user);
            this.bindUserStatus(holder, user, this.filter);
            // Only level 8 shows the crown.
            if (user.getLevel() == 8) {
                holder.crownIcon.setVisibility(View.VISIBLE);
            } else {
                holder.crownIcon.setVisibility(View.GONE);
            }

            // With the inherited clickListener set, the follow bar gives way to selectorTip, whose
            // tag carries the user.
            if (this.clickListener != null) {
                holder.holderBar.setVisibility(View.GONE);
                holder.selectorTip.setVisibility(View.VISIBLE);
                holder.selectorTip.setTag(user);
                holder.selectorTip.setOnClickListener(this.clickListener);
            }

            if (this.editMode) {
                holder.holderBar.setVisibility(View.GONE);
                holder.selectBox.setVisibility(View.VISIBLE);
                // The checkbox shows whether the friend is ticked. A recycled box still holds the
                // listener from its last bind, so this setChecked may fire it.
                holder.selectBox.setChecked(user.isSelected());
                // Attached after setChecked, so restoring the state does not call this listener.
                holder.selectBox.setOnCheckedChangeListener(this.checkListener);
            } else {
                holder.selectBox.setVisibility(View.GONE);
            }

            try {
                rootView.setTag(1879048189, user.getUserIdNum());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return rootView;
        }
    }

    /**
     * The first filter is stored as is; later ones are merged into that stored object. Either way,
     * all items get the merged data and the list refreshes.
     */
    public void setFilter(StarVipResult filter) {
        if (this.filter == null) {
            this.filter = filter;
        } else {
            this.filter.merge(filter);
        }

        this.applyFilter();
        this.notifyDataSetChanged();
    }

    /**
     * Copies five fields into each user that has a record; users without one keep their values.
     * Only items is walked.
     */
    private void applyFilter() {
        if (this.filter != null) {
            Iterator iterator = this.items.iterator();

            while (iterator.hasNext()) {
                RoomUser user = (RoomUser) iterator.next();
                if (this.filter.hasRecord(user.getUserIdNum())) {
                    user.setIdentity(this.filter.getStarStatus(user.getUserIdNum()));
                    user.setVisibility(this.filter.getTmeStarStatus(user.getUserIdNum()));
                    user.setListenCount(this.filter.getStarId(user.getUserIdNum()));
                    user.setAuthInfo(this.filter.getAuthInfo(user.getUserIdNum()));
                    user.setChatStatus(this.filter.getBizStatus(user.getUserIdNum()));
                }
            }
        }

    }

    /**
     * Maps followState 3 to status 0 and also sets the vip flag for invitable users; 1 maps to 1
     * and any other value to -1. Searches items only, stops at the first match and refreshes once.
     */
    public void updateFollowState(long userId, int followState) {
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext()) {
            RoomUser user = (RoomUser) iterator.next();
            if (user.getUserIdNum() == userId) {
                if (followState == 3) {
                    user.setFollowStatus(0);
                    if (user.isInvitable()) {
                        user.setVipFlag(true);
                    }
                } else if (followState == 1) {
                    user.setFollowStatus(1);
                } else {
                    user.setFollowStatus(-1);
                }

                this.notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * Returns -1 when the name is absent.
     */
    public int getPositionOf(String name) {
        return this.positionIndex != null && this.positionIndex.containsKey(name) ? this.positionIndex.get(name) : -1;
    }

    public void setCompactPadding(boolean compactPadding) {
        this.compactPadding = compactPadding;
    }

    /**
     * Walks a copy of items, skipping null entries; returns the first user with a matching id, or
     * null when none matches or the list is empty.
     */
    public RoomUser findItemById(long kugouId) {
        if (this.items != null && !this.items.isEmpty()) {
            Iterator iterator = (new ArrayList(this.items)).iterator();

            RoomUser item;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                item = (RoomUser) iterator.next();
            } while (item == null || item.getUserIdNum() != kugouId);

            return item;
        } else {
            return null;
        }
    }
}
