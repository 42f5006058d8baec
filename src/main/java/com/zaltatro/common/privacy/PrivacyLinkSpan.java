package com.zaltatro.common.privacy;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in the privacy text: a tap opens the linked terms, as a web page when linkFlag is set,
 * else as plain text. The link keeps the colour that the text gives it, without an underline.
 */
public class PrivacyLinkSpan extends ClickableSpan {
    private final Context context;
    private final String title;
    private final String url;
    private final boolean linkFlag;

    public PrivacyLinkSpan(Context context, String title, String url, boolean linkFlag) {
        this.context = context;
        this.title = title;
        this.url = url;
        this.linkFlag = linkFlag;
    }

    @Override
    public void onClick(View widget) {
        if (linkFlag) {
            PrivacyUtil.startPrivacyDetailActivity(context, title, url);
        } else {
            PrivacyUtil.startPrivacyDetailTextActivity(context, title, url);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
