/*
 * Fills a live-video card in a column layout, as a BaseCardHolder subclass. bindViews switches the
 * cover to centre-crop, hides the indicator and finds the level icon and tag views. bind stores
 * the row model and the video, then fills the nickname, label, tag, level icon and badge and
 * resizes the cover. The cover image is requested at coverWidth by coverHeight. A click on the
 * view with id jz3 opens the video within the shared list and sends tracking.
 */
package com.zaltatro.android.app.tabting.holder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.tabting.daily.presenter.CardNavigator;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;
import com.zaltatro.fanxing.tingtab.KanVideoEntity;
import com.zaltatro.fanxing.util.CloudImageHelper;
import com.zaltatro.fanxing.util.LevelUtil;

import java.util.List;

/**
 * 卡片通用样式
 */
public class VideoCardHolder extends BaseCardHolder {

    private KanVideoEntity video;
    private List<KanVideoEntity> videos;
    /**
     * Cover pixel size set by updateCoverSize and passed to CloudImageHelper when the cover is
     * loaded.
     */
    protected int coverWidth;
    protected int coverHeight;
    protected TextView tagView;
    private ImageView levelIcon;

    public VideoCardHolder(View itemView, DelegateFragment fragment, List<KanVideoEntity> videos, int colPos) {
        super(itemView, fragment, colPos);
        this.videos = videos;
    }

    @Override
    public void bindViews() {
        super.bindViews();
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        indicatorView.setVisibility(View.GONE);
        levelIcon = (ImageView) ViewUtils.findView(itemView, R.id.jxg);
        tagView = (TextView) ViewHolderUtils.findView(itemView, R.id.jz8);
    }

    @Override
    protected void updateCoverSize() {
        // Width is 208/720 of the screen width and height keeps a 208:238 ratio, both using
        // integer division. Example: a 1080 px screen gives 1080*208/720 = 312 wide and
        // 312*238/208 = 357 tall.
        coverWidth = DisplayUtils.getScreenWidth(fragment.getContext()) * 208 / 720;
        coverHeight = coverWidth * 238 / 208;
        // The cast requires the cover to sit inside a RelativeLayout; any other parent's params
        // would throw ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        lp.width = coverWidth;
        lp.height = coverHeight;
        coverView.setLayoutParams(lp);
    }

    public void onItemClick(View v) {
        // Only clicks from the view with id jz3 navigate. The constant 1 is passed where
        // RecVideoHolder passes 2, and tracking is sent with the model alone and then with two
        // empty strings.
        if (v.getId() == R.id.jz3) {
            if (video != null && tabModel != null) {
                CardNavigator.openVideo(fragment, video, videos, 1, tabModel.getDisplayMode());
                TingTrackUtils.trackClick(tabModel);
                TingTrackUtils.trackClick(tabModel, "", "");
            }
        }
    }

    /**
     * A null video returns right after the model is stored, so the views keep the previous card
     * and clicks do nothing.
     */
    public void bind(KanVideoEntity video, TabModel item) {
        tabModel = item;
        setVideo(video);
        if (isVideoMissing()) return;
        liveTag.setVisibility(View.GONE);
        // loadCover reads coverWidth and coverHeight as they stand at this point; updateCoverSize
        // recomputes them afterwards.
        loadCover();
        updateNickName();
        updateLabel();
        updateTag();
        updateLevelIcon();
        updateBadge();
        updateCoverSize();
    }

    private void updateLevelIcon() {
        int levelResId = (video!=null && video.liveOfficialSinger() && video.getSingerExt() != null)
                ? LevelUtil.getLevelIcon(true, video.getSingerExt().getLevel()) : -2;
        if (levelResId != -2 && levelResId != -1) {
            levelIcon.setVisibility(View.VISIBLE);
            levelIcon.setImageResource(levelResId);
        } else {
            levelIcon.setVisibility(View.GONE);
        }
    }

    private void updateTag() {
        // The tag is shown only when the video allows a new label and its first tag entry can be
        // shown; every other case hides it, and a null tagView is left untouched.
        if (video.canShowNewLabel() && tagView != null) {
            FAMusicTagEntity entity = (FAMusicTagEntity) video.getTags().get(0);
            boolean isSuccess = false;
            if (entity.canShowTag()) {
                String tagColor = entity.getSafeColor(false);
                tagView.setBackgroundResource(R.drawable.bxg);
                // The background is set again before it is tinted, so the multiply filter is
                // applied to the tag drawable with this entry's colour.
                tagView.getBackground().setColorFilter(Color.parseColor(tagColor), PorterDuff.Mode.MULTIPLY);
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(entity.tagName);
                isSuccess = true;
            }
            if (!isSuccess) {
                tagView.setVisibility(View.GONE);
            }
        } else if (tagView != null) {
            tagView.setVisibility(View.GONE);
        }
    }

    private void updateLabel() {
        // The label is limited to one line, and it is shown only when canShowNewLabelString allows
        // it.
        labelView.setSingleLine();
        if (video.canShowNewLabelString()) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(video.getLabel());
        } else {
            labelView.setVisibility(View.GONE);
        }
    }

    private void updateNickName() {
        if (!TextUtils.isEmpty(video.getNickName())) {
            nickView.setVisibility(View.VISIBLE);
            nickView.setText(video.getNickName());
        } else {
            nickView.setVisibility(View.GONE);
        }
    }

    private void setVideo(KanVideoEntity video) {
        this.video = video;
    }

    private boolean isVideoMissing() {
        return video == null;
    }

    private void loadCover() {
        final String  liveCover = video.liveImgPath();
        // The placeholder is set straight away so that a recycled cover does not keep the previous
        // card's image while the new one loads.
        coverView.setImageResource(R.drawable.f39);
        com.bumptech.glide.g_2.a(fragment)
                .load(CloudImageHelper.resizeRoomCover(liveCover, coverWidth, coverHeight))
                .b(R.drawable.f39)
                .e(R.drawable.f39)
                .d().into(coverView);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {
            // 忽略埋点异常
        }
        onItemClick(v);
    }
}
