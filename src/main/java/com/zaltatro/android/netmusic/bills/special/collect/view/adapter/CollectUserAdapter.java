/*
 * Shows a list of user rows. Each row gets a nickname, an avatar loaded with Glide over a shared
 * placeholder, a sex icon, and two optional text lines that depend on the model's user info. Data
 * comes in through setItems, and getCount reports zero until a list is set. A row click is first
 * passed to DataCollector and then handed to the CollectClickListener along with that row's model.
 */
package com.zaltatro.android.netmusic.bills.special.collect.view.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.KGSexImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;

public class CollectUserAdapter extends KGRecyclerView.Adapter {
    private ArrayList<SpecialCollectUserModel> items;
    private LayoutInflater inflater;
    private Fragment fragment;
    private CollectClickListener listener;
    private Drawable defaultAvatar;

    public CollectUserAdapter(Fragment fragment, CollectClickListener listener){
        this.inflater = LayoutInflater.from(fragment.getActivity());
        this.fragment = fragment;
        this.listener  = listener;
        // The placeholder is loaded once here and shared by every row. The fragment must already
        // have an activity when the adapter is built, because both the inflater and this drawable
        // come from it.
        this.defaultAvatar = fragment.getActivity().getResources().getDrawable(R.drawable.fgz);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false, so the recycler attaches it itself.
        View itemView = this.inflater.inflate(R.layout.cic, parent, false);
        return new UserViewHolder(itemView);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onMakeViewHolder, and that method only creates UserViewHolder,
        // so this cast matches.
        UserViewHolder uHolder = (UserViewHolder) holder;
        uHolder.bind(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before setItems is
        // called.
        return items == null ? 0 : items.size();
    }

    /**
     * Stores the caller's list reference as given. Nothing is refreshed here.
     */
    public void setItems(ArrayList<SpecialCollectUserModel> items) {
        this.items = items;
    }

    private class UserViewHolder extends KGRecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private KGSexImageView sexView;
        private TextView collectCountView;
        private TextView recentCollectView;

        UserViewHolder(View itemView) {
            super(itemView);
            this.avatarView = (ImageView) itemView.findViewById(R.id.dp1);
            this.nameView = (TextView) itemView.findViewById(R.id.dp2);
            this.sexView = (KGSexImageView) itemView.findViewById(R.id.m6u);
            this.collectCountView = (TextView) itemView.findViewById(R.id.m6v);
            this.recentCollectView = (TextView) itemView.findViewById(R.id.m6w);
        }

        void bind(int position) {
            // Reads from the adapter's current list, so position must be below getCount.
            final SpecialCollectUserModel model = CollectUserAdapter.this.items.get(position);

            // A new listener is set on each bind so that it captures this row's model. A recycled
            // view therefore never reports the model of the row it showed before.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (CollectUserAdapter.this.listener != null) {
                        CollectUserAdapter.this.listener.onItemClick(v, model);
                    }
                }

                @Override
                public void onClick(View v) {
                    // Tracking failures are swallowed so that a logging error never stops the
                    // click from reaching handleClick.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });
            this.nameView.setText(model.getNickname());
            Glide.with(CollectUserAdapter.this.fragment)
                    .load(model.getAvatarUrl())
                    .placeholder(CollectUserAdapter.this.defaultAvatar)
                    .into(this.avatarView);
            this.sexView.setSex(model.getIndex());

            SpecialCollectUserModel.UserInfo2 info = model.getUserInfo();
            // Every branch sets the visibility of both lines because recycled views keep their
            // earlier state. A null info, or a level of 0 or less, hides both lines. With a level
            // of 5, the count line shows 5, and the second line appears only if the info nickname
            // is non-empty.
            if (info != null) {
                if (info.level > 0) {
                    this.collectCountView.setVisibility(View.VISIBLE);
                    this.collectCountView.setText("收藏歌单 " + info.level);
                    String name = info.getNickname();
                    if (!TextUtils.isEmpty(name)) {
                        this.recentCollectView.setVisibility(View.VISIBLE);
                        this.recentCollectView.setText("最近收藏 《" + name + "》");
                    } else {
                        this.recentCollectView.setVisibility(View.GONE);
                    }
                } else {
                    this.collectCountView.setVisibility(View.GONE);
                    this.recentCollectView.setVisibility(View.GONE);
                }
            } else {
                this.collectCountView.setVisibility(View.GONE);
                this.recentCollectView.setVisibility(View.GONE);
            }
        }
    }
}
