/*
 * Binds one program row: the name, a rank line built from a format string resource, and a cover
 * loaded with Glide. The constructor finds the three views once, and bind fills them each time the
 * adapter calls refresh.
 */
package com.zaltatro.android.app.minelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class ProgramItemViewHolder extends KGRecyclerView.ViewHolder {
    private DelegateFragment fragment;
    private Context context;
    private ImageView coverImage;
    private TextView titleText;
    private TextView rankText;

    public ProgramItemViewHolder(View parent, DelegateFragment fragment) {
        super(parent);
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.coverImage = (ImageView) parent.findViewById(R.id.hx4);
        this.titleText = (TextView) parent.findViewById(R.id.ieo);
        this.rankText = (TextView) parent.findViewById(R.id.iep);
    }

    public void bind(LocalProgram item, int position) {
        this.titleText.setText(item.getName());
        // String.format uses the default locale, taking kg_singer_program_rank_format as the
        // format and getRank as its argument.
        this.rankText.setText(String.format(this.fragment.getString(com.zaltatro.common.R.string.kg_singer_program_rank_format),
                item.getRank()));

        String imageUrl = item.getImgUrl();
        // A null URL becomes "" so that the replace call below gets a string instead of null.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "";
        }
        // The {size} placeholder is replaced with 150; for example, ".../{size}/a.jpg" becomes
        // ".../150/a.jpg". Glide then shows f0_ while loading and f08 on error.
        imageUrl = imageUrl.replace("{size}", "150");

        com.bumptech.glide.Glide.with(this.fragment.getActivity())
                .load(imageUrl)
                .placeholder(R.drawable.f0_)
                .error(R.drawable.f08)
                .crossFade()
                .into(coverImage);
    }

    @Override
    public void refresh(Object data, int position) {
        bind((LocalProgram) data, position);
    }
}
