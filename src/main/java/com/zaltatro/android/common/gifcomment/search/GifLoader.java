package com.zaltatro.android.common.gifcomment.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

/**
 * Loads the gifs and pictures of comments into their views through Glide: a gif plays, a still
 * picture shows; gif files are cached whole (source) so that a list scrolled back does not fetch
 * them again.
 */
public class GifLoader {

    private GifLoader() {
    }

    /** Sets Glide up before the first list of comments shows. */
    public static void init(Context context) {
        Glide.get(context.getApplicationContext());
    }

    /** Stops what the view loads or shows. */
    public static void clear(ImageView view) {
        if (view != null) {
            Glide.clear(view);
            view.setImageDrawable(null);
        }
    }

    /** The gif at url, playing in view. */
    public static void load(Context context, ImageView view, String url) {
        Glide.with(context).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
    }

    /** The gif at url through the given request manager; without animate it shows at once. */
    public static void loadWithGlide(RequestManager glide, String url, ImageView view, boolean animate) {
        if (animate) {
            glide.load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
        } else {
            glide.load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(view);
        }
    }

    /** The gif at url playing (play), or its first frame still. */
    public static void loadGif(RequestManager glide, Context context, ImageView view, String url, boolean play) {
        if (play) {
            glide.load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
        } else {
            glide.load(url).asBitmap().into(view);
        }
    }

    /** The picture at path; asGif plays it as a gif. */
    public static void loadImage(RequestManager glide, String path, ImageView view, boolean asGif) {
        if (asGif) {
            glide.load(path).asGif().into(view);
        } else {
            glide.load(path).into(view);
        }
    }

    /** The first frame of the gif (or the picture) in file; null when it can't be read. */
    public static Bitmap decodeBitmap(File file) {
        return file == null ? null : BitmapFactory.decodeFile(file.getPath());
    }
}
