package com.zaltatro.android.ads.player_bannerad;

import com.zaltatro.android.ads.model.bean.PlayerBannerResult;

/**
 * What the device remembers of one player banner ad (PlayerAdRecordStorage keeps them as JSON
 * through Gson, so the field names are the stored keys): the ad's id, title and time window, the
 * most times it may show (count), how often it was shown, and whether it was clicked or closed
 * (with the close time, as the text DisplayIntervalUtil gives).
 */
public class RecordEntity1 {
    private int id;
    private String title;
    private String start_time;
    private String end_time;
    private int count;
    private int haveShowTimes;
    private boolean haveClick;
    private boolean clickClose;
    private String clickCloseTime;

    /** A fresh record of the ad: nothing shown, clicked or closed yet. */
    public static RecordEntity1 from(PlayerBannerResult.PlayerBannerBean bean) {
        RecordEntity1 record = new RecordEntity1();
        record.id = bean.getId();
        record.title = bean.getTitle();
        record.start_time = bean.getStart_time();
        record.end_time = bean.getEnd_time();
        record.count = bean.getCount();
        return record;
    }

    /** Shown as often as the ad allows; a count of 0 or less sets no limit. */
    public boolean overShow() {
        return count > 0 && haveShowTimes >= count;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getHaveShowTimes() {
        return haveShowTimes;
    }

    public void setHaveShowTimes(int haveShowTimes) {
        this.haveShowTimes = haveShowTimes;
    }

    public boolean isHaveClick() {
        return haveClick;
    }

    public void setHaveClick(boolean haveClick) {
        this.haveClick = haveClick;
    }

    public boolean isClickClose() {
        return clickClose;
    }

    public void setClickClose(boolean clickClose) {
        this.clickClose = clickClose;
    }

    public String getClickCloseTime() {
        return clickCloseTime;
    }

    public void setClickCloseTime(String clickCloseTime) {
        this.clickCloseTime = clickCloseTime;
    }
}
