/*
 * Shows one ViewPager page per material entry in a shared TemplateCommonEntity, and passes that
 * entity's lyric and effect settings to an ILyricVideoView. Each page is inflated with the
 * material title and a centre-cropped cover loaded by Glide. The page's inner FrameLayout is
 * tagged with getViewTag, so the activity can find it and attach the single video view there.
 * Cover ImageViews are kept by position so the activity can hide or restore them. setCommonEntity
 * must be called before the pager calls getCount, because getCount reads the entity without a null
 * check.
 */
package com.zaltatro.android.app.lyrics_video.effectvideo;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.lyrics_video.LyricsVideoPaths;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.lyricvideoeffect.ILyricVideoView;

import java.io.File;

public class EffectVideoAdapter extends PagerAdapter {

    private TemplateCommonEntity commonEntity;
    /**
     * Cover image of each page, indexed by position and sized to getCount() when the entity is
     * set; a slot stays null until its page is instantiated.
     */
    private ImageView[] imageViews;

    public void setCommonEntity(TemplateCommonEntity commonEntity) {
        this.commonEntity = commonEntity;
        // A null material list gives getCount() 0, so the array is empty.
        imageViews = new ImageView[getCount()];
    }

    @Override
    public int getCount() {
        return commonEntity.getMaterialInfoList() == null ? 0 : commonEntity.getMaterialInfoList().size();
    }

    public String getViewTag(int position) {
        // The tag is the View class name plus the position, e.g. "android.view.View3" for page 3;
        // lookups must build the string the same way.
        return View.class.getName() + position;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page's root view itself, so an identity check matches each
        // page to its key.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LyricsVideoProtocol.MaterialInfo info = commonEntity.getMaterialInfoList().get(position);
        if (DebugLog.isDebug()) {
            DebugLog.debug("devuser", "instantiateItem: commonEntity = " + commonEntity.toString());
        }
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.bvc,
                container, false);
        FrameLayout vp = (FrameLayout) view.findViewById(R.id.kom);
        TextView title = (TextView) view.findViewById(R.id.dxo);
        ImageView bg = (ImageView) view.findViewById(R.id.eku);
        title.setText(info.title);
        // Records the cover only when the array exists and covers this position.
        if (imageViews != null && position < imageViews.length) {
            imageViews[position] = bg;
        }
        Glide.with(bg.getContext()).load(info.cover).centerCrop().dontAnimate().into(bg);
        // Only the inner FrameLayout carries the tag, so a tag lookup returns the slot that
        // receives the video view, not the page root.
        vp.setTag(getViewTag(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 设置歌词数据
     */
    public void updateLyricData(ILyricVideoView lrcView, TemplateCommonEntity entity, int position) {
        if (entity.getMaterialInfoList() == null) {
            return;
        }
        if (lrcView != null) {
            // The position argument is passed on unchanged, and the same entity.lyricData is used
            // for every page.
            lrcView.setLyricData(entity.lyricData, position);
        }
    }

    /**
     * 歌词特效配置
     */
    public void updateMusicConfig(ILyricVideoView lrcView, TemplateCommonEntity commonEntity, int videoPosition) {
        if (commonEntity.getMaterialInfoList() == null) {
            return;
        }
        // Storing the selection here lets the save action report the title of the material now
        // shown.
        commonEntity.setSelectedPosition(videoPosition);
        if (lrcView != null) {
            // The material directory is effectMaterialDir + separator + material id + separator;
            // e.g. id 12 on Android gives effectMaterialDir + "/12/".
            lrcView.setMusicConfig(commonEntity.lyricsVideoConfig.getCoverUrl(), commonEntity.getStartTimeMs(),
                    commonEntity.getMaterialInfoList().get(videoPosition).mode,
                    LyricsVideoPaths.effectMaterialDir + File.separator +
                            commonEntity.getMaterialInfoList().get(videoPosition).id + File.separator,
                    commonEntity.getLyricsVideoConfig().getVideoPath());
        }
    }

    public ImageView[] getImageViews() {
        // Returns the field itself, so callers change the visibility of the adapter's own cover
        // views.
        return imageViews;
    }
}
