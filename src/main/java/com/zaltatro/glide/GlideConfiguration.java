/*
 * Sets up Glide for the app: a 250 MB disk cache in a ".glide" folder under the mixes directory,
 * its own view tag id, and Volley as the network loader for GlideUrl requests.
 */
package com.zaltatro.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.zaltatro.common.R;
import com.zaltatro.common.constant.StoragePaths;

import java.io.InputStream;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.DiskLruCacheFactory(StoragePaths.mixesDir, ".glide", 250 * 1024 * 1024)); // 默认磁盘缓存为250M

        // Glide stores its request on views under this id, so the views' plain setTag values stay
        // free for other use.
        com.bumptech.glide.request.target.ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glideManager) {
        glideManager.register(com.bumptech.glide.load.model.GlideUrl.class,
                InputStream.class, new com.bumptech.glide.integration.volley.VolleyUrlLoader.Factory(context));
    }
}
