package com.zaltatro.android.share.dynamic.delegate;

import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;

/**
 * The dynamic share module. DOWNLOAD_MODULE holds the files it fetches for its effects (archives of
 * animation frames and the like): resource files, not songs, so they never show among the
 * downloaded music and are kept only while this holder holds them.
 */
public class DynamicShareDelegate {

    public static final FileHolder DOWNLOAD_MODULE =
            new FileHolder(FileHolderType.FILE_HOLDER_TYPE_RESOURCE.getType(), "dynamic_share");

    private static final DynamicShareDelegate INSTANCE = new DynamicShareDelegate();

    public static DynamicShareDelegate getInstance() {
        return INSTANCE;
    }

    private DynamicShareDelegate() {
    }

    private com.zaltatro.android.share.dynamic.entity.DynamicShareList currentList;

    /** The effects last loaded for the share page; null before any were. */
    public com.zaltatro.android.share.dynamic.entity.DynamicShareList getCurrentList() {
        return currentList;
    }

    public void setCurrentList(com.zaltatro.android.share.dynamic.entity.DynamicShareList list) {
        currentList = list;
    }
}
