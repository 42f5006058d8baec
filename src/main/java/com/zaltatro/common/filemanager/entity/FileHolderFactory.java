/*
 * Builds FileHolder instances that pair a FileHolderType's numeric type with a name and, in most
 * builders, an Initiator. The three shared constants are each built once, when the class loads,
 * with a null initiator. The create methods build a new holder on every call, so a caller that
 * passes an initiator gets its own holder instead of one of the constants.
 */
package com.zaltatro.common.filemanager.entity;

import com.zaltatro.common.player.manager.Initiator;

public class FileHolderFactory {
    
    public static final FileHolder DOWNLOAD_HOLDER = createDownloadHolder(null);
    public static final FileHolder LOCAL_HOLDER = createLocalHolder(null);
    public static final FileHolder SPEECH_HOLDER = createSpeechHolder(null);
    
    public static final FileHolder createDownloadHolder(Initiator initiator) {
        FileHolder holder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getType(), FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getName());
        holder.setInitiator(initiator);
        return holder;
    }
    
    /**
     * Unlike the other initiator-taking builders, this holder's name is the caller's id rather
     * than the type's own name.
     */
    public static final FileHolder createMvDownloadHolder(Initiator initiator, String id) {
        FileHolder holder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getType(), id);
        holder.setInitiator(initiator);
        return holder;
    }

    /** A holder of the given type (a FileHolderType's type) under the given name. */
    public static final FileHolder create(int holderType, String name) {
        return new FileHolder(holderType, name);
    }

    public static final FileHolder createLocalHolder(Initiator initiator) {
        FileHolder holder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_LOCAL.getType(), FileHolderType.FILE_HOLDER_TYPE_LOCAL.getName());
        holder.setInitiator(initiator);
        return holder;
    }
    
    /**
     * Uses the download type, so this holder differs from DOWNLOAD_HOLDER only in its fixed name.
     */
    public static final FileHolder createSpeechHolder(Initiator initiator) {
        FileHolder holder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getType(), "有声读物下载");
        holder.setInitiator(initiator);
        return holder;
    }

}
