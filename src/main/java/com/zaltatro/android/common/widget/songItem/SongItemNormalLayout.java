/*
 * Inflates the song-list normal item layout into this FrameLayout and exposes its child views as
 * public fields for callers to bind. Every field is assigned once, in the constructor, by id
 * lookup on the inflated tree. Callers must null-check fields whose ids the layout may lack.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.widget.FavImageView;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;

public class SongItemNormalLayout extends FrameLayout {
    /**
     * These fields are set only in initViews and never reassigned afterwards.
     */
    public View itemView;
    public ViewGroup contentContainer;
    public View nextPlayButton;

    public SkinCustomCheckbox checkbox;
    public TextView positionText;
    public ImageView positionImage;
    public TextView titleText;
    public ImageView vipTagIcon;
    public ImageView vipIconAlt;
    public ImageView publishTagIcon;
    public ImageView chargeTagIcon;
    public ImageView sqTagIcon;
    public ImageView hqTagIcon;
    public ImageView newTagIcon;
    public ImageView localIcon;
    public ImageView cloudIcon;
    public View listenDivider;
    public TextView albumText;
    public ViewGroup listenCountLayout;
    public ImageView listenCountIcon;
    public TextView listenCountText;
    public FavImageView favButton;
    public SkinBasicTransBtn mvButton;
    public SongItemToggleBtn menuButton;

    public SongItemNormalLayout(Context context) {
        this(context, null);
    }

    public SongItemNormalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Because this layout is passed as root, the inflated views attach here and inflate
        // returns this layout, so itemView refers to the SongItemNormalLayout itself.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.ranklist_songlist_itemnormal, this);
        this.itemView = itemView;
        contentContainer = (ViewGroup) itemView.findViewById(R.id.item_normal);
        nextPlayButton = itemView.findViewById(R.id.btn_nextplay);
        // Some ids come from the remix R class rather than the common one. A lookup yields null
        // when the layout lacks that id. A view of another type makes the cast throw
        // ClassCastException during construction.
        checkbox = (SkinCustomCheckbox) itemView.findViewById(com.zaltatro.android.remix.R.id.qa);
        positionText = (TextView) itemView.findViewById(R.id.song_position);
        titleText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.dn3);
        vipTagIcon = (ImageView) itemView.findViewById(R.id.imagetag_vip);
        vipIconAlt = (ImageView) itemView.findViewById(R.id.imagetag_vip);
        publishTagIcon = (ImageView) itemView.findViewById(R.id.imagetag_publish);
        chargeTagIcon = (ImageView) itemView.findViewById(R.id.imagetag_charge);
        sqTagIcon = (ImageView) itemView.findViewById(R.id.imagetag_sq);
        hqTagIcon = (ImageView) itemView.findViewById(R.id.imagetag_hq);
        newTagIcon = (ImageView) itemView.findViewById(R.id.imagetag_new);
        localIcon = (ImageView) itemView.findViewById(R.id.audio_item_local_icon);
        cloudIcon = (ImageView) itemView.findViewById(R.id.audio_item_clound_icon);
        albumText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.djh);
        favButton = (FavImageView) itemView.findViewById(R.id.btn_fav);
        mvButton = (SkinBasicTransBtn) itemView.findViewById(R.id.btn_mv);
        menuButton = (SongItemToggleBtn) itemView.findViewById(R.id.btn_menu);
        listenCountLayout = (ViewGroup) itemView.findViewById(R.id.audio_item_listen_count_layout);
        listenCountText = (TextView) itemView.findViewById(R.id.audio_listen_count);
        positionImage = (ImageView) itemView.findViewById(R.id.song_position_image);
        listenCountIcon = (ImageView) itemView.findViewById(R.id.audio_listen_icon);
        listenDivider = itemView.findViewById(R.id.audio_listen_divider);
    }
}
