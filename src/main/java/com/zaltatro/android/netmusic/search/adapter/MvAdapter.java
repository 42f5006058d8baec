package com.zaltatro.android.netmusic.search.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

/**
 * The MV rows of the search results: the cover, the MV's name with the searched words marked, and
 * its singer. In the mixed "all" list the singer line says that the row is an MV.
 */
public class MvAdapter extends AbstractKGAdapter<MV> {

    private final DelegateFragment fragment;
    private String searchKey;
    private boolean fromAll;

    public MvAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /** The words searched for, marked in each MV's name. */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /** Whether the rows stand in the list of all kinds of results. */
    public void setFromAll(boolean fromAll) {
        this.fromAll = fromAll;
    }

    private static class ViewHolder {
        KGImageView coverView;
        TextView titleView;
        TextView subtitleView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.o5, parent, false);
            holder = new ViewHolder();
            holder.coverView = (KGImageView) convertView.findViewById(R.id.cg7);
            holder.titleView = (TextView) convertView.findViewById(R.id.cga);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.cg_);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MV mv = getItem(position);
        if (mv != null) {
            String cover = mv.getThumbnail();
            if (!TextUtils.isEmpty(cover)) {
                cover = DisplayUtils.getResizedImageUrl(fragment.getActivity(), cover, 1, false);
            }
            Glide.with(fragment).load(cover).placeholder(fragment.getResources().getDrawable(R.drawable.d6x)).fitCenter().crossFade().into(holder.coverView);
            String name = TextUtils.isEmpty(mv.getMvName()) ? mv.getSongName() : mv.getMvName();
            holder.titleView.setText(markKey(name));
            String singer = mv.getSingerName() == null ? "" : mv.getSingerName();
            holder.subtitleView.setText(fromAll ? "MV · " + singer : singer);
        }
        return convertView;
    }

    /** The row of the MV at the position, for the mixed search list. */
    public View bindView(int position, View convertView, MV mv) {
        return getView(position, convertView, null);
    }

    private CharSequence markKey(String name) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(searchKey)) {
            return name;
        }
        int start = name.toLowerCase().indexOf(searchKey.toLowerCase());
        if (start < 0) {
            return name;
        }
        SpannableString text = new SpannableString(name);
        text.setSpan(new ForegroundColorSpan(fragment.getResources().getColor(R.color.skin_secondary_text)),
                start, start + searchKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
