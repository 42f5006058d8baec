/*
 * Wraps a one-shot ad as adapter item type 3. create copies the ad's fields from a
 * SplashAd.OneShotAd, and the is* predicates classify the entity by comparing its shot string with
 * fixed position names.
 */
package com.zaltatro.android.app.tabting.xrec.data.item;

import com.zaltatro.android.splash.model.SplashAd;

public class OneShotAdEntity extends RecItem {

	@Override
	public int getItemType() {
		return 3;
	}

	public int aid;
	public String jumpType;

    public String unifiedUrl;
	public String shotImage;
	/**
	 * Only a default; create overwrites it with its bottomTxt argument.
	 */
	public String bottomTxt = "广告底部文案，文案要长到两行两行两行两行两行";
	public SplashAd.OneShotAd.OneShotWidget widget;
    public String shot;

    /**
     * create replaces this default of 2 with the ad's own sequence.
     */
    public int sequence = 2;

	public String extraData;

	/**
	 * Holds another list item alongside the ad; it is never set by create and stays null until
	 * setReplaceListEntity is called.
	 */
	private RecItem replaceListEntity;

	public RecItem getReplaceListEntity() {
		return replaceListEntity;
	}

	public void setReplaceListEntity(RecItem replaceListEntity) {
		this.replaceListEntity = replaceListEntity;
	}

	/**
	 * oneShot must be non-null. Its clickUrl is stored as extraData and its position as shot. The
	 * widget is copied only when hasWidget() is true, otherwise it stays null.
	 */
	public static OneShotAdEntity create(int aid, String bottomTxt, SplashAd.OneShotAd oneShot) {
		OneShotAdEntity entity = new OneShotAdEntity();
		entity.aid = aid;
		entity.bottomTxt = bottomTxt;
		entity.sequence = oneShot.sequence;
		entity.jumpType = oneShot.jumpType;
        entity.unifiedUrl = oneShot.unifiedUrl;
		entity.shotImage = oneShot.shotImage;
		entity.extraData = oneShot.clickUrl;
        entity.shot = oneShot.position;
        if (oneShot.hasWidget()) {
            entity.widget = oneShot.widget;
        }
		return entity;
	}

	/**
	 * Each check uses equals on the constant, so a null shot simply yields false.
	 */
	public boolean isSongListHead() {
        return "song_list_head".equals(shot);
    }
	public boolean isRadioBanner() {
        return "radio_banner".equals(shot);
    }
	public boolean isLiveTabReco() {
        return "live_tab_reco".equals(shot);
    }
    public boolean isHomeWidgets() {
        return "home_widgets".equals(shot);
    }
    /**
     * True only for the home_widgets position with a widget that has gifs. A null widget from
     * create makes this false.
     */
    public boolean isShowableWidget() {
        return isHomeWidgets() && widget != null && widget.hasGifs();
    }

    @Override
	public String toString() {
		return "OneShotAdEntity{" +
				"aid=" + aid +
				", jumpType='" + jumpType + '\'' +
                ", unifiedUrl='" + unifiedUrl + '\'' +
				", shotImage='" + shotImage + '\'' +
				", bottomTxt='" + bottomTxt + '\'' +
				", widget=" + widget +
				", shot='" + shot + '\'' +
                ", sequence=" + sequence +
				", replaceListEntity=" + replaceListEntity +
				'}';
	}
}
