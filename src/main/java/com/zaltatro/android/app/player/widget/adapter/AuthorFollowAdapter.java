package com.zaltatro.android.app.player.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the player page's "choose an author" list: each author's avatar and name, and a
 * follow button that says whether the user follows them. The row and its button carry the author
 * as their tag; a tap on the row, on "follow" or on "followed" goes to its listener.
 */
public class AuthorFollowAdapter extends BaseAdapter {
    private final Context context;
    private final List<AuthorFollowEntity> authors = new ArrayList<>();
    private View.OnClickListener itemClickListener;
    private View.OnClickListener followClickListener;
    private View.OnClickListener unfollowClickListener;

    public AuthorFollowAdapter(Context context) {
        this.context = context;
    }

    /** Shows the given authors in place of the ones shown; null shows none. */
    public void setData(List<AuthorFollowEntity> list) {
        authors.clear();
        if (list != null) {
            authors.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setFollowClickListener(View.OnClickListener followClickListener) {
        this.followClickListener = followClickListener;
    }

    public void setUnfollowClickListener(View.OnClickListener unfollowClickListener) {
        this.unfollowClickListener = unfollowClickListener;
    }

    @Override
    public int getCount() {
        return authors.size();
    }

    @Override
    public AuthorFollowEntity getItem(int position) {
        return authors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.player_author_follow_item, parent, false);
        AuthorFollowEntity author = getItem(position);
        ImageView avatar = (ImageView) row.findViewById(R.id.player_author_follow_avatar);
        TextView name = (TextView) row.findViewById(R.id.player_author_follow_name);
        TextView follow = (TextView) row.findViewById(R.id.player_author_follow_button);

        String shownName = !TextUtils.isEmpty(author.name) ? author.name
                : !TextUtils.isEmpty(author.authorName) ? author.authorName : author.singerName;
        name.setText(shownName);
        if (!TextUtils.isEmpty(author.avatarUrl)) {
            Glide.with(context).load(author.avatarUrl).placeholder(R.drawable.player_author_follow_avatar).into(avatar);
        } else {
            avatar.setImageResource(R.drawable.player_author_follow_avatar);
        }
        follow.setText(author.followed ? R.string.player_author_followed : R.string.player_author_follow);
        follow.setSelected(author.followed);

        row.setTag(author);
        follow.setTag(author);
        row.setOnClickListener(itemClickListener);
        follow.setOnClickListener(author.followed ? unfollowClickListener : followClickListener);
        return row;
    }
}
