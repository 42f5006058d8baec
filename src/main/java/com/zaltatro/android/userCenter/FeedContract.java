package com.zaltatro.android.userCenter;

import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltatro.common.userCenter.RoomUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend list of the share picker: the friends of the latest chats first, then every friend
 * under the letters. In multi mode each row carries a tick. While searching only the matches show.
 */
public class FeedContract extends UserListAdapter {

    private final ArrayList<RoomUser> topFriends = new ArrayList<>();

    public FeedContract(Fragment fragment, View.OnClickListener itemClickListener, View.OnClickListener actionClickListener) {
        super(fragment, itemClickListener, actionClickListener, null);
    }

    /** The friends shown above the letters; the list shows them at its next refresh. */
    public void setTopFriends(List<RoomUser> friends) {
        topFriends.clear();
        if (friends != null) {
            topFriends.addAll(friends);
        }
    }

    private int topCount() {
        return isSearching() ? 0 : topFriends.size();
    }

    @Override
    public int getCount() {
        return topCount() + super.getCount();
    }

    @Override
    public Object getItem(int position) {
        int top = topCount();
        return position < top ? topFriends.get(position) : super.getItem(position - top);
    }

    /** The row of a letter's first friend, below the top friends. */
    @Override
    public int getPositionOf(String name) {
        int position = super.getPositionOf(name);
        return position < 0 ? position : position + topCount();
    }
}
