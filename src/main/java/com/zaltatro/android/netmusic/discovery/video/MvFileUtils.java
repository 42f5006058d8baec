package com.zaltatro.android.netmusic.discovery.video;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;

import java.util.LinkedHashMap;
import java.util.Map;

/** The files of an MV by picture quality, as its details give them. */
public class MvFileUtils {

    /**
     * A file for each quality that the MV has a hash of: its hash, size, bit rate and address, in
     * order from the lowest quality up. A quality without a hash has no entry.
     */
    public static Map<AudioQuality, KGFile> getQualityFiles(MV mv) {
        Map<AudioQuality, KGFile> files = new LinkedHashMap<>();
        if (mv == null) {
            return files;
        }
        for (AudioQuality quality : AudioQuality.values()) {
            if (quality == AudioQuality.UNKNOWN) {
                continue;
            }
            String hash = mv.getHashOf(quality);
            if (TextUtils.isEmpty(hash)) {
                continue;
            }
            KGFile file = new KGFile();
            file.setFileHash(hash);
            file.setHash(hash);
            file.setFileSize(mv.getSizeOf(quality));
            file.setBitrate(mv.getBitrateOf(quality));
            file.setUrl(mv.getUrlOf(quality));
            file.setQuality(quality.getValue());
            files.put(quality, file);
        }
        return files;
    }
}
