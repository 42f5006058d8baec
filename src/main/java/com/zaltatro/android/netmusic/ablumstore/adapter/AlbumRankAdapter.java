/*
 * Ranked list of store albums. Each row shows a cover, the album and singer names, and a tag
 * marking albums that must be bought or are special. The rank is shown as a medal icon for the
 * first three positions and as a styled number after that.
 */
package com.zaltatro.android.netmusic.ablumstore.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.ablumstore.entity.StoreAlbum;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinCommonIconText;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;

/**
 * 专辑排行适配器
 */
public class AlbumRankAdapter extends BaseListAdapter<StoreAlbum> {

    private LayoutInflater inflater;
    private DelegateFragment fragment;

    /**
     * One icon for each of the first three ranks; the list length decides how many rows get an
     * icon instead of a number.
     */
    private int[] rankIcons = {R.drawable.e8x, R.drawable.e90, R.drawable.e91};
    /**
     * Index 1 of rankColors and rankSizes styles numbered ranks; index 0 is loaded but not applied
     * in getView.
     */
    private int[] rankColors = new int[2];
    private float[] rankSizes = new float[2];

    public AlbumRankAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(fragment.getContext());
        rankColors[0] = fragment.getContext().getResources().getColor(R.color.a63);
        // The secondary text color comes from the skin manager and is read once at construction.
        rankColors[1] = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        rankSizes[0] = fragment.getContext().getResources().getDimension(R.dimen.b1f);
        rankSizes[1] = fragment.getContext().getResources().getDimension(com.zaltatro.common.R.dimen.textMinSize);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.a46, parent, false);
        }

        TextView rankSeqInText = (TextView) ViewHolderUtils.findView(convertView, R.id.b12);
        ImageView rankIconInImage = (ImageView) ViewHolderUtils.findView(convertView, R.id.b11);
        ImageView albumPic = (ImageView) ViewHolderUtils.findView(convertView, R.id.b0z);
        SkinCommonIconText albumNameText = (SkinCommonIconText) ViewHolderUtils.findView(convertView, R.id.b0y);
        TextView singerNameText = (TextView) ViewHolderUtils.findView(convertView, R.id.b13);
        ImageView tagView = (ImageView) ViewHolderUtils.findView(convertView, R.id.gk8);
        StoreAlbum album = getItem(position);
        // The cover URL is used as stored, with no scaling step.
        com.bumptech.glide.Glide.with(fragment)
                .load(album.img)
                .placeholder(R.drawable.chp)
                .into(albumPic);

        //售卖专辑
        if (com.zaltatro.framework.musicfees.MusicFeeUtils.isNeedBuy(album.privilege)) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setImageResource(com.zaltatro.common.R.drawable.commom_item_sell_drawable);
        } else if (MusicFeeUtils.parseTransParam(album.getSpecial_tag())) {
            //特殊专辑
            tagView.setImageResource(com.zaltatro.common.R.drawable.commom_special_item_tag);
            tagView.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly so a recycled row does not keep the previous album's tag.
            tagView.setVisibility(View.GONE);
        }
        albumNameText.setCanAlpha(false);
        albumNameText.setText(album.albumname);
        singerNameText.setText(album.singername);

        //绑定排名
        if (position < rankIcons.length) {
            rankIconInImage.setVisibility(View.VISIBLE);
            rankSeqInText.setVisibility(View.GONE);
            rankIconInImage.setImageResource(rankIcons[position]);
        } else {
            rankIconInImage.setVisibility(View.GONE);
            rankSeqInText.setVisibility(View.VISIBLE);
            // Ranks are 1-based: position 3 shows "4".
            rankSeqInText.setText(position + 1 + "");
            rankSeqInText.setBackgroundResource(R.drawable.aus);
            rankSeqInText.setTextColor(rankColors[1]);
            // The size is in pixels because getDimension already converted the dimension resource.
            rankSeqInText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rankSizes[1]);
        }

        return convertView;
    }


}
