/*
 * Binds each MV in the list to a row that shows a cover image, a genre title, a song-name subtitle
 * and, when the adapter was built with showDate, a date text. Rows are inflated once, and their
 * child views are cached in a ViewHolder stored as the view's tag. Later calls to getView for
 * recycled rows only rebind data. Colors and the inflater are resolved once, in init(), from the
 * fragment's activity.
 */
package com.zaltatro.android.mv.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.KGFitImageView;
import com.zaltatro.android.mv.download.MvUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtils;

public class MvAdapter extends BaseListAdapter<MV> {
    private LayoutInflater inflater;
    private Context context;
    private Fragment fragment;
    private boolean showDate = false;
    private int tintColor;
    private int highlightColor;
    private int selectedPosition;

    public MvAdapter(Fragment fragment, boolean showDate) {
        this.showDate = showDate;
        // The fragment must already be attached, because init() reads the inflater and resources
        // from this context straight away.
        this.context = fragment.getActivity();
        this.fragment = fragment;
        init();
    }

    private void init() {
        // An Activity supplies its own inflater; any other context falls back to the system
        // inflater service.
        if (context instanceof Activity) {
            this.inflater = ((Activity) context).getLayoutInflater();
        } else {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        this.highlightColor = context.getResources().getColor(R.color.a44);
        this.tintColor = SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT), 0.1f);
        // -1 marks that no row is selected.
        selectedPosition = -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row does the findViewById lookups; a recycled row reads the same holder
        // back from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.atf, null);
            holder = new ViewHolder();
            holder.image = (KGFitImageView) convertView.findViewById(R.id.cgt);
            holder.divider = (Space) convertView.findViewById(R.id.do8);
            holder.title = (TextView) convertView.findViewById(R.id.ch7);
            holder.subtitle = (TextView) convertView.findViewById(R.id.djh);
            
            // dateText is looked up only when showDate is set, and every later use is guarded by
            // showDate, so the field stays null otherwise.
            if( showDate ){
                holder.dateText = (TextView)convertView.findViewById( R.id.chh );
            }
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MV mvData = getItem(position);
        
        if( showDate && !TextUtils.isEmpty( mvData.getFilePath() ) ){
            holder.dateText.setText( MvUtils.getInstance().formatDateText( mvData.getFilePath() , "yyyy-MM-dd HH:mm:ss") );
        } else if( showDate ){
            holder.dateText.setText( "" );
        }
        
        // A null genre or song name is shown as empty text rather than the word "null".
        holder.title.setText(mvData.getGenre() == null ? "" : mvData.getGenre());
        holder.subtitle.setText(mvData.getSongName() != null ? mvData.getSongName() : "");
        
        int[] screenSize = DisplayUtils.screenSize(context);
        int padding = DisplayUtils.dp2px(context, 20);
        // Caps the title at two thirds of the screen width minus 20dp; for example, on a
        // 1080px-wide screen where dp2px yields 60px, 1080*2/3-60 = 660px.
        holder.title.setMaxWidth(screenSize[0]*2/3-padding);

        String imageUrl = mvData.getImageUrl();
        // 请求图片
        String sizeUrl = DisplayUtils.imageUrlWithSize(context, imageUrl, 1, false);
        try {
            // Glide is bound to the fragment, so the load follows its lifecycle; an
            // OutOfMemoryError is only logged, and the row is still returned with the placeholder
            // or an empty image.
            com.bumptech.glide.Glide.with(this.fragment).load(sizeUrl).placeholder(R.drawable.d6x).into(holder.image);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // The spacer gets the same 2dp height at every position, including the first.
        if (holder.divider != null) {
            ViewGroup.LayoutParams lp = holder.divider.getLayoutParams();
            int dh = 2;
            if (lp != null) {
                if (position == 0) {
                    lp.height = DisplayUtils.dp2px(convertView.getContext(), dh);
                } else {
                    lp.height = DisplayUtils.dp2px(convertView.getContext(), dh);
                }
            }
        }
        return convertView;
    }

    /**
     * Caches a row's child views so that rebinding avoids repeated findViewById calls.
     */
    static class ViewHolder {
        KGImageView image;
        TextView title;
        TextView subtitle;
        Space divider;
        private TextView dateText;
    }

}
