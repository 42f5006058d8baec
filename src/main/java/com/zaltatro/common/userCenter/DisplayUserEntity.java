/*
 * Carries the text pieces a user display row needs on top of the SVIP extension info, each kept as
 * a plain field behind a getter and setter.
 */
package com.zaltatro.common.userCenter;

import android.text.SpannableString;

import com.zaltatro.common.useraccount.entity.SvipExtInfo;

import java.io.Serializable;

public class DisplayUserEntity extends SvipExtInfo implements Serializable {
    private String prefix;
    private String suffix;
    private String brief;
    private SpannableString styledText;

    /**
     * Its body is empty, so calling it changes nothing; setStyledText is what stores a styled
     * text.
     */
    public void bindStyledText(SpannableString text) {
    }

    public SpannableString getStyledText() {
        return this.styledText;
    }

    public void setStyledText(SpannableString styledText) {
        this.styledText = styledText;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    /**
     * The three default texts are each the empty string, never null, so callers can use them
     * without a null check.
     */
    public String getDefaultTitle() {
        return "";
    }

    public String getDefaultSubtitle() {
        return "";
    }

    public String getDefaultHint() {
        return "";
    }

}
