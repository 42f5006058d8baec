/*
 * Shows one square recommendation card in one of three modes, chosen on each bind: a web-page card
 * when the entity carries jumpDataJson, a singing-room card when it has a playUuid, and a
 * live-room card otherwise. bindData fills every view the chosen mode uses and hides or blanks the
 * views the other modes use, because a recycled holder keeps the previous item's state. A click
 * goes to onClick, which reports the view to DataCollector and then calls onItemClick. onItemClick
 * either opens the jump URL in a web page or hands cardItem to CardNavigator. Cover and name
 * widths come from the shared three-column size in SquareItemViewHolder.
 */
package com.zaltatro.android.app.tabting.card.viewholder.special;

import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.tabting.xrec.data.item.LivePlayEntity;
import com.zaltatro.android.app.tabting.daily.presenter.CardNavigator;
import com.zaltatro.android.app.tabting.feed.viewholder.SquareItemViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.FrameAnimationView;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.CloudImageHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverCardViewHolder extends SquareItemViewHolder implements View.OnClickListener {
    private View coverContainer;
    private View playingIndicator;
    private TextView titleText;
    private TextView nameText;
    private KGCornerImageView coverImage;
    private FrameAnimationView waveAnimation;
    private View singerContainer;
    private TextView singerText;
    private TextView statusText;
    private int screenWidth;
    /**
     * Set by bindData and read by onItemClick to pick the click target.
     */
    private LivePlayEntity cardItem;
    /**
     * Host fragment, used for the context, the Glide activity and navigation.
     */
    private DelegateFragment fragment3;

    public CoverCardViewHolder(View rootView, DelegateFragment fragment) {
        super(rootView, fragment);
        fragment3 = fragment;
        coverContainer = rootView.findViewById(R.id.jz3);
        playingIndicator = rootView.findViewById(R.id.g1b);
        titleText = rootView.findViewById(R.id.jz9);
        nameText = rootView.findViewById(R.id.jz8);
        coverImage = rootView.findViewById(R.id.jz4);
        waveAnimation = rootView.findViewById(R.id.g1c);
        singerContainer = rootView.findViewById(R.id.jz5);
        singerText = rootView.findViewById(R.id.jz7);
        statusText = rootView.findViewById(R.id.g1d);
        rootView.setOnClickListener(this);

        screenWidth = DisplayUtil.getScreenSize(fragment3.getContext())[0];
        // Must run after every findViewById above, because the overridden resizeViews and
        // getCoverView read coverContainer, titleText and nameText.
        resizeViews();
    }

    @Override
    protected void resizeViews() {
        super.resizeViews();

        // The name line gets the same width as the square cover, so a computed size of 326 px
        // makes both 326 px wide.
        ViewGroup.LayoutParams p_txt = nameText.getLayoutParams();
        p_txt.width = computeCoverSize();
        nameText.setLayoutParams(p_txt);
    }

    public void bindData(LivePlayEntity entity) {
        // The superclass refresh is empty; the call only keeps the base bind contract.
        super.refresh(entity, 0);
        cardItem = entity;
        // Web-page card: the cover comes from the JSON "pic" field, and the live indicator, singer
        // line and wave are off. The JSON title shows in nameText on up to two lines, and
        // titleText is hidden.
        if (entity.jumpDataJson != null) {
            loadCover(entity.jumpDataJson.optString("pic"));

            playingIndicator.setVisibility(View.GONE);
            singerContainer.setVisibility(View.GONE);
            waveAnimation.stop();

            nameText.setVisibility(View.VISIBLE);
            nameText.setText(entity.jumpDataJson.optString("title"));
            nameText.setMaxLines(2);

            titleText.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(entity.playUuid)) {
            loadCover(entity.imgPath);

            playingIndicator.setVisibility(View.VISIBLE);
            waveAnimation.start();
            statusText.setText(!TextUtils.isEmpty(entity.recomLeftTag) ? entity.recomLeftTag : "猜你喜欢");

            if (!TextUtils.isEmpty(entity.nickName)) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(entity.nickName);
            } else {
                titleText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(entity.label)) {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(entity.label);
                nameText.setMaxLines(1);
            } else {
                // Cleared as well as hidden, so no text from a previously bound item stays in the
                // view.
                nameText.setText("");
                nameText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(entity.songName)) {
                singerContainer.setVisibility(View.VISIBLE);
                // The song line is forced to a single line and prefixed with a fixed label.
                singerText.setSingleLine();
                singerText.setText("在唱：" + entity.songName);
            } else {
                singerContainer.setVisibility(View.GONE);
                singerText.setText("");
            }
        } else {
            // Live-room card: as in the singing branch, but the singer line is always hidden and
            // the nickname gets a bracketed tag, the followed tag when isFollow is 1 and the
            // recommended tag for any other value, e.g. "[followed tag]Ann".
            loadCover(entity.imgPath);

            playingIndicator.setVisibility(View.VISIBLE);
            singerContainer.setVisibility(View.GONE);
            waveAnimation.start();
            statusText.setText(!TextUtils.isEmpty(entity.recomLeftTag) ? entity.recomLeftTag : "直播中");

            if (!TextUtils.isEmpty(entity.nickName)) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("[" + (entity.isFollow == 1 ? "已关注" : "推荐") + "]" + entity.nickName);
            } else {
                titleText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(entity.label)) {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(entity.label);
                nameText.setMaxLines(1);
            } else {
                nameText.setText("");
                nameText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the cover into coverImage at computeCoverSize on both sides, so the requested image
     * matches the on-screen square.
     */
    private void loadCover(String url) {
        if (!TextUtils.isEmpty(url)) {
            // A non-empty path without "http" is treated as relative and a fixed image host is put
            // in front, so "/a/b.jpg" becomes that host plus "/a/b.jpg". Null or empty values skip
            // this and reach the resize helper unchanged.
            if (!url.contains("http")) {
                url = "http://p3.fx.kgimg.com" + url;
            }
        }

        int coverSize = computeCoverSize();

        // Placeholder and error share one drawable, so a failed load looks the same as a card
        // still loading.
        com.bumptech.glide.Glide.with(fragment3.getActivity())
                .load(CloudImageHelper.resizeRoomCover(url, coverSize, coverSize))
                .placeholder(R.drawable.f39)
                .error(R.drawable.f39)
                .crossFade(500)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself and show the error
                        // drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Clears the current image first; returning false then lets Glide set the
                        // loaded drawable on the target with its cross-fade.
                        if (coverImage != null) {
                            coverImage.setImageResource(0);
                        }
                        return false;
                    }
                }).into(coverImage);
    }

    /**
     * Uses the same jumpDataJson test as bindData, so the click target always matches the mode on
     * screen.
     */
    public void onItemClick(View view) {
        if (cardItem.jumpDataJson != null) {
            try {
                // Report payload: the jump URL Base64-encoded with default flags, plus the title,
                // escaped by RoomBiReporter before UmsAgent sends it.
                JSONObject extend = new JSONObject();
                extend.put("url", Base64.encodeToString(cardItem.jumpDataJson.optString("jumpUrl").getBytes(), Base64.DEFAULT));
                extend.put("title", cardItem.jumpDataJson.optString("title"));

                UmsAgent.onEventWithThreeParams(fragment3.getContext(), "fx_songlist_h5_entry_click", "", "", "", RoomBiReporter.toEscapedJson(null, extend.toString()));
            } catch (JSONException e) {
            }
            // A JSONException while building the report is swallowed, so the web page still opens,
            // with the raw, unencoded jumpUrl.
            KugouWebUtils.startWebActivity(fragment3.getContext(), "", cardItem.jumpDataJson.optString("jumpUrl"));
        } else {
            // Singing and live cards both go to CardNavigator, which receives the whole entity.
            CardNavigator.open(fragment3, cardItem);
        }
    }

    @Override
    protected View getCoverView() {
        // The superclass sizes this container, not the image inside it, to the square.
        return coverContainer;
    }

    @Override
    protected View getLabelView() {
        // This is the label the superclass sets to the cover width.
        return titleText;
    }

    @Override
    public void onClick(View v) {
        // Wrapped in a Throwable catch, so any failure in DataCollector still lets the click reach
        // onItemClick.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onItemClick(v);
    }
}
