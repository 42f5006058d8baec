/*
 * List adapter for CommentEntity rows, with one of two layouts chosen by useSmallLayout, which
 * also picks short or full time text. Each bind loads the avatar, builds the text from the comment
 * plus an optional tinted quote, and parses addTime into seconds for MusicZoneUtils. The name and
 * avatar views carry the bound comment as their tag and share one listener that records the click
 * and opens that user's profile.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.glide.CircleTransformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @description 评论的 Adapter
 */
public class CommentAdapter extends AbstractKGAdapter<CommentEntity> {
    /**
     * Parses addTime in year-month-day hour:minute:second form; a string that does not start in
     * this form ends in the ParseException branch below.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private RequestManager glide;
    private DelegateFragment fragment;
    /**
     * Set at construction; picks both the inflated layout and the short or full time format, so
     * recycled views always match it.
     */
    private boolean useSmallLayout;

    public CommentAdapter(DelegateFragment fragment, RequestManager glide, boolean useSmallLayout) {
        this.glide = glide;
        this.fragment = fragment;
        this.useSmallLayout = useSmallLayout;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CommentViewHolder holder;
        if (view == null) {
            if (useSmallLayout) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bel, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.asa, parent, false);
            }

            holder = new CommentViewHolder(view);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }

        CommentEntity bean = getItem(position);
        glide.load(bean.userPic)
                .placeholder(R.drawable.e72)
                .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransformation(parent.getContext())})
                .into(holder.avatar);
        holder.nameView.setText(bean.userName);
        // Both tags are reset on every bind, so the shared listener opens the profile for the row
        // now shown and not for a recycled row's earlier comment.
        holder.nameView.setTag(bean);
        holder.nameView.setOnClickListener(clickListener);
        holder.avatar.setTag(bean);
        holder.avatar.setOnClickListener(clickListener);

        SpannableStringBuilder content = new SpannableStringBuilder();
        content.append(bean.getContentStr());
        // The quote is added only when the quoted name and the quoted content are both non-empty;
        // for example content "hi", quoted name "u1" and quoted content "ok" give "hi //@u1: ok".
        if (!TextUtils.isEmpty(bean.quotedUserName) && !TextUtils.isEmpty(bean.quotedContent)) {
            String str = " //@" + bean.quotedUserName + ": ";
            SpannableString spannableString = new SpannableString(str);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                    SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            // The span covers only the " //@name: " prefix; because it is exclusive at its end, it
            // does not spread onto the quoted content appended next, which stays untinted.
            spannableString.setSpan(colorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.append(spannableString);
            content.append(bean.quotedContent);
        }
        holder.contentView.setText(content);
        try {
            Date date = dateFormat.parse(bean.addTime);

            if (useSmallLayout) {
                // Date.getTime is in milliseconds and the formatters are given seconds; integer
                // division drops the remainder, so 1,999 ms becomes 1.
                holder.timeView.setText(MusicZoneUtils.formatShortTime(date.getTime() / 1000));
            } else {
                holder.timeView.setText(MusicZoneUtils.formatTime(date.getTime() / 1000));
            }
        } catch (ParseException e) {
            // On ParseException the time text of this row is cleared.
            holder.timeView.setText("");
            DebugLog.e(e);
        }
        return view;
    }

    /**
     * A single listener instance serves every row; it depends on getView having tagged the clicked
     * view with its CommentEntity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void openProfile(View v) {
            CommentEntity bean = (CommentEntity) v.getTag();
            MusicZoneUtils.openProfile(fragment, NumberParser2.parseLong(bean.userId), bean.userName, bean.userPic);
        }

        @Override
        public void onClick(View v) {
            // Any Throwable from click tracking is swallowed, so a tracking failure does not stop
            // the profile from opening.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable ignored) {

            }
            openProfile(v);
        }
    };

    private class CommentViewHolder {
        public View itemView;
        public ImageView avatar;
        public TextView nameView;
        public TextView contentView;
        public TextView timeView;

        public CommentViewHolder(View itemView) {
            itemView.setTag(this);

            this.itemView = itemView;
            this.avatar = findView(R.id.h1y);
            this.nameView = findView(R.id.gyi);
            this.contentView = findView(com.tencent.talvarix.R.id.content);
            this.timeView = findView(R.id.h21);
        }

        /**
         * The unchecked generic cast lets each field be assigned without a cast at the call site;
         * a view of the wrong type fails there with ClassCastException.
         */
        private <T extends View> T findView(int viewId) {
            if (itemView != null) {
                return (T) itemView.findViewById(viewId);
            }
            return null;
        }
    }
}
