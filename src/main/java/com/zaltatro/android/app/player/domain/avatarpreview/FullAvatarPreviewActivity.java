package com.zaltatro.android.app.player.domain.avatarpreview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The singer photo that the player's photo menu picked, shown full screen: the picture it hands
 * over ("bitmapBg") with the singer's name ("artistName") under it. A tap anywhere closes it.
 */
public class FullAvatarPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        Bitmap picture = extras == null ? null : (Bitmap) extras.getParcelable("bitmapBg");
        String artistName = extras == null ? null : extras.getString("artistName");

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        ImageView pictureView = new ImageView(this);
        pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (picture != null) {
            pictureView.setImageBitmap(picture);
        }
        root.addView(pictureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView nameView = new TextView(this);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(16);
        nameView.setText(artistName == null ? "" : artistName);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        nameView.setPadding(padding, padding, padding, padding * 2);
        root.addView(nameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(root);
    }
}
