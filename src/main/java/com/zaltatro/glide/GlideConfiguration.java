package com.zaltatro.glide;

import android.content.Context;

import com.bumptech.glide.h_2;
import com.zaltatro.common.R;
import com.zaltatro.common.constant.StoragePaths;

import java.io.InputStream;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public void a(Context context, h_2 builder) {
        // 250 * 1024 * 1024 = 262,144,000 bytes, stored in a ".glide" folder under MIXES_DIR.
        builder.a(new com.bumptech.glide.load.b.b.d_2(StoragePaths.mixesDir, ".glide", 250 * 1024 * 1024)); // 默认磁盘缓存为250M

        com.bumptech.glide.f.b.k.a(R.id.glide_tag_id);
    }

    @Override
    public void a(Context context, com.bumptech.glide.g_2 glideManager) {
        glideManager.a(com.bumptech.glide.load.c.d_2.class,
                InputStream.class, new com.bumptech.glide.integration.volley.d_2.a_2(context));
    }
}
