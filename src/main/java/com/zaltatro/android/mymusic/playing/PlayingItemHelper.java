/*
 * Reads song fields out of a PlayingItemInfo whose item may be any of several entity types, and
 * can copy them into a new KGMusic. Most getters test the item in a fixed order: LocalMusic,
 * KGMusic, KGFile (checking KGFileForUI inside it), then KGSong. They return "" or 0 for a null or
 * unmatched item. A LocalMusic prefers its attached KGFile and a KGFileForUI prefers its attached
 * KGMusic, each falling back to the outer object's own value. isAvailable and getPlayUrl also look
 * at type, where 1 marks an entry whose extra may hold a DownloadTask.
 */
package com.zaltatro.android.mymusic.playing;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * @title: 获取属性
 */

public class PlayingItemHelper {


    /**
     * Stores the three values as given, with no checks. A null item makes every getter return its
     * empty default.
     */
    public static PlayingItemInfo create(Object item, Object extra, int type) {
        PlayingItemInfo itemInfo = new PlayingItemInfo();
        itemInfo.item = item;
        itemInfo.extra = extra;
        itemInfo.type = type;
        return itemInfo;
    }

    /**
     * @return Hash
     */
    public static String getHash(PlayingItemInfo itemInfo) {

        // Only item is null-checked; itemInfo itself must not be null here or in any other getter.
        if (itemInfo.item == null) {
            return "";
        }
        // The first matching instanceof wins, so the order of these branches decides which
        // accessor is used for an object that matches more than one type.
        if (itemInfo.item instanceof LocalMusic) {
            LocalMusic localMusic = ((LocalMusic) itemInfo.item);
            KGFile kgFile = localMusic.getKGFile();
            return kgFile != null ? kgFile.getHash() : localMusic.getHash();
        } else if (itemInfo.item instanceof KGMusic) {
            return ((KGMusic) itemInfo.item).getHash();
        } else if (itemInfo.item instanceof KGFile) {
            // Only KGFile items reach this check. A KGFileForUI among them reads from its wrapped
            // KGMusic when that is present; otherwise it reads from itself as a KGFile.
            if (itemInfo.item instanceof KGFileForUI) {
                KGMusic kgMusic = ((KGFileForUI) itemInfo.item).getKGMusic();
                return kgMusic != null ? kgMusic.getHash() : ((KGFile) itemInfo.item).getHash();
            }
            return ((KGFile) itemInfo.item).getHash();

        } else if (itemInfo.item instanceof KGSong) {
            return ((KGSong) itemInfo.item).getHash();
        }

        return "";
    }


    /**
     * @return 专辑名
     */
    public static String getAlbumName(PlayingItemInfo itemInfo) {
        // Same type dispatch and fallbacks as getHash, reading the album name.
        if (itemInfo.item == null) {
            return "";
        }
        if (itemInfo.item instanceof LocalMusic) {
            LocalMusic localMusic = ((LocalMusic) itemInfo.item);
            KGFile kgFile = localMusic.getKGFile();
            return kgFile != null ? kgFile.getAlbumName() : localMusic.getAlbumName();
        } else if (itemInfo.item instanceof KGMusic) {
            return ((KGMusic) itemInfo.item).getAlbumName();
        } else if (itemInfo.item instanceof KGFile) {
            if (itemInfo.item instanceof KGFileForUI) {
                KGMusic kgMusic = ((KGFileForUI) itemInfo.item).getKGMusic();
                return kgMusic != null ? kgMusic.getAlbumName() : ((KGFile) itemInfo.item).getAlbumName();
            }
            return ((KGFile) itemInfo.item).getAlbumName();

        } else if (itemInfo.item instanceof KGSong) {
            return ((KGSong) itemInfo.item).getAlbumName();
        }

        return "";
    }


    /**
     * Same type dispatch as getHash, returning the file path of the matched entity.
     */
    public static String getPath(PlayingItemInfo itemInfo) {
        if (itemInfo.item == null) {
            return "";
        }
        if (itemInfo.item instanceof LocalMusic) {
            LocalMusic localMusic = ((LocalMusic) itemInfo.item);
            KGFile kgFile = localMusic.getKGFile();
            return kgFile != null ? kgFile.getFilePath() : localMusic.getFilePath();
        } else if (itemInfo.item instanceof KGMusic) {
            return ((KGMusic) itemInfo.item).getFilePath();
        } else if (itemInfo.item instanceof KGFile) {
            if (itemInfo.item instanceof KGFileForUI) {
                KGMusic kgMusic = ((KGFileForUI) itemInfo.item).getKGMusic();
                return kgMusic != null ? kgMusic.getFilePath() : ((KGFile) itemInfo.item).getFilePath();
            }
            return ((KGFile) itemInfo.item).getFilePath();

        } else if (itemInfo.item instanceof KGSong) {
            return ((KGSong) itemInfo.item).getFilePath();
        }

        return "";
    }

