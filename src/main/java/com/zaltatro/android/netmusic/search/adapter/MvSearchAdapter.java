/*
 * Turns a list of request entries into MV items once, in the constructor, and serves them as list
 * rows showing a cover image, name and play count. Only non-null entries of type 4 are kept: their
 * version string is parsed as JSON and their keyword becomes the MV name. Every later call reads
 * from the cached list, and getView reuses inflated rows through a holder stored in each row's
 * tag.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.entity.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MvSearchAdapter extends BaseAdapter {

    private List<RequestParams> requestParams;
    private Context context;
    /**
     * Null only when the constructor got a null list. Otherwise it holds the parsed entries in
     * input order, so row positions count only the entries that survived filtering and parsing,
     * not requestParams indexes.
     */
    private List<MV> mvList;

    public MvSearchAdapter(Context context, List<RequestParams> requestParams){
        this.requestParams = requestParams;
        this.context = context;
        if(this.requestParams != null){
            this.mvList = new ArrayList<>();
            for(RequestParams param : this.requestParams){
                // only type 4 entries carry MV data as JSON
                if(param == null || param.getType() != 4)
                    continue;
                // A malformed JSON string throws JSONException, which is caught below, so only
                // that entry is skipped and the loop goes on to the rest.
                String extra = param.getVersion();
                JSONObject json;
                try{
                    json = new JSONObject(extra);
                    MV mv = new MV("");
                    mv.setMvName(param.getKeyword());
                    // optString and optInt fall back to "" and 0 for missing keys, so a partial
                    // object still yields an MV. For example, a missing play_count gives 0, which
                    // later hides the count view.
                    mv.setMvHash(json.optString("video_hash"));
                    mv.setThumbnail(json.optString("imgurl"));
                    mv.setMvId(json.optInt("video_id"));
                    mv.setListenCount(json.optInt("play_count"));
                    mvList.add(mv);
                }catch(JSONException ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Guards the null list left when the constructor received null, so the adapter then shows
        // zero rows.
        return mvList == null ? 0 : mvList.size();
    }

    public MV getMv(int position) {
        // No bounds check: a position outside 0..getCount()-1 throws from List.get.
        return mvList.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMv(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        MV mv = getMv(position);
        // A row is inflated and its views looked up only when there is no recycled view; a
        // recycled row gets its holder back from the tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.zy, null);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.ao8);
            holder.duration = (TextView) convertView.findViewById(R.id.gb3);
            holder.title = (TextView) convertView.findViewById(R.id.gb2);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Glide shows the placeholder until the sized URL loads, and loading into a recycled
        // ImageView replaces that view's earlier request.
        String cover = DisplayUtils.getSizedImageUrl(context, mv.getImageUrl(), 2, false);
        com.bumptech.glide.Glide.with(context)
                .load(cover)
                .placeholder(R.drawable.e37)
                .into(holder.cover);
        holder.title.setText(mv.getMvName());
        // Both branches set visibility because rows are recycled. Without the GONE branch, a row
        // reused from an item with a count would keep showing the old number.
        if(mv.getListenCount() > 0){
            holder.duration.setVisibility(View.VISIBLE);
            holder.duration.setText(AudioBookFormatter.formatCount(mv.getListenCount()));
        }else{
            holder.duration.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder{
        ImageView cover;
        TextView duration, title;
    }
}
