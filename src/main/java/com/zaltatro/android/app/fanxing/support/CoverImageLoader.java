package com.zaltatro.android.app.fanxing.support;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.fanxing.allinone.base.image.DrawableTarget;

/**
 * Loads the cover pictures of the live lists into their image views. An empty url, or a context
 * whose activity is finishing, loads nothing.
 */
public final class CoverImageLoader {

    private CoverImageLoader() {
    }

    public static void load(Context context, String url, ImageView view) {
        DrawableRequestBuilder<String> request = request(context, url, view);
        if (request != null) {
            request.into(view);
        }
    }

    public static void loadImage(Context context, String url, ImageView view) {
        load(context, url, view);
    }

    public static void loadCover(Context context, String url, ImageView view) {
        load(context, url, view);
    }

    /** Shows placeholderRes (a drawable or a colour) until the picture is there, and on failure. */
    public static void loadWithPlaceholder(Context context, String url, int placeholderRes, ImageView view) {
        DrawableRequestBuilder<String> request = request(context, url, view);
        if (request != null) {
            request.placeholder(placeholderRes).error(placeholderRes).into(view);
        }
    }

    /**
     * Loads into the view and tells the target: onStart first, then onResult with the drawable,
     * or onError(true) when the load failed.
     */
    public static void loadWithCallback(Context context, String url, ImageView view, final DrawableTarget target) {
        DrawableRequestBuilder<String> request = request(context, url, view);
        if (request == null) {
            if (target != null) {
                target.onError(true);
            }
            return;
        }
        if (target != null) {
            target.onStart();
        }
        request.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> glideTarget, boolean isFirstResource) {
                if (target != null) {
                    target.onError(true);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> glideTarget,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                if (target != null) {
                    target.onResult(resource);
                }
                return false;
            }
        }).into(view);
    }

    private static DrawableRequestBuilder<String> request(Context context, String url, ImageView view) {
        if (context == null || view == null || TextUtils.isEmpty(url)) {
            return null;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        return Glide.with(context).load(url);
    }
}
