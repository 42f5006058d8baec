/*
 * Holds one community-shared sound attachment: its device brand and model, its server and local
 * file names, and its download bookkeeping. It moves between three forms: an Android Parcel, a
 * JSON object, and a field-by-field copy. Setting the server file name also sets the local path,
 * so setBssFileName and loadFromJson keep the two in step, while fromJson takes both from the JSON
 * as given. applyModel and toModel copy brand and model fields to and from ViperDevice.Model, and
 * equality rests only on the brand id, model id and viper id.
 */
package com.zaltatro.android.app.eq.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityAttachment implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, so it reads back exactly what
     * writeToParcel wrote.
     */
    public static final Creator<CommunityAttachment> CREATOR = new Creator<CommunityAttachment>() {
        public CommunityAttachment createFromParcel(Parcel source) {
            return new CommunityAttachment(source);
        }

        public CommunityAttachment[] newArray(int size) {
            return new CommunityAttachment[size];
        }
    };

    private long uid;
    private int brandId;
    private int modelId;
    private String commentId;
    private String tid;
    private String fileName;            //原始文件名称
    private String brandName;
    private String brandImgUrl;
    private String modelName;
    private String bssFileName;         //服务器端文件名称
    private String filePath;            //本地路径
    private String downloadUrl;
    private long viperId;
    private long replyCount;
    private int downloadState;
    private int readyDownload;
    private long sortOrder;
    private String extraInfo;

    public CommunityAttachment() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so a field added on one side must
     * go at the same position on the other, or every later value is read shifted. sortOrder and
     * extraInfo are not carried, so they come back as 0 and null.
     */
    public CommunityAttachment(Parcel in) {
        uid = in.readLong();
        brandId = in.readInt();
        modelId = in.readInt();
        commentId = in.readString();
        tid = in.readString();
        fileName = in.readString();
        brandName = in.readString();
        brandImgUrl = in.readString();
        modelName = in.readString();
        bssFileName = in.readString();
        filePath = in.readString();
        downloadUrl = in.readString();
        viperId = in.readLong();
        downloadState = in.readInt(); //下载状态
        readyDownload = in.readInt(); //准备下载中
        replyCount = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeInt(brandId);
        dest.writeInt(modelId);
        dest.writeString(commentId);
        dest.writeString(tid);
        dest.writeString(fileName);
        dest.writeString(brandName);
        dest.writeString(brandImgUrl);
        dest.writeString(modelName);
        dest.writeString(bssFileName);
        dest.writeString(filePath);
        dest.writeString(downloadUrl);
        dest.writeLong(viperId);
        dest.writeInt(downloadState);
        dest.writeInt(readyDownload);
        dest.writeLong(replyCount);
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getBssFileName() {
        return bssFileName;
    }

    public void setBssFileName(String bssFileName) {
        this.bssFileName = bssFileName;

        // filePath is always re-derived here from the server name. No separator is inserted
        // between viperDir and ".community". With viperDir "/v/" and name "a/b/x.vpf", the result is
        // "/v/.community/x.vpf".
        this.filePath = StoragePaths.viperDir + ".community" + File.separator + localFileName(bssFileName);
    }

    /**
     * Keeps only the last path component, so directories in the server name never reach the local
     * path. A bare "." or ".." becomes empty: "x/.." gives "", and filePath then ends at the
     * community folder's separator. A null name is returned as null.
     */
    private static String localFileName(String name) {
        if (name == null)
            return null;
        String base = new File(name).getName();
        if (".".equals(base) || "..".equals(base))
            return "";
        return base;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getViperId() {
        return viperId;
    }

    public void setViperId(long viperId) {
        this.viperId = viperId;
    }

    public long getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setDownloadState(int state) {
        this.downloadState = state;
    }

    public int getDownloadState() {
        return this.downloadState;
    }

    /**
     * A null model leaves the attachment unchanged, and the model's brand must be non-null.
     */
    public void applyModel(ViperDevice.Model model) {
        if (model == null)
            return;

        brandId = model.getBrand().getBrandId();
        modelId = model.getModelId();
        commentId = model.getCommentId();
        brandName = model.getBrand().getBrandName();
        brandImgUrl = model.getBrand().getBrandImgUrl();
        modelName = model.getModelName();
    }

    /**
     * Builds a fresh Brand and Model from the stored fields, filling the values this entity does
     * not hold with the fixed constants "0" and 1.
     */
    public ViperDevice.Model toModel() {
        ViperDevice.Brand brand = new ViperDevice.Brand(brandId, brandImgUrl, brandName, "0");
        return new ViperDevice.Model(brand, modelId, modelName, commentId, "0", 1);
    }

    /**
     * Reads a different key set than fromJson: "bssfilename", "filename" and "sound_id". It goes
     * through setBssFileName, so filePath is recomputed. optString and optLong give "" and 0 for
     * missing keys, so an absent "bssfilename" still resets filePath to the bare community folder.
     */
    public void loadFromJson(JSONObject json) {
        if (json == null)
            return;

        this.setBssFileName(json.optString("bssfilename"));
        this.setFileName(json.optString("filename"));
        this.setViperId(json.optLong("sound_id"));
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Compares the text after the last dot, case-sensitively: "a.b.vpf" gives "vpf" and true,
     * while "x.VPF" gives false. A name with no dot is compared whole, since lastIndexOf returns
     * -1. bssFileName must be non-null.
     */
    public boolean isVpfFile() {
        String modelStr = bssFileName.substring(bssFileName.lastIndexOf('.') + 1, bssFileName.length());
        if ("vpf".equals(modelStr))
            return true;
        else
            return false;
    }

    @Override
    public String toString() {
        return "CommunityAttachment{" +
                "uid=" + uid +
                ", brandId=" + brandId +
                ", modelId=" + modelId +
                ", commentId='" + commentId + '\'' +
                ", tid='" + tid + '\'' +
                ", fileName='" + fileName + '\'' +
                ", brandName='" + brandName + '\'' +
                ", brandImgUrl='" + brandImgUrl + '\'' +
                ", modelName='" + modelName + '\'' +
                ", bssFileName='" + bssFileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", viperId=" + viperId +
                ", downloadState=" + downloadState + '\'' +
                ", readyDownload=" + readyDownload + '\'' +
                ", replyCount=" + replyCount + '\'' +
                '}';
    }

    /**
     * Fields are assigned directly, so filePath comes from "file_path" instead of being re-derived
     * from "bss_file_name". Download state, readyDownload, sortOrder and extraInfo stay at their
     * defaults, and missing keys give 0 or "".
     */
    public static CommunityAttachment fromJson(JSONObject json) {
        if (json == null)
            return null;

        CommunityAttachment attachment = new CommunityAttachment();
        attachment.uid = json.optLong("uid");
        attachment.brandId = json.optInt("brand_id");
        attachment.modelId = json.optInt("model_id");
        attachment.commentId = json.optString("comment_id");
        attachment.tid = json.optString("tid");
        attachment.fileName = json.optString("file_name");
        attachment.brandName = json.optString("brand_name");
        attachment.brandImgUrl = json.optString("brand_imgurl");
        attachment.modelName = json.optString("model_name");
        attachment.bssFileName = json.optString("bss_file_name");
        attachment.filePath = json.optString("file_path");
        attachment.downloadUrl = json.optString("download_url");
        attachment.viperId = json.optLong("viper_id");
        attachment.replyCount = json.optLong("reply_count");
        return attachment;
    }

    /**
     * Writes the same fourteen keys fromJson reads, so those fields round-trip. A null string
     * field is left out by JSONObject.put and comes back as "". If a put throws, the error is
     * logged and an empty object is returned instead of a partial one.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("brand_id", brandId);
            json.put("model_id", modelId);
            json.put("comment_id", commentId);
            json.put("tid", tid);
            json.put("file_name", fileName);
            json.put("brand_name", brandName);
            json.put("brand_imgurl", brandImgUrl);
            json.put("model_name", modelName);
            json.put("bss_file_name", bssFileName);
            json.put("file_path", filePath);
            json.put("download_url", downloadUrl);
            json.put("viper_id", viperId);
            json.put("reply_count", replyCount);
            return json;
        } catch (JSONException e) {
            DebugLog.e(e);
        }
        return new JSONObject();
    }

    /**
     * Copies every field, including sortOrder and extraInfo, which neither the Parcel nor the JSON
     * form carries. String fields share references with the source.
     */
    public CommunityAttachment copy() {
        CommunityAttachment copy = new CommunityAttachment();
        copy.uid = uid;
        copy.brandId = brandId;
        copy.modelId = modelId;
        copy.commentId = commentId;
        copy.tid = tid;
        copy.fileName = fileName;
        copy.brandName = brandName;
        copy.brandImgUrl = brandImgUrl;
        copy.modelName = modelName;
        copy.bssFileName = bssFileName;
        copy.filePath = filePath;
        copy.downloadUrl = downloadUrl;
        copy.viperId = viperId;
        copy.downloadState = downloadState;
        copy.readyDownload = readyDownload;
        copy.replyCount = replyCount;
        copy.sortOrder = sortOrder;
        copy.extraInfo = extraInfo;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommunityAttachment that = (CommunityAttachment) o;

        if (brandId != that.brandId) return false;
        if (modelId != that.modelId) return false;
        return viperId == that.viperId;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{brandId, modelId, viperId});
    }
}
