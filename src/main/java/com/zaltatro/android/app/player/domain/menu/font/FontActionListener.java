package com.zaltatro.android.app.player.domain.menu.font;

import com.zaltatro.android.app.player.domain.menu.font.api.FontRequestResult;

/** Told what the user picked in the lyric font list: the built-in font, or one of the fonts to download. */
public interface FontActionListener {
    void onDefaultFontClick();

    void onFontClick(FontRequestResult.DataBean.FontsBean font);
}
