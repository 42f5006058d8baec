/*
 * Inflates one card view and fills it from a FanxingCardData, putting the title and subtitle in
 * text views and loading the cover with Glide after trimming a size suffix from its URL. The
 * caller inflates the holder, binds it, adds getRootView to its layout and calls release when
 * done, which stops the wave view's timer.
 */
package com.zaltatro.android.mv.fanxing;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.StringUtils;

public class FanxingItemHolder {
    private View rootView;
    private ImageView coverImage;
    private TextView titleText;
    private TextView subtitleText;
    private MvWaveView waveView;
    private AnimationDrawable loadingAnim;

    public FanxingItemHolder(LayoutInflater inflater, ViewGroup parent) {
        rootView = inflater.inflate(R.layout.atn, parent, false);
        coverImage = (ImageView) rootView.findViewById(R.id.cgt);
        titleText = (TextView) rootView.findViewById(R.id.cgz);
        subtitleText = (TextView) rootView.findViewById(R.id.cgy);
        waveView = (MvWaveView) rootView.findViewById(R.id.amv);
    }

    /**
     * Null data leaves the previous content in place. Each field passes through safeString before
     * use, so the views and Glide receive its result rather than the raw value.
     */
    public void bind(FanxingCardData data) {
        if (data == null) {
            return;
        }
        titleText.setText(StringUtils.safeString(data.getTitle()));
        subtitleText.setText(StringUtils.safeString(data.getSubtitle()));
        String cover = StringUtils.safeString(data.getCoverUrl());
        cover = trimCoverUrl(cover);
        Glide.with(KGApplication.getContext())
                .load(cover)
                .placeholder(R.drawable.d6y)
                .fitCenter()
                .crossFade()
                .into(coverImage);
    }

    /**
     * Cuts the URL only when it ends with the suffix; for example, "a/b_100x100.jpg" becomes
     * "a/b". Because indexOf finds the first occurrence, a URL containing the suffix twice is cut
     * at the first one.
     */
    private String trimCoverUrl(String cover) {
        if (cover.endsWith("_100x100.jpg")) {
            int idx = cover.indexOf("_100x100.jpg");
            cover = cover.substring(0, idx);
        }
        return cover;
    }

    public View getRootView() {
        return rootView;
    }

    public void release() {
        // Guarded because findViewById returns null when the layout lacks that id.
        if (waveView != null) {
            waveView.stopAnimation();
        }
        if (loadingAnim != null && loadingAnim.isRunning()) {
            loadingAnim.stop();
        }
    }
}
