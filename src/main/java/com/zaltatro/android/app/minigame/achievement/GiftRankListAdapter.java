/*
 * ListView adapter for a gift ranking list. Each row shows a rank, which is a medal image for the
 * first three places and a number for the rest. It also shows the user's avatar as a circle, the
 * name, and the total gift coins in a shortened form. Rows are reused through a holder kept in the
 * view tag. Every bind resets the visibility of both rank views and replaces the avatar click
 * handler, so a reused row keeps nothing from its earlier item. Avatar taps are tracked and then
 * passed to an optional listener with the row's item.
 */
package com.zaltatro.android.app.minigame.achievement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.minigame.achievement.api.GameGiftContributionRankEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.glide.CircleTransformation;

import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * 礼物排行榜列表adapter
 */
public class GiftRankListAdapter extends AbstractKGAdapter<GameGiftContributionRankEntity.DataBean.RankListBean> {

    private LayoutInflater inflater = null;
    private OnAvatarClickListener avatarClickListener;
    private Context context = null;

    public GiftRankListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    private View bindView(int position, View convertView,
                          ViewGroup parent) {

        RankViewHolder rankViewHolder;
        // A new row is inflated and its child views looked up once; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            rankViewHolder = new RankViewHolder();
            convertView = inflater.inflate(R.layout.byp, null);
            rankViewHolder.coinsView = convertView.findViewById(R.id.kzk);
            rankViewHolder.nameView = convertView.findViewById(R.id.kws);
            rankViewHolder.rankNumView = convertView.findViewById(R.id.kzh);
            rankViewHolder.rankIconView = convertView.findViewById(R.id.kzi);
            rankViewHolder.avatarView = convertView.findViewById(R.id.kwr);
            convertView.setTag(rankViewHolder);
        } else {
            rankViewHolder = (RankViewHolder) convertView.getTag();
        }

        // 前3个为特殊 icon
        switch (position) {
            case 0:
                rankViewHolder.rankIconView.setImageResource(R.drawable.d3z);
                rankViewHolder.rankIconView.setVisibility(View.VISIBLE);
                rankViewHolder.rankNumView.setVisibility(View.GONE);
                break;
            case 1:
                rankViewHolder.rankIconView.setImageResource(R.drawable.d40);
                rankViewHolder.rankIconView.setVisibility(View.VISIBLE);
                rankViewHolder.rankNumView.setVisibility(View.GONE);
                break;
            case 2:
                rankViewHolder.rankIconView.setImageResource(R.drawable.d41);
                rankViewHolder.rankIconView.setVisibility(View.VISIBLE);
                rankViewHolder.rankNumView.setVisibility(View.GONE);
                break;
            // Ranks shown are one-based, so position 3 shows 4.
            default:
                rankViewHolder.rankIconView.setVisibility(View.GONE);
                rankViewHolder.rankNumView.setVisibility(View.VISIBLE);
                rankViewHolder.rankNumView.setText("" + (position + 1));
                break;
        }

        GameGiftContributionRankEntity.DataBean.RankListBean item = getItem(position);

        // 礼物总价值
        rankViewHolder.coinsView.setText(formatCoins(item.getGift_coins()));

        Glide.with(context)
                .load(item.getUser_img())
                .placeholder(R.drawable.euk)
                .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransformation(context)})
                .into(rankViewHolder.avatarView);
        rankViewHolder.nameView.setText(item.getUser_name());
        // 头像点击事件
        rankViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                if (avatarClickListener != null) {
                    // The item is captured at bind time, so the listener gets the entry this row
                    // was last bound to.
                    avatarClickListener.onAvatarClick(item);
                }
            }
        });
        return convertView;
    }

    private String formatCoins(int coins) {
        // Values below 100000 show in full, so 99999 stays 99999. From 100000 up they are divided
        // by 10000 and shown with the 万 unit, so 123456 becomes 12.3万 after rounding down.
        if (coins < 100000) {
            return String.valueOf(coins);
        } else {
            return formatWithUnit(coins / 10000f, "万");
        }
    }

    private String formatWithUnit(float coins, String unit) {
        // The number instance follows the default locale, so grouping separators can appear for
        // large values. At most one decimal is kept and a zero decimal is dropped, so 100000 shows
        // as 10万.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        format.setRoundingMode(RoundingMode.DOWN); // 超出一位的小数直接舍去
        return format.format(coins) + unit;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener listener) {
        this.avatarClickListener = listener;
    }

    public interface OnAvatarClickListener {
        void onAvatarClick(GameGiftContributionRankEntity.DataBean.RankListBean item);
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    private static class RankViewHolder {
        private TextView rankNumView;
        private ImageView rankIconView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView coinsView;
    }
}
