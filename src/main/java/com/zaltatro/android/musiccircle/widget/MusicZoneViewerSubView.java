/*
 * Shows a reading row with a formatted viewer count and a horizontal strip of viewer avatars, or
 * shrinks to a thin strip when there are no viewers. The constructor inflates the row layout into
 * this view, onFinishInflate looks up the child views and wires the RecyclerView to an inner
 * adapter, and setContentViewerEntity then refills the adapter's user list and resizes the view.
 * Avatars are loaded with Glide into the circular image views held by AvatarHolder.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.app.common.comment.entity.UserInfo;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.musiccircle.bean.ContentViewerEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.CircleImageView;

import java.util.ArrayList;

public class MusicZoneViewerSubView extends LinearLayout {

    public MusicZoneViewerSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public MusicZoneViewerSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    /**
     * Child lookups run here, after inflation has finished; until then the view fields and the
     * adapter are null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.cpz, this, true);
    }


    private StateTextView titleView = null;
    private StateTextView countView = null;
    private RecyclerView avatarList = null;
    private ViewerAdapter adapter = null;
    private LinearLayoutManager layoutManager = null;
    private void bindViews() {
        titleView = (StateTextView) findViewById(R.id.mlj);
        countView = (StateTextView) findViewById(R.id.mlf);
        avatarList = (RecyclerView) findViewById(R.id.mlk);
        adapter = new ViewerAdapter();
        layoutManager = new LinearLayoutManager(getContext());
        // Horizontal so the avatars form a single scrolling row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        avatarList.setLayoutManager(layoutManager);
        avatarList.setAdapter(adapter);
        titleView.setText("阅读");
    }


    /**
     * Always makes the view visible, then picks one of two sizes from the viewer count; when the
     * view has no layout params yet, only the visibility changes are made.
     */
    public void setContentViewerEntity(ContentViewerEntity viewerEntity) {
        setVisibility(View.VISIBLE);

        final ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // A null entity and a count of 0 or less both land here, e.g. count 0 gives a 15dp-high
        // strip with its top margin cleared; the bottom margin is left as it was.
        if (viewerEntity == null || viewerEntity.getCount() < 1) {
            if (layoutParams != null) {
                layoutParams.height = DisplayUtils.dp(15);
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
                }
            }
            findViewById(R.id.mli).setVisibility(View.GONE);
            findViewById(R.id.mlk).setVisibility(View.GONE);
            return;
        }

        if (layoutParams != null) {
            layoutParams.height = DisplayUtils.dp(40);
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.topMargin = DisplayUtils.dp(5);
                marginLayoutParams.bottomMargin = DisplayUtils.dp(5);
            }
        }
        if (countView != null) {
            // formatCount turns the raw count into display text; the title stays fixed as set in
            // bindViews.
            countView.setText(StringUtils.formatCount(viewerEntity.getCount()));
        }
        // The adapter's list is replaced wholesale and fully re-bound rather than diffed, so every
        // avatar row is rebuilt on each call.
        adapter.users.clear();
        adapter.users.addAll(viewerEntity.getUsers());
        adapter.notifyDataSetChanged();
        findViewById(R.id.mli).setVisibility(View.VISIBLE);
        findViewById(R.id.mlk).setVisibility(View.VISIBLE);
    }



    /**
     * Raw Adapter type, so the holder is cast to AvatarHolder on bind; users is the list that
     * setContentViewerEntity refills.
     */
    private class ViewerAdapter extends RecyclerView.Adapter {
        ArrayList<UserInfo> users = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AvatarHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public AvatarHolder createHolder(ViewGroup parent, int viewType) {
            return new AvatarHolder(LayoutInflater.from(getContext()).inflate(
                    R.layout.cq0, parent, false));
        }

        /**
         * Loads the user's avatar URL with Glide, showing the b_1 drawable until the image
         * arrives; Glide is tied to this view's context.
         */
        public void bindHolder(AvatarHolder holder, int position) {
            UserInfo viewerEntity = users.get(position);
            com.bumptech.glide.Glide.with(getContext()).load(viewerEntity.avatarUrl)
                    .placeholder(R.drawable.b_1)
                    .into(holder.avatar);
        }


        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    private class AvatarHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;

        public AvatarHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.l9u);
        }
    }
}
