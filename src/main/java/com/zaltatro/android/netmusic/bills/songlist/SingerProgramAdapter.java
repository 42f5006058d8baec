package com.zaltatro.android.netmusic.bills.songlist;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;

/**
 * List adapter for a singer's radio programs: each row shows the program's cover, name, how often
 * it was listened to and its intro, in the same row layout as the singer's albums.
 */
public class SingerProgramAdapter extends AbstractKGAdapter<SingerProgram> {

    static class ProgramViewHolder {
        ImageView cover;
        TextView titleText;
        TextView listenCountText;
        TextView introText;
    }

    private final DelegateFragment fragment;
    private final LayoutInflater inflater;

    public SingerProgramAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getContext());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ProgramViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.b_4, null);
            holder = new ProgramViewHolder();
            holder.cover = (ImageView) view.findViewById(com.tencent.talvarix.R.id.icon);
            holder.titleText = (TextView) view.findViewById(R.id.cd);
            holder.listenCountText = (TextView) view.findViewById(R.id.cp);
            holder.introText = (TextView) view.findViewById(R.id.cr);
            holder.cover.setImageResource(R.drawable.chp);
            view.setTag(holder);
        } else {
            holder = (ProgramViewHolder) view.getTag();
        }
        SingerProgram item = getItem(position);
        if (item == null) {
            return view;
        }
        holder.titleText.setText(item.getName());
        holder.listenCountText.setText(fragment.getString(R.string.netmusic_program_listen_count,
                item.getListenCount()));
        holder.introText.setText(item.getIntro());
        String url = item.getImgUrl() == null ? ""
                : DisplayUtils.getSizedImageUrl(fragment.getContext(), item.getImgUrl(), 2, false);
        if (!TextUtils.isEmpty(url)) {
            Glide.with(fragment).load(url).placeholder(R.drawable.chp).into(holder.cover);
        } else {
            holder.cover.setImageResource(R.drawable.chp);
        }
        return view;
    }
}
