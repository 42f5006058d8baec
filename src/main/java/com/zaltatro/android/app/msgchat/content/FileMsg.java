package com.zaltatro.android.app.msgchat.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message type 203, a file: its path and its kind (ftype), and whether it was sent as an
 * original; the list shows "[文件]".
 */
public class FileMsg extends BaseContentMsg {

    private String path;
    private int fileType;
    private boolean original;

    public FileMsg(String message) {
        super(message);
    }

    public FileMsg(String path, int fileType, int type, String label, int source, boolean original,
                   String hash, int sourceType) {
        msgType = 203;
        this.label = label;
        alert = "[文件]";
        entrance = type;
        this.source = source;
        this.path = path;
        this.fileType = fileType;
        this.original = original;
        this.hash = hash;
        this.sourceType = sourceType;
    }

    public static String create(String path, int fileType, int type, String label, int source, boolean original,
                                String hash, int sourceType) {
        return new FileMsg(path, fileType, type, label, source, original, hash, sourceType).buildJson();
    }

    public String getPath() {
        return path;
    }

    public int getFileType() {
        return fileType;
    }

    @Override
    public String buildJson() {
        JSONObject jb = new JSONObject();
        try {
            writeBaseJson(jb);
            jb.put("url", path);
            jb.put("ftype", fileType);
            jb.put("original", original ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    @Override
    public void parseJson(String message) {
        try {
            JSONObject jb = new JSONObject(message);
            readBaseJson(jb);
            path = jb.optString("url");
            fileType = jb.optInt("ftype");
            original = jb.optInt("original") == 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
