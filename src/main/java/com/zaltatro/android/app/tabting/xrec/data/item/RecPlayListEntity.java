/*
 * Models a recommended playlist as adapter item type 1. It serves both the experiment-content
 * holder and the play-count cache: the cache requests counts by suid and collection id and writes
 * the raw count back. toRecEntity turns it into a RecommendBillItem for the recommend protocol.
 */
package com.zaltatro.android.app.tabting.xrec.data.item;

import android.text.TextUtils;

import com.zaltatro.android.app.tabting.recommend.protocol.RecommendBill.RecommendBillItem;
import com.zaltatro.android.netmusic.discovery.special.PlayCountCache;
import com.zaltatro.android.exp.content.ExpContentHost;

public class RecPlayListEntity extends RecItem implements ExpContentHost.ExpContentHolder, PlayCountCache.CountItem {
	@Override
	public int getItemType() {
		return 1;
	}

	/**
	 * Prefers a non-empty globalCollectionId and otherwise uses a positive specialId. A null
	 * collection id with specialId 42 gives "42", and when neither applies the result is "".
	 */
	public String getDisplayId() {
		if (!TextUtils.isEmpty(globalCollectionId)) {
			return globalCollectionId;
		} else if (specialId > 0) {
			return String.valueOf(specialId);
		}
		return "";
	}

	/**
	 * The copy always sets showTag to true and takes its label from recReason. playCount,
	 * playListType, specialTag, isMulti and perCount are not carried over.
	 */
	public RecommendBillItem toRecEntity() {
		RecommendBillItem entity = new RecommendBillItem();
		entity.name = playListName;
		entity.id = specialId;
		entity.suid = suid;
		entity.cover = playListCover;
		entity.author = author;
		entity.showTag = true;
		entity.label = recReason;
		entity.globalCollectionId = globalCollectionId;
		entity.extraTag = extraTag;
		entity.setExpContent(getExpContent());
		entity.picUrl = picUrl;
		return entity;
	}

	public String playListName;

	public String playListType;
	public String playListCover;
	public int playListTypeId;
	public long playCount;
	public int specialId;

	public String author;
	public String recReason;
	public int specialTag;
	public String globalCollectionId;
	public long suid;
	public boolean isDefaultEntity;
	public boolean isMulti;
    public int perCount;
    public String picUrl;

    public String extraTag;

    @Override
    public String toString() {
        return "RecPlayListEntity{" +
                "playListName='" + playListName + '\'' +
                ", playListType='" + playListType + '\'' +
                ", playListCover='" + playListCover + '\'' +
                ", playListTypeId=" + playListTypeId +
                ", playCount=" + playCount +
                ", specialId=" + specialId +
                ", author='" + author + '\'' +
                ", recReason='" + recReason + '\'' +
                ", globalCollectionId='" + globalCollectionId + '\'' +
                ", suid=" + suid +
                ", isDefaultEntity=" + isDefaultEntity +
                ", isMulti=" + isMulti +
                ", perCount=" + perCount +
                ", specialTag="+specialTag+
                '}';
    }

    /**
     * 请求使用的 key
     */
    @Override
    public String getRequestKey() {
        // Plain string joining, so suid 7 with a null collection id gives "7-null".
        return suid + "-" + globalCollectionId;
    }

    /**
     * 缓存使用的 key
     */
    @Override
    public String getCacheKey() {
        // Keyed on the collection id alone, without suid.
        return globalCollectionId;
    }

    @Override
    public void setPlayCount(long c) {
        // Stores the raw count, whereas DiscoveryRecEntity formats its count into the subtitle.
        playCount = c;
    }


    /**
     * Set and read only through the ExpContentHolder methods, and copied into the bill item by
     * toRecEntity.
     */
    String expContent;

    @Override
    public void setExpContent(String expContent) {
        this.expContent = expContent;
    }

    @Override
    public String getExpContent() {
        return expContent;
    }
}
