/*
 * Feeds a recycler list of SingerProgram items, one inflated row per item. The adapter creates a
 * MineBookViewHolder for each row and hands each bind to the holder's refresh. The holder casts
 * the item and fills in the title, subtitle, episode count, tag label and cover image. It uses the
 * context taken from the fragment's activity both for resizing the cover URL and for the image
 * loader.
 */
package com.zaltatro.android.audiobook.minebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;

import java.lang.ref.WeakReference;

public class MineBookAdapter extends AbstractKGRecyclerAdapter<SingerProgram> {

    private int mode = 0;
    private Context context;
    private DelegateFragment fragment;
    public LayoutInflater inflater;

    @Override
    public int getItemType(int i) {
        return super.getItemType(i);
    }

    /**
     * The context comes from the fragment's activity and the inflater from the fragment, so the
     * fragment has to be attached when the adapter is built.
     */
    public MineBookAdapter(DelegateFragment fragment) {
        this.context = fragment.getActivity();
        this.fragment = new WeakReference<>(fragment).get();
        this.inflater = this.fragment.getLayoutInflater(null);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int type) {
        // Passing false leaves attaching the row to the recycler view itself.
        View view = this.inflater.inflate(R.layout.a67, viewGroup, false);
        return new MineBookViewHolder(view, context);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder != null) {
            viewHolder.refresh(getItem(position), position);
        }
    }

    public static class MineBookViewHolder extends KGRecyclerView.ViewHolder {

        private ImageView coverView;
        private TextView titleText;
        private TextView subtitleText;
        private TextView playCountText;
        private BookTagMixLayout tagLayout;
        private Context context;

        @Override
        public void refresh(Object object, int i) {
            // The cast assumes every item in this adapter is a SingerProgram; any other type
            // throws ClassCastException here.
            bindProgram((SingerProgram) object, i);
        }

        public MineBookViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            coverView = (ImageView) itemView.findViewById(R.id.gpl);
            titleText = (TextView) itemView.findViewById(R.id.gpt);
            subtitleText = (TextView) itemView.findViewById(R.id.gpu);
            playCountText = (TextView) itemView.findViewById(R.id.emw);
            tagLayout = (BookTagMixLayout) itemView.findViewById(R.id.gk6);
        }

        public void bindProgram(SingerProgram program, int i) {
            // The base refresh runs before the null check, so it sees null items too; a null
            // program leaves the row's views exactly as they were.
            super.refresh(program, i);
            if (program == null) return;
            titleText.setText(program.getName());
            AudiobookViewUtils.setCountText(program.getPriority(), subtitleText);
            playCountText.setVisibility(View.VISIBLE);
            AudiobookViewUtils.setEpisodeCountText(program.getSongCount(), playCountText);
            AudiobookViewUtils.setBookTagLabel(program.getSpecial_tag(), tagLayout);
            // A null image URL becomes the empty string, and an empty result from resizing is
            // treated the same way: no image request is made and the cover keeps whatever it
            // already showed.
            String url = program.getImgUrl() == null ? "" : DisplayUtils.resizeImageUrl(context, program.getImgUrl(), 2, false);
            if (!TextUtils.isEmpty(url)) {
                Glide.with(context).load(url).placeholder(R.drawable.chp)
                        .fitCenter().crossFade().into(coverView);
            }
        }
    }
}
