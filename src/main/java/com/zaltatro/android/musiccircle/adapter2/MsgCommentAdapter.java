/*
 * List adapter for comment-message rows. Each bind loads the sender's avatar, a cover for the
 * related music zone entry if there is one, the sender name, the alert text and the formatted add
 * time. A new view is inflated once and keeps a holder in its tag that caches its five child
 * views.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGAdapter;

/**
 * @description 评论消息的adapter
 */
public class MsgCommentAdapter extends AbstractKGAdapter<MsgCommentEntity> {

    private RequestManager glide;

    public MsgCommentAdapter(RequestManager glide) {
        this.glide = glide;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MsgCommentViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.asw, parent, false);
            holder = new MsgCommentViewHolder(view);
        } else {
            holder = (MsgCommentViewHolder) view.getTag();
        }

        MsgCommentEntity bean = getItem(position);
        glide.load(bean.userPic)
                .placeholder(R.drawable.e72)
                .into(holder.avatar);
        if (bean.musicZoneBean != null) {
            // The "{size}" token in the cover URL template is replaced with 150, so
            // "cover_{size}.jpg" becomes "cover_150.jpg".
            String pic = bean.musicZoneBean.objPic.replace("{size}", "150");
            glide.load(pic)
                    .placeholder(R.drawable.chp)
                    .into(holder.coverView);
        } else {
            // With no related entry, the cover falls back to the same drawable used as the load
            // placeholder.
            holder.coverView.setImageResource(R.drawable.chp);
        }
        holder.titleView.setText(bean.userName);
        // Set on every bind, so a recycled row always shows the alert line.
        holder.detailView.setVisibility(View.VISIBLE);
        holder.detailView.setText(bean.alert);
        // addtime is passed to formatTime as is, with no unit conversion.
        holder.timeView.setText(MusicZoneUtils.formatTime(bean.addtime));

        return view;
    }

    private class MsgCommentViewHolder {
        public ImageView avatar;
        public TextView titleView;
        public TextView detailView;
        public TextView timeView;
        public ImageView coverView;

        public MsgCommentViewHolder(View view) {
            view.setTag(this);
            avatar = view.findViewById(R.id.beb);
            titleView = view.findViewById(R.id.bea);
            detailView = view.findViewById(R.id.be7);
            timeView = view.findViewById(R.id.bee);
            coverView = view.findViewById(R.id.i51);
        }
    }
}
