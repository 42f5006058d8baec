/*
 * Derives every working path for one mixed-video export job under StoragePaths.ccVideoDir plus
 * folderName, split into segment, material and music subdirectories. Constructing it also creates
 * those three directories on disk. Every path field is assigned once in the constructor, and
 * nothing in this class changes it afterwards.
 */
package com.zaltatro.android.share.ccvideo.export;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.FileUtils2;

/**
 * 超级混剪文件路径
 */
public class CcVideoPaths {


    public String targetVideo;
    private String folderName;
    public String bottomWatermarkImage;
    public String topWatermarkImage;
    public String tailWatermarkImage;
    public String segmentAudio;
    public String targetAudio;
    public String tailAudio;

    public String materialDir;

    public String musicDir;

    public String segmentDir;

    public String mergedVideo;

    public String tailWatermarkVideo;

    // 合并片段用的配置文件
    public String segmentMergeList;

    public String audioMergeList;

    public String tailMergeList;

    public CcVideoPaths(String folderName) {
        this.folderName = folderName;

        // segment merge部分相关的路径
        segmentDir = StoragePaths.ccVideoDir + folderName + "/" + "segment/";
        tailWatermarkVideo = segmentDir + "tail_watermark.mp4";
        mergedVideo = segmentDir + "segment_merge.mp4";
        targetVideo = segmentDir + "target.mp4";

        // 素材存放路径
        materialDir = StoragePaths.ccVideoDir + folderName + "/" + "material/";
        topWatermarkImage = materialDir + "topwatermark.png";
        bottomWatermarkImage = materialDir + "bottomwatermark.png";
        tailWatermarkImage = materialDir + "tailwatermark.png";

        // The merge list files are placed in the material directory, beside the watermark images.
        segmentMergeList = materialDir + "megesegment.txt";
        tailMergeList = materialDir + "megetail.txt";
        audioMergeList = materialDir +"megeaudio.txt";

        // 音频存放路径
        musicDir = StoragePaths.ccVideoDir + folderName + "/" + "music/";
        segmentAudio = musicDir + "segment.m4a";
        tailAudio = musicDir + "tail.m4a";
        targetAudio = musicDir + "target.m4a";

        // The directories are created only after every path string has been set, so building this
        // object always touches the file system.
        FileUtils2.ensureDir(segmentDir, 0);
        FileUtils2.ensureDir(materialDir, 0);
        FileUtils2.ensureDir(musicDir, 0);
    }

    public String getRootDir(){
        // Unlike the subdirectory fields, this root path has no trailing slash.
        return StoragePaths.ccVideoDir + folderName;
    }
}
