/*
 * Binds a list of album entities into fixed-width cards in a recycler view, sized so three cards
 * share the screen width after a 76dp margin. The constructor derives a card width and a narrower
 * text width from the screen once. Each view holder stamps those sizes onto its inflated layout
 * when it is created, then fills the images, nickname, like count, title and description on every
 * bind. Holders reach the adapter's context, itemWidth and contentWidth through the inner-class
 * link, so those values must be set before any holder is made.
 */
package com.zaltatro.android.app.player.rightpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

public class AlbumContentAdapter extends AbstractKGRecyclerAdapter<AlbumContentEntity> {

    private LayoutInflater inflater;
    private int itemWidth;
    private int contentWidth;
    private Context context;

    public AlbumContentAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        int screenW = DisplayUtil.getScreenWidth(this.context);
        // Integer division truncates. For example, on a 1080px screen where 76dp is 228px,
        // itemWidth = (1080 - 228) / 3 = 284.
        itemWidth = (screenW - DisplayUtil.dip2px(this.context, 76.0F)) / 3;
        // Continuing the example with 12dp as 36px, contentWidth = 284 - 36 = 248. This is the
        // width given to the title and description, and the width the title overflow test compares
        // against.
        contentWidth = itemWidth - DisplayUtil.dip2px(this.context, 12.0F);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false so the recycler view adds the item itself; passing the parent
        // still gives the root view layout params generated by that parent.
        View itemView = inflater.inflate(R.layout.b1d, viewGroup, false);
        return new AlbumViewHolder(itemView);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder viewHolder, int position) {
        ((AlbumViewHolder) viewHolder).bind(getItem(position), position);
    }

    public class AlbumViewHolder extends KGRecyclerView.ViewHolder {

        private View rootView;
        private RelativeLayout coverFrame;
        private KGImageView coverImage;
        private RoundedImageView headerImage;
        private TextView nicknameView;
        private ImageView likeIcon;
        private TextView likeCountView;
        private TextView titleView;
        private TextView descView;
        private AlbumContentEntity entity;
        private LinearLayout contentContainer;

        /**
         * Base-class entry point for refreshing. The cast means data must be an AlbumContentEntity
         * or null, or a ClassCastException is thrown.
         */
        @Override
        public void refresh(Object data, int position) {
            bind((AlbumContentEntity) data, position);
        }

        public AlbumViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            bindViews(rootView);
        }

        private void bindViews(View view) {
            coverFrame = (RelativeLayout) view.findViewById(R.id.irp);
            contentContainer = view.findViewById(R.id.irv);
            coverImage = (KGImageView) view.findViewById(R.id.irq);
            headerImage = (RoundedImageView) view.findViewById(R.id.irr);
            nicknameView = view.findViewById(R.id.irs);
            likeIcon = view.findViewById(R.id.irt);
            likeCountView = view.findViewById(R.id.iru);
            titleView = view.findViewById(R.id.irw);
            descView = view.findViewById(R.id.irx);

            // The casts below require coverFrame and contentContainer to sit in a RelativeLayout
            // and titleView to sit in a LinearLayout in the inflated layout, or a
            // ClassCastException is thrown here.
            RelativeLayout.LayoutParams coverLP = (RelativeLayout.LayoutParams) coverFrame.getLayoutParams();
            coverLP.width = itemWidth;
            // Height is width / 0.75, a 3:4 width-to-height cover. With itemWidth 284 this gives
            // 378.67, which the cast cuts down to 378.
            coverLP.height = (int) (itemWidth / 0.75f);
            coverFrame.setLayoutParams(coverLP);

            RelativeLayout.LayoutParams headerLP = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
            headerLP.width = itemWidth;
            contentContainer.setLayoutParams(headerLP);

            LinearLayout.LayoutParams titleLP = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            titleLP.width = contentWidth;
            titleView.setLayoutParams(titleLP);
            // descView receives the same params instance as titleView, so both get contentWidth.
            descView.setLayoutParams(titleLP);
        }



        public void bind(AlbumContentEntity entity, int position) {
            // The base refresh runs before the null check, so with a null entity the views keep
            // whatever they showed last.
            super.refresh(entity, position);
            this.entity = entity;
            if (this.entity == null) {
                return;
            }

            Glide
                    .with(context)
                    .load(this.entity.getHeader())
                    .placeholder(R.drawable.fgz)
                    .into(headerImage);

            Glide
                    .with(context)
                    .load(this.entity.getCover())
                    .centerCrop()
                    .placeholder(R.drawable.dg2)
                    .into(coverImage);

            // A zero or negative count hides both the icon and the count. The text is also cleared
            // so a recycled holder keeps no earlier number.
            long likeNum = this.entity.getLikeNum();
            if (likeNum > 0) {
                likeCountView.setText(formatCount(likeNum));
                likeCountView.setVisibility(View.VISIBLE);
                likeIcon.setVisibility(View.VISIBLE);
            } else {
                likeCountView.setText("");
                likeCountView.setVisibility(View.GONE);
                likeIcon.setVisibility(View.GONE);
            }

            nicknameView.setText(this.entity.getNickname());
            titleView.setText(this.entity.getTitle());
            descView.setText(this.entity.getShortdesc());

            // Hide the description when the title alone fills the available width
            if (titleView.getPaint().measureText(this.entity.getTitle()) > contentWidth) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Counts from 10,000,000 up show the capped 999+万 label. Counts above 10,000 are divided
         * by 10,000 and shown to one decimal, so 123456 gives 12.3万. Exactly 10,000 stays 10000
         * because the test is strict. String.format uses the default locale, so the decimal
         * separator can differ.
         */
        private String formatCount(long count) {
            String result;
            if (count >= 10000000) {
                result = "999+" + "万";
            } else if (count > 10000) {
                result = String.format("%.1f", (count / 10000.0)) + "万";
            } else {
                result = String.valueOf(count);
            }
            return result;
        }

    }


}
