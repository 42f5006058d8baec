package com.zaltatro.android.app.minelist.followartist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/** The followed artists who are live: each row shows the artist's picture and name. */
public class FollowArtistAdapter extends AbstractKGRecyclerAdapter<FollowArtistRoomInfo> {

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_artist_item, parent, false);
        return new ArtistHolder(view);
    }

    static class ArtistHolder extends KGRecyclerView.ViewHolder<FollowArtistRoomInfo> {
        private final ImageView avatarView;
        private final TextView nameView;

        ArtistHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.follow_artist_avatar);
            nameView = (TextView) itemView.findViewById(R.id.follow_artist_name);
        }

        @Override
        public void refresh(FollowArtistRoomInfo info, int position) {
            super.refresh(info, position);
            if (info == null) {
                return;
            }
            nameView.setText(info.getNickName());
            Glide.with(itemView.getContext()).load(info.logo).into(avatarView);
        }
    }
}
