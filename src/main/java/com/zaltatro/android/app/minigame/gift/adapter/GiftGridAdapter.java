/*
 * Binds one page of gift cells in the gift picker grid, showing icon, name and coin price for each
 * gift. The page index is fixed when the adapter is built. A cell is highlighted only when its
 * position equals selectedPosition and the static GiftSendDialog.sequence names this page, so only
 * one page shows a highlight even when several pages share the same selectedPosition.
 */
package com.zaltatro.android.app.minigame.gift.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.minigame.gift.data.Gift;
import com.zaltatro.android.app.minigame.gift.dialog.GiftSendDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.ktv.android.common.adapter.KtvBaseAdapter;
import com.zaltatro.ktv.android.common.adapter.ItemHolder;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;

public class GiftGridAdapter extends KtvBaseAdapter<Gift> {
    private int selectedPosition = -1;
    private int mPageIndex = 0;
    private boolean forceUpDate = true;

    public GiftGridAdapter(Activity context, int pageIndex) {
        super(context);
        this.mPageIndex = pageIndex;
    }

    @Override
    public int[] getFindViewByIDs(int position) {
        // View ids handed to the base adapter for the holder; renderData fetches its views from
        // the holder by these ids.
        int[] resid = {R.id.kr7, R.id.kr8, R.id.kra, R.id.kr6, R.id.kr9, R.id.krb, R.id.kr_};
        return resid;
    }

    @Override
    public View getLayout(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.bwn, null);
    }

    @Override
    public void renderData(int position, View convertView, ItemHolder holder) {
        ImageView imgIcon = (ImageView) holder.getView(R.id.kr7);
        TextView textName = (TextView) holder.getView(R.id.kr8);
        TextView textCoins = (TextView) holder.getView(R.id.kra);
        View imgSelect = holder.getView(R.id.kr6);
        TextView textLimitType = (TextView) holder.getView(R.id.krb);
        View imgIsNew = holder.getView(R.id.kr9);
        // Clearing the background when the cell is not the selected one matters because cells are
        // reused, and a recycled cell would otherwise keep an old highlight.
        if (position != this.selectedPosition || GiftSendDialog.sequence != this.mPageIndex) {
            imgSelect.setBackgroundDrawable(null);
        } else {
            imgSelect.setBackgroundResource(R.drawable.db_);
        }
        Gift gift = getItemT(position);
        // An exception from Glide, for example when loading into a finished Activity, is printed,
        // and the name and price below are still set.
        try {
            Glide.with(this.mContext).load(ImageUrlUtil.formatUrl(gift.getIcon_url())).into(imgIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        textName.setText(gift.getName());
        textCoins.setText(gift.getCoins() + "");
        imgIsNew.setVisibility(View.VISIBLE);
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Redraws every cell so the old highlight is cleared and the new one drawn.
     * GiftSendDialog.sequence must already name this page for the highlight to show.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.forceUpDate = true;
        notifyDataSetChanged();
    }
}
