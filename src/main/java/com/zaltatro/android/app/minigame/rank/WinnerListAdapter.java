/*
 * Shows the winners array as numbered rows, capped at five. Row 0 gets a crown, a red avatar
 * border, red text and "7天SVIP", and every other row gets a plain style with "3天SVIP". Because
 * holders are reused, the other rows restore the text size and colours that WinnerViewHolder read
 * from the inflated layout; otherwise a holder that once showed row 0 would keep its red styling.
 */
package com.zaltatro.android.app.minigame.rank;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.minigame.api.RankActivityInfoEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.CircleImageView;

/**
 * @Descrip:游戏排行榜前5的列表adapter
 */
public class WinnerListAdapter extends RecyclerView.Adapter {

    /**
     * Must not be null, since getItemCount reads its length directly.
     */
    private RankActivityInfoEntity.DataBean.Winner[] winners;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public WinnerListAdapter(RankActivityInfoEntity.DataBean.Winner[] winners) {
        this.winners = winners;
    }

    public WinnerViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new WinnerViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.aqg, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((WinnerViewHolder) holder, position);
    }


    /**
     * Child views are looked up again on every bind instead of being cached in the holder.
     */
    public void bindItem(WinnerViewHolder holder, final int position) {
        TextView rankText = holder.rootView.findViewById(R.id.hyv);
        CircleImageView avatarView = holder.rootView.findViewById(R.id.hyu);
        Glide.with(avatarView.getContext())
                .load(winners[position].getHeadimg()).into(avatarView);
        TextView nickName = holder.rootView.findViewById(R.id.hyw);
        nickName.setText(winners[position].getNickname());
        ImageView badgeImage = holder.rootView.findViewById(R.id.hyy);
        TextView rankDays = holder.rootView.findViewById(R.id.hyx);
        ImageView crownImage = holder.rootView.findViewById(R.id.hyt);
        // Shown ranks are 1-based, so position 0 displays "1".
        rankText.setText(String.valueOf((position + 1)));
        if (position == 0) {
            crownImage.setVisibility(View.VISIBLE);
            crownImage.setImageResource(R.drawable.b9o);
            avatarView.setBorderWidth(2);
            avatarView.setBorderColor(Color.parseColor("#ff6969"));
            // setTextSize(float) uses sp, while the else branch restores the size in pixels
            // because getTextSize reports pixels.
            rankText.setTextSize(15);
            rankText.setTextColor(Color.parseColor("#ff2c2c"));
            rankDays.setText("7天SVIP");
            rankDays.setTextColor(Color.parseColor("#ff2c2c"));
            badgeImage.setImageResource(R.drawable.b9p);
        } else {
            crownImage.setVisibility(View.GONE);
            avatarView.setBorderWidth(0);
            rankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.rankTextSize);
            rankText.setTextColor(holder.rankTextColors);
            rankDays.setTextColor(holder.rankDaysColors);
            badgeImage.setImageResource(R.drawable.b9q);
            rankDays.setText("3天SVIP");
        }
    }

    @Override
    public int getItemCount() {
        // Example: 8 winners give 5 rows, and 3 winners give 3 rows.
        return winners.length > 5 ? 5 : winners.length;
    }

    /**
     * Records the rank text size and the rank and days text colours from the freshly inflated
     * layout, before any bind changes them.
     */
    class WinnerViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private float rankTextSize;
        private ColorStateList rankTextColors;
        private ColorStateList rankDaysColors;

        public WinnerViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            TextView rankText = itemView.findViewById(R.id.hyv);
            this.rankTextSize = rankText.getTextSize();
            this.rankTextColors = rankText.getTextColors();
            TextView rankDays = itemView.findViewById(R.id.hyx);
            this.rankDaysColors = rankDays.getTextColors();
        }
    }
}
