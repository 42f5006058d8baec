/*
 * Renders concert rows with a cover image, a title with an optional highlighted prefix, count and
 * fans numbers, and a status label with an icon. Cover images load through Glide, tied to the
 * owning fragment's lifecycle. The status comes either from the concert's custom text and icon or
 * from its numeric status code through setStatusIcon. Each row's container carries its current
 * position as a tag, so one shared click listener can tell rows apart.
 */
package com.zaltatro.android.concerts.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.concerts.entity.ConcertInfo;
import com.zaltatro.android.netmusic.bills.drawable.LabelDrawable;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;

public class ConcertAdapter extends BaseAdapter {

    private ArrayList<ConcertInfo> concerts;
    private Context context;
    private Fragment fragment;
    private View.OnClickListener clickListener;


    /**
     * The context is taken from the fragment at construction, so the fragment must already be
     * attached to an activity.
     */
    public ConcertAdapter(Fragment fragment) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.concerts = new ArrayList<>();
    }

    public void setConcerts(ArrayList<ConcertInfo> list) {
        // A null list is ignored and the current rows are kept. This method does not notify the
        // list.
        if (list == null) return;
        this.concerts.clear();
        this.concerts.addAll(list);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        return concerts.size();
    }

    @Override
    public Object getItem(int position) {
        return concerts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Parses the string id, which throws NumberFormatException if it is not a decimal long.
        return Long.parseLong(concerts.get(position).getId());
    }


    private long lastRenderTime;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        lastRenderTime = System.currentTimeMillis();
        ConcertViewHolder holder;
        if (convertView == null) {
            holder = new ConcertViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.aat, parent, false);
            holder.container = convertView.findViewById(R.id.b4t);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.b4s);
            holder.titleText = (TextView) convertView.findViewById(R.id.b4r);
            holder.countText = (TextView) convertView.findViewById(R.id.b4x);
            holder.fansText = (TextView) convertView.findViewById(R.id.b4y);
            holder.statusText = (TextView) convertView.findViewById(R.id.b4v);
            holder.subText = (TextView) convertView.findViewById(R.id.b4w);
            holder.titleText.setMaxLines(2);
            // The listener is attached only when a row is inflated, so setOnItemClickListener must
            // come before the first getView.
            holder.container.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (ConcertViewHolder) convertView.getTag();
        }

        ConcertInfo concert = concerts.get(position);
        // Reset on every bind because recycled views otherwise keep the position of the row they
        // showed before.
        holder.container.setTag(position);

        // Binding to the fragment stops the load when the fragment stops. The image is sized to 88
        // x 118 dp, converted to pixels for this screen.
        Glide.with(fragment)
                .load(concert.getImageUrl())
                .override(DisplayUtil.dip2px(context, 88.0f), DisplayUtil.dip2px(context, 118.0f))
                .placeholder(R.drawable.ecq)
                .into(holder.coverImage);

        //有前缀时，标题前加上高亮显示的前缀
        if (!TextUtils.isEmpty(concert.getTitlePrefix())) {
            StringBuilder builder = new StringBuilder();
            builder.append("")
                    .append(concert.getTitlePrefix())
                    .append("")
                    .append(concert.getTitle());
            // The highlight runs from 0 to the prefix length plus 2. For example, a 3-character
            // prefix colors characters 0 to 4.
            holder.titleText.setText(highlightText(builder.toString(), 0, 2 + concert.getTitlePrefix().length()));
        } else {
            holder.titleText.setText(concert.getTitle());
        }

        // Concatenating "" passes a CharSequence, so the text overload of setText is used rather
        // than one that reads an int as a resource id.
        holder.countText.setText(concert.getCount() + "");
        holder.fansText.setText(concert.getFans() + "");
        DebugLog.verbose("Concert", "ConcertAdapter getView position@" + position + " used time@" + (System.currentTimeMillis() - lastRenderTime));

        int dp2px = DisplayUtil.dip2px(fragment.getActivity(), 2.0f);
        // Only the first row gets a 2 dp top gap. Other rows are reset to zero because a recycled
        // view may have been row 0.
        if (position == 0) {
            convertView.setPadding(0, dp2px, 0, 0);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }
        if (concert.hasCustomStatus()) {
            String status = concert.getCustomStatusText();
            if (!StringUtils.isEmpty(status)) {
                holder.statusText.setText(status + "");
            } else {
                holder.statusText.setText("");
            }
            if (!StringUtils.isEmpty(concert.getCustomStatusIcon())) {
                // When a custom icon is given, it is shown at the right of the status text.
                LabelDrawable textRightIcon = new LabelDrawable(context, concert.getCustomStatusIcon());
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its intrinsic size.
                textRightIcon.setBounds(0, 0, textRightIcon.getIntrinsicWidth(), textRightIcon.getIntrinsicHeight());
                holder.statusText.setCompoundDrawables(null, null, textRightIcon, null);
            }
        } else {
            holder.statusText.setText(concert.getStatusText());
            setStatusIcon(concert.getStatus(), holder);
        }
        return convertView;
    }

    /**
     * Maps status codes to the right-hand icon and to which label is shown. 3 or 4 use c7d, 2 uses
     * c7c and -1 uses c7e, each with statusText visible. 1 shows subText and hides statusText. Any
     * other value leaves visibility as it was and has no icon.
     */
    private void setStatusIcon(int status, ConcertViewHolder holder) {
        Drawable drawable = null;
        if (status == 3 || status == 4) {
            drawable = context.getResources().getDrawable(R.drawable.c7d);
            holder.subText.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            drawable = context.getResources().getDrawable(R.drawable.c7c);
            holder.subText.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
        } else if (status == -1) {
            drawable = context.getResources().getDrawable(R.drawable.c7e);
            holder.subText.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
        } else if (status == 1) {
            holder.statusText.setVisibility(View.GONE);
            holder.subText.setVisibility(View.VISIBLE);
        }

        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // Always called, so a null drawable clears an icon left on a recycled row.
        holder.statusText.setCompoundDrawables(null, null, drawable, null);
    }

    class ConcertViewHolder {
        View container;
        ImageView coverImage;
        TextView titleText;
        TextView countText;
        TextView fansText;
        TextView statusText;
        TextView subText;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * 强调显示部分内容
     */
    private SpannableStringBuilder highlightText(String source, int start, int end) {
        // The highlight color comes from the current skin, so it follows the app's theme color for
        // headline text.
        int color = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        SpannableStringBuilder builder = new SpannableStringBuilder(source);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // end must not exceed source's length, or setSpan throws. EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge uncolored.
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
