/*
 * List adapter that binds each BlackUser to a row view and reuses recycled views. A new row is
 * inflated once and gets a holder that caches its child views in the view tag. Each bind loads the
 * avatar through the injected Glide RequestManager and sets nickname and sex. The action view
 * carries the bound user as its tag and runs the caller's listener, which reads that tag to learn
 * which user was tapped.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.musiccircle.bean.BlackUser;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.KGSexImageView;

/**
 * @description 黑名单列表的 Adapter
 */
public class BlackUserAdapter extends AbstractKGAdapter<BlackUser> {

    private RequestManager glide;
    private View.OnClickListener clickListener;

    public BlackUserAdapter(RequestManager glide, View.OnClickListener clickListener) {
        this.glide = glide;
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BlackUserViewHolder holder;
        // Only a null convertView is inflated; a recycled view already holds its holder as tag,
        // set in the holder constructor.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.at1, parent, false);
            holder = new BlackUserViewHolder(view);
        } else {
            holder = (BlackUserViewHolder) view.getTag();
        }

        BlackUser bean = getItem(position);
        glide.load(bean.pic)
                .placeholder(R.drawable.e72)
                .into(holder.avatar);
        holder.nicknameView.setText(bean.nickname);
        holder.genderView.setSex(bean.sex);
        // Reset on every bind, because a recycled view still holds the previous row's user.
        holder.actionView.setTag(bean);
        holder.actionView.setOnClickListener(clickListener);

        return view;
    }

    private class BlackUserViewHolder {
        TextView nicknameView;
        ImageView avatar;
        TextView actionView;
        KGSexImageView genderView;

        public BlackUserViewHolder(View view) {
            view.setTag(this);
            nicknameView = view.findViewById(R.id.gyi);
            avatar = view.findViewById(R.id.i5g);
            actionView = view.findViewById(R.id.i5h);
            genderView = view.findViewById(R.id.h1z);
        }
    }
}
