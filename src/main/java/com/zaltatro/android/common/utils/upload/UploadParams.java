package com.zaltatro.android.common.utils.upload;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * What an upload to the file service goes under: the service's bucket (its app id) and the kind
 * of business the file belongs to, such as "UPLOAD_PHOTO".
 */
public class UploadParams {
    private final String bucket;
    private final String businessType;

    public UploadParams(String bucket, String businessType) {
        this.bucket = bucket;
        this.businessType = businessType;
    }

    public String getBucket() {
        return bucket;
    }

    public String getBusinessType() {
        return businessType;
    }

    /**
     * The image type of a file, "jpg", "png", "gif", "webp" or "bmp", read from its first bytes,
     * else from its name's extension; "jpg" when neither tells.
     */
    public static String getFileType(String path) {
        if (path == null) {
            return "jpg";
        }
        byte[] head = new byte[12];
        int read = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            read = in.read(head);
        } catch (IOException ignored) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (read >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) {
            return "jpg";
        }
        if (read >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (read >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (read >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        if (read >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        if (dot > slash && dot < path.length() - 1) {
            String ext = path.substring(dot + 1).toLowerCase(Locale.US);
            return "jpeg".equals(ext) ? "jpg" : ext;
        }
        return "jpg";
    }
}
