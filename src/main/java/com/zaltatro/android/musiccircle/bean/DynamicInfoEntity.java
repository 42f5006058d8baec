package com.zaltatro.android.musiccircle.bean;

import com.zaltatro.android.app.topic.entity.TopicTag;
import com.zaltatro.android.musiccircle.widget.WellChosenUnit;
import com.zaltatro.common.apm.data.record.ApmRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a music circle feed as DynamicInfoParser reads it: status and error, the dynamics,
 * the file ids that the next page starts from, and what the page shows around the list (banners,
 * menu, circle, config, tips).
 */
public class DynamicInfoEntity {

    public int status;
    public int err_code;
    public String message;
    public int count;
    public int current_page;
    public int isMore;
    public long feedsnum;
    public String dybi;
    public String ext;
    public ArrayList<DynamicEntity> list;
    public String realFirstFileId;
    public String realLastFileId;
    public boolean needUpdatUserRela;
    public ApmRecord netApmData;

    public TopicTag tag;
    public String desc;
    public int descType;
    public String descCircle;
    public String descUrl;
    public List<WellChosenUnit> dynamicWellChosenUnitList;
    public DynamicCircleBanner dynamicCircleBanner;
    public CircleDetailBannerComb circleDetailBanner;
    public int showUserPersonasEntry;
    public MusicSetEntity musicSetEntity;
    public MZTabEntity mzTabEntity;
    public DynamicConfigInfo dynamicConfigInfo;
    public DynamicMenu menuOfDynamic;
    public boolean isRcmdListCanBeShown;
    public ArrayList<DynamicStateEntity> dynamicStateEntities;
    public String imageCoverOfList;
    public String titleOfHotDynamic;
    public ArrayList<String> coversOfUserDynamic;
    public DynamicNoticeEntity dynamicNoticeEntity;
    public MoreRecommendEntity moreRecommendEntity;
    public String incomingDytip;
    public int itemHeaderOn;
    public DynamicCircleRelated dynamicCircleRelated;
    public ArrayList<DynamicCircle> circlesVisittedRecently;
    public String urlForCreatingCircle;
}
