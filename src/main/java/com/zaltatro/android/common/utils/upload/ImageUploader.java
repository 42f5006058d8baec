package com.zaltatro.android.common.utils.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Sends a picture to the file store at the address that the store handed out (the params' first
 * value), under the upload code it gave. A picture larger than maxBytes is re-encoded as JPEG at
 * falling quality until it fits. The answer names the stored file: its name is returned, to be
 * put after the store's download address; null when the file is missing or the upload failed.
 * Blocks: call it off the main thread.
 */
public class ImageUploader {

    /** What an upload gave: the stored file's name (as fileName and as path) and the picture's size in pixels. */
    public static class ImageUploadOutcome {
        public String fileName;
        public String path;
        public int width;
        public int height;
        /** 1: the picture was uploaded. */
        public int status;
    }

    /**
     * Uploads the picture as uploadFile does (original: send the file without re-encoding it to
     * fit maxBytes) and tells the stored name with the picture's size; null when the upload failed.
     */
    public static ImageUploadOutcome upload(String path, int maxBytes, boolean original, String code, UploadParams params) {
        String name = uploadFile(path, original ? 0 : maxBytes, code, params);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        ImageUploadOutcome outcome = new ImageUploadOutcome();
        outcome.fileName = name;
        outcome.path = name;
        outcome.width = Math.max(bounds.outWidth, 0);
        outcome.height = Math.max(bounds.outHeight, 0);
        outcome.status = 1;
        return outcome;
    }

    public static String uploadFile(String path, int maxBytes, String code, UploadParams params) {
        if (TextUtils.isEmpty(path) || params == null || TextUtils.isEmpty(params.getBucket())) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        String type = UploadParams.getFileType(path);
        byte[] body = readFile(file);
        if (body == null) {
            return null;
        }
        if (maxBytes > 0 && body.length > maxBytes) {
            body = compress(body, maxBytes);
            type = "jpg";
            if (body == null) {
                return null;
            }
        }
        StringBuilder url = new StringBuilder(params.getBucket());
        url.append(url.indexOf("?") < 0 ? "?" : "&");
        url.append("code=").append(EncodeUtils.urlEncode(code == null ? "" : code));
        url.append("&type=").append(EncodeUtils.urlEncode(params.getBusinessType() == null ? "" : params.getBusinessType()));
        url.append("&extendname=").append(type);
        UploadAnswer answer = new UploadAnswer();
        try {
            NetworkManager.getInstance().execute(new UploadRequest(url.toString(), body, type), answer);
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
        return answer.fileName();
    }

    private static byte[] readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 16));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The picture as JPEG at the highest quality (90 down to 30) that fits maxBytes; the smallest one tried when none fits. */
    private static byte[] compress(byte[] data, int maxBytes) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        byte[] result = null;
        for (int quality = 90; quality >= 30; quality -= 10) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            result = out.toByteArray();
            if (result.length <= maxBytes) {
                break;
            }
        }
        bitmap.recycle();
        return result;
    }

    private static class UploadRequest extends BaseRequest {
        private final String url;
        private final byte[] body;
        private final String type;

        UploadRequest(String url, byte[] body, String type) {
            this.url = url;
            this.body = body;
            this.type = type;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "ImageUploader";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return new ByteArrayEntity(body);
        }

        @Override
        public Header[] getHttpHeaders() {
            return new Header[]{new BasicHeader("Content-Type", "image/" + ("jpg".equals(type) ? "jpeg" : type))};
        }
    }

    /** The store's answer: status 1 and the stored file's name under data ("x-bss-filename", or "filename"). */
    private static class UploadAnswer implements ResponseHandler<Object> {
        private String text;

        @Override
        public void setContext(byte[] content) {
            if (content != null && content.length > 0) {
                text = new String(content);
            }
        }

        @Override
        public void getResponseData(Object data) {
        }

        @Override
        public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
        }

        @Override
        public void onContentException(int errorType, String message, int statusCode, byte[] content) {
        }

        String fileName() {
            if (text == null) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(text);
                if (json.optInt("status") != 1) {
                    return null;
                }
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    return null;
                }
                String name = data.optString("x-bss-filename", data.optString("filename"));
                return TextUtils.isEmpty(name) ? null : name;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
