/*
 * Adapter for the lyric list: each row shows one lyric line with its translation, and two blank
 * rows sit before and after the lines. Row width comes from the screen width, while row height
 * must be set by the caller before rows are created. Text sizes shrink by one step on screens that
 * ScreenUtils reports as short.
 */
package com.zaltatro.android.app.player.shortvideo.lyric;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.shortvideo.lyric.utils.ScreenUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.dynamic.entity.LyricInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.MarqueeStrokeTextView;

import java.util.ArrayList;

public class ShortVideoLyricAdapter extends ShortVideoLyricAdapterBase {
    /**
     * Holds its own copy, so later edits to the list passed to setItems do not show until setItems
     * is called again.
     */
    private ArrayList<LyricInfo.LyricLine> items = new ArrayList<>();
    private int itemHeight;
    private int itemWidth;

    ShortVideoLyricAdapter() {
        // Screen width minus 104dp, fixed at construction; a later rotation or resize does not
        // update it.
        this.itemWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext()) - DisplayUtils.dp2px(104.0f);
    }

    @Override // com.zaltatro.android.app.player.shortvideo.lyric.ShortVideoLyricAdapterBase
    void setItemHeight(int height) {
        this.itemHeight = height;
    }

    private static class LyricViewHolder extends RecyclerView.ViewHolder {
        private MarqueeStrokeTextView translateView;
        private MarqueeStrokeTextView wordView;

        LyricViewHolder(View view, int width, int height) {
            super(view);
            this.wordView = (MarqueeStrokeTextView) view.findViewById(R.id.j7_);
            this.translateView = (MarqueeStrokeTextView) view.findViewById(R.id.j7a);
            styleTextView(this.wordView, true);
            styleTextView(this.translateView, false);
            // The inflated root must be a ShortVideoLyricTranslateLayoutView, otherwise this cast
            // throws.
            ShortVideoLyricTranslateLayoutView shortVideoLyricTranslateLayoutView = (ShortVideoLyricTranslateLayoutView) view;
            shortVideoLyricTranslateLayoutView.setWordMarqueeStrokeTextView(this.wordView);
            shortVideoLyricTranslateLayoutView.setTranslateMarqueeStrokeTextView(this.translateView);
            // Inflating with a null parent usually leaves no layout params, so wrap_content params
            // are created and then replaced by the fixed size.
            RecyclerView.LayoutParams layoutParams = view.getLayoutParams() != null ? (RecyclerView.LayoutParams) view.getLayoutParams() : new RecyclerView.LayoutParams(-2, -2);
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams2 = this.wordView.getLayoutParams();
            // Each text view is sized at the row width divided by LyricViewScale.scale; for
            // example 900 / 1.2 = 750 pixels.
            layoutParams2.width = (int) (((float) width) / LyricViewScale.scale);
            this.wordView.setLayoutParams(layoutParams2);
            ViewGroup.LayoutParams layoutParams3 = this.translateView.getLayoutParams();
            layoutParams3.width = (int) (((float) width) / LyricViewScale.scale);
            this.translateView.setLayoutParams(layoutParams3);
        }

        public MarqueeStrokeTextView getWordView() {
            return this.wordView;
        }

        public MarqueeStrokeTextView getTranslateView() {
            return this.translateView;
        }

        /**
         * Makes each view a single line that scrolls as a marquee repeating without limit;
         * TextView only runs a marquee while focused or selected, hence the focusable flags. The
         * text is white, sized in dp (unit 1) and centred vertically (gravity 16).
         */
        private void styleTextView(MarqueeStrokeTextView marqueeStrokeTextView, boolean isWord) {
            marqueeStrokeTextView.setMaxLines(1);
            marqueeStrokeTextView.setSingleLine();
            marqueeStrokeTextView.setMarqueeRepeatLimit(-1);
            marqueeStrokeTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            marqueeStrokeTextView.setFocusable(true);
            marqueeStrokeTextView.setFocusableInTouchMode(true);
            marqueeStrokeTextView.setTextColor(-1);
            if (isWord) {
                // On short screens both the lyric and the translation drop by 1 sp: 14 to 13 for
                // the lyric and 13 to 12 for the translation.
                if (ScreenUtils.isShortScreen()) {
                    marqueeStrokeTextView.setTextSize(1, 13.0f);
                } else {
                    marqueeStrokeTextView.setTextSize(1, 14.0f);
                }
            } else if (ScreenUtils.isShortScreen()) {
                marqueeStrokeTextView.setTextSize(1, 12.0f);
            } else {
                marqueeStrokeTextView.setTextSize(1, 13.0f);
            }
            marqueeStrokeTextView.setGravity(16);
        }
    }

    @Override // com.zaltatro.android.app.player.shortvideo.lyric.ShortVideoLyricAdapterBase
    void setItems(ArrayList<LyricInfo.LyricLine> list) {
        // A null list is ignored and the current lines stay; any other list, even an empty one,
        // replaces them.
        if (list != null) {
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override // com.zaltatro.android.app.player.shortvideo.lyric.ShortVideoLyricAdapterBase, android.support.v7.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new LyricViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.b9w, null), this.itemWidth, this.itemHeight);
    }

    @Override // com.zaltatro.android.app.player.shortvideo.lyric.ShortVideoLyricAdapterBase, android.support.v7.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LyricViewHolder lyricViewHolder = (LyricViewHolder) viewHolder;
        LyricInfo.LyricLine line = null;
        // The first two and the last two rows are empty padding around the lyric lines
        if (position >= 2 && position < this.items.size() + 2) {
            line = this.items.get(position - 2);
        }
        if (line != null) {
            lyricViewHolder.getWordView().setText(line.getWord());
            lyricViewHolder.getTranslateView().setText(line.getTranslation());
            return;
        }
        // Padding rows clear both views so a recycled row does not keep the text of a line shown
        // before.
        lyricViewHolder.getWordView().setText("");
        lyricViewHolder.getTranslateView().setText("");
    }

    @Override // com.zaltatro.android.app.player.shortvideo.lyric.ShortVideoLyricAdapterBase, android.support.v7.widget.RecyclerView.Adapter
    public int getItemCount() {
        // Two padding rows above and two below, so an empty list still gives 4 blank rows.
        return this.items.size() + 4;
    }
}
