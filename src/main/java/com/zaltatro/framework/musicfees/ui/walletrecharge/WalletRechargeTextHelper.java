/*
 * Builds a styled SpannableString for wallet recharge text in which three fixed phrases become
 * tappable, colored links, and an optional heading phrase is shown bold at a smaller size. Each
 * link is an anonymous ClickableSpan that first reports the tapped view to DataCollector and then
 * starts KGFlexoWebActivity. That activity gets a URL read from ConfigManager, or a built-in
 * address when the config value is empty. The caller's text must contain all three link phrases,
 * since each found index goes straight into setSpan.
 */
package com.zaltatro.framework.musicfees.ui.walletrecharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.zaltatro.android.app.flexowebview.KGFlexoWebActivity;
import com.zaltatro.common.R;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;

public class WalletRechargeTextHelper {

    /**
     * linkColor is applied as a ForegroundColorSpan over the link phrases only. context resolves
     * the dimension resource here, and all three spans capture it to start the web activity at tap
     * time.
     */
    public static SpannableString buildLinkedText(final Context context, int linkColor, String text) {

        SpannableString spannableString = new SpannableString(text);

        ClickableSpan span_b_coinnotice = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // Collection errors are swallowed, so a failure there never stops the link from
                // opening.
                try {
                    DataCollector.getInstance().collect(widget);
                } catch (Throwable ignored) {
                }
                openLink(widget);
            }

            public void openLink(View widget) {
                Intent i = new Intent(context, KGFlexoWebActivity.class);
                // A null or empty config value falls back to the built-in agreement page.
                String url = ConfigManager.getInstance().getConfig(ConfigKeys.KCOIN_AGREEMENT_URL);
                if (TextUtils.isEmpty(url)) {
                    url = "https://m3ws.musicapp.example/html/kcoin_desc.html";
                }
                i.putExtra("web_url", url);
                i.putExtra("felxo_fragment_has_title_menu", false);
                i.putExtra("web_title", "酷币充值协议");
                context.startActivity(i);
            }
        };

        // indexOf finds only the first occurrence, so a repeated phrase gets one link. If the
        // phrase is absent, the index is -1 and setSpan rejects the negative start. The flag 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not join the span.
        int index_b_coinnotice = text.indexOf("《酷币充值协议》");
        spannableString.setSpan(span_b_coinnotice, index_b_coinnotice, index_b_coinnotice + "《酷币充值协议》".length(), 33);
        spannableString.setSpan(new ForegroundColorSpan(linkColor), index_b_coinnotice, index_b_coinnotice + "《酷币充值协议》".length(), 33);

        // The heading phrase is optional. When it is present, only its first occurrence is shrunk
        // to the minimum text size and made bold, and it gets no click handler.
        if (text.contains("关于酷币")) {
            int i = text.indexOf("关于酷币");
            spannableString.setSpan(
                    new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.v8_textMinSize)), i,
                    i + "关于酷币".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), i, i + "关于酷币".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ClickableSpan servieSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    DataCollector.getInstance().collect(widget);
                } catch (Throwable ignored) {
                }
                openLink(widget);
            }

            public void openLink(View widget) {
                Intent i = new Intent(context, KGFlexoWebActivity.class);
                String url = ConfigManager.getInstance().getConfig(ConfigKeys.ONLINE_SERVICE_URL);
                if (TextUtils.isEmpty(url)) {
                    url = "https://vs.rainbowred.com/visitor/mobile/chat.html?companyId=COMPANY_ID";
                }
                // The tag tells the chat page whether the user currently holds an active music VIP
                // membership.
                String tag = "";
                if (UserPrefs.isMusicVipActive()) {
                    tag = "vip";
                } else {
                    tag = "not_vip";
                }
                String mark = "";
                // The separator depends on whether the URL already carries a query. The fallback
                // URL has one, so for a VIP user it ends in companyId=COMPANY_ID&echatTag=vip. A
                // configured URL without '?' gets ?echatTag=not_vip appended for a non-VIP user.
                if (url.contains("?")) {
                    mark = "&";
                } else {
                    mark = "?";
                }
                url += mark + "echatTag=" + tag;
                i.putExtra("web_title", "在线客服");
                i.putExtra("web_url", url);
                i.putExtra("felxo_fragment_has_title_menu", false);
                // Unlike the other two links, this page also gets canSwipe set to true.
                i.putExtra("canSwipe", true);
                context.startActivity(i);
            }
        };

        // The same precondition as the agreement phrase applies: the service phrase must appear in
        // text, or setSpan fails on index -1.
        int serviceIndex = text.indexOf("酷狗在线客服");
        spannableString.setSpan(servieSpan, serviceIndex, serviceIndex + "酷狗在线客服".length(), 33);
        spannableString.setSpan(new ForegroundColorSpan(linkColor), serviceIndex, serviceIndex + "酷狗在线客服".length(), 33);

        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    DataCollector.getInstance().collect(widget);
                } catch (Throwable ignored) {
                }
                openLink(widget);
            }

            public void openLink(View widget) {
                Intent i = new Intent(context, KGFlexoWebActivity.class);
                String url = ConfigManager.getInstance().getConfig(ConfigKeys.KCOIN_DESC_URL);
                if (TextUtils.isEmpty(url)) {
                    url = "http://m.musicapp.example/html/kcoin.html";
                }
                i.putExtra("web_url", url);
                i.putExtra("felxo_fragment_has_title_menu", false);
                i.putExtra("web_title", "酷币说明");
                context.startActivity(i);
            }
        };
        // The more-info marker, including its trailing '>', becomes the third link. It opens the
        // page from KCOIN_DESC_URL or its fallback.
        int aIndex = text.indexOf("更多说明>");
        spannableString.setSpan(span, aIndex, aIndex + "更多说明>".length(), 33);
        spannableString.setSpan(new ForegroundColorSpan(linkColor), aIndex, aIndex + "更多说明>".length(), 33);

        return spannableString;
    }
}
