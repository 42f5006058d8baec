/*
 * Renders one short-video card: a cover that is either a single image or a four-image montage, a
 * view count, an optional song and singer line, and a toggle button. bind or refresh copies the
 * item into the views and applies vertical margins chosen from the topSpaced, bottomSpaced and
 * firstRow flags. It also tags the toggle button and the root view, so a shared click listener can
 * tell which card and position were tapped. SvPairHolder creates two of these per row and sets the
 * flags on them. Images load through Glide with the fragment's context.
 */
package com.zaltatro.android.app.navigation.cctab.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.core.util.NumberUtils;
import com.zaltatro.shortvideo.widget.SVRoundRelativeLayout;
import com.zaltatro.shortvideoplay.shortvideo.usercenter.entity.SvpLvOpus;

import java.util.List;

public class SvItemHolder extends KGRecyclerView.ViewHolder {

    private DelegateFragment fragment;
    /**
     * Written onto the toggle button as a tag on each bind.
     */
    private int sourceType;

    private View.OnClickListener clickListener;

    public SVRoundRelativeLayout roundLayout;
    private final View divider;
    public LinearLayout imagesLayout;
    public ImageView montageImage;
    public ImageView image1;
    public ImageView image2;
    public ImageView image3;
    public ImageView image4;
    public ImageView playIcon;
    public TextView songName;
    public TextView singerName;
    private TextView likeText;
    private SvItemToggleBtn toggleButton;

    public SvpLvOpus.SvpLvItem item;

    /**
     * Set by the caller before bindItem, which reads these flags to choose the vertical margins.
     */
    private boolean topSpaced;
    private boolean bottomSpaced;
    private boolean firstRow;

