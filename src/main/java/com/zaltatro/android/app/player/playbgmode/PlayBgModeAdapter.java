/*
 * Supplies the horizontal list of player background styles, where each row is a preview image plus
 * the style's name and one row is drawn as selected. The constructor fills a fixed list. Binding
 * loads each preview through Glide and styles the title by whether the row matches selectedIndex.
 * Callers move the highlight with setSelectedIndex, which rebinds every row, and map a stored
 * style name back to a row with findPositionByTitle.
 */
package com.zaltatro.android.app.player.playbgmode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.player.domain.soclip.SoclipPortraitManager;
import com.zaltatro.android.app.player.sv.PlayStateHolder.BackgroundStyle;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.glide.RoundedCornersTransformation;

public class PlayBgModeAdapter extends AbstractKGRecyclerAdapter<PlayBgModeItem> {
    private Context context;
    /**
     * Row drawn as selected. It defaults to 0, so the first row is highlighted until a valid index
     * is set.
     */
    public int selectedIndex;

    public PlayBgModeAdapter(Context context) {
        this.context = context;
        addData(new PlayBgModeItem("http://images.example/commendpic/20200802/20200802141629133530.jpg", BackgroundStyle.Album_SQUARE_BIG));
        addData(new PlayBgModeItem("http://images.example/commendpic/20200802/20200802141641681179.jpg", BackgroundStyle.Album_SQUARE_SMALL));
        addData(new PlayBgModeItem("http://images.example/commendpic/20200802/20200802141656694182.jpg", BackgroundStyle.Album));
        // The SoClip entry is only added when the portrait manager reports support, so without it
        // FullScreen sits at position 3 and None at 4 instead of 4 and 5.
        if (SoclipPortraitManager.getInstance().isSupported()) {
            addData(new PlayBgModeItem("http://images.example/commendpic/20200802/20200802141706156384.jpg", BackgroundStyle.SoClip));
        }
        addData(new PlayBgModeItem("http://images.example/commendpic/20200802/20200802141717339049.jpg", BackgroundStyle.FullScreen));
        addData(new PlayBgModeItem("http://images.example/commendpic/20200802/20200802141726298751.jpg", BackgroundStyle.None));
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.a7n, parent, false);
        return new ModeViewHolder(view);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder h, int position) {
        ModeViewHolder holder = (ModeViewHolder) h;
        PlayBgModeItem item = getItem(position);
        // Reset to the placeholder first so a recycled holder does not keep showing the previous
        // row's image while Glide loads the new one.
        holder.coverImage.setImageResource(R.drawable.fnk);
        Glide.with(context)
                .load(item.url)
                .bitmapTransform(new BitmapTransformation[]{new RoundedCornersTransformation(context, DisplayUtils.dpToPx(6.0F), DisplayUtils.dpToPx(6.0F))})
                .placeholder(R.drawable.fnk)
                .into(holder.coverImage);
        holder.titleText.setText(item.mode.styleName);
        // Icon, bold weight and colour are set in both branches because holders are reused. For
        // example, with selectedIndex 2, row 2 shows the icon in headline colour, and every other
        // row hides it and uses the secondary colour.
        holder.selectedIcon.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        holder.titleText.getPaint().setFakeBoldText(position == selectedIndex);
        holder.titleText.setTextColor(position == selectedIndex ?
                SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT) : SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    public void setSelectedIndex(int selectedIndex) {
        // A negative index, such as the -1 from findPositionByTitle when no name matches, is
        // ignored and the old selection stays. The full rebind is what clears the highlight from
        // the previous row.
        if (selectedIndex >= 0) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int findPositionByTitle(String title) {
        // Linear scan that returns the first row whose style name equals title, or -1 when none
        // does.
        for (int i = 0; i < mDatas.size(); i++) {
            PlayBgModeItem item = mDatas.get(i);
            if (item.mode.styleName.equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Looks up the row's three views once per inflation so binding does not search for them again.
     */
    public static class ModeViewHolder extends KGRecyclerView.ViewHolder<PlayBgModeItem> {

        private ImageView selectedIcon;
        private ImageView coverImage;
        private TextView titleText;

        public ModeViewHolder(View itemView) {
            super(itemView);
            selectedIcon = (ImageView) itemView.findViewById(R.id.gtk);
            coverImage = (ImageView) itemView.findViewById(R.id.gtj);
            titleText = (TextView) itemView.findViewById(R.id.gtl);
        }
    }
}
