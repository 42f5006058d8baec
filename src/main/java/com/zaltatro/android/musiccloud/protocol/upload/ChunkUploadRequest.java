package com.zaltatro.android.musiccloud.protocol.upload;

import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Sends one chunk of a file's bytes. CloudUploadTask.fillChunkInfo puts the chunk's facts in the
 * record: the chunk's index as its upload state, the chunk's offset as its priority and its length
 * as its end time; the record's uploaded size is the upload's id.
 */
public class ChunkUploadRequest {
    static final ConfigKey URL_KEY = new ConfigKey("music_cloud_upload_chunk_url");

    public static class Result extends UploadProtocol.BaseResult {
        public MusicCloudUploadFile file;
        /** The upload was stopped (blocked) around this chunk. */
        public boolean cancelled;
    }

    /** Never null; on status 1 the record's start time is the bytes the server now holds. */
    public Result upload(MusicCloudUploadFile file) {
        Result result = new Result();
        result.file = file;
        long offset = file.getPriority();
        long length = file.getEndTime();
        byte[] chunk;
        try {
            chunk = read(file.getUploadFile(), offset, (int) length);
        } catch (IOException e) {
            DebugLog.e("ChunkUploadRequest", "read failed: " + e);
            return result;
        }
        Map<String, String> query = new HashMap<String, String>();
        query.put("upload_id", String.valueOf(file.getUploadedSize()));
        query.put("hash", file.getRemotePath());
        query.put("chunk", String.valueOf(file.getUploadState()));
        query.put("offset", String.valueOf(offset));
        query.put("size", String.valueOf(chunk.length));
        JSONObject data = UploadProtocol.post(URL_KEY, "http://musiccloud.example/v1/upload/chunk", query,
                RequestBody.create(UploadProtocol.OCTET, chunk), result);
        if (data != null) {
            file.setStartTime(data.optLong("uploaded", offset + chunk.length));
        }
        return result;
    }

    private static byte[] read(File source, long offset, int length) throws IOException {
        if (source == null) {
            throw new IOException("no file");
        }
        RandomAccessFile in = new RandomAccessFile(source, "r");
        try {
            int size = (int) Math.max(0, Math.min(length, in.length() - offset));
            byte[] bytes = new byte[size];
            in.seek(offset);
            in.readFully(bytes);
            return bytes;
        } finally {
            in.close();
        }
    }
}
