/*
 * Binds one AppItem to a grid cell and tints a color strip from the loaded icon. Glide decodes the
 * icon as a Bitmap, PaletteTranscoder picks a color and wraps both in PaletteColors inside a
 * BitmapResource, and PaletteTarget sets the bitmap on the icon and the color on the strip. A
 * click records a tracking event, then launches the game.
 */
package com.zaltatro.android.app.minigame.home.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.zaltatro.android.app.minigame.GameLauncher;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.android.netmusic.bills.special.superior.action.CoverBitmapUtil;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;

/**
 * Views are looked up once here and reused on every bind as the RecyclerView recycles this holder.
 */
class GameItemHolder extends RecyclerView.ViewHolder {

    private ImageView icon;
    private View playersView;
    private View colorView;
    private TextView labelText;
    private TextView hotNumText;
    private View tagView;
    private TextView rankHintText;

    GameItemHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.l3v);
        playersView = itemView.findViewById(R.id.l3w);
        colorView = itemView.findViewById(R.id.l3y);
        labelText = itemView.findViewById(R.id.l3z);
        hotNumText = itemView.findViewById(R.id.l40);
        tagView = itemView.findViewById(R.id.l3x);
        rankHintText = itemView.findViewById(R.id.l3e);
    }

    void bind(final AppItem item, int position) {
        // The placeholder fills the icon until the transcoded result arrives; the strip keeps its
        // earlier color until then.
        com.bumptech.glide.Glide.with(icon.getContext())
                .load(item.iconUrl)
                .asBitmap()
                .transcode(new PaletteTranscoder(icon.getContext()), PaletteColors.class)
                .placeholder(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center)
                .into(new PaletteTarget(icon, colorView));

        rankHintText.setVisibility(item.rankActivityHintShow ? View.VISIBLE : View.GONE);
        DebugLog.d("kg_miniapp", item.label + " show:" + item.rankActivityHintShow);
        // The tag shows only when the passed position is exactly 4.
        tagView.setVisibility(position == 4 ? View.VISIBLE : View.GONE);
        labelText.setText(item.label);
        hotNumText.setText(itemView.getResources()
                .getString(com.zaltatro.common.R.string.miniapp_square_hot_num,
                        CountTextFormatter.formatCount(item.hotNum)));
        // The players indicator appears only for a positive count, so zero or less hides it.
        playersView.setVisibility(item.players > 0 ? View.VISIBLE : View.GONE);
        itemView.setOnClickListener(new View.OnClickListener() {
            public void launchGame(View v) {
                GameLauncher.launchGameFromView(v, item);
            }

            @Override
            public void onClick(View v) {
                // Tracking failures of any kind are swallowed so data collection never stops the
                // launch below.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    //ignore
                }
                launchGame(v);
            }
        });
    }

    /**
     * Carries the decoded bitmap together with its derived color, so one Glide resource delivers
     * both to the target.
     */
    private static class PaletteColors {
        final Bitmap bitmap;
        final int color;

        PaletteColors(Bitmap bitmap, int color) {
            this.bitmap = bitmap;
            this.color = color;
        }
    }

    private static class PaletteTranscoder implements ResourceTranscoder<Bitmap, PaletteColors> {

        private final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool;

        PaletteTranscoder(Context context) {
            this.pool = Glide.get(context).getBitmapPool();
        }

        @Override
        public Resource<PaletteColors> transcode(Resource<Bitmap> toTranscode) {
            Bitmap bitmap = toTranscode.get();
            // Color choice falls back in order: vibrant swatch, then dark vibrant swatch, then the
            // bitmap's dominant color; the winner goes through adjustColor with the same argument
            // 3.
            Palette.Swatch targetSwatch = Palette.generate(bitmap).getVibrantSwatch();
            if (targetSwatch == null) {
                targetSwatch = Palette.generate(bitmap).getDarkVibrantSwatch();
            }
            int color = targetSwatch == null
                    ? BitmapUtil.adjustColor(CoverBitmapUtil.pickDominantColor(bitmap), 3)
                    : BitmapUtil.adjustColor(targetSwatch.getRgb(), 3);
            // The bitmap pool is handed on so the resource can return the bitmap when Glide
            // releases it.
            return new BitmapResource(new PaletteColors(bitmap, color), pool);
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache key, so a class-wide constant gives every request
            // the same transcoding identity.
            return PaletteTranscoder.class.getName();
        }
    }

    private static class BitmapResource implements Resource<PaletteColors> {

        private PaletteColors colors;
        private com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool;

        BitmapResource(PaletteColors colors, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool) {
            this.colors = colors;
            this.pool = pool;
        }

        @Override
        public PaletteColors get() {
            return colors;
        }

        @Override
        public int getSize() {
            // The size reported to Glide is the bitmap's byte size; the color adds nothing.
            return com.bumptech.glide.util.Util.getBitmapByteSize(colors.bitmap);
        }

        @Override
        public void recycle() {
            // The bitmap goes back to the pool for reuse; if the pool rejects it, it is recycled
            // directly.
            if (!pool.put(colors.bitmap)) {
                colors.bitmap.recycle();
            }
        }
    }

    /**
     * Extends ImageViewTarget so placeholder drawables still reach the icon, while the final
     * resource is routed through applyPalette.
     */
    private static class PaletteTarget extends ImageViewTarget {

        private View colorView;

        @Override
        protected void setResource(Object resource) {
            // The cast holds because the request transcodes to PaletteColors.
            applyPalette((PaletteColors) resource);
        }

        PaletteTarget(ImageView imageView, View colorView) {
            super(imageView);
            this.colorView = colorView;
        }

        protected void applyPalette(PaletteColors colors) {
            ((ImageView) getView()).setImageBitmap(colors.bitmap);
            colorView.setBackgroundColor(colors.color);
        }
    }
}
