/*
 * Holds the views of one user banner layout, found by id once so binders can set them directly.
 * fromView creates a new holder on each call and looks up every field. A view absent from the
 * layout leaves its field null, because findViewById returns null. Only backgroundView is checked
 * before use; it is set to a transparent background. The fields are package-private, so row views
 * in this package read and write them directly.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.netmusic.search.widget.BannerFunctionView;
import com.zaltatro.android.netmusic.search.widget.HighlightSkinTextView;
import com.zaltatro.android.netmusic.search.widget.SingerFollowView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.userCenter.wid.SkinSelectorTextView;
import android.widget.LinearLayout;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

public class UserFollowViewHolder {

    /**
     * Looked up by the same ids as the matching fields in UserRankViewHolder, so one layout id
     * means the same view in both holders.
     */
    RelativeLayout rootLayout;
    /**
     * Hidden by bindImageHolder on every bind.
     */
    ImageView moreIcon;

    /**
     * Set first to the title, then replaced by the auth text or hidden.
     */
    HighlightSkinTextView nameText;
    HighlightSkinTextView subTitleText;
    HighlightSkinTextView descText;
    TextView fansText;
    /**
     * Container whose tag, click listener and background show one user's follow state; hidden for
     * the viewer's own profile.
     */
    LinearLayout followButton;
    /**
     * Its current type switches between 1 (followed) and 0 (not followed).
     */
    SkinSelectorTextView followStateText;
    View cardView;
    RoundedImageView avatarImage;
    ImageView coverIcon;
    ImageView tagIcon;
    View actionContainer;
    SingerFollowView singerFollowView;
    ImageView topIcon;
    View bottomView;
    ImageView markIcon;
    /**
     * Shows the 超人 prefix followed by the user's name.
     */
    TextView followText;
    TextView extraText;
    View backgroundView;
    BannerFunctionView functionView;
    ImageView labelIcon;
    /** The banner's whole picture, shown in place of the card in full-image mode. */
    ImageView fullImage;

    /**
     * Returns a new holder on each call with no caching, so the caller must keep it. Casts on null
     * lookups pass and leave the field null.
     */
    public static UserFollowViewHolder fromView(View inflate) {
        final UserFollowViewHolder viewHolder = new UserFollowViewHolder();
        viewHolder.rootLayout = (RelativeLayout) inflate.findViewById(R.id.h1x);
        viewHolder.nameText = (HighlightSkinTextView) inflate.findViewById(R.id.djd);
        viewHolder.subTitleText = (HighlightSkinTextView) inflate.findViewById(R.id.lvd);
        viewHolder.descText = (HighlightSkinTextView) inflate.findViewById(R.id.lve);
        viewHolder.fansText = (TextView) inflate.findViewById(R.id.lvf);
        viewHolder.followButton = (LinearLayout) inflate.findViewById(R.id.lvi);
        viewHolder.followStateText = (SkinSelectorTextView) inflate.findViewById(R.id.l_);
        viewHolder.cardView = inflate.findViewById(R.id.lv7);
        viewHolder.topIcon = (ImageView) inflate.findViewById(R.id.luy);
        viewHolder.actionContainer = inflate.findViewById(R.id.lvh);
        viewHolder.functionView = (BannerFunctionView) inflate.findViewById(R.id.m4k);
        viewHolder.backgroundView = inflate.findViewById(R.id.lvg);
        if (viewHolder.backgroundView != null){
            // Colour 0 is ARGB 0x00000000, fully transparent, so any background from the layout is
            // cleared.
            viewHolder.backgroundView.setBackgroundColor(0);
        }
        viewHolder.followText = (TextView) inflate.findViewById(R.id.djh);
        viewHolder.tagIcon = (ImageView) inflate.findViewById(R.id.lv9);
        viewHolder.avatarImage = (RoundedImageView) inflate.findViewById(R.id.dj_);
        viewHolder.coverIcon = (ImageView) inflate.findViewById(R.id.cgp);
        // This id comes from the common library's R, not this module's.
        viewHolder.moreIcon = (ImageView) inflate.findViewById(com.zaltatro.common.R.id.icon_arrow);
        viewHolder.labelIcon = (ImageView) inflate.findViewById(R.id.lv8);
        viewHolder.bottomView = inflate.findViewById(R.id.d7m);
        viewHolder.markIcon = (ImageView) inflate.findViewById(R.id.d2z);
        viewHolder.singerFollowView = (SingerFollowView) inflate.findViewById(R.id.lvc);
        viewHolder.extraText = (TextView) inflate.findViewById(R.id.lva);
        viewHolder.fullImage = (ImageView) inflate.findViewById(R.id.search_banner_full_image);
        return viewHolder;
    }
}
