package com.zaltatro.framework.netmusic.entity;

/**
 * The spelling correction a search reply carries for the keyword searched ("correctiontip" and
 * its flags), as AbstractSearchResultPage parses it.
 */
public class AuthorInfo2 {
    private String keyword;
    private boolean hasCorrection;
    private boolean forceCorrection;
    private boolean tagResult;
    private boolean tag;
    private String correctionTip;
    private int correctionType;
    private int allowErr;
    private boolean noResult;
    private String tagName;
    private int tagId;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setHasCorrection(boolean hasCorrection) {
        this.hasCorrection = hasCorrection;
    }

    /** Whether the reply carried a correction ("correctiontip" present). */
    public boolean isValid() {
        return hasCorrection;
    }

    public boolean isForceCorrection() {
        return forceCorrection;
    }

    public void setForceCorrection(boolean forceCorrection) {
        this.forceCorrection = forceCorrection;
    }

    public boolean isTagResult() {
        return tagResult;
    }

    public void setTagResult(boolean tagResult) {
        this.tagResult = tagResult;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    public String getCorrectionTip() {
        return correctionTip;
    }

    public void setCorrectionTip(String correctionTip) {
        this.correctionTip = correctionTip;
    }

    /** The reply's "correctiontype": 1 when the correction is only a suggestion. */
    public int getCorrectionType() {
        return correctionType;
    }

    /** Whether the correction is only offered as a suggestion (correction type 1). */
    public boolean isSuggestion() {
        return correctionType == 1;
    }

    public void setCorrectionType(int correctionType) {
        this.correctionType = correctionType;
    }

    public void setAllowErr(int allowErr) {
        this.allowErr = allowErr;
    }

    /** Whether the tag the keyword was taken as found nothing. */
    public boolean isNoResult() {
        return noResult;
    }

    public void setNoResult(boolean noResult) {
        this.noResult = noResult;
    }

    /** The tag the keyword was taken as; empty when it was not taken as a tag. */
    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }
}
