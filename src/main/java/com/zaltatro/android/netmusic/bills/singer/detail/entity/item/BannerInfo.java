package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

import android.text.TextUtils;
import android.view.View;

/**
 * A banner row of the singer detail page (purchased music, listening rank, comments): a title
 * and subtitle, a cover (an image url, else the default icon), an action icon on the right, an
 * optional badge, and what a tap on the row does.
 */
public class BannerInfo extends SingerItem {

    /** The row type of a banner in the singer detail list. */
    public static final int TYPE = 9;

    @Override
    public int getType() {
        return TYPE;
    }


    private String title;
    private String subtitle;
    private boolean subtitleVisible = true;
    private String imageUrl;
    private int defaultImageRes;
    private int actionImageRes;
    private boolean showBadge;
    private boolean showArrow;
    private boolean showDivider;
    private boolean clickable = true;
    private View.OnClickListener clickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The subtitle, or null while it is hidden. */
    public String getSubtitle() {
        return subtitleVisible ? subtitle : null;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSubtitleVisible(boolean visible) {
        this.subtitleVisible = visible;
    }

    public boolean hasImageUrl() {
        return !TextUtils.isEmpty(imageUrl);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getDefaultImageRes() {
        return defaultImageRes;
    }

    public void setLeftIconRes(int res) {
        this.defaultImageRes = res;
    }

    public void setIconRes(int res) {
        setLeftIconRes(res);
    }

    public void setIcon(int res) {
        setLeftIconRes(res);
    }

    public boolean hasActionImage() {
        return actionImageRes != 0;
    }

    public int getActionImageRes() {
        return actionImageRes;
    }

    public void setRightIconRes(int res) {
        this.actionImageRes = res;
    }

    public void setTrailingIconRes(int res) {
        setRightIconRes(res);
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public void setArrowVisible(boolean visible) {
        setShowArrow(visible);
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /** What a tap on the row does; null while the row is not clickable. */
    public View.OnClickListener getClickListener() {
        return clickable ? clickListener : null;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
