package com.zaltatro.android.netmusic.search.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.AbstractKGAdapter;

/**
 * The playlists that a search found: each row its cover, its name with the search words marked,
 * and who made it with how often it was played.
 */
public class SpecialAdapter extends AbstractKGAdapter<AlbumSong> {

    static class SpecialViewHolder {
        ImageView cover;
        TextView nameText;
        TextView infoText;
    }

    private final SearchMainFragment fragment;
    private final LayoutInflater inflater;
    private String keyword;

    public SpecialAdapter(SearchMainFragment fragment) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getContext());
    }

    /** The search words that the names mark. */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SpecialViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.netmusic_search_special_item, parent, false);
            holder = new SpecialViewHolder();
            holder.cover = (ImageView) view.findViewById(R.id.netmusic_special_cover);
            holder.nameText = (TextView) view.findViewById(R.id.netmusic_special_name);
            holder.infoText = (TextView) view.findViewById(R.id.netmusic_special_info);
            view.setTag(holder);
        } else {
            holder = (SpecialViewHolder) view.getTag();
        }
        AlbumSong special = getItem(position);
        if (special == null) {
            return view;
        }
        holder.nameText.setText(markKeyword(special.getSpecialName()));
        holder.infoText.setText(fragment.getString(R.string.netmusic_special_info,
                special.getUserName() == null ? "" : special.getUserName(), special.getFileSize()));
        if (!TextUtils.isEmpty(special.getCover())) {
            Glide.with(fragment).load(special.getCover()).placeholder(R.drawable.chp).into(holder.cover);
        } else {
            holder.cover.setImageResource(R.drawable.chp);
        }
        return view;
    }

    /** The name with each place of the search words in the skin's highlight colour. */
    private CharSequence markKeyword(String name) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(keyword)) {
            return name == null ? "" : name;
        }
        SpannableString text = new SpannableString(name);
        int color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        String lowerName = name.toLowerCase();
        String lowerKeyword = keyword.toLowerCase();
        int from = lowerName.indexOf(lowerKeyword);
        while (from >= 0) {
            text.setSpan(new ForegroundColorSpan(color), from, from + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = lowerName.indexOf(lowerKeyword, from + keyword.length());
        }
        return text;
    }
}
