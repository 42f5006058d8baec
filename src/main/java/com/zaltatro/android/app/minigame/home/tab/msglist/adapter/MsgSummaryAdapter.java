/*
 * Builds list rows that summarise gifts, each showing a gift name, a count prefixed with "x" and
 * two images loaded with Glide. Row views are reused through a holder kept in the view's tag.
 * Counts from 100000 upward are shortened to units of ten thousand with the 万 suffix.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.minigame.home.tab.msglist.entity.GiftMsgParser;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.glide.CircleTransformation;

import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * 文件描述：礼物汇总
 */
public class MsgSummaryAdapter extends AbstractKGAdapter<GiftMsgParser> {
    private LayoutInflater inflater = null;
    private Context context = null;
    private static class ViewHolder {
        private TextView titleView; //标题
        private TextView nameView; //名称
        private ImageView avatarView; //头像
        private TextView countView; //数量
        private ImageView iconView; //礼物图标
    }

    public MsgSummaryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context= context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    private View bindView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        // A null view means a new row, so the layout is inflated once and its child views are
        // cached in the holder. Otherwise the holder is read back from the tag.
        if(v == null) {
            holder = new ViewHolder();
            // With a null parent, the layout params of the inflated root are not applied.
            v = inflater.inflate(R.layout.bxx,null);
            holder.titleView = (TextView) v.findViewById(R.id.kwt);
            holder.nameView = (TextView) v.findViewById(R.id.kws);
            holder.avatarView = (ImageView) v.findViewById(R.id.kwu);
            holder.countView = (TextView) v.findViewById(R.id.kwv);
            holder.iconView = (ImageView) v.findViewById(R.id.kwr);
            v.setTag(holder);
        }else{
            holder = (ViewHolder) v.getTag();
        }

        GiftMsgParser data = getItem(position);
        //名称，数量，图标
        holder.nameView.setText(data.getGiftName());
        // For example, 250 shows as "x250" and 123456 shows as "x12.3万".
        holder.countView.setText("x"+formatCount(data.getAmount()));
        Glide.with(context).load(data.getIconUrl())
                .placeholder(R.drawable.f83)
                .into(holder.avatarView);
        // This view always gets the same drawable, cropped to a circle, whatever the item is.
        Glide.with(context).load(R.drawable.euk)
                .placeholder(R.drawable.euk)
                .bitmapTransform(new CircleTransformation(context))
                .into(holder.iconView);

        return v;
    }

    private String formatCount(int count){
        // Counts below 100000, negative ones included, are shown in full.
        if (count < 100000) {
            return String.valueOf(count);
        }
        // Example: 123456 / 10000 is 12.3456, which formatNumber turns into "12.3万".
        return formatNumber(count / 10000.0F, "万");
    }

    private String formatNumber(float f, String str) {
        // The default locale's format is used, so grouping and decimal separators follow the
        // device locale.
        NumberFormat numberInstance = NumberFormat.getNumberInstance();
        numberInstance.setMaximumFractionDigits(1);
        // Rounding DOWN truncates, so 12.39 becomes 12.3 rather than 12.4.
        numberInstance.setRoundingMode(RoundingMode.DOWN);
        return numberInstance.format(f) + str;
    }
}
