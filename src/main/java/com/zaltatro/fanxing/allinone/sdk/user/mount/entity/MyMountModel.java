/*
 * Plain data holder for one mount record tied to a user, marked as a PtcBaseEntity. Every field is
 * public and has a matching getter that returns it unchanged, so callers can read either way with
 * the same result. Times and flags such as isUsing, isNew and status are stored as raw ints, with
 * no conversion, range check or derived value in this class.
 */
package com.zaltatro.fanxing.allinone.sdk.user.mount.entity;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

public class MyMountModel implements PtcBaseEntity {
    public int autoId;
    public long userId;
    public int mountId;
	/**
	 * isUsing and usingMount are two separate int fields. Nothing here keeps them in step, so each
	 * is only what was last assigned to it.
	 */
	public int isUsing;
    public int validTime;
    public int startTime;
	public int endTime;
	/**
	 * 坐骑名
	 */
    public String mountName;
    public String swfUrl;
	public String icon;
	public String roomImage;
	public String shopImage;
	public String consumeImage;
	public int richLevelLimit;
	public int pricePerMonth;
	public int freeDays;
	public int richSpeedPercent;
	public int status;
	public int isNew;
	public int addTime;
	/**
	 * 排序
	 */
	public int sortIndex;
	public int usingMount;
	/**
	 * expireTime is kept apart from endTime and validTime, and no code here derives one of them
	 * from another.
	 */
	public int expireTime;

    /**
     * Each getter returns its field directly. A getter and a direct read of the public field
     * always give the same value.
     */
    public int getAutoId() {
        return autoId;
    }

    public long getUserId() {
        return userId;
    }

    public int getMountId() {
        return mountId;
    }

	public int getIsUsing() {
		return isUsing;
	}

	public int getValidTime() {
        return validTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getMountName() {
        return mountName;
    }

    public String getSwfUrl() {
        return swfUrl;
    }

	public String getIcon() {
		return icon;
	}

	public String getRoomImage() {
		return roomImage;
	}

	public String getShopImage() {
		return shopImage;
	}

	public String getConsumeImage() {
		return consumeImage;
	}

	public int getRichLevelLimit() {
		return richLevelLimit;
	}

	public int getPricePerMonth() {
		return pricePerMonth;
	}

	public int getFreeDays() {
		return freeDays;
	}

	public int getRichSpeedPercent() {
		return richSpeedPercent;
	}

	public int getStatus() {
		return status;
	}

	public int getIsNew() {
		return isNew;
	}

	public int getAddTime() {
		return addTime;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public int getUsingMount() {
		return usingMount;
	}

    public int getExpireTime() {
        return expireTime;
    }
}
