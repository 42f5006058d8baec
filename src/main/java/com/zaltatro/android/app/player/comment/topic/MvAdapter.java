/*
 * Binds a list of MV items into reusable row views. Each row is inflated once, and its three child
 * views are cached in a holder stored as the view's tag. Every call then rebinds the title, the
 * source label and the cover image from the item at that position.
 */
package com.zaltatro.android.app.player.comment.topic;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class MvAdapter extends BaseTopicAdapter<MV> {
    private Context context;//Context对象

    public MvAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = fillView(position, convertView);
        return view;
    }

    /**
     * A recycled view is cast straight to the MvViewHolder in its tag. Only views this method
     * inflated can be passed back in.
     */
    private View fillView(int position, View view) {
        MvViewHolder holder = null;
        if (view == null) {
            holder = new MvViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ckl, null);
            holder.coverImage = (ImageView) view.findViewById(R.id.mah);
            holder.titleText = (TextView) view.findViewById(R.id.mai);
            holder.sourceText = (TextView) view.findViewById(R.id.maj);
            view.setTag(holder);
        } else {
            holder = (MvViewHolder) view.getTag();
        }
        MV mv = getItem(position);
        // Falls back to the MV name when the title is null or empty. The name itself is not
        // checked and may still be empty.
        String mvName = TextUtils.isEmpty(mv.getMvTitle()) ? mv.getMvName() : mv.getMvTitle();
        holder.titleText.setText(mvName);
        // A null or empty source name is replaced by a fixed placeholder label.
        holder.sourceText.setText(TextUtils.isEmpty(mv.getSourceName()) ? "\u672a\u77e5\u6765\u6e90" : mv.getSourceName());
        String imgUrl = DisplayUtils.formatImageUrl(context, mv.getImageUrl(), 2, false);
        // Glide runs on every bind, replacing any earlier request on the recycled ImageView, and
        // shows the placeholder until the formatted URL loads.
        Glide.with(context)
                .load(imgUrl).placeholder(R.drawable.d1n)
                .into(holder.coverImage);
        return view;
    }

    private class MvViewHolder {
        ImageView coverImage = null;
        TextView titleText = null;
        TextView sourceText = null;
    }
}
