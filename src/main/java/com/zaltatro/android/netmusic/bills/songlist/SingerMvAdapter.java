package com.zaltatro.android.netmusic.bills.songlist;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.bills.entity.SingerMvEntry;

/**
 * The rows of a singer's MV list: the cover, the song and the singer of each MV. Recycled rows
 * keep their holder in the view's tag.
 */
public class SingerMvAdapter extends AbstractKGAdapter<SingerMvEntry> {

    private final DelegateFragment fragment;

    public SingerMvAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    private static class ViewHolder {
        KGImageView coverView;
        TextView titleView;
        TextView subtitleView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.o5, parent, false);
            holder = new ViewHolder();
            holder.coverView = (KGImageView) convertView.findViewById(R.id.cg7);
            holder.titleView = (TextView) convertView.findViewById(R.id.cga);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.cg_);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SingerMvEntry item = getItem(position);
        if (item != null) {
            String cover = item.imgUrl;
            if (!TextUtils.isEmpty(cover)) {
                cover = DisplayUtils.getResizedImageUrl(fragment.getActivity(), cover, 1, false);
            }
            Glide.with(fragment).load(cover).placeholder(fragment.getResources().getDrawable(R.drawable.d6x)).fitCenter().crossFade().into(holder.coverView);
            holder.titleView.setText(item.songName);
            holder.subtitleView.setText(item.singerName);
        }
        return convertView;
    }
}
