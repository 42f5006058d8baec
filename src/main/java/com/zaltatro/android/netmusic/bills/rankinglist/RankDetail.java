package com.zaltatro.android.netmusic.bills.rankinglist;

import java.util.List;

/**
 * One chart (rank) of the rank lists: its id, name, kind and images, its issue (period) for
 * charts that are published in issues, where it leads to, and the charts grouped under it.
 * The other getters are the same values under the names that their callers use.
 */
public class RankDetail {

    private int rankId;
    private String rankName;
    private int rankType;
    private String intro;
    private String imageUrl;
    private String detailImageUrl;
    private String albumImageUrl;
    private String shareImageUrl;
    private int rankCid;
    private int rankVersion;
    private String updateTime;
    private String volId;
    private int issue;
    private int issueCount;
    private int isVol;
    private int dependId;
    private int dependType;
    private String jumpTitle;
    private String jumpUrl;
    private List<RankDetail> children;
    /** The group of charts the chart is listed in (2 new songs, 3 featured, 4 global). */
    private int classify;
    /** The chart's row carries a badge: a tap offers to listen or download instead of playing. */
    private boolean badge;
    /** The recommend picture of a chart of the first group, the singer's picture of a singer chart (type 6). */
    private String recommendImage;
    private String artistImage;
    /** The line under the chart's name, and the names of its first songs. */
    private String subtitle;
    private List<String> topSongs;

    public int getRankId() { return rankId; }
    public void setRankId(int rankId) { this.rankId = rankId; }
    public String getRankName() { return rankName; }
    public void setRankName(String rankName) { this.rankName = rankName; }
    /** The kind of chart; 1000 groups charts, 1001 is the built-in one, 10 a sub-chart. */
    public int getRankType() { return rankType; }
    public void setType(int rankType) { this.rankType = rankType; }
    public String getIntro() { return intro; }
    public void setIntro(String intro) { this.intro = intro; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getDetailImageUrl() { return detailImageUrl != null ? detailImageUrl : imageUrl; }
    public void setDetailImageUrl(String url) { this.detailImageUrl = url; }
    public String getAlbumImageUrl() { return albumImageUrl != null ? albumImageUrl : imageUrl; }
    public void setAlbumImageUrl(String url) { this.albumImageUrl = url; }
    public String getShareImageUrl() { return shareImageUrl != null ? shareImageUrl : imageUrl; }
    public void setShareImageUrl(String url) { this.shareImageUrl = url; }
    public int getRankCid() { return rankCid; }
    public void setRankCid(int rankCid) { this.rankCid = rankCid; }
    public int getRankVersion() { return rankVersion; }
    public void setRankVersion(int rankVersion) { this.rankVersion = rankVersion; }
    public String getRankUpdateTime() { return updateTime; }
    public void setRankUpdateTime(String updateTime) { this.updateTime = updateTime; }
    public String getRankVolId() { return volId; }
    public void setRankVolId(String volId) { this.volId = volId; }
    /** The issue shown, for charts published in issues; 0 for others. */
    public int getIssue() { return issue; }
    public void setIssue(int issue) { this.issue = issue; }
    public int getIssueCount() { return issueCount; }
    public void setIssueCount(int issueCount) { this.issueCount = issueCount; }
    public int getIsVol() { return isVol; }
    public void setIsVol(int isVol) { this.isVol = isVol; }
    public int getDependId() { return dependId; }
    public void setDependId(int dependId) { this.dependId = dependId; }
    public int getDependType() { return dependType; }
    public void setDependType(int dependType) { this.dependType = dependType; }
    public String getJumpTitle() { return jumpTitle; }
    public void setJumpTitle(String jumpTitle) { this.jumpTitle = jumpTitle; }
    public String getJumpUrl() { return jumpUrl; }
    public void setJumpUrl(String jumpUrl) { this.jumpUrl = jumpUrl; }
    public List<RankDetail> getSubRanks() { return children; }
    public void setChildren(List<RankDetail> children) { this.children = children; }
    public int getClassify() { return classify; }
    public void setClassify(int classify) { this.classify = classify; }
    public boolean hasBadge() { return badge; }
    public void setBadge(boolean badge) { this.badge = badge; }

    public int getId() { return rankId; }
    public String getName() { return rankName; }
    public String getPageTitle() { return rankName; }
    public int getType() { return rankType; }
    public int getItemType() { return rankType; }
    public String getDescription() { return intro; }
    public String getRankDescription() { return intro; }
    public String getRankIntro() { return intro; }
    public String getDescriptionIntro() { return intro; }
    public String getListImageUrl() { return imageUrl; }
    public String getRankImage() { return imageUrl; }
    public String getImagePath() { return imageUrl; }
    public String getCoverUrl() { return imageUrl; }

    public String getRecommendImage() { return recommendImage; }
    public void setRecommendImage(String recommendImage) { this.recommendImage = recommendImage; }
    public String getArtistImage() { return artistImage; }
    public void setArtistImage(String artistImage) { this.artistImage = artistImage; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public List<String> getTopSongs() { return topSongs; }
    public void setTopSongs(List<String> topSongs) { this.topSongs = topSongs; }
}
