/*
 * Process-wide static maps keyed by caller-chosen strings, used to hand segment lists, share songs
 * and arbitrary objects from one caller to another. A put under an existing key replaces the
 * value, and entries stay until removed. The generic object map has no remove method, so its
 * entries live as long as the class does.
 */
package com.zaltatro.android.share.ccvideo.export;

import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.framework.share.entity.ShareSong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SegmentShareCache {
	
	private static Map<String, ArrayList<SvCCSegmentVideoInfo>> segmentVideos = new HashMap<>();
	private static Map<String, ShareSong> shareSongs = new HashMap<>();
	private static Map<String, Object> objects = new HashMap<>();
	
	public static void putSegments(String key, ArrayList<SvCCSegmentVideoInfo> segments){
		segmentVideos.put(key, segments);
	}
	
	public static void removeSegments(String key){
		segmentVideos.remove(key);
	}
	
	public static ArrayList<SvCCSegmentVideoInfo> getSegments(String key){
		return segmentVideos.get(key);
	}
	
	public static void putShareSong(String key, ShareSong shareSong){
		shareSongs.put(key, shareSong);
	}
	
	public static void removeShareSong(String key){
		shareSongs.remove(key);
	}
	
	public static ShareSong getShareSong(String key){
		return shareSongs.get(key);
	}
	
	public static void putObject(String key, Object object){
		objects.put(key, object);
	}
	
	public static Object getObject(String key){
		return objects.get(key);
	}

}
