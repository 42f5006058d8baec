package com.zaltatro.android.app.flexowebview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.share.common.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a web page's screenshot (its header and footer joined on) at a given size, with a button
 * that shares the picture through the phone's share sheet.
 */
public class ShareDialog extends Dialog {
    private final ImageView imageView;
    private Bitmap image;

    public ShareDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(context);
        root.addView(imageView);
        Button share = new Button(context);
        share.setText("分享");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        root.addView(share);
        setContentView(root);
    }

    /** The picture's size on screen and how it fits into it. */
    public void setSize(int width, int height, ImageView.ScaleType scaleType) {
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        imageView.setScaleType(scaleType);
    }

    /** base64 is the picture as a page takes it; the share sheet takes the picture's file. */
    public void setImage(Bitmap image, String base64) {
        this.image = image;
        imageView.setImageBitmap(image);
    }

    private void share() {
        if (image == null || image.isRecycled()) {
            return;
        }
        File file = new File(getContext().getCacheDir(), "web_screenshot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            DebugLog.logException(e);
            return;
        }
        ShareUtils.shareContentByIntent(getContext(), "分享截图", file);
        dismiss();
    }
}
