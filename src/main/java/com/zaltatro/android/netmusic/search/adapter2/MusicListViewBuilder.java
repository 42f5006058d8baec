/*
 * Binds a singer search result row. It shows the cover, a highlighted name, song, video and album
 * counts, a verified badge and one of three action states. getView reuses a cached
 * MusicListViewHolder from the view's tag and re-recolors the highlighted name to the current skin
 * headline color. bindActions then picks the action state from the logged-in user, the item's
 * action flag and its verified flag. badgeWidth is measured on the first row bound and shared by
 * every later row from the same builder.
 */
package com.zaltatro.android.netmusic.search.adapter2;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.wid.SkinSelectorTextView;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.HTCLinearLayout;
import com.zaltatro.framework.netmusic.entity.SearchItemData;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.datacollect.DataCollector;

public class MusicListViewBuilder {
    private DelegateFragment fragment;
    private View.OnClickListener clickListener;
    private boolean showActions;

    public MusicListViewBuilder(DelegateFragment fragment, View.OnClickListener listener, boolean showActions) {
        this.fragment = fragment;
        this.clickListener = listener;
        this.showActions = showActions;
    }

    /**
     * Recycles convertView when given and rebinds every view from itemData. Visibility and padding
     * are set in both directions so state left over from an earlier item never persists.
     */
    public View getView(View convertView, SearchItemData itemData) {
        MusicListViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.bv0, null);
            holder = new MusicListViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (MusicListViewHolder)convertView.getTag();
        }
        // A null item returns the row without binding anything, so a recycled row keeps whatever
        // it showed before.
        if(itemData == null) {
            return convertView;
        }

        Glide.with(fragment).load(itemData.getCoverUrl()).placeholder(R.drawable.e39).into(holder.cover);
        holder.title.setText(itemData.getSingerName());

        int skinColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);

        // The highlighted markup uses highlightColor's decimal text as the color. Every occurrence
        // of that digit string is replaced with the skin color's digits. For example,
        // highlightColor 255 and skinColor 100 turn each "255" in the string into "100". Because
        // String.valueOf gives only digits and possibly a leading minus, replaceAll treats the
        // pattern literally.
        int highlightColor = itemData.getHighlightColor();
        String highlightedName = itemData.getHighlightedName().toString();

        if (skinColor != highlightColor) {
            highlightedName = highlightedName.replaceAll(String.valueOf(highlightColor), String.valueOf(skinColor));
        }

        // Each count label is shown only when its count is above zero. The labels are set below
        // either way.
        holder.songCount.setVisibility(itemData.getSongCount() > 0 ? View.VISIBLE : View.GONE);
        holder.videoCount.setVisibility(itemData.getVideoCount() > 0 ? View.VISIBLE : View.GONE);
        holder.albumCount.setVisibility(itemData.getAlbumCount() > 0 ? View.VISIBLE : View.GONE);

        holder.title.setText(Html.fromHtml(highlightedName));
        holder.songCount.setText("歌曲:" + itemData.getSongCount());
        holder.videoCount.setText("视频:" + itemData.getVideoCount());
        holder.albumCount.setText("专辑:" + itemData.getAlbumCount());

        // Measured lazily because it needs a real Paint from an inflated badge view. A width of 0
        // marks "not yet measured". The value is the pixel width of the badge text plus 6dp.
        if (badgeWidth == 0) {
            int width = (int) holder.badge.getPaint().measureText("已入驻");
            badgeWidth = width + DisplayUtils.dip2px(6);
        }

        // Verified rows add right padding of badgeWidth plus 4dp to the title. For example, a
        // badgeWidth of 60px plus an 8px result from dip2px(4) gives 68px. Unverified rows clear
        // the padding, which a recycled row may still carry.
        if (itemData.isVerified()) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.title.setPadding(0, 0, badgeWidth + DisplayUtils.dip2px(4), 0);
        } else {
            holder.badge.setVisibility(View.GONE);
            holder.title.setPadding(0, 0, 0, 0);
        }

        bindActions(holder, itemData);

        return convertView;
    }

    /**
     * Per-instance cache filled by getView. It stays 0 until the first row is bound.
     */
    private int badgeWidth;

    /**
     * Sets exactly one of actionLayout or playButton visible, in one of three states. The states
     * are: reset (no user or actions disabled), verified (singer page button) and unverified
     * (outlined action). setTag runs after all three so the item is always attached.
     */
    private void bindActions(MusicListViewHolder holder, final SearchItemData item) {
        final boolean hasValidUser = UserPrefs.hasValidUser();
        // No valid user takes this branch even when the item enables actions. The outcome is type
        // 0 with a filled background and the shared clickListener.
        if (!hasValidUser || !item.isActionEnabled()) {
            // reset
            holder.typeSwitch.setCurrType(0);
            holder.actionLayout.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(fragment.getContext(), SkinColorType.COMMON_WIDGET));
            holder.actionLayout.setOnClickListener(clickListener);
            holder.actionLayout.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.GONE);
        } else {
            // Verified singers get the play button, which opens the singer layer with the item's
            // id and name and reports the id as a statistics event. The action layout is hidden.
            if (item.isVerified()) {
                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View v) {
                        SingerPageNavigator.openSingerLayer(fragment, item.getSingerId(), item.getSingerName());
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SEARCH_SINGER_CLICK).setSvar2(String.valueOf(item.getSingerId())));
                    }

                    @Override
                    public void onClick(View v) {
                        // click tracking must never break the click itself
                        try {
                            DataCollector.getInstance().onClick(v);
                        } catch (Throwable e) {}
                        handleClick(v);
                    }
                });
                holder.playButton.setVisibility(View.VISIBLE);
                holder.actionLayout.setVisibility(View.GONE);
            } else {
                // Unverified singers with actions enabled get type 1 and a background stroked
                // 0.5dp wide, in place of the filled one used in the reset branch.
                holder.typeSwitch.setCurrType(1);
                holder.actionLayout.setBackgroundDrawable(SkinDrawableFactory.createStrokeDrawableWithWidth(fragment.getContext(), SkinColorType.COMMON_WIDGET,
                        DisplayUtil.dip2px(fragment.getContext(), 0.5f), true));
                holder.actionLayout.setOnClickListener(clickListener);
                holder.actionLayout.setVisibility(View.VISIBLE);
                holder.playButton.setVisibility(View.GONE);
            }
        }
        // The shared clickListener is one object for all rows. The item rides on the clicked
        // view's tag so that listener can tell which row's action was pressed.
        holder.actionLayout.setTag(item);
    }

    /**
     * Holds the row's child views, looked up once in the constructor when the row is inflated.
     */
    private class MusicListViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView songCount;
        public TextView videoCount;
        public TextView albumCount;
        public HTCLinearLayout actionLayout;
        public SkinSelectorTextView typeSwitch;
        public TextView badge;
        public TextView playButton;

        public MusicListViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.gax);
            cover = (ImageView) convertView.findViewById(R.id.gaw);

            songCount = (TextView) convertView.findViewById(R.id.kn7);
            videoCount = (TextView) convertView.findViewById(R.id.kn8);
            albumCount = (TextView) convertView.findViewById(R.id.kn9);

            actionLayout = (HTCLinearLayout) convertView.findViewById(R.id.kn5);
            typeSwitch = (SkinSelectorTextView) convertView.findViewById(R.id.l_);
            badge = (TextView) convertView.findViewById(R.id.jrl);
            playButton = (TextView) convertView.findViewById(R.id.gj7);
        }
    }
}
