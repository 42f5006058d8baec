/*
 * Binds a list of LyricAuthorBean items into rows for a fragment's list. Each row shows a round
 * avatar loaded through Glide, the name, a reformatted time, up to four badge icons looked up by
 * user id in a map supplied through setBadgeMap, and a countdown index. A selected position, set
 * from outside, switches that row's name to the headline color. Rows are recycled through a
 * ViewHolder stored in the view's tag.
 */
package com.zaltatro.android.app.player.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.glide.CircleTransformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LyricAuthorAdapter extends AbstractKGAdapter<LyricAuthorBean> {

    /**
     * -1 highlights no row, because no adapter position equals it.
     */
    private int selectedPosition = -1;
    private Context context;
    private Fragment fragment;
    /**
     * Maps a user id to badge codes. getView reads it for every bound item, so setBadgeMap has to
     * be called before the list is first drawn.
     */
    private HashMap<String, List<Integer>> badgeMap;

    public LyricAuthorAdapter(Fragment fragment) {
        context = fragment.getActivity();
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = new ViewHolder();
        View view;
        // Only a fresh inflation looks up the child views. A recycled convertView brings its
        // holder back from the tag set here.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.bv6, null);
            vh.cover = view.findViewById(R.id.knm);
            vh.name = view.findViewById(R.id.knn);
            vh.info = view.findViewById(R.id.c_l);
            vh.badge1 = view.findViewById(R.id.knp);
            vh.badge2 = view.findViewById(R.id.knq);
            vh.badge3 = view.findViewById(R.id.knr);
            vh.badge4 = view.findViewById(R.id.kns);
            vh.indexText = view.findViewById(R.id.knl);
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }
        final LyricAuthorBean bean = getItem(position);
        if (bean != null) {
            // Glide.with(fragment) ties the load to the fragment's lifecycle. The placeholder
            // shows until the avatar arrives, and the avatar is then cut into a circle.
            Glide.with(fragment)
                    .load(bean.getAvatarUrl())
                    .placeholder(R.drawable.e72)
                    .bitmapTransform(new BitmapTransformation[]{new CircleTransformation(fragment.getActivity())})
                    .into(vh.cover);
            vh.name.setText(bean.getName());
            vh.info.setText(formatDate(bean.getTime()));

            // Code 0 and code 1 both light the first badge, while codes 2 to 4 each light their
            // own badge.
            if (badgeMap.get(bean.getUserId()) != null) {
                List<Integer> list = badgeMap.get(bean.getUserId());
                vh.badge1.setVisibility(list.contains(1) || list.contains(0) ? View.VISIBLE : View.GONE);
                vh.badge2.setVisibility(list.contains(2) ? View.VISIBLE : View.GONE);
                vh.badge3.setVisibility(list.contains(3) ? View.VISIBLE : View.GONE);
                vh.badge4.setVisibility(list.contains(4) ? View.VISIBLE : View.GONE);
            }

            // Numbers the rows in reverse: with 5 items, position 0 shows 5 and position 4 shows
            // 1.
            vh.indexText.setText(getDatas().size() - position + "");
        }

        // Both branches set a color because a recycled row may still carry the highlight of the
        // row it showed before.
        if (selectedPosition == position) {
            vh.name.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        } else {
            vh.name.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        }

        return view;
    }

    public void setBadgeMap(HashMap<String, List<Integer>> badgeMap) {
        this.badgeMap = badgeMap;
    }

    /**
     * Parses a year/month/day hour:minute string and returns only its date part in year-month-day
     * form. Any parse failure yields an empty string, so the row shows no time rather than the raw
     * value.
     */
    private String formatDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        String timeStr = "";
        try {
            Date dt = sdf.parse(date);
            timeStr = sdf2.format(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStr;
    }

    /**
     * 设置选中的歌词作者
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Redraws every visible row, so the old highlight is cleared and the new one is applied.
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView info;
        ImageView badge1;
        ImageView badge2;
        ImageView badge3;
        ImageView badge4;
        TextView indexText;
    }
}
