/*
 * Backs a list drawn from one flat list of MasterListItem: items of type 0 are RelativeTagGroup
 * headers, which this class draws, and every other item is a content row that a subclass draws in
 * getItemView. For each content row, getView also tells the subclass whether the next row is
 * content too. The adapter keeps a map of users keyed by getUserIdNum, a click listener and flags
 * for subclasses to read while binding. Neither setItems nor setUserMap redraws, so callers call
 * notifyDataSetChanged afterwards.
 */
package com.zaltatro.android.netmusic.discovery.relativelist.adapter;

import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.MasterListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeTagGroup;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.tag.RelativeTagInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

public abstract class RelativeListAdapter extends BaseAdapter {

    protected long currentId;

    /**
     * setItems copies rows into this list, but getItems returns the list itself, so changes made
     * through it show in the adapter.
     */
    protected ArrayList<MasterListItem> items = new ArrayList<>(100);
    protected LongSparseArray<RoomUser> userMap = new LongSparseArray<>(20);
    protected View.OnClickListener clickListener;
    /**
     * Top padding for headers: 26dp above the header at position 0 and 5dp above any later header,
     * worked out once when the adapter is built.
     */
    private int firstItemPadding = DisplayUtils.dpToPx(KGApplication.getContext(), 26.0F);
    private int itemPadding = DisplayUtils.dpToPx(KGApplication.getContext(), 5.0F);

    protected boolean bottomLimited;

    /** Whether a followed row may be unfollowed from the list (the page's canUnfollow()). */
    protected boolean canUnfollow;

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public MasterListItem getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public int getViewTypeCount() {
        // Android requires each value from getItemViewType to lie between 0 and 1 here, so item
        // types other than 0 and 1 break view recycling.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).getItemType();
    }

    public void setCurrentId(long currentId) {
        this.currentId = currentId;
    }

    public void setItems(ArrayList<MasterListItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public ArrayList<MasterListItem> getItems() {
        return items;
    }

    public void setUserMap(LongSparseArray<RoomUser> userMap) {
        AppUtils.checkMainThread();
        // A null map is ignored and the current one stays. Any other map is kept as given, so
        // later addUser, removeUser and release calls change the caller's map.
        if (userMap == null) {
            return;
        }
        this.userMap = userMap;
    }

    public void removeUser(long userId) {
        AppUtils.checkMainThread();
        userMap.remove(userId);
    }

    public void addUser(RoomUser user) {
        AppUtils.checkMainThread();
        userMap.put(user.getUserIdNum(), user);
    }

    public LongSparseArray<RoomUser> getUserMap() {
        return userMap;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0) {
            return getHeaderView(position, convertView, parent);
        } else {
            // Looks at the next row, with the index clamped to the last one. With rows H,A,B,H,C,
            // B is followed by header H and gets false, while C, the last row, looks at itself and
            // gets true.
            boolean isContent = items.get(Math.min(position + 1, items.size() - 1)).getItemType() != 0;
            return getItemView(position, convertView, parent, isContent);
        }
    }

    private View getHeaderView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.b5l, parent, false);
            holder.textView = convertView.findViewById(R.id.dtf);
            // Left padding of 12dp is set only when the view is inflated. Top padding is set on
            // every bind because a recycled header can move to or away from position 0.
            convertView.setPadding(DisplayUtils.dpToPx(KGApplication.getContext(), 12.0F), convertView.getPaddingTop(),
                    convertView.getPaddingRight(), convertView.getPaddingBottom());
            convertView.setTag(R.id.dtf, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.dtf);
        }
        convertView.setPadding(convertView.getPaddingLeft(),
                position == 0 ? firstItemPadding : itemPadding,
                convertView.getPaddingRight(),
                convertView.getPaddingBottom());
        RelativeTagGroup tagGroup = (RelativeTagGroup) items.get(position);
        RelativeTagInfo tagInfo = tagGroup.getTagInfo();
        holder.textView.setText(tagInfo.getText());
        // Headers carry Long.MIN_VALUE as their untyped tag, apart from the holder kept under the
        // R.id.dtf key.
        convertView.setTag(Long.MIN_VALUE);
        return convertView;
    }

    public void setBottomLimited(boolean bottomLimited) {
        this.bottomLimited = bottomLimited;
    }

    public void setCanUnfollow(boolean canUnfollow) {
        this.canUnfollow = canUnfollow;
    }

    /**
     * Called when the skin changes, before the page redraws the rows. This adapter keeps no skin
     * colours of its own (rows read them when bound); one that caches them reloads them here.
     */
    public void refreshSkin() {
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent, boolean isContent);

    public void onDataChanged() {

    }

    /** Drops the rows and the users that the list shows, as a page does when it goes away. */
    public void release() {
        // This empties the map object that was passed to setUserMap, not a copy of it.
        items.clear();
        userMap.clear();
    }

    class ViewHolder {

        TextView textView;
    }
}
