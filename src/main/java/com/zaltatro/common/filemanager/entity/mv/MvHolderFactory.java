/*
 * Builds a new FileHolder on every call for MV download, play and local-scan use. Each holder is
 * named by the caller's key, by AD_TAG or an empty string, or by a fixed tag string. None of these
 * builders sets an initiator.
 */
package com.zaltatro.common.filemanager.entity.mv;

import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;

public class MvHolderFactory {
    
    public static final String AD_TAG = "MV_AD";
    
    /**
     * Returns null for null input; otherwise it lower-cases the text using the default locale.
     */
    public static String lowerCase(String hash) {
        return hash != null ? hash.toLowerCase() : hash;
    }
    
    public static FileHolder createMvDownloadHolder(String key) {
        return new FileHolder(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getType(), key);
    }
    
    public static FileHolder createMvPlayHolder(boolean isAdMv) {
        return new FileHolder(FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getType(), 
                isAdMv ? AD_TAG : "");
    }
    
    public static FileHolder createFlowVideoPlayHolder() {
        return new FileHolder(FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getType(), "FLOW_VIDEO_PLAY_TAG");
    }
    
    public static FileHolder createMvScanHolder() {
        return new FileHolder(FileHolderType.FILE_HOLDER_TYPE_MV_LOCAL.getType(), "MV_SCAN");
    }
}