    /**
     * Same dispatch, returning the display name; compare getTitle, which returns the track name
     * instead.
     */
    public static String getDisplayName(PlayingItemInfo itemInfo) {
        if (itemInfo.item == null) {
            return "";
        }
        if (itemInfo.item instanceof LocalMusic) {
            LocalMusic localMusic = ((LocalMusic) itemInfo.item);
            KGFile kgFile = localMusic.getKGFile();
            return kgFile != null ? kgFile.getDisplayName() : localMusic.getDisplayName();
        } else if (itemInfo.item instanceof KGMusic) {
            return ((KGMusic) itemInfo.item).getDisplayName();
        } else if (itemInfo.item instanceof KGFile) {
            if (itemInfo.item instanceof KGFileForUI) {
                KGMusic kgMusic = ((KGFileForUI) itemInfo.item).getKGMusic();
                return kgMusic != null ? kgMusic.getDisplayName() : ((KGFile) itemInfo.item).getDisplayName();
            }
            return ((KGFile) itemInfo.item).getDisplayName();

        } else if (itemInfo.item instanceof KGSong) {
            return ((KGSong) itemInfo.item).getDisplayName();
        }

        return "";
    }


    /**
     * Returns the track name, not the display name, through the same type dispatch.
     */
    public static String getTitle(PlayingItemInfo itemInfo) {
        if (itemInfo.item == null) {
            return "";
        }
        if (itemInfo.item instanceof LocalMusic) {
            LocalMusic localMusic = ((LocalMusic) itemInfo.item);
            KGFile kgFile = localMusic.getKGFile();
            return kgFile != null ? kgFile.getTrackName() : localMusic.getTrackName();
        } else if (itemInfo.item instanceof KGMusic) {
            return ((KGMusic) itemInfo.item).getTrackName();
        } else if (itemInfo.item instanceof KGFile) {
            if (itemInfo.item instanceof KGFileForUI) {
                KGMusic kgMusic = ((KGFileForUI) itemInfo.item).getKGMusic();
                return kgMusic != null ? kgMusic.getTrackName() : ((KGFile) itemInfo.item).getTrackName();
            }
            return ((KGFile) itemInfo.item).getTrackName();

        } else if (itemInfo.item instanceof KGSong) {
            return ((KGSong) itemInfo.item).getTrackName();
        }

        return "";
    }

