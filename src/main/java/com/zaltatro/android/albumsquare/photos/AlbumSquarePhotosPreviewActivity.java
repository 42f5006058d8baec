/*
 * Full-screen preview of a single photo. The image Uri comes as the launching intent's data, and
 * Glide loads it into the one ImageView. The title bar has only the back action enabled.
 * onPhotoClick in the edit screen builds that intent from the photo's file path.
 */
package com.zaltatro.android.albumsquare.photos;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;

/**
 * 照片预览界面
 *
 * @Title: AlbumSquarePhotosPreviewActivity.java
 */
@FragmentId(id = 373544251)
public class AlbumSquarePhotosPreviewActivity extends KGSwipeBackActivity {

    private ImageView previewImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k);

        previewImage = findViewById(R.id.ek3);

        Uri data = getIntent().getData();

        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle((CharSequence) "预览");
        getTitleDelegate().setTitleStyle(1);
        getTitleDelegate().setBackEnabled(true);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setShareVisible(false);
        getTitleDelegate().setRightButtonVisible(false);

        Glide.with(this).load(data).into(previewImage);
    }
}
