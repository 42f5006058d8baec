/*
 * Stacks a video player view and a small icon in one relative layout, with the icon drawn on top
 * and kept invisible until showIcon is called. addToParent attaches the layout to a parent only
 * once, with a given size or filling the parent.
 */
package com.qq.e.comm.plugin.nativeadunified.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.e.comm.plugin.resource.image.BitmapResources;
import com.qq.e.comm.plugin.util.DisplayUtil;
import com.qq.e.comm.plugin.webview.player.VideoPlayer;
import com.qq.e.comm.plugin.webview.player.VideoViewBuilder;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class VideoIconLayout extends RelativeLayout {
    private final VideoPlayer videoView;
    private final ImageView iconView;

    static {
        SdkLoadIndicator_55.trigger();
    }

    public VideoIconLayout(Context context) {
        super(context);
        videoView = new VideoViewBuilder(context, null).build();
        // -1 is MATCH_PARENT, so the video fills the layout. It is added first, so the icon added
        // later draws above it.
        addView(videoView.getView(), new RelativeLayout.LayoutParams(-1, -1));
        iconView = new ImageView(getContext());
        iconView.setImageBitmap(BitmapResources.getIconBitmap(context.getApplicationContext()));
        Context ctx = context.getApplicationContext();
        Integer iconContentSize = DisplayUtil.dpToPx(ctx, 12);
        // icon plus padding on both sides
        Integer iconSize = iconContentSize * 2 + DisplayUtil.dpToPx(ctx, 24);
        LayoutParams params = new LayoutParams(iconSize, iconSize);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(iconContentSize, iconContentSize);
        iconParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Padding equal to the content size on every side leaves a 12dp drawing area in the middle
        // of the 48dp square.
        iconView.setPadding(iconContentSize, iconContentSize, iconContentSize, iconContentSize);
        iconView.setLayoutParams(iconParams);
        addView(iconView, params);
        // INVISIBLE, unlike GONE, keeps the icon's space in the layout while hidden.
        hideIcon();
    }

    public void addToParent(ViewGroup parent, int videoWidth, int videoHeight) {
        // Once the layout has any parent, a later call does nothing, even with another parent or
        // size. Adding a view that already has a parent would throw.
        if (getParent() == null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A height or width of zero or less keeps MATCH_PARENT on that side.
            if (videoHeight > 0) {
                lp.height = videoHeight;
            }
            if (videoWidth > 0) {
                lp.width = videoWidth;
            }
            parent.addView(this, lp);
        }
    }

    public VideoPlayer getVideoView() {
        return videoView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void showIcon(){
        iconView.setVisibility(VISIBLE);
    }

    public void hideIcon(){
        iconView.setVisibility(INVISIBLE);
    }
}
