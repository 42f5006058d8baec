/*
 * Builds a fixed set of small icon drawables, each sized in dp, given a partial alpha and tinted
 * with skin colors. The constructor loads and sizes every icon first and then calls applySkinTint.
 * updateSkin runs the same method, so a skin change replaces only the color filters, while the
 * bounds and alpha set here stay. Callers read the public fields directly.
 */
package com.zaltatro.android.netmusic.discovery.flow.adapter.actionicons;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 根据皮肤换色的 Flow Icons
 *
 */
public class SkinnedFlowIcons implements SkinAware {

    public Drawable dvrIcon;

    public Drawable giftIcon;

    public Drawable playIcon;
    public Drawable shareIcon;
    public Drawable repostIcon;
    public Drawable moreIcon;
    public Drawable unfavorIcon;
    public Drawable favorIcon;

    public SkinnedFlowIcons() {
        // 15 dp is converted to pixels for the screen density, because setBounds works in pixels
        // and these square bounds set the drawn size.
        int size = DisplayUtils.dipToPx(KGApplication.getContext(), 15.0f);
        // mutate gives this drawable its own state, so the alpha and color filter set below do not
        // carry over to other drawables loaded from the same resource.
        dvrIcon = KGApplication.getContext().getResources().getDrawable(R.drawable.dvr).mutate();
        dvrIcon.setBounds(0, 0, size, size);
        // Alpha runs from 0 to 255, so 153 draws the icon at 60% opacity.
        dvrIcon.setAlpha(153);

        giftIcon = KGApplication.getContext().getResources().getDrawable
                (com.zaltatro.common.R.drawable.ktv_dynamic_send_gift_icon_hm).mutate();
        // The gift icon is the only one that is not square: it is 20 dp wide by 17 dp high.
        giftIcon.setBounds(0, 0, DisplayUtils.dipToPx(KGApplication.getContext(), 20.0f),
                DisplayUtils.dipToPx(KGApplication.getContext(), 17.0f));
        giftIcon.setAlpha(153);

        size = DisplayUtils.dipToPx(KGApplication.getContext(), 15.0f);
        playIcon = KGApplication.getContext().getResources().getDrawable(R.drawable.e03).mutate();
        playIcon.setBounds(0, 0, size, size);
        playIcon.setAlpha(153);

        // Play, share, repost and more all load the same resource, and only mutate keeps their
        // alpha and tint apart.
        shareIcon = KGApplication.getContext().getResources().getDrawable(R.drawable.e03).mutate();
        shareIcon.setBounds(0, 0, size, size);
        // 179 is about 70% opacity, a little stronger than the 153 used for most icons; favorIcon
        // uses the same value.
        shareIcon.setAlpha(179);

        repostIcon = KGApplication.getContext().getResources().getDrawable(R.drawable.e03).mutate();
        repostIcon.setBounds(0, 0, size, size);
        repostIcon.setAlpha(153);

        moreIcon = KGApplication.getContext().getResources().getDrawable(R.drawable.e03).mutate();
        moreIcon.setBounds(0, 0, size, size);
        moreIcon.setAlpha(153);

        size = DisplayUtils.dipToPx(KGApplication.getContext(), 15.0f);
        unfavorIcon = KGApplication.getContext().getResources().getDrawable
                (com.zaltatro.common.R.drawable.svg_kg_common_ic_unfavor).mutate();
        unfavorIcon.setBounds(0, 0, size, size);
        unfavorIcon.setAlpha(153);

        favorIcon = KGApplication.getContext().getResources().getDrawable
                (com.zaltatro.common.R.drawable.svg_kg_common_ic_favor).mutate();
        favorIcon.setBounds(0, 0, size, size);
        favorIcon.setAlpha(179);

        applySkinTint();
    }

    /**
     * Reads both skin colors on each call. shareIcon takes the common widget color, favorIcon a
     * fixed red, and the other six icons the basic widget color.
     */
    private void applySkinTint() {
        int playColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        int shareColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);

        dvrIcon.setColorFilter(SkinManager2.getInstance().getColorFilter(playColor));
        giftIcon.setColorFilter(SkinManager2.getInstance().getColorFilter(playColor));
        playIcon.setColorFilter(SkinManager2.getInstance().getColorFilter(playColor));
        moreIcon.setColorFilter(SkinManager2.getInstance().getColorFilter(playColor));
        unfavorIcon.setColorFilter(SkinManager2.getInstance().getColorFilter(playColor));

        shareIcon.setColorFilter(SkinManager2.getInstance().getColorFilter(shareColor));
        repostIcon.setColorFilter(SkinManager2.getInstance().getColorFilter(playColor));
        favorIcon.setColorFilter(SkinManager2.getInstance().getColorFilter(Color.RED));
    }

    @Override
    public void updateSkin() {
        applySkinTint();
    }
}
