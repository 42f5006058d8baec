package com.zaltatro.android.app.fanxing.live.gifplay.model;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.live.gifplay.view.FxGifImageView;
import com.zaltatro.android.app.fanxing.live.gifplay.view.ViewSwapper;

/**
 * One animated cover the live list may play: its GIF address, the card that shows it and, while
 * it plays, the view lent to that card. Two items are equal when they carry the same address in
 * the same card.
 */
public class GifItem {

    public String url;
    public ViewSwapper container;
    public FxGifImageView gifView;

    public GifItem(String url, ViewSwapper container) {
        this.url = url;
        this.container = container;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GifItem)) {
            return false;
        }
        GifItem other = (GifItem) o;
        return container == other.container && TextUtils.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        return (url == null ? 0 : url.hashCode()) * 31 + (container == null ? 0 : container.hashCode());
    }
}
