/*
 * Plugs into Glide as a transcoder that turns a decoded Bitmap resource into a BitmapHolder
 * resource. Each holder it builds carries rotation 0. The wrapping resource reports the bitmap's
 * byte size to Glide and, when Glide recycles it, offers the bitmap back to Glide's shared bitmap
 * pool.
 */
package com.zaltatro.android.app.remixflutter.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.Util;

public class BitmapTranscoder implements ResourceTranscoder<Bitmap, BitmapHolder> {
    private final BitmapPool bitmapPool;

    public BitmapTranscoder(Context context) {
        bitmapPool = Glide.get(context).getBitmapPool();
    }

    @Override
    public Resource<BitmapHolder> transcode(Resource<Bitmap> bitmapKResource) {
        Bitmap bitmap = bitmapKResource.get();
        return new BitmapResource(new BitmapHolder(bitmap, 0), bitmapPool);
    }

    private static class BitmapResource implements Resource<BitmapHolder> {
        private BitmapHolder holder;
        private BitmapPool pool;

        BitmapResource(BitmapHolder holder, BitmapPool pool) {
            this.holder = holder;
            this.pool = pool;
        }

        @Override
        public BitmapHolder get() {
            return holder;
        }

        @Override
        public int getSize() {
            return Util.getBitmapByteSize(holder.bitmap);
        }

        @Override
        public void recycle() {
            // When the pool refuses the bitmap, the bitmap is freed right away instead; a bitmap
            // the pool accepted is left intact for reuse.
            if (!pool.put(holder.bitmap)) {
                holder.bitmap.recycle();
            }
        }
    }

    /**
     * The class name is returned as this transcoder's identifier.
     */
    @Override
    public String getId() {
        return BitmapTranscoder.class.getName();
    }
}
