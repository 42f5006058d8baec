/*
 * Gson model of one page of a list's files, which FileListFetcher receives inside ApiResponse:
 * owner user id, list id, list version, count and the page's entries. Each CollectFileEntry
 * carries a file's ids, hash, name, collect time, media values and album details, and
 * CollectListHelper.convertFileInfo turns it into a SongTransParam.
 */
package com.zaltatro.framework.mymusic.cloudlist2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollectFilesResponse {
	
	@SerializedName("userid")
	private long userId;
	@SerializedName("listid")
	private int listId;
	@SerializedName("list_ver")
	private int listVer;
	/**
	 * FileListFetcher.isLastPage compares this with the songs gathered across all pages so far, so
	 * it is read as a total rather than a page length.
	 */
	@SerializedName("count")
	private int count;
	/**
	 * Holds this page's entries only; FileListFetcher appends them in order, and a null list there
	 * throws inside its try block, so the load returns null.
	 */
	@SerializedName("info")
	private List<CollectFileEntry> files;
	
	public int getCount() {
		return count;
	}
	
	public int getListVer() {
		return listVer;
	}
	
	public int getListId() {
		return listId;
	}
	
	public long getUserId() {
		return userId;
	}
	
	public List<CollectFileEntry> getFiles() {
		return files;
	}
	
	/**
	 * convertFileInfo copies the media and album fields only when mixSongId is non-zero; an entry
	 * whose mixsongid is 0 keeps its basic fields plus the vip flag.
	 */
	public static class CollectFileEntry{
		
		@SerializedName("fileid")
		private int fileId;
		@SerializedName("hash")
		private String hash;
		@SerializedName("name")
		private String name;
		@SerializedName("mixsongid")
		private int mixSongId;
		@SerializedName("collecttime")
		private long collectTime;
		@SerializedName("sort")
		private int sort;
		@SerializedName("rcflag")
		private int rcFlag;
		@SerializedName("media_pay_type")
		private int mediaPayType;
		@SerializedName("media_privilege")
		private int mediaPrivilege;
		@SerializedName("media_fail_process")
		private int mediaFailProcess;
		@SerializedName("media_type")
		private String mediaType;
		/**
		 * Arrives as text; String.valueOf in convertFileInfo turns a missing value into the
		 * four-letter text null.
		 */
		@SerializedName("album_id")
		private String albumId;
		@SerializedName("cover")
		private String cover;
		/**
		 * May be absent; convertFileInfo checks it for null before reading its name and category.
		 */
		@SerializedName("albuminfo")
		private AlbumInfo albumInfo;
		
		public String getAlbumId() {
			return albumId;
		}
		
		public AlbumInfo getAlbumInfo() {
			return albumInfo;
		}
		
		public long getCollectTime() {
			return collectTime;
		}
		
		public String getCover() {
			return cover;
		}
		
		public int getFileId() {
			return fileId;
		}
		
		public String getHash() {
			return hash;
		}
		
		public int getMediaFailProcess() {
			return mediaFailProcess;
		}
		
		public int getMediaPayType() {
			return mediaPayType;
		}
		
		public int getMediaPrivilege() {
			return mediaPrivilege;
		}
		
		public String getMediaType() {
			return mediaType;
		}
		
		public int getMixSongId() {
			return mixSongId;
		}
		
		public String getName() {
			return name;
		}
		
		public int getRcFlag() {
			return rcFlag;
		}
		
		public int getSort() {
			return sort;
		}

		public static class AlbumInfo{
			
			@SerializedName("name")
			private String name;
			
			@SerializedName("category")
			private int category;
				
			public int getCategory() {
				return category;
			}

			public String getName() {
				return name;
			}
			

		}
	}
}
