/*
 * Shows an album's item ids as "NO.x" cells in a RecyclerView and turns taps on them into
 * selection requests. setAlbumInfo supplies the data and redraws the list. Each bind reads the
 * item id, donated state and selected state from that object, then picks a background, a text
 * color and click handling. A tap goes through onClick to handleItemClick, which asks the weakly
 * held listener to flip the item's selection and then rebinds every row, so the listener is
 * expected to update the album object. Backgrounds are built fresh on each bind from the current
 * skin colors.
 */
package com.zaltatro.android.userCenter.newest.tuhao.album;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoAlbumMpAdapter;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class AlbumAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private TuHaoAlbumMpAdapter albumInfo;
    /**
     * Held weakly, so the adapter does not keep the listener alive; once the listener is
     * collected, taps only trigger a redraw.
     */
    private WeakReference<AlbumSelectListener> listener;

    public void setListener(AlbumSelectListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void setAlbumInfo(TuHaoAlbumMpAdapter albumInfo) {
        this.albumInfo = albumInfo;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bdt, parent, false);
        return new AlbumItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumItemHolder) {
            AlbumItemHolder itemHolder = (AlbumItemHolder) holder;
            // The position indexes getMpList() directly, so that list must hold at least
            // getCount() entries; an id of "12" renders as "NO.12".
            String mpId = this.albumInfo.getMpList().get(position);
            itemHolder.numberView.setText(String.format(Locale.CHINA, "NO.%s", mpId));
            // Every branch sets the background, text color and click listener because holders are
            // recycled. A row reused from a donated item must lose that look when it shows a
            // selectable one, and the reverse.
            if (albumInfo.isDonated(mpId)) {
                PlayerUtils.showViews(itemHolder.lineView);
                itemHolder.numberView.setBackground(createTagBackground());
                itemHolder.numberView.setTextColor(SkinManager2.getInstance().getAlphaColor(SkinColorType.PRIMARY_TEXT, 0.15f));
                // Donated items are faded, show the line view and ignore taps.
                itemHolder.numberView.setOnClickListener(null);
            } else {
                PlayerUtils.hideViews(itemHolder.lineView);
                if (albumInfo.isSelected(mpId)) {
                    itemHolder.numberView.setBackground(createSelectedBackground());
                    itemHolder.numberView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
                } else {
                    itemHolder.numberView.setBackground(createStateBackground());
                    // Clears any selected state left on a recycled view, so the state list shows
                    // the outline unless the view is pressed.
                    itemHolder.numberView.setSelected(false);
                    itemHolder.numberView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                }
                // The tag carries the id to handleItemClick, which ignores views whose tag is not
                // a String.
                itemHolder.numberView.setTag(mpId);
                itemHolder.numberView.setOnClickListener(this);
            }
        }
    }

    private class AlbumItemHolder extends RecyclerView.ViewHolder {
        private TextView numberView;
        private TextView lineView;

        public AlbumItemHolder(View itemView) {
            super(itemView);
            this.numberView = itemView.findViewById(R.id.jih);
            this.lineView = itemView.findViewById(R.id.jii);
            // Set once per holder because this styling does not depend on the item.
            this.lineView.setTextColor(SkinManager2.getInstance().getAlphaColor(SkinColorType.PRIMARY_TEXT, 0.30f));
            this.lineView.setBackground(createBottomRoundedBackground());
        }
    }

    private Drawable createSelectedBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(SkinManager2.getInstance().getAlphaColor(SkinColorType.COMMON_WIDGET, 0.08f));
        background.setStroke(DisplayUtils.dipToPixels(1.0f), SkinManager2.getInstance().getAlphaColor(SkinColorType.COMMON_WIDGET, 0.10f));
        background.setCornerRadius(DisplayUtils.dipToPixels(6.0f));
        return background;
    }

    private Drawable createOutlineBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DisplayUtils.dipToPixels(6.0f));
        background.setStroke(DisplayUtils.dipToPixels(1.0f), SkinManager2.getInstance().getAlphaColor(SkinColorType.PRIMARY_TEXT, 0.08f));
        return background;
    }

    private Drawable createTagBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DisplayUtils.dipToPixels(6.0f));
        background.setStroke(DisplayUtils.dipToPixels(1.0f), SkinManager2.getInstance().getAlphaColor(SkinColorType.PRIMARY_TEXT, 0.08f));
        return background;
    }

    private Drawable createBottomRoundedBackground() {
        int radius = DisplayUtils.dipToPixels(6.0f);
        GradientDrawable d = new GradientDrawable();
        // Radii come as x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so this rounds the top-right and bottom-left corners by 6dp and leaves the
        // other two square.
        d.setCornerRadii(new float[]{0, 0, radius, radius, 0, 0, radius, radius});
        d.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        return d;
    }

    private StateListDrawable createStateBackground() {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match. Pressed and selected
        // therefore come before the empty set, which matches any state and acts as the fallback.
        drawable.addState(new int[]{android.R.attr.state_pressed}, createSelectedBackground());
        drawable.addState(new int[]{android.R.attr.state_selected}, createSelectedBackground());
        drawable.addState(new int[]{}, createOutlineBackground());
        drawable.setState(new int[]{});
        return drawable;
    }

    @Override
    public int getItemCount() {
        // albumInfo must be set before the RecyclerView asks for a count.
        return this.albumInfo.getCount();
    }

    private void notifyListener(String mpId, boolean selected) {
        AlbumSelectListener listener = this.listener.get();
        if (listener != null) {
            listener.onAlbumSelected(this.albumInfo, mpId, selected);
        }
    }

    public void handleItemClick(View view) {
        if (view.getTag() instanceof String) {
            String mpId = (String) view.getTag();
            // Requests the opposite of the current selection, but the adapter does not store the
            // change. notifyDataSetChanged rebinds from albumInfo, so whatever the listener
            // updated is what appears.
            notifyListener(mpId, !this.albumInfo.isSelected(mpId));
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Data collection is wrapped so that any Throwable from it cannot stop the tap from
            // being handled.
            DataCollector.getInstance().collect(v);
        } catch (Throwable ignore) {
        }
        handleItemClick(v);
    }
}
