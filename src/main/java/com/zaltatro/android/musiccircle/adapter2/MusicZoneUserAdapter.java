/*
 * List adapter for music zone users that keeps no holder: each bind looks up the add time,
 * nickname, avatar and VIP icon views with ViewHolderUtils.findView and fills them from the bean.
 * The avatar is loaded by a Glide request built from the view's context. A CommentLevelBadge
 * created once per adapter binds the VIP icon from the bean's vip_type, m_type and y_type.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.helper.CommentLevelBadge;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.bean.MusicZoneUserBean;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

/**
 * @description 用户 的adapter
 */
public class MusicZoneUserAdapter extends AbstractKGAdapter<MusicZoneUserBean> {
    private DelegateFragment fragment;
    private CommentLevelBadge tagHelper;

    public MusicZoneUserAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        // One badge helper, built with a fixed label string, is shared by every row.
        this.tagHelper = new CommentLevelBadge("音乐圈");
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only a null convertView is inflated; a recycled view is refilled in place.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.ash, parent, false);
        }

        MusicZoneUserBean bean = getItem(position);

        TextView addtimeView = (TextView) ViewHolderUtils.findView(view, R.id.i45);
        addtimeView.setText(MusicZoneUtils.formatTime(bean.getAddtime()));

        TextView nicknameView = (TextView) ViewHolderUtils.findView(view, R.id.e7k);
        nicknameView.setText(bean.getName());

        KGCircularImageViewWithLabel avatarView = (KGCircularImageViewWithLabel) ViewHolderUtils.findView(view, R.id.vh);
        // The label is hidden before CommentUtils sets it with empty text and the bean's star
        // flag.
        avatarView.setIsShowLabel(false);
        CommentUtils.setAvatarLabel(avatarView, "", bean.isKugouStar);
        Glide.with(view.getContext()).load(bean.getPic()).placeholder(R.drawable.e72).into(avatarView);

        ImageView vipIconView = (ImageView) ViewHolderUtils.findView(view, R.id.azm);
        tagHelper.bindIconWithLevel(bean.vip_type, bean.m_type, vipIconView, null, bean.y_type, false, null);

        return view;
    }
}
