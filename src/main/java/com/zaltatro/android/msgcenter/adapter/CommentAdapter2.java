/*
 * Binds each SpecialMsgEntity row into a recycled list item and reports reply-area clicks to an
 * optional listener. The item layout is inflated only when no view is recycled, and its child
 * views are cached in a holder kept as the view's tag. Every call to getView sets the row's text,
 * visibility, click handler and skin colours again, so a recycled view shows nothing from its
 * earlier row. setListener can be called at any time, because the click handler reads the listener
 * field only when a click happens.
 */
package com.zaltatro.android.msgcenter.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.msgcenter.entity.SpecialMsgEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.AbstractKGAdapter;

public class CommentAdapter2 extends AbstractKGAdapter<SpecialMsgEntity> {

    /**
     * Stays null until setListener is called; while it is null, a reply click is only tracked and
     * nothing is called back.
     */
    private OnCommentClickListener listener = null;

    /**
     * Holds the child views of one inflated item, so findViewById runs once per inflated view
     * instead of once per bind.
     */
    private static class CommentViewHolder {
        TextView tvTitle;
        TextView tvName;
        TextView tvContent;
        TextView tvAction;

        View layoutReply;
        View layoutBackground;
        View divider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommentViewHolder holder;
        // A null convertView means there is no view to recycle. The layout is inflated and a new
        // holder is attached with setTag; otherwise the holder comes back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(KGApplication.getContext())
                    .inflate(R.layout.c8u, parent, false);

            holder = new CommentViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(com.tencent.talvarix.R.id.title);
            holder.tvName = (TextView) convertView.findViewById(R.id.dz_);
            holder.tvContent = (TextView) convertView.findViewById(R.id.e35);
            holder.layoutReply = convertView.findViewById(R.id.c5n);
            holder.layoutBackground = convertView.findViewById(R.id.c55);
            holder.divider = convertView.findViewById(R.id.e8t);
            holder.tvAction = (TextView) convertView.findViewById(R.id.e0o);

            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        SpecialMsgEntity entity = getItem(position);
        holder.tvName.setText(entity.getAlert());

        holder.tvContent.setText(entity.getTimeText());

        // The reply area shows only for a special id of 1 or more; for example, an id of 0 or -5
        // hides it.
        if (entity.getSpecialId() < 1) {
            holder.layoutReply.setVisibility(View.GONE);
        } else {
            holder.layoutReply.setVisibility(View.VISIBLE);
        }

        // Only the title's visibility depends on the label: a null or empty label hides it.
        if (TextUtils.isEmpty(entity.getLabel())) {
            holder.tvTitle.setVisibility(View.GONE);
        } else {
            holder.tvTitle.setVisibility(View.VISIBLE);
        }

        // The row's entity is kept as the reply view's tag, so a click reports the entity bound at
        // that moment. Rebinding a recycled view replaces the tag.
        holder.layoutReply.setTag(entity);
        holder.layoutReply.setOnClickListener(
                new View.OnClickListener() {
                    public void handleClick(View v) {
                        if (null != listener) {
                            Object tag = v.getTag();
                            // The callback runs only when the tag is a SpecialMsgEntity.
                            if (null != tag && tag instanceof SpecialMsgEntity) {
                                listener.onCommentClick(((SpecialMsgEntity) tag).getSpecialId());
                            }
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        // Any failure in tracking is swallowed, so the click is still handled.
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        handleClick(v);
                    }
                });

        // Skin drawables and colours are looked up by skin key with a fallback resource and
        // applied on every bind.
        SkinManager2 skinHelper = SkinManager2.getInstance();
        holder.layoutBackground.setBackgroundDrawable(skinHelper.getDrawable("skin_msg_box_8", com.zaltatro.common.R.drawable.skin_msg_box_8));
        holder.tvName.setTextColor(skinHelper.getColor("skin_primary_text", R.color.skin_primary_text));
        holder.tvAction.setBackgroundDrawable(skinHelper.getDrawable("skin_list_selector", R.drawable.skin_list_selector));
        holder.tvAction.setTextColor(skinHelper.getColor("skin_headline_text", R.color.skin_headline_text));
        holder.divider.setBackgroundColor(skinHelper.getColor("skin_line", R.color.skin_line));

        return convertView;
    }

    /**
     * Receives the special id of the entity whose reply area was clicked.
     */
    public interface OnCommentClickListener {
        void onCommentClick(long specialId);
    }

    public void setListener(OnCommentClickListener listener) {
        this.listener = listener;
    }
}
