/*
 * Talent profile built by PostGuideProtocol.parseTalent, extending SpecialMasterInfo with a follow
 * flag, fan total, tag list and approval status. Plain getters and setters hold the values, except
 * that setting the tags also builds the joined text returned by getUserTagText.
 */
package com.zaltatro.android.mymusic.playlist.postguide.entity.bean;

import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;

import java.util.List;

/**
 * 达人信息
 */

public class TalentInfo extends SpecialMasterInfo {

    private int follow;
    private long fansTotal;
    private List<String> userTags;
    private String userTagText;
    private int approveStatus;

    public void setFansTotal(long fansTotal) {
        this.fansTotal = fansTotal;
    }

    public long getFansTotal() {
        return this.fansTotal;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    /**
     * Returns the raw int; parseTalent stores is_follow unchanged.
     */
    public int isFollow() {
        return this.follow;
    }

    /**
     * Joins the tags with 、 in list order, so [pop, rock, jazz] gives pop、rock、jazz. A null or
     * empty list replaces userTags but keeps the previous userTagText, which starts out null.
     */
    public void setUserTags(List<String> tags) {
        this.userTags = tags;
        if (this.userTags != null && this.userTags.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < this.userTags.size(); i++) {
                builder.append(this.userTags.get(i));
                if (i != this.userTags.size() - 1) {
                    builder.append("、");
                }
            }
            this.userTagText = builder.toString();
        }
    }

    public String getUserTagText() {
        return this.userTagText;
    }

    public void setApproveStatus(int status) {
        this.approveStatus = status;
    }

    public int getApproveStatus() {
        return this.approveStatus;
    }
}