    /**
     * Turns the song id into a long by formatting it as text and parsing it back. For example,
     * "123" gives 123. Any text that Long.valueOf cannot parse is printed as a stack trace and
     * yields 0.
     */
    private static long parseId(KGFile kgFile) {
        String strId = String.valueOf(kgFile.getSongId());
        try {
            return Long.valueOf(strId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Ids that come from a KGFile go through parseId. Ids from LocalMusic, KGMusic and KGSong are
     * read from getSongId directly. A null or unmatched item gives 0.
     */
    public static long getId(PlayingItemInfo itemInfo) {
        if (itemInfo.item == null) {
            return 0;
        }
        if (itemInfo.item instanceof LocalMusic) {
            LocalMusic localMusic = ((LocalMusic) itemInfo.item);
            KGFile kgFile = localMusic.getKGFile();
            return kgFile != null ? parseId(kgFile) : localMusic.getSongId();
        } else if (itemInfo.item instanceof KGMusic) {
            return ((KGMusic) itemInfo.item).getSongId();
        } else if (itemInfo.item instanceof KGFile) {
            if (itemInfo.item instanceof KGFileForUI) {
                KGMusic kgMusic = ((KGFileForUI) itemInfo.item).getKGMusic();
                return kgMusic != null ? kgMusic.getSongId() : parseId(((KGFile) itemInfo.item));
            }
            return parseId(((KGFile) itemInfo.item));

        } else if (itemInfo.item instanceof KGSong) {
            return ((KGSong) itemInfo.item).getSongId();
        }
        return 0;
    }

    /**
     * The KGFileForUI branch reads getSize from the wrapped KGMusic, while every other branch
     * reads getFileSize.
     */
    public static long getFileSize(PlayingItemInfo itemInfo) {
        if (itemInfo.item == null) {
            return 0;
        }
        if (itemInfo.item instanceof LocalMusic) {
            LocalMusic localMusic = ((LocalMusic) itemInfo.item);
            KGFile kgFile = localMusic.getKGFile();
            return kgFile != null ? kgFile.getFileSize() : localMusic.getFileSize();
        } else if (itemInfo.item instanceof KGMusic) {
            return ((KGMusic) itemInfo.item).getFileSize();
        } else if (itemInfo.item instanceof KGFile) {

            if (itemInfo.item instanceof KGFileForUI) {
                KGMusic kgMusic = ((KGFileForUI) itemInfo.item).getKGMusic();
                return kgMusic != null ? kgMusic.getSize() : ((KGFile) itemInfo.item).getFileSize();
            }
            return ((KGFile) itemInfo.item).getFileSize();

        } else if (itemInfo.item instanceof KGSong) {
            return ((KGSong) itemInfo.item).getFileSize();
        }

        return 0;
    }

    /***
     * 是否可用，下载中默认 true
     */
    public static boolean isAvailable(PlayingItemInfo itemInfo) {
        // Type 1 counts as available for any non-null item. A LocalMusic is always available.
        // MusicCloudFile is tested before KGMusic so that its own rule applies. A plain KGFile
        // that is not a KGFileForUI matches no branch and is reported unavailable.
        if (itemInfo.item == null) {
            return false;
        }
        if (itemInfo.type == 1) {
            return true;
        }

        if (itemInfo.item instanceof LocalMusic) {
            return true;
        } else if (itemInfo.item instanceof MusicCloudFile) {
            MusicCloudFile musicCloudFile = (MusicCloudFile) (itemInfo.item);
            // An origin of 1 makes the file available regardless of its own flag.
            return musicCloudFile.getOrigin() == 1 ? true : musicCloudFile.isAvailable();
        } else if (itemInfo.item instanceof KGMusic) {
            return ((KGMusic) itemInfo.item).isAvailable();
        } else if (itemInfo.item instanceof KGFileForUI) {
            return ((KGFileForUI) itemInfo.item).isAvailable();
        } else if (itemInfo.item instanceof KGSong) {
            return ((KGSong) itemInfo.item).isAvailable();
        }
        return false;
    }

    public static long getLength(PlayingItemInfo itemInfo) {
        if (itemInfo.item == null) {
            return 0;
        }
        if (itemInfo.item instanceof LocalMusic) {
            LocalMusic localMusic = ((LocalMusic) itemInfo.item);
            KGFile kgFile = localMusic.getKGFile();
            return kgFile != null ? kgFile.getDuration() : localMusic.getDuration();
        } else if (itemInfo.item instanceof KGMusic) {
            return ((KGMusic) itemInfo.item).getDuration();
        } else if (itemInfo.item instanceof KGFile) {
            if (itemInfo.item instanceof KGFileForUI) {
                KGMusic kgMusic = ((KGFileForUI) itemInfo.item).getKGMusic();
                return kgMusic != null ? kgMusic.getDuration() : ((KGFile) itemInfo.item).getDuration();
            }
            return ((KGFile) itemInfo.item).getDuration();
        } else if (itemInfo.item instanceof KGSong) {
            return ((KGSong) itemInfo.item).getDuration();
        }
        return 0;
    }

    /**
     * @return Playurl
     */
    public static String getPlayUrl(PlayingItemInfo itemInfo) {
        // With type 1, only a DownloadTask in extra yields a value: its save path. Otherwise type
        // 1 returns "" even when the item is a KGMusic, because the else-if chain is skipped.
        // LocalMusic and plain KGFile items also get "".
        if (itemInfo.item == null) {
            return "";
        }
        if (itemInfo.type == 1) {
            if (itemInfo.extra != null && itemInfo.extra instanceof DownloadTask) {
                DownloadTask downloadTask = (DownloadTask) itemInfo.extra;
                return downloadTask.getSavePath();
            }
        } else if (itemInfo.item instanceof KGMusic) {
            KGMusic kgMusic = (KGMusic) itemInfo.item;
            return kgMusic.getPlayUrl();
        } else if (itemInfo.item instanceof KGSong) {
            KGSong kgSong = (KGSong) itemInfo.item;
            return kgSong.getPlayUrl();
        } else if (itemInfo.item instanceof KGFileForUI) {
            KGMusic kgMusic = ((KGFileForUI) itemInfo.item).getKGMusic();
            if (kgMusic != null) {
                return kgMusic.getPlayUrl();
            }
        }


        return "";
    }

    /**
     * Builds a new KGMusic on each call by running every getter once. For a null item the copy has
     * empty strings, zero id, size and duration, and available set to false. That holds even with
     * type 1, because isAvailable checks for null first.
     */
    public static KGMusic toKGMusic(PlayingItemInfo itemInfo) {
        KGMusic kgMusic = new KGMusic();
        kgMusic.setHash(getHash(itemInfo));
        kgMusic.setFilePath(getPath(itemInfo));
        kgMusic.setAlbumName(getAlbumName(itemInfo));
        kgMusic.setDisplayName(getDisplayName(itemInfo));
        kgMusic.setSongId(getId(itemInfo));
        kgMusic.setAvailable(isAvailable(itemInfo));
        kgMusic.setTrackName(getTitle(itemInfo));
        kgMusic.setFileSize(getFileSize(itemInfo));
        kgMusic.setDuration(getLength(itemInfo));
        kgMusic.setPlayUrl(getPlayUrl(itemInfo));
        return kgMusic;
    }
}
