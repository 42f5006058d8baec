/*
 * Holds a daily recommendation card as adapter item type 0: day, previous day and month strings,
 * int cover fields and cover URLs, a video URL, listen count, selection state and an optional
 * drawable. recPosHaveOneShot starts false. toString logs most fields but leaves out selected and
 * clickServe.
 */
package com.zaltatro.android.app.tabting.xrec.data.item;

import android.graphics.drawable.Drawable;

public class RecDailyRecEntity extends RecItem {

	public String day;
	public String preDay;
	public String month;
	public int cover;
	public int lastCover;
	public int listenCount;
	public int defaultCover;
	public String lastCoverUrl;
    public String coverUrl;
    public String videoUrl;
	public boolean selected;
    public Drawable coverDrawable;

    public boolean recPosHaveOneShot = false;

    /** Built for a click on the card (not for the page's own load): the previous day is not shown. */
    public boolean clickServe;

    @Override
	public String toString() {
        return "RecDailyRecEntity{" +
                "day='" + day + '\'' +
                ", preDay='" + preDay + '\'' +
                ", month='" + month + '\'' +
                ", cover=" + cover +
                ", lastCover=" + lastCover +
                ", listenCount=" + listenCount +
                ", defaultCover=" + defaultCover +
                ", lastCoverUrl='" + lastCoverUrl + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", coverDrawable=" + coverDrawable +
                ", recPosHaveOneShot=" + recPosHaveOneShot +
                '}';
    }

    @Override
	public int getItemType() {
		return 0;
	}

}
