/*
 * Backs a RecyclerView of font tiles. Positions 0 and 1 are fixed tiles, and every later position
 * p shows fonts.get(p - 2). Each font tile's background, dimming, badges and progress bar depend
 * on five inputs: whether the file is downloaded, whether it matches the current font from
 * FontDao, its payment flag, the new-font id list, and any matching task in fontStates. Taps on
 * position 0 go to defaultClickListener, taps on position 1 go to listener.onDefaultFontClick, and
 * taps on font tiles go to listener.onFontClick. setDownloadTasks, refreshPlayingInfo and
 * markNewFontRead reload their state and redraw the whole list.
 */
package com.zaltatro.android.app.player.domain.menu.font.fontlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.domain.menu.font.CustomProgressBar;
import com.zaltatro.android.app.player.domain.menu.font.FontActionListener;
import com.zaltatro.android.app.player.domain.menu.font.FontNameTransform;
import com.zaltatro.android.app.player.domain.menu.font.api.FontRequestResult;
import com.zaltatro.android.app.player.domain.menu.font.download.FontDownloadTask;
import com.zaltatro.android.app.player.domain.menu.font.util.FontFileUtils;
import com.zaltatro.android.app.player.domain.menu.font.utils.CheckNewFontUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.database.FontDao;
import com.zaltatro.framework.font.FontEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 字体列表适配器
 */
