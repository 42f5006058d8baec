/*
 * Supplies one row per program tag, showing its name on a rounded background tinted from the
 * skin's common widget colour. Rows are inflated once and reused through a ViewHolder in the view
 * tag. getView builds a new background drawable on every bind, so the tint follows the skin colour
 * at that moment.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this empty list with its argument, so the field may be null;
     * getCount reports zero rows in that case.
     */
    private List<ProgramTagsModel.TagsBean> tags = new ArrayList<>();

    public TagAdapter(Context context, List<ProgramTagsModel.TagsBean> tags) {
        this.tags = tags;
        this.context = context;
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return getTagAt(position);
    }

    /**
     * Reads straight from the list, so position must lie within 0 to getCount() - 1.
     */
    public ProgramTagsModel.TagsBean getTagAt(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProgramTagsModel.TagsBean item = getTagAt(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout root's own params are not applied until the
            // list attaches the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.zx, null);
            holder = new ViewHolder();
            holder.tagView = convertView.findViewById(R.id.dao);
            holder.nameText = (TextView) convertView.findViewById(R.id.gb2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new drawable on each bind means no two rows share one background instance.
        holder.tagView.setBackgroundDrawable(createBackground());
        holder.nameText.setText(item.getTag_name());
        return convertView;
    }

    private Drawable createBackground() {
        GradientDrawable drawable = new GradientDrawable();
        // 6dp is converted to pixels for this context; at density 3 the radius is 18px.
        drawable.setCornerRadius(DisplayUtils.dip2px(context, 6));
        int mainColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        // The tint is the skin colour at 4% alpha, which keeps the background faint for any colour
        // the skin supplies.
        drawable.setColor(SkinColorUtils.applyAlpha(mainColor, 0.04f));
        return drawable;
    }

    class ViewHolder {
        TextView nameText;
        View tagView;
    }
}
