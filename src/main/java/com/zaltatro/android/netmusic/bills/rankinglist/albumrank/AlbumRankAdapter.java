/*
 * Binds album ranking rows in a list. Each getView call reuses a recycled row through a holder
 * stored in the row's tag. It then fills the cover, names, a purchase count, a rank badge styled
 * by position, an optional buy button, the movement indicator and a bottom tag from one
 * ListEntity. Each branch sets visibility explicitly for the views it touches, because recycled
 * rows keep state from the item they showed before. The buy button forwards its entity to an
 * AlbumClickListener set by the owner, and displayMode switches the movement column off when it is
 * 2.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.albumrank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.entity.ListEntity;
import com.zaltatro.android.netmusic.bills.singer.view.DiscoverySingerLevelImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;

public class AlbumRankAdapter extends AbstractKGAdapter<ListEntity> {

    /**
     * Receives buy clicks and may stay null, in which case taps are only tracked.
     */
    private AlbumClickListener listener;
    /**
     * Used to inflate rows, load images through Glide and convert dp sizes to pixels.
     */
    private Context context;
    /**
     * Read on every getView: the value 2 hides the ranking-change column and any other value shows
     * it. A change only affects rows bound afterwards.
     */
    private int displayMode;

    public AlbumRankAdapter(Context context) {
        this.context = context;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setAlbumClickListener(AlbumClickListener albumClickListener) {
        listener = albumClickListener;
    }

    /**
     * Callback for the buy button; it is handed the entity bound to the tapped row.
     */
    public interface AlbumClickListener {
        void onBuyClick(ListEntity entity);
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row. The constructor
     * stores the holder in the row's tag, and getView reads it back for recycled rows.
     */
    private static class AlbumViewHolder {
        private View rankContainer;
        private DiscoverySingerLevelImageView singerLevelImage;
        private ImageView coverImage;
        private TextView albumNameText;
        private TextView singerNameText;
        private View changeContainer; // 排名变化容器
        private TextView rankChangeText; // 排名变化数值
        private ImageView rankChangeIcon; // 排名变化icon
        private View newContainer; // newLogo的父控件
        private ImageView newIcon; // new logo
        private TextView buyCountText;
        private TextView buyButton;
        private ImageView saleTag;
        private ImageView rankPicImage;

        public AlbumViewHolder(View contentView) {
            // Tagging first makes the holder reachable from the view as soon as it exists.
            contentView.setTag(this);
            singerLevelImage = (DiscoverySingerLevelImageView) contentView.findViewById(R.id.gja);
            rankContainer = contentView.findViewById(R.id.gj9);
            coverImage = (ImageView) contentView.findViewById(R.id.gjb);
            albumNameText = (TextView) contentView.findViewById(R.id.gjg);
            singerNameText = (TextView) contentView.findViewById(R.id.gjh);
            buyCountText = (TextView) contentView.findViewById(R.id.gji);

            changeContainer = contentView.findViewById(R.id.gjf);
            rankChangeText = (TextView) contentView.findViewById(R.id.gjm);
            rankChangeIcon = (ImageView) contentView.findViewById(R.id.gjk);
            newContainer = contentView.findViewById(R.id.gjn);
            newIcon = (ImageView) contentView.findViewById(R.id.gjl);

            buyButton = (TextView) contentView.findViewById(R.id.gjj);
            saleTag = (ImageView) contentView.findViewById(R.id.gjc);
            rankPicImage = (ImageView) contentView.findViewById(R.id.gjd);
        }
    }

    /**
     * Counts below 10000 print as plain integers. Larger ones are divided by 10000 and shown with
     * two decimals and the 万 unit: for example, 123456 gives 12.3456, which prints as 12.35万.
     * String.format uses the default locale, so the decimal separator follows it.
     */
    private String formatCount(int count) {
        if (count < 10000) {
            return count + "";
        }
        return String.format("%.2f万", count / 10000f);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        AlbumViewHolder albumViewHolder;
        // A null view means there is nothing to recycle, so a row is inflated without a parent and
        // gets a new holder. Otherwise the holder saved in the tag is reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.a3r, null);
            albumViewHolder = new AlbumViewHolder(view);
        } else {
            albumViewHolder = (AlbumViewHolder) view.getTag();
        }

        ListEntity entity = getItem(position);
        Glide.with(context).load(entity.getImg()).placeholder(R.drawable.chp).into(albumViewHolder.coverImage);
        albumViewHolder.albumNameText.setText(entity.getAlbumname());
        albumViewHolder.singerNameText.setText(entity.getSingername());
        // Albums sold per song show the song purchase count with the 首 unit; others show the album
        // purchase count with the 张 unit. Both go through formatCount.
        if(entity.getIs_can_single()==1){
            albumViewHolder.buyCountText.setText(formatCount(entity.getSingle_buy_num()) + "首");
        }else{
            albumViewHolder.buyCountText.setText(formatCount(entity.getBuy_count()) + "张");
        }
        // The first three positions each get their own fixed circle color with white 10dp text.
        // Every later position gets circle paint 0 and the skin's primary text color at 12dp, so a
        // recycled top-three row is reset when it is reused further down.
        switch (position) {
            case 0:
                albumViewHolder.singerLevelImage.setCirclePaint(0xFFE80000);
                albumViewHolder.singerLevelImage.setTextStyle(0xFFFFFFFF, DensityUtil.dip2px(context, 10));
                break;
            case 1:
                albumViewHolder.singerLevelImage.setCirclePaint(0xFFFF7200);
                albumViewHolder.singerLevelImage.setTextStyle(0xFFFFFFFF, DensityUtil.dip2px(context, 10));
                break;
            case 2:
                albumViewHolder.singerLevelImage.setCirclePaint(0xFFFFAE00);
                albumViewHolder.singerLevelImage.setTextStyle(0xFFFFFFFF, DensityUtil.dip2px(context, 10));
                break;
            default:
                albumViewHolder.singerLevelImage.setCirclePaint(0);
                albumViewHolder.singerLevelImage.setTextStyle(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), DensityUtil.dip2px(context, 12));
                break;
        }
        // Stores the 1-based rank on the badge view; for example, position 0 is tagged 1.
        albumViewHolder.singerLevelImage.setTag(position + 1);
        albumViewHolder.singerLevelImage.setVisibility(View.VISIBLE);
        if (entity.getIs_can_goto_buy_page() == 1) {
            albumViewHolder.buyButton.setVisibility(View.VISIBLE);
            // The entity travels in the tag, and the listener reads it back at click time, so the
            // button reports the item the row currently shows.
            albumViewHolder.buyButton.setTag(entity);
            albumViewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Click tracking is wrapped so that any Throwable it raises is swallowed and
                    // the buy callback still runs.
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {
                    }
                    // A tap goes further only when both a listener and a ListEntity tag are
                    // present.
                    if (listener != null && view.getTag() != null && view.getTag() instanceof ListEntity) {
                        listener.onBuyClick(((ListEntity) view.getTag()));
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            albumViewHolder.buyButton.setVisibility(View.INVISIBLE);
        }
        //排名变化
        if (displayMode == 2) {
            // Mode 2 hides the whole change container, and its children are not touched in this
            // case.
            albumViewHolder.changeContainer.setVisibility(View.GONE);
        } else {
            albumViewHolder.changeContainer.setVisibility(View.VISIBLE);
            // Only rows with is_new 0 show movement. A change of 0 hides both text and icon. A
            // positive change shows the number with one icon, and a negative one shows its
            // absolute value with the other, e.g. -3 shows "3". newContainer is shown only for new
            // entries.
            if (entity.getIs_new() == 0) { // 非新上榜
                if (entity.getRanking_change() == 0) { // 无排名变化
                    albumViewHolder.rankChangeText.setVisibility(View.GONE);
                    albumViewHolder.rankChangeIcon.setVisibility(View.GONE);
                    albumViewHolder.newContainer.setVisibility(View.GONE);
                } else if (entity.getRanking_change() > 0) { // 有排名上升
                    albumViewHolder.rankChangeText.setVisibility(View.VISIBLE);
                    albumViewHolder.rankChangeIcon.setVisibility(View.VISIBLE);
                    albumViewHolder.newContainer.setVisibility(View.GONE);
                    Glide.with(context).load("").placeholder(R.drawable.c59).into(albumViewHolder.rankChangeIcon);
                    albumViewHolder.rankChangeText.setText("" + (entity.getRanking_change()));
                } else { //有排名下降
                    albumViewHolder.rankChangeText.setVisibility(View.VISIBLE);
                    albumViewHolder.rankChangeIcon.setVisibility(View.VISIBLE);
                    albumViewHolder.newContainer.setVisibility(View.GONE);
                    Glide.with(context).load("").placeholder(R.drawable.c58).into(albumViewHolder.rankChangeIcon);
                    albumViewHolder.rankChangeText.setText("" + (-entity.getRanking_change()));
                }
                albumViewHolder.newIcon.setVisibility(View.GONE);
            } else { //新上榜
                albumViewHolder.newIcon.setVisibility(View.VISIBLE);
                albumViewHolder.rankChangeText.setVisibility(View.GONE);
                albumViewHolder.rankChangeIcon.setVisibility(View.GONE);
                albumViewHolder.newContainer.setVisibility(View.VISIBLE);
            }
        }
        // 底部标识
        if (!StringUtils.isEmpty(entity.getRank_pic())) {
            Glide.with(context).load(entity.getRank_pic()).placeholder(R.color.a44).into(albumViewHolder.rankPicImage);
            albumViewHolder.saleTag.setVisibility(View.GONE);
            albumViewHolder.rankPicImage.setVisibility(View.VISIBLE);
        } else {
            albumViewHolder.rankPicImage.setVisibility(View.GONE);
            if (entity.getIs_for_sale() == 1) {
                albumViewHolder.saleTag.setImageResource(com.zaltatro.common.R.drawable.commom_item_sell_drawable);
                albumViewHolder.saleTag.setVisibility(View.VISIBLE);
            } else {
                if (MusicFeeUtils.isSpecialTag(entity.getSpecial_tag())) {
                    albumViewHolder.saleTag.setImageResource(com.zaltatro.common.R.drawable.commom_special_item_tag);
                    albumViewHolder.saleTag.setVisibility(View.VISIBLE);
                } else {
                    albumViewHolder.saleTag.setVisibility(View.GONE);
                }
            }
        }
        // The first row gets a 3dp top margin on its rank container and later rows get 2dp. The
        // params object is changed in place, and this step is skipped when the container has no
        // layout params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) albumViewHolder.rankContainer.getLayoutParams();
        if (params != null) {
            if (position == 0) {
                params.topMargin = DisplayUtil.dip2px(context, 3.0f);
            } else {
                params.topMargin = DisplayUtil.dip2px(context, 2.0f);
            }
        }
        return view;
    }
}