public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontViewHolder> {

    private Context context;
    private FontActionListener listener;
    /**
     * Rows 0 and 1 have no entry here, so adapter position 5 maps to index 3.
     */
    private List<FontRequestResult.DataBean.FontsBean> fonts = new ArrayList<>();
    /**
     * Snapshot of the current font. It is re-read only in the constructor, setDownloadTasks and
     * refreshPlayingInfo, so tiles keep the old in-use background until one of these runs. It may
     * be null.
     */
    private FontEntity playingInfo;
    /**
     * May be null, and every use checks for null first. It is reloaded after each font tap.
     */
    private List<Integer> newFontIds;

    public FontListAdapter(Context context, List<FontRequestResult.DataBean.FontsBean> fontsList) {
        this.context = context;
        this.fonts.clear();
        // The elements are copied into the adapter's own list, so appendFonts grows this list and
        // not the caller's.
        this.fonts.addAll(fontsList);
        this.playingInfo = FontDao.getCurrentFont();
        this.newFontIds = CheckNewFontUtils.getNewFontIds();
    }

    public void appendFonts(List<FontRequestResult.DataBean.FontsBean> fontsList) {
        // No notify call is made here, so the new rows appear only after the caller or a later
        // notifyDataSetChanged refreshes the adapter.
        this.fonts.addAll(fontsList);
    }

    public void setListener(FontActionListener listener) {
        this.listener = listener;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attach set to false gives the item the parent's layout params while
        // leaving it to RecyclerView to add the view.
        View itemView = LayoutInflater.from(context).inflate(R.layout.a0f, parent, false);
        return new FontViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        // Holders are recycled, so each branch sets every view's visibility, alpha and margin
        // itself. Otherwise state left over from a font tile would leak into the fixed tiles.
        if (position == 0) {
            holder.background.setBackgroundResource(R.drawable.dk);
            RecyclerView.LayoutParams containerParams = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
            containerParams.leftMargin = DisplayUtil.dip2px(context, 0);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText("");
            holder.label.setTextSize(10);
            Drawable leftDrawable = context.getResources().getDrawable(R.drawable.b1p);
            // Passing the drawable in the second slot puts the icon above the label text, not to
            // its left.
            holder.label.setCompoundDrawablesWithIntrinsicBounds(null, leftDrawable, null, null);
            holder.label.setAlpha(0.7f);
            holder.progressBar.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.badgeFrame.setVisibility(View.GONE);
            holder.paidIcon.setVisibility(View.GONE);
            holder.newBadge.setVisibility(View.GONE);
        } else if (position == 1) {
            // The eo background marks whichever tile is in use. This tile gets eo unless the
            // current font is a real downloaded font (id not -1), in which case that font's own
            // tile gets eo instead.
            if (playingInfo != null && playingInfo.getId() != -1 && FontFileUtils.isDownloaded(playingInfo.getId())) {
                holder.background.setBackgroundResource(R.drawable.dk);
            } else {
                holder.background.setBackgroundResource(R.drawable.eo);
            }
            RecyclerView.LayoutParams containerParams = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
            containerParams.leftMargin = DisplayUtil.dip2px(context, 0);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText("");
            // Resets the 0.7 alpha that a recycled position 0 holder may still carry.
            holder.label.setAlpha(1.0f);
            holder.progressBar.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.badgeFrame.setVisibility(View.GONE);
            holder.paidIcon.setVisibility(View.GONE);
            holder.newBadge.setVisibility(View.GONE);
        } else {
            RecyclerView.LayoutParams containerParams = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
            containerParams.leftMargin = DisplayUtil.dip2px(context, 0);

            FontRequestResult.DataBean.FontsBean font = fonts.get(position - 2);

            // A downloaded font shows no progress, frame badge or new badge, only the preview and
            // possibly the paid icon.
            if (FontFileUtils.isDownloaded(font.getId())) {
                if (playingInfo != null && playingInfo.getId() == font.getId()) {
                    // 该字体正在使用
                    holder.background.setBackgroundResource(R.drawable.eo);
                } else {
                    holder.background.setBackgroundResource(R.drawable.dk);
                }
                holder.label.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setAlpha(1.0f);
                holder.badgeFrame.setVisibility(View.GONE);
                holder.newBadge.setVisibility(View.GONE);

                // A payment value of 1 marks a paid font. Its preview is dimmed to 0.7 for users
                // without super VIP even after download.
                if (font.getPayment() == 1) {
                    holder.paidIcon.setVisibility(View.VISIBLE);
                    if (!UserPrefs.isSuperVip()) {
                        holder.image.setAlpha(0.7f);
                    }
                } else {
                    holder.paidIcon.setVisibility(View.GONE);
                }

                // The preview is drawn with the font name overlaid in white. The 12 dp and 4 dp
                // values are converted to pixels for the current screen density.
                com.bumptech.glide.Glide.with(context)
                        .load(font.getImg())
                        .placeholder(R.drawable.c0w)
                        .bitmapTransform(new FontNameTransform(font.getName(), Color.WHITE, DisplayUtil.dip2px(context, 12), DisplayUtil.dip2px(context, 4)))
                        .into(holder.image);
            } else {
                // A font that is not downloaded always gets the dl background and a 0.7 preview,
                // whether or not it is the current font.
                holder.background.setBackgroundResource(R.drawable.dl);
                holder.label.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setAlpha(0.7f);

                // New badge
                if (newFontIds != null && newFontIds.contains(font.getId())) {
                    holder.newBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.newBadge.setVisibility(View.GONE);
                }

                // Load image with text overlay
                com.bumptech.glide.Glide.with(context)
                        .load(font.getImg())
                        .placeholder(R.drawable.c0w)
                        .bitmapTransform(new FontNameTransform(font.getName(), Color.WHITE, DisplayUtil.dip2px(context, 12), DisplayUtil.dip2px(context, 4)))
                        .into(holder.image);

                // 下载进度
                FontDownloadTask task = findDownloadTask(font);
                if (task != null) {
                    // Status 1 is the only one treated as in progress, and the click handler also
                    // ignores taps for that status. Paid and frame badges are hidden while the bar
                    // shows.
                    if (task.getStatus() == 1) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.badgeFrame.setVisibility(View.GONE);
                        holder.paidIcon.setVisibility(View.GONE);
                        // Multiplying by 100.0f as a float avoids integer truncation before the
                        // division. For example, 300 of 1200 gives 25.0, which is cast to 25.
                        int percent = (int) (task.getProgress() * 100.0f / task.getTotal());
                        holder.progressBar.setCurrentProgress(percent);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        if (font.getPayment() == 1) {
                            holder.badgeFrame.setVisibility(View.GONE);
                            holder.paidIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.badgeFrame.setVisibility(View.VISIBLE);
                            holder.paidIcon.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    if (font.getPayment() == 1) {
                        holder.badgeFrame.setVisibility(View.GONE);
                        holder.paidIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.badgeFrame.setVisibility(View.VISIBLE);
                        holder.paidIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

        // A new listener is installed on every bind, replacing the one from the holder's previous
        // row. It uses the position passed to this bind.
        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any Throwable from click tracking is swallowed so that the tap is still handled.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (position == 0) {
                    if (defaultClickListener != null) {
                        defaultClickListener.onDefaultClick();
                    }
                } else if (position == 1) {
                    if (listener != null) {
                        listener.onDefaultFontClick();
                    }
                } else {
                    FontRequestResult.DataBean.FontsBean font = fonts.get(position - 2);
                    // This runs before the in-progress check, so even an ignored tap clears the
                    // new badge and triggers a full redraw.
                    markNewFontRead(font.getId());
                    FontDownloadTask task = findDownloadTask(font);
                    if (task != null && task.getStatus() == 1) {
                        // 正在下载中，忽略点击
                        return;
                    }
                    if (listener != null) {
                        listener.onFontClick(font);
                    }
                }
            }
        });
    }

    /**
     * Callback for the position 0 tile, kept separate from FontActionListener. While it is unset,
     * taps on that tile do nothing.
     */
    public interface OnDefaultClickListener {
        void onDefaultClick();
    }

    private OnDefaultClickListener defaultClickListener;

    public void setDefaultClickListener(OnDefaultClickListener listener) {
        this.defaultClickListener = listener;
    }

    /**
     * Persists the read mark, then reloads the whole id list rather than removing one id. The full
     * notifyDataSetChanged rebinds every visible tile.
     */
    private void markNewFontRead(int fontId) {
        CheckNewFontUtils.markFontAsRead(fontId);
        newFontIds = CheckNewFontUtils.getNewFontIds();
        notifyDataSetChanged();
    }

    /**
     * Null until setDownloadTasks is called. Lookups scan the values by font id instead of using
     * the Long keys.
     */
    private HashMap<Long, FontDownloadTask> fontStates;

    /**
     * Linear scan that returns the first task whose fontId equals the font's id, or null when the
     * map is unset or holds no match.
     */
    private FontDownloadTask findDownloadTask(FontRequestResult.DataBean.FontsBean font) {
        if (fontStates != null) {
            for (FontDownloadTask task : fontStates.values()) {
                if (task.getFontId() == font.getId()) {
                    return task;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // An empty font list still yields 2 items, the two fixed tiles.
        return fonts == null ? 0 : fonts.size() + 2;
    }

    /**
     * Stores the caller's map itself, so later changes to it are seen on the next bind. The
     * current font is also re-read here before the redraw.
     */
    public void setDownloadTasks(HashMap<Long, FontDownloadTask> tasks){
        playingInfo = FontDao.getCurrentFont();
        this.fontStates = tasks;
        notifyDataSetChanged();
    }

    /**
     * Redraws only when the current font actually changes. If either the old or the new value is
     * null, it always replaces the value and redraws.
     */
    public void refreshPlayingInfo() {
        FontEntity newInfo = FontDao.getCurrentFont();
        if (newInfo == null || playingInfo == null) {
            this.playingInfo = newInfo;
            notifyDataSetChanged();
            return;
        }
        if (newInfo.getId() != playingInfo.getId()) {
            this.playingInfo = newInfo;
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up each child view once per inflated item so binds can reuse them.
     */
    class FontViewHolder extends RecyclerView.ViewHolder {
        private View container;
        private View background;
        private TextView label;
        private CustomProgressBar progressBar;
        private ImageView image;
        private FrameLayout badgeFrame;
        private ImageView paidIcon;
        private ImageView newBadge;

        public FontViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.gbl);
            background = itemView.findViewById(R.id.gbb);
            label = (TextView) itemView.findViewById(R.id.gbc);
            progressBar = (CustomProgressBar) itemView.findViewById(R.id.gbd);
            image = (ImageView) itemView.findViewById(R.id.fgh);
            badgeFrame = (FrameLayout) itemView.findViewById(R.id.gbe);
            paidIcon = (ImageView) itemView.findViewById(R.id.gbf);
            newBadge = (ImageView) itemView.findViewById(R.id.gbg);
        }
    }
}