    /**
     * Values in dp converted to pixels once per holder, using the application context's density.
     */
    int topMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(), 18f);
    int gapMedium = DisplayUtil.dip2px(KGCommonApplication.getContext(), 10f);

    int gapSmall = DisplayUtil.dip2px(KGCommonApplication.getContext(), 8f);
    int bottomMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(), 6f);
    int bottomMarginAlt = DisplayUtil.dip2px(KGCommonApplication.getContext(), 6f);

    int tightGap = DisplayUtil.dip2px(KGCommonApplication.getContext(), 4f);

    private int sideMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(), 11f);

    @Override
    public void refresh(Object o, int position) {
        // The object must be an SvpLvItem or null; for null, bindItem returns early.
        bind((SvpLvOpus.SvpLvItem) o, position);
    }

    public SvItemHolder(View itemView, DelegateFragment fragment, int sourceType) {
        super(itemView);

        this.fragment = fragment;
        this.sourceType = sourceType;

        // R here is com.zaltatro.common.R, so ids from the app module are written with the full
        // com.zaltatro.android.remix.R name.
        roundLayout = (SVRoundRelativeLayout) itemView.findViewById(R.id.rl_sv_cc);
        divider = itemView.findViewById(com.zaltatro.android.remix.R.id.mjo);
        // Uses the primary text color at 4% opacity from the current skin.
        divider.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT, 0.04f));
        imagesLayout = (LinearLayout) itemView.findViewById(R.id.dk_montage_imgs_layout);
        montageImage = (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.mjn);
        image1 = (ImageView) itemView.findViewById(R.id.dk_montage_img_1);
        image2 = (ImageView) itemView.findViewById(R.id.dk_montage_img_2);
        image3 = (ImageView) itemView.findViewById(R.id.dk_montage_img_3);
        image4 = (ImageView) itemView.findViewById(R.id.dk_montage_img_4);
        playIcon = (ImageView) itemView.findViewById(R.id.dk_montage_play_icon);
        songName = (TextView) itemView.findViewById(R.id.tv_song_name);
        singerName = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.ept);
        likeText = (TextView) itemView.findViewById(R.id.svp_like_tv);
        toggleButton = (SvItemToggleBtn) itemView.findViewById(com.zaltatro.android.remix.R.id.nn);
        // The skin tint uses alpha 0.5 at rest and 0.3 while the button is pressed, focused or
        // selected.
        toggleButton.setColorAlpha(0.5f);
        toggleButton.setPressAlpha(0.3f);
        Bitmap bitmap = BitmapUtil.createColorBitmap(Color.parseColor("#4CFFFFFF"), 66, 34);

        BlurUtils.blur(this.fragment.getContext(), bitmap, 20);
    }

    public void show() {
        if (itemView != null) {
            itemView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (itemView != null) {
            // INVISIBLE rather than GONE keeps the card's space in the layout.
            itemView.setVisibility(View.INVISIBLE);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        // Every card gets the same listener. The position and sourceType tags written in bindItem
        // are what distinguish the cards for it.
        toggleButton.setOnClickListener(clickListener);
    }

    public void bind(SvpLvOpus.SvpLvItem item, int position) {
        bindItem(item, position);
    }

    public void bindItem(SvpLvOpus.SvpLvItem item, int position) {
        // A null item leaves the views exactly as the previous bind left them.
        if (item == null) {
            return;
        }
        // Margins are only adjusted when the layout params are MarginLayoutParams, and the left
        // and right margins are kept.
        if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            int top = topSpaced ? gapSmall : 0;
            int bottom = bottomSpaced ? bottomMargin : bottomMarginAlt;

            // firstRow overrides topSpaced: with both set, top is tightGap (4dp) instead of
            // gapSmall (8dp). bottomMargin and bottomMarginAlt are both 6dp, so the bottom margin
            // is 6dp either way.
            if (firstRow) {
                top = tightGap;
            }
            layoutParams.setMargins(layoutParams.leftMargin, top, layoutParams.rightMargin, bottom);
        }
        this.item = item;
        // Resource ids are used as tag keys, so several values can sit on one view without
        // clashing.
        toggleButton.setTag(com.zaltatro.android.remix.R.id.c7x, position);
        toggleButton.setTag(com.zaltatro.android.remix.R.id.c7f, sourceType);
        itemView.setTag(com.zaltatro.android.remix.R.id.c7g, item);

        roundLayout.setVisibility(View.VISIBLE);
        List<String> tempList = item.covers;
        // A type other than 1 or 2 loads nothing and leaves imagesLayout's visibility as the last
        // bind set it.
        if (!CollectionUtils.isEmpty(tempList)) {
            if (item.type == 1) { //拼图
                // For a montage, montageImage and image1 both get the first cover and image2 to
                // image4 get the next three. A missing cover gives an empty url.
                loadImage(montageImage, getCover(tempList, 0), R.drawable.fx_listen_short_video_default_img);
                imagesLayout.setVisibility(View.VISIBLE);
                loadImage(image1, getCover(tempList, 0), R.drawable.fx_listen_short_video_default_img);
                loadImage(image2, getCover(tempList, 1), R.drawable.fx_listen_short_video_default_img);
                loadImage(image3, getCover(tempList, 2), R.drawable.fx_listen_short_video_default_img);
                loadImage(image4, getCover(tempList, 3), R.drawable.fx_listen_short_video_default_img);
            } else if (item.type == 2) { //单图
                imagesLayout.setVisibility(View.INVISIBLE);
                loadImage(montageImage, getCover(tempList, 0), R.drawable.fx_listen_short_video_default_img);
            }
        } else {
            // With no covers, only the four grid images fall back to the default drawable;
            // montageImage and imagesLayout keep their previous state.
            image1.setImageResource(R.drawable.fx_listen_short_video_default_img);
            image2.setImageResource(R.drawable.fx_listen_short_video_default_img);
            image3.setImageResource(R.drawable.fx_listen_short_video_default_img);
            image4.setImageResource(R.drawable.fx_listen_short_video_default_img);
        }

        likeText.setText(NumberUtils.formatCount(item.views));

        // The song name shows only when the item has both a name and a hash.
        if (!TextUtils.isEmpty(item.songName) && !TextUtils.isEmpty(item.hash)) {
            songName.setVisibility(View.VISIBLE);
            songName.setText(item.songName);
        } else {
            songName.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.singer)) {
            singerName.setVisibility(View.VISIBLE);
            // Prefixed so it reads as a continuation of the song name shown beside it.
            singerName.setText(" - " + item.singer);
        } else {
            singerName.setVisibility(View.GONE);
        }
        // Even an empty listener makes the divider clickable, so the divider consumes taps on it
        // itself.
        divider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private String getCover(List<String> list, int index) {
        // Returns an empty string instead of throwing when the list is too short; for a list of 3,
        // index 3 yields the empty string.
        return list.size() > index ? list.get(index) : "";
    }

    private void loadImage(ImageView imageView, String url, int placeHolder) {
        // A null url is turned into an empty string before it reaches Glide.
        if (url == null) {
            url = "";
        }
        Glide.with(fragment.getContext())
                .load(url)
                .placeholder(placeHolder)
                .into(imageView);
    }

    public void setBottomSpaced(boolean bottomSpaced) {
        this.bottomSpaced = bottomSpaced;
    }

    public void setTopSpaced(boolean topSpaced) {
        this.topSpaced = topSpaced;
    }

    public void setFirstRow(boolean firstRow) {
        this.firstRow = firstRow;
    }

    @Override
    public KGRecyclerView checkIfIsKGRecyclerView(View view) {
        // The view argument is ignored; the result comes from the fragment's recycler view
        // delegate.
        return getRecyclerView();
    }

    protected KGRecyclerView getRecyclerView() {
        KGRecyclerView kgRecycler = null;
        if (fragment.getRecyclerViewDelegate() != null) {
            kgRecycler = fragment.getRecyclerViewDelegate().getRecyclerView();
        }
        // Null when the fragment has no recycler view delegate.
        return kgRecycler;
    }
}
