/*
 * Binds a music-photo entry to its item views: one or two cover images loaded through Glide with
 * rounded top corners, an image count, optional song and singer text, a title, and a frame color
 * that follows the current skin. Views are found once in the constructor. bindPhotoInfo can be
 * called again on the same holder, so it sets visibilities and the frame alpha explicitly on each
 * call.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.widget.AudioAdFitCenterImageView;
import com.zaltatro.android.musiccircle.bean.MusicPhotoInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;

import java.util.Locale;

public class MusicPhotoViewHolder {
    private AudioAdFitCenterImageView imageLeft;
    private AudioAdFitCenterImageView imageRight;
    private TextView countText;
    private TextView titleText;
    private TextView songText;
    private View songInfoView;
    private View photoFrame;
    private View rootView;
    private float cornerRadius;
    private View coverMask;
    private View playMask;

    public MusicPhotoViewHolder(View rootView) {
        this.rootView = rootView;
        this.imageLeft = (AudioAdFitCenterImageView) this.rootView.findViewById(R.id.imr);
        this.imageRight = (AudioAdFitCenterImageView) this.rootView.findViewById(R.id.ims);
        this.photoFrame = this.rootView.findViewById(R.id.imu);
        this.countText = (TextView) this.rootView.findViewById(R.id.imt);
        this.titleText = (TextView) this.rootView.findViewById(R.id.imv);
        this.songText = (TextView) this.rootView.findViewById(R.id.imx);
        this.playMask = this.rootView.findViewById(R.id.ik7);
        this.coverMask = this.rootView.findViewById(R.id.ijy);
        this.songInfoView = this.rootView.findViewById(R.id.imw);
        // Default corner radius of 6dp converted to pixels; setCornerRadius only affects binds
        // made after it.
        this.cornerRadius = DisplayUtils.dpToPx(6.0F);
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
    }

    public void bindPhotoInfo(MusicPhotoInfo entity, com.bumptech.glide.RequestManager requestManager) {
        PlayerUtils.hideViews(new View[]{this.coverMask});
        // With two or more images, the first two are shown side by side. The left one gets the
        // radius in the first two corner slots and the right one in slots three and four; further
        // images are only counted.
        if (entity.getImg_list().size() >= 2) {
            PlayerUtils.showViews(new View[]{this.imageLeft, this.imageRight});
            PlayerUtils.hideViews(new View[]{this.coverMask});
            this.imageLeft.setScale(1.52F);
            this.imageRight.setScale(1.52F);
            this.imageLeft.setRadiis(new float[]{this.cornerRadius, this.cornerRadius, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F});
            this.imageRight.setRadiis(new float[]{0.0F, 0.0F, this.cornerRadius, this.cornerRadius, 0.0F, 0.0F, 0.0F, 0.0F});
            requestManager.load(entity.getImg_list().get(0)).placeholder(com.zaltatro.common.R.drawable.kg_dymanic_music_photo_default_img).into(this.imageLeft);
            requestManager.load(entity.getImg_list().get(1)).placeholder(com.zaltatro.common.R.drawable.kg_dymanic_music_photo_default_img).into(this.imageRight);
        } else {
            PlayerUtils.showViews(new View[]{this.imageLeft});
            // countText is hidden here but shown again below whenever the list is non-empty, so a
            // single image still shows its count.
            PlayerUtils.hideViews(this.imageRight, this.countText);
            this.imageLeft.setScale(0.85F);
            float radius = this.cornerRadius;
            this.imageLeft.setRadiis(new float[]{radius, radius, radius, radius, 0.0F, 0.0F, 0.0F, 0.0F});
            requestManager.load(entity.getImg_list().get(0)).placeholder(com.zaltatro.common.R.drawable.kg_dymanic_music_photo_default_img).into(this.imageLeft);
        }

        if (entity.getImg_list().size() > 0) {
            PlayerUtils.showViews(new View[]{this.countText});
            // For example, three images give "共3张".
            this.countText.setText(String.format(Locale.CHINA, "共%s张", entity.getImg_list().size()));
        } else {
            PlayerUtils.hideViews(new View[]{this.countText});
        }

        // Song info is shown only when a song hash exists. The text is "name - singer", or just
        // the singer when the name is empty; for example, name "A" and singer "B" give "A - B".
        if (TextUtils.isEmpty(entity.getSong_hash())) {
            this.songInfoView.setVisibility(View.GONE);
        } else {
            this.songInfoView.setVisibility(View.VISIBLE);
            String songName = !TextUtils.isEmpty(entity.getSong_name()) ? entity.getSong_name() + " - " : "";
            songName = songName + entity.getSinger_name();
            this.songText.setText(songName);
        }

        this.titleText.setText(entity.getTitle());
        // Only a GradientDrawable background is recolored; any other background is left untouched.
        if (this.photoFrame != null && this.photoFrame.getBackground() != null && this.photoFrame.getBackground() instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable)this.photoFrame.getBackground();
            // Dark skins get black at alpha 5 of 255, a faint tint. The light branch must set
            // alpha back to 255; otherwise a holder bound earlier under a dark skin would keep the
            // near-transparent frame.
            if (SkinUtils.isNightSkin() || SkinUtils.isDarkSkin()) {
                gradientDrawable.setColor(Color.parseColor("#000000"));
                gradientDrawable.setAlpha(5);
            } else {
                gradientDrawable.setAlpha(255);
                gradientDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            }
        }

    }
}
