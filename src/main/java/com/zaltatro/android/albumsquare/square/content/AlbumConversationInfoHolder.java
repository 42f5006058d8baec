/*
 * Fills a conversation header held in a ConstraintLayout from an AlbumNewConversation. The
 * constructor looks up the child views and at once calls refreshViews, which either hides the text
 * views (when hasConversation is false) or writes the name, description, use and scan counts and
 * follow state, and loads the cover. Once Glide delivers the cover bitmap, Palette derives a dark
 * muted color that paints a vertical gradient onto gradientView. The follow button only forwards
 * clicks to whatever listener setFollowListener stored by then, and refreshFollowState re-reads
 * the conversation's follow flag each time the owner calls it.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.graphics.Palette;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.albumsquare.square.content.inter.ConversationClickListener;
import com.zaltatro.android.albumsquare.square.entity.AlbumNewConversation;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;

/**
 * 故事信息Holder
 */
public class AlbumConversationInfoHolder {
    private ImageView coverImage;
    private View gradientView;
    private TextView nameText;
    private TextView descText;
    private TextView useNumText;
    private View dividerView;
    private TextView scanNumText;
    private TextView followButton;
    private View extraView;

    /**
     * When false, refreshViews hides the text views and button and loads no cover.
     */
    private boolean hasConversation = true;
    /**
     * Names longer than this are cut: a 20-character name keeps its first 14 characters plus "..",
     * then shows as "#" plus those 16 characters.
     */
    private int maxNameLength = 14;
    private ConversationClickListener<Integer> followListener;
    private AlbumNewConversation conversation;

    /**
     * Every id must exist in the layout. The conversation must be set before refreshViews runs
     * here, since there is no later setter.
     */
    public AlbumConversationInfoHolder(ConstraintLayout layout, boolean hasConversation, AlbumNewConversation conversation) {
        this.hasConversation = hasConversation;
        this.conversation = conversation;
        coverImage = (ImageView) layout.findViewById(R.id.erq);
        gradientView = layout.findViewById(R.id.err);
        nameText = (TextView) layout.findViewById(R.id.ers);
        descText = (TextView) layout.findViewById(R.id.ert);
        useNumText = (TextView) layout.findViewById(R.id.eru);
        dividerView = layout.findViewById(R.id.e9_);
        scanNumText = (TextView) layout.findViewById(R.id.erv);
        followButton = (TextView) layout.findViewById(R.id.erw);
        extraView = layout.findViewById(R.id.erx);
        refreshViews();
    }

    public void setFollowListener(ConversationClickListener<Integer> followListener) {
        this.followListener = followListener;
    }


    private void refreshViews() {
        if (!hasConversation) {
            // INVISIBLE keeps each view's space in the layout, so the header keeps its height
            // without content.
            nameText.setVisibility(View.INVISIBLE);
            descText.setVisibility(View.INVISIBLE);
            useNumText.setVisibility(View.INVISIBLE);
            dividerView.setVisibility(View.INVISIBLE);
            scanNumText.setVisibility(View.INVISIBLE);
            followButton.setVisibility(View.INVISIBLE);
        } else {
            // A null conversation leaves every view with its layout defaults, including no cover
            // and no click handler.
            if (conversation == null) return;
            loadCover();
            String name = conversation.getName();
            if (!TextUtils.isEmpty(name)) {
                if (name.length() > maxNameLength) {
                    name = name.substring(0, maxNameLength).concat("..");
                }
            }
            // An empty name leaves nameText with whatever text the layout gave it.
            if (!TextUtils.isEmpty(name)) {
                nameText.setText(String.format("#%s", name));
            }
            if (!TextUtils.isEmpty(conversation.getDesc())) {
                descText.setText(conversation.getDesc());
            } else {
                // GONE, unlike INVISIBLE above, collapses the description so the views below move
                // up.
                descText.setVisibility(View.GONE);
            }
            String useCount = CountFormatter.formatCount(conversation.getUse_num());
            String scanCount = CountFormatter.formatCount(conversation.getScan_num());

            // The string resources take one %s for the formatted count and are parsed as HTML, so
            // markup in the resource styles the text.
            useNumText.setText(Html.fromHtml(String.format(useNumText.getContext().getResources().getString(R.string.g1), useCount)));
            scanNumText.setText(Html.fromHtml(String.format(scanNumText.getContext().getResources().getString(R.string.fv), scanCount)));
            // Only the scan count is hidden on an empty or "0" result, together with its divider;
            // the use count is always shown.
            if (TextUtils.isEmpty(scanCount) || "0".equals(scanCount)){
                dividerView.setVisibility(View.GONE);
                scanNumText.setVisibility(View.GONE);
            }
            refreshFollowState();
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any failure in data collection is swallowed so it cannot stop the follow
                        // click from reaching the listener.
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable e) {
                    }
                    if (followListener != null){
                        // The arguments are fixed at (0, 0); the listener cannot tell clicks apart
                        // by them.
                        followListener.onItemClick(0, 0);
                    }
                }
            });
        }
    }

    public void refreshFollowState() {
        // 刷新关注状态
        followButton.setSelected(conversation.getIs_follow() == 1);
        followButton.setText(conversation.getIs_follow() == 1 ? "已关注" : "关注");
        followButton.setTextColor(conversation.getIs_follow() == 1 ? 0xffffffff : 0xff000000);
    }

    private void loadCover() {
        if (!TextUtils.isEmpty(conversation.getImg())) {
            // A "{size}" placeholder in the image URL is filled with 240, e.g. "a/{size}/b.jpg"
            // becomes "a/240/b.jpg"; other URLs are used unchanged.
            String url = conversation.getImg().contains("{size}") ? conversation.getImg().replace("{size}", "240") : conversation.getImg();
            com.bumptech.glide.Glide.with(coverImage.getContext())
                    .load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                    coverImage.setImageBitmap(bitmap);
                    // Palette works off the main thread and calls back with the swatches, so the
                    // gradient appears after the cover.
                    Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            int defaultColor = 0xFF000000;
                            // Falls back to opaque black when the bitmap yields no dark muted
                            // swatch.
                            int labelColor = palette.getDarkMutedColor(defaultColor);
                            // Runs from the label color at alpha 0x33 at the top to fully opaque
                            // at the bottom.
                            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                    new int[]{
                                            SkinColorUtils.withAlpha(labelColor, 0x33),
                                            SkinColorUtils.withAlpha(labelColor, 0xFF),
                                    });
                            gd.setShape(GradientDrawable.RECTANGLE);
                            gradientView.setBackground(gd);
                        }
                    });
                }
            });
        } else {
            // Without an img URL the default image goes straight into the view, and no Palette
            // runs, so gradientView keeps its background.
            com.bumptech.glide.Glide.with(coverImage.getContext()).load(conversation.getDefault_img()).dontAnimate().into(coverImage);
        }
    }


}
