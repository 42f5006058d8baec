/*
 * Gson model of a user's list overview, the data that VersionFetcher requests: total version, list
 * count, the limits on lists, files, favourites and page size, and one CollectOverviewItem per
 * list. CollectListHelper.convertListInfo stores the four limits in PreferenceManager2 and turns
 * each item into one track of a TrackList.
 */
package com.zaltatro.framework.mymusic.cloudlist2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollectOverviewResponse {
	
	@SerializedName("userid")
	private long userId;
	@SerializedName("total_ver")
	private int totalVer;
	@SerializedName("list_count")
	private int listCount;
	@SerializedName("list_count_max")
	private int listCountMax;
	@SerializedName("file_count_max")
	private int fileCountMax;
	@SerializedName("favourite_count_max")
	private int favouriteCountMax;
	/**
	 * convertListInfo stores this as the list page size preference on each call.
	 */
	@SerializedName("list_pagesize")
	private int listPageSize;
	@SerializedName("info")
	private List<CollectOverviewItem> info;
	
	public int getFavouriteCountMax() {
		return favouriteCountMax;
	}
	
	public int getFileCountMax() {
		return fileCountMax;
	}
	
	public int getListCount() {
		return listCount;
	}
	
	public int getListCountMax() {
		return listCountMax;
	}
	
	public int getListPageSize() {
		return listPageSize;
	}
	
	public int getTotalVer() {
		return totalVer;
	}
	
	public long getUserId() {
		return userId;
	}
	
	public List<CollectOverviewItem> getInfo() {
		return info;
	}
	
	/**
	 * One list's version record; convertListInfo passes its listid, list_ver,
	 * global_collection_id, is_drop, pub_type and status to TrackList.addTrack.
	 */
	public static class CollectOverviewItem{
		
		@SerializedName("listid")
		private int listId;
		@SerializedName("list_ver")
		private int listVer;
		@SerializedName("is_drop")
		private int isDrop;
		@SerializedName("global_collection_id")
		private String globalCollectionId;
		@SerializedName("status")
		private int status;
		@SerializedName("pub_type")
		private int pubType;
		
		public String getGlobalCollectionId() {
			return globalCollectionId;
		}
		
		public int getIsDrop() {
			return isDrop;
		}
		
		public int getListVer() {
			return listVer;
		}
		
		public int getListId() {
			return listId;
		}
		
		public int getPubType() {
			return pubType;
		}
		
		public int getStatus() {
			return status;
		}
		
	}

}
