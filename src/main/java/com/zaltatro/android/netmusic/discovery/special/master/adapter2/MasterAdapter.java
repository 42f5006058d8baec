package com.zaltatro.android.netmusic.discovery.special.master.adapter2;

import android.text.SpannableString;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FollowTextView;
import com.zaltatro.android.netmusic.discovery.relativelist.adapter.RelativeListAdapter;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.netmusic.discovery.ui.PlaylistTagParser;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.glide.CircleTransformation;

import java.util.HashMap;
import java.util.List;

/**
 * Rows are keyed by info.getTimestamp(), which is used both to look up the follow state and to tag
 * the row.
 */
public class MasterAdapter extends RelativeListAdapter {
    /**
     * Keyed by user id. Index 0 overrides the title and index 1 the subtitle, and a null entry
     * falls back to the plain text. Each list needs at least two elements.
     */
    protected HashMap<Long, List<SpannableString>> spannableTexts = new HashMap<>();
    /** False hides every follow button. */
    private boolean followEnabled = true;
    /**
     * The user whose row plays the follow animation at its next bind: the one last added through
     * addUser, so a row recycled for another master shows its state without animating. -1 for none.
     */
    private long animateFollowId = -1;

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent, boolean needPlayList) {
        final ViewHolder vh;
        View v;
        if (convertView == null) {
            vh = new ViewHolder();
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bbp, parent, false);
            vh.coverView = (ImageView) v.findViewById(R.id.jbw);
            vh.badgeView = (ImageView) v.findViewById(R.id.h14);
            vh.titleView = (TextView) v.findViewById(R.id.jby);
            vh.subtitleView = (TextView) v.findViewById(R.id.jcm);
            vh.followView = (FollowTextView) v.findViewById(R.id.jcl);
            vh.dividerView = v.findViewById(R.id.jcn);
            vh.dividerView.setVisibility(View.GONE);
            vh.followView.setOnClickListener(clickListener);
            // The holder goes under R.id.jck because the plain tag is later set to the timestamp.
            v.setTag(R.id.jck, vh);
        } else {
            vh = (ViewHolder) convertView.getTag(R.id.jck);
            v = convertView;
        }
        SpecialMasterInfo info = (SpecialMasterInfo) items.get(position).getData();
        // A timestamp with no entry in userMap is shown as not followed.
        RoomUser user = userMap.get(info.getTimestamp());
        vh.titleView.setVisibility(TextUtils.isEmpty(info.getTitle()) ? View.GONE : View.VISIBLE);
        CharSequence summary = PlaylistTagParser.composeTitle(info.getSummary(), info.getUrl());
        vh.badgeView.setVisibility(info.isActive() ? View.VISIBLE : View.GONE);

        bindFollowState(vh, user, info);

        // Cast to long so the tag is a boxed Long rather than an Integer.
        v.setTag(info.getTimestamp());
        v.setTag(R.id.jby, info);

        com.bumptech.glide.Glide.with(vh.coverView.getContext()).load(info.getDesc()).placeholder(R.drawable.c82).transform(new BitmapTransformation[]{new CircleTransformation(vh.coverView.getContext())}).into(vh.coverView);
        vh.subtitleView.setText(summary);
        vh.subtitleView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        vh.titleView.setText(info.getTitle());

        // Applied after the plain text so the span overrides win.
        if (spannableTexts != null) {
            List<SpannableString> spannableStrings = spannableTexts.get(info.getUserId());
            if (spannableStrings != null) {
                vh.titleView.setText((spannableStrings.get(0) == null) ? info.getTitle() : spannableStrings.get(0));
                vh.subtitleView.setText((spannableStrings.get(1) == null) ? summary : spannableStrings.get(1));
                vh.titleView.setPadding(vh.titleView.getPaddingLeft(), vh.titleView.getPaddingTop(), vh.titleView.getPaddingRight(), vh.titleView.getPaddingBottom());
                vh.subtitleView.setPadding(vh.subtitleView.getPaddingLeft(), vh.subtitleView.getPaddingTop(), vh.subtitleView.getPaddingRight(), vh.subtitleView.getPaddingBottom());
            }
        }

        return v;
    }

    private void bindFollowState(ViewHolder vh, RoomUser user, SpecialMasterInfo item) {
        // The current user's own row hides the follow button. Otherwise the timestamp tag lets the
        // shared clickListener identify the row.
        boolean animateFollow = animateFollowId != -1 && animateFollowId == item.getTimestamp();
        if (animateFollow) {
            animateFollowId = -1;
        }
        if (!followEnabled || currentId == item.getTimestamp()) {
            vh.followView.setVisibility(View.GONE);
        } else if (user == null) {
            vh.followView.setTag(item.getTimestamp());
            vh.followView.setFollowState(false, !animateFollow);
            vh.followView.setVisibility(View.VISIBLE);
        } else {
            vh.followView.setTag(item.getTimestamp());
            vh.followView.setFollowState(true, !animateFollow);
            vh.followView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passing null turns the overrides off; getItemView checks for null.
     */
    public void setSpannableTexts(HashMap<Long, List<SpannableString>> spannableTexts) {
        this.spannableTexts = spannableTexts;
    }

    @Override
    public void setUserMap(LongSparseArray<RoomUser> users) {
        super.setUserMap(users);
    }

    /** Shows the user as followed; the user's row animates the change at its next bind. */
    @Override
    public void addUser(RoomUser user) {
        super.addUser(user);
        animateFollowId = user.getUserIdNum();
    }

    /** Shows the user as not followed. */
    public void setUnfollowed(long userId) {
        removeUser(userId);
        if (animateFollowId == userId) {
            animateFollowId = -1;
        }
    }

    /** False hides the follow buttons of all rows; takes effect at the next bind. */
    public void setFollowEnabled(boolean followEnabled) {
        this.followEnabled = followEnabled;
    }

    /**
     * Receives the follow button clicks; the button's tag holds the row's timestamp. Must be set
     * before the rows are first created.
     */
    public void setOnFollowClickListener(View.OnClickListener listener) {
        setClickListener(listener);
    }

    /**
     * Clears items only; spannableTexts and the follow states are kept.
     */
    public void clearItems() {
        items.clear();
    }

    class ViewHolder {
        FollowTextView followView;
        ImageView coverView, badgeView;
        TextView titleView;
        TextView subtitleView;
        View dividerView;
    }
}
