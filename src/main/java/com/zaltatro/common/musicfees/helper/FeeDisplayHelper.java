/*
 * Builds the texts and actions for the VIP quota prompt from remote fee configuration. getFeeTexts
 * picks a config by super-VIP status and turns its JSON into two styled titles plus a button text
 * and a jump URL. jumpToVip opens the VIP page with or without that JSON. getFeeButtonText picks
 * one of two comma-separated labels, and getVipBadge builds a title and code by quota type. Text
 * inside square brackets in a title becomes bold coloured text.
 */
package com.zaltatro.common.musicfees.helper;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.LimitQuotaUtils;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeDisplayHelper {

    public static Pair<Spanned[], String[]> getFeeTexts(){
        Spanned[] sda = new Spanned[2];
        String[] texts = new String[2];
        String texts_json;
        if (UserPrefs.isSuperVip()) {
            texts_json = FeeConfigManager.getInstance().getValue(FeeConfigKeys.SVIP_TEXT_LIMIT_QUATO_DIALOG);
        } else {
            texts_json = FeeConfigManager.getInstance().getValue(FeeConfigKeys.MUSICPKG_TEXT_LIMIT_QUATO_DIALOG);
        }
        int discount = UserPrefs.getVipDiscount();
        // A positive discount selects the "short_title" key below; otherwise the "title" key is
        // used.
        boolean hasViped = discount > 0;
        String title4 = hasViped ? "" : "";
        String title5 = UserPrefs.isSuperVip() ? "" : "";

        // With no config, both titles use the built-in defaults and the button text and URL are
        // empty.
        if (TextUtils.isEmpty(texts_json)){
            sda[0] = buildShortTitle(title4);
            sda[1] = buildSubTitle(title5);
            texts[0] = "";
            texts[1] = "";
        } else {
            try {
                JSONObject jsonObject = new JSONObject(texts_json);
                // optString falls back to the default title when a key is missing, so a partial
                // JSON still fills every slot.
                sda[0] = buildShortTitle(jsonObject.optString( hasViped ? "short_title" : "title", title4));
                sda[1] = buildSubTitle(jsonObject.optString("sub_title", title5));
                texts[0] = jsonObject.optString("btn_content", "");
                texts[1] = jsonObject.optString("jump_url", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new Pair<> (sda, texts);
    }

    private static Spanned buildShortTitle(String shortTitle){
        return buildSpannedText(shortTitle, "<font color='#85521f'>");
    }

    private static Spanned buildSubTitle(String subTitle){
        return buildSpannedText(subTitle, "<font color='#d67a18'>");
    }

    private static Spanned buildSpannedText(String text, String color) {
        // Needs both brackets. Each ']' becomes closing tags and each '[' opens bold plus the font
        // colour, so "Get [3] songs" becomes "Get <strong><font …>3</font></strong> songs" before
        // the HTML is parsed.
        if (!TextUtils.isEmpty(text) && text.contains("]") && text.contains("[")) {
            text = text.replaceAll("]", "</font></strong>").replaceAll("\\[",
                    "<strong>" + color);
            return Html.fromHtml(text);
        } else {
            // Without brackets, the text is not parsed as HTML, so any markup characters show as
            // typed.
            return new SpannableString(text);
        }
    }

    public static void jumpToVip(Context context,String texts_json,String mfrom, int requestCode, String msource, String mPurchaseType){

        if (TextUtils.isEmpty(texts_json)) {
            // Without content JSON, the tab is fixed and the VIP type is chosen by super-VIP
            // status.
            VipJumpUtils.create().setTab(0).setVipType(UserPrefs.isSuperVip() ? 4 : 1)
                    .setFrom(mfrom)
                    .setPurchaseType(mPurchaseType)
                    .setSource(msource)
                    .setForResult(true)
                    .setRequestCode(requestCode)
                    .start(context);
        } else {
            // With content JSON, the JSON is passed as the page content and no tab or VIP type is
            // set.
            VipJumpUtils.create()
                    .setFrom(mfrom)
                    .setPurchaseType(mPurchaseType)
                    .setRequestCode(requestCode)
                    .setSource(msource)
                    .setContent(texts_json)
                    .setForResult(true)
                    .start(context);
        }
    }

    public static String getFeeButtonText(String price) {
        String ktv_text_limit_quato_dialog = FeeConfigManager.getInstance()
                .getValue(FeeConfigKeys.MOREDIALOG_TEXT_LIMIT_QUATO_DIALOG);
        // True only when price is exactly "5".
        boolean hasPrice = "5".equals(price);
        if (!TextUtils.isEmpty(ktv_text_limit_quato_dialog)) {
            String[] texts = ktv_text_limit_quato_dialog.split(",");
            // The config must split into exactly two parts. "A,B" gives "A" for price "5" and "B"
            // otherwise; a single value, three parts or an empty chosen part falls back to the
            // default.
            if (texts.length == 2) {
                String text = hasPrice ? texts[0] : texts[1];
                if (!TextUtils.isEmpty(text)) {
                    return text;
                }
            }
        }
        return hasPrice ? "" : "";
    }


    public static Pair<String, String> getVipBadge() {

        int discount = UserPrefs.getVipDiscount();

        // Both quota types build the same Pair. The second element is null when there is a
        // discount and otherwise depends on super-VIP status. The method returns null when neither
        // quota type applies.
        if (LimitQuotaUtils.isVipQuotaType1()) {
            String title = "";
            if (discount > 0) {
                title = "" + discount + "";
            }
            return Pair.create(title,
                    discount > 0 ? null : (UserPrefs.isSuperVip() ? "5" : "6"));
        } else if (LimitQuotaUtils.isVipQuotaType2()) {
            String title = "";
            if (discount > 0) {
                title = "" + discount + "";
            }
            return Pair.create(title,
                    discount > 0 ? null : (UserPrefs.isSuperVip() ? "5" : "6"));
        } else {
            return null;
        }
    }
}
