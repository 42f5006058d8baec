package com.zaltatro.android.netmusic.search.adapter;

import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.widget.KSongItemLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.entity.PageResponse;

/**
 * The rows of the K-song search tab: each sung work as a KSongItemLayout, with a menu button
 * (跟唱, 个人空间, 分享) whose picks go to the menu callback, and its singer's name handing the row's
 * position (as the view's tag) to the user click listener.
 */
public class KSongSearchAdapter extends AbstractKGAdapter<PageResponse.FeedItem> {

    private final SearchMainFragment fragment;
    private final ListView listView;
    private final CommentListCallback menuCallback;
    private final View.OnClickListener userClickListener;

    public KSongSearchAdapter(SearchMainFragment fragment, ListView listView, CommentListCallback menuCallback,
                              View.OnClickListener userClickListener) {
        this.fragment = fragment;
        this.listView = listView;
        this.menuCallback = menuCallback;
        this.userClickListener = userClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        KSongItemLayout item;
        final ImageView menuButton;
        if (row == null) {
            row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            item = new KSongItemLayout(parent.getContext());
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            menuButton = new ImageView(parent.getContext());
            menuButton.setImageResource(R.drawable.audio_list_item_rightmenu_chuan);
            row.addView(menuButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            item = (KSongItemLayout) row.getChildAt(0);
            menuButton = (ImageView) row.getChildAt(1);
        }
        PageResponse.FeedItem data = getItem(position);
        if (data != null) {
            item.setKSongEntity(data);
        }
        View singerView = item.findViewById(R.id.gbt);
        if (singerView != null) {
            singerView.setTag(position);
            singerView.setOnClickListener(userClickListener);
        }
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(menuButton, position);
            }
        });
        return row;
    }

    private void showMenu(final View anchor, final int position) {
        if (fragment.getActivity() == null) {
            return;
        }
        PopupMenu popup = new PopupMenu(fragment.getActivity(), anchor);
        popup.getMenu().add(0, R.id.cyu, 0, "跟唱");
        popup.getMenu().add(0, com.zaltatro.common.R.id.pop_rightmenu_my_room, 1, "个人空间");
        popup.getMenu().add(0, R.id.czr, 2, "分享");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuCallback != null) {
                    menuCallback.onMenuItemClick(menuItem, position, anchor);
                }
                return true;
            }
        });
        popup.show();
    }
}
