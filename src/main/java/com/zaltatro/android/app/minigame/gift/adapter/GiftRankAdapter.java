/*
 * Fills a list of contribution-rank rows, each with user name, a round avatar and the user's gift
 * value in coins. Rows are reused through a view holder stored in the view tag. Tapping the action
 * text first reports the click to DataCollector and then passes that row's entry to
 * RankClickListener. Large coin values are shortened to one truncated decimal plus a unit suffix.
 */
package com.zaltatro.android.app.minigame.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.minigame.achievement.api.GameGiftContributionRankEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.glide.CircleTransformation;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class GiftRankAdapter extends AbstractKGAdapter<GameGiftContributionRankEntity.DataBean.RankListBean> {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private RankClickListener rankClickListener;

    public GiftRankAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    /**
     * A new row is inflated and its holder stored as the tag only when convertView is null;
     * otherwise the holder is read back from the tag, so every convertView must come from this
     * method.
     */
    private View bindView(int position, View convertView, ViewGroup parent) {
        RankViewHolder holder;
        View view = null;
        if (convertView == null) {
            holder = new RankViewHolder();
            view = this.mInflater.inflate(R.layout.bz3, (ViewGroup) null);
            holder.textUserName = (TextView) view.findViewById(R.id.l1z);
            holder.textCoins = (TextView) view.findViewById(R.id.l21);
            holder.tvActionName = (TextView) view.findViewById(R.id.l20);
            holder.userImgIcon = (ImageView) view.findViewById(R.id.l1y);
            view.setTag(holder);
        } else {
            holder = (RankViewHolder) convertView.getTag();
            view = convertView;
        }
        final GameGiftContributionRankEntity.DataBean.RankListBean rankListBean = getItem(position);
        holder.textUserName.setText(rankListBean.getUser_name());
        // The formatted coin value sits between fixed label text.
        holder.textCoins.setText("礼物价值:" + formatCoins(rankListBean.getGift_coins()) + "乐币");
        Glide.with(this.mContext).load(rankListBean.getUser_img()).placeholder(R.drawable.euk).bitmapTransform(new BitmapTransformation[]{new CircleTransformation(this.mContext)}).into(holder.userImgIcon);
        // A new listener is set on every bind so a reused row captures the entry now shown, not
        // the one it showed before.
        holder.tvActionName.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (GiftRankAdapter.this.rankClickListener != null) {
                    GiftRankAdapter.this.rankClickListener.onRankClick(rankListBean);
                }
            }

            @Override
            public void onClick(View view2) {
                // Any Throwable from click tracking is swallowed so that handleClick still runs.
                try {
                    DataCollector.getInstance().trackClick(view2);
                } catch (Throwable th) {
                }
                handleClick(view2);
            }
        });
        return view;
    }

    public void setRankClickListener(RankClickListener rankClickListener) {
        this.rankClickListener = rankClickListener;
    }

    /**
     * Coins below 100000 print as is. Larger values are divided by 10000 and suffixed, e.g.
     * 250000 gives "25" plus the suffix.
     */
    private String formatCoins(int coins) {
        if (coins < 100000) {
            return String.valueOf(coins);
        }
        float num = coins / 10000.0f;
        return formatNumber(num, "万");
    }

    /**
     * Keeps at most one decimal and truncates instead of rounding: 123456 coins give 12.3456 and
     * print as "12.3". The default-locale instance may add grouping, so 12345678 gives 1234.5678
     * and prints as "1,234.5" in an English locale.
     */
    private String formatNumber(float input, String clazz) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setRoundingMode(RoundingMode.DOWN);
        return numberFormat.format(input) + clazz;
    }

    public interface RankClickListener {
        void onRankClick(GameGiftContributionRankEntity.DataBean.RankListBean rankListBean);
    }

    private static class RankViewHolder {
        private TextView textCoins;
        private TextView textUserName;
        private TextView tvActionName;
        private ImageView userImgIcon;

        private RankViewHolder() {
            this.userImgIcon = null;
        }
    }
}
