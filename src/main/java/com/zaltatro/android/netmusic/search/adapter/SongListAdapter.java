package com.zaltatro.android.netmusic.search.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.UserSearchTab;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.entity.MessageItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The rows of the user search tab: each user's picture and name, and a follow button that hands
 * the row's position (as the view's tag) to the tab's onFollowClick. The follow state comes from
 * the follow helper once it is loaded, and from follow changes the tab hears of (updateCount).
 */
public class SongListAdapter extends AbstractKGAdapter<MessageItem> {

    private final SearchMainFragment fragment;
    private final UserSearchTab tab;
    /** Hears the follow clicks where no user tab does (the mixed search list). */
    private View.OnClickListener followListener;
    private boolean fromAll;
    private CommentFollowManager followHelper;
    /** The follow state changes heard since the helper was loaded, by user id. */
    private final Map<String, Integer> followCounts = new HashMap<>();

    public SongListAdapter(SearchMainFragment fragment, UserSearchTab tab) {
        this.fragment = fragment;
        this.tab = tab;
    }

    public SongListAdapter(SearchMainFragment fragment, View.OnClickListener followListener) {
        this(fragment, (UserSearchTab) null);
        this.followListener = followListener;
    }

    /** Whether the rows stand in the list of all kinds of results. */
    public void setFromAll(boolean fromAll) {
        this.fromAll = fromAll;
    }

    /** Whether a row's user has the song (by its id or hash) among the works listed. */
    public boolean hasSong(String id) {
        for (MessageItem item : getDatas()) {
            for (com.zaltatro.framework.netmusic.entity.PageResponse.FeedItem feed : item.getItems()) {
                if (id != null && (id.equals(String.valueOf(feed.songId)) || id.equalsIgnoreCase(feed.songHash))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The row of the user at the position, for the mixed search list. */
    public View bindView(int position, View convertView, MessageItem item) {
        return getView(position, convertView, null);
    }

    public void setFollowHelper(CommentFollowManager followHelper) {
        this.followHelper = followHelper;
    }

    /** What the reports name the row by: the search's id of the result entry. */
    public Object getItemKey(MessageItem item) {
        return item != null && item.getMessageId() != null ? item.getMessageId() : "";
    }

    public boolean isFollowed(String userId) {
        Integer count = followCounts.get(userId);
        if (count != null) {
            return CommentFollowManager.isFollowStatus(count);
        }
        return followHelper != null && followHelper.isFollowed(userId);
    }

    /** The follow state of the user changed (an ActionRecord): the rows show it. */
    public void updateCount(long userId, int count) {
        followCounts.put(String.valueOf(userId), count);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        android.content.Context context = parent != null ? parent.getContext() : fragment.getContext();
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = DisplayUtils.dip2px(context, 12.0F);
            row.setPadding(padding, padding, padding, padding);
            int size = DisplayUtils.dip2px(context, 48.0F);
            row.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setPadding(padding, 0, padding, 0);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            TextView follow = new TextView(context);
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tab != null) {
                        tab.onFollowClick(v);
                    } else if (followListener != null) {
                        followListener.onClick(v);
                    }
                }
            });
            row.addView(follow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        MessageItem item = getItem(position);
        ImageView avatar = (ImageView) row.getChildAt(0);
        TextView name = (TextView) row.getChildAt(1);
        TextView follow = (TextView) row.getChildAt(2);
        if (item != null) {
            name.setText(item.getNickname());
            com.bumptech.glide.Glide.with(context).load(item.getAvatar()).placeholder(R.drawable.e39).into(avatar);
            follow.setText(isFollowed(String.valueOf(item.getId())) ? "已关注" : "关注");
        }
        follow.setTag(position);
        return row;
    }
}
