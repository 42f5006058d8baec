/*
 * Shows how many skills a singer has reached and makes the whole row run the click listener
 * supplied with that data.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.guestinfo;

import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.SkillInfo;
import com.zaltatro.android.remix.R;

/**
 * 歌手详情页-嘉宾信息-技能勋章
 */
public class SkillBadgeHolder extends AbsIntroHolder {

    public SkillBadgeHolder(DelegateFragment delegate) {
        super(delegate, R.layout.cgd);
    }

    private TextView skillText;

    @Override
    protected void initViews() {
        super.initViews();
        skillText = (TextView) findView(R.id.m48);
    }

    /**
     * skillInfo must be non-null; a count of 5 gives the text 已达成5个超人技能.
     */
    public void bindSkill(SkillInfo skillInfo) {
        songItemContent.setOnClickListener(skillInfo.getClickListener());
        skillText.setText("已达成" + skillInfo.getSkillCount() + "个超人技能");
    }

}
