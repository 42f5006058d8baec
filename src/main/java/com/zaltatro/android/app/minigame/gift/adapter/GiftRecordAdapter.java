/*
 * Fills a list of received-gift rows with sender name, round avatar, gift icon, gift name and
 * amount. Rows are reused through a view holder kept in the view tag. GiftResourceManager decides
 * per row whether the gift's resource is present. That one check controls both the badge and
 * whether tapping the gift icon reaches RecordClickListener. Amounts of 100000 or more are
 * shortened to one truncated decimal plus a unit suffix.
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
import com.zaltatro.android.app.minigame.achievement.api.GameReceiveGiftRecordEntity;
import com.zaltatro.android.app.minigame.gift.download.GiftResourceManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.glide.CircleTransformation;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class GiftRecordAdapter extends AbstractKGAdapter<GameReceiveGiftRecordEntity.DataBean.RecordListBean> {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private RecordClickListener recordClickListener;

    public GiftRecordAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    /**
     * A row is inflated only when convertView is null; otherwise the holder is taken from its tag,
     * so reused views must have been built here.
     */
    private View bindView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder;
        View view = null;
        if (convertView == null) {
            holder = new RecordViewHolder();
            view = this.mInflater.inflate(R.layout.bxy, (ViewGroup) null);
            holder.textUserName = (TextView) view.findViewById(R.id.kwx);
            holder.textGiftName = (TextView) view.findViewById(R.id.kx1);
            holder.imgIcon = (ImageView) view.findViewById(R.id.kwy);
            holder.textGiftAcount = (TextView) view.findViewById(R.id.kx2);
            holder.userImgIcon = (ImageView) view.findViewById(R.id.kww);
            holder.imgIsNew = (ImageView) view.findViewById(R.id.kwz);
            view.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
            view = convertView;
        }
        GameReceiveGiftRecordEntity.DataBean.RecordListBean record = getItem(position);
        // Checked on every bind because the result depends on this row's gift id and name and can
        // differ between rows that reuse one view.
        final boolean isExist = GiftResourceManager.getInstance().hasResource(record.getGift_id(), record.getGift_name());
        // Both branches set visibility, so a reused row never keeps the badge state of its earlier
        // gift.
        if (!isExist) {
            holder.imgIsNew.setVisibility(View.GONE);
        } else {
            holder.imgIsNew.setVisibility(View.VISIBLE);
        }
        holder.textUserName.setText(record.getUser_name());
        // The amount has a leading " x", so 12 prints as " x12".
        holder.textGiftAcount.setText(" x" + formatAmount(record.getGift_amount()));
        holder.textGiftName.setText(record.getGift_name());
        // The placeholder is shown while the gift icon loads and takes the place of a stale image
        // in a reused row.
        Glide.with(this.mContext).load(record.getGift_icon_url()).placeholder(R.drawable.f83).into(holder.imgIcon);
        Glide.with(this.mContext).load(record.getUser_img()).placeholder(R.drawable.euk).bitmapTransform(new BitmapTransformation[]{new CircleTransformation(this.mContext)}).into(holder.userImgIcon);
        final GameReceiveGiftRecordEntity.DataBean.RecordListBean recordListBean = record;
        // Set on every bind so the listener captures this row's record and its isExist value; a
        // tap on a gift whose resource is missing does nothing.
        holder.imgIcon.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (GiftRecordAdapter.this.recordClickListener != null && isExist) {
                    GiftRecordAdapter.this.recordClickListener.onRecordClick(recordListBean);
                }
            }

            @Override
            public void onClick(View view2) {
                // Tracking failures of any kind are ignored so the click still reaches
                // handleClick.
                try {
                    DataCollector.getInstance().trackClick(view2);
                } catch (Throwable th) {
                }
                handleClick(view2);
            }
        });
        return view;
    }

    /**
     * Amounts below 100000 print as is. Larger ones are divided by 10000 and suffixed, e.g.
     * 1234567 gives "123.4" plus the suffix.
     */
    private String formatAmount(int giftAmount) {
        if (giftAmount < 100000) {
            return String.valueOf(giftAmount);
        }
        float amount = giftAmount / 10000.0f;
        return formatNumber(amount, "万");
    }

    /**
     * Truncates to one decimal rather than rounding: 99999 prints as is, while 100000 gives 10.0,
     * which prints as "10" because no trailing zero is kept.
     */
    private String formatNumber(float input, String clazz) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setRoundingMode(RoundingMode.DOWN);
        return numberFormat.format(input) + clazz;
    }

    public void setRecordClickListener(RecordClickListener recordClickListener) {
        this.recordClickListener = recordClickListener;
    }

    public interface RecordClickListener {
        void onRecordClick(GameReceiveGiftRecordEntity.DataBean.RecordListBean recordListBean);
    }

    private static class RecordViewHolder {
        private TextView textGiftAcount;
        private TextView textGiftName;
        private TextView textUserName;
        private ImageView imgIcon = null;
        private ImageView imgIsNew = null;
        private ImageView userImgIcon = null;

        private RecordViewHolder() {
        }
    }
}
