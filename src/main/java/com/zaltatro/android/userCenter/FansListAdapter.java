/*
 * Shows a list of RoomUser rows held in items, binding each one through the base class's
 * ViewHolder and bind helpers, with a follow button styled from the user's follow status. setItems
 * and addItems fill the list without notifying, so callers refresh afterwards. setFilter and
 * updateFollowState change users in place and refresh the list themselves. Guest mode swaps the
 * inflater, the button style and the follow color.
 */
package com.zaltatro.android.userCenter;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.adapter.BaseUserListAdapter;
import com.zaltatro.android.userCenter.guestpage.GuestFansListFragment;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.SourceLabel;
import com.zaltatro.common.userCenter.request.StarVipApi.StarVipResult;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.ktv.level.RoomUserStatusDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FansListAdapter extends BaseUserListAdapter {
    private boolean guestMode;
    private View.OnClickListener followClickListener;
    private Fragment fragment;
    private RoomUserStatusDelegate extraViewHandler;
    private OnListChangedListener changeListener;
    /**
     * isSectionHeader treats any position stored as a value here as a section start.
     */
    private HashMap<String, Integer> positionIndex = new HashMap();
    private ArrayList<RoomUser> items = new ArrayList();
    private HashMap<String, Bitmap> bitmapCache;
    private int tabType = -1;
    private StarVipResult filter;
    private boolean showDetail = true;
    private boolean showHeader = true;

    /**
     * The one click listener serves the follow bar of every row; each bar's tag holds its
     * RoomUser.
     */
    public FansListAdapter(Fragment fragment, View.OnClickListener clickListener) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.followClickListener = clickListener;
        this.bitmapCache = new HashMap();
    }

    public void setExtraViewHandler(RoomUserStatusDelegate handler) {
        this.extraViewHandler = handler;
    }

    public void setGuestMode(boolean guestMode) {
        this.guestMode = guestMode;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void clearBitmapCache() {
        this.bitmapCache.clear();
    }

    public void clearItems() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    /**
     * A null result leaves the list untouched; otherwise the contents are replaced. There is no
     * notify here.
     */
    public void setItems(FriendListResult result) {
        if (result != null) {
            this.items.clear();
            this.items.addAll(result.getUserList());
        }

    }

    public void addItems(FriendListResult result) {
        if (result != null) {
            this.items.addAll(result.getUserList());
        }

    }

    /**
     * Negative or out-of-range positions are ignored; removal does not notify.
     */
    public void removeItem(int position) {
        if (this.items != null && this.items.size() > 0 && position >= 0) {
            if (position >= this.items.size()) {
                return;
            }

            this.items.remove(position);
        }

    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        return position < this.items.size() ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseUserListAdapter.ViewHolder holder;
        View rootView;
        // A fresh row gets a new ViewHolder; a recycled one must carry its ViewHolder as its tag.
        if (convertView == null) {
            rootView = MiniGameUtils.getLayoutInflater(parent.getContext(), guestMode).inflate(R.layout.bif, null);
            holder = new BaseUserListAdapter.ViewHolder(rootView);
        } else {
            rootView = convertView;
            holder = (BaseUserListAdapter.ViewHolder) convertView.getTag();
        }
        // Guest styling runs on every bind, even for positions past the end.
        if (guestMode) {
            if (holder.selectorTip instanceof SkinBasicTransBtn) {
                ((SkinBasicTransBtn) holder.selectorTip).setDftSkinColor(0.6f);
            }
            holder.followButton.applyGuestStyle();
        }
        // Positions past the end return the view with its old contents.
        if (position >= this.items.size()) {
            return rootView;
        }
        RoomUser user = this.items.get(position);
        // Section rows show the divider and the upper-cased sort key in countText.
        if (this.isSectionHeader(position)) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.countText.setText(user.getSortKey().toUpperCase());
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        this.bindUser(fragment, holder, user);
        // There are three cases. With showDetail, the filter drives the status line. For the guest
        // and other-user fragments, or levels 0 and 14, the signature and action row are hidden.
        // Otherwise the signature reads "来自" plus the alias, or the source label when the alias is
        // null; for example, level 5 gives SourceLabel.getSourceLabel(5).
        if (this.showDetail) {
            this.bindUserStatus(holder, user, this.filter);
        } else if (fragment instanceof GuestFansListFragment || fragment instanceof OtherFansListFragment || fragment instanceof OherFollowListFragment || user.getLevel() == 0 || user.getLevel() == 14) {
            holder.signatureText.setText("");
            holder.signatureText.setVisibility(View.GONE);
            holder.actionRow.setVisibility(View.GONE);
        } else {
            if (user.getAlias() != null) {
                holder.signatureText.setText("来自" + user.getAlias());
            } else {
                holder.signatureText.setText(SourceLabel.getSourceLabel(user.getLevel()));
            }

            holder.signatureText.setVisibility(View.VISIBLE);
            holder.actionRow.setVisibility(View.VISIBLE);
        }

        holder.moreButton.setVisibility(View.GONE);
        int color;
        // Guest mode takes a fixed resource color; otherwise the current skin color is used.
        if (this.guestMode) {
            color = parent.getResources().getColor(R.color.cl);
        } else {
            color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        }

        // Status 1 gives button type 3 with an outlined bar, -1 gives type 1 outlined, and any
        // other value gives type 2 with a filled bar.
        if (user.getFollowStatus() == 1) {
            holder.followButton.setCurrType(3);
            holder.holderBar.setBackgroundDrawable(SkinDrawableFactory.createStrokeDrawable(this.context, color));
        } else if (user.getFollowStatus() == -1) {
            holder.followButton.setCurrType(1);
            holder.holderBar.setBackgroundDrawable(SkinDrawableFactory.createStrokeDrawable(this.context, color));
        } else {
            holder.followButton.setCurrType(2);
            holder.holderBar.setBackgroundDrawable(SkinDrawableFactory.createFillDrawable(this.context, color));
        }

        // Without a listener the bar is hidden; with one, the tag tells the shared listener which
        // user was tapped.
        if (this.followClickListener == null) {
            holder.holderBar.setVisibility(View.GONE);
        } else {
            holder.holderBar.setTag(user);
            holder.holderBar.setOnClickListener(this.followClickListener);
            holder.holderBar.setVisibility(View.VISIBLE);
        }

        holder.updateSex(user.getCount());
        holder.bindLevelBadge(user.getGuardLevel(), user.getMessageType(), user.getUnreadCount(), user);
        View ownerMark = holder.ownerMark;
        // The mark is hidden first so a recycled row drops the last user's mark, then handed to
        // extraViewHandler if one is set.
        if (ownerMark != null) {
            ownerMark.setVisibility(View.GONE);
            if (this.extraViewHandler != null) {
                this.extraViewHandler.bindUserStatus(ownerMark, user);
            }
        }

        // A failing setTag is printed and the row is still returned.
        try {
            rootView.setTag(1879048189, user.getUserIdNum());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Copies five star fields into each user the filter has a record for; the others keep theirs.
     * The filter is kept for later binds in detail mode. With a non-empty list, a null filter
     * fails at hasRecord.
     */
    public void setFilter(StarVipResult filter) {
        this.filter = filter;
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext()) {
            RoomUser user = (RoomUser) iterator.next();
            if (filter.hasRecord(user.getUserIdNum())) {
                user.setIdentity(filter.getStarStatus(user.getUserIdNum()));
                user.setVisibility(filter.getTmeStarStatus(user.getUserIdNum()));
                user.setListenCount(filter.getStarId(user.getUserIdNum()));
                user.setAuthInfo(filter.getAuthInfo(user.getUserIdNum()));
                user.setChatStatus(filter.getBizStatus(user.getUserIdNum()));
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Does nothing unless a listener is set; the listener receives the live list.
     */
    public void notifyListChanged() {
        if (this.changeListener != null && this.items != null) {
            this.changeListener.onListChanged(this.items);
        }

    }

    /**
     * Maps followState 3 to status 1, 1 to -1, and anything else to 0. getView then turns state 3
     * back into button type 3 and state 1 into type 1. Only the first user with that id is
     * changed, followed by one refresh.
     */
    public void updateFollowState(long userId, int followState) {
        if (this.items != null) {
            Iterator iterator = this.items.iterator();

            while (iterator.hasNext()) {
                RoomUser user = (RoomUser) iterator.next();
                if (user.getUserIdNum() == userId) {
                    if (followState == 3) {
                        user.setFollowStatus(1);
                    } else if (followState == 1) {
                        user.setFollowStatus(-1);
                    } else {
                        user.setFollowStatus(0);
                    }

                    this.notifyDataSetChanged();
                    break;
                }
            }
        }

    }

    /**
     * containsValue scans all values, so the check is linear in the map size.
     */
    public boolean isSectionHeader(int position) {
        return this.positionIndex != null && this.positionIndex.containsValue(position);
    }

    public void setChangeListener(OnListChangedListener listener) {
        this.changeListener = listener;
    }

    /**
     * Receives the adapter's live item list from notifyListChanged.
     */
    public interface OnListChangedListener {
        void onListChanged(List<RoomUser> users);
    }
}
