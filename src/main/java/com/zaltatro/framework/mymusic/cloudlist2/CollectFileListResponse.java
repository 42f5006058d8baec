/*
 * Gson model of a list's file index: a count, the list version and the version before it, and one
 * FileEntry per file holding its code, file id and sort value. Keys missing from the JSON leave
 * their fields at 0 or null.
 */
package com.zaltatro.framework.mymusic.cloudlist2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollectFileListResponse {
	
	@SerializedName("count")
	private int count;
	@SerializedName("list_ver")
	private int listVer;
	@SerializedName("pre_list_ver")
	private int preListVer;
	@SerializedName("info")
	private List<FileEntry> info;
	
	public int getCount() {
		return count;
	}
	
	public int getListVer() {
		return listVer;
	}
	
	public int getPreListVer() {
		return preListVer;
	}
	
	public List<FileEntry> getInfo() {
		return info;
	}
	
	public static class FileEntry{
		
		@SerializedName("code")
		private int code;
		@SerializedName("fileid")
		private int fileId;
		@SerializedName("sort")
		private int sort;
		
		public int getCode() {
			return code;
		}
		
		public int getFileId() {
			return fileId;
		}
		
		public int getSort() {
			return sort;
		}
		
	}

}
